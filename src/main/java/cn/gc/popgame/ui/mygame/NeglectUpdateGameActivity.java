/*
 * Shows the items from getDownloadApps("15", true) in a ListView under a TopBar whose left button
 * closes the screen. A receiver for the DownloadSharePreferenceUtil update-type action refills the
 * same list in place and notifies the adapter. initContentView registers it and onDestroy
 * unregisters it. The search and download top-bar callbacks do nothing.
 */
package cn.gc.popgame.ui.mygame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.UpdateGameListAdapter;
import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.tools.db.dao.UpdateDao;
import cn.gc.popgame.ui.activity.BaseActivity;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;

import java.util.List;

/**
 * 更新活动页
 */
public class NeglectUpdateGameActivity extends BaseActivity implements
		TopBar.OnTopBarListener {

	ListView updateListView;
	UpdateGameListAdapter downloadManagerAdapter;
	List<UpdateAppItem> downloadedItems;
	UpdateDao updateDao;
	DownloadSharePreferenceUtil downloadPreference;

	private TopBar topBar;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing and refilling keeps the list object the adapter was built with, instead of
			// replacing it.
			downloadedItems.clear();
			downloadedItems.addAll(updateDao.getDownloadApps(
					"15", true));
			downloadManagerAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dcgame_neglect_update_game);

		initContentView();
	}

	private void initContentView() {
		initTitleBar();
		updateListView = (ListView) findViewById(R.id.update_game_view);
		updateDao = new UpdateDao(this);

		downloadPreference = new DownloadSharePreferenceUtil(this, "download");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(downloadPreference.getUpdateType());
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		// Runs last because it needs updateDao and updateListView assigned above.
		initNeglectGameList();
	}

	private void initTitleBar() {
		topBar = (TopBar) findViewById(R.id.title);
		// Sets the top bar's right margin, back drawable, hidden divider line and centered title,
		// and routes its buttons to this activity.
		topBar.setMarRight(30);
		topBar.setOnTopBarListener(this);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(this.getApplicationContext().getResources().getString(R.string.igore_updated));
	}

	/**
	 * 初始化下载列表
	 * 
	 */
	private void initNeglectGameList() {
		downloadedItems = updateDao.getDownloadApps("15",
				true);
		downloadManagerAdapter = new UpdateGameListAdapter(this,
				downloadedItems, updateListView);
		updateListView.setAdapter(downloadManagerAdapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onTopBarLeftBackBtn() {
		finish();
	}

	@Override
	public void onTopBarSearchBtn() {

	}

	@Override
	public void onTopBarDownloadBtn() {

	}

}
