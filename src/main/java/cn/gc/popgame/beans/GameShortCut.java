/*
 * Serializable holder of a type string, an info string and five independent picture URLs, pic_url1
 * to pic_url5, each with its own plain getter and setter. Nothing groups the URLs into a list, so
 * a sixth picture would need a new field and accessor pair.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class GameShortCut implements Serializable {
	private String type;
	/**
	 * Any of the five URLs may be null when unset; no accessor substitutes a default.
	 */
	private String pic_url1;
	private String pic_url2;
	private String pic_url3;
	private String pic_url4;
	private String pic_url5;
	private String info;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPic_url1() {
		return pic_url1;
	}

	public void setPic_url1(String pic_url1) {
		this.pic_url1 = pic_url1;
	}

	public String getPic_url2() {
		return pic_url2;
	}

	public void setPic_url2(String pic_url2) {
		this.pic_url2 = pic_url2;
	}

	public String getPic_url3() {
		return pic_url3;
	}

	public void setPic_url3(String pic_url3) {
		this.pic_url3 = pic_url3;
	}

	public String getPic_url4() {
		return pic_url4;
	}

	public void setPic_url4(String pic_url4) {
		this.pic_url4 = pic_url4;
	}

	public String getPic_url5() {
		return pic_url5;
	}

	public void setPic_url5(String pic_url5) {
		this.pic_url5 = pic_url5;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
