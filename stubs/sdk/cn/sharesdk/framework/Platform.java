/*
 * Stand-in for ShareSDK's Platform; it does no real sharing. It cannot reach Weibo or WeChat: a
 * platform is never valid (never authorized, no client), and authorize() reports an error to the
 * listener.
 */
package cn.sharesdk.framework;

public abstract class Platform {

	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb();

	public abstract String getName();

	public boolean isValid() {
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		this.listener = l;
	}

	/**
	 * Reports action 1 (authorizing) as failed, since there is no service to authorize with.
	 */
	public void authorize() {
		if (listener != null) {
			listener.onError(this, 1, new Throwable(getName() + " is not available"));
		}
	}

	public PlatformDb getDb() {
		return db;
	}
}
