/*
 * Stand-in for the Baidu push SDK's PushManager. It registers nothing and does no pushing; only
 * the calls the app makes exist. It keeps the API key it was last started with.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	/** The API key of the last startWork call; null before any. */
	public static String apiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}
}
