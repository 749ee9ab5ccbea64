package cn.gc.popgame.tools.sharedata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int settings kept in the "sharedata" preferences: screen size and agreement flags. init must
 * be called before the getters and setters; an unset key reads as 0.
 */
public class ShareData {

	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("sharedata", Context.MODE_PRIVATE);
	}

	public static int getShareIntData(String key) {
		return sp.getInt(key, 0);
	}

	public static void setShareIntData(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
