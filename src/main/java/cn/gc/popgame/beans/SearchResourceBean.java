/*
 * Holds one search item: id, name and color as Strings, and type as an int that reads 0 until set.
 * Accessors store values without checks, so color is whatever text was given.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class SearchResourceBean implements Serializable {
	private String id;
	private String name;
	private String color;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
