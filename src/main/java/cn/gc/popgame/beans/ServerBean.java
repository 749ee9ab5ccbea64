/*
 * Holds one String, free, with a getter and setter; User keeps a list of these in its server
 * field.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class ServerBean implements Serializable {
	private String free;

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}
}
