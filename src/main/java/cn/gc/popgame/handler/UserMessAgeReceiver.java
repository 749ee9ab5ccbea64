package cn.gc.popgame.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.gc.popgame.ui.activity.HomeActivity;

/**
 * Passes the "msg" extra (cn.gc.sendhavemessageMsg / cn.gc.sendnotmessageMsg) to HomeActivity, which
 * changes the user button on the top bar.
 */
public class UserMessAgeReceiver extends BroadcastReceiver {
	private final HomeActivity activity;

	public UserMessAgeReceiver(HomeActivity activity) {
		this.activity = activity;
	}

	public void registerAction(String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		activity.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.viewRefresh(6991, intent.getStringExtra("msg"));
	}
}
