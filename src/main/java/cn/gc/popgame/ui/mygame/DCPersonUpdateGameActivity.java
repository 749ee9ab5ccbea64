/*
 * Lists one set of update items in a ListView and shows the size of a second set in a label.
 * Clicking the label opens NeglectUpdateGameActivity when that second set is non-empty. initView
 * registers a broadcast receiver, finds the views, creates UpdateDao and builds both lists and the
 * adapter once. Each broadcast refills the same list objects and notifies that adapter. The static
 * badge on MCMyGameActivity follows the first list's size.
 */
package cn.gc.popgame.ui.mygame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.UpdateGameListAdapter;
import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.tools.db.dao.UpdateDao;
import cn.gc.popgame.ui.activity.BaseActivity;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;

import java.util.List;

/**
 * 更新活动页
 */
public class DCPersonUpdateGameActivity extends BaseActivity {

	ListView updateGameList;
	UpdateGameListAdapter downloadManagerAdapter;
	List<UpdateAppItem> downloadedItems;
	// 正在下载列表
	private List<UpdateAppItem> downloadingItems;
	UpdateDao updateDao;
	DownloadSharePreferenceUtil downloadPreference;
	TextView ignoceTextView;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refills in place instead of assigning a new list, so the same object passed to the
			// adapter receives the new rows.
			downloadingItems.clear();
			downloadingItems.addAll(updateDao.getDownloadAppsAndNoStall("14"));
			// Same badge rule as the other update screen: shown only for a non-empty list while
			// flag_tablehead is not 1.
			if (downloadingItems.size() > 0 && MCMyGameActivity.flag_tablehead != 1) {
				MCMyGameActivity.bt_update_num.setVisibility(View.VISIBLE);
				MCMyGameActivity.bt_update_num.setText(new StringBuilder(String.valueOf(downloadingItems.size())).toString());
			} else {
				MCMyGameActivity.bt_update_num.setText(new StringBuilder(String.valueOf(downloadingItems.size())).toString());
				MCMyGameActivity.bt_update_num.setVisibility(View.GONE);
			}
			downloadedItems.clear();
			downloadedItems.addAll(updateDao.getDownloadApps("15", true));

			// The label shows the second list's size; for example, two items give "查看已忽略更新(2)".
			ignoceTextView.setText("查看已忽略更新(" + downloadedItems.size() + ")");
			downloadManagerAdapter.notifyDataSetChanged();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dcgame_update_game);
		initView();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {

		downloadPreference = new DownloadSharePreferenceUtil(this, "download");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(downloadPreference.getUpdateType());
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		updateGameList = (ListView) findViewById(R.id.update_game_view);
		ignoceTextView = (TextView) findViewById(R.id.ignoce_update_game);
		// updateDao must exist before initDownloadedList, which queries it right away.
		updateDao = new UpdateDao(this);
		initDownloadedList();
	}

	/**
	 * 初始化下载列表
	 * 
	 */
	private void initDownloadedList() {
		downloadingItems = updateDao.getDownloadAppsAndNoStall("14");
		if (downloadingItems.size() > 0) {
			MCMyGameActivity.bt_update_num.setVisibility(View.VISIBLE);
			MCMyGameActivity.bt_update_num.setText(new StringBuilder(String.valueOf(downloadingItems.size())).toString());
		} else {
			MCMyGameActivity.bt_update_num.setVisibility(View.GONE);
		}
		downloadedItems = updateDao.getDownloadApps("15", true);
		downloadManagerAdapter = new UpdateGameListAdapter(
				MCMyGameActivity.returnDownloadMainContext(), downloadingItems,
				updateGameList);
		updateGameList.setAdapter(downloadManagerAdapter);

		ignoceTextView.setText("查看已忽略更新(" + downloadedItems.size() + ")");
		ignoceTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is read at click time, so a broadcast refill decides whether the
				// ignored screen opens or the no_ignore_update toast shows.
				if (downloadedItems.size() > 0) {
					Intent intent = new Intent(getApplicationContext(),
							NeglectUpdateGameActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), R.string.no_ignore_update, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initView.
		unregisterReceiver(mBroadcastReceiver);
	}
}
