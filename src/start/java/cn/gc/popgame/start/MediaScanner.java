package cn.gc.popgame.start;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Host fix, not app code: the host has no media provider. Android hands a file Uri that an app
 * targeting less than Android 11 gives a camera (EXTRA_OUTPUT) to the media scanner, which answers
 * with a Uri standing for that file; here that Uri is the file's own, so the camera writes the
 * file the app reads back.
 */
@Implements(MediaStore.class)
public class MediaScanner extends ShadowMediaStore {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}

	@Resetter
	public static void reset() {
		ShadowMediaStore.reset();
	}
}
