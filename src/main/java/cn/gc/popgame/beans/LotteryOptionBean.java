/*
 * Carries three independent Strings, r1, r2 and r3, through plain getters and setters; each reads
 * null until set, and nothing here checks or relates them.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class LotteryOptionBean implements Serializable {
	private String r1;
	private String r2;
	private String r3;

	public String getR1() {
		return r1;
	}

	public void setR1(String r1) {
		this.r1 = r1;
	}

	public String getR2() {
		return r2;
	}

	public void setR2(String r2) {
		this.r2 = r2;
	}

	public String getR3() {
		return r3;
	}

	public void setR3(String r3) {
		this.r3 = r3;
	}
}
