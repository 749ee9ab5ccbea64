/*
 * Stand-in for ShareSDK's PlatformDb, the stored authorization of a platform; the ShareSDK
 * stand-in does no real sharing. It keeps no user of an authorization: every value is null.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserId() {
		return null;
	}

	public String get(String key) {
		return null;
	}
}
