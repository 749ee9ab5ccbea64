/*
 * True only when external storage is mounted read-write; read-only or absent storage gives false.
 */
package cn.gc.popgame.utils;

import android.os.Environment;

/**
 * sd卡操作
 */
public class SDCardManager {
	
    public static boolean ExistSDCard()
    {
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        {
        	return true;
        }
        else
        {
        	return false;
        }
	}
}
