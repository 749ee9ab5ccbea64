/*
 * Wraps a single int value, 0 until set, with a plain getter and setter.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class ShareDKP implements Serializable {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
