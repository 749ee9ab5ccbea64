/*
 * Serializable holder of one gift's details: name, dates, info, use text, game id, picture URL,
 * gift code and an enable flag. It has plain getters and setters that copy values without checks.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class GiftDetailInfo implements Serializable {
	private String name;
	/**
	 * offdate and date are kept as text; nothing here parses or checks them.
	 */
	private String offdate;
	private String date;
	private String info;
	private String use;
	private String game_id;
	private String pic_url;
	private String gift_code;
	/**
	 * enable is the only non-string field; this class gives no meaning to particular int values.
	 */
	private int enable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOffdate() {
		return offdate;
	}

	public void setOffdate(String offdate) {
		this.offdate = offdate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getGift_code() {
		return gift_code;
	}

	public void setGift_code(String gift_code) {
		this.gift_code = gift_code;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}
}
