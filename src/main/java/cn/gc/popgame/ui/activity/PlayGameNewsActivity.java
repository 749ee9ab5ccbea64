/*
 * Shows a paged list of game news items under a banner header. Each request asks
 * GameNoProgressHandler for 20 items of the current page. viewRefresh posts replies to handler,
 * which parses them and appends them to the list the adapter shares. Reaching the bottom requests
 * the next page only while the list reports more data, and tapping a row opens NewsDetailActivity
 * with that item's id. The static page counter and total are reset in initView each time the
 * screen is created.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.PlayGameNewsAdapter;
import cn.gc.popgame.beans.GameCircleBean;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.TopBannerGalleryView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: PlayGameNewsActivity
 * @Description: 游戏界面
 *
 */
public class PlayGameNewsActivity extends BaseActivity implements TopBar.OnTopBarListener {

	/**
	 * Static paging state: pageCount is the next page to request, and totalCount is the total
	 * reported by the last reply.
	 */
	private static int pageCount;
	private static int totalCount;
	GameNoProgressHandler gameHandler;
	TopBar topBar;
	private TopBannerGalleryView head;//头部
	DropDownListView playGameNewsListView;
	PlayGameNewsAdapter playMethodAdapter;
	List<GameCircleBean> playGameNews = new ArrayList<GameCircleBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_game_news_activity);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		totalCount = 0;
		pageCount = 1;
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getString(R.string.play_game_news_list));

		gameHandler = new GameNoProgressHandler(this);
		// Replaced before the adapter is built, so the adapter and this field share the same list
		// that addPlayGameList fills.
		playGameNews = new ArrayList<GameCircleBean>();

		playGameNewsListView = (DropDownListView) findViewById(R.id.game_list_view);
		head = new TopBannerGalleryView(PlayGameNewsActivity.this);//头部
		head.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		playMethodAdapter = new PlayGameNewsAdapter(PlayGameNewsActivity.this, playGameNews, head);
		playGameNewsListView.setAdapter(playMethodAdapter);
		playGameNewsListView.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playGameNewsListView.isHasMore()) {
					getPlayGameNewsList();
				}
			}
		});
		playGameNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped and other rows map one back into playGameNews: position 3
				// opens the item at index 2.
				if(position>=1){
					Intent intent = new Intent(PlayGameNewsActivity.this, NewsDetailActivity.class);
					intent.putExtra("from_class", 0);
					intent.putExtra("news_url", playGameNews.get(position-1).getId());
					startActivity(intent);
				}
			}
		});
		getPlayGameNewsList();
	}


	/**
	 * 获取玩法攻略
	 */
	private void getPlayGameNewsList() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Page and size are sent as strings; the size of 20 must match the 20 per page assumed in
		// addPlayGameList.
		map.put("page", pageCount + "");
		map.put("size", "20");
		gameHandler.stratAction(map, "50018", "http://api.example/i.php?a=50018");
	}
	@Override
	protected void onResume() {
		super.onResume();
		//轮播
		head.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		// Reloads the banner on every resume, after measuring the header with unspecified sizes.
		head.chessLoad(new HashMap<String, Object>(), "50001", "http://api.example/i.php?a=50001", "circle_game");
	}
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Read before the switch, so every message must carry a non-null obj, including
			// failure messages.
			String json = msg.obj.toString();
			dismissDialog();
			switch (msg.what) {
			case 100064:// 获取游戏攻略

				try {

					ResultData<PageFormatBean<GameCircleBean>> rd = new ResultData<PageFormatBean<GameCircleBean>>();
					Type type = new TypeToken<ResultData<PageFormatBean<GameCircleBean>>>() {}.getType();
					rd = GsonUtil.fromJson(json, type);
					// status为0就有问题
					if (rd.getStatus() == 0 || rd.getData() == null) {
						showErrorToast();
						return;
					}
					addPlayGameList(rd.getData());

				} catch (Exception e) {
					// Any parse or append failure ends in the same error state as a failed
					// request.
					showErrorToast();
				}

				break;
			case 400:// 加载网络失败
				showErrorToast();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 添加游戏列表到listview
	 * @param methods
	 */
	private void addPlayGameList(PageFormatBean<GameCircleBean> methods) {
		// A total of zero stops loading without appending anything or advancing the page.
		totalCount = UtilTools.transferDataCount(methods.getTotal());
		if (totalCount == 0) {
			playGameNewsListView.setHasMore(false);
			playGameNewsListView.onBottomComplete();
		} else {
			playGameNews.addAll(methods.getData());
			playMethodAdapter.notifyDataSetChanged();

			// Assumes every page is full. With a total of 45, page 1 gives 20 and page 2 gives 40,
			// both below 45, so more remain; page 3 gives 60 and loading stops.
			int hasLoadedCount = pageCount * 20;
			if (hasLoadedCount < totalCount) {
				playGameNewsListView.setHasMore(true);
			} else {
				playGameNewsListView.setHasMore(false);
			}
			// Advanced only after a page is appended, so empty or failed replies leave it
			// unchanged.
			pageCount++;
			playGameNewsListView.onBottomComplete();

		}
	}

	/**
	 * 请求过程中出现问题显示错误
	 */
	private void showErrorToast() {
		// Re-sets the adapter, turns off further loading and ends the bottom loading state before
		// the failure toast.
		playGameNewsListView.setAdapter(playMethodAdapter);
		playGameNewsListView.setHasMore(false);
		playGameNewsListView.onBottomComplete();
		toast(getString(R.string.request_network_fail));
	}

	@Override
	public void onBackPressed() {
		// Empties the static set of already-shown images before leaving the screen.
		AnimateFirstDisplayListener.displayedImages.clear();
		AppManager.getAppManager().finishActivity();
		super.onBackPressed();
	}

	@Override
	public void onTopBarLeftBackBtn() {
		AppManager.getAppManager().finishActivity();
	}

	@Override
	public void onTopBarSearchBtn() {
	}

	@Override
	public void onTopBarDownloadBtn() {
	}
}
