/*
 * Stand-in for ShareSDK's PlatformActionListener, the callback of platform actions and shares.
 * Part of the ShareSDK stand-in, which does no real sharing.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
