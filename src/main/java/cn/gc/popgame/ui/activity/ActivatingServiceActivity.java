/*
 * Builds a signed request URL from stored credentials and the device MAC address, then loads it
 * into a JavaScript-enabled WebView under a top bar whose back button closes the screen. onCreate
 * sets the layout, wires the top bar, and then configures the WebView and loads the URL.
 * getRequestUrl reads the "secret" and "ss_id" entries from the "popgame" preferences, which are
 * empty strings when unset.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.SHA;
import cn.gc.popgame.utils.UtilTools;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("JavascriptInterface") public class ActivatingServiceActivity extends BaseActivity implements
		 TopBar.OnTopBarListener {
	private TopBar topBar;
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activating_account_service_layout);
		inittopBar();
		initView();
	}

	/**
	 * 页面初始化，及方法初始化
	 */
	private void initView() {
		webview = (WebView) findViewById(R.id.activating_service_layout);
		final WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持打JS
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAppCacheEnabled(true);

		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格，滚动条覆盖在网页上
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollbarOverlay(true);

		try {
			// getRequestUrl runs twice here, once for the log line and once for loading. Each call
			// rereads preferences and recomputes the signature.
			System.out.println("getRequestUrl()::::::::::::::::::::" + getRequestUrl());
			webview.loadUrl(getRequestUrl());
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取url
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	private String getRequestUrl() throws NoSuchAlgorithmException, IOException {
		SharedPreferences sp = getSharedPreferences("popgame", MODE_PRIVATE);
		String secret = sp.getString("secret", "");
		String ss_id = sp.getString("ss_id", "");
		String mac = UtilTools.getMacAddress(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mac", mac);
		map.put("ss_id", ss_id);
		map.put("a", "50081");
		map.put("type", "3");
		// The signature covers only mac, ss_id, a and type, because "sign" is added to the map
		// after signing.
		String sign = SHA.getSignature((HashMap<String, Object>) map, secret);
		map.put("sign", sign);
		// HashMap iteration order is unspecified, so the parameter order in the URL can vary.
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		StringBuffer params = new StringBuffer();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			// Every pair is prefixed with "&" because the base URL already ends in "?a=50081". As
			// a result "a" appears twice, for example
			// "...?a=50081&type=3&a=50081&mac=...&sign=...".
			params.append("&" + key + "=" + value);
		}
		String url = "http://api.example/i.php?a=50081" + params.toString();
		return url;
	}

	/**
	 * 初始化顶层标题栏
	 */
	private void inittopBar() {
		topBar = (TopBar) findViewById(R.id.activating_service_topbar);
		topBar.setOnTopBarListener(this);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.postInvalidate();
		topBar.setCenterText(getApplicationContext().getResources().getString(R.string.free_flow_protrol));
	}

	@Override
	public void onTopBarLeftBackBtn() {
		finish();
	}

	@Override
	public void onTopBarSearchBtn() {

	}

	@Override
	public void onTopBarDownloadBtn() {
	
	}

}
