/*
 * Wraps a page of results: a list of T with a total, a type and an id, through accessors that only
 * store and return.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;
import java.util.List;

public class PageFormatBean<T> implements Serializable {
	/**
	 * An Integer, so it stays null when never set, and unboxing it to int then throws
	 * NullPointerException.
	 */
	private Integer total;
	private List<T> data;
	private int type;
	private String id;

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
