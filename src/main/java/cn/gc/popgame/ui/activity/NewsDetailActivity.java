/*
 * Shows a news or play-method detail page in a WebView, choosing the title, URL extra and action
 * code from the from_class extra. The request URL is built by signing the parameters with the
 * stored secret, then appending every parameter, the signature included, as query pairs. The page
 * can call back through the news_detail JavaScript object to play a video in an external player or
 * to open a game's detail screen.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.SHA;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class NewsDetailActivity extends BaseActivity implements TopBar.OnTopBarListener{
	
	WebView webview;
	private TopBar topBar;
	/**
	 * From the show_button extra, defaulting to 1; sent to the server as the flag parameter.
	 */
	private int isShowDetailButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_detail_activity);
		
		initView();
	}
	
	/**
	 * @TODO 初始化组建
	 */
	private void initView() {
		String objectId = "";
		//区分经详情和玩法进来---0：新闻详情；1：玩法详情
		int classType = getIntent().getIntExtra("from_class", 0);
		//是否显示底部详情按钮,1:显示 0：隐藏
		isShowDetailButton = getIntent().getIntExtra("show_button", 1);
		
		//设置标题
		initTitleBar(classType);
		
		// A from_class other than 0 or 1 keeps objectId as "" and leaves the title unset, yet the
		// request is still built, with the second action code.
		if(classType == 0) {
			objectId = getIntent().getStringExtra("news_url");
		} else if(classType == 1) {
			objectId = getIntent().getStringExtra("play_method_url");
		} 
		
		webview = (WebView) findViewById(R.id.show_news);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);//支持js
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON); // 支持插件
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setHorizontalScrollBarEnabled(false);//去掉横向滚动条
		webview.setVerticalScrollBarEnabled(false);//去掉竖向滚动条
		webview.setHorizontalScrollbarOverlay(true);
		// Pages reach NewsDetail's annotated methods under the name news_detail.
		webview.addJavascriptInterface(new NewsDetail(), "news_detail");
		try {
			//拼接请求网络的队形url
			webview.loadUrl(getRequestUrl(objectId, classType,isShowDetailButton));
		} catch (NoSuchAlgorithmException e) {
			// If signing or building the URL throws, the stack trace is printed and nothing is
			// loaded.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * @TODO 设置标题显示
	 */
    private void initTitleBar(int type) {
		topBar = (TopBar)findViewById(R.id.title);
	    topBar.setOnTopBarListener(this);
	    topBar.setLeftBnt(R.drawable.back_style);
	    topBar.topbarLineImageStatus(false);
	    if(type == 0) {
		    topBar.setCenterText(getString(R.string.infor_detail));
	    } else if(type == 1) {
		    topBar.setCenterText(getString(R.string.play_method_detail));
	    }
    }
	
    /**
     * @TODO 拼接url
     * @param objectId
     * @param newsType
     * @return
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    private String getRequestUrl(String objectId,int newsType,int isShowDetail)throws NoSuchAlgorithmException, IOException{
    	
    	SharedPreferences sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
    	// A missing secret or ss_id falls back to "", and the signature is still computed with it.
    	String secret = sp.getString("secret", "");
    	String ss_id = sp.getString("ss_id", "");
    	String mac = UtilTools.getMacAddress(this);
    	Map<String , Object> map = new HashMap<String , Object>();
    	map.put("id", objectId);
    	map.put("mac", mac);
    	map.put("flag", isShowDetail+"");
    	map.put("ss_id", ss_id);
    	// a is signed along with the other values and is appended again with the other pairs, so
    	// the final URL carries the action code twice.
    	map.put("a", newsType == 0 ? "50029" : "50028");
    	String sign = SHA.getSignature((HashMap<String , Object>) map, secret);
    	// sign is added only after signing, so it is not part of its own input.
    	map.put("sign", sign);
    	
    	Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();  
        StringBuffer params = new StringBuffer();  
        // Pairs follow HashMap iteration order, which is unspecified; each begins with "&" because
        // the base URL already has "?a=".
        while(it.hasNext()) {  
            Map.Entry<String, Object> entry = it.next();  
            Object key = entry.getKey();  
            Object value = entry.getValue();  
            params.append("&" + key + "=" + value);  
        }
        
		return "http://api.popgame.example/i.php?a=" + (newsType == 0 ? "50029" : "50028") + params.toString();  
    }
    
    private final class NewsDetail {
		@JavascriptInterface
		public void playVideo(String videoUrl) {
			// An empty URL and a URL no installed app can open give the same toast.
			if(StringUtils.isEmpty(videoUrl)) {
				showToast(R.string.video_url_wrong,Toast.LENGTH_SHORT);
			} else {
				// 交给系统的播放器
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(videoUrl), "video/*");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					showToast(R.string.video_url_wrong,Toast.LENGTH_SHORT);
				}
			}
		}
		
		@JavascriptInterface
		public void gameDetail(String id) {
			Intent intent = new Intent(NewsDetailActivity.this, GameDetailInfoActivity.class);
			// The id from the page is passed through unchanged.
			intent.putExtra("id", id);
			startActivity(intent);
		} 
    }

	@Override
	public void onBackPressed() {
		// Hardware back and the top bar's back button use the same AppManager call.
		AppManager.getAppManager().finishActivity();
	}

	@Override
	public void onTopBarLeftBackBtn() {
		AppManager.getAppManager().finishActivity();
	}

	@Override
	public void onTopBarSearchBtn() {
		
	}

	@Override
	public void onTopBarDownloadBtn() {
		
	}
	
}
