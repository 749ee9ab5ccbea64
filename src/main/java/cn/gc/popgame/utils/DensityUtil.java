package cn.gc.popgame.utils;

import android.content.Context;

/**
 * dip to pixel conversion; the same job as UtilTools.dip2px.
 */
public class DensityUtil {

	public static int dip2px(Context context, int dipValue) {
		return UtilTools.dip2px(context, dipValue);
	}
}
