/*
 * On creation, this screen shows a progress dialog and sends one request through
 * DCWorldCupLotteryHandler with empty user and phone values. Replies are handled as Messages on
 * the handler field. Each one closes the dialog; code 400 shows a network-failure toast, and three
 * other codes parse the JSON into a ResultData of LotteryBean or User and toast the server message
 * when the status is not 1. The Back key and the top bar back button both close the screen through
 * AppManager.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.LotteryBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.handler.DCWorldCupLotteryHandler;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class DCWorldCupLotteryActivity extends BaseActivity implements
View.OnClickListener,TopBar.OnTopBarListener{
	
	
	/**
	 * Stays null until initView creates it, and initData calls it, so initView must run before
	 * initData.
	 */
	private DCWorldCupLotteryHandler dcWorldCupLotteryHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindphone);
		// This order matters: initView builds the handler that initData uses straight away, so
		// swapping these two calls would call a method on null.
		initView();
		initData();
	}
	
	private void initData(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", "");
		map.put("phone", "");
		// The dialog is opened before the request, and handleMessage dismisses it first for every
		// message code, including the 400 failure code.
		showDialog(this);
		dcWorldCupLotteryHandler.stratAction(map, "50200", "http://ops.example/i.php?a=50000");
	}
	
	private void initView(){
		dcWorldCupLotteryHandler = new DCWorldCupLotteryHandler(this);
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
        // Back is consumed by returning true after AppManager closes the screen, while any other
        // key keeps the default handling from super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	AppManager.finishActivity(this);
        }
        else   {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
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
	
	  Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// msg.obj is turned into text before the switch, so every case parses the same
				// JSON string with its own target type.
				String json = msg.obj.toString();
				System.out.println("json--"+json);
				dismissDialog();
		 		switch (msg.what) {
		 		case 400:
					toast(pRes.getString(R.string.request_network_fail));
					break;
				case 100020:
					ResultData<LotteryBean> ld = new ResultData<LotteryBean>();
					// The anonymous TypeToken subclass keeps the full generic type, so Gson builds
					// a ResultData holding a LotteryBean rather than a raw map.
					Type ldType = new TypeToken<ResultData<LotteryBean>>(){}.getType();
					ld = GsonUtil.gson.fromJson(json, ldType);
					if(ld.getStatus() == 1){
						
					}else{
						toast(ld.getMsg());
					}
					break;
				case 100030:
					ResultData<User> rdul = new ResultData<User>();
					Type ttype = new TypeToken<ResultData<User>>(){}.getType();
					rdul = GsonUtil.gson.fromJson(json, ttype);
					if(rdul.getStatus() == 1){
						
					}else{
						toast(rdul.getMsg());
					}
					break;
				case 100040:
					ResultData<User> sResult = new ResultData<User>();
					Type stype = new TypeToken<ResultData<User>>(){}.getType();
					sResult = GsonUtil.gson.fromJson(json, stype);
					if(sResult.getStatus() == 1){
						
					}else{
						toast(sResult.getMsg());
					}
					break;
		 		}
			}
		};
}
