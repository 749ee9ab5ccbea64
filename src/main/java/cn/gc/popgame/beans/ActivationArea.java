/*
 * Serializable holder of two string values, dx and lt, with plain getters and setters.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class ActivationArea implements Serializable {
	private String dx;
	private String lt;

	public String getDx() {
		return dx;
	}

	public void setDx(String dx) {
		this.dx = dx;
	}

	public String getLt() {
		return lt;
	}

	public void setLt(String lt) {
		this.lt = lt;
	}
}
