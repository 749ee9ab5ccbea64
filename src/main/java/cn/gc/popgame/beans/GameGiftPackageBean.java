package cn.gc.popgame.beans;

import java.io.Serializable;

/**
 * Serializable holder of a gift package's id, name, picture URL, gift name, count and a new flag.
 * It has plain getters and setters and no validation.
 */
public class GameGiftPackageBean implements Serializable {
	private String id;
	private String name;
	private String pic_url;
	/**
	 * Because this field is a boolean, its getter is named isGift_new, not getGift_new.
	 */
	private boolean gift_new;
	/**
	 * count is a String, so callers must parse it before doing arithmetic.
	 */
	private String count;
	private String gift_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public boolean isGift_new() {
		return gift_new;
	}

	public void setGift_new(boolean gift_new) {
		this.gift_new = gift_new;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}
}
