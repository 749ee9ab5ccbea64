/*
 * Stand-in for ShareSDK's Sina Weibo platform. It reaches no Weibo service and does no real
 * sharing; like the real one without a client app, it authorizes and shares through its web page.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean needsClient() {
		return false;
	}
}
