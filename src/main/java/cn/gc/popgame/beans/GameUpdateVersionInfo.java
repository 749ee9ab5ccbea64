/*
 * Serializable holder of version, version_low and actionString, all strings with plain getters and
 * setters.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class GameUpdateVersionInfo implements Serializable {
	/**
	 * Versions are kept as text and nothing here compares them, so any ordering is left to
	 * callers.
	 */
	private String version;
	private String version_low;
	private String actionString;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion_low() {
		return version_low;
	}

	public void setVersion_low(String version_low) {
		this.version_low = version_low;
	}

	public String getActionString() {
		return actionString;
	}

	public void setActionString(String actionString) {
		this.actionString = actionString;
	}
}
