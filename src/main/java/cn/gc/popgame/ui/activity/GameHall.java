/*
 * Runs the game hall screen: a top banner, two linked tab bars and one content area whose child is
 * swapped among five tabs (recommendation, ranking, classification, circle game and free flow).
 * Tab data is requested through GameHallHandler and comes back in onData. The first three tabs are
 * stored in GcCache, or in cacheMap when that is missing, and rendered from there. The circle-game
 * and free-flow tabs append pages as the scroll view reaches its bottom. Every change to the
 * content area goes through the handler's numbered messages: 9 clears it, 10 attaches a layout,
 * and 11 switches among the loading, content and offline panels.
 */
package cn.gc.popgame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.FreeFlowAdapter;
import cn.gc.popgame.adapter.GameHallImageAdapter;
import cn.gc.popgame.beans.ClassificationResultData;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.FreeFlowArrayBean;
import cn.gc.popgame.beans.FreeFlowDetailBean;
import cn.gc.popgame.beans.GameCircleArrayBean;
import cn.gc.popgame.beans.GameCircleBean;
import cn.gc.popgame.beans.GameCircleOneBean;
import cn.gc.popgame.beans.GameCircleResultData;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.RankingBean;
import cn.gc.popgame.beans.RankingResultData;
import cn.gc.popgame.beans.RecommendBean;
import cn.gc.popgame.beans.RecommendOneChildBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.DownLoadBntReceiver;
import cn.gc.popgame.handler.GameHallHandler;
import cn.gc.popgame.handler.PersonCancelHandler;
import cn.gc.popgame.tools.cache.GcCache;
import cn.gc.popgame.tools.sharedata.ShareData;
import cn.gc.popgame.ui.view.ActivatingAccountlayout;
import cn.gc.popgame.ui.view.GameCircleView;
import cn.gc.popgame.ui.view.GameHallHorizontalScrollView;
import cn.gc.popgame.ui.view.GameHallScrollView;
import cn.gc.popgame.ui.view.OffNetworkView;
import cn.gc.popgame.ui.view.TopBannerGalleryView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.ui.view.TopCutoverView;
import cn.gc.popgame.utils.UtilTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks of the views and the request handler. The scroll view calls move and
 * ScrollBottom, the tab bars call cutoverIndex, the offline view calls OnPage, the activation
 * layout calls onActivatingAccount, and the request handler calls onData.
 */
