/*
 * Shows a banner's web page in a WebView and lets that page start game downloads through a
 * JavaScript bridge. onCreate reads the BannerBean from the intent and builds the helpers.
 * onResume then builds a signed URL from shared preferences and loads it, exposing PopWebDetail to
 * the page as "activity_download". When the page calls downloadGame, a logged-in user's game ID
 * goes to startDownload, which acts on the stored download record for that ID. Replies passed to
 * viewRefresh run in handler; a 100037 reply with game details stores a new record and calls
 * startDownload again.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.BannerBean;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.GameDetailBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.download.DownloadExecutorService;
import cn.gc.popgame.handler.DCPersonInfoHandler;
import cn.gc.popgame.handler.GameHandler;
import cn.gc.popgame.handler.GetGameDownloadUrlHanlder;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.PackageUtils;
import cn.gc.popgame.utils.SHA;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonActiviteIntroduced extends BaseActivity implements TopBar.OnTopBarListener {
	private WebView popweb_webview;
	TopBar topbar;
	BannerBean bean;
	List<String> gameIDList;
	private GameHandler gameHandler;
	private GetGameDownloadUrlHanlder gameDownloadHandler;
	private DownloadDao downloadDao;
	/** 下载的游戏ID **/
	String downloadGameID;
	private DCPersonInfoHandler personinfoHandler;
	private DownloadSharePreferenceUtil downloadPreference;

	/**
	 * Turns every message's obj into a string and closes the progress dialog before branching on
	 * msg.what. Parse errors in the 100037 branch are only printed, so the user gets no feedback.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			System.out.println(json);
			dismissDialog();
			switch (msg.what) {
			case 400:
				toast(getString(R.string.request_network_fail));
				break;
			case 100037:
				ResultData<GameDetailBean> rd = new ResultData<GameDetailBean>();
				try {
					Type type = new TypeToken<ResultData<GameDetailBean>>() {
					}.getType();
					rd = GsonUtil.gson.fromJson(json, type);
					// Status 1 with data builds a fresh record in state 0. Status 1 with null data
					// shows the game-gone toast. Status 0 shows the network-failure toast, and any
					// other status does nothing.
					if (rd.getStatus() == 1) {
						if (rd.getData() == null) {
							toast(getString(R.string.game_dismiss));
							return;
						}

						GameDetailBean gameDetail = rd.getData();
						DownloadAppItem downloadAppItem = new DownloadAppItem();
						downloadAppItem.setName(gameDetail.getName());
						// The record takes its ID from downloadGameID rather than from the reply,
						// so downloadGame must have stored the ID before this reply arrives.
						downloadAppItem.setId(downloadGameID);
						downloadAppItem.setPic_url(gameDetail.getPic_url());
						downloadAppItem.setDownloadState(0);
						downloadAppItem.setSize(gameDetail.getSize());
						downloadAppItem.setVersion(gameDetail.getVersion());
						downloadDao.add(downloadAppItem);
						toast(getApplicationContext().getResources().getString(R.string.begin_download) + gameDetail.getName());
						// The record just added in state 0 is none of 2, 4 or 6, so startDownload
						// reaches its last branch. It then requests a download URL if game_url is
						// empty, instead of asking for game details again.
						startDownload(downloadGameID);

						return;
					} else if (rd.getStatus() == 0) {
						toast(getString(R.string.request_network_fail));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popweb);
		initData();
	}

	private void initData() {
		initTopbar();
		// bean may be null here; createRequestUrl then returns an empty string.
		bean = (BannerBean) getIntent().getSerializableExtra("bean");
		downloadDao = new DownloadDao(this);
		gameHandler = new GameHandler(this);
		downloadPreference = new DownloadSharePreferenceUtil(
				CommonActiviteIntroduced.this, "download");
		gameIDList = new ArrayList<String>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the activity reloads the page and registers the
		// bridge again.
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initView() {
		try {
			popweb_webview = (WebView) findViewById(R.id.popweb_webview);
			WebSettings webSettings = popweb_webview.getSettings();
			// 设置WebView属性，能够执行Javascript脚本
			webSettings.setJavaScriptEnabled(true);
			// 设置字符集
			webSettings.setDefaultTextEncodingName("utf-8");

			/** 开启缓存 **/
			webSettings.setAppCacheEnabled(true);

			/** 缩放到合适的屏幕 **/

			webSettings.setLoadWithOverviewMode(true);

			popweb_webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，滚动条覆盖在网页上

			popweb_webview
					.setHorizontalScrollBarEnabled(false);// 水平不显示

			popweb_webview.setVerticalScrollBarEnabled(false); // 垂直不显示

			popweb_webview.setHorizontalScrollbarOverlay(true);
			// The page reaches PopWebDetail.downloadGame under the name activity_download.
			popweb_webview.addJavascriptInterface(new PopWebDetail(),
					"activity_download");
			popweb_webview.loadUrl(createRequestUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 终极url拼装 */
	private String createRequestUrl() throws NoSuchAlgorithmException,
			IOException {
		if (bean != null) {
			SharedPreferences sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
			String secret = sp.getString("secret", "");
			String gamesID = UtilTools.getInstallGamesID(CommonActiviteIntroduced.this);
			String activityID = bean.getId();

			Map<String, String> map = new HashMap<String, String>();

			// The action string is split on '|'; for "ins_gid|x" only the ins_gid entry adds a
			// parameter, the installed game IDs.
			String requestTag = bean.getInfo().getA();
			String[] actions = bean.getInfo().getAction().split("\\|");

			for (String action : actions) {
				if (action.equals("ins_gid"))
					map.put(action, gamesID);
			}

			map.put("iss_id", activityID);
			map.put("a", requestTag);
			// Device and session fields go in after iss_id and a, so a duplicate key from
			// returnCustommMap overwrites the earlier value.
			map.putAll(returnCustommMap());
			// The signature covers every parameter except sign itself, which is added only
			// afterwards.
			String sign = SHA.getSignature((HashMap<String, String>) map,
					secret);
			map.put("sign", sign);

			// HashMap gives no fixed order, so parameters appear in any order. Because the map
			// also holds "a", the value appears twice, e.g. "?a=5&a=5&iss_id=7&...&sign=abc&".
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			StringBuffer paramStringBuffer = new StringBuffer();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();

				paramStringBuffer.append(String.valueOf(key) + "="
						+ String.valueOf(value) + "&");
			}
			String url = "http://api.service.example/i.php?a=" + requestTag + "&"
					+ paramStringBuffer.toString();
			// Drops the trailing '&' left by the loop.
			url = url.substring(0, url.length() - 1);
			return url;
		}

		return "";
	}

	/**
	 * Missing preferences become empty strings; device is always "1".
	 */
	private Map<String, String> returnCustommMap() {
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferences sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
		String ss_id = sp.getString("ss_id", "");
		String opcode = sp.getString("opcode", "");
		String mac = UtilTools.getMacAddress(CommonActiviteIntroduced.this);
		map.put("ss_id", ss_id);
		map.put("mac", mac);
		map.put("device", "1");
		map.put("device_id", sp.getString("device_id", ""));
		map.put("opcode", opcode);
		map.put("user_id", sp.getString("id", ""));
		String sdkversion = UtilTools
				.getVERSIONSDK(CommonActiviteIntroduced.this);
		map.put("sdkversion", sdkversion);
		return map;
	}

	/**
	 * 游戏开始下载
	 * 
	 * @param downloadId
	 */
	private void startDownload(String downloadId) {

		// When downloading is not allowed, the call does nothing and shows no message.
		if (UtilTools.getAllowDownloadState(this)) {
			DownloadAppItem downloadAppItem = downloadDao.getFirstDownload(downloadId);
			if (downloadAppItem == null) {
				getGameDetail(downloadId);
			} else {
				if (downloadAppItem.getDownloadState() == 2
						|| downloadAppItem.getDownloadState() == 4) {
					// 如果当前游戏的下载状态是暂停或者正在下载, 则提示正在下载
					Toast.makeText(
							this,
							downloadAppItem.getName()
									+ getApplicationContext().getResources()
											.getString(R.string.downloading),
							Toast.LENGTH_SHORT).show();
				} else if (downloadAppItem.getDownloadState() == 6) {
					// 安装游戏
					try {
						// A state of 6 means a finished file. If the package name was never
						// stored, it is read from the APK archive and saved. Any exception here,
						// or during install, shows a toast and deletes the downloaded file.
						String packageName = downloadAppItem.getPackageName();
						if (StringUtils.isEmpty(packageName)) {
							PackageManager pm = getPackageManager();
							PackageInfo info = pm.getPackageArchiveInfo(
									downloadAppItem.getFilePath(),
									PackageManager.GET_ACTIVITIES);
							downloadAppItem
									.setPackageName(info.packageName);
							downloadDao.update(downloadAppItem);
						}
						int installCode = PackageUtils.install(
								CommonActiviteIntroduced.this,
								downloadAppItem.getFilePath());
						// When the install returns any code other than 1,
						// UtilTools.getGameDownLoadUrl is called with the record's ID and "3".
						if (installCode != 1) {
							UtilTools.getGameDownLoadUrl(
									downloadAppItem.getId(),
									this, "3");
						}
					} catch (Exception e) {
						Toast.makeText(CommonActiviteIntroduced.this, "安装失败，请重新下载",
								Toast.LENGTH_SHORT).show();
						DownloadExecutorService.deleteDownloadFile(
								CommonActiviteIntroduced.this, downloadAppItem);
					}

				} else {
					// 设置正在下载
					if (TextUtils.isEmpty(downloadAppItem.getGame_url())) {
						// 重新获取download_url
						getGameDownLoadUrl(downloadAppItem);
					} else {
						// State 4 is saved before the service starts, so a repeated tap hits the
						// already-downloading branch instead of starting a second service.
						downloadAppItem
								.setDownloadState(4);
						downloadDao.update(downloadAppItem);
						// 启动下载服务，开始正式下载
						Intent intent = new Intent();
						intent.setAction(GcConstant.DOWNLOAD_SERVICE);
						intent.putExtra(GcConstant.DOWNLOAD_ITEM,
								downloadAppItem);
						startService(intent);
						// The broadcast action is whatever download type the "download" preference
						// holds.
						sendBroadcast(new Intent()
								.setAction(downloadPreference.getDownloadType()));
					}
				}
			}
		}
	}

	/**
	 * Requests game details (action 50019) for an ID that has no download record.
	 */
	private void getGameDetail(String gameId) {
		String url = "http://api.service.example/i.php?a=50019";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", gameId);
		gameHandler.stratAction(map, "50019", url);
	}

	/**
	 * Requests a fresh download URL (action 50003) with flag 0 and the stored user ID. A new
	 * handler is bound to this appItem on each call.
	 */
	private void getGameDownLoadUrl(DownloadAppItem appItem) {
		String url = "http://api.service.example/i.php?a=50003";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", appItem.getId());
		map.put("flag", "0");
		map.put("user_id", new SharePreferenceUtil(this,
				"person").getUserID());
		gameDownloadHandler = new GetGameDownloadUrlHanlder(this, appItem);
		gameDownloadHandler.stratAction(map, "50003",
				url);
	}

	/**
	 * 添加title
	 */
	private void initTopbar() {
		topbar = (TopBar) findViewById(R.id.person_setting_topbar);
		topbar.setCenterText(getApplicationContext().getResources().getString(R.string.new_active));
		topbar.setLeftBnt(R.drawable.selector_back);
		topbar.setOnTopBarListener(this);
	}

	/**
	 * Wraps a result code and payload in a Message so handle processing runs on handler's thread
	 * rather than the caller's.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public void onTopBarLeftBackBtn() {
		AppManager.finishActivity(this);
	}

	@Override
	public void onTopBarSearchBtn() {
	}

	@Override
	public void onTopBarDownloadBtn() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends the exit statistics request each time the activity is destroyed.
		visitPersonInfo();
	}

	/**
	 * 退出统计
	 */
	private void visitPersonInfo() {
		SharedPreferences sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		String url = "http://api.service.example/i.php?a=50050";
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		// The statistics handler is created once and reused on later calls.
		if (personinfoHandler == null) {
			personinfoHandler = new DCPersonInfoHandler(
					this, null);
		}
		personinfoHandler.stratAction(map, "50050", url);
	}

	/** 供网页调用的下载游戏接口 **/
	private final class PopWebDetail {

		@JavascriptInterface
		public void downloadGame(final String gameID) {
			// The page calls this on the WebView's JavaScript thread, not the main thread.
			Log.i("11111", "gameID" + gameID);

			// A user who is not logged in gets a dialog whose confirm button opens LoginActivity
			// with activity_jump set. The download is not started, so the page must call again
			// after login.
			if (!UtilTools.isLogin(CommonActiviteIntroduced.this)) {
				CustomDialog exitDialog = new CustomDialog(
						CommonActiviteIntroduced.this, getString(R.string.only_login_user_integral), null, null, null,
						getString(R.string.common_login),
						getString(R.string.common_cancle),
						new CustomDialog.CallBackListener() {
							@Override
							public void callBack() {
								Intent loginIntent = new Intent(
										CommonActiviteIntroduced.this,
										LoginActivity.class);
								loginIntent.putExtra("activity_jump", true);
								UtilTools
										.startActivityByCheckNetWork(
												CommonActiviteIntroduced.this,
												loginIntent);
							}
						}, null);
				exitDialog.show();
				return;
			}
			// Kept so the later game-detail reply can label the new record with this ID.
			downloadGameID = gameID;
			startDownload(gameID);
		}
	}

}
