/*
 * Holds one recommend block: an id, a name and a type string plus a list of T. getData returns the
 * stored list itself, and each field reads null until set.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;
import java.util.List;

public class RecommendOneChildBean<T> implements Serializable {
	private String id;
	private String name;
	private String type;
	private List<T> data;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
