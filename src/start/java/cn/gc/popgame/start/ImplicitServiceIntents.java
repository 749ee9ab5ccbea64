package cn.gc.popgame.start;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host fix, not app code: Android refuses a service intent without a component or package only
 * for apps that target Android 5.0 or later; this app targets 19, where startService with an
 * action alone (the download services' "cn.gc.popdownload", "cn.gc.popupdate") is allowed.
 * Robolectric refuses it for every app. The started intent is recorded as before.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent intent) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(intent);
		}
	}
}
