/*
 * Holds two strings, tit and txt, and LotteryBean keeps a list of these.
 */
package cn.gc.popgame.beans;

public class BottomBean {

	String tit,txt;

	public String getTit() {
		return tit;
	}

	public void setTit(String tit) {
		this.tit = tit;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
	
	
}
