/*
 * Stand-in for the Baidu push SDK's PushManager. It registers nothing and does no pushing; only
 * the calls the app makes exist.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}
}
