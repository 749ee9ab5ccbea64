/*
 * Holds a list of T and an Integer total (null until set); getData returns the stored list, not a
 * copy.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;
import java.util.List;

public class PersonNewsBean<T> implements Serializable {
	private Integer total;
	private List<T> data;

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
}
