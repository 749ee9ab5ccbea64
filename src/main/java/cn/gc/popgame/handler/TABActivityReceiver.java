/*
 * A broadcast receiver whose onReceive ignores every intent it is given.
 */
package cn.gc.popgame.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TABActivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
