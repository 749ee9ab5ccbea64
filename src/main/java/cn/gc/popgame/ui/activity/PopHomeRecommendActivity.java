/*
 * Shows a paged list of recommended items, fetched twenty per page from a remote action, under a
 * banner header. initView shows the loading state and asks for page 1. Replies passed to
 * viewRefresh are posted to the handler, which parses them and, on success, hands the page to
 * setGameListAdapter; that method appends the items and moves the static page counter forward. Any
 * failure shows the error view. The list's bottom listener and the error view's retry both call
 * gameListAction with the current pageCount, so a page that failed is asked for again. Tapping an
 * item opens a game detail, topic or news screen, chosen by the item's type.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.RecommendGameAdapter;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.RecommendGameBean;
import cn.gc.popgame.beans.RecommendOtherType;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.SpecialBean;
import cn.gc.popgame.handler.RecommendGameHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.view.CommonLoadView;
import cn.gc.popgame.ui.view.CommonNetErrorView;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.PopHomeRecommendHeadView;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopHomeRecommendActivity extends ListenBackBaseActivity implements
		CommonNetErrorView.FlushButtonCallBack {

	private PopHomeRecommendHeadView mPopHomeRecommendHeadView;
	private CommonLoadView mCommonLoadView;
	private CommonNetErrorView mCommonNetErrorView;

	/**
	 * These counters are static, so every instance of this activity shares them; initView resets
	 * only pageCount to 1, and totleCount and hasLoadedCount keep their old values until the next
	 * successful reply.
	 */
	private static int totleCount = 0;
	private static int pageCount;
	private static int hasLoadedCount = 0;

	List<RecommendGameBean> gameInfos = new ArrayList<RecommendGameBean>();
	RecommendGameAdapter gameInfoAdapter;
	DownloadDao downloadDao;
	List<DownloadAppItem> dataBaseAppItems;
	RecommendGameHandler getRecommendGameHandler;
	DropDownListView gameListView;

	DownloadSharePreferenceUtil downloadPreference;

	private int Total = 0;
	private FragmentActivity fragmentActivity;

	/**
	 * The no-argument Handler binds to the thread that builds this activity, so work posted
	 * through viewRefresh runs there and may touch the views; a 100010 message carries the reply
	 * as a JSON string.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message androidMsg) {
			switch (androidMsg.what) {
			case 100010: // 一般接口
				String info = (String) androidMsg.obj;
				ResultData<PageFormatBean<RecommendGameBean>> resultData = new ResultData<PageFormatBean<RecommendGameBean>>();
				Type beanType = new TypeToken<ResultData<PageFormatBean<RecommendGameBean>>>() {
				}.getType();
				try {
					resultData = GsonUtil.gson.fromJson(info, beanType);
					// Status 1 shows the list and appends the page; any other status, a parse
					// exception below, or a 404 message all lead to the same steps: error view,
					// adapter attached, no further pages, and onBottomComplete.
					if (resultData.getStatus() == 1) { // 1成功、其他错误
						viewStates(1);
						setGameListAdapter(resultData.getData());
					} else {
						viewStates(3);
						gameListView.setAdapter(gameInfoAdapter);
						gameListView.setHasMore(false);
						gameListView.onBottomComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					viewStates(3);
					gameListView.setAdapter(gameInfoAdapter);
					gameListView.setHasMore(false);
					gameListView.onBottomComplete();
				}
				break;
			case 404: // 404错误状态
				viewStates(3);
				gameListView.setAdapter(gameInfoAdapter);
				gameListView.setHasMore(false);
				gameListView.onBottomComplete();
				break;
			}
		}
	};

	/**
	 * The receiver's action comes from the download preferences in initView; each broadcast makes
	 * the adapter refresh the state of its game items.
	 */
	private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			gameInfoAdapter.updateGameItemState();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PopGameApplication popgame = (PopGameApplication)getApplication();
		// This application-held activity, not this one, is the Context for the download
		// preferences, the DAO and the header view.
		fragmentActivity = popgame.getFragmentActivity();
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_home_recommend_layout);
		gameListView = (DropDownListView) this
				.findViewById(R.id.pop_home_recommend_xlistviews);
		downloadPreference = new DownloadSharePreferenceUtil(fragmentActivity, "download");
		initView();
	}

	private void initView() { 
		pageCount = 1; 

		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter.addAction(downloadPreference.getDownloadFinish());
		registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);
		
		downloadDao = new DownloadDao(fragmentActivity);
		dataBaseAppItems = downloadDao.find();
		mCommonLoadView = (CommonLoadView) this
				.findViewById(R.id.pop_home_recommend_load_views);
		mCommonNetErrorView = (CommonNetErrorView) this
				.findViewById(R.id.pop_home_recommend_error_views);
		mCommonNetErrorView.setOnCallFlush(this);
		getRecommendGameHandler = new RecommendGameHandler(this, null);
		gameInfoAdapter = new RecommendGameAdapter(this, gameInfos);

		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int index, long id) {
				int position = index;
				// Once the banner header is added it takes list index 0, so index n maps to
				// gameInfos entry n-1; for example, a tap on index 3 opens gameInfos.get(2), and a
				// tap on the header is ignored.
				if (position > 0) {
					PopHomeRecommendActivity.this.jumpIntoFromRecommendView(gameInfos.get(position-1));// 要-1 ；不然进入的页面问题
				}

			}
		});
		// The loading view stays up until the first reply switches to the list or the error view.
		this.viewStates(2);

		/** 设置底部的监听器 */
		gameListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isHasMore is set true by setGameListAdapter only while items remain, so
				// scrolling past the last page sends no request.
				if (gameListView.isHasMore()) {
					try {
						gameListAction(String.valueOf(pageCount));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});// 底部滑动监听 end
		try {
			gameListAction(String.valueOf(pageCount));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 跳转到对应的activity，根据从网络上获取到的实体类
	private void jumpIntoFromRecommendView(RecommendGameBean recommendGameBean) {
		if (recommendGameBean == null) {
			toast(R.string.data_exception);
		} else {
			// parseInt throws NumberFormatException for a non-numeric type; types other than 1, 3
			// and 4 do nothing.
			int type = Integer.parseInt(recommendGameBean.getType());
			switch (type) {
			case 1:// 跳转到游戏详情
				Type downloadType = new TypeToken<DownloadAppItem>() {
				}.getType();
				// The item's generic data is written to JSON and read back as a DownloadAppItem so
				// that its id can be passed to the detail screen.
				DownloadAppItem downloadAppItem = GsonUtil.gson.fromJson(GsonUtil.toJson(recommendGameBean.getData()), downloadType);
				Intent intent = new Intent(PopHomeRecommendActivity.this, GameDetailInfoActivity.class);
				intent.putExtra("id", downloadAppItem.getId());
				UtilTools.startActivityByCheckNetWork(PopHomeRecommendActivity.this, intent);

				break;
			case 3:// 跳转到专题
				RecommendOtherType specialThpeBean = getRecommendOther(recommendGameBean);
				SpecialBean specialBean = new SpecialBean();
				specialBean.setId(specialThpeBean.getId());
				specialBean.setInfo(specialThpeBean.getInfo());
				specialBean.setName(specialThpeBean.getName());
				specialBean.setPic_url(specialThpeBean.getPic_url());
				Intent specialIntent = new Intent(
						PopHomeRecommendActivity.this,
						cn.gc.popgame.ui.activity.SpecialListNewActivity.class);
				// Only the id, info, name and picture URL of the topic are copied into the extra.
				specialIntent.putExtra("special_id", specialBean);
				startActivity(specialIntent);
				break;
			case 4:// 咨询id
				String newsID = getRecommendOther(recommendGameBean).getId();
				Intent newsIntent = new Intent(PopHomeRecommendActivity.this,
						cn.gc.popgame.ui.activity.NewsDetailActivity.class);
				newsIntent.putExtra("from_class", 0);
				// The item's id is sent under the "news_url" key, with from_class set to 0.
				newsIntent.putExtra("news_url", newsID);
				startActivity(newsIntent);
				break;
			}
		}
	}

	// 筛选另外类型的对象
	private RecommendOtherType getRecommendOther(
			RecommendGameBean recommendGameBean) {
		RecommendOtherType otherRecommendType = new RecommendOtherType();
		Type otherRecommendTypes = new TypeToken<RecommendOtherType>() {
		}.getType();
		// The object built above is replaced by the one parsed from the item's data; fields
		// missing from that JSON are left at their defaults.
		otherRecommendType=GsonUtil.gson.fromJson(GsonUtil.toJson(recommendGameBean.getData()),otherRecommendTypes);
		return otherRecommendType;
	}

	// 获取列表的item
	private void gameListAction(String pageCount) throws Exception {
		// Offline, nothing is requested, and the error view replaces the list only when nothing
		// has been loaded, so a partly filled list stays visible.
		if (UtilTools.isOpenNetwork(PopHomeRecommendActivity.this)) {
			Map<String, Object> gameCenterMaps = new HashMap<String, Object>();
			gameCenterMaps.put("page", pageCount + "");
			// The page size of 20 must match the 20 used to compute hasLoadedCount in
			// setGameListAdapter.
			gameCenterMaps.put("size",
					"20");
			getRecommendGameHandler.stratAction(gameCenterMaps, "50093",
					"http://games.example/i.php?a=50093");
		} else {
			if (gameInfos.size() == 0) {
				this.viewStates(3);
			}
		}
	}

	private void setGameListAdapter(PageFormatBean<RecommendGameBean> gameBeans) {
		totleCount = UtilTools.transferDataCount(gameBeans.getTotal());
		// A total of zero appends nothing and stops further paging.
		if (totleCount == 0) {
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();
		} else {
			// The first page adds the banner header, starts its banner request and then attaches
			// the adapter; later pages only append.
			if (pageCount == 1) {
				mPopHomeRecommendHeadView = new PopHomeRecommendHeadView(
						fragmentActivity);
				gameListView.addHeaderView(mPopHomeRecommendHeadView);
				mPopHomeRecommendHeadView.bannerAction("recommendation");

				gameListView.setAdapter(gameInfoAdapter);
			}

			gameInfos.addAll(gameBeans.getData());
			gameInfoAdapter.notifyDataSetChanged();

			// Worked example with a total of 45: page 1 gives 20 < 45, so more remain and
			// pageCount becomes 2; page 2 gives 40 < 45, so it becomes 3; page 3 gives 60 >= 45,
			// so paging stops.
			hasLoadedCount = (pageCount * 20);
			if (hasLoadedCount < totleCount) {
				gameListView.setHasMore(true);
				pageCount++;
			} else {
				gameListView.setHasMore(false);
			}
			gameListView.onBottomComplete();
			gameInfoAdapter.updateGameItemState(); 
		}
	}

	@Override
	protected void onDestroy() {
		// This also clears the memory cache of the inherited image loader and unregisters the
		// receiver that initView registered.
		imageLoader.clearMemoryCache();
		unregisterReceiver(downloadBroadcastReceiver);
		super.onDestroy();
	}

	public void viewRefresh(int flag, Object obj) {
		// The flag becomes the message's what and obj its payload, so 100010 with a JSON string or
		// 404 drive the handler above.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/** 界面状态 */
	private void viewStates(int index) {
		// Index 1 shows the list, 2 the loading view and 3 the error view; any other value changes
		// nothing.
		switch (index) {
		case 1: // 正常情况
			this.gameListView.setVisibility(View.VISIBLE);
			this.mCommonLoadView.setVisibility(View.GONE);
			this.mCommonNetErrorView.setVisibility(View.GONE);
			this.gameListView.postInvalidate();
			this.mCommonLoadView.postInvalidate();
			this.mCommonNetErrorView.postInvalidate();
			break;
		case 2: // 加载情况
			this.gameListView.setVisibility(View.GONE);
			this.mCommonLoadView.setVisibility(View.VISIBLE);
			this.mCommonNetErrorView.setVisibility(View.GONE);
			this.gameListView.postInvalidate();
			this.mCommonLoadView.postInvalidate();
			this.mCommonNetErrorView.postInvalidate();

			break;
		case 3: // 失败情况
			this.gameListView.setVisibility(View.GONE);
			this.mCommonLoadView.setVisibility(View.GONE);
			this.mCommonNetErrorView.setVisibility(View.VISIBLE);
			this.gameListView.postInvalidate();
			this.mCommonLoadView.postInvalidate();
			this.mCommonNetErrorView.postInvalidate();
			break;
		}
	}

	@Override
	public void flushOnclickCallBack() {
		// A retry asks for the page not yet loaded; offline it only shows a toast and keeps the
		// error view.
		if (UtilTools.isOpenNetwork(PopHomeRecommendActivity.this)) {
			try {
				gameListAction(String.valueOf(pageCount));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			toast(R.string.net_fail);
		}
	}
}
