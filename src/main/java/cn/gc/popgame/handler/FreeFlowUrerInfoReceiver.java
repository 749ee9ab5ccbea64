package cn.gc.popgame.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.gc.popgame.ui.activity.PopHomeFreeFlowActivity;

/**
 * Tells PopHomeFreeFlowActivity that the user changed, so it shows the user info in its header again.
 */
public class FreeFlowUrerInfoReceiver extends BroadcastReceiver {
	private final PopHomeFreeFlowActivity activity;

	public FreeFlowUrerInfoReceiver(PopHomeFreeFlowActivity activity) {
		this.activity = activity;
	}

	public void registerAction(String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		activity.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.viewRefresh(8, intent.getStringExtra("msg"));
	}
}
