/*
 * Holds three strings, is_activation, ownership_place and free, each with a plain getter and
 * setter and no parsing or checks, so any field that is never set stays null.
 */
package cn.gc.popgame.beans;

public class ActiatingBean {
	String is_activation, ownership_place, free;

	public String getIs_activation() {
		return is_activation;
	}

	public void setIs_activation(String is_activation) {
		this.is_activation = is_activation;
	}

	public String getOwnership_place() {
		return ownership_place;
	}

	public void setOwnership_place(String ownership_place) {
		this.ownership_place = ownership_place;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

}
