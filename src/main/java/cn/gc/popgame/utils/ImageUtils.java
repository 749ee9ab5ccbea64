package cn.gc.popgame.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image helpers shared by the lists and the profile screens.
 */
public class ImageUtils {

	/**
	 * Display options with the given drawables while loading, for an empty URI and on failure.
	 */
	public static DisplayImageOptions getDisplayImageOptions(int loading, int empty, int fail,
			boolean cacheInMemory, boolean cacheOnDisc) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loading).showImageForEmptyUri(empty)
				.showImageOnFail(fail).cacheInMemory(cacheInMemory).cacheOnDisc(cacheOnDisc).build();
	}

	/**
	 * The largest centred circle of bitmap, transparent outside the circle.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, size, size), paint);
		return output;
	}
}
