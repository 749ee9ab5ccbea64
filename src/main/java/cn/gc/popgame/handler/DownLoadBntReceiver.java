package cn.gc.popgame.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.gc.popgame.ui.activity.GameHall;

/**
 * Passes the "msg" extra of an update-download broadcast to GameHall, which resets its top-bar
 * download button on cn.gc.sendnotDownloadMsg.
 */
public class DownLoadBntReceiver extends BroadcastReceiver {
	private final GameHall activity;

	public DownLoadBntReceiver(GameHall activity) {
		this.activity = activity;
	}

	public void registerAction(String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		activity.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.viewRefresh(6, intent.getStringExtra("msg"));
	}
}
