package cn.gc.popgame.start;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix, not app code: Robolectric's ActivityThread has no system context, so Android 15's
 * check whether a launched activity belongs to the SDK sandbox fails for activities started
 * through LocalActivityManager (the app's tab pages). No activity of this app belongs to it.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxFix {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
