/*
 * Lets the user share a stored game to WeChat Moments or Sina Weibo through ShareSDK's one-key
 * share, then closes itself through AppManager. Title, content, image path, link, id and ss_id are
 * read from the "popgame" SharedPreferences, which other screens are expected to fill. Share
 * callbacks do not touch the UI; they post message codes to the handler, which shows toasts. When
 * a share completes and the user is logged in, commit sends a request through ShareDkpHandler, and
 * the server's JSON reply comes back through viewRefresh as SHARE_DKP to show the points earned.
 */
package cn.gc.popgame.ui.activity;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.ShareDKP;
import cn.gc.popgame.handler.ShareDkpHandler;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Local message codes for the handler; SHARE_SUCCESS and SHARE_EXCEPTION are posted by the
	 * share callbacks.
	 */
	private static final int NOTIFICATION_CANCEL = 3;
	private static final int SHARE_SUCCESS = 10;
	private static final int SHARE_EXCEPTION = 11;
	private TextView share_wecat_ll,share_sina_ll;
  private static File imageFile = null;
  private SharedPreferences sp;
  /**
   * Holds the Sina Weibo platform from sharesina, so its listener and the later getDb reads use
   * the same instance.
   */
  private Platform qzone = null;
	/**
	 * Codes that results posted through viewRefresh are expected to carry: SHARE_DKP for the
	 * commit reply, FAILFURE for a failed request.
	 */
	public final int SHARE_DKP = 100010;
	public final int FAILFURE = 400;
	private String path = null;
	/**
	 * Created again on each commit and dropped in onDestroy.
	 */
	private ShareDkpHandler shareDkpHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		// Initialises ShareSDK before any click handler calls getPlatform.
		ShareSDK.initSDK(this);
		initView();
     
	}
	
	private void initView(){
		share_wecat_ll = (TextView)findViewById(R.id.share_wecat_ll);
		share_sina_ll = (TextView)findViewById(R.id.share_sina_ll);

		share_sina_ll.setOnClickListener(this);
		share_wecat_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch starts its share and then finishes this activity through AppManager straight
		// away.
		switch(v.getId()){
			case R.id.share_wecat_ll:
				sharewecat();
				AppManager.finishActivity(ShareActivity.this);
				break;
			case R.id.share_sina_ll:
				sharesina();
				AppManager.finishActivity(ShareActivity.this);
				break;
		}
	}
	
	/**
	 * If the account is not authorised, this starts authorisation and leaves the share to the
	 * listener; otherwise it shares at once.
	 */
	private void sharesina() {
	
		qzone = ShareSDK.getPlatform(ShareActivity.this, SinaWeibo.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// The share starts only when SinaWeibo.NAME ends with the reporting platform's
				// name and action equals 1.
				if(SinaWeibo.NAME.endsWith(platform.getName())&&action==1){
					shareTest();
				}
			
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				
			}
		});
		if (!qzone.isValid()) {
			
			qzone.authorize();
			
		}else{
			shareTest();
		}
			
		// 取授权分享所用数据
		String openId = qzone.getDb().getUserId();
		String nickname = qzone.getDb().get("nickname");
		System.out.println("openId="+openId);
		System.out.println("nickname="+nickname);
	
	}

    
    /**
     * Builds the Weibo share. No setUrl call is made, so the link is put into the text: title "A"
     * and url "u" give "A——" followed by the free_flow_down string and then "u". This also assigns
     * sp, which commit later reads.
     */
    void shareTest(){
    		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, "PopGame");
    sp = getSharedPreferences("popgame", MODE_PRIVATE); 
  	String photopath = sp.getString("photopath", "");
  	String Title = sp.getString("title","");
  	String url = sp.getString("share_url", "");
		// 设置使用新浪微博分享
		oks.setPlatform(SinaWeibo.NAME);
      oks.setText(Title+"——"+getApplicationContext().getResources().getString(R.string.free_flow_down)+url);
		oks.setImageUrl(photopath);
	
		oks.setSilent( false);
		
		// 快捷分享的操作结果通过此回调返回
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
			    Message msg = new Message();
				msg.what = SHARE_EXCEPTION;
			    handler.sendMessage(msg);
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				System.out.println("操作成功");
                 if(UtilTools.isLogin(ShareActivity.this)){
                	commit("share");
                 }else{
              	   Message msg = new Message();
        			msg.what = SHARE_SUCCESS;
        		    handler.sendMessage(msg);
                 }
			
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				System.out.println("退出");
			}
		});
		
		// 启动分享GUI
		oks.show(this);

		
    }
	
	
	/**
	 * Unlike the Weibo path, this does not try to authorise: a null or invalid platform ends it
	 * with a toast.
	 */
	private void sharewecat(){

		Platform plat = null;
   
		String platformToShare = WechatMoments.NAME;
	
	        plat = ShareSDK.getPlatform(ShareActivity.this, platformToShare);
	        if(plat==null){
				 	this.toast(R.string.share_fail);
			 	return ;
				 }
			if(!plat.isValid()){//微信客户端不可用
				this.toast(pRes.getString(R.string.wechat_client_inavailable));
				    return ;
					}
	    
		sp = getSharedPreferences("popgame", MODE_PRIVATE); 
		String Title = sp.getString("title","");
		String Content = sp.getString("content","");
		String photoPath = sp.getString("photopath", "");
		String url = sp.getString("share_url", "");
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, "PopGame");
		// For WeChat the suffixed title, the content text and the link each go into their own
		// field.
		oks.setTitle(Title+"——"+getApplicationContext().getResources().getString(R.string.free_flow_down));
		oks.setText(Content);
		oks.setImageUrl(photoPath);
		// The link is set only when the stored value is not empty.
		if(!url.equals("")){
			oks.setUrl(url);
		}
		oks.setPlatform(WechatMoments.NAME);
		oks.setSilent( false);
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				System.out.println("错误");
				Message msg = new Message();
				msg.what = SHARE_EXCEPTION;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				System.out.println("操作成功");
				 if(UtilTools.isLogin(ShareActivity.this)){
	                	commit("share");
	                 }else{
	              	   Message msg = new Message();
	        			msg.what = SHARE_SUCCESS;
	        		    handler.sendMessage(msg);
	                 }
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				System.out.println("失败");
			}
		});
		
		// 启动分享GUI
		oks.show(this);

			}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(shareDkpHandler!=null){
			shareDkpHandler = null;
		}
	}
	
	/**
	 * Needs sp to have been assigned already, which the share method that started the share has
	 * done. It sends the stored id, the given type and ss_id to action "50059".
	 */
	private void commit(String type){
        shareDkpHandler = new ShareDkpHandler(this);
	     Map<String,Object> map = new HashMap<String,Object>();
	  	   map.put("id",sp.getString("id", ""));
	  	   map.put("type", type);
	  	   map.put("ss_id", sp.getString("ss_id", ""));
	       shareDkpHandler.stratAction(map, "50059", "http://api.example/i.php?a=50059");
	}
	/**
	 * Entry point for request results: wraps the flag and payload in a Message so the handler
	 * deals with them.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * All user feedback for sharing is shown from here.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			String json = null;
			switch (msg.what) {
			
			case FAILFURE:
				ShareActivity.this.toast(pRes.getString(R.string.request_network_fail));
				break;
			case SHARE_SUCCESS:
				ShareActivity.this.toast(R.string.share_success);
				
				break;
			case SHARE_EXCEPTION:
				ShareActivity.this.toast(R.string.share_exception);
				break;
			// Status 1 passes the reward value to showIntegralInContext_Login with the share_text
			// label, and shows a plain success toast only if that call returns false. Any other
			// status shows the server's message.
			case SHARE_DKP:
				json = msg.obj.toString();
			    ResultData<ShareDKP> resultData = new ResultData<ShareDKP>();
				Type type = new TypeToken<ResultData<ShareDKP>>() {}.getType();
				resultData = (ResultData) GsonUtil.fromJson(json, type);
				if(resultData.getStatus()==1){
					boolean flag=UtilTools.showIntegralInContext_Login(ShareActivity.this,getApplicationContext().getResources().getString(R.string.share_text), resultData.getData().getValue());
					if(!flag)
					ShareActivity.this.toast(R.string.share_success);
			
			    }else{
				    ShareActivity.this.toast(resultData.getMsg());
			    }
				break;
          // Expects a NotificationManager in obj and the notification id in arg1.
          case NOTIFICATION_CANCEL:
			NotificationManager n = (NotificationManager) msg.obj;
			if (n != null) {
				n.cancel(msg.arg1);
			}
	        break;
			}
			
			
		}

		
	};
	/**
	 * Back closes the screen through AppManager rather than the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		 AppManager.finishActivity(ShareActivity.this);
	
		}
}
