/*
 * Stand-in for ShareSDK's Sina Weibo platform. It reaches no Weibo service and
 * does no real sharing.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}
}
