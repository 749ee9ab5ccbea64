/*
 * Generic result wrapper that pairs an int status with a list of T. Serializing it works only if
 * the list and its elements are serializable.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;
import java.util.List;

public class ClassificationResultData<T> implements Serializable {
	private int status;
	private List<T> data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
