/*
 * Shows the user's points history as a web page. onCreate sets the layout, then initView sets up a
 * title bar with a back button, configures a JavaScript-enabled WebView and loads a URL from
 * getRequestUrl. That URL carries the device MAC, the stored user id and session id, the action
 * code 50041 and a signature made with the stored secret, all read from the "popgame" preferences.
 * Both back paths close the screen through AppManager, and the search and download callbacks do
 * nothing.
 */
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

public class PersonIntegralHistory extends BaseActivity implements TopBar.OnTopBarListener {

    WebView webview;
    TopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_integral_histore_activity);
        initView();
    }

    private void initView() {
        try {
            initTitleBar();
            webview = (WebView) findViewById(R.id.show_integral_history);
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setAppCacheEnabled(true);
            webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webview.setHorizontalScrollBarEnabled(false);
            webview.setVerticalScrollBarEnabled(false);
            webview.setHorizontalScrollbarOverlay(true);
            // A signing failure is only printed by the catch blocks below, leaving the WebView
            // without a page.
            webview.loadUrl(getRequestUrl());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * 拼接带签名的请求url
     */
    private String getRequestUrl() throws NoSuchAlgorithmException, IOException {
        SharedPreferences sp = getSharedPreferences("popgame",
                MODE_PRIVATE);

        String secret = sp.getString("secret", "");
        String ss_id = sp.getString("ss_id", "");
        String mac = UtilTools.getMacAddress(this);
        // Unlike the points mall request, the user id is sent and covered by the signature; a
        // missing id becomes an empty string.
        String user_id = sp.getString("id", "");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mac", mac);
        map.put("id", user_id);
        map.put("ss_id", ss_id);
        map.put("a", "50041");
        // Signs the four entries put so far; sign itself is added afterwards, so it is not part of
        // its own input.
        String sign = SHA.getSignature((HashMap) map, secret);
        map.put("sign", sign);
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        StringBuffer params = new StringBuffer();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            params.append("&" + key + "=" + value);
        }
        // a=50041 appears twice, once in the base and once from the map, whose entries follow as
        // &key=value in HashMap order.
        String url = "http://api.example/i.php?a=50041" + params.toString();
        return url;
    }


    private void initTitleBar() {
        topBar = (TopBar) findViewById(R.id.title);
        topBar.setOnTopBarListener(this);
        topBar.setLeftBnt(R.drawable.back_style);
        topBar.topbarLineImageStatus(false);
        topBar.setCenterText(getString(R.string.person_integral_info));
    }


    @Override
    public void onTopBarLeftBackBtn() {

        AppManager.finishActivity(PersonIntegralHistory.this);
    }

    @Override
    public void onTopBarSearchBtn() {

    }

    @Override
    public void onTopBarDownloadBtn() {

    }

    @Override
    public void onBackPressed() {
        AppManager.finishActivity(PersonIntegralHistory.this);
    }
}
