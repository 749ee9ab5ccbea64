package cn.gc.popgame.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.SHA;
import cn.gc.popgame.utils.UtilTools;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 免流量服务详情：签名的50081网页(type 3，免流量服务)
 */
public class ExamineDetailedActivity extends BaseActivity implements TopBar.OnTopBarListener {
	private TopBar topBar;
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examine_detailed_activity_layout);
		topBar = (TopBar) findViewById(R.id.activating_service_topbar);
		topBar.setOnTopBarListener(this);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.setCenterText(getString(R.string.free_flow_infor));
		webview = (WebView) findViewById(R.id.activating_service_layout);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		try {
			webview.loadUrl(getRequestUrl());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getRequestUrl() throws NoSuchAlgorithmException, IOException {
		SharedPreferences sp = getSharedPreferences("popgame", 0);
		String secret = sp.getString("secret", "");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mac", UtilTools.getMacAddress(this));
		map.put("ss_id", sp.getString("ss_id", ""));
		map.put("a", "50081");
		map.put("type", "3");
		map.put("sign", SHA.getSignature((HashMap<String, Object>) map, secret));
		StringBuffer params = new StringBuffer();
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			params.append("&" + entry.getKey() + "=" + entry.getValue());
		}
		return "http://api.example/i.php?a=50081" + params.toString();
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
}
