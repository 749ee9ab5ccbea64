/*
 * Holds one ranking entry as four Strings, including cate, with plain accessors; each reads null
 * until set, and nothing here checks or converts a value.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class RankingChildBean implements Serializable {
	private String id;
	private String name;
	private String pic_url;
	private String cate;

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

	public String getCate() {
		return cate;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}
}
