/*
 * Hosts the main screen: a sliding menu with PersonInfoFragment on the right and RadioGroupView in
 * the center, both registered with the application object. When the network is open at creation it
 * asks for an app secret. The GET_GAME_SECRET branch of handler decodes the secret and stores it
 * with ss_id and mall, and only then checks for updates and, for a logged-in user, requests
 * profile data; a failure there finishes all activities. Messages 6999 and 6991 pass a string to
 * the center fragment's download and user top-bar buttons.
 */
package cn.gc.popgame.ui.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.handler.CheckAppUpdateHandler;
import cn.gc.popgame.handler.DCPersonInfoHandler;
import cn.gc.popgame.handler.NewDownLoadBntReceiver;
import cn.gc.popgame.handler.StartHandler;
import cn.gc.popgame.handler.UserMessAgeReceiver;
import cn.gc.popgame.ui.view.SlidingMenus;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.Base64Coder;
import cn.gc.popgame.utils.DesEnryption;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity{
	/**
	 * Static so other pages can reach the menu; onDestroy clears it only while it still points at
	 * this instance's view.
	 */
	public static SlidingMenus slidingMenu;
	PersonInfoFragment rightFragment;//侧滑动菜单
	RadioGroupView viewPageFragment;
	UserMessAgeReceiver topbntReceiver;
	/**
	 * What value of the secret-response message, the only value the JSON branch of handler
	 * handles.
	 */
	public final int GET_GAME_SECRET=10000;
	NewDownLoadBntReceiver bntReceiver;
	private StartHandler shandler;
	
	private CheckAppUpdateHandler checkAppUpdateHandler;//版本更新
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	//获取用户信息
		DCPersonInfoHandler personinfoHandler;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 访问服务器获取用户信息
	 */
	private void commonVisitPersonInfo() {
		String  userId  = getSharedPreferences("popgame",MODE_PRIVATE).getString("id", "");
		// Profile data is requested only when the user is logged in and a user id is stored.
		if(UtilTools.isLogin(HomeActivity.this)&&!TextUtils.isEmpty(userId)){
			//当前用户已经登录且已经获取到用户信息
			visitPersonInfo();
		}
	}
	/**
	 * 访问服务器请求个人信息
	 */
	private void visitPersonInfo(){
	
		SharedPreferences sp=getSharedPreferences("popgame", MODE_PRIVATE);
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		// Created on demand here, though initView already sets it, so it is never null after
		// onCreate.
		if (personinfoHandler==null) {
			personinfoHandler=new DCPersonInfoHandler(HomeActivity.this,null);
		}
		personinfoHandler.stratAction(map, "50050", "http://api.gamehall.example/i.php?a=50050");
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null skips restoring saved fragment state; initView builds both fragments fresh
		// on each creation.
		super.onCreate(null);
		setContentView(R.layout.main_slide_view);
		initView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isRunning", true);
	}

	private void initView() {
		slidingMenu=(SlidingMenus) findViewById(R.id.slidingMenu);
		// The right and center views are inflated into the menu before the transaction puts the
		// fragments into right_frame and center_frame.
		slidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame, null));
		slidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
		
		PopGameApplication popgame=(PopGameApplication) getApplication();
		personinfoHandler=new DCPersonInfoHandler(HomeActivity.this,null);
		//初始化SlidingMenu
		popgame.setSlidingMenu(slidingMenu);
		//初始化FragmentActivity
		popgame.setFragmentActivity(HomeActivity.this);
		
		checkAppUpdateHandler=new CheckAppUpdateHandler(HomeActivity.this,null);
		shandler=new StartHandler(this);
		
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction t=fm.beginTransaction();
		rightFragment=new PersonInfoFragment();
		t.replace(R.id.right_frame, rightFragment);
		
		viewPageFragment=new RadioGroupView(slidingMenu);
		t.replace(R.id.center_frame, viewPageFragment);
		t.commit();
		
		bntReceiver=new NewDownLoadBntReceiver(this);
		bntReceiver.registerAction("cn.gc.sendNewDownloadMsg");
		topbntReceiver=new UserMessAgeReceiver(this);
		topbntReceiver.registerAction("cn.gc.sendMESSAGEDownloadMsg");
		sp=getSharedPreferences("popgame", MODE_PRIVATE);
		editor=sp.edit();
		
		// Without network the secret is never requested, so the update check and profile request
		// never start.
		if(UtilTools.isOpenNetwork(this)){
			getsecret();
		}
	}
	
	 
	private void changeTopbarDownloadbnt(String action){
		viewPageFragment.isShowDownLoadBnt(action);
	}
	
	private void changeTopbarUserBnt(String action){
		viewPageFragment.ischangeTopbarUserBnt(action);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check stops a destroyed instance from clearing a menu that a newer HomeActivity has
		// already set.
		if (slidingMenu == findViewById(R.id.slidingMenu)) {
			slidingMenu = null;
		}
		PopGameApplication popgame=(PopGameApplication) getApplication();
		// The application references are cleared only while they still point at this instance.
		if (popgame.getFragmentActivity() == this) {
			popgame.setFragmentActivity(null);
			popgame.setSlidingMenu(null);
		}
		// Any exception from unregistering either receiver is printed and ignored, so destruction
		// goes on.
		try {
			unregisterReceiver(bntReceiver);
			unregisterReceiver(topbntReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 检查更新是否要更新软件
	 */
	private void update(){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("version", UtilTools.getVersion(this)+"");
		map.put("device_id", UtilTools.getIMEI(this));
		map.put("phone", UtilTools.getPhone(this));
		checkAppUpdateHandler.stratAction(map, "50060", "http://api.gamehall.example/i.php?a=50060");
	}
	

	/**
	 * 获取应用密钥
	 */
	private void getsecret(){
		Map<String, Object> map=new HashMap<String, Object>();
		// The secret request sends an empty parameter map.
		shandler.stratAction(map, "50100", "http://api.gamehall.example/i.php?a=50100");
	}
	
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6999:
				String msgString=(String) msg.obj;
				changeTopbarDownloadbnt(msgString);
				break;
				
			case 6991:
				String userString=(String) msg.obj;
				changeTopbarUserBnt(userString);
				break;
			// Status 1 stores the decoded secret and ss_id and saves mall, then triggers the
			// update check and profile request; any other status or a JSON error shows a toast and
			// finishes every activity.
			case GET_GAME_SECRET:
				try {
					String ss_id="";
					JSONObject jobj=new JSONObject((String) msg.obj);
					int status=jobj.getInt("status");
					if(status==1){
						String secret=jobj.getJSONObject("data").getString("secret");
						secret=encoderAppInfo(secret);
						editor.putString("secret", secret);
						ss_id=jobj.getJSONObject("data").getString("ss_id");
						String mall=jobj.getJSONObject("data").getString("mall");
						editor.putString("ss_id", ss_id);
						// The commit happens before update() and commonVisitPersonInfo(), so those
						// requests run after the new values are saved.
						editor.commit();
						
						SharePreferenceUtil share_util = new SharePreferenceUtil(HomeActivity.this,"util");
						share_util.setMall(mall);
						
						update();
						commonVisitPersonInfo();
					}else{
						//请求失败数据获取失败
						Toast.makeText(getApplicationContext(), getString(R.string.request_fial), Toast.LENGTH_SHORT).show();
						AppManager.getAppManager().finishAllActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					//请求失败数据获取失败
					Toast.makeText(getApplicationContext(), getString(R.string.request_fial), Toast.LENGTH_SHORT).show();
					AppManager.getAppManager().finishAllActivity();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 网络请求数据后回调接口刷新UI
	 * @param flag	当此接口触发时需要知道是哪个请求触发了此接口，所以定义一个唯一标识
	 * @param obj	网络请求后返回的对象
	 */
	public void viewRefresh(int flag,Object obj){
		Message msg=new Message();
		msg.obj=obj;
		msg.what=flag;
		handler.sendMessage(msg);
	}
	/**
	 * Base64-decodes the server value, then decrypts it with DesEnryption using fixed key bytes,
	 * and returns the plain string.
	 */
	private String encoderAppInfo(String appinfo)
	{
		DesEnryption desEnryption = new DesEnryption();
		byte[] in = Base64Coder.decode(appinfo);
		String out = desEnryption.getDecodeString(in, "REPLACE_WITH_24_BYTE_KEY".getBytes() );
		return out;
	}
	/**
	 * Key events go to the center fragment first; the default activity handling runs only when it
	 * returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键由正在显示的标签页处理（ListenBackBaseActivity）
		return viewPageFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("11111", "HomeActivity onStop");
		// Profile data is requested again each time the screen stops.
		commonVisitPersonInfo();
	}
}
