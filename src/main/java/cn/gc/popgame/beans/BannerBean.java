/*
 * Serializable holder of a banner's id, type, picture URL and a nested Info object, with plain
 * getters and setters and no validation.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class BannerBean implements Serializable {
	private String id;
	private String type;
	private String pic_url;
	/**
	 * Info is Serializable itself; otherwise serializing a BannerBean with info set would fail
	 * with NotSerializableException.
	 */
	private Info info;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	/**
	 * The banner's "info" object: actiontype, a (the page's action code) and action.
	 */
	public static class Info implements Serializable {
		private String a;
		private String action;
		private String actiontype;

		public String getA() {
			return a;
		}

		public void setA(String a) {
			this.a = a;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public String getActiontype() {
			return actiontype;
		}

		public void setActiontype(String actiontype) {
			this.actiontype = actiontype;
		}
	}
}
