/*
 * registerAction hooks this receiver to the activity for one action. Each broadcast then calls
 * viewRefresh with code 6999 and the msg extra, which is null when the broadcast carries none.
 * Nothing here unregisters it, so the activity must unregister this same object.
 */
package cn.gc.popgame.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.gc.popgame.ui.activity.HomeActivity;

/**
 * Passes the "msg" extra (cn.gc.sendHaveDownloadMsg / cn.gc.sendnotDownloadMsg) to HomeActivity, which
 * changes the my-game tab icon.
 */
public class NewDownLoadBntReceiver extends BroadcastReceiver {
	private final HomeActivity activity;

	public NewDownLoadBntReceiver(HomeActivity activity) {
		this.activity = activity;
	}

	public void registerAction(String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		activity.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.viewRefresh(6999, intent.getStringExtra("msg"));
	}
}
