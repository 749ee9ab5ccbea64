/*
 * Shows one game's gift packages as a list that loads more pages when scrolled to the bottom, with
 * a game header and a single download/install button. Each onResume resets paging and requests
 * page 1 through the cache handler. Parsed results arrive as Messages posted through viewRefresh,
 * and addGiftPackageList appends rows, fills the header on page 1 and advances pageCount. The
 * button label follows currentAppItem's download state, which is reloaded from DownloadDao
 * whenever the registered broadcast arrives, and clicks on it start, pause, install or open the
 * game depending on that state. The paging counters are static, so every instance of this activity
 * shares them.
 */
package cn.gc.popgame.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.GiftPackageAdapter;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.GiftPackageInfo;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.download.DownloadExecutorService;
import cn.gc.popgame.handler.GetGameDownloadUrlHanlder;
import cn.gc.popgame.handler.GiftPackageHandler;
import cn.gc.popgame.handler.GiftpackageCacheHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.GiftPackageExtractionDialog;
import cn.gc.popgame.ui.view.TextProgressBar;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.DownloadSpaceClick;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.PackageUtils;
import cn.gc.popgame.utils.SDCardManager;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftPackageListActivity extends BaseActivity implements TopBar.OnTopBarListener{
	
    ImageView showTop;
	String gameId;
	GiftPackageAdapter giftPackageAdapter;
	List<GiftPackageInfo> giftPackageInfos;
	RelativeLayout goToDetailView;
	TextView gameNameView;
	TextView newAddGiftView;
	TextView giftTotalContView;
	
	GiftPackageHandler giftPackageHandler;
	GiftpackageCacheHandler giftpackageCacheHandler;
	
	private TextProgressBar loadProgressBar;
	private DownloadDao dao;
	DownloadAppItem 	currentAppItem;	
	DownloadSharePreferenceUtil downloadPreference;
	GetGameDownloadUrlHanlder getGameDownloadUrlHanlder;
	
	DropDownListView gameListView;//游戏列表
	
	/**
	 * Static, so a second instance of this screen overwrites it; it is reset in initView and in
	 * every loadGiftPackageList.
	 */
	private static int totalCount;//总记录数
	/**
	 * Number of the next page to request, starting at 1; addGiftPackageList increments it after
	 * each successful page.
	 */
	private static int pageCount;//当前页码
	/**
	 * An upper bound of pageCount * 20, not the real list size, so a short last page still counts
	 * as 20.
	 */
	private static int hasLoadedCount = 0;//已加载记录数
	TopBar topBar;
	//图片加载设置
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The same placeholder drawable is used while loading, for an empty URL and on failure.
	 */
	DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.default_loading, R.drawable.default_loading, R.drawable.default_loading, true, true);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_package_code_list_activity);
		initView();
	}

	@Override
	protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen, so gifts claimed elsewhere
        // show up in a fresh page 1.
        loadGiftPackageList();
    }

	/**
	 * 加载礼包列表
	 */
	private void loadGiftPackageList(){
        // Resetting to page 1 before the request makes the response rebuild the header and
        // download item in addGiftPackageList.
        totalCount = 0;
        pageCount = 1;
		// The old rows are cleared and the adapter is notified at once, so stale gifts are not
		// shown while the new page is requested.
		giftPackageInfos.clear();
		// The adapter is created in initView during onCreate, which always runs before onResume
		// reaches this point.
		if (giftPackageAdapter != null) {
            giftPackageAdapter.notifyDataSetChanged();
        }
		getGiftPackageList(gameId);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		// giftPackageInfos has to exist here because loadGiftPackageList clears it on the first
		// onResume.
		totalCount = 0;
        pageCount = 1;
		giftPackageInfos = new ArrayList<GiftPackageInfo>();
		// If the extra is missing, gameId is null and getGiftPackageList sends no "id" parameter.
		gameId = getIntent().getStringExtra("game_id");
		downloadPreference = new DownloadSharePreferenceUtil(this,"download");
		IntentFilter downloadIntentFilter = new IntentFilter();
		// The action name is read from the "download" preferences, and this registration is paired
		// with unregisterReceiver in onDestroy.
		downloadIntentFilter.addAction(downloadPreference.getGameDetailState());
		registerReceiver(mBroadcastReceiver, downloadIntentFilter);
		
		showTop = (ImageView) findViewById(R.id.game_icon);
		goToDetailView = (RelativeLayout) findViewById(R.id.gift_package_head);
		goToDetailView.setOnClickListener(onClickListener);
		gameNameView = (TextView) findViewById(R.id.game_name);
		giftTotalContView = (TextView) findViewById(R.id.gift_total_count);
		newAddGiftView = (TextView) findViewById(R.id.gift_detail_update);
		
		giftPackageHandler = new GiftPackageHandler(this);
		giftpackageCacheHandler = new GiftpackageCacheHandler(this);
		loadProgressBar = (TextProgressBar) findViewById(R.id.progressBar);
		// Default label until the first page loads a download record and initDownloadProgress
		// relabels the button.
		loadProgressBar.setText(this.getApplicationContext().getResources().getString(R.string.download_game));
		
		dao = new DownloadDao(this);
		gameListView = (DropDownListView) findViewById(R.id.gift_package_code_list_view);
		giftPackageAdapter = new GiftPackageAdapter(this, giftPackageInfos,true);
		gameListView.setAdapter(giftPackageAdapter);
	    // Fires when the list reaches the bottom, and requests a page only while the previous
	    // response left hasMore set.
	    gameListView.setOnBottomListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (gameListView.isHasMore()) {
					getGiftPackageList(gameId);
				}
			}
		});
	    gameListView.setOnItemClickListener(onItemClickListener);		
	}
	
	/**
	 * 初始化顶部TopBar数据
	 */
	private void initTopBar(String title) {
	    topBar = (TopBar) findViewById(R.id.title);
        topBar.setOnTopBarListener(this);
        topBar.setRightAllBntStatus(false);
        topBar.setLeftBnt(R.drawable.back_style);
        topBar.topbarLineImageStatus(false);
        // The if below sets the text again, so the final title is the game name, or the generic
        // gift-package string when the name is empty.
        topBar.setCenterText(title);
        if(StringUtils.isEmpty(title)) {
        	topBar.setCenterText(getString(R.string.detail_gift_package));
        } else {
        	topBar.setCenterText(title);
        }
	}
	
	
	/**
	 * 请求获取某个游戏的礼包列表
	 */
	private void getGiftPackageList(String id) {
		// Read from the "popgame" preferences, and an empty string when no id is stored.
		String user_id = this.getSharedPreferences("popgame", MODE_PRIVATE).getString("id", "");
		Map<String,Object> map = new HashMap<String,Object>();
	    // Page number and size are sent as strings, and size 20 must match the pageCount * 20
	    // arithmetic in addGiftPackageList.
	    map.put("page", pageCount+"");
	    if (!StringUtils.isEmpty(id)) {
	    	map.put("id", id);
		}
	    map.put("user_id", user_id);    
	    map.put("size", "20");    
	    
	    // The request is tagged with action code "50009".
	    giftpackageCacheHandler.stratAction(map, "50009", "http://api.example/i.php?a=50009");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any dialog the gift handler is showing, so it does not outlive the visible
		// screen.
		if (giftPackageHandler != null) {
			giftPackageHandler.dismissDialog();
		}
	}
	
	/*
	 * 通过handler来更新UI视图
	 */
	Handler handler = new Handler(){

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is turned into a String before the switch, so every message code needs a
			// non-null payload.
			String json = msg.obj.toString();
			dismissDialog();
			switch (msg.what) {
			// Gift list page: status 1 appends the page, status 0 shows a toast and stops paging,
			// and other statuses change nothing.
			case 100030:
				try {
					ResultData<PageFormatBean<GiftPackageInfo>> resultData = new ResultData<PageFormatBean<GiftPackageInfo>>();
					Type type = new TypeToken<ResultData<PageFormatBean<GiftPackageInfo>>>(){}.getType();
					resultData = GsonUtil.gson.fromJson(json, type);
					if (resultData.getStatus() == 1) {
						addGiftPackageList(resultData.getData());
					}else if(resultData.getStatus() == 0){
						toast(getString(R.string.request_network_fail));
						gameListView.setHasMore(false);
						gameListView.onBottomComplete();
					}
				} catch (Exception e) {
					gameListView.setAdapter(giftPackageAdapter);
					gameListView.setHasMore(false);
					gameListView.onBottomComplete();
				}
				break;
				
			// Code 400 ends loading the same way a parse failure does.
			case 400:
				gameListView.setAdapter(giftPackageAdapter);
				gameListView.setHasMore(false);
				gameListView.onBottomComplete();
				break;
			// Result of claiming a gift code, where the data map carries "offdate" and "code" for
			// the extraction dialog.
			case 100033:
				ResultData<Map<String, String>> resultData = new ResultData<Map<String, String>>();
				Type type = new TypeToken<ResultData<Map<String, String>>>() {	}.getType();
				resultData = GsonUtil.gson.fromJson(json, type);
				if (resultData.getStatus() == 1) {
					if (resultData.getStatus() == 0) {
						toast(getString(R.string.get_gift_package_fail));
						break;
					}
					// With no data the server message is shown and handleMessage returns, so no
					// refresh or broadcast follows.
					if (resultData.getData() == null) {
						toast(resultData.getMsg());
						return;
					}
					new GiftPackageExtractionDialog(GiftPackageListActivity.this, resultData.getData().get("offdate"),resultData.getData().get("code")).show();
					// Calling onResume directly also runs super.onResume, and reloads page 1 so
					// the claimed gift's remaining count is updated.
					onResume();   //更新列表
					Intent sent_freeflow_userinfo_broadcast_intent = new Intent();
					// Other components listening for this action refresh their traffic user
					// information.
					sent_freeflow_userinfo_broadcast_intent.setAction("cn.gc.sendFreeFlowUserInfoMsg");
					sendBroadcast(sent_freeflow_userinfo_broadcast_intent);   //通知刷新流量用户信息
				} else if (resultData.getStatus() == 0) {
					toast(getString(R.string.get_gift_package_fail));
				}
				break;
			}
		}
		
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gift_package_head:
				Intent intent = new Intent(GiftPackageListActivity.this,GameDetailInfoActivity.class);
                intent.putExtra("id", gameId);
				// REORDER_TO_FRONT brings an existing detail screen forward instead of stacking a
				// new one, and the helper starts it only after its network check.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				UtilTools.startActivityByCheckNetWork(GiftPackageListActivity.this, intent);
				break;
			}
		}
	};
	
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks at positions beyond the loaded data are ignored, which also avoids an index
			// error.
			if (position < giftPackageInfos.size()) {
				Intent intent = new Intent(GiftPackageListActivity.this, GiftsPackageActivity.class);
				intent.putExtra("id", giftPackageInfos.get(position).getId());
				startActivity(intent);
			}
		}
	};

	/**
	 * 给View设置相对应的数据
	 */
	public void viewRefresh(int flag, Object obj) {
		// Callers outside the main thread can use this, because the flag and payload are passed on
		// as a Message to the handler.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}
	 
	//listView添加跟多的数据
	private void addGiftPackageList(PageFormatBean<GiftPackageInfo> gifts){
		// The server total is converted to int, and zero means no gifts, so paging stops without
		// touching the header.
		totalCount = UtilTools.transferDataCount(gifts.getTotal());
		if (totalCount == 0) {
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();
		}else{
			// Only the first page fills the header, taken from its first item, which assumes a
			// non-empty data list whenever the total is above zero.
			if (pageCount == 1) {
				GiftPackageInfo gift_info = gifts.getData().get(0);
				initTopBar(gift_info.getGame_name());
				gameNameView.setText(gift_info.getGame_name());
				giftTotalContView.setText(getApplicationContext().getResources().getString(R.string.gift_count)+gift_info.getTotal());
				newAddGiftView.setVisibility(View.GONE);
				
				// An existing download record wins, and otherwise a new item in state 0 is built
				// from the gift so the button reads "download".
				currentAppItem = dao.getFirstDownload(gameId);
				if (currentAppItem == null) {
					currentAppItem = new DownloadAppItem();
					currentAppItem.setName(gift_info.getGame_name());
					currentAppItem.setId(gameId);
					currentAppItem.setPic_url(gift_info.getPic_url());
					currentAppItem.setLabel(gift_info.getLabel());
					currentAppItem.setDownloadState(0);
				}
				ImageLoader.getInstance().displayImage((String)gift_info.getPic_url(), showTop, options, animateFirstListener);
				initDownloadProgress();
			}
			
			giftPackageInfos.addAll(gifts.getData());
			giftPackageAdapter.notifyDataSetChanged();
			// Example: with a total of 35, page 1 gives 20 < 35 and more pages remain, and page 2
			// gives 40 >= 35 and paging stops.
			hasLoadedCount = pageCount * 20; 
			if (hasLoadedCount < totalCount) {
			    gameListView.setHasMore(true);
			}else{
			   gameListView.setHasMore(false);
			}
			// Increased after the check, so the next bottom request asks for the following page.
			pageCount++;
			gameListView.onBottomComplete();
		}
		
	}

	/**
	 * Maps currentAppItem's download state to the button label, range and progress, and every
	 * listed branch reattaches detailViewClickListener.
	 */
	private void initDownloadProgress() {
		long currentSize = currentAppItem.getCurrentProgress();
		long count = currentAppItem.getProgressCount();

		if (loadProgressBar != null) {
			// Sets the bar range to the total size in bytes, cast to int.
			loadProgressBar.setMax((int) count);
			switch (currentAppItem.getDownloadState()) {
			case 2:
				double csize = currentSize;
				DecimalFormat df = new DecimalFormat("0.00");
				// Example: 512 of 2048 bytes gives csize / count * 100 = 25, shown as
				// "下载(25.00%)".
				loadProgressBar.setText("下载(" + df.format(csize / count * 100)+ "%)");
				loadProgressBar.setProgress((int) currentSize);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			// States 0 and 8 both show the download label with a full bar of max 1.
			case 0:
			case 8:
				loadProgressBar.setText(this.getApplicationContext().getResources().getString(R.string.download_game));
				loadProgressBar.setMax(1);
				loadProgressBar.setProgress(1);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			// Any state not listed, including 4 and 7, shows the waiting label with the current
			// progress.
			default:
				loadProgressBar.setText(this.getApplicationContext().getResources().getString(R.string.wait_already));
				loadProgressBar.setProgress((int) currentSize);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			case 3:
				loadProgressBar.setText(this.getApplicationContext().getResources().getString(R.string.pausing));
				loadProgressBar.setMax((int) count);
				loadProgressBar.setProgress((int) currentSize);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			case 5:
				loadProgressBar.setText(this.getApplicationContext().getResources().getString(R.string.download_fail));
				loadProgressBar.setProgress(0);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			case 6:
				loadProgressBar.setText(this.getApplicationContext().getResources().getString(R.string.install_text));
				loadProgressBar.setMax(1);
				loadProgressBar.setProgress(1);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			case 14:
				loadProgressBar.setText(this.getApplicationContext().getResources().getString(R.string.open_text));
				loadProgressBar.setMax(1);
				loadProgressBar.setProgress(1);
				loadProgressBar.setOnClickListener(detailViewClickListener);
				break;
			}
			// Requests a redraw, and postInvalidate can also be called from a non-UI thread.
			loadProgressBar.postInvalidate();
		}
	}	
    

	/**
	 * Does nothing unless downloading is allowed. Without a game URL it first requests one.
	 * Otherwise it marks the item queued (state 4), stores it and hands it to the download
	 * service.
	 */
	private void startDownload(String downloadId, TextProgressBar downloadBar,long currentSize) {
        		if(UtilTools.getAllowDownloadState(this)) {
        			   // The label JSON is parsed anew for each lookup, and the flow flag "1"
        			   // applies the free-user rule.
        			   if (currentAppItem != null && currentAppItem.getLabel() != null&& getLableMap(currentAppItem.getLabel()).get(GcConstant.DOWNLOAD_LABE_FLOW) != null&& getLableMap(currentAppItem.getLabel()).get(GcConstant.DOWNLOAD_LABE_FLOW).equals("1")) {
           					// For a flagged item that has no URL and no logged-in free user, the
           					// empty branch leaves everything unchanged.
           					if (TextUtils.isEmpty(currentAppItem.getGame_url()) && !UtilTools.isLoginAndFreeUser(this,currentAppItem)) {
           					}else{
           						if (StringUtils.isEmpty(currentAppItem.getGame_url())) {
           			    			getGameDownLoadUrl(currentAppItem.getId());
           			    		}else{
           			    			// The downloadBar argument only decides whether the UI
           			    			// updates, and the field loadProgressBar is what gets changed.
           			    			if(downloadBar!=null){
           								loadProgressBar.setText(this.getApplicationContext().getResources().getString(R.string.wait_already));
           								loadProgressBar.setProgress((int)currentSize);
           								loadProgressBar.setOnClickListener(detailViewClickListener);
           								
           			    			}
		    						// The queued state is written to the database before the
		    						// service starts, so a broadcast-driven refresh reads state 4.
		    						currentAppItem.setDownloadState(4);
		    						// Whether the record exists is checked by game name, not by
		    						// id.
		    						if(dao.isHaveDownload(currentAppItem.getName())) {//若果下载表中存在 
		    							dao.update(currentAppItem);
		    						} else {
		    							dao.add(currentAppItem);
		    						}
		    						Intent intent = new Intent();
		    						intent.setAction(GcConstant.DOWNLOAD_SERVICE);
		    						intent.putExtra(GcConstant.DOWNLOAD_ITEM, currentAppItem);
		    						startService(intent);
		    			    	}
           					}
           				
           			} else {
           				// Items without the flow flag follow the same path without the free-user
           				// check.
           				if (StringUtils.isEmpty(currentAppItem.getGame_url())) {
           							getGameDownLoadUrl(currentAppItem.getId());
           		    			}else{
           		    				if(downloadBar!=null){
           		    					loadProgressBar.setText(this.getApplicationContext().getResources().getString(R.string.wait_already));
           		    					loadProgressBar.setProgress((int)currentSize);
           		    					loadProgressBar.setOnClickListener(detailViewClickListener);
           		    				}
           		    				
           		    				currentAppItem.setDownloadState(4);
           		    				if(dao.isHaveDownload(currentAppItem.getName())) {//若果下载表中存在 
           		    					dao.update(currentAppItem);
           		    				} else {
           		    					dao.add(currentAppItem);
           		    				}
           		    				Intent intent = new Intent();
           		    				intent.setAction(GcConstant.DOWNLOAD_SERVICE);
           		    				intent.putExtra(GcConstant.DOWNLOAD_ITEM, currentAppItem);
           		    				startService(intent);
           		    			}
           			}
        		}

	}
	
	
	/**
	 * 暂停下载
	 * @param downloadId
	 */
	private void pauseDownload(String downloadId) {
		// The paused state is saved first, then the service is sent the item together with an
		// explicit download_state of 3.
		currentAppItem.setDownloadState(3);
		dao.update(currentAppItem);
		Intent intent = new Intent();
		intent.setAction(GcConstant.DOWNLOAD_SERVICE);
		intent.putExtra(GcConstant.DOWNLOAD_ITEM, currentAppItem);
		intent.putExtra("download_state", 3);
		startService(intent);
	}
	
	private void getGameDownLoadUrl(String gameId){
		
    	// A flagged item requested by a user who is not a logged-in free user gets no URL request
    	// at all.
    	if (currentAppItem != null && currentAppItem.getLabel() != null && getLableMap(currentAppItem.getLabel()).get(GcConstant.DOWNLOAD_LABE_FLOW) != null && getLableMap(currentAppItem.getLabel()).get(GcConstant.DOWNLOAD_LABE_FLOW).equals("1")) {
			if (!UtilTools.isLoginAndFreeUser(this,currentAppItem)) {
				return;
			}
		}
				    	
    	Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", gameId);
		map.put("flag", "0");
		map.put("imsi", UtilTools.getPhoneIMSI(this));
		map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
		map.put("net", UtilTools.currentNetType(this) + "");
		map.put("flag", "0");
		SharePreferenceUtil sp = new SharePreferenceUtil(this,"person");
		// The user id comes from the "person" preferences through SharePreferenceUtil.
		map.put("user_id", sp.getUserID());
		// A new handler is created for each request, bound to the current item so the received URL
		// can be attached to it.
		getGameDownloadUrlHanlder = new GetGameDownloadUrlHanlder(this, currentAppItem);
		getGameDownloadUrlHanlder.stratAction(map,"50003","http://api.example/i.php?a=50003");	
	
	}
	
	
	/**
	 * 特殊标签
	 * @param lable
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map<String,String> getLableMap(String lable){
		// Parses the label JSON into a string map, and the empty HashMap is replaced by the parse
		// result.
		Map<String,String> lableMap = new HashMap<String, String>();
		Type lableType = new TypeToken<Map<String, String>>(){}.getType();
		lableMap = (Map<String, String>) GsonUtil.fromJson(lable, lableType);
		return lableMap;
	}
	
	
	 private DownloadSpaceClick detailViewClickListener = new DownloadSpaceClick() {
			@Override
			public void onSpaceClick(View v) {
				PackageInfo info = null;
				long currentSize = currentAppItem.getCurrentProgress();
				long count = currentAppItem.getProgressCount();
				if (loadProgressBar != null) {
					String packageNameString = "";
					PackageManager pm;
					switch (v.getId()) {
					case R.id.progressBar:
						// Without an SD card it only shows a toast, and no state is changed.
						if (!SDCardManager.ExistSDCard()) {
							Toast toast = Toast.makeText(GiftPackageListActivity.this, getResources().getString(R.string.no_card_found), Toast.LENGTH_SHORT);toast.show();
							break;
						}
						switch (currentAppItem.getDownloadState()) {
						// States 0, 3, 5 and 8 all call startDownload, which checks again whether
						// downloading is allowed.
						case 0:
							if (UtilTools.getAllowDownloadState(GiftPackageListActivity.this)) {
								startDownload(currentAppItem.getId(),loadProgressBar,currentSize);
							}
							break;
						// Installs the file. A missing package name is read from the archive
						// first, and an unreadable archive is reported with "3", shown as a toast
						// and deleted.
						case 6:
							try {
								packageNameString = currentAppItem.getPackageName();
								if (StringUtils.isEmpty(packageNameString)) {
									pm = getPackageManager();
									info = pm.getPackageArchiveInfo(currentAppItem.getFilePath(), PackageManager.GET_ACTIVITIES);
									if (info == null) {
										UtilTools.getGameDownLoadUrl(currentAppItem.getId(),GiftPackageListActivity.this,"3");
										showToast(R.string.install_no_full, Toast.LENGTH_SHORT);
										DownloadExecutorService.deleteDownloadFile(GiftPackageListActivity.this,currentAppItem);
										break;
									}else {
										currentAppItem.setPackageName(info.packageName);
										dao.update(currentAppItem);
									}
								}
								int installCode = PackageUtils.install(GiftPackageListActivity.this,currentAppItem.getFilePath());
								// Any install result other than 1 is reported with the same "3"
								// code.
								if (installCode != 1) {
									UtilTools.getGameDownLoadUrl(currentAppItem.getId(),GiftPackageListActivity.this,"3");
								}
							} catch (Exception e) {
								UtilTools.getGameDownLoadUrl(currentAppItem.getId(),GiftPackageListActivity.this,"3");
								toast(R.string.package_exception);
								dao.delete(currentAppItem.getId());
							}
							break;
						// Downloading (state 2): the bar switches to a literal paused label and
						// the download is paused.
						case 2:
							loadProgressBar.setText("暂停中");
							loadProgressBar.setMax((int) count);
							loadProgressBar.setProgress((int) currentSize);
							loadProgressBar.setOnClickListener(detailViewClickListener);
							pauseDownload(currentAppItem.getId());
							break;
						case 3:
							if (UtilTools.getAllowDownloadState(GiftPackageListActivity.this)) {
								startDownload(currentAppItem.getId(),loadProgressBar,currentSize);
							}
							break;
						case 8:
							if (UtilTools.getAllowDownloadState(GiftPackageListActivity.this)) {
								startDownload(currentAppItem.getId(),loadProgressBar,currentSize);
							}
							break;
						case 5:
							if (UtilTools.getAllowDownloadState(GiftPackageListActivity.this)) {
								startDownload(currentAppItem.getId(),loadProgressBar,currentSize);
							}
							break;
						// States 7 and 4 are also paused when clicked.
						case 7:
						case 4:
							loadProgressBar.setText(getApplicationContext().getResources().getString(R.string.pausing));
							loadProgressBar.setMax((int) count);
							loadProgressBar.setProgress((int) currentSize);
							loadProgressBar.setOnClickListener(detailViewClickListener);
							pauseDownload(currentAppItem.getId());
							break;
						// Opening the game (state 14) needs a stored package name, and without one
						// the error is shown and reported.
						case 14:
							if (StringUtils.isEmpty(currentAppItem.getPackageName())) {
								showToast(R.string.install_wrong,Toast.LENGTH_SHORT);
								UtilTools.getGameDownLoadUrl(currentAppItem.getId(),GiftPackageListActivity.this,"3");
								break;
							}else {
								UtilTools.getGameVersion(currentAppItem.getId(),GiftPackageListActivity.this,currentAppItem);
							}
							break;
						}
						break;
					}
				}
			}
		};
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (dao.getFirstDownload(gameId) != null) {
					currentAppItem = dao.getFirstDownload(gameId);
					initDownloadProgress();
				}
			}
		};
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in initView, so the receiver stays registered for the whole
		// life of the activity.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onTopBarLeftBackBtn() {
		// Back closes the screen through AppManager instead of calling finish directly.
		AppManager.getAppManager().finishActivity();
	}

	/**
	 * Nothing happens for this top-bar button on this screen.
	 */
	@Override
	public void onTopBarDownloadBtn() {
	}

	/**
	 * Nothing happens for this top-bar button on this screen.
	 */
	@Override
	public void onTopBarSearchBtn() {
	}

	
}
