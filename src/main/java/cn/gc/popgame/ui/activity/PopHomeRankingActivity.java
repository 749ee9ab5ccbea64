/*
 * Shows a tabbed ranking of games. It first requests the rank categories and builds one radio
 * button per category, then loads the checked category's games into a paged drop-down list, 20 per
 * page. Requests go out through RecommendGameHandler, and results come back as messages posted to
 * handler through viewRefresh, where the JSON is parsed and either the tabs or the list are
 * updated. pageCount, gameInfos and the list's has-more flag are shared by the tab listener, the
 * bottom-scroll listener and the response handler, so each tab load resets them before its first
 * page.
 */
package cn.gc.popgame.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.CommonGameListAdapter;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.RankType;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.RecommendGameHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.view.CommonLoadView;
import cn.gc.popgame.ui.view.CommonNetErrorView;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopHomeRankingActivity extends ListenBackBaseActivity implements CommonNetErrorView.FlushButtonCallBack {
	CommonGameListAdapter gameInfoAdapter;
	List<DownloadAppItem> dataBaseAppItems;
	DropDownListView gameListView;
	List<DownloadAppItem> gameInfos = new ArrayList<DownloadAppItem>();
	/**
	 * These counters are static, so every instance of this activity shares them and they outlive
	 * it.
	 */
	private static int totleCount = 0;
	private static int hasLoadedCount = 0;
	/**
	 * Next page to request, counting from 1; it is reset on each tab load and advanced only when a
	 * page arrives and more items remain.
	 */
	private static int pageCount; 
 	/**
 	 * Time in milliseconds of the last tab change that isFastDoubleClick accepted.
 	 */
 	private static long lastClickTime;

	DownloadSharePreferenceUtil downloadPreference;
	private FragmentActivity fragmentActivity;
	private CommonLoadView mCommonLoadView;
	private CommonNetErrorView mCommonNetErrorView;
	RadioGroup rankRadioGroup;
	DownloadDao downloadDao;
	RecommendGameHandler recommendGameHandler;
	private int Total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PopGameApplication popgame = (PopGameApplication) getApplication();
		// This activity from the application is the context for the preference, the DAO and the
		// adapter.
		fragmentActivity = popgame.getFragmentActivity();
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_home_ranking_layouts);
		rankRadioGroup = (RadioGroup) findViewById(R.id.rank_title_layout);
		gameListView = (DropDownListView) findViewById(R.id.pop_home_ranking_xlistviews);
		rankRadioGroup.setOnCheckedChangeListener(rankCheckedChangeListener);
		downloadPreference = new DownloadSharePreferenceUtil(fragmentActivity, "download");
		recommendGameHandler = new RecommendGameHandler(this, null);
		initView();
	}

	private void initView() {
		// pageCount is static, so it is reset here in case an earlier instance left it advanced.
		pageCount = 1;
		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter.addAction(downloadPreference.getDownloadFinish());
		// This is registered here and unregistered in onDestroy.
		registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);
		downloadDao = new DownloadDao(fragmentActivity);
		dataBaseAppItems = downloadDao.find();
		
	  	mCommonLoadView = (CommonLoadView) findViewById(R.id.pop_home_ranking_load_views);
		mCommonNetErrorView=(CommonNetErrorView) findViewById (R.id.pop_home_ranking_error_views);
		mCommonNetErrorView.setOnCallFlush(this);
		gameInfoAdapter = new CommonGameListAdapter(fragmentActivity, gameInfos, 1);
		gameListView.setAdapter(gameInfoAdapter);
		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PopHomeRankingActivity.this, GameDetailInfoActivity.class);
				intent.putExtra("id", gameInfos.get(position).getId());
				UtilTools.startActivityByCheckNetWork(PopHomeRankingActivity.this, intent);
			}
		});
		// The loading view stays until the rank types or an error arrive.
		viewStates(2);
 	 	try {
	 		getRankTypeAction();//获取排行分类
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			dataBaseAppItems = new ArrayList<DownloadAppItem>();
			dataBaseAppItems = downloadDao.find();
			gameInfoAdapter.updateGameItemState();
		}
	};

 
 	/**
	 * 设置排行游戏列表adapter
	 * @param gameBeans
	 */
	private void setGameListAdapter(PageFormatBean<DownloadAppItem> gameBeans) {
		totleCount = UtilTools.transferDataCount(gameBeans.getTotal());// 记录总共条数
		if (totleCount != 0) {
 			List<DownloadAppItem> downloadAppItems = gameBeans.getData();
			for (DownloadAppItem downloadAppItem : downloadAppItems) {
				downloadAppItem.setDownloadState(0);
				downloadAppItem.toString();
			}
 			// 第一页把list清空
			if (pageCount == 1) {
				gameInfos.clear();
				gameInfoAdapter.notifyDataSetChanged();
			}

			gameInfos.addAll(gameBeans.getData());
			gameInfoAdapter.notifyDataSetChanged();

			// This assumes the page size of 20 sent in getRankListAction. With a total of 45: page
			// 1 gives 20 < 45, so more remain and pageCount becomes 2; page 2 gives 40, so
			// pageCount becomes 3; page 3 gives 60, so there are no more.
			hasLoadedCount = pageCount * 20;

			if (hasLoadedCount < totleCount) {
				gameListView.setHasMore(true);
				pageCount++;
			} else {
				gameListView.setHasMore(false);
			}

			gameListView.onBottomComplete();
			gameInfoAdapter.updateGameItemState();
		} else {
			// With a total of zero, the list stays as it is and bottom loading stops.
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();
		}
	}

	/**
	 * 初始化排行分类视图
	 * 
	 * @param rankTypes
	 */
	private void initRankTitleView(List<RankType> rankTypes) {
	 	// Buttons are rebuilt only when the count of rank types differs from the count of buttons,
	 	// so a retry that returns the same count keeps the existing tabs.
	 	if (rankRadioGroup.getChildCount() != rankTypes.size()) {
			rankRadioGroup.removeAllViews();
	 		for (int i = 0; i < rankTypes.size(); i++) {
				RankType rankType = rankTypes.get(i);
  				RadioButton rankTitle = (RadioButton) LayoutInflater.from(this).inflate(R.layout.rank_radio_layout, null);
 				rankTitle.setText(rankType.getName());
 				RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1f;
				rankTitle.setLayoutParams(layoutParams);
				rankTitle.setPadding(0, (int) getResources().getDimension(R.dimen.main_view_right_margin), 0, (int) getResources().getDimension(R.dimen.main_view_right_margin));
				// The button id is the rank id parsed as an integer. It is later sent as the
				// request id and matched against the response id. A non-numeric id throws, and
				// case 100058 in handler turns that into the error view.
				rankTitle.setId(Integer.parseInt(rankType.getId()));
				// The first button is checked before it is added. On addView, RadioGroup takes it
				// as the checked child and calls rankCheckedChangeListener, which schedules the
				// first list load.
				if (i == 0) {
					rankTitle.setChecked(true);
				}
				rankRadioGroup.addView(rankTitle);
			}
	 	 	rankRadioGroup.invalidate();
	 } else if (rankRadioGroup.getCheckedRadioButtonId() != -1) {
	 	// With the same count and a checked tab, that tab reloads at once on this thread, without
	 	// the listener's delay.
	 	new RankCallBackRunnable(rankRadioGroup.getCheckedRadioButtonId()).run();
	 }
   }
	/**
	 * This handler only delays and cancels tab loads; responses go through the separate handler
	 * below.
	 */
	Handler handle=new Handler();
	/**
	 * 排行分类切换监听
	 */
	private RadioGroup.OnCheckedChangeListener rankCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() { 
 		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			  RankCallBackRunnable runnable=new RankCallBackRunnable(checkedId);
			  // Every change waits 1 s before loading. A change within 500 ms of the last accepted
			  // one replaces any pending delayed load, so the rank checked last loads.
			  handle.postDelayed(runnable, 1000);
		        if (isFastDoubleClick()&&handle!=null) {
		        	// This clears every pending runnable on handle, including the one just posted,
		        	// before posting this rank again.
		        	handle.removeCallbacksAndMessages(null);
		        	handle.postDelayed(runnable, 1000);
		        }
		  
		}
	};
	
	/**
	 * Loads one rank from its first page and ties bottom-of-list loading to that rank id.
	 */
	class RankCallBackRunnable implements Runnable{
		int checkedId;
		
		public RankCallBackRunnable(int checkId) {
 		checkedId=checkId;
		}
		@Override
		public void run() {
 			// These are reset before the request, so setGameListAdapter treats the reply as page 1
 			// and no stale items remain.
 			pageCount = 1;
			gameInfos.clear();
			gameInfoAdapter.notifyDataSetChanged();
 			getRankListAction(checkedId);
			// The listener is installed on every run, so next-page requests carry this rank's id.
			// isHasMore is set by setGameListAdapter and by the response handler.
			gameListView.setOnBottomListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(gameListView.isHasMore()){
						try {
							getRankListAction(checkedId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		 
  
}
		}

	/**
	 * Returns true when less than 500 ms have passed since the last accepted change, and
	 * lastClickTime moves only on accepted changes. For changes at 1000, 1300 and 1600 ms: 1000 is
	 * accepted, 1300 is fast, and 1600 is 600 ms after 1000, so it is accepted. A zero or negative
	 * gap counts as not fast.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 根据排行id获取相应排行的列表
	 */
	private void getRankListAction(int checkedId) {
		// Without a network, the error view replaces an empty list; a filled list stays shown and
		// no request is made.
		if (UtilTools.isOpenNetwork(this)) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Page and size are sent as strings, and the size must match the 20 used in
			// setGameListAdapter.
			map.put("page", pageCount + "");
			map.put("size", "20");
			map.put("id", checkedId + "");
			recommendGameHandler.stratAction(map, "50106", "http://games.example/i.php?a=50106");
		} else {
			if (gameInfos.size() == 0) {
				viewStates(3);
			}
		}
	} 
 
	/**
	 * 获取排行分类
	 */
	private void getRankTypeAction() {
		if (UtilTools.isOpenNetwork(this)) {
			Map<String, Object> map = new HashMap<String, Object>();
			recommendGameHandler.stratAction(map, "50105", "http://games.example/i.php?a=50105");
		} else {
			if (gameInfos.size() == 0) {
				viewStates(3);
			}
		}

	}

	/**
	 * msg.obj carries the response JSON. Case 100057 parses a page of games and case 100058 a list
	 * of rank types; any other code, or a null message, shows the error view.
	 */
	Handler handler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
		if(msg!=null){
			String json = (String) msg.obj;
			switch (msg.what) {
				case 100057:
					try { 
						Type type = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {}.getType();
						ResultData<PageFormatBean<DownloadAppItem>> rd = new ResultData<PageFormatBean<DownloadAppItem>>();
						rd = (ResultData<PageFormatBean<DownloadAppItem>>) GsonUtil.fromJson(json, type);
						if(rd!=null && rd.getStatus()==1){
 							// A page for a rank other than the checked tab is dropped, so a slow
 							// reply for an earlier tab cannot mix into the list.
 							if(Integer.parseInt(rd.getData().getId())==rankRadioGroup.getCheckedRadioButtonId()){
	 							if (rd != null && rd.getData()!=null && rd.getData().getTotal()!=0){
	 	 							// The list view is shown only for a non-empty page, but
	 	 							// setGameListAdapter still runs to update the paging state.
	 	 							if(rd.getData().getData().size()>0){
	 									viewStates(1);
	 								}
	 								setGameListAdapter(rd.getData());
	 							}
	 							else{
 		 							viewStates(1);
 		 							gameListView.setHasMore(false);
 		 							gameListView.onBottomComplete();
	 							}
	 						}
						}
						else{
							// A failed status shows the error view only while nothing is listed;
							// otherwise the loaded items stay.
							if (gameInfos.size() == 0) {
								viewStates(3);
							} 
						}
					} catch (Exception e) { 
  						// A parse failure, including null data, keeps the list view and stops
  						// bottom loading.
  						viewStates(1);
 						gameListView.setHasMore(false);
						gameListView.onBottomComplete();
					}
					
					break;
				case 100058:
					try {
 						Type resolveType = new TypeToken<ResultData<List<RankType>>>() {}.getType();
						ResultData<List<RankType>> ranktype = (ResultData<List<RankType>>) GsonUtil.fromJson(json, resolveType);
						// Null data here throws inside the try, and the catch shows the error
						// view.
						initRankTitleView(ranktype.getData());
					} catch (Exception e) {
						e.printStackTrace();
						viewStates(3);
					}
				    break;
				default:
					viewStates(3);
					break;
			}
		}else{
			viewStates(3);
		}
		}
	};
	
	/**
	 * This wraps the flag and payload in a Message, so the parsing and view updates run in handler
	 * on its thread.
	 */
	public void viewRefresh(int flag,Object obj){
		Message msg=new Message();
		msg.obj=obj;
		msg.what=flag;
		handler.sendMessage(msg);
	}
	/**
	 * 1 shows the list, 2 the loading view and 3 the network error view; other values change
	 * nothing.
	 */
	private void viewStates(int index){
 	    switch (index) {
		case 1:{
			gameListView.setVisibility(View.VISIBLE);
			mCommonLoadView.setVisibility(View.GONE);
			mCommonNetErrorView.setVisibility(View.GONE);
			gameListView.postInvalidate();
			mCommonLoadView.postInvalidate();
			mCommonNetErrorView.postInvalidate();
			break;
		}
			
		case 2:{
			gameListView.setVisibility(View.GONE);
			mCommonLoadView.setVisibility(View.VISIBLE);
			mCommonNetErrorView.setVisibility(View.GONE);
			gameListView.postInvalidate();
			mCommonLoadView.postInvalidate();
			mCommonNetErrorView.postInvalidate();
			break;
		}
			
		case 3:{
			gameListView.setVisibility(View.GONE);
			mCommonLoadView.setVisibility(View.GONE);
			mCommonNetErrorView.setVisibility(View.VISIBLE);
			gameListView.postInvalidate();
			mCommonLoadView.postInvalidate();
			mCommonNetErrorView.postInvalidate();
			break;
		}
		default:
			break;
		} 	
	}
	
	
	@Override
	protected void onDestroy() {
		imageLoader.clearMemoryCache(); 
		// This pairs with the registerReceiver call in initView.
		unregisterReceiver(downloadBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void flushOnclickCallBack() {
		// A retry reloads only the rank types. The list loads once the first button is checked
		// again, or the checked rank is reloaded when the buttons are kept.
		if(UtilTools.isOpenNetwork(this)){
      		try {
    			getRankTypeAction();//获取排行分类
  			} catch (Exception e) {
    			e.printStackTrace();
  			}
		 }else{
			toast(R.string.net_fail);
		} 
		 
	}
}
