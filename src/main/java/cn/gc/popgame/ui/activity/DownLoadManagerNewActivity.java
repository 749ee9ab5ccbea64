/*
 * Shows the download manager as an expandable list with two groups: downloadLists[0] holds items
 * still in progress and downloadLists[1] holds completed items, both read from DownloadDao with a
 * status filter string and a boolean flag. onCreate creates the preference helper, then initView
 * registers a receiver for the action returned by getDownloadType, then initDownloadedList loads
 * both lists and builds the adapter. Each broadcast reloads both lists, updates the
 * MCMyGameActivity.bt_download_num badge, switches between the empty layout and the list, and
 * notifies the adapter. The receiver is unregistered in onDestroy.
 */
package cn.gc.popgame.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.DownloadManagerAdapter;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.mygame.MCMyGameActivity;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.SharePreferenceUtil;

import java.util.List;

public class DownLoadManagerNewActivity extends ListenBackBaseActivity {

	List<DownloadAppItem> downloadedItems, downloadingItems;
	ExpandableListView downloadManagerListView;
	DownloadManagerAdapter downloadManagerAdapter;
	DownloadDao downloadDao;
	DownloadSharePreferenceUtil downloadPreference;
	LinearLayout noneDownloadLayout;
	Button gotoIndexViewButton;
	// 下载管理屏幕宽度
	public static int deviceWidth;
	int position=0;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// Each broadcast re-queries the in-progress list before the badge logic, so the count
			// reflects the latest database state.
			downloadingItems = downloadDao.getDownloadApps(
					"0,6,14,8", false, 0);
			
			SharePreferenceUtil share_util = new SharePreferenceUtil(DownLoadManagerNewActivity.this, "util");
			// While the new-game flag is set, the badge is shown only if items are downloading and
			// MCMyGameActivity.flag_tablehead is not 2. The flag is then cleared, so this runs
			// once per flag.
			if (share_util.getNewGameFlag()) {
				if (downloadingItems.size() > 0 && MCMyGameActivity.flag_tablehead != 2) {
					MCMyGameActivity.bt_download_num.setVisibility(View.VISIBLE);
				} else {
					MCMyGameActivity.bt_download_num.setVisibility(View.GONE);
				}
				
				share_util.setNewGameFlag(false);
			}
			
			// A count of zero hides the badge, even if the block above has just shown it.
			if(downloadingItems.size()>0){
				MCMyGameActivity.bt_download_num.setText(new StringBuilder().append(downloadingItems.size()).toString());
			}else{
				MCMyGameActivity.bt_download_num.setVisibility(View.GONE);	
			}
			
			downloadedItems = downloadDao.getDownloadApps(
					"6,14", true, 0);
			
			// Both array slots are pointed at the freshly loaded lists before
			// notifyDataSetChanged.
			downloadLists[0] = downloadingItems;		
			downloadLists[1] = downloadedItems;
			
			
			if(downloadedItems.size() + downloadingItems.size()==0){
				noneDownloadLayout.setVisibility(View.VISIBLE);
				downloadManagerListView.setVisibility(View.GONE);
			}else{
				noneDownloadLayout.setVisibility(View.GONE);
				downloadManagerListView.setVisibility(View.VISIBLE);
			}
			
			downloadManagerAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 初始化下载管理界面的资源
	 */

	private void initView() {
		// downloadPreference must already exist here, because the action string comes from it;
		// onCreate creates it first.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(downloadPreference.getDownloadType());
		
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		downloadDao = new DownloadDao(this);
		deviceWidth = getDeviceWidth();
		// Both lists are still null at this point. initDownloadedList fills the slots with real
		// lists before the adapter is built.
		downloadLists[0] = downloadingItems;
		downloadLists[1] = downloadedItems;
		downloadManagerListView = (ExpandableListView) findViewById(R.id.download_game_list);
		noneDownloadLayout=(LinearLayout)findViewById(R.id.none_layout);
		gotoIndexViewButton=(Button)findViewById(R.id.goto_index_activity);
		gotoIndexViewButton.setOnClickListener(onClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_new_list_activity);
		// Any setup exception is printed and swallowed, so the screen stays open with whatever was
		// initialised before the failure.
		try {
			downloadPreference = new DownloadSharePreferenceUtil(this,"download");
			initView();
			initDownloadedList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 已下载完成的列表
	 */

	private void initDownloadedList() {
		downloadedItems = downloadDao.getDownloadApps(
				"6,14", true, 0);
		downloadingItems = downloadDao.getDownloadApps(
				"0,6,14,8", false, 0);
		
		if(downloadedItems.size() + downloadingItems.size()==0){
			noneDownloadLayout.setVisibility(View.VISIBLE);
			downloadManagerListView.setVisibility(View.GONE);
		}else{
			noneDownloadLayout.setVisibility(View.GONE);
			downloadManagerListView.setVisibility(View.VISIBLE);
		}
		
		if(downloadingItems.size()>0){
			MCMyGameActivity.bt_download_num.setVisibility(View.VISIBLE);
			MCMyGameActivity.bt_download_num.setText(new StringBuilder().append(downloadingItems.size()).toString());
		}else{
			MCMyGameActivity.bt_download_num.setVisibility(View.GONE);	
		}

		downloadLists[0] = downloadingItems;
		downloadLists[1] = downloadedItems;
		// The adapter gets the context returned by MCMyGameActivity.returnDownloadMainContext()
		// and the shared two-slot array.
		downloadManagerAdapter = new DownloadManagerAdapter(
				MCMyGameActivity.returnDownloadMainContext(), downloadLists,downloadManagerListView);
		downloadManagerListView.setAdapter(downloadManagerAdapter);

		// Both groups start expanded. The click listener below returns true, which consumes group
		// clicks so the groups cannot be collapsed.
		for (int i = 0; i < downloadLists.length; i++) {
			downloadManagerListView.expandGroup(i);
		}
		downloadManagerListView.setGroupIndicator(null); // 屏蔽原有箭头
		downloadManagerListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
	}

	/**
	 * 获取手机的屏幕宽度
	 */
	private int getDeviceWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onBackPressed() {
		// Clears the static set of displayed images, then finishes through AppManager instead of
		// calling super.
		AnimateFirstDisplayListener.displayedImages.clear();
		AppManager.getAppManager().finishActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * A field initialiser, so the array exists before onCreate even though it is declared late in
	 * the class.
	 */
	@SuppressWarnings("unchecked")
	private List<DownloadAppItem>[] downloadLists = new List[2];
	
	
	/*
	 * 去首页点击事件
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 // Waits 500 ms before clicking the game hall tab, if that tab exists. The broadcast
			 // and the preference write below run immediately.
			 new Handler().postDelayed(new Runnable() {
		            public void run() {
			if(RadioGroupView.gameHallButton != null)
			    RadioGroupView.gameHallButton.performClick();		           
		            }
		        }, 500);
			
			Intent intent = new Intent();
			intent.setAction("cn.gc.sendFreeFlowsetcurrentitemMsg");
			intent.putExtra("msg","1");
			sendBroadcast(intent);
			
			 SharedPreferences sp = DownLoadManagerNewActivity.this.getSharedPreferences("popgame", MODE_PRIVATE);
			 
			// Saves view_position 3 when PopGameHallActivity.flag_tablehead is 3, and 0 otherwise.
			if(PopGameHallActivity.flag_tablehead==3){
				SharedPreferences.Editor editor=sp.edit();
				editor.putInt("view_position", 3).commit();	
			}else{
				SharedPreferences.Editor editor=sp.edit();
				editor.putInt("view_position", 0).commit();	
			}
			
			
			
		}
	};
}
