/*
 * Generic list entry holding type, name, info and picture URL as strings, plus one data value of
 * type T whose shape depends on how the bean is parameterised. Serialization works only if that
 * value is serializable.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class GameListBean<T> implements Serializable {
	private String type;
	private String name;
	private String info;
	private String pic_url;
	private T data;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
