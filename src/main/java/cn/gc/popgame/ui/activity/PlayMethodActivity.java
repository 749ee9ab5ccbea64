/*
 * Shows a paged list of play guides for one game, taken from the intent extras "id" and "pic_url".
 * initView sets up the top bar and list, then requests page 1. The list's bottom listener asks for
 * later pages while the list still reports more. getPlayMethodList sends each page request, and
 * viewRefresh posts a result to handler. On success, handler parses the JSON and addPlayMethodList
 * appends rows and advances pageCount. pageCount and totalCount are static and shared, so initView
 * resets them before the first request.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.PlayMethodAdapter;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.PlayMethod;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏攻略列表
 */
public class PlayMethodActivity extends BaseActivity implements TopBar.OnTopBarListener {
	TopBar topBar;
	DropDownListView playMethodListView;
	PlayMethodAdapter playMethodAdapter;
	List<PlayMethod> playMethods = new ArrayList<PlayMethod>();
	GameNoProgressHandler gameHandler;
	/**
	 * pageCount is the next page to request (starting at 1), and totalCount is the server's total
	 * item count. Being static, they hold over from any earlier instance until initView resets
	 * them.
	 */
	private static int totalCount, pageCount;
	private String gameId;
	private String gameTopPic;
	ImageView topImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_method_list_activity);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		totalCount = 0;
		pageCount = 1;
		gameId = this.getIntent().getStringExtra("id");
		gameTopPic = this.getIntent().getStringExtra("pic_url");
		// 顶部栏
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);// 右侧按钮不可显示并点击
		topBar.setLeftBnt(R.drawable.back_style);// 设置左图标
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getString(R.string.game_play_method));

		topImageView = (ImageView) findViewById(R.id.show_top_view);
		// The top image view is shown only when a "pic_url" extra was passed and is non-empty.
		if (StringUtils.isEmpty(gameTopPic)) {
			topImageView.setVisibility(View.GONE);
		}else{
			topImageView.setVisibility(View.VISIBLE);
		}
		
		// 攻略列表
		playMethods = new ArrayList<PlayMethod>();
		playMethodListView = (DropDownListView) findViewById(R.id.game_list_view);
		playMethodAdapter = new PlayMethodAdapter(this, playMethods);
		playMethodListView.setAdapter(playMethodAdapter);

		// Reached the bottom: a further page is requested only while isHasMore is true, and
		// addPlayMethodList and the error paths in handler set that flag.
		playMethodListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playMethodListView.isHasMore()) {
					getPlayMethodList();
				}
			}
		});
		
		playMethodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PlayMethodActivity.this, NewsDetailActivity.class);
				// The tapped guide's id goes to NewsDetailActivity under the key
				// "play_method_url", with "from_class" set to 1.
				intent.putExtra("play_method_url", playMethods.get(position).getId());
				intent.putExtra("from_class", 1);
				UtilTools.startActivityByCheckNetWork(PlayMethodActivity.this, intent);
			}
		});
		getPlayMethodList();
	}

	/**
	 * 请求攻略列表
	 */
	private void getPlayMethodList() {
		// A new handler is made for each request. The page size of 20 must match the 20 used in
		// addPlayMethodList to decide whether more pages remain.
		gameHandler = new GameNoProgressHandler(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", pageCount + "");
		map.put("id", gameId);
		map.put("size", 20 + "");
		// 显示加载圈
		showDialog(this);
		gameHandler.stratAction(map, "50023", "http://api.gamehub.example/i.php?a=50023");
	}

	/**
	 * 将接口结果交给handler处理
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		// The message is handled by handler, which was created on the thread that built this
		// activity.
		handler.sendMessage(msg);
	}

	/**
	 * 刷新界面
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The payload is turned into a string for every flag, and the loading dialog is
			// dismissed whatever the outcome.
			String json = msg.obj.toString();
			System.out.println(json);
			PlayMethodActivity.this.dismissDialog();
			switch (msg.what) {
			// 100038 is the guide-list result: status 1 appends the page, status 0 ends the bottom
			// loading and shows a toast. A parse failure also turns off paging.
			case 100038:
				try {
					ResultData<PageFormatBean<PlayMethod>> rd = new ResultData<PageFormatBean<PlayMethod>>();
					Type type = new TypeToken<ResultData<PageFormatBean<PlayMethod>>>() {
					}.getType();
					rd = GsonUtil.gson.fromJson(json, type);
					if (rd.getStatus() == 1) {
						addPlayMethodList(rd.getData());
					} else if (rd.getStatus() == 0) {
						playMethodListView.onBottomComplete();
						toast(getString(R.string.request_network_fail));
					}
				} catch (Exception e) {
					playMethodListView.setHasMore(false);
					playMethodListView.onBottomComplete();
					toast(getString(R.string.request_network_fail));
				}
				break;
			// 400 turns off paging and ends the bottom loading, with no toast.
			case 400:
				playMethodListView.setHasMore(false);
				playMethodListView.onBottomComplete();
				break;
			}
		}
	};

	/**
	 * 将攻略添加到列表
	 * @param data
	 */
	private void addPlayMethodList(PageFormatBean<PlayMethod> data) {
		// Example: with a total of 45, page 1 gives 20 < 45 so more remain, page 2 gives 40 < 45,
		// and page 3 gives 60 >= 45 so paging stops with pageCount at 4.
		totalCount = UtilTools.transferDataCount(data.getTotal());
		// A total of 0 stops paging and leaves the list as it is.
		if (totalCount == 0 ) {
			playMethodListView.setHasMore(false);
			playMethodListView.onBottomComplete();
		}else{
			playMethods.addAll(data.getData());
			playMethodAdapter.notifyDataSetChanged();
			int hasLoadedCount = pageCount * 20;
			if (hasLoadedCount < totalCount) {
				playMethodListView.setHasMore(true);
			} else {
				playMethodListView.setHasMore(false);
			}
			pageCount++;
			playMethodListView.onBottomComplete();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the shared set of already-displayed images before this activity is finished.
		AnimateFirstDisplayListener.displayedImages.clear();
		AppManager.getAppManager().finishActivity();
		super.onBackPressed();
	}

	@Override
	public void onTopBarLeftBackBtn() {
		AppManager.getAppManager().finishActivity(); // 结束当前Activity
	}

	@Override
	public void onTopBarSearchBtn() {
	}

	@Override
	public void onTopBarDownloadBtn() {
	}

}
