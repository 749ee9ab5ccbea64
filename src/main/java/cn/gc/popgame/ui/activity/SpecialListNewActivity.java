/*
 * Shows one topic screen whose list holds games, gift packages or news, chosen by the type field
 * of the server's reply. onCreate registers a download-finished receiver and calls
 * initSpecialView, which resets the lists and paging, reads the SpecialBean from the intent and
 * asks GameNoProgressHandler for page 1. Replies enter handler through viewRefresh. The first good
 * reply builds the top bar and list header, then each reply goes to initGameListView,
 * initGiftListView or initNewsListView. Those methods append the page, set up an adapter and
 * listeners on first use, and decide whether the bottom listener may fetch the next page through
 * getGameList. A successful gift claim runs initSpecialView again.
 */
package cn.gc.popgame.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.adapter.CommonGameListAdapter;
import cn.gc.popgame.adapter.GiftPackageAdapter;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.GameListBean;
import cn.gc.popgame.beans.GiftPackageInfo;
import cn.gc.popgame.beans.NewsBean;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.SpecialBean;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.GiftPackageExtractionDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own TopBar listener; only the back button does anything.
 */
public class SpecialListNewActivity extends BaseActivity implements TopBar.OnTopBarListener {
	SpecialBean special;
	String specialId;															// 专题ID
	TopBar topBar;
	DownloadDao downloadDao;
	List<DownloadAppItem> dataBaseAppItems;									// 数据库中所有数据

	GameNoProgressHandler gameHandler;
	// 自定义Progressdialog
	private CustomDialog cdialog = null;
	DisplayImageOptions options;
	
	// 图片加载
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions gameImageOptions;
	DownloadSharePreferenceUtil downloadPreference;
	/**
	 * Each instance of this screen keeps its own counters. initSpecialView resets pageCount to 1
	 * before the first request. Each parsed page overwrites totleCount and hasLoadedCount.
	 */
	private int pageCount; // 请求的页数
	private int totleCount = 0; // 获取列表的总个数
	private int hasLoadedCount = 0; // 已经加载的个数

	// 游戏数据
	DropDownListView gameListView;
	List<DownloadAppItem> gameInfos = new ArrayList<DownloadAppItem>();

	CommonGameListAdapter gameInfoAdapter;

	// 礼包数据
	private GiftPackageAdapter giftPackageAdapter;
	List<GiftPackageInfo> giftPackageInfos = new ArrayList<GiftPackageInfo>();

