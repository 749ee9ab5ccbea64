/*
 * Serializable holder of one game's detail fields plus a list of GameRecommendation entries. Its
 * plain getters and setters copy values without checks or defaults.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;
import java.util.List;

public class GameDetailBean implements Serializable {
	private String name;
	private String zhan;
	/**
	 * userzhan is an int while zhan is a String, so comparing the two needs zhan parsed first.
	 */
	private int userzhan;
	private String wburl;
	private String date;
	private String version;
	private String size;
	private String pic_url;
	/**
	 * gift is an int rather than a boolean; no values are interpreted here.
	 */
	private int gift;
	private String label;
	/**
	 * GameRecommendation is Serializable, so the list serializes with this bean as long as its
	 * List implementation does.
	 */
	private List<GameRecommendation> data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZhan() {
		return zhan;
	}

	public void setZhan(String zhan) {
		this.zhan = zhan;
	}

	public int getUserzhan() {
		return userzhan;
	}

	public void setUserzhan(int userzhan) {
		this.userzhan = userzhan;
	}

	public String getWburl() {
		return wburl;
	}

	public void setWburl(String wburl) {
		this.wburl = wburl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public int getGift() {
		return gift;
	}

	public void setGift(int gift) {
		this.gift = gift;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<GameRecommendation> getData() {
		return data;
	}

	public void setData(List<GameRecommendation> data) {
		this.data = data;
	}
}
