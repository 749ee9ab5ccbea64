/*
 * Decodes Base64 text to bytes with Android's Base64 and default flags.
 */
package cn.gc.popgame.utils;

import android.util.Base64;

/**
 * Standard Base64.
 */
public class Base64Coder {

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
