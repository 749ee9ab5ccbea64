/*
 * Offers two share targets, Sina Weibo and WeChat Moments, each built as a OnekeyShare with fixed
 * text and an image path read from the "popgame" preferences. A tap starts the share and then
 * finishes the activity through AppManager. Share callbacks either post message codes to the
 * handler for toasts or, when a user is logged in, call commit, which sends the stored id and
 * ss_id to the server through ShareLotteryHandler. The server result comes back through
 * viewRefresh into the same handler. The preferences field sp is assigned inside the share
 * builders, so commit relies on one of them having run first.
 */
package cn.gc.popgame.ui.activity;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.ShareDKP;
import cn.gc.popgame.handler.ShareLotteryHandler;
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

/**
* Title: ShareLotteryActivity
* @Description: 分享抽奖
*/
public class ShareLotteryActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout share_wecat_ll;
	private RelativeLayout share_sina_ll;
	/**
	 * Sina Weibo platform fetched in sharesina and assigned there before any use.
	 */
	private Platform qzone = null;
	
	/**
	 * Created anew on every commit call and released in onDestroy.
	 */
	private ShareLotteryHandler shareDkpHandler;
	private static File imageFile=null;
	/**
	 * Message codes for the handler; because they are final with constant values, they can serve
	 * as switch case labels, and viewRefresh passes them through as msg.what.
	 */
	public final int SHARE_DKP = 100010;	
	public final int FAILFURE=400;
	private String path=null;
	private SharedPreferences sp;
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs the
	 * activity; share callbacks and viewRefresh post here so their toasts run on that thread.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case SHARE_DKP:
				// The payload is the server's JSON text; the TypeToken keeps the generic ShareDKP
				// parameter so Gson fills rd.getData() with a ShareDKP instead of a plain map.
				String json=msg.obj.toString();
				ResultData<ShareDKP> rd = new ResultData<ShareDKP>();
				Type type = new TypeToken<ResultData<ShareDKP>>() {}.getType();
				rd = (ResultData<ShareDKP>) GsonUtil.fromJson(json, type);
				
				// Status 1 counts as accepted: the awarded value goes to
				// UtilTools.showIntegralInContext_Login, and the plain success toast appears only
				// when that returns false; any other status shows the server's msg text.
				if(rd.getStatus() == 1){
					boolean flag = UtilTools.showIntegralInContext_Login(ShareLotteryActivity.this, "分享", rd.getData().getValue());
					if(!flag){
						toast("分享成功");
					}
				}else{
					toast(rd.getMsg());
				}
			break;
		
			case FAILFURE:
				toast(pRes.getString(R.string.request_network_fail));
				break;
				
			// Codes 10 and 11 come from the share callbacks: 10 when a share completed with nobody
			// logged in, 11 on a share error.
			case 10:
				toast("分享成功");
				break;
				
			case 11:
				toast("分享失败");
				break;
				
			// Code 3 expects obj to be a NotificationManager and arg1 the id of the notification
			// to cancel; a null manager is skipped.
			case 3:
				NotificationManager nm=(NotificationManager) msg.obj;
				if(nm!=null)
				{
					nm.cancel(msg.arg1);
				}
				break;	
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		// ShareSDK is initialised before any view can trigger a getPlatform call.
		ShareSDK.initSDK(this);
		initView();
	}

	private void initView()
	{
		share_wecat_ll=(RelativeLayout)this.findViewById(R.id.share_wecat_ll);
		share_sina_ll=(RelativeLayout)this.findViewById(R.id.share_sina_ll);
		share_sina_ll.setOnClickListener(this);
		share_wecat_ll.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Each branch launches its share flow and then finishes this activity through
			// AppManager at once, without waiting for the share callbacks.
			case R.id.share_wecat_ll:
				sharewecat();
				AppManager.finishActivity(ShareLotteryActivity.this);
				break;
				
			case R.id.share_sina_ll:
				sharesina();
				AppManager.finishActivity(ShareLotteryActivity.this);
				break;
				
			default:
				break;
		}
	}
	
	//新浪分享
	private void sharesina()
	{
		//分享到新浪
		qzone =ShareSDK.getPlatform(this, SinaWeibo.NAME);
		// The listener reacts only to completion: when the platform name matches and action is 1
		// it moves on to shareTest, while errors and cancels are ignored.
		qzone.setPlatformActionListener(new PlatformActionListener() 
		{
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) 
			{
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result)
			{
				if (SinaWeibo.NAME.endsWith(platform.getName()) && action == 1) 
				{
					shareTest();
				}
			}
			
			@Override
			public void onCancel(Platform platform, int action) 
			{
			}
		});
		// A session that is already valid shares immediately; otherwise authorize runs and
		// shareTest is reached only through onComplete above.
		if (qzone.isValid()) 
		{
			shareTest();
		}else{
			qzone.authorize();
		}
		
		// The user id and nickname are read from the platform's stored data right after the branch
		// above and printed to standard output.
		String openId = qzone.getDb().getUserId();
		String nickname = qzone.getDb().get("nickname");
		
		System.out.println("openId="+ openId);
		System.out.println("nickname="+ nickname);
	}
	
	/**
	 * Builds the Weibo share with fixed message text and an image from the "photopath" preference,
	 * which is an empty string when unset; silent is false, so the editing screen is shown before
	 * sending.
	 */
	void shareTest(){
        OnekeyShare oks = new OnekeyShare();

        // 通知栏标题
        oks.setNotification(R.drawable.icon, "PopGame");
        
        // Assigned here so that commit, called later from onComplete, can read id and ss_id; the
        // "title" read below discards its result.
        sp = getSharedPreferences("popgame", MODE_PRIVATE);
		sp.getString("title", "");

        oks.setPlatform(SinaWeibo.NAME);
        oks.setText("中奖啦！糖果游戏中心，世界杯抽奖活动，一起来参加吧。http://www.candygame.example");
        String photoPath=sp.getString("photopath", "");
        oks.setImageUrl(photoPath);

        // 是否直接分享（true则直接分享）
        oks.setSilent(false);
        
        // 分享结果的回调
        oks.setCallback(new PlatformActionListener() 
        {
            @Override
            public void onError(Platform platform, int action, Throwable arg2) 
            {
                System.out.println("错误");
                
                Message msg = new Message();
				msg.what = 11;
				handler.sendMessage(msg);
            }

            @Override
            public void onComplete(Platform platform, int action,
                    HashMap<String, Object> arg2) 
            {
            	System.out.println("操作成功");
            	// Logged-in users trigger a server call that reports the share, while others get
            	// message 10 and a success toast; errors post 11 and a cancel only logs.
            	if(UtilTools.isLogin(ShareLotteryActivity.this)){
            	        commit("share");
            		} 
            	else {
					Message msg = new Message();
					msg.what = 10;
					handler.sendMessage(msg);
            		}
            } 

            @Override
            public void onCancel(Platform platform, int action) 
            {
            	System.out.println("退出");
            }
    	});
		//一键分享
		oks.show(this); 
	}
	
	/**
	 * Same flow as the Weibo share, for WeChat Moments, with a title and a link added; a null
	 * platform, or one that is not valid (reported as no usable WeChat client), ends with a toast
	 * and no share.
	 */
	private void sharewecat(){
		 //分享到微信朋友圈
		Platform plat=ShareSDK.getPlatform(this, WechatMoments.NAME);
		if (plat == null) 
		{
            toast("连接问题，分享失败");
        } else 
        {
			if (!plat.isValid()) 
			{
				 //微信客户端不可用
				toast(pRes.getString(R.string.wechat_client_inavailable));
			}else{
				// sp is set only on this valid branch, ahead of any callback that could reach
				// commit; the title and content reads discard their results.
				sp =this.getSharedPreferences("popgame", MODE_PRIVATE);
				sp.getString("title", "");
				sp.getString("content", "");
				String photoPath=sp.getString("photopath", "");
				
		         OnekeyShare oks = new OnekeyShare();
		         // 通知栏标题
		         oks.setNotification(R.drawable.icon, "PopGame");
		         // 标题的内容
		         oks.setTitle("糖果游戏世界杯活动");
		         oks.setText("中奖啦！糖果游戏中心，世界杯抽奖活动，一起来参加吧");
		         oks.setImageUrl(photoPath);
		         oks.setUrl("http://www.candygame.example");//图文
		         oks.setPlatform(WechatMoments.NAME);
		         // 是否直接分享（true则直接分享）
		         oks.setSilent(false);
		         oks.setCallback(new PlatformActionListener() 
		         {
		            @Override
		            public void onError(Platform platform, int action, Throwable arg2)  
		            {
		            	System.out.println("错误");
		            	Message msg = new Message();
		            	msg.what = 11;
		            	handler.sendMessage(msg);
		            }

		            @Override
		            public void onComplete(Platform platform, int action,
		                    HashMap<String, Object> arg2) 
		            {
		            	System.out.println("操作成功");
		            	 if(UtilTools.isLogin(ShareLotteryActivity.this)){
		                     commit("share");
		                 }else{
             				Message msg = new Message();
             				msg.what = 10;
             				handler.sendMessage(msg);
		                 	}
		            }  

		            @Override
		            public void onCancel(Platform platform, int action) 
		            {
		            	System.out.println("失败");
		            }
		        });
		         oks.show(this);
			}
		 }
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(shareDkpHandler!=null)
			shareDkpHandler=null;
	}
	
	/**
	 * Reports the share to the server: a fresh ShareLotteryHandler receives id and ss_id from sp,
	 * the type argument ("share" at every call here), and an action code with its endpoint. sp is
	 * already set because both share builders assign it before showing the share screen.
	 */
	private void commit(String msg) {
		shareDkpHandler = new ShareLotteryHandler(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", sp.getString("id", ""));
		params.put("type", msg);
		params.put("ss_id", sp.getString("ss_id", ""));
		
		shareDkpHandler.stratAction(params, "50059", "http://ops.gamehub.example/i.php?a=50059");
	}
	
	/**
	 * Wraps a flag and its payload in a handler message: SHARE_DKP expects obj to be JSON text,
	 * and FAILFURE shows the network-failure string.
	 */
	public void viewRefresh(int flag, Object obj)
	{
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	/**
	 * Back closes the activity through AppManager instead of using the default behaviour.
	 */
	@Override
	public void onBackPressed()
	{
		AppManager.finishActivity(this);
	}
}
