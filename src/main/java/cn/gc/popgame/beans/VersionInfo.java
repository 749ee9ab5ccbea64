/*
 * Holds version data as plain fields, with getters and setters that store values without checks or
 * parsing.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	/**
	 * version and version_low are Strings, so comparing them takes parsing first; compared as
	 * text, "10" sorts before "9".
	 */
	private String version;
	private String versionName;
	private String version_low;
	private String size;
	private String url;
	private String info;
	/**
	 * The only int field, reading 0 until set, so unset and 0 cannot be told apart.
	 */
	private int phone_register;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersion_low() {
		return version_low;
	}

	public void setVersion_low(String version_low) {
		this.version_low = version_low;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getPhone_register() {
		return phone_register;
	}

	public void setPhone_register(int phone_register) {
		this.phone_register = phone_register;
	}
}
