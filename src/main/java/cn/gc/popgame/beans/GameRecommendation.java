/*
 * Serializable holder of a recommended game's id, name and icon as strings and pack_offtime as an
 * int, with plain getters and setters.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class GameRecommendation implements Serializable {
	private String id;
	private String name;
	private String icon;
	/**
	 * An int here, as in DownloadAppItem, where the same field is stored as INTEGER.
	 */
	private int pack_offtime;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getPack_offtime() {
		return pack_offtime;
	}

	public void setPack_offtime(int pack_offtime) {
		this.pack_offtime = pack_offtime;
	}
}
