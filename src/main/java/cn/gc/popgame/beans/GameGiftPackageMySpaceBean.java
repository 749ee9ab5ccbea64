/*
 * Serializable holder of five strings with plain getters and setters: game_id, gift_code,
 * gift_name, pic_url and time. time is kept as text; nothing here parses or formats it.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class GameGiftPackageMySpaceBean implements Serializable {
	private String game_id;
	private String gift_code;
	private String gift_name;
	private String pic_url;
	private String time;

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public String getGift_code() {
		return gift_code;
	}

	public void setGift_code(String gift_code) {
		this.gift_code = gift_code;
	}

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
