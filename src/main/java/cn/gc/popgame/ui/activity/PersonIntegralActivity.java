/*
 * Shows the points mall as a web page and reacts to its top bar. onCreate sets the layout, then
 * initView sets up the title bar, configures a WebView with JavaScript on, and registers
 * IntegralCenter so the page can open an item's detail screen. It then loads a URL that
 * getRequestUrl signs with the secret and session id kept in the "popgame" preferences. The top
 * bar's right button opens the points history for a logged-in user and otherwise offers to go to
 * the login screen. Both back paths close the screen through AppManager.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.view.CustomDialog;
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
 * 积分商城
 */
@SuppressLint("JavascriptInterface")
public class PersonIntegralActivity extends BaseActivity implements TopBar.OnTopBarListener {

    WebView webview;

    TopBar topBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_integral_activity);
        initView();
    }


    private void initView() {

        try {
            initTitleBar();
            webview = (WebView) findViewById(R.id.show_integral_center);
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setAppCacheEnabled(true);
            webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webview.setHorizontalScrollBarEnabled(false);
            webview.setVerticalScrollBarEnabled(false);
            webview.setHorizontalScrollbarOverlay(true);
            // Exposes IntegralCenter to page scripts under the name integral_center, so a page
            // call such as integral_center.jumpIntoDetail(id) reaches the method below; this only
            // works because JavaScript is enabled above.
            webview.addJavascriptInterface(new IntegralCenter(), "integral_center");
            // If signing throws, control jumps to the catch blocks, which only print the trace, so
            // the WebView is left without a page.
            webview.loadUrl(getRequestUrl());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * 提供给网页调用的接口
     */
    private final class IntegralCenter {

        @JavascriptInterface
        public void jumpIntoDetail(String id) {
            // Runs when the page calls it and passes the page's id string unchanged as the "id"
            // extra to the detail screen.
            Intent intent = new Intent(PersonIntegralActivity.this, PersonDKPDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

    }


    /**
     * 拼接带签名的请求url
     */
    private String getRequestUrl() throws NoSuchAlgorithmException, IOException {
        SharedPreferences sp = getSharedPreferences("popgame",
                MODE_PRIVATE);

        // Both values default to an empty string when absent, so a URL is still built and signed,
        // just with empty fields.
        String secret = sp.getString("secret", "");
        String ss_id = sp.getString("ss_id", "");
        String mac = UtilTools.getMacAddress(this);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mac", mac);
        map.put("ss_id", ss_id);
        map.put("a", "50040");

        // The signature covers only mac, ss_id and a; sign is put afterwards, so it is not part of
        // its own input.
        String sign = SHA.getSignature((HashMap) map, secret);
        map.put("sign", sign);
        // Each map entry becomes "&key=value" in HashMap iteration order, which is not fixed, and
        // values are appended as they are.
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();

        StringBuffer params = new StringBuffer();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            params.append("&" + key + "=" + value);
        }
        // The base already holds a=50040 and the map's own a entry is appended again, giving for
        // example ...?a=50040&ss_id=S&sign=X&mac=M&a=50040 with the trailing pairs in some order.
        String url = "http://api.example/i.php?a=50040" + params.toString();
        return url;
    }


    private void initTitleBar() {
        topBar = (TopBar) findViewById(R.id.title);
        topBar.setOnTopBarListener(this);
        topBar.setLeftBnt(R.drawable.back_style);
        topBar.setDownloadBtn(R.drawable.selector_integral_detail_button);
        topBar.topbarLineImageStatus(false);
        topBar.setCenterText(getString(R.string.person_integral_commercial));

    }

    @Override
    public void onTopBarLeftBackBtn() {
        AppManager.finishActivity(PersonIntegralActivity.this);
    }

    @Override
    public void onTopBarSearchBtn() {

    }

    @Override
    public void onTopBarDownloadBtn() {
        // 判断是否有登录,如果没有登录就弹出提示登录对话框
        if (!UtilTools.isLogin(PersonIntegralActivity.this)) {
            CustomDialog exitDialog = new CustomDialog(
                    PersonIntegralActivity.this,// 上下文
                    getApplicationContext().getResources()
                            .getString(R.string.is_login), null, null, null,
                    getApplicationContext().getResources().getString(
                            R.string.yes),
                    getApplicationContext().getResources().getString(
                            R.string.no), new CustomDialog.CallBackListener() {

                @Override
                public void callBack() {
                    // 跳转到登录界面
                    Intent intent = new Intent(PersonIntegralActivity.this,
                            LoginActivity.class);
                    // REORDER_TO_FRONT brings an existing LoginActivity to the top of the task
                    // instead of starting a second instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("activity_jump", true);
                    startActivity(intent);
                }
            }, null);
            exitDialog.show();
        } else {//跳转到DKP历史纪录界面
            startActivity(new Intent(PersonIntegralActivity.this, PersonIntegralHistory.class));
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through AppManager, the same as the top-left button.
        AppManager.finishActivity(PersonIntegralActivity.this);
    }

}
