/*
 * Shows a paged list of games, 20 per page, requested with code "50033", and overlays download
 * state kept in a local database. initView registers a download-finish receiver, wires the list,
 * shows the loading view and calls getChessGameList. That method may show a cached first page
 * before sending the request. Results arrive through viewRefresh, which posts them to the handler;
 * handleMessage parses the JSON and passes a page to setGameListAdapter, which appends items and
 * advances pageCount. The static counters are shared by every instance of the activity and outlive
 * it.
 */
package cn.gc.popgame.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.CommonBigImageAdapter;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.CacheBaseHandler;
import cn.gc.popgame.handler.ChessHomeListHandler;
import cn.gc.popgame.handler.GameHandler;
import cn.gc.popgame.tools.cache.GcCache;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.view.CommonLoadView;
import cn.gc.popgame.ui.view.CommonNetErrorView;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.OffNetworkView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.SDCardManager;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChessHomeNewActivity extends ListenBackBaseActivity implements
		CommonNetErrorView.FlushButtonCallBack,
		OffNetworkView.OnOffNetWorkListener, TopBar.OnTopBarListener {
	/**
	 * Static, so they keep their values across instances; initView resets only pageCount to 1,
	 * while totleCount and hasLoadedCount are recomputed on each page.
	 */
	private static int pageCount;
	private static int totleCount = 0;
	private static int hasLoadedCount = 0;

	private CommonLoadView mCommonLoadView;
	/** 自定义网络异常view **/
	private CommonNetErrorView mCommonNetErrorView;

	DownloadDao downloadDao;
	DownloadSharePreferenceUtil downloadPreference;
	private GameHandler gameDownLoadUrl;
	List<DownloadAppItem> gameInfos = new ArrayList<DownloadAppItem>();
	CommonBigImageAdapter gameInfoAdapter;
	private ChessHomeListHandler gameHandler;
	/**
	 * Message code handled in handleMessage the same way as code 400: error view plus toast.
	 */
	public final int FAILFURE = 4;
	List<DownloadAppItem> dataBaseAppItems = new ArrayList<DownloadAppItem>();
	private DropDownListView dropDownListView;
	/**
	 * The first onResume follows onCreate, which has already started a load, so this flag keeps
	 * onResume from requesting a second time.
	 */
	private boolean firstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chess_home_activity);
		downloadPreference = new DownloadSharePreferenceUtil(this, "download");
		initView();
	}

	/**
	 * Fires on the download-finish action taken from downloadPreference, reloads every record from
	 * downloadDao and merges them into the visible items.
	 */
	private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dataBaseAppItems = new ArrayList<DownloadAppItem>();
			dataBaseAppItems = downloadDao.find();
			updateGameItemState();
		}
	};

	@SuppressWarnings("unchecked")
	private void loadLocalFirstData(String json) throws Exception {
		ResultData<PageFormatBean<DownloadAppItem>> rd = new ResultData<PageFormatBean<DownloadAppItem>>();
		Type type = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {
		}.getType();
		rd = (ResultData<PageFormatBean<DownloadAppItem>>) GsonUtil.fromJson(json, type);
		if (rd.getStatus() == 1) {
			viewStates(1);
			if (rd.getData() != null && rd.getData().getTotal() != 0) {
				PageFormatBean<DownloadAppItem> gameInfoPage = rd.getData();
				List<DownloadAppItem> downloadAppItems = gameInfoPage.getData();
				for (DownloadAppItem downloadAppItem : downloadAppItems) {
					downloadAppItem.setDownloadState(0);
					downloadAppItem.toString();
				}
				gameInfos.addAll(gameInfoPage.getData());
				gameInfoAdapter.notifyDataSetChanged();
				dropDownListView.setHasMore(false);
				dropDownListView.onBottomComplete();
			} else {
				dropDownListView.setHasMore(false);
				dropDownListView.onBottomComplete();
			}
		}
	}

	private void setGameListAdapter(PageFormatBean<DownloadAppItem> gameBeans) {
		// With a nonzero total the page's items get download state 0 and are appended, then paging
		// is decided from the page just loaded.
		totleCount = UtilTools.transferDataCount(gameBeans.getTotal());

		if (0 != totleCount) {
			List<DownloadAppItem> downloadAppItems = gameBeans.getData();
			for (DownloadAppItem downloadAppItem : downloadAppItems) {
				downloadAppItem.setDownloadState(0);
				downloadAppItem.toString();
			}
			gameInfos.addAll(gameBeans.getData());
			gameInfoAdapter.notifyDataSetChanged();
			// Computed before pageCount is incremented, so it counts rows up to and including this
			// page. Example with total 45: page 1 gives 20 < 45, so more and pageCount 2; page 2
			// gives 40 < 45, so pageCount 3; page 3 gives 60 >= 45, so paging stops.
			hasLoadedCount = pageCount * 20;
			if (hasLoadedCount < totleCount) {
				dropDownListView.setHasMore(true);
				pageCount++;
			} else {
				dropDownListView.setHasMore(false);
			}
			dropDownListView.onBottomComplete();
			updateGameItemState();
		} else {
			// 如果返回列表为空的情况
			dropDownListView.setHasMore(false);
			dropDownListView.onBottomComplete();
		}
	}

	private void initView() {

		pageCount = 1;
		// Order matters: onCreate sets downloadPreference before this call because the receiver's
		// action comes from it. The adapter must exist before getChessGameList, since the handler
		// returns early while it is null.
		downloadDao = new DownloadDao(ChessHomeNewActivity.this);
		// 注册广播
		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter.addAction(downloadPreference.getDownloadFinish());
		registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);
		mCommonLoadView = (CommonLoadView) this.findViewById(R.id.pop_home_freeflow_load_views);
		mCommonNetErrorView = (CommonNetErrorView) this.findViewById(R.id.pop_home_freeflow_error_views);
		mCommonNetErrorView.setOnCallFlush(this);
		gameDownLoadUrl = new GameHandler(this);
		dataBaseAppItems = downloadDao.find();
		gameHandler = new ChessHomeListHandler(this);
		dropDownListView = (DropDownListView) findViewById(R.id.play_method_list_view);
		gameInfoAdapter = new CommonBigImageAdapter(this, gameInfos);
		dropDownListView.setAdapter(gameInfoAdapter);
		// listview的item监听
		dropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen with the tapped item's id only when a network is open;
				// otherwise it offers the network settings dialog.
				if (UtilTools.isOpenNetwork(ChessHomeNewActivity.this)) {
					Intent intent = new Intent(ChessHomeNewActivity.this,
							GameDetailInfoActivity.class);
					intent.putExtra("id", gameInfos.get(position).getId());
					UtilTools.startActivityByCheckNetWork(
							ChessHomeNewActivity.this, intent);
				} else {
					UtilTools.createDialogToSettingNetWork(
							ChessHomeNewActivity.this, null);
				}

			}
		});
		// listview底部监听
		dropDownListView.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests the next page only while the last page reported more rows.
				if (dropDownListView.isHasMore()) {
					getChessGameList();
				}
			}
		});
		viewStates(2);
		getChessGameList();

	}

	public void viewRefresh(int flag, Object obj) {
		// Wraps the result code and payload in a Message so parsing and view updates run on the
		// handler's thread, the main thread where the activity builds its fields.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// While the activity is alive, the dialog is dismissed for every message, including
			// unknown codes.
			if (gameInfoAdapter == null) return;
			dismissDialog();
			String json = (String) msg.obj;
			switch (msg.what) {
			case 100052:
				try {
					// On page 1 the list is cleared first, which also drops rows shown from the
					// cache, so the server page replaces them rather than doubling them.
					if (pageCount == 1) {
						gameInfos.clear();
						gameInfoAdapter.notifyDataSetChanged();
					}
					ResultData<PageFormatBean<DownloadAppItem>> rd = new ResultData<PageFormatBean<DownloadAppItem>>();
					Type type = new TypeToken<ResultData<PageFormatBean<DownloadAppItem>>>() {
					}.getType();
					rd = (ResultData<PageFormatBean<DownloadAppItem>>) GsonUtil.fromJson(json, type);
					// Status 1 shows the list and a total of 0 stops paging. Status 0 shows the
					// error view and removes the cache entry for the current page. Any other
					// status changes only the dialog.
					if (rd.getStatus() == 1) {
						viewStates(1);
						if (rd.getData() != null && rd.getData().getTotal() != 0) {
							PageFormatBean<DownloadAppItem> gameInfoPage = rd
									.getData();
							setGameListAdapter(gameInfoPage);
						} else {
							dropDownListView.setHasMore(false);
							dropDownListView.onBottomComplete();
						}
					} else if (rd.getStatus() == 0) {
						viewStates(3);
						showToast(
								pRes.getString(R.string.request_network_fail),
								1);
						dropDownListView.setHasMore(false);
						dropDownListView.onBottomComplete();
						// 异常情况，下一次进入需要读取服务器端的数据
						GcCache gcCache = GcCache
								.get(ChessHomeNewActivity.this);
						gcCache.remove(CacheBaseHandler.makeCacheKey("50033",
								getChessMap()));
					}
				} catch (Exception e) {
					viewStates(3);
					break;

				}
				break;
			case FAILFURE:
				viewStates(3);
				toast(pRes.getString(R.string.request_network_fail));
				break;
			case 400:
				viewStates(3);
				toast(pRes.getString(R.string.request_network_fail));
				break;
			default:
				break;
			}
		}
	};

	private void getChessGameList() {
		try {
			// Without an SD card the cache is skipped and the request goes out directly.
			if (!SDCardManager.ExistSDCard()) { // 没有SD卡
				gameHandler.stratAction(getChessMap(), "50033",
						"http://api.example/i.php?a=50033");
			} else {
				GcCache gcCache = GcCache.get(this);
				String json = gcCache.getAsString(CacheBaseHandler
						.makeCacheKey("50033", getChessMap()));
				// The cache is only consulted for page 1; later pages always come from the
				// request.
				if (!TextUtils.isEmpty(json) && pageCount == 1) {
					try {
						loadLocalFirstData(json);
					} catch (Exception e) {
						gcCache.remove(CacheBaseHandler.makeCacheKey("50033", getChessMap()));
						json = null;
					}
				}
				// With a network the entry for this page is removed before the request is sent.
				// Offline, the error view appears only when neither the cache nor the adapter gave
				// any rows.
				if (UtilTools.isOpenNetwork(this)) {
					gcCache.remove(CacheBaseHandler.makeCacheKey(
							"50033", getChessMap()));
					gameHandler.stratAction(getChessMap(), "50033",
							"http://api.example/i.php?a=50033");
				} else {
					if (TextUtils.isEmpty(json)
							&& gameInfoAdapter.getCount() == 0) {
						viewStates(3);
					}
				}

			}

		} catch (Exception e) {
			// If anything failed while no SD card is present, the whole cache is cleared and the
			// method calls itself again.
			if (!SDCardManager.ExistSDCard()) {
				GcCache gcCache = GcCache.get(this);
				gcCache.clear();
				getChessGameList();
			}
		}
	}

	private Map<String, Object> getChessMap() {
		// The same map feeds both the request and the cache key, so both follow the current
		// pageCount; "size" must match the 20 used in setGameListAdapter.
		Map<String, Object> chessMap = new HashMap<String, Object>();
		chessMap.put("page", "" + pageCount);
		chessMap.put("size", "20");
		return chessMap;
	}

	private void updateGameItemState() {
		// Matches database records to list items by name, copies their download fields, and moves
		// the item whose package equals the "last_open" preference to the top. With no database
		// records nothing changes.
		SharedPreferences sharedPreferences = getSharedPreferences("popgame",
				Context.MODE_PRIVATE);
		String packageName = sharedPreferences.getString("last_open", "");
		List<DownloadAppItem> items = gameInfoAdapter.getItems();
		if (dataBaseAppItems.size() != 0 && gameInfoAdapter != null) {
			for (DownloadAppItem downloadItem : dataBaseAppItems) {
				for (DownloadAppItem item : items) {
					if (downloadItem.getName().equals(item.getName())) {
						item.setGame_url(downloadItem.getGame_url());
						item.setFilePath(downloadItem.getFilePath());
						item.setDownloadState(downloadItem.getDownloadState());
						item.setPackageName(downloadItem.getPackageName());
						item.setPercentage(downloadItem.getPercentage());
						item.setProgressCount(downloadItem.getProgressCount());
						item.setCurrentProgress(downloadItem
								.getCurrentProgress());
						// 最近打开的游戏移到列表顶部
						if (!TextUtils.isEmpty(packageName)
								&& packageName.equals(item.getPackageName())) {
							items.remove(item);
							items.add(0, item);
						}
						// Leaves the inner loop right after the first match. This also ends
						// iteration over items straight after any remove and add, before the
						// iterator is used again.
						break;
					}
				}
			}
			gameInfoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gameDownLoadUrl != null) {
			gameDownLoadUrl.dismissDialog();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads when a resume after the first still finds page 1 with an empty list, as after a
		// failed load; otherwise it refreshes download states from the database.
		if (pageCount == 1 && gameInfoAdapter.getCount() < 1 && !firstResume) {
			getChessGameList();
		} else {
			dataBaseAppItems = downloadDao.find();
			updateGameItemState();
		}
		firstResume = false;
	}

	@Override
	public void onTopBarLeftBackBtn() {

	}

	@Override
	public void onTopBarSearchBtn() {

	}

	@Override
	public void onTopBarDownloadBtn() {

	}

	@Override
	public void OnPage(String pageflag) {
		// The "chess_hall" flag restarts the list from page 1; other flags are ignored.
		if (pageflag.equals("chess_hall")) {
			gameInfos.clear();
			gameInfoAdapter.notifyDataSetChanged();
			pageCount = 1;
			getChessGameList();
		}
	}

	/**
	 * 设置各种视图的显示
	 * 
	 * @param index
	 *            设置视图类型
	 * */
	private void viewStates(int index) {
		// Cases 1, 2 and 3 leave exactly one of the list, loading and error views visible; any
		// other index leaves visibility unchanged.
		switch (index) {
		case 1:
			dropDownListView.setVisibility(View.VISIBLE);
			mCommonLoadView.setVisibility(View.GONE);
			mCommonNetErrorView.setVisibility(View.GONE);

			dropDownListView.postInvalidate();
			mCommonLoadView.postInvalidate();
			mCommonNetErrorView.postInvalidate();
			break;
		case 2:
			dropDownListView.setVisibility(View.GONE);
			mCommonLoadView.setVisibility(View.VISIBLE);
			mCommonNetErrorView.setVisibility(View.GONE);

			dropDownListView.postInvalidate();
			mCommonLoadView.postInvalidate();
			mCommonNetErrorView.postInvalidate();
			break;
		case 3:
			dropDownListView.setVisibility(View.GONE);
			mCommonLoadView.setVisibility(View.GONE);
			mCommonNetErrorView.setVisibility(View.VISIBLE);

			dropDownListView.postInvalidate();
			mCommonLoadView.postInvalidate();
			mCommonNetErrorView.postInvalidate();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in initView. Setting gameInfoAdapter to null makes
		// messages that arrive later return at the handler's null check.
		unregisterReceiver(downloadBroadcastReceiver);

		// 清除对象
		downloadPreference = null;
		gameDownLoadUrl = null;

		dataBaseAppItems = null;
		gameHandler = null;
		dropDownListView = null;
		gameInfoAdapter = null;
	}

	@Override
	public void flushOnclickCallBack() {
		// Retry from the error view reuses the current pageCount, so it repeats the page that
		// failed.
		getChessGameList();

	}

}