public class GameHall extends BaseActivity implements FreeFlowAdapter.OnGetGameId,
		GameHallHandler.OnGameHallHandlerListener, ActivatingAccountlayout.OnActivatingAccount,
		GameHallScrollView.GameHallScrollListener, OffNetworkView.OnOffNetWorkListener, TopBar.OnTopBarListener,
		TopCutoverView.OnGameHall {
	/**
	 * Content host: message 9 empties it and message 10 adds the layout of the tab being shown.
	 */
	private LinearLayout gameHallLayout;
	private TopBannerGalleryView mTopBannerGalleryView;
	private TopBar topBar;
	private DownLoadBntReceiver bntReceiver;
	/**
	 * Two copies of the tab bar; the second is only made visible by move once the scroll passes
	 * top.
	 */
	private TopCutoverView mTopCutoverView1;
	private TopCutoverView mTopCutoverView2;
	private GameHallScrollView mGameHallScrollView;
	private ListView mListView;
	private FreeFlowAdapter mFreeFlowAdapter;
	/** 游戏圈游戏的所有控件 */
	private LinearLayout mCirclegameLineLayout;
	/** 激活账户布局 **/
	private LinearLayout mactivating_Account_layout;
	/** 免流量 所有控件 */
	private LinearLayout mFreeFlowLineLayout;
	private GcCache mGccache;
	private GameCircleView GameCircleViewLoad;
	private int cutoverflag = 1;

	private int topHeadHeight;
	private int topBarHeight;
	/**
	 * Message codes handled by handler; both outcomes end in cancelopertion.
	 */
	public final int PERSON_CANCEL = 7;
	public final int CANCEL_FAITURE = 8;
	private PersonCancelHandler personcancelHandler;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/** 网络失败提示布局 */
	private OffNetworkView mOffNetworkView;
	private RelativeLayout mgamehallLoadLayout;
	/**
	 * Every per-tab layout created by getGameHallContentlayout; the four sets below record which
	 * tab each one belongs to, so a tab's layout is built once and then reused.
	 */
	private List<LinearLayout> viewList = new ArrayList<LinearLayout>();
	HashSet<LinearLayout> recommendationViewSet = new HashSet<LinearLayout>();
	HashSet<LinearLayout> rankingViewSet = new HashSet<LinearLayout>();
	HashSet<LinearLayout> classificationViewSet = new HashSet<LinearLayout>();
	HashSet<LinearLayout> circlegameViewSet = new HashSet<LinearLayout>();
	/**
	 * Holds response beans when saveData does not write them to GcCache; the render methods read
	 * it only when mGccache is null.
	 */
	Map<String, Object> cacheMap = new HashMap<String, Object>();
	/**
	 * Grows by one page per circle-game response and is persisted in onDestroy for offline starts.
	 */
	List<GameCircleBean> circlegameData = new ArrayList<GameCircleBean>();
	List<FreeFlowDetailBean> freeFlowData = new ArrayList<FreeFlowDetailBean>();
	/**
	 * Accumulated free-flow items; this list is handed to FreeFlowAdapter when the adapter is
	 * constructed in initView.
	 */
	List<DownloadAppItem> gameInfos = new ArrayList<DownloadAppItem>();
	/**
	 * Scroll threshold in pixels for showing the second tab bar; onResume replaces 200 with the
	 * measured banner height on screens at least 320 wide.
	 */
	private int top = 200;
	private int freeflag;
	/**
	 * Static flag for the double-back exit; the timer resets it 2000 ms after the first press.
	 */
	private static Boolean isQuit = false;
	private LinearLayout gamehallScrollviewChildLayout;
	/**
	 * Key of the current tab, one of the five strings matched in bannerAction; it starts as
	 * free_flow, which is the first tab onResume loads.
	 */
	private String pageTabStr = "";
	/**
	 * Paging guard: circlegamePageMethod sets it false when a page request starts, and it becomes
	 * true again when the page arrives or onData reports a failure, so duplicate requests are
	 * blocked meanwhile.
	 */
	public boolean iscircleGamePage = true;
	/**
	 * Same guard for free-flow paging; addFreeFlowData reopens it only while more items remain.
	 */
	public boolean isFreeFlowPage = true;
	/**
	 * Stays true until the first non-empty free-flow page, which attaches the adapter and scrolls
	 * to the top exactly once.
	 */
	public boolean isFreeFlowAdapter = true;
	/**
	 * Next circle-game page to request, kept as a string because it goes straight into the request
	 * map.
	 */
	private String circleGamePage = "1";
	private int freeFlowPage = 1;
	/**
	 * Circle-game total from the last response; the starting value 1 is treated as "unknown" by
	 * circlegamePageMethod.
	 */
	private int total = 1;
	/**
	 * Free-flow total from the last response; 0 before any response, which freeFlowpageMethod
	 * allows as a first request.
	 */
	private int freeFlowTotal = 0;
	private int recommendTotal;
	/**
	 * Used only by onKeyDown to clear isQuit after the exit window.
	 */
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_hall_layout);
		initView();
	}

	/**
	 * Binds the layout views, wires the listeners and builds the circle-game, activation and
	 * free-flow containers. It obtains the cache before isreadCache, because isClearUpCache works
	 * on mGccache.
	 */
	private void initView() {
		topBar = (TopBar) findViewById(R.id.game_hall_topbar);
		mGameHallScrollView = (GameHallScrollView) findViewById(R.id.game_hall_scrollview);
		gamehallScrollviewChildLayout = (LinearLayout) findViewById(R.id.gamehall_scrollview_child_layout);
		gameHallLayout = (LinearLayout) findViewById(R.id.game_hall_linearlayout);
		mTopCutoverView1 = (TopCutoverView) findViewById(R.id.top_cutover_false_view1);
		mTopCutoverView2 = (TopCutoverView) findViewById(R.id.top_cutover_false_view2);
		mTopBannerGalleryView = (TopBannerGalleryView) findViewById(R.id.top_gamehall_head);
		mOffNetworkView = (OffNetworkView) findViewById(R.id.off_network_view);
		mgamehallLoadLayout = (RelativeLayout) findViewById(R.id.gamehall_load_layout);
		mGameHallScrollView.setOnGameHallScrollListener(this);
		mTopCutoverView1.setmOnGameHall(this);
		mTopCutoverView2.setmOnGameHall(this);

		pageTabStr = "free_flow";

		mOffNetworkView.setmOnOffNetWorkListener(this);
		initTopBar();
		setTopCutoverView();
		// Login fields in this store are read by cancelopertion, cancelUser and
		// activatingAccountAction.
		sp = this.getSharedPreferences("popgame", Context.MODE_PRIVATE);
		editor = sp.edit();
		personcancelHandler = new PersonCancelHandler(this);
		ShareData.init(this);
		/** 游戏圈游戏 **/
		mCirclegameLineLayout = new LinearLayout(this);
		mCirclegameLineLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mCirclegameLineLayout.setOrientation(LinearLayout.VERTICAL);
		/** 激活账户 **/
		mactivating_Account_layout = new LinearLayout(this);
		mactivating_Account_layout
				.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mactivating_Account_layout.setOrientation(LinearLayout.VERTICAL);
		ActivatingAccountlayout mActivatingAccountlayout = new ActivatingAccountlayout(this);
		mActivatingAccountlayout.setmOnActivatingAccount(this);
		mactivating_Account_layout.addView(mActivatingAccountlayout);
		/** 免流量游戏容器 **/
		mFreeFlowLineLayout = new LinearLayout(this);
		mFreeFlowLineLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFreeFlowLineLayout.setOrientation(LinearLayout.VERTICAL);
		// The free-flow ListView sits inside mFreeFlowLineLayout; its adapter is attached later,
		// in addFreeFlowData, once the first non-empty page arrives.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.freeflow_listview_layout, null);
		mListView = (ListView) view;
		// A zero divider keeps the divider term in setListViewHeightBasedOnChildren at zero.
		mListView.setDividerHeight(0);
		mFreeFlowAdapter = new FreeFlowAdapter(this, gameInfos, null);
		mFreeFlowAdapter.setmOnGetGameId(this);
		mFreeFlowLineLayout.addView(mListView);
		getGcChe();
		isreadCache();

	}

	/** 有网时清除缓存，没网时读取缓存 **/
	private void isreadCache() {
		// Online, the stored tab data and banners are removed so fresh data is fetched; offline,
		// the circle-game and free-flow lists saved by onDestroy are restored instead.
		if (UtilTools.isOpenNetwork(this)) {
			isClearUpCache(true);
		} else {
			isClearUpCache(false);
		}

	}

	/** 获取缓存 **/
	private void getGcChe() {
		// If GcCache.get throws, mGccache stays null and the save and render paths fall back to
		// cacheMap.
		try {
			mGccache = GcCache.get(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 层的添加 **/
	private void addContentView(int flag) {
		// Flags 1 to 4 are recommendation, ranking, classification and circle game; any other
		// value does nothing.
		switch (flag) {
		case 1:
			getContentView(1);
			break;
		case 2:
			getContentView(2);
			break;
		case 3:
			getContentView(3);
			break;
		case 4:
			getContentView(4);
			break;
		default:
			break;
		}
	}

	private void getContentView(int index) {
		// Empties the content area before the tab's layout is looked up or built.
		handler.sendMessage(handler.obtainMessage(9));
		getGameHallContentlayout(index);
	}

	/** 各种主页 */
	private void getGameHallContentlayout(int index) {
		// For each tab, a layout already registered in that tab's set is found again in viewList
		// and reused without refilling; the last match in the list wins. Otherwise a new vertical
		// layout is created, registered, and handed to handler with the same code as index, so it
		// is filled before refreshHandlerView's later messages attach it, since queued messages
		// run in send order.
		LinearLayout linv = null;
		switch (index) {
		case 1:
			if (recommendationViewSet.size() > 0) {
				for (int i = 0; i < viewList.size(); i++) {
					if (recommendationViewSet.contains(viewList.get(i))) {
						recommendationViewSet.contains(viewList.get(i));
						linv = viewList.get(i);
					}
				}
			} else {
				linv = new LinearLayout(this);
				linv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				linv.setOrientation(LinearLayout.VERTICAL);
				recommendationViewSet.add(linv);
				handler.sendMessage(handler.obtainMessage(1, linv));

				viewList.add(linv);
			}

			break;
		case 2:
			if (rankingViewSet.size() > 0) {
				for (int i = 0; i < viewList.size(); i++) {
					if (rankingViewSet.contains(viewList.get(i))) {
						rankingViewSet.contains(viewList.get(i));
						linv = viewList.get(i);
					}
				}
			} else {
				linv = new LinearLayout(this);
				linv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				linv.setOrientation(LinearLayout.VERTICAL);
				rankingViewSet.add(linv);
				handler.sendMessage(handler.obtainMessage(2, linv));

				viewList.add(linv);
			}

			break;
		case 3:
			if (classificationViewSet.size() > 0) {
				for (int i = 0; i < viewList.size(); i++) {
					if (classificationViewSet.contains(viewList.get(i))) {
						classificationViewSet.contains(viewList.get(i));
						linv = viewList.get(i);
					}
				}
			} else {
				linv = new LinearLayout(this);
				linv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				linv.setOrientation(LinearLayout.VERTICAL);
				classificationViewSet.add(linv);
				handler.sendMessage(handler.obtainMessage(3, linv));

				viewList.add(linv);
			}
			break;
		case 4:
			if (circlegameViewSet.size() > 0) {
				for (int i = 0; i < viewList.size(); i++) {
					if (circlegameViewSet.contains(viewList.get(i))) {
						circlegameViewSet.contains(viewList.get(i));
						linv = viewList.get(i);
					}
				}
			} else {
				linv = new LinearLayout(this);
				linv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				linv.setOrientation(LinearLayout.VERTICAL);
				circlegameViewSet.add(linv);
				handler.sendMessage(handler.obtainMessage(4, linv));

				viewList.add(linv);
			}
			break;
		default:
			break;
		}
		refreshHandlerView(linv);
	}

	/**
	 * Attaches linv through message 10, which also switches to the content panel; an extra clear
	 * is queued only when the host already has children.
	 */
	private void refreshHandlerView(LinearLayout linv) {
		if (gameHallLayout.getChildCount() == 0) {
			handler.sendMessage(handler.obtainMessage(10, linv));
		} else {
			handler.sendMessage(handler.obtainMessage(9));
			handler.sendMessage(handler.obtainMessage(10, linv));
		}
	}

	private void addCirClegameContentView() {
		// Reuses the filled circle-game container when data is already loaded; otherwise shows the
		// loading panel and requests the current page.
		if (circlegameData.size() > 0) {
			handler.sendMessage(handler.obtainMessage(9));
			if (mCirclegameLineLayout != null) {
				handler.sendMessage(handler.obtainMessage(10, mCirclegameLineLayout));
			}

		} else {
			handler.sendMessage(handler.obtainMessage(11, 0));
			circlegameAction();
		}
	}

	private void addFreeFlowContentView() {
		loadFreeFlowView();
	}

	private void loadFreeFlowView() {
		// Same reuse rule for free flow, keyed on gameInfos: existing items re-show
		// mFreeFlowLineLayout, and an empty list shows loading and requests freeFlowPage.
		if (gameInfos.size() > 0) {
			handler.sendMessage(handler.obtainMessage(9));
			if (mFreeFlowLineLayout != null) {
				handler.sendMessage(handler.obtainMessage(10, mFreeFlowLineLayout));
			}

		} else {
			handler.sendMessage(handler.obtainMessage(11, 0));
			freeFlowAction();
		}
	}

	/** 初始化TOPBAR */
	private void initTopBar() {
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(true);
		topBar.setCenterImageStatus(false);
		topBar.setSearchBnt(R.drawable.selector_hall_search_button);
		topBar.setDownloadBtn(R.drawable.selector_hall_download_button);
	}

	@Override
	public void move(int height) {
		// Strictly greater: with top 200, a height of 250 shows the second bar and a height of 200
		// hides it.
		if (height > top) {
			mTopCutoverView2.setVisibility(View.VISIBLE);
		} else {
			mTopCutoverView2.setVisibility(View.GONE);
		}
	}

	/** 推荐游戏的处理 */
	private void setRecommendView(LinearLayout v) {
		// Reads the bean from GcCache when one exists, else from cacheMap, and adds one horizontal
		// row per child, passing its index. Only the row for the last index calls isShowline; for
		// 3 children that is row 2, and a null last child means no row gets it.
		RecommendBean bean = null;
		if (mGccache != null) {
			bean = (RecommendBean) mGccache.getAsObject("RecommendData");// 获取推荐游戏数据
		} else {
			if (cacheMap != null) {
				bean = (RecommendBean) cacheMap.get("RecommendData");
			}

		}
		if (bean != null) {

			for (int i = 0; i < bean.getData().size(); i++) {
				GameHallHorizontalScrollView mGameHallHorizontalScrollView = new GameHallHorizontalScrollView(this);
				RecommendOneChildBean onebean = (RecommendOneChildBean) bean.getData().get(i);
				if (onebean != null) {
					mGameHallHorizontalScrollView.initView(i, onebean, "1", "");
					v.addView(mGameHallHorizontalScrollView);
					v.invalidate();
					if (i == bean.getData().size() - 1) {
						mGameHallHorizontalScrollView.isShowline();
					}
				}
				v.setVisibility(View.VISIBLE);
			}

		}

	}

	/** 推荐游戏的加载 **/
	private void recommendLoad() {
		// Requests only when the cache exists and has no entry; otherwise readRecommendationCache
		// renders, and it falls back to a request itself if it finds nothing, for example when
		// mGccache is null.
		if (mGccache != null && mGccache.getAsObject("RecommendData") == null) {
			recommendAction();
		} else {
			readRecommendationCache();
		}
	}

	/** 注销操作 **/
	private void cancelopertion() {
		// Keeps the current credentials as lastuser and lastpassword, blanks the session fields
		// and resets the flags. commit writes synchronously, so the values are stored before every
		// activity is finished.
		editor.putString("lastuser", sp.getString("user", ""));
		editor.putString("lastpassword", sp.getString("pass", ""));
		editor.putString("ss_id", "");
		editor.putString("user", "");
		editor.putString("pass", "");
		editor.putString("id", "");

		editor.putBoolean("popgame_flag", false);
		editor.putString("is_activation", "0");
		editor.commit();
		stopDownloadService();
		appManager.finishAllActivity();
	}

	/** 排行游戏的加载 **/
	private void RankingLoad() {
		// Same decision as recommendLoad, for the ranking entry.
		if (mGccache != null
				&& GcCache.get(this).getAsObject("RankingData") == null) {
			rankingAction();
		} else {
			readRankingCache();
		}
	}

	/** 分类游戏的加载 **/
	private void ClassificationLoad() {
		if (mGccache != null
				&& GcCache.get(this).getAsObject("ClassificationData") == null) {
			classificationAction();
		} else {

			readClassificationCache();
		}
	}

	/** 读取推荐游戏缓存数据 **/
	private void readRecommendationCache() {
		// Consults only GcCache, never cacheMap, so with no cache object every call leads to
		// recommendAction.
		RecommendBean bean = null;
		if (mGccache != null) {
			bean = (RecommendBean) mGccache.getAsObject("RecommendData");
		}
		if (bean != null) {
			addContentView(1);
		} else {
			recommendAction();
		}
	}

	/** 读取排行游戏缓存数据 **/
	private void readRankingCache() {
		RankingResultData bean = null;
		if (mGccache != null) {
			bean = (RankingResultData) mGccache.getAsObject("RankingData");
		}
		if (bean != null) {
			addContentView(2);
		} else {
			rankingAction();
		}

	}

	/** 读取分类游戏缓存数据 **/
	private void readClassificationCache() {

		ClassificationResultData bean = null;
		if (mGccache != null) {
			bean = (ClassificationResultData) GcCache.get(this).getAsObject(
					"ClassificationData");
		}
		if (bean != null) {
			addContentView(3);
		} else {
			classificationAction();
		}

	}

	/** 读取游戏圈游戏缓存数据 **/
	private void readGameCircleCache() {

		GameCircleResultData bean = null;
		if (mGccache != null) {
			bean = (GameCircleResultData) GcCache.get(this).getAsObject(
					"GameCircleData");
		}
		if (bean != null) {
			addContentView(4);
		} else {
			circlegameAction();
		}
	}

	/** 排行游戏的处理 */
	private void setRanking(LinearLayout v) {
		// Takes the bean from GcCache or cacheMap as setRecommendView does, and adds one row per
		// ranking entry with type "2", fixed index 1 and the entry's name. Any exception, such as
		// a missing bean, is only logged, and the layout keeps whatever was added before it.
		RankingResultData bean;
		if (mGccache != null) {
			bean = (RankingResultData) GcCache.get(this).getAsObject(
					"RankingData");
		} else {
			bean = (RankingResultData) cacheMap.get("RankingData");
		}
		try {
			for (int i = 0; i < bean.getData().size(); i++) {
				GameHallHorizontalScrollView mGameHallHorizontalScrollView = new GameHallHorizontalScrollView(this);
				mGameHallHorizontalScrollView.initView(1, bean.getData().get(i), "2",
						((RankingBean) bean.getData().get(i)).getName());
				v.addView(mGameHallHorizontalScrollView);
				v.invalidate();
			}
			v.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 分类游戏的处理 */
	private void setClassification(LinearLayout v) {
	}

	/** 游戏圈游戏的处理 */
	private void setCirclegame(LinearLayout v, List<GameCircleBean> data) {
		// Appends one GameCircleView per bean without clearing v, so a full list suits an emptied
		// layout and later pages pass only their new beans.
		try {

			for (int i = 0; i < data.size(); i++) {
				GameCircleView mGameCircleView = new GameCircleView(this);
				mGameCircleView.setData(data.get(i));
				v.addView(mGameCircleView);
				v.invalidate();
			}
			v.setVisibility(View.VISIBLE);
			v.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 两个切换栏互相关联 **/
	private void setTopCutoverView() {
		// Each bar gets a reference to the other.
		mTopCutoverView1.setTopCutoverView(mTopCutoverView2);
		mTopCutoverView2.setTopCutoverView(mTopCutoverView1);
	}

	@Override
	public void cutoverIndex(String flag) {
		bannerAction(flag);
	}

	/**
	 * These public wrappers are the targets of handler messages 1 to 4.
	 */
	public void addMainRecommendation(LinearLayout v) {
		setRecommendView(v);
	}

	public void addRanking(LinearLayout v) {
		setRanking(v);
	}

	public void addClassification(LinearLayout v) {
		setClassification(v);
	}

	public void addCirclegame(LinearLayout v, List<GameCircleBean> data) {
		setCirclegame(v, data);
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

	public void bannerAction(String flag) {
		// Maps the tab key to pageTabStr and the banner request's cate value; an unrecognised key
		// leaves both unchanged. The banner loads in either branch. Offline, isCache also tries to
		// show stored content; the per-tab loaders themselves are reached through handler message
		// 0, which viewRefresh can post.
		Map<String, Object> map = new HashMap<String, Object>();
		if (flag.equals("recommendation")) {
			pageTabStr = "recommendation";
			map.put("cate", "recommendation");

		} else if (flag.equals("ranking")) {
			pageTabStr = "ranking";
			map.put("cate", "ranking");

		} else if (flag.equals("classification")) {
			pageTabStr = "classification";
			map.put("cate", "classification");

		} else if (flag.equals("circle_game")) {
			pageTabStr = "circle_game";
			map.put("cate", "circle_game");

		} else if (flag.equals("free_flow")) {
			pageTabStr = "free_flow";
			map.put("cate", "free_flow");

		}
		mOffNetworkView.setCurrentPage(pageTabStr);
		if (UtilTools.isOpenNetwork(this)) {
			mTopBannerGalleryView.load(map, "50001", "http://api.example/i.php?a=50001", 1);
		} else {
			mTopBannerGalleryView.load(map, "50001", "http://api.example/i.php?a=50001", 1);
			isCache(pageTabStr);
		}
	}

	private void isCache(String flag) {
		// Offline fallback. Each tab shows the offline panel (11 with 2) when nothing is stored,
		// otherwise it renders from storage. Circle game checks the list persisted in onDestroy
		// and rebuilds its container from the in-memory circlegameData restored by isClearUpCache.
		// Free flow always shows the offline panel.
		if (flag.equals("recommendation")) {
			if (mGccache == null
					|| GcCache.get(this).getAsObject("RecommendData") == null) {
				handler.sendMessage(handler.obtainMessage(11, 2));
			} else {
				readRecommendationCache();
			}
		} else if (flag.equals("ranking")) {
			if (mGccache == null
					|| GcCache.get(this).getAsObject("RankingData") == null) {
				handler.sendMessage(handler.obtainMessage(11, 2));
			} else {
				readRankingCache();
			}
		} else if (flag.equals("classification")) {

			if (mGccache == null
					|| GcCache.get(this).getAsObject("ClassificationData") == null) {
				handler.sendMessage(handler.obtainMessage(11, 2));
			} else {
				readClassificationCache();
			}

		} else if (flag.equals("circle_game")) {
			if (mGccache == null
					|| GcCache.get(this).getAsObject("GameCircleArrayBean") == null) {
				handler.sendMessage(handler.obtainMessage(11, 2));
			} else {
				if (circlegameData != null && circlegameData.size() > 0) {
					mCirclegameLineLayout.removeAllViews();
					mCirclegameLineLayout.postInvalidate();
					mCirclegameLineLayout.invalidate();
					handler.sendMessage(handler.obtainMessage(9));
					handler.sendMessage(handler.obtainMessage(10, mCirclegameLineLayout));
					addCirclegame(mCirclegameLineLayout, circlegameData);
				} else {
					handler.sendMessage(handler.obtainMessage(11, 2));
				}
			}

		} else if (flag.equals("free_flow")) {
			handler.sendMessage(handler.obtainMessage(11, 2));
		}
	}

	private void selectSave(String flag, Map<String, Object> map) {
		// Unpacks the response bean under "data" and passes it to saveData; recommendTotal uses
		// Integer.parseInt, which throws on a non-numeric total.
		if (flag.equals("recommendation")) {
			RecommendBean rdatas = (RecommendBean) map.get("data");
			recommendTotal = Integer.parseInt(rdatas.getTotal());
			saveData("recommendation", rdatas);

		} else if (flag.equals("ranking")) {
			RankingResultData rkdata = (RankingResultData) map.get("data");
			saveData("ranking", rkdata);

		} else if (flag.equals("classification")) {
			ClassificationResultData cdata = (ClassificationResultData) map.get("data");
			saveData("classification", cdata);

		} else if (flag.equals("circle_game")) {
			GameCircleResultData gdata = (GameCircleResultData) map.get("data");
			saveData("circle_game", gdata);

		} else if (flag.equals("free_flow")) {
		}

	}

	private void saveData(String flag, Serializable value) {
		// When the cache exists and has no entry for the tab, the value is written there and
		// re-read, which renders it. Otherwise it goes to cacheMap and is rendered directly.
		// Because the render methods prefer GcCache whenever mGccache is set, the cacheMap copy is
		// shown only when mGccache is null.
		if (flag.equals("recommendation")) {
			if (mGccache != null && GcCache.get(this).getAsObject("RecommendData") == null) {
				GcCache.get(this).put("RecommendData", value);
				RecommendBean data = (RecommendBean) value;
				List<RecommendBean> list = new ArrayList<RecommendBean>();
				list.add(data);
				readRecommendationCache();
			} else {
				if (cacheMap != null) {
					cacheMap.put("RecommendData", value);
				}
				addContentView(1);
			}
		} else if (flag.equals("ranking")) {
			if (mGccache != null && GcCache.get(this).getAsObject("RankingData") == null) {
				GcCache.get(this).put("RankingData", value);
				RankingResultData data = (RankingResultData) value;
				readRankingCache();
			} else {
				cacheMap.put("RankingData", value);
				addContentView(2);
			}
		} else if (flag.equals("classification")) {
			if (mGccache != null
					&& GcCache.get(this).getAsObject("ClassificationData") == null) {
				GcCache.get(this).put("ClassificationData", value);
				ClassificationResultData data = (ClassificationResultData) value;
				readClassificationCache();
			} else {
				cacheMap.put("ClassificationData", value);
				addContentView(3);
			}
		} else if (flag.equals("circle_game")) {
			if (mGccache != null && mGccache.getAsObject("GameCircleData") == null) {
				mGccache.put("GameCircleData", value);
				GameCircleResultData data = (GameCircleResultData) value;
				readGameCircleCache();
			} else {
				cacheMap.put("GameCircleData", value);
				addContentView(4);
			}
		} else if (flag.equals("free_flow")) {
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity, and
	 * messages run in the order sent. Codes: 0 loads a tab by key, 1 to 4 fill tab layouts, 6
	 * updates the download button, 7 and 8 finish cancellation, 9 clears, 10 attaches, 11 picks a
	 * panel.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String flag = (String) msg.obj;
				if (flag.equals("recommendation")) {
					recommendLoad();
				} else if (flag.equals("ranking")) {
					RankingLoad();
				} else if (flag.equals("classification")) {
					ClassificationLoad();
				} else if (flag.equals("circle_game")) {
					addCirClegameContentView();
				} else if (flag.equals("free_flow")) {
					addFreeFlowContentView();
				}
				break;
			case 1:
				addMainRecommendation((LinearLayout) msg.obj);
				break;
			case 2:
				addRanking((LinearLayout) msg.obj);
				break;
			case 3:
				addClassification((LinearLayout) msg.obj);
				break;
			case 4:
				// Code 4 expects a map holding the target layout under "view" and the beans under
				// "data".
				Map<String, Object> cmap = (Map<String, Object>) msg.obj;
				addCirclegame((LinearLayout) cmap.get("view"), (List<GameCircleBean>) cmap.get("data"));
				break;
			case 6:
				String msgString = (String) msg.obj;
				changeTopbarDownloadbnt(msgString);
				break;
			case PERSON_CANCEL:
				try {
					// A malformed body is only logged; cancellation proceeds either way.
					new JSONObject(msg.obj.toString()).getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cancelopertion();

				break;
			case CANCEL_FAITURE:
				toast(pRes.getString(R.string.request_network_fail));
				cancelopertion();
				break;
			case 9:
				// The closing removeAllViews makes sure the host ends empty whatever the index
				// loop removed.
				for (int i = 0; i < gameHallLayout.getChildCount(); i++) {
					View v = gameHallLayout.getChildAt(i);
					if (v != null) {
						gameHallLayout.removeViewAt(i);
					}
				}
				gameHallLayout.removeAllViews();
				gameHallLayout.invalidate();
				gameHallLayout.postInvalidate();
				break;
			case 10:
				gameHallLayout.addView((LinearLayout) msg.obj);
				gameHallLayout.invalidate();
				gameHallLayout.postInvalidate();
				// Attaching a layout always also switches to the content panel.
				showLoadView(1);
				break;
			case 11:
				// The payload selects the panel: 0 loading, 1 content, 2 offline.
				Integer index = (Integer) msg.obj;
				showLoadView(index);
				break;
			default:
				break;
			}
		}

	};

	/** 下载按钮状态改变 被发送改变广播 之后 接受 **/
	private void changeTopbarDownloadbnt(String action) {
		// Only this action resets the download icon; any other action string is ignored.
		if (action.equals("cn.gc.sendnotDownloadMsg")) {
			topBar.setDownloadBtn(R.drawable.selector_hall_download_button);
		}
	}

	private void recommendAction() {
		// Shows the loading panel, then requests the first page of 8. This activity is registered
		// as the listener before each request so that the response reaches onData.
		handler.sendMessage(handler.obtainMessage(11, 0));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", "1");
		map.put("size", "8");
		GameHallHandler.getGameHallHandler(this).setOnGameHallHandlerListener(this);
		GameHallHandler.getGameHallHandler(this).stratAction(map, "50002",
				"http://api.example/i.php?a=50002");
	}

	private void rankingAction() {
		// Ranking and classification requests send no parameters.
		handler.sendMessage(handler.obtainMessage(11, 0));
		Map<String, Object> map = new HashMap<String, Object>();
		GameHallHandler.getGameHallHandler(this).setOnGameHallHandlerListener(this);
		GameHallHandler.getGameHallHandler(this).stratAction(map, "50004",
				"http://api.example/i.php?a=50004");
	}

	private void classificationAction() {
		handler.sendMessage(handler.obtainMessage(11, 0));
		Map<String, Object> map = new HashMap<String, Object>();
		GameHallHandler.getGameHallHandler(this).setOnGameHallHandlerListener(this);
		GameHallHandler.getGameHallHandler(this).stratAction(map, "50016",
				"http://api.example/i.php?a=50016");
	}

	private void circlegameAction() {
		// Requests circleGamePage with 6 per page; unlike the other actions it does not show the
		// loading panel, so callers do that when needed.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", circleGamePage);
		map.put("size", "6");
		GameHallHandler.getGameHallHandler(this).setOnGameHallHandlerListener(this);
		GameHallHandler.getGameHallHandler(this).stratAction(map, "50018",
				"http://api.example/i.php?a=50018");
	}

	private void freeFlowAction() {
		// Requests freeFlowPage with 6 per page; the response is handled in onData under the
		// free_flow key.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", String.valueOf(freeFlowPage));
		map.put("size", "6");
		GameHallHandler.getGameHallHandler(this).setOnGameHallHandlerListener(this);
		GameHallHandler.getGameHallHandler(this).stratAction(map, "50008",
				"http://api.example/i.php?a=50008");
	}

	/** 激活账户 请求 **/
	private void activatingAccountAction() {
		// Sends the stored user id with the phone's IMSI and SIM serial number from UtilTools; the
		// reply is handled in onData under the key 50087.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("imsi", UtilTools.getPhoneIMSI(this));
		map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
		GameHallHandler.getGameHallHandler(this).setOnGameHallHandlerListener(this);
		GameHallHandler.getGameHallHandler(this).stratAction(map, "50087",
				"http://api.example/i.php?a=50087");
	}

	public void viewRefresh(int flag, Object obj) {
		// Lets other objects post any handler code with its payload, including code 0 with a tab
		// key to start loading that tab.
		handler.sendMessage(handler.obtainMessage(flag, obj));
	}

	public void startSlide() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Sets the tab titles, then measures the banner and top bar with unspecified bounds to get
		// their natural heights. For widths of 320 and above, top becomes the banner height;
		// narrower screens keep the previous value. The receiver is registered once, the current
		// tab is reloaded on every resume, and the banner timer started here is stopped in
		// onPause.
		isFree();
		super.onResume();
		mTopBannerGalleryView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		topHeadHeight = mTopBannerGalleryView.getMeasuredHeight();
		topBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		topBarHeight = topBar.getMeasuredHeight();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		if (width >= 1080) {
			top = mTopBannerGalleryView.getMeasuredHeight();
		} else if (width < 1080 && width >= 720) {
			top = mTopBannerGalleryView.getMeasuredHeight();
		} else if (width < 720 && width >= 640) {
			top = mTopBannerGalleryView.getMeasuredHeight();
		} else if (width < 640 && width >= 480) {
			top = mTopBannerGalleryView.getMeasuredHeight();
		} else if (width < 480 && width >= 320) {
			top = mTopBannerGalleryView.getMeasuredHeight();
		}
		if (bntReceiver == null) {
			bntReceiver = new DownLoadBntReceiver(this);
			bntReceiver.registerAction("cn.gc.sendDownloadMsg");
		}
		bannerAction(pageTabStr);
		if (mFreeFlowLineLayout != null) {
			mFreeFlowLineLayout.postInvalidate();
		}
		if (mFreeFlowAdapter != null) {
			mFreeFlowAdapter.notifyDataSetChanged();
		}
		startTimer();

	}

	@Override
	protected void onPause() {
		// Stops the banner timer that onResume started.
		super.onPause();
		settimeCondition();
		stopTimer();
	}

	@Override
	protected void onDestroy() {
		// Drops view bookkeeping, unregisters the receiver and releases the adapter. It then
		// stores the circle-game and free-flow lists under the keys isClearUpCache(false) reads on
		// the next offline start. Any exception is only logged, so super.onDestroy still runs.
		try {
			GameHallHandler.getGameHallHandler(this);
			mTopBannerGalleryView = null;
			handler.sendMessage(handler.obtainMessage(9));
			viewList = null;
			recommendationViewSet = null;
			rankingViewSet = null;
			classificationViewSet = null;
			circlegameViewSet = null;
			cacheMap = null;
			unregisterReceiver(bntReceiver);
			mFreeFlowAdapter.release();
			GameCircleArrayBean mGameCircleArrayBean = new GameCircleArrayBean();
			mGameCircleArrayBean.setCirclegameData(circlegameData);
			FreeFlowArrayBean mFreeFlowArrayBean = new FreeFlowArrayBean();
			mFreeFlowArrayBean.setGameInfos(gameInfos);
			mGccache.put("GameCircleArrayBean", mGameCircleArrayBean);
			mGccache.put("FreeFlowArrayBean", mFreeFlowArrayBean);
			circlegameData = null;
			mGccache = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/** 是否清楚缓存 **/
	private void isClearUpCache(boolean isClear) {
		// True removes the stored tab data and banner entries; false restores the two persisted
		// page lists into circlegameData and gameInfos.
		if (isClear) {
			if (mGccache != null) {
				mGccache.remove("RecommendData");
				mGccache.remove("RankingData");
				mGccache.remove("ClassificationData");
				mGccache.remove("GameCircleData");
				mGccache.remove("GameCircleArrayBean");
				mGccache.remove("FreeFlowArrayBean");
				mGccache.remove("RecommendBanner");
				mGccache.remove("RankingBanner");
				mGccache.remove("ClassificationBanner");
				mGccache.remove("CirclegameBanner");
				mGccache.remove("ChessBanner");
				mGccache.remove("freeflowBanner");
			}
		} else {
			GameCircleArrayBean GameCircleBean = (GameCircleArrayBean) mGccache
					.getAsObject("GameCircleArrayBean");
			FreeFlowArrayBean freeFlowArrayBean = (FreeFlowArrayBean) mGccache
					.getAsObject("FreeFlowArrayBean");
			if (GameCircleBean != null) {
				circlegameData = GameCircleBean.getCirclegameData();
			}
			if (freeFlowArrayBean != null) {
				gameInfos = freeFlowArrayBean.getGameInfos();
			}
		}

	}

	/** 设置切换栏标题 **/
	private void isFree() {
		// Both bars get the same five titles.
		mTopCutoverView1.setTopCutoverData("推荐", "免流量", "排行", "分类", "游戏圈");
		mTopCutoverView2.setTopCutoverData("推荐", "免流量", "排行", "分类", "游戏圈");
	}

	@Override
	public void onData(Object data) {
		if (data != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) data;
			String flag = (String) map.get("states");
			if (flag.equals("circle_game") || flag.equals("free_flow")
					|| flag.equals("50003") || flag.equals("50087")) {

				if (flag.equals("circle_game")) {
					if (GameCircleViewLoad != null) {
						GameCircleViewLoad.setCirclegameLoadView(false);
					}
					GameCircleResultData bean = (GameCircleResultData) map.get("data");
					addcircleGameData(bean);

				} else if (flag.equals("free_flow")) {
					ResultData freeFlowData = (ResultData) map.get("data");
					addFreeFlowData(freeFlowData);
				} else if (flag.equals("50087")) {
					String data1 = (String) map.get("data");

					try {
						JSONObject job = new JSONObject(data1);
						String status = job.getString("status");
						String msg = job.getString("msg");
						// Status "1" with free "0" stores the flag and reports failure; free "1"
						// stores it, shows the free-flow tab and shows the server message. Status
						// "0" shows the tab only if UtilTools.isLoginAndFree, then shows the
						// message. Other status values do nothing.
						if (status.equals("1")) {
							String freestr = job.getJSONObject("data").getString("free");
							switch (Integer.parseInt(freestr)) {
							case 0:
								freeflag = 0;
								editor.putString("free", "0");
								editor.commit();
								toast("激活失败");
								break;
							case 1:
								editor.putString("free", "1");
								editor.commit();
								freeflag = 1;
								addFreeFlowContentView();
								toast(msg);
								break;
							}
						} else if (status.equals("0")) {
							if (UtilTools.isLoginAndFree(this)) {
								freeflag = 1;
								addFreeFlowContentView();
							}
							toast(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toast("激活失败");
					}

				}

			} else {
				selectSave(flag, map);
			}
		} else {
			if (GameCircleViewLoad != null) {
				GameCircleViewLoad.setCirclegameLoadView(false);
			}
			if (!iscircleGamePage && pageTabStr.equals("circle_game")) {
				iscircleGamePage = true;
			}
			if (!isFreeFlowPage && pageTabStr.equals("free_flow")) {
				isFreeFlowPage = true;
			}
		}

	}

	private void addcircleGameData(GameCircleResultData bean) {
		// Updates total and appends the page to circlegameData. When no paging is in progress, the
		// container is attached, the whole list is rendered and the page moves from 1 to 2. After
		// a scroll request, only the new beans are rendered, the guard reopens and the page
		// advances. Example: a total of 14 with 6 per page loads 6, then 12, then 14.
		GameCircleOneBean bean1 = (GameCircleOneBean) bean.getData();
		if (bean1 != null) {
			total = Integer.parseInt(bean1.getTotal());
		}
		int page = Integer.parseInt(circleGamePage);
		if (bean1 != null && bean1.getData() != null && bean1.getData().size() > 0) {
			int i = 0;
			for (i = 0; i < bean1.getData().size(); i++) {
				circlegameData.add((GameCircleBean) bean1.getData().get(i));
			}

			if (iscircleGamePage) {
				handler.sendMessage(handler.obtainMessage(9));
				handler.sendMessage(handler.obtainMessage(10, mCirclegameLineLayout));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("view", mCirclegameLineLayout);
				map.put("data", circlegameData);
				handler.sendMessage(handler.obtainMessage(4, map));
				if (page == 1) {
					circleGamePage = String.valueOf(page + 1);
				}
			} else {
				List<GameCircleBean> data1 = new ArrayList<GameCircleBean>();
				for (i = 0; i < bean1.getData().size(); i++) {
					data1.add((GameCircleBean) bean1.getData().get(i));
				}
				iscircleGamePage = true;
				circleGamePage = String.valueOf(page + 1);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("view", mCirclegameLineLayout);
				map.put("data", data1);
				handler.sendMessage(handler.obtainMessage(4, map));
			}

		} else {
			// An empty or missing page only shows a notice and leaves the page number unchanged.
			toast("抱歉,没有更多资讯");
		}
		
	}

	@SuppressWarnings("unchecked")
	private void addFreeFlowData(ResultData bean) {
		// The free-flow container is attached before the data is checked, so an empty response
		// still leaves it shown.
		handler.sendMessage(handler.obtainMessage(9));
		handler.sendMessage(handler.obtainMessage(10, mFreeFlowLineLayout));
		PageFormatBean<DownloadAppItem> gameInfoPage = (PageFormatBean<DownloadAppItem>) bean.getData();
		// Example: a total of 10 with 6 per page: after the first page 6 is below 10, so
		// freeFlowPage becomes 2 and the guard reopens; after the second page 10 is not below 10,
		// so paging stops.
		if (gameInfoPage != null) {
			freeFlowTotal = UtilTools.transferDataCount(gameInfoPage.getTotal());
		}
		if (gameInfoPage != null && gameInfoPage.getData() != null && gameInfoPage.getData().size() > 0) {

			if (isFreeFlowAdapter) {
				mListView.setAdapter(mFreeFlowAdapter);
			}
			setGameListAdapter(gameInfoPage);
			mFreeFlowAdapter.notifyDataSetChanged();
			mFreeFlowLineLayout.postInvalidate();
			mFreeFlowLineLayout.invalidate();
			if (gameInfos.size() < freeFlowTotal) {
				freeFlowPage++;
				isFreeFlowPage = true;
			}
			if (isFreeFlowAdapter) {
				mGameHallScrollView.smoothScrollTo(0, 0);
				isFreeFlowAdapter = false;
			}

		} else {
			toast(R.string.no_more_game);
		}
	}

	private void cancelUser() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", sp.getString("user", ""));
		map.put("id", sp.getString("id", ""));
		personcancelHandler.stratAction(map, "50084",
				"http://api.example/i.php?a=50084", "50084");
	}

	private void showLoadView(int index) {
		// Each of 0, 1 and 2 leaves exactly one of the three panels visible; any other value keeps
		// the current visibility and only redraws.
		switch (index) {
		case 0:

			gameHallLayout.setVisibility(View.GONE);
			mgamehallLoadLayout.setVisibility(View.VISIBLE);
			mOffNetworkView.setVisibility(View.GONE);
			break;
		case 1:
			mgamehallLoadLayout.setVisibility(View.GONE);
			gameHallLayout.setVisibility(View.VISIBLE);
			mOffNetworkView.setVisibility(View.GONE);
			break;
		case 2:
			mOffNetworkView.setVisibility(View.VISIBLE);
			mgamehallLoadLayout.setVisibility(View.GONE);
			gameHallLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		mOffNetworkView.invalidate();
		gameHallLayout.invalidate();
		mgamehallLoadLayout.invalidate();
		mOffNetworkView.postInvalidate();
		gameHallLayout.postInvalidate();
		mgamehallLoadLayout.postInvalidate();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press sets isQuit and schedules its reset after 2000 ms. A second press
		// within that window stops the image loader, sends the cancel request, stops downloads,
		// finishes every activity and broadcasts the tab receiver action. Returning true for back
		// consumes the key, so the default finish does not run on the first press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isQuit) {
				isQuit = true;
				Toast.makeText(getBaseContext(), R.string.click_exit, Toast.LENGTH_SHORT).show();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else {
				if (imageLoader != null) {
					imageLoader.stop();
					imageLoader.clearMemoryCache();
				}
				cancelUser();
				stopDownloadService();
				appManager.finishAllActivity();
				try {
					finish();
					Intent intent = new Intent();
					intent.setAction("com.gc.tabactivity_receiver");
					intent.putExtra("msg", "com.gc.tabactivity_receiver");
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnPage(String pageflag) {
		bannerAction(pageflag);
	}

	@Override
	public void ScrollBottom() {
		if (pageTabStr.equals("circle_game")) {
			if (UtilTools.isOpenNetwork(this)) {
				circlegamePageMethod();
			} 
		} else if (pageTabStr.equals("free_flow")) {
			if (UtilTools.isOpenNetwork(this)) {
				freeFlowpageMethod();
			} else {
				toast(R.string.no_net);
			}
			
		}

	}

	private void circlegamePageMethod() {
		// Closes the guard and, if the last child of the container is a GameCircleView, switches
		// it to its loading state. When the list has reached a known total, for example 14 of 14,
		// it shows a notice, clears the footer and reopens the guard instead of requesting. A
		// total still at its starting value 1 never counts as reached.
		if (iscircleGamePage && pageTabStr.equals("circle_game")) {
			iscircleGamePage = false;
			for (int i = 0; i < mCirclegameLineLayout.getChildCount(); i++) {
				// 最后一个子控件显示加载提示
				if (i == mCirclegameLineLayout.getChildCount() - 1
						&& mCirclegameLineLayout.getChildAt(i) instanceof GameCircleView) {
					View v = mCirclegameLineLayout.getChildAt(i);

					GameCircleViewLoad = (GameCircleView) v;
					if (GameCircleViewLoad != null) {
						GameCircleViewLoad.setCirclegameLoadView(true);

					}
				}
			}
			if (circlegameData.size() >= total && total != 1) {
				toast(R.string.no_more_game);
				if (GameCircleViewLoad != null) {
					GameCircleViewLoad.setCirclegameLoadView(false);
				}
				iscircleGamePage = true;

			} else {
				circlegameAction();
			}
		}

	}

	private void freeFlowpageMethod() {
		// Requests the next page when the guard is open and either items remain or the total is
		// still 0 because no response has arrived yet.
		if (isFreeFlowPage && pageTabStr.equals("free_flow")
				&& (gameInfos.size() < freeFlowTotal || (freeFlowTotal == 0 && isFreeFlowPage))) {
			isFreeFlowPage = false;
			freeFlowAction();
		}
	}

	private void setGameListAdapter(PageFormatBean<DownloadAppItem> gameBeans) {

		List<DownloadAppItem> downloadAppItems = gameBeans.getData();
		for (DownloadAppItem downloadAppItem : downloadAppItems) {
			downloadAppItem.setDownloadState(0);
			downloadAppItem.toString();
		}
		gameInfos.addAll(gameBeans.getData());
		mFreeFlowAdapter.notifyDataSetChanged();
		mFreeFlowAdapter.updateGameItemState();
		setListViewHeightBasedOnChildren(mListView, mFreeFlowAdapter);
		mFreeFlowAdapter.notifyDataSetChanged();
	}

	/**
	 * Always returns null.
	 */
	public GameHallImageAdapter getAdapterObj() {
		return null;
	}

	public void stopTimer() {
		mTopBannerGalleryView.stopTimer();
	}

	public void startTimer() {
		mTopBannerGalleryView.startTimer();
	}

	public void settimeCondition() {

	}

	public void setListViewHeightBasedOnChildren(ListView listView, FreeFlowAdapter listAdapter) {
		// Builds each row fresh with getView and measures it with unspecified bounds, then sums
		// the heights plus the dividers between rows. Example: 3 rows of 120 px with divider 0
		// give 360; with no rows the result is 0.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))));

	}

	@Override
	public void onActivatingAccount() {
		int index = ShareData.getShareIntData("free_flag");
		switch (index) {
		case 1:
			if (UtilTools.isLoginAndFree(this)) {
				addFreeFlowContentView();
			} else if (UtilTools.isLogin(this)) {
				activatingAccountAction();
			} else {
				toast(R.string.not_login);
			}
			break;
		case 2:
			toast(R.string.please_agree_protorol);
			break;
		}
	}

}
