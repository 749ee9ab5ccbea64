package cn.gc.popgame.start;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host fix, not app code: Robolectric refuses every service intent without a component, while
 * Android refuses them only for apps that target Android 5 or later and logs a warning for older
 * ones. This app targets SDK 19 and starts its download service by action (cn.gc.popdownload).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServices extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		} else if (service.getComponent() == null && service.getPackage() == null) {
			Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
		}
	}
}
