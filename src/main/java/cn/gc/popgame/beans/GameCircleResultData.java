/*
 * Generic result wrapper that pairs an int status with a single data value of type T.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class GameCircleResultData<T> implements Serializable {
	private int status;
	private T data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
