/*
 * Stand-in for ShareSDK's WeChat Moments platform. It reaches no WeChat client
 * and does no real sharing.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}
}
