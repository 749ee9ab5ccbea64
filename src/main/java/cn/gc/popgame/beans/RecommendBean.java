/*
 * Holds a list of T with a total kept as a String, unlike the Integer totals of PageFormatBean and
 * PersonNewsBean, so callers must parse it.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;
import java.util.List;

public class RecommendBean<T> implements Serializable {
	private String total;
	private List<T> data;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
