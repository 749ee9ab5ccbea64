/*
 * Shows two always-expanded groups in an ExpandableListView and mirrors the first group's size on
 * MCMyGameActivity's static bt_update_num badge. The first group is
 * getDownloadAppsAndNoStall("14") and the second is getDownloadApps("15", true). onCreate
 * registers a receiver for the action from DownloadSharePreferenceUtil.getUpdateType(), creates
 * the DAOs and builds the adapter. onResume re-queries both lists and builds a fresh adapter. Each
 * broadcast re-queries both lists and notifies the current adapter, and onDestroy unregisters the
 * receiver.
 */
package cn.gc.popgame.ui.mygame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.UpdateManagerAdapter;
import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.db.dao.UpdateDao;
import cn.gc.popgame.ui.activity.ListenBackBaseActivity;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;

import java.util.List;

/**
 * 更新活动页
 */
public class DCPersonUpdateActivity extends ListenBackBaseActivity {

	ExpandableListView downloadManagerListView;
	UpdateManagerAdapter downloadManagerAdapter;
	/**
	 * Screen width in pixels, set in initView and kept static so other classes can read it.
	 */
	public static int deviceWidth;

	/**
	 * Slot 0 holds the first query result and slot 1 the second. The adapter is given this array
	 * object, and the receiver puts new lists into its slots before notifying it.
	 */
	private List<UpdateAppItem> downloadLists[] = new List[2];
	// 正在下载列表
	private List<UpdateAppItem> downloadingItems;
	// 下载完成列表
	List<UpdateAppItem> downloadedItems;
	DownloadDao downloadDao;
	UpdateDao updateDao;
	DownloadSharePreferenceUtil downloadPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_mygame_update_list_activity);

		// Any setup exception is printed and swallowed, so the activity stays open whether or not
		// the list was built.
		try {
			downloadPreference = new DownloadSharePreferenceUtil(this,
					"download");
			initView();
			initDownloadedList();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			downloadingItems = updateDao.getDownloadAppsAndNoStall("14");
			// The badge shows the count only when the first list is non-empty and flag_tablehead
			// is not 1. Otherwise the text is still set but the badge is hidden; for example, 3
			// items with the flag at 1 set "3" and hide it.
			if (downloadingItems.size() > 0 && MCMyGameActivity.flag_tablehead != 1) {
				MCMyGameActivity.bt_update_num.setVisibility(View.VISIBLE);
				MCMyGameActivity.bt_update_num.setText(new StringBuilder(String.valueOf(downloadingItems.size())).toString());
			} else {
				MCMyGameActivity.bt_update_num.setText(new StringBuilder(String.valueOf(downloadingItems.size())).toString());
				MCMyGameActivity.bt_update_num.setVisibility(View.GONE);
			}
			downloadedItems = updateDao.getDownloadApps("15", true);
			downloadLists[0] = downloadingItems;
			downloadLists[1] = downloadedItems;
			downloadManagerAdapter.notifyDataSetChanged();
			
		}
	};

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {

		IntentFilter myIntentFilter = new IntentFilter();
		// The action string comes from DownloadSharePreferenceUtil.getUpdateType(), so the senders
		// must use that same action.
		myIntentFilter.addAction(downloadPreference.getUpdateType());        
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		downloadDao = new DownloadDao(this);
		updateDao = new UpdateDao(this);
		deviceWidth = getDeviceWidth();
		downloadLists[0] = downloadingItems;
		downloadLists[1] = downloadedItems;
		downloadManagerListView = (ExpandableListView) findViewById(R.id.download_game_list);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			initDownloadedList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化下载列表
	 */
	private void initDownloadedList() {
		downloadingItems = updateDao.getDownloadAppsAndNoStall("14");
		// Unlike the receiver, this path ignores flag_tablehead and leaves the badge text
		// unchanged when the list is empty.
		if (downloadingItems.size() > 0) {
			MCMyGameActivity.bt_update_num.setVisibility(View.VISIBLE);
			MCMyGameActivity.bt_update_num.setText(new StringBuilder(String.valueOf(downloadingItems.size())).toString());
		} else {
			MCMyGameActivity.bt_update_num.setVisibility(View.GONE);
		}
		downloadedItems = updateDao.getDownloadApps("15", true);
		downloadLists[0] = downloadingItems;
		downloadLists[1] = downloadedItems;
		downloadManagerAdapter = new UpdateManagerAdapter(
				MCMyGameActivity.returnDownloadMainContext(), downloadLists,
				downloadManagerListView);
		
		downloadManagerListView.setAdapter(downloadManagerAdapter);
		// Expands every group; the click listener returns true to consume group clicks so they
		// cannot collapse, and the null indicator hides the arrow.
		for (int i = 0; i < downloadLists.length; i++) {
			downloadManagerListView.expandGroup(i);
		}
		downloadManagerListView.setGroupIndicator(null);
		downloadManagerListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
		
	}

	

	private int getDeviceWidth() {

		return getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onBackPressed() {
		// Back clears the shared set of displayed images and lets AppManager finish the activity,
		// without calling super.
		AnimateFirstDisplayListener.displayedImages.clear();
		AppManager.getAppManager().finishActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView, so the receiver does not outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	
}
