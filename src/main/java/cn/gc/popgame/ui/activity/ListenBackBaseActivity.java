/*
 * Base activity for tab pages that turns the back key into a press-twice exit. The first press
 * shows a hint and sets isQuit, which a Timer task clears after 2000 ms; a second press in that
 * window stops image loading, saves the last login, stops the download service and finishes all
 * activities. When the right menu was opened, back shows the right view of HomeActivity's menu
 * instead. refreshView posts results to handler, which only parses PERSON_CANCEL.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.handler.PersonCancelHandler;
import cn.gc.popgame.tools.cache.GcCache;
import cn.gc.popgame.ui.mygame.MCMyGameActivity;
import cn.gc.popgame.ui.view.SlidingMenus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenBackBaseActivity extends BaseActivity {
	private PersonCancelHandler personcancelHandler;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	public final int PERSON_CANCEL=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp=getSharedPreferences("popgame", MODE_PRIVATE);
		editor=sp.edit();
		personcancelHandler=new PersonCancelHandler(this);
	}
	@Override
	protected void onDestroy() {
		// Cancelling the timer drops any reset task still pending when the page closes.
		timer.cancel();
		super.onDestroy();
	}
	/**
	 * Set on the main thread and cleared on the Timer thread after the delay.
	 */
	private Boolean isQuit=false;
	Timer timer = new Timer();
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == event.KEYCODE_BACK) {
			if(SlidingMenus.hasClickRight){
				HomeActivity.slidingMenu.showRightView();
			}else{
				if (isQuit == false) {
					isQuit = true;
					Toast.makeText(getBaseContext(), R.string.click_exit, Toast.LENGTH_SHORT).show();
					TimerTask task = null;
					task = new TimerTask() {
						@Override
						public void run() {
							isQuit = false;
						}
					};
					// Two seconds is the window in which a second back press exits.
					timer.schedule(task, 2000);
				} else {
					if(null!=imageLoader){
						imageLoader.stop();
						imageLoader.clearMemoryCache();
					}
					// GcCache.get is called before the exit steps; its result is not kept.
					GcCache.get(this);
					
					cancelopertion();
					
					stopDownloadService();
					if(null != appManager){
						appManager.finishAllActivity();
						Intent mintent=new Intent();
						mintent.setAction("com.gc.tabactivity_receiver");
						mintent.putExtra("msg", "com.gc.tabactivity_receiver");
						sendBroadcast(mintent);
					}
					
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void cancelopertion(){
		// The stored user and pass values are copied to lastuser and lastpassword before
		// everything closes.
		editor.putString("lastuser", sp.getString("user", ""));
		editor.putString("lastpassword", sp.getString("pass", ""));
		//飘游戏退出时,显示新游tablehead
		MCMyGameActivity.flag_tablehead=0;
		PopGameHallActivity.flag_tablehead=0;
		// view_position is reset to 0 together with both flag_tablehead values.
		editor.putInt("view_position", 0);
		editor.commit();
		stopDownloadService();
		appManager.finishAllActivity();
	}
	
	private Handler handler=new Handler(){
		// The progress dialog is dismissed for every message, before the switch on what.
		public void handleMessage(android.os.Message msg) {
			dismissDialog();
			String string=(String) msg.obj;
			switch (msg.what) {
			case PERSON_CANCEL:
				try {
					JSONObject jobj=new JSONObject(msg.obj.toString());
					jobj.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 网络请求数据后回调接口刷新UI
	 * @param key 	当此接口触发时需要知道是哪个请求触发了此接口，所以定义一个唯一标识
	 * @param object	网络请求后返回的对象
	 */
	public void refreshView(int key,Object object){
		Message msg=new Message();
		msg.obj=object;
		msg.what=key;
		handler.sendMessage(msg);
	}
	
}
