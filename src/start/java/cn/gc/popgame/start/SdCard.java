package cn.gc.popgame.start;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device this host stands for has an SD card from its start (the app's Application already
 * writes to it); a test takes it out with {@link #setState}.
 */
@Implements(Environment.class)
public class SdCard extends ShadowEnvironment {

	private static String state = Environment.MEDIA_MOUNTED;

	@Implementation
	protected static String getExternalStorageState() {
		return state;
	}

	public static void setState(String newState) {
		state = newState;
	}

	@Resetter
	public static void reset() {
		ShadowEnvironment.reset();
		state = Environment.MEDIA_MOUNTED;
	}
}
