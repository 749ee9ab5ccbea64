/*
 * Shows one themed list screen, chosen by the "special_id" intent extra, and fetches it in pages
 * of 20 through GameNoProgressHandler. Replies reach the main-thread handler through viewRefresh.
 * The first successful reply builds the top bar, the list and a banner header. The reply's type
 * then decides whether rows are games, gift packages or news, each with its own adapter and
 * backing list. All three share the paging counters, and a bottom listener on the list asks for
 * the next page while the list still reports more data. A download-finished broadcast reloads
 * saved download records and copies their state onto matching game rows by name.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.GameListBean;
import cn.gc.popgame.beans.GiftPackageInfo;
import cn.gc.popgame.beans.NewsBean;
import cn.gc.popgame.beans.PageFormatBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.handler.GiftPackageHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.DropDownListView;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadButtonUtil;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the top bar's listener; only the left back button does anything.
 */
public class SpecialListActivity extends BaseActivity implements
		TopBar.OnTopBarListener {
	TopBar topBar;
	DropDownListView gameListView;
	GameInfoAdapter gameInfoAdapter;
	String specialId;
	GameNoProgressHandler gameHandler;
	/**
	 * Each instance of this screen keeps its own counters. initSpecialView resets only pageCount
	 * to 1; each response overwrites the others.
	 */
	private int pageCount;// 分页
	/**
	 * Holds the server's total converted by UtilTools.transferDataCount; each list method compares
	 * it with the page-based loaded count.
	 */
	private int totleCount = 0;// 数据总条数
	/**
	 * Derived as pageCount * 20 rather than counted from the rows, so a short last page still
	 * counts as a full 20.
	 */
	private int hasLoadedCount = 0;// 当前共加载数据条数
	private CustomDialog cdialog = null;
	DisplayImageOptions options;
	/**
	 * The backing lists only grow: each page is appended, and the adapters read them directly.
	 */
	List<DownloadAppItem> gameInfos = new ArrayList<DownloadAppItem>();
	List<NewsBean> newsInfos = new ArrayList<NewsBean>();
	List<GiftPackageInfo> giftPackageInfos = new ArrayList<GiftPackageInfo>();
	private NewsInfoAdapter newsInfoAdapter;
	private GiftPackageAdapter giftPackageAdapter;
	GiftPackageHandler giftPackageHandler;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DownloadSharePreferenceUtil downloadPreference;
	/**
	 * Saved download records from DownloadDao. They are read when the game adapter is first made
	 * and again on each download-finished broadcast.
	 */
	List<DownloadAppItem> dataBaseAppItems;
	DownloadDao downloadDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_list_layout);
		// This preference object supplies the action string the receiver below listens for.
		downloadPreference = new DownloadSharePreferenceUtil(this,
				"download");

		// 注册广播，用于接收下载完成的消息
		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter.addAction(downloadPreference.getDownloadFinish());
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);

		initSpecialView();
	}

	@SuppressWarnings("deprecation")
	private void initSpecialView() {
		// Paging starts at 1; each list method bumps it only after a page arrives and more remain.
		pageCount = 1;
		specialId = getIntent().getStringExtra("special_id");
		gameHandler = new GameNoProgressHandler(this);
		// These placeholder settings are shared by the game and gift row icons. The news adapter
		// uses its own options1.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loading)
				.showImageForEmptyUri(R.drawable.default_loading)
				.showImageOnFail(R.drawable.default_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		// Without an id no request is made and the screen closes right away.
		if (StringUtils.isEmpty(specialId)) {
			showToast(getString(R.string.data_error), 0);
			AppManager.getAppManager().finishActivity();
		} else {
			getGameList(specialId);
		}

	}

	public void onBackPressed() {
		// Empties the static set of displayed images held by AnimateFirstDisplayListener before
		// the screen closes.
		AnimateFirstDisplayListener.displayedImages.clear();
		AppManager.getAppManager().finishActivity();
		super.onBackPressed();

	}

	/**
	 * Requests page pageCount of the special. The size of 20 must match the 20 used to compute
	 * hasLoadedCount, or paging stops early or late.
	 */
	private void getGameList(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("page", pageCount + "");
		map.put("size", "20");
		gameHandler.stratAction(map, "50010",
				"http://server.example/i.php?a=50010");
	}

	/**
	 * Wraps a result code and payload into a Message so the handler below processes them on the
	 * main thread.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Dispatches on the result code. 100053 is a list page, 400 only hides the loading footer, and
	 * 10055 is the outcome of a gift request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultData<GameListBean> rd = null;
			// msg.obj is read before the switch, so every message, including 400, must carry a
			// non-null payload.
			String json = msg.obj.toString();
			System.out.println(json);
			switch (msg.what) {
			case 100053:
				try {
					rd = new ResultData<GameListBean>();
					Type type = new TypeToken<ResultData<GameListBean>>() {
					}.getType();
					rd = (ResultData<GameListBean>) GsonUtil.fromJson(json,
							type);
					if (rd.getStatus() == 1) {// 请求成功

						// topBar is null only until the first successful reply, so the header,
						// list view and banner are built once. They must exist before the list
						// methods below use gameListView.
						if (topBar == null) {
							initTopView(rd.getData());
						}
						// A success with no data ends paging; the list view exists here because
						// initTopView just ran.
						if (rd.getData() == null) {
							gameListView.setHasMore(false);
							gameListView.onBottomComplete();
							return;
						}
						// Any type other than "1", "2" or "3" leaves the list unchanged. A null
						// type throws and falls into the catch below.
						if (rd.getData().getType().equals("1")) {
							initGameListView(json);
						} else if (rd.getData().getType().equals("2")) {
							initGiftListView(json);
						} else if (rd.getData().getType().equals("3")) {
							initNewsListView(json);
						}
					} else if (rd.getStatus() == 0) {
						showToast(pRes.getString(R.string.request_network_fail),
								1);
						AppManager.getAppManager().finishActivity();
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (gameListView != null) {
						gameListView.setHasMore(false);
						gameListView.onBottomComplete();
					}
				}
				break;
			// hasMore is left as it was, so a later bottom event can request the same page again.
			case 400:
				if (gameListView != null) {
					gameListView.onBottomComplete();
				}
				break;
			case 10055:
				try {
					// The gift reply is read as plain JSON. Status 0 shows a fixed failure text,
					// and status 1 shows the server's own msg.
					JSONObject object = new JSONObject(json);
					if (object.getInt("status") == 0) {
						toast(getString(R.string.get_gift_package_fail));
					} else if (object.getInt("status") == 1) {
						toast(object.getString("msg"));
					}
				} catch (Exception e) {
					// A malformed gift reply also turns off paging on whatever list is showing.
					gameListView.setHasMore(false);
					gameListView.onBottomComplete();
				}
				break;
			default:
				break;
			}
		};

	};

	/**
	 * With a null bean the title falls back to the default string and the banner is hidden. The
	 * header row is still added, so list positions start at 1 for data.
	 */
	private void initTopView(GameListBean gameInfo) {
		// 头部title信息
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(SpecialListActivity.this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(gameInfo == null ? getApplicationContext()
				.getResources().getString(R.string.special_list) : gameInfo
				.getName());
		// 列表
		gameListView = (DropDownListView) findViewById(R.id.special_list_view);
		ImageView imageView = new ImageView(this);
		// The header is added before any adapter is set, which older ListView versions require. It
		// is also why every click handler rejects position 0 and indexes with position - 1.
		gameListView.addHeaderView(imageView);
		// 添加头部信息
		if (gameInfo != null && !StringUtils.isEmpty(gameInfo.getPic_url())) {
			setBannerWidthHeight(imageView);
			DisplayImageOptions options = ImageUtils.getDisplayImageOptions(
					R.drawable.carousel_bg_image, R.drawable.carousel_bg_image,
					R.drawable.carousel_bg_image, true, true);
			imageLoader.displayImage(gameInfo.getPic_url(), imageView, options,
					animateFirstListener);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载新闻列表数据
	 */
	private void initNewsListView(String json) {
		// Unlike the gift and game loaders, this one creates the adapter and listeners before
		// checking the total, so an empty first page still attaches an adapter.
		ResultData<GameListBean<PageFormatBean<NewsBean>>> rd = new ResultData<GameListBean<PageFormatBean<NewsBean>>>();
		Type type = new TypeToken<ResultData<GameListBean<PageFormatBean<NewsBean>>>>() {
		}.getType();
		rd = (ResultData<GameListBean<PageFormatBean<NewsBean>>>) GsonUtil
				.fromJson(json, type);
		totleCount = UtilTools.transferDataCount(rd.getData().getData()
				.getTotal());
		if (newsInfoAdapter == null) {
			newsInfoAdapter = new NewsInfoAdapter(SpecialListActivity.this);
			gameListView.setAdapter(newsInfoAdapter);
			gameListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Position 0 is the banner header, so the data index is arg2 - 1; for
							// example, position 3 opens newsInfos.get(2).
							if (newsInfos.size() > 0 && arg2 > 0) {
								Intent intent = new Intent(
										SpecialListActivity.this,
										NewsDetailActivity.class);
								intent.putExtra("news_url", newsInfos
										.get(arg2 - 1).getId());
								intent.putExtra("from_class", 0);
								UtilTools.startActivityByCheckNetWork(
										SpecialListActivity.this, intent);
							}
						}
					});
			// 列表滚动到底部获取后续列表数据
			gameListView.setOnBottomListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (gameListView.isHasMore()) {
						getGameList(specialId);
					}
				}
			});
		}
		// A null or zero raw total ends paging without touching the list.
		if (rd.getData().getData().getTotal() == null
				|| rd.getData().getData().getTotal() == 0) {// 无数据
			// 隐藏加载提示
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();
		} else {
			// The converted total can still be zero or less even though the raw value was not, so
			// it is checked again.
			if (totleCount > 0) {// 有数据
				newsInfos.addAll(rd.getData().getData().getData());
				newsInfoAdapter.notifyDataSetChanged();
				// With a total of 45, page 1 gives 20 < 45 and page 2 gives 40 < 45, so paging
				// goes on. Page 3 gives 60 ≥ 45, so it stops.
				hasLoadedCount = pageCount * 20;
				if (hasLoadedCount < totleCount) {
					gameListView.setHasMore(true);
					pageCount++;
				} else {
					gameListView.setHasMore(false);
				}
			} else {// 无数据
				gameListView.setHasMore(false);
			}
			// 隐藏加载提示
			gameListView.onBottomComplete();
		}

	}

	/**
	 * 加载礼包列表数据
	 */
	private void initGiftListView(String json) {
		// Parses the same reply again with gift rows as the inner list type.
		ResultData<GameListBean<PageFormatBean<GiftPackageInfo>>> rd = new ResultData<GameListBean<PageFormatBean<GiftPackageInfo>>>();
		Type type = new TypeToken<ResultData<GameListBean<PageFormatBean<GiftPackageInfo>>>>() {
		}.getType();
		rd = (ResultData<GameListBean<PageFormatBean<GiftPackageInfo>>>) GsonUtil
				.fromJson(json, type);
		totleCount = UtilTools.transferDataCount(rd.getData().getData()
				.getTotal());
		if (rd.getData().getData().getTotal() == null
				|| rd.getData().getData().getTotal() == 0) {// 无数据
			// 隐藏加载提示
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();
		} else {// 有数据

			// The adapter and listeners are made only when the first non-empty page arrives, so an
			// empty reply leaves no bottom listener attached.
			if (giftPackageAdapter == null) {
				giftPackageAdapter = new GiftPackageAdapter(
						SpecialListActivity.this);
				gameListView.setAdapter(giftPackageAdapter);
				gameListView.setOnBottomListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (gameListView.isHasMore()) {
							getGameList(specialId);
						}
					}

				});
				gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (giftPackageInfos.size() > 0 && position > 0) {
							Intent intent = new Intent(SpecialListActivity.this,
									GiftsPackageActivity.class);
							intent.putExtra("id", giftPackageInfos.get(
									position - 1).getId());
							UtilTools.startActivityByCheckNetWork(
									SpecialListActivity.this, intent);
						}

					}
				});
			}
			// The adapter reads giftPackageInfos directly, so appending and notifying is enough to
			// show the new rows.
			giftPackageInfos.addAll(rd.getData().getData().getData());
			giftPackageAdapter.notifyDataSetChanged();
			hasLoadedCount = pageCount * 20;
			if (hasLoadedCount < totleCount) {
				gameListView.setHasMore(true);
				pageCount++;
			} else {
				gameListView.setHasMore(false);
			}
			// 隐藏加载提示
			gameListView.onBottomComplete();
		}

	}

	/**
	 * Sends a gift request for the current user. An empty gift id closes the whole screen instead.
	 */
	private void getGiftPackage(String giftId) {
		if (StringUtils.isEmpty(giftId)) {
			toast(getString(R.string.data_error));
			AppManager.getAppManager().finishActivity();
		} else {
			SharedPreferences settings = getSharedPreferences(
					"popgame", Context.MODE_PRIVATE);
			// The user id comes from the "popgame" preferences and is an empty string when none is
			// stored.
			String user_id = settings.getString("id", "");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user_id", user_id);
			map.put("gift_id", giftId);
			// A new GiftPackageHandler is created for every request.
			giftPackageHandler = new GiftPackageHandler(SpecialListActivity.this);
			giftPackageHandler.stratAction(map,
					"50027","http://server.example/i.php?a=50027");
		}
	}

	/**
	 * 加载游戏列表数据
	 */
	private void initGameListView(String json) {
		// Parses the reply with downloadable game items as the inner list type.
		ResultData<GameListBean<PageFormatBean<DownloadAppItem>>> rd = new ResultData<GameListBean<PageFormatBean<DownloadAppItem>>>();
		Type type = new TypeToken<ResultData<GameListBean<PageFormatBean<DownloadAppItem>>>>() {
		}.getType();
		rd = (ResultData<GameListBean<PageFormatBean<DownloadAppItem>>>) GsonUtil
				.fromJson(json, type);
		totleCount = UtilTools.transferDataCount(rd.getData().getData()
				.getTotal());
		if (rd.getData().getData().getTotal() == null
				|| rd.getData().getData().getTotal() == 0) {// 无数据
			// 隐藏加载提示
			gameListView.setHasMore(false);
			gameListView.onBottomComplete();
		} else {// 有数据
			// Rows are appended before the adapter exists. The adapter holds this same list, so
			// later pages show up after notifyDataSetChanged.
			gameInfos.addAll(rd.getData().getData().getData());
			if (gameInfoAdapter == null) {
				downloadDao = new DownloadDao(this);
				gameInfoAdapter = new GameInfoAdapter(SpecialListActivity.this,
						gameInfos);
				// Saved download records are read once here; later refreshes come only from the
				// download broadcast.
				dataBaseAppItems = downloadDao.find();
				gameListView.setAdapter(gameInfoAdapter);
				gameListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (gameInfos.size() > 0 && position > 0) {
									Intent intent = new Intent(
											SpecialListActivity.this,
											GameDetailInfoActivity.class);
									intent.putExtra("id", gameInfos.get(
											position - 1).getId());
									UtilTools.startActivityByCheckNetWork(
											SpecialListActivity.this, intent);
								}
							}
						});
				// 列表滚动到底部获取后续列表数据
				gameListView.setOnBottomListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (gameListView.isHasMore()) {
							getGameList(specialId);
						}

					}

				});
				// Only the game list gets the scroll listener that clears the image memory cache.
				gameListView.setOnScrollListener(onScrollListener);
			}
			List<DownloadAppItem> downloadAppItems = rd.getData().getData()
					.getData();

			// Each new row starts with download state 0. updateGameItemState then replaces it for
			// rows that have a saved record.
			for (DownloadAppItem downloadAppItem : downloadAppItems) {
				downloadAppItem.setDownloadState(0);
				downloadAppItem.toString();
			}

			gameInfoAdapter.notifyDataSetChanged();
			hasLoadedCount = pageCount * 20;
			if (hasLoadedCount < totleCount) {
				gameListView.setHasMore(true);
				pageCount++;
			} else {
				gameListView.setHasMore(false);
			}
			// 隐藏加载提示
			gameListView.onBottomComplete();
			// The merge runs after every page, so rows from earlier pages are refreshed again as
			// well.
			updateGameItemState();
		}

	}

	/**
	 * Sizes a row icon from GcScreen.selectView(3, ...) as {width, height}. RelativeLayout params
	 * are used, so the icon's parent must be a RelativeLayout.
	 */
	private void setIconWidthHeight(ImageView iv) {
		int[] array = GcScreen.getGcScreen(SpecialListActivity.this)
				.selectView(3, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				array[0], array[1]);
		params.rightMargin = (int) (getResources().getDimension(
				R.dimen.login_pad));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	/**
	 * Same as the icon sizing but with selectView(4, ...) and LinearLayout params, for the news
	 * image.
	 */
	private void setInfomationWidthHeight(ImageView iv) {
		int[] array = GcScreen.getGcScreen(SpecialListActivity.this)
				.selectView(4, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				array[0], array[1]);
		params.rightMargin = (int) (getResources().getDimension(
				R.dimen.login_pad));
		params.gravity = Gravity.CENTER_VERTICAL;
		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * 动态修改游戏列表表里游戏的下载状态
	 */
	private void updateGameItemState() {
		// Returns early when there are no saved records or no game adapter, which is the case for
		// gift and news lists.
		if (this.dataBaseAppItems.size() == 0) {
			return;
		}

		if (this.gameInfoAdapter == null) {
			return;
		}

		// Matches saved records to rows by name only. Every row with an equal name gets the
		// record's URL, path, state, package and progress fields, and a later record with the same
		// name overwrites an earlier one.
		for (DownloadAppItem downloadItem : this.dataBaseAppItems) {
			// getItems returns the activity's gameInfos list itself, so these writes change the
			// displayed rows directly.
			List<DownloadAppItem> items = this.gameInfoAdapter.getItems();
			for (DownloadAppItem item : items) {
				if (downloadItem.getName().equals(item.getName())) {
					item.setGame_url(downloadItem.getGame_url());
					item.setFilePath(downloadItem.getFilePath());
					item.setDownloadState(downloadItem.getDownloadState());
					item.setPackageName(downloadItem.getPackageName());
					item.setPercentage(downloadItem.getPercentage());
					item.setProgressCount(downloadItem.getProgressCount());
					item.setCurrentProgress(downloadItem.getCurrentProgress());
				}
			}
		}

		this.gameInfoAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds game rows from the list it was given, which is the activity's gameInfos. Sizing,
	 * images and strings come from the enclosing activity.
	 */
	private class GameInfoAdapter extends BaseAdapter {
		private class ViewHolder {
			ImageView iconImageView;
			TextView titleTextView;
			TextView gameSizeTextView;
			TextView updateDaTextView;
			TextView goodTimesTextView;
			Button downloadButton;
		}

		LayoutInflater mInflater;
		List<DownloadAppItem> gameInfos;
		Context context ;

		public GameInfoAdapter(Context context, List<DownloadAppItem> gameInfos) {
			this.mInflater = LayoutInflater.from(context);
			this.gameInfos = gameInfos;
			this.context = context ;
		}

		@Override
		public int getCount() {
			return gameInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return gameInfos.get(arg0);
		}

		public List<DownloadAppItem> getItems() {
			return gameInfos;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Inflates and caches child views only for a new row; reused rows take their holder
			// from the tag.
			if (contentView == null) {
				contentView = mInflater.inflate(R.layout.game_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iconImageView = (ImageView) contentView
						.findViewById(R.id.game_icon);
				setIconWidthHeight(viewHolder.iconImageView);
				viewHolder.titleTextView = (TextView) contentView
						.findViewById(R.id.game_title);
				viewHolder.gameSizeTextView = (TextView) contentView
						.findViewById(R.id.game_size);
				viewHolder.updateDaTextView = (TextView) contentView
						.findViewById(R.id.update_date);
				viewHolder.goodTimesTextView = (TextView) contentView
						.findViewById(R.id.show_good_times);
				viewHolder.downloadButton = (Button) contentView
						.findViewById(R.id.download_button);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			final DownloadAppItem gameInfo = gameInfos.get(position);
			imageLoader.displayImage(gameInfo.getPic_url(),
					viewHolder.iconImageView, options, animateFirstListener);
			viewHolder.titleTextView.setText(gameInfo.getName());
			viewHolder.updateDaTextView.setText(getApplicationContext()
					.getResources().getString(R.string.time)
					+ UtilTools.formatShowTime(gameInfo.getDate()));
			viewHolder.goodTimesTextView.setText(gameInfo.getZhan());
			viewHolder.gameSizeTextView.setText(getApplicationContext()
					.getResources().getString(R.string.game_kb)
					+ gameInfo.getSize());
			int state = gameInfo.getDownloadState();
			// A new click handler is set on every bind, because a reused row may now show a
			// different item and position.
			viewHolder.downloadButton.setOnClickListener(new DownloadButtonUtil(
					gameInfo, viewHolder.downloadButton, position,
					SpecialListActivity.this, this, false));
			// The button's look is set from the item's current download state, which
			// updateGameItemState may have changed.
			DownloadButtonUtil.setButtonStates(gameInfo,
					SpecialListActivity.this, viewHolder.downloadButton, state,
					this);

			return contentView;
		}
	}

	/**
	 * Binds gift rows straight from the activity's giftPackageInfos list.
	 */
	private class GiftPackageAdapter extends BaseAdapter {
		private class ViewHolder {
			ImageView iconImageView;
			TextView titleTextView;
			TextView gameType;
			TextView giftDate;
			Button downloadButton;
		}

		LayoutInflater mInflater;

		public GiftPackageAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return giftPackageInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return giftPackageInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (contentView == null) {
				contentView = mInflater.inflate(R.layout.gift_package_list_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.iconImageView = (ImageView) contentView
						.findViewById(R.id.game_icon);
				setIconWidthHeight(viewHolder.iconImageView);
				viewHolder.titleTextView = (TextView) contentView
						.findViewById(R.id.game_title);
				viewHolder.giftDate = (TextView) contentView
						.findViewById(R.id.gift_date);
				viewHolder.gameType = (TextView) contentView
						.findViewById(R.id.game_type);
				viewHolder.downloadButton = (Button) contentView
						.findViewById(R.id.download_button);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			final GiftPackageInfo gameInfo = giftPackageInfos.get(position);
			imageLoader.displayImage(gameInfo.getPic_url(),
					viewHolder.iconImageView, options, animateFirstListener);
			viewHolder.titleTextView.setText(gameInfo.getName());
			// The category label is hidden when empty and shown again otherwise, because a reused
			// row may still be hidden from an earlier item.
			if (TextUtils.isEmpty(gameInfo.getGame_cate())) {
				viewHolder.gameType.setVisibility(View.GONE);
			} else {
				viewHolder.gameType.setText(gameInfo.getGame_cate());
				viewHolder.gameType.setVisibility(View.VISIBLE);
			}
			viewHolder.giftDate.setText(getApplicationContext()
					.getResources().getString(R.string.shang_time)
					+ UtilTools.formatShowTime(gameInfo.getDate()));
			viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A user who is not logged in gets a dialog whose confirm button opens
					// LoginActivity with activity_jump set to true, and no gift request is sent.
					if (!UtilTools.isLogin(SpecialListActivity.this)) {
						CustomDialog exitDialog = new CustomDialog(
								SpecialListActivity.this,
								getString(R.string.only_login_user), null, null,
								null, getString(R.string.common_login),
								getString(R.string.common_cancle),
								new CustomDialog.CallBackListener() {
									@Override
									public void callBack() {
										Intent intent = new Intent(
												SpecialListActivity.this,
												LoginActivity.class);
										intent.putExtra("activity_jump",
												true);
										UtilTools
												.startActivityByCheckNetWork(
														SpecialListActivity.this,
														intent);
									}
								}, null);
						exitDialog.show();
						return;
					}
					// For a logged-in user, sends the gift request for this row's id.
					getGiftPackage(gameInfo.getId());
				}
			});

			return contentView;
		}
	}
	
	/**
	 * Binds news rows from the activity's newsInfos, using its own image options with the
	 * information placeholder.
	 */
	private class NewsInfoAdapter extends BaseAdapter {
		private class ViewHolder {
			private ImageView newsImg;
			private TextView titleView;
			private TextView contentView;
		}

		LayoutInflater mInflater;
		DisplayImageOptions options1 = ImageUtils.getDisplayImageOptions(
				R.drawable.information_image, R.drawable.information_image,
				R.drawable.information_image, false, true);

		public NewsInfoAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return newsInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return newsInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (contentView == null) {
				contentView = mInflater.inflate(
						R.layout.play_method_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.newsImg = (ImageView) contentView
						.findViewById(R.id.play_method_icon);
				setInfomationWidthHeight(viewHolder.newsImg);
				viewHolder.titleView = (TextView) contentView
						.findViewById(R.id.play_method_title);
				viewHolder.contentView = (TextView) contentView
						.findViewById(R.id.play_method_short_message);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			NewsBean news = newsInfos.get(position);
			imageLoader.displayImage(news.getPic_url(), viewHolder.newsImg,
					options1, animateFirstListener);
			viewHolder.titleView.setText(news.getName());
			viewHolder.contentView.setText(news.getInfo());
			return contentView;
		}
	}
	/**
	 * The banner uses AbsListView.LayoutParams because it is a direct header child of the list,
	 * and its size comes from selectView(1, ...).
	 */
	private void setBannerWidthHeight(ImageView iv) {
		int[] array = GcScreen.getGcScreen(SpecialListActivity.this)
				.selectView(1, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				array[0], array[1]);
		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	/**
	 * When scrolling stops, the image loader's memory cache is cleared.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (imageLoader != null) {
					imageLoader.clearMemoryCache();
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the list handler as stopped before unregistering the receiver that was registered
		// in onCreate.
		gameHandler.isStop = true;
		unregisterReceiver(downloadBroadcastReceiver);
	}

	@Override
	public void onTopBarLeftBackBtn() {
		// The back button in the top bar closes the screen through AppManager.
		AppManager.getAppManager().finishActivity();
		
	}

	@Override
	public void onTopBarSearchBtn() {
		
		
	}

	@Override
	public void onTopBarDownloadBtn() {
		
		
	}
	/**
	 * On each download-finished broadcast this reloads all saved records and merges them into the
	 * game rows. The DAO is created here if no game list has been built yet.
	 */
	private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (downloadDao == null) {
				downloadDao = new DownloadDao(SpecialListActivity.this);
			}
			dataBaseAppItems = new ArrayList<DownloadAppItem>();
			dataBaseAppItems = downloadDao.find();
			updateGameItemState();
		}
	};
}
