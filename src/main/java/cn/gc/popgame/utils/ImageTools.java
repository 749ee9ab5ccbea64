/*
 * Scales bitmaps to a given size, writes them to a folder as JPEG files and deletes picture files;
 * each method stands alone and none keeps state.
 */
package cn.gc.popgame.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo helpers for the avatar and background pictures.
 */
public class ImageTools {

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Each axis gets its own factor, target over source, so the aspect ratio is not kept:
		// 200x100 to 50x50 scales x by 0.25 and y by 0.5.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Saves photoBitmap as path/photoName.jpg.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photoFile = new File(dir, photoName + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			// Quality 100; FileOutputStream replaces any file of the same name.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed open or flush removes the partial file.
			photoFile.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the file fileName in the folder path, if there is one.
	 */
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		File photoFile = new File(path, fileName);
		if (photoFile.isFile()) {
			photoFile.delete();
		}
	}
}
