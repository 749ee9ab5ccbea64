/*
 * Holds one entry as four Strings (id, name, info, pic_url) with plain accessors; each reads null
 * until set, and nothing checks the values.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class PlayMethod implements Serializable {
	private String id;
	private String name;
	private String info;
	private String pic_url;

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

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
}
