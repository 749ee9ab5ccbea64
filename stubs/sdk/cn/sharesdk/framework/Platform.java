/*
 * Stand-in for ShareSDK's Platform; it does no real sharing. The device has no Weibo or WeChat
 * client installed: a platform that needs its client (WeChat) is never valid and its
 * authorize() reports an error, while one that authorizes through its web page without a client
 * (Sina Weibo) completes authorize() (action 1) and is valid from then on.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb();
	private boolean valid;

	public abstract String getName();

	/** Whether the platform works only through its client app, which this device lacks. */
	public boolean needsClient() {
		return true;
	}

	public boolean isValid() {
		return valid;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		this.listener = l;
	}

	/**
	 * Reports action 1 (authorizing): completed for a platform that needs no client, else failed.
	 */
	public void authorize() {
		if (!needsClient()) {
			valid = true;
			if (listener != null) {
				listener.onComplete(this, 1, new HashMap<String, Object>());
			}
		} else if (listener != null) {
			listener.onError(this, 1, new Throwable(getName() + " client is not installed"));
		}
	}

	public PlatformDb getDb() {
		return db;
	}
}
