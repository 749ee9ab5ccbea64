/*
 * Shows a points-shop item page in a WebView loaded from a signed URL, and exposes a JavaScript
 * object named dkp_shop_detail to that page. When the page calls IsMain, logged-out users are
 * offered the login screen, while logged-in users go on to an exchange confirmation. Confirming
 * sends the exchange request through PersonDKPExchangeHandler. Its reply comes back through
 * viewRefresh to handler, which shows the result as a toast. Both the page URL and the exchange
 * request depend on the "id" extra held in shopId.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.handler.PersonDKPExchangeHandler;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.SHA;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class PersonDKPDetailActivity extends BaseActivity implements
		TopBar.OnTopBarListener {
	private TopBar topBar;
	WebView webview;
	private int isShowDetailButton;
	PersonDKPExchangeHandler exchangeHandler;
	/**
	 * These have the same values as the literal result codes handled in handler.
	 */
	public final int FEEDBACK = 100010;
	public final int FAILFURE = 400;
	String shopId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_dkp_detail_activity);
		initView();
	}
	
	private void initView() {
		shopId = getIntent().getStringExtra("id");
		initTitleBar();
		webview = (WebView) findViewById(R.id.show_news);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAppCacheEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setHorizontalScrollBarEnabled(false);// 水平不显示
		webview.setVerticalScrollBarEnabled(false); // 垂直不显示
		webview.setHorizontalScrollbarOverlay(true);
		// On newer platform levels, only methods marked @JavascriptInterface can be called from
		// the page, which here means IsMain and IsExchange.
		webview.addJavascriptInterface(new DKPShopDetail(), "dkp_shop_detail");
		
		// If signing throws, the stack trace is printed and no page is loaded.
		try {
			webview.loadUrl(getRequestUrl(shopId,isShowDetailButton));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void initTitleBar() {
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getString(R.string.person_dkp_shop_detail_title));
	}

	/**
	 * Builds the page URL: id and action go into a map that is signed with the stored "popgame"
	 * secret, then every entry is appended as &key=value. For id 7 the result looks like
	 * ...?a=50042&a=50042&id=7&sign=..., with the entry order following HashMap iteration.
	 */
	private String getRequestUrl(String shopId,int isShowDetail) throws NoSuchAlgorithmException, IOException {
		String secret = getSharedPreferences("popgame",
				MODE_PRIVATE).getString("secret", "");
		UtilTools.getMacAddress(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", shopId);
		map.put("a", "50042");

		// The signature is computed before sign is put into the map, so it covers only id and a.
		String sign = SHA.getSignature((HashMap<String, Object>) map, secret);
		map.put("sign", sign);
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		StringBuffer params = new StringBuffer();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			params.append("&" + key + "=" + value);

		}

		String url = "http://server.example/i.php?a=50042" + params.toString();
		return url;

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

	/**
	 * DKP商品详情页的JavaScript接口
	 */
	private final class DKPShopDetail {
		/**
		 * sp is read when the bridge object is created; the id and ss_id lookups at confirmation
		 * time still read the current values.
		 */
		SharedPreferences sp  = getSharedPreferences("popgame", MODE_PRIVATE);
		String secret = sp.getString("secret", "");
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void IsMain() {
			if (UtilTools.isLogin(PersonDKPDetailActivity.this)) {
				IsExchange();
			} else {
				CustomDialog exitDialog = new CustomDialog(PersonDKPDetailActivity.this, "你还没有登录，是否登录？|center",
						null, null, null, "是", "否", new CustomDialog.CallBackListener() {
							@Override
							public void callBack() {
								Intent intent = new Intent(
										PersonDKPDetailActivity.this,LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra("activity_jump", true);
								startActivity(intent);
							}

						}, new CustomDialog.CallBackListener() {
							@Override
							public void callBack() {

							}
						});
				exitDialog.show();

			}
		}

		// 确认是否兑换
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void IsExchange() {
			CustomDialog exitDialog = new CustomDialog(PersonDKPDetailActivity.this, "是否进行兑换？|center", null,
					null, null, "是", "否", new CustomDialog.CallBackListener() {
						@Override
						public void callBack() {
							// Takes the user id and session id from the "popgame" preferences at
							// the moment the user confirms.
							Detail(sp.getString("id", ""), shopId, sp.getString("ss_id", ""));
						}
					}, new CustomDialog.CallBackListener() {
						@Override
						public void callBack() {

						}
					});
			exitDialog.show();
		}

		/**
		 * goods_id in the request always comes from shopId; the handler is created on first use
		 * and then reused.
		 */
		public void Detail(String userid, String goods_id, String ss_id) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user_id", userid);
			map.put("goods_id", shopId);
			map.put("ss_id", ss_id);
			if (exchangeHandler == null)
				exchangeHandler = new PersonDKPExchangeHandler(
						PersonDKPDetailActivity.this);
			exchangeHandler.stratAction(map, "50043", "http://server.example/i.php?a=50043");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 builds a new bridge object and runs the login check and confirmation
		// again.
		case 0:// 触发确认兑换dialog
			DKPShopDetail dkp = new DKPShopDetail();
			dkp.IsMain();
			break;
		default:
			break;
		}

	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// As in the other screens, every message must carry a non-null obj, because it is
			// turned into a string before the code is checked.
			String json_data = msg.obj.toString();
			switch (msg.what) {

			// The server message is shown whether or not the status is 1.
			case 100010:
				ResultData<User> results = new ResultData<User>();
				Type t = new TypeToken<ResultData<User>>() {
				}.getType();
				results = (ResultData<User>) GsonUtil.fromJson(json_data, t);

				if (results.getStatus() == 1) {
					toast(results.getMsg());
				} else {
					toast(results.getMsg());					
				}
				break;
			case 400:
				toast(pRes.getString(R.string.request_network_fail));
				break;
			}
		}
	};
	
	/**
	 * Hands a result code and its payload to handler as a Message.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed() {
		AppManager.finishActivity(this);
	}
}