	// 新闻数据
	List<NewsBean> newsInfos = new ArrayList<NewsBean>();
	private NewsInfoAdapter newsInfoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_list_layout_sub);

		// 下载广播
		downloadPreference = new DownloadSharePreferenceUtil(SpecialListNewActivity.this, "download");
		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter.addAction(downloadPreference.getDownloadFinish());
		// Paired with unregisterReceiver in onDestroy; the action name comes from the "download"
		// preferences.
		registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);

		initSpecialView();
	}

	/**
	 * Runs from onCreate and again after a successful gift claim. It keeps the adapters and
	 * topBar, so a second run reuses the existing listeners and header and only refills the
	 * cleared lists from page 1.
	 */
	private void initSpecialView() {
		pageCount = 1;
		// 重新加载时清空原列表，adapter仍显示这些列表
		giftPackageInfos.clear();
		newsInfos.clear();
		gameInfos.clear();
		if (giftPackageAdapter != null) giftPackageAdapter.notifyDataSetChanged();
		if (newsInfoAdapter != null) newsInfoAdapter.notifyDataSetChanged();
		if (gameInfoAdapter != null) gameInfoAdapter.notifyDataSetChanged();
		// The "special_id" extra must carry a whole SpecialBean, not an id string; without it
		// getId is called on null and throws.
		special = (SpecialBean) getIntent().getSerializableExtra("special_id");
		specialId = special.getId();
		// A fresh handler is made on every reload, so onDestroy stops only the latest one.
		gameHandler = new GameNoProgressHandler(this);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_loading).showImageForEmptyUri(R.drawable.default_loading).showImageOnFail(R.drawable.default_loading).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
		gameImageOptions = ImageUtils.getDisplayImageOptions(R.drawable.game_detail_info_img, R.drawable.game_detail_info_img, R.drawable.game_detail_info_img, true, true);
		
		// An empty id shows an error and finishes without sending any request.
		if (StringUtils.isEmpty(specialId)) {
			showToast(getString(R.string.data_error), 0);
			AppManager.getAppManager().finishActivity();
		} else {// 获取专题列表
			getGameList(specialId);
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the static set that AnimateFirstDisplayListener keeps of images already shown.
		AnimateFirstDisplayListener.displayedImages.clear();
		AppManager.getAppManager().finishActivity();
		super.onBackPressed();
	}

	// 获取专题信息
	private void getGameList(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		// Sent as a string; pageCount is advanced by the list methods only after a page arrives
		// and more remain.
		map.put("page", pageCount + "");
		// Page size 20 must match the 20 used to work out hasLoadedCount in the three list
		// methods.
		map.put("size", "20");
		map.put("user_id", new SharePreferenceUtil(SpecialListNewActivity.this, "person").getUserID());
		gameHandler.stratAction(map, "50010", "http://api.example/i.php?a=50010");
	}

	/**
	 * Public entry for handing a result code and payload to this screen. The message goes to
	 * handler, which was created with the activity and so handles it on that thread. obj must be
	 * non-null, since handleMessage first calls toString on it.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// 数据刷新
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String json = msg.obj.toString();
			System.out.println(json);
			switch (msg.what) {
			// Topic list reply: parsed once as a generic GameListBean to read status and type,
			// then parsed again in full by the chosen list method.
			case 100053:
				try {
					/************************************************** 标题栏使用 *************************************************/
					Type type = new TypeToken<ResultData<GameListBean>>() {
					}.getType();

					ResultData<GameListBean> rd_Tag = (ResultData<GameListBean>) GsonUtil.fromJson(json, type);
					if (rd_Tag.getStatus() == 1) {
						// topBar stays null only until the first good reply, so the header view is
						// added to the list exactly once.
						if (topBar == null)
							initTopView(rd_Tag.getData());
						// 加载数据为空则隐藏滚动条
						if (rd_Tag.getData() == null) {
							gameListView.setHasMore(false);
							gameListView.onBottomComplete();
							return;
						}
						// Only types "1", "2" and "3" are handled; any other type leaves the list
						// as it is. A null type throws here and ends in the catch below.
						if (rd_Tag.getData().getType().equals("1")) {
							initGameListView(json);
						} else if (rd_Tag.getData().getType().equals("2")) {
							initGiftListView(json);
						} else if (rd_Tag.getData().getType().equals("3")) {
							initNewsListView(json);
						}
					} else if (rd_Tag.getStatus() == 0) {
						showToast(pRes.getString(R.string.request_network_fail), 1);
						AppManager.getAppManager().finishActivity();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// gameListView is assigned only in initTopView, so it may still be null if the
					// first reply failed.
					if (gameListView != null) {
						gameListView.setHasMore(false);
						gameListView.onBottomComplete();
					}
				}
				break;
			case 400:
				if (gameListView != null) {
					// Only ends the loading footer and leaves hasMore unchanged, so reaching the
					// bottom can try the same page again.
					gameListView.onBottomComplete();
				}
				break;
			case 10055: // 礼包领取跳转结果
				try {
					ResultData<Map<String, String>> rd2 = new ResultData<Map<String, String>>();
					Type type2 = new TypeToken<ResultData<Map<String, String>>>() {
					}.getType();
					rd2 = GsonUtil.gson.fromJson(json, type2);

					if (rd2.getStatus() == 0) {
						toast(getString(R.string.get_gift_package_fail));
					} else if (rd2.getStatus() == 1) {
						if (rd2.getData() == null) { // status == 1并且data ==
														// null,判断为礼包领取过了
							toast(rd2.getMsg());
						} else {

							// Reads the "offdate" and "code" keys from the reply data for the
							// dialog.
							new GiftPackageExtractionDialog(SpecialListNewActivity.this, rd2.getData().get("offdate"), rd2.getData().get("code")).show();

							// Reloads from page 1 so the list shows the claim.
							initSpecialView();
						}

					}
				} catch (Exception e) {
					gameListView.setHasMore(false);
					gameListView.onBottomComplete();
				}
				break;
			}
		};
	};

	/**
	 * Finds the list view, sets up the top bar and adds the header. gameInfo may be null when the
	 * first reply had no data.
	 */
	private void initTopView(GameListBean gameInfo) {
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		// Title uses the server name and falls back to the name in the SpecialBean.
		if(gameInfo == null || TextUtils.isEmpty(gameInfo.getName())){
			topBar.setCenterText(special.getName());
		}else{
			topBar.setCenterText(gameInfo.getName());
		}
		gameListView = (DropDownListView) findViewById(R.id.special_list_view);
		// 加入头部游戏简介
		View headView = LayoutInflater.from(this).inflate(R.layout.special_head_view, null);
		ImageView imageView = (ImageView) headView.findViewById(R.id.game_short_big_bitmap);
		setShowGameWidthHeight(imageView);
		TextView infoTextView = (TextView)headView.findViewById(R.id.game_introduction);
		// The intro text prefers the SpecialBean's info and falls back to the reply's info, or ""
		// when there is no reply data.
		if(TextUtils.isEmpty(special.getInfo())){
			infoTextView.setText(gameInfo == null ? "" : gameInfo.getInfo());
		}else{
			infoTextView.setText(special.getInfo());
		}
		ImageLoader.getInstance().displayImage(special.getPic_url(), imageView, gameImageOptions, animateFirstListener);
		// The header takes list position 0, which is why every item click handler reads index
		// position-1.
		gameListView.addHeaderView(headView);
	}

	/**
	 * 设置游戏简介宽高
	 * 
	 * @param iv
	 */
	private void setShowGameWidthHeight(ImageView iv) {
		// Full width; the height is the second element of the GcScreen result.
		int[] array = GcScreen.getGcScreen(SpecialListNewActivity.this).selectView(9, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, array[1]);
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * 初始化新闻列表
	 * 
	 */
	private void initNewsListView(String json) {
		// Parses the news page. The adapter and listeners are set up even when the page is empty.
		ResultData<GameListBean<PageFormatBean<NewsBean>>> rd = new ResultData<GameListBean<PageFormatBean<NewsBean>>>();
		Type type = new TypeToken<ResultData<GameListBean<PageFormatBean<NewsBean>>>>() {
		}.getType();
		rd = (ResultData<GameListBean<PageFormatBean<NewsBean>>>) GsonUtil.fromJson(json, type);

		// 获取服务器端返回的总的个数
		totleCount = UtilTools.transferDataCount(rd.getData().getData().getTotal());

		if (newsInfoAdapter == null) {

			newsInfoAdapter = new NewsInfoAdapter(SpecialListNewActivity.this);
			// NewsInfoAdapter reads newsInfos directly, so appending to that list and notifying is
			// enough.
			gameListView.setAdapter(newsInfoAdapter);
			gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (newsInfos.size() > 0) {
						// Position 0 is the header, so clicks on it are skipped.
						if (position > 0) {
							Intent intent = new Intent(SpecialListNewActivity.this, NewsDetailActivity.class);
							intent.putExtra("news_url", newsInfos.get(position-1).getId());
							intent.putExtra("from_class", 0);
							UtilTools.startActivityByCheckNetWork(SpecialListNewActivity.this, intent);
						}
					}
				}
			});
			// 滑动到底部 监听
			gameListView.setOnBottomListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (gameListView.isHasMore()) {

						// 加载新闻数据
						getGameList(specialId);

					}
				}
			});
		}

		// 如果 获取数据为空则隐藏新闻列表
		if (rd.getData().getData().getTotal() == null || rd.getData().getData().getTotal() == 0) {
			// No news at all: stop paging and hide the loading footer.
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();

		} else if (totleCount > 0) {
			newsInfos.addAll(rd.getData().getData().getData());

			newsInfoAdapter.notifyDataSetChanged();
			// For example, with total 45: page 1 gives 20 < 45, so more and pageCount 2; page 2
			// gives 40 < 45, so pageCount 3; page 3 gives 60 ≥ 45, so paging stops. The count
			// assumes full pages of 20.
			hasLoadedCount = pageCount * 20;
			// 如果加载的个数
			if (hasLoadedCount < totleCount) {
				gameListView.setHasMore(true);
				pageCount++;
			} else {
				gameListView.setHasMore(false);
			}
			gameListView.onBottomComplete();
		} else {
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();
		}
	}

	/**
	 * Used only by the game list. When scrolling stops it clears the memory cache of imageLoader,
	 * a field not declared in this class.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 清理内存缓存
				if (imageLoader != null) {
					imageLoader.clearMemoryCache();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化礼包列表
	 */
	private void initGiftListView(String json) {
		// Unlike news, the adapter and listeners are created only once a page with a nonzero total
		// arrives.
		ResultData<GameListBean<PageFormatBean<GiftPackageInfo>>> rd = new ResultData<GameListBean<PageFormatBean<GiftPackageInfo>>>();
		Type type = new TypeToken<ResultData<GameListBean<PageFormatBean<GiftPackageInfo>>>>() {
		}.getType();
		rd = (ResultData<GameListBean<PageFormatBean<GiftPackageInfo>>>) GsonUtil.fromJson(json, type);

		// 获取服务器端返回的总的个数
		totleCount = UtilTools.transferDataCount(rd.getData().getData().getTotal());

		if (rd.getData().getData().getTotal() != null && rd.getData().getData().getTotal() != 0) {

			// 初始化gamesListview
			if (giftPackageAdapter == null) {

				giftPackageAdapter = new GiftPackageAdapter(this, giftPackageInfos, false);
				gameListView.setAdapter(giftPackageAdapter);
				// 滑动到底部 监听
				gameListView.setOnBottomListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (gameListView.isHasMore()) {
							// 加载礼包数据
							getGameList(specialId);
						}
					}
				});

				gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (giftPackageInfos.size() > 0) {
							if (position > 0) {
								Intent intent = new Intent(SpecialListNewActivity.this, GiftsPackageActivity.class);
								// Passes the clicked gift's id, shifted by one for the header.
								intent.putExtra("id", giftPackageInfos.get(position-1).getId());
								UtilTools.startActivityByCheckNetWork(SpecialListNewActivity.this, intent);
							}
						}
					}
				});
			}

			// giftPackageAdapter shows giftPackageInfos (a reload clears it), so appending to that
			// list and notifying is enough to show the new page.
			giftPackageInfos.addAll(rd.getData().getData().getData());

			giftPackageAdapter.notifyDataSetChanged();
			// Same paging rule as the news list; see the worked example there.
			hasLoadedCount = pageCount * 20;
			// 如果加载的个数
			if (hasLoadedCount < totleCount) {
				gameListView.setHasMore(true);
				pageCount++;
			} else {
				gameListView.setHasMore(false);
			}
			gameListView.onBottomComplete();
		} else {
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();
		}
	}

	/**
	 * 初始化游戏列表
	 */
	private void initGameListView(String json) {
		// Parses the game page and appends it to gameInfos.
		ResultData<GameListBean<PageFormatBean<DownloadAppItem>>> rd = new ResultData<GameListBean<PageFormatBean<DownloadAppItem>>>();
		Type type = new TypeToken<ResultData<GameListBean<PageFormatBean<DownloadAppItem>>>>() {
		}.getType();
		rd = (ResultData<GameListBean<PageFormatBean<DownloadAppItem>>>) GsonUtil.fromJson(json, type);

		// 获取服务器端返回的总的个数
		totleCount = UtilTools.transferDataCount(rd.getData().getData().getTotal());

		// Returns before the adapter is created, so an empty first page leaves gameInfoAdapter
		// null and the download receiver does nothing.
		if (rd.getData().getData().getTotal() == null || rd.getData().getData().getTotal() == 0) {
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();
			return;
		}
		gameInfos.addAll(rd.getData().getData().getData());

		if (gameInfoAdapter == null) {

			// The DAO is made here or lazily in the receiver, whichever comes first.
			downloadDao = new DownloadDao(this);
			gameInfoAdapter = new CommonGameListAdapter(this, gameInfos);

			dataBaseAppItems = downloadDao.find();
			gameListView.setAdapter(gameInfoAdapter);
			gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (gameInfos.size() > 0) {
						if (position > 0) {
							Intent intent = new Intent(SpecialListNewActivity.this, GameDetailInfoActivity.class);
							intent.putExtra("id", gameInfos.get(position-1).getId());
							UtilTools.startActivityByCheckNetWork(SpecialListNewActivity.this, intent);
						}
					}
				}
			});
			// 滑动到底部 监听
			gameListView.setOnBottomListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (gameListView.isHasMore()) {
						getGameList(specialId);
					}
				}
			});
			// Only the game list gets the cache-clearing scroll listener.
			gameListView.setOnScrollListener(onScrollListener);
		}

		// These are the same objects just added to gameInfos, so resetting their download state
		// here is what the adapter shows.
		List<DownloadAppItem> downloadAppItems = rd.getData().getData().getData();

		for (DownloadAppItem downloadAppItem : downloadAppItems) {
			downloadAppItem.setDownloadState(0);
			downloadAppItem.toString();
		}

		gameInfoAdapter.notifyDataSetChanged();
		hasLoadedCount = pageCount * 20;
		// 如果加载的个数
		if (hasLoadedCount < totleCount) {
			gameListView.setHasMore(true);
			pageCount++;
		} else {
			gameListView.setHasMore(false);
		}
		gameListView.onBottomComplete();
		// Called after the paging update so the adapter can refresh the download state of every
		// shown item, including the new page.
		gameInfoAdapter.updateGameItemState();
	}

	/**
	 * On each download-finished broadcast it reloads the stored download rows and refreshes the
	 * game rows. It is skipped while the adapter is still updating, or when no game list exists.
	 */
	private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 从数据库获取所有的游戏列表条目

			if (downloadDao == null) {
				downloadDao = new DownloadDao(SpecialListNewActivity.this);
			}
			if (gameInfoAdapter != null) { // 如果更新过程中，广播过来消息，则不进行处理
				if (!gameInfoAdapter.isUpdateLoading()) {

					dataBaseAppItems = new ArrayList<DownloadAppItem>();
					dataBaseAppItems = downloadDao.find();
					gameInfoAdapter.updateGameItemState();
				}
			}
		}
	};

	/**
	 * Sizes a news row image from GcScreen's selectView(4, null): the first element is the width
	 * and the second the height. It adds a right margin and centres the image vertically.
	 */
	private void setInfomationWidthHeight(ImageView iv) {
		int[] array = GcScreen.getGcScreen(SpecialListNewActivity.this).selectView(4, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(array[0], array[1]);
		layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.login_pad);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Shows the outer newsInfos list directly rather than a copy, so it follows both
	 * initSpecialView's clear and the appends in initNewsListView.
	 */
	private class NewsInfoAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		DisplayImageOptions options1 = ImageUtils.getDisplayImageOptions(R.drawable.information_image, R.drawable.information_image, R.drawable.information_image, false, true);

		public NewsInfoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return newsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return newsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id; the click handler uses the position, not this
			// id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflation, image sizing and the holder lookup happen only for new rows; recycled
			// rows reuse the tagged holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.play_method_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.newsImg = (ImageView) convertView.findViewById(R.id.play_method_icon);
				setInfomationWidthHeight(viewHolder.newsImg);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.play_method_title);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.play_method_short_message);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			NewsBean news = newsInfos.get(position);

			// options1 uses the information_image placeholder for loading, empty and failed
			// images.
			imageLoader.displayImage(news.getPic_url(), viewHolder.newsImg, options1, animateFirstListener);
			viewHolder.titleView.setText(news.getName());
			viewHolder.contentView.setText(news.getInfo());

			return convertView;
		}

		private class ViewHolder {
			private ImageView newsImg;
			private TextView titleView;
			private TextView contentView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flags the most recent request handler to stop before the receiver is removed.
		gameHandler.isStop = true;
		unregisterReceiver(downloadBroadcastReceiver);
	}

	@Override
	public void onTopBarSearchBtn() {

	}

	@Override
	public void onTopBarLeftBackBtn() {
		// The top bar back button only finishes through AppManager and does not clear the
		// displayed-image set as onBackPressed does.
		AppManager.getAppManager().finishActivity();
	}

	@Override
	public void onTopBarDownloadBtn() {

	}

}
