/*
 * Serializable holder of a classification entry with plain getters and setters. Its id, name, info
 * text and URL are all strings, and none is checked or derived.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class ClassificationBean implements Serializable {
	private String id;
	private String name;
	private String info;
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
