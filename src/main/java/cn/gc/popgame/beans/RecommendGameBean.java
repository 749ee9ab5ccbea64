/*
 * Pairs a type string with data declared as Object, so readers must cast data; nothing here ties
 * its class to type.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class RecommendGameBean implements Serializable {
	private String type;
	private Object data;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
