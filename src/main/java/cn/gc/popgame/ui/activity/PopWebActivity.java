/*
 * Shows a remote page in a WebView under a title bar. The intent's "popweb" integer selects the
 * page type and "popcontent" becomes the title. initView signs the action code and type with the
 * stored "secret" preference and loads the URL carrying that signature, with JavaScript enabled.
 * Back press, the title bar's back button and onClick all close the activity through AppManager.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.SHA;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class PopWebActivity extends BaseActivity  implements View.OnClickListener,TopBar.OnTopBarListener{
	private WebView popweb_webview;
	private TopBar topbar;
	String content;
	private int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popweb);
		initData();
	}
	
	
	
	private void initData() {
		Intent intent = getIntent();
		flag = intent.getIntExtra("popweb", 0);
		content = intent.getStringExtra("popcontent");
		topbar = (TopBar) findViewById(R.id.person_setting_topbar);
		topbar.setCenterText(content);
		topbar.setLeftBnt(R.drawable.selector_back);
		topbar.setOnTopBarListener(this);
		// If signing throws, the exception is printed and no page is loaded.
		try {
			initView();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initView() throws NoSuchAlgorithmException, IOException {
		SharedPreferences sp = getSharedPreferences("popgame",
				Context.MODE_PRIVATE);
		String secret = sp.getString("secret", "");
		popweb_webview = (WebView) findViewById(R.id.popweb_webview);
		WebSettings webSettings = popweb_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		popweb_webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		popweb_webview.setHorizontalScrollBarEnabled(false);//水平不显示小方块
		popweb_webview.setVerticalScrollBarEnabled(false); //垂直不显示小方块
		popweb_webview.setHorizontalScrollbarOverlay(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("a", "50081");
		map.put("type",flag+"");
		// The signature covers exactly the two map entries "a" and "type", so the URL must carry
		// the same two values.
		String sign = SHA.getSignature((HashMap) map, secret);
		popweb_webview.loadUrl("http://games.example/i.php?a=50081&type="
				+ flag + "&" + "sign=" + sign);
		// The "news_detail" interface is added only on API 17 and above, and PopWebDetail declares
		// no methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			popweb_webview.addJavascriptInterface(new PopWebDetail(), "news_detail");
		}
	}

	private final class PopWebDetail {
	}


	@Override
	public void onClick(View v) {
		AppManager.finishActivity(this);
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
	public void onBackPressed() {
		AppManager.finishActivity(this);
	}
}
