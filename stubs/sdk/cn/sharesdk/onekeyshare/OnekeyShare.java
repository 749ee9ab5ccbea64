/*
 * Stand-in for ShareSDK's OnekeyShare. It shares nothing: show() reports action 9 (share) to the
 * callback as completed for a platform that needs no client app (Sina Weibo, through its web
 * page) and as failed for one whose client is missing (WeChat).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {

	private HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
		params.put("notificationIcon", icon);
		params.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		if (callback != null) {
			Platform platform = ShareSDK.getPlatform(context, (String) params.get("platform"));
			if (platform != null && !platform.needsClient()) {
				callback.onComplete(platform, 9, new HashMap<String, Object>());
			} else {
				callback.onError(platform, 9, new Throwable("the client is not installed"));
			}
		}
	}
}
