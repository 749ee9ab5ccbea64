/*
 * Holds one gift package as plain data. Each field has a getter that returns it and a setter that
 * replaces it, with no checks, defaults or derived values. The class is Serializable, so an
 * instance can be written out and read back whole.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class GiftPackageInfo implements Serializable {
	private String id;
	private String name;
	private String info;
	private String game_cate;
	/**
	 * An int, so it reads 0 until set, while every String field here reads null until set.
	 */
	private int newflag;
	private String used;
	/**
	 * Also an int defaulting to 0, so an unset status and a status of 0 look the same.
	 */
	private int gift_code_status;
	private String game_name;
	private String pic_url;
	private String label;
	/**
	 * Kept as text like date; nothing here parses it, so a caller needing a number must handle
	 * null or non-numeric values itself.
	 */
	private String total;
	private String date;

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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getGame_cate() {
		return game_cate;
	}

	public void setGame_cate(String game_cate) {
		this.game_cate = game_cate;
	}

	public int getNewflag() {
		return newflag;
	}

	public void setNewflag(int newflag) {
		this.newflag = newflag;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public int getGift_code_status() {
		return gift_code_status;
	}

	public void setGift_code_status(int gift_code_status) {
		this.gift_code_status = gift_code_status;
	}

	public String getGame_name() {
		return game_name;
	}

	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
