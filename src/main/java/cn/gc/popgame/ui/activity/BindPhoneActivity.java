/*
 * Binds a phone number to the logged-in user. Tapping the code button checks the number with
 * request 50054, then requests an SMS code with 50055 if the number is not yet bound. Submitting
 * sends the id, phone and code with 50056. Server replies arrive through viewRefresh as messages
 * whose what value picks the branch in handler. A binding success (100014) saves the phone,
 * activates the account and goes to HomeActivity. A countdown broadcast drives the code button,
 * and an SMS receiver fills in the code field. When the screen closes through gotoActivity(), it
 * returns an "isActivation" string to its caller.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.gc.popgame.R;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.BindPhoneHandler;
import cn.gc.popgame.handler.CheckIsBindHandler;
import cn.gc.popgame.handler.DCBindPhoneActivationHandler;
import cn.gc.popgame.handler.UserActiatingHandler;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.SmsReceive;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener,TopBar.OnTopBarListener {
	private Button bindphone_ok;//绑定按钮
	private Button bindphone_name_checkcode;//绑定号码部分 验证码按钮
	private EditText bind_username;//用户名
	private EditText bind_phone;//电话号码
	private EditText bind_checkcode;//验证码
	private TopBar topBar;
	private BindPhoneHandler bindhandler;
	private DCBindPhoneActivationHandler activationhandler;
	private SharedPreferences sp;
	private String userId,phone;
	/**
	 * Defaults to "0", becomes "2" after an activation failure, and takes the server's
	 * is_activation value on success.
	 */
	private String isActivation = "0";
	boolean isFromUserInfo;
	/**
	 * Comes from the boolean extra "isActivation". When true, the back button returns a result
	 * instead of going home.
	 */
	private boolean flag = false;
	private SmsReceive dynamicReceiver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered in initView on every onCreate, so each create/destroy pair
		// registers and unregisters them once.
		unregisterReceiver(updateTimerBroadcastReceiver);
		unregisterReceiver(dynamicReceiver);
	}
	
	private BroadcastReceiver updateTimerBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int timer = intent.getIntExtra("timer", 0);
			// The timer counts up, and the button shows 60 minus its value: timer 10 shows "50".
			// At timer 59 the button is re-enabled with its normal label, so it never displays
			// "1".
			if (timer == 59) {
				bindphone_name_checkcode.setEnabled(true);
				bindphone_name_checkcode.setText(R.string.get_code);
				bindphone_name_checkcode.setBackgroundResource(R.drawable.getcheckcode);
			} else {
				// The button is only disabled and restyled on the first tick where it is still
				// enabled. Later ticks just update the number.
				if (bindphone_name_checkcode.isEnabled()) {
					bindphone_name_checkcode.setEnabled(false);
					bindphone_name_checkcode.setBackgroundResource(R.drawable.getcheckcode_bg);
				}
				bindphone_name_checkcode.setText("" + (60 - timer));
			}
		}
	};

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String json = msg.obj.toString();
			System.out.println("json--" + json);
			
			// The progress dialog is closed for every reply, whatever its code.
			dismissDialog();
			switch (msg.what) {
			case 400:// 请求错误
				toast(pRes.getString(R.string.request_network_fail));
				break;
			// Reply to the code request: status 1 locks the button and starts the service for
			// action "cn.popgame.message", which the timer receiver also listens for. Status 0
			// shows the server message and leaves the button usable.
			case 100015:
			    try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getInt("status") == 1){
						bindphone_name_checkcode.setEnabled(false);
						toast(jsonObject.getString("msg"));
						bindphone_name_checkcode.setBackgroundDrawable(pRes.getDrawable(R.drawable.getcheckcode_bg)); 
						bindphone_name_checkcode.setEnabled(false); 
						Intent intent = new Intent();
						intent.setAction("cn.popgame.message");
						startService(intent);
					}else if(jsonObject.getInt("status") == 0){
					toast(jsonObject.getString("msg"));
					bindphone_name_checkcode.setEnabled(true); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON is reported to the user as a network failure.
					toast(pRes.getString(R.string.request_network_fail));
				}
				break;
			// Reply to the bind request: on success it saves the phone captured in commit and the
			// returned ownership place, then starts account activation. Any other status shows the
			// server's message.
			case 100014: {
				ResultData<User> rd = new ResultData<User>();
				Type type = new TypeToken<ResultData<User>>(){}.getType();
				rd = (ResultData<User>) GsonUtil.gson.fromJson(json, type);
				if(rd.getStatus()==1){
					GcConstant.Success_flag = true;
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("phone", phone);
					editor.putString("Ownership_place", rd.getData().getOwnership_place());
					editor.commit();
					UserActiatingHandler userActiatingHandler = new UserActiatingHandler(BindPhoneActivity.this, new UserActiatingHandler.UserActiatingInterface() {
						@Override
						public void userActiatingCallBack() {
							// Both branches go to HomeActivity and finish; the first-start branch
							// also clears the first-start flag so later launches skip that path.
							if (PopGameApplication.Frist_Start_flag) {
								PopGameApplication.Frist_Start_flag = false;
								gotoActivity(HomeActivity.class);
								AppManager.finishActivity(BindPhoneActivity.this); 
							}else{
								gotoActivity(HomeActivity.class);
								AppManager.finishActivity(BindPhoneActivity.this); 
							}
							
						}
					});
					userActiatingHandler.activatingAccountAction();
				}else{
					toast(rd.getMsg());
				}
				break;
			}
			// Activation result: on success the server's is_activation value is stored in
			// preferences and returned to the caller through gotoActivity(). On failure
			// isActivation becomes "2" and a message is shown.
			case 100020: {
				ResultData<User> rd = new ResultData<User>();
				Type type = new TypeToken<ResultData<User>>(){}.getType();
				rd = (ResultData<User>) GsonUtil.gson.fromJson(json, type);
				if(rd.getStatus()==1){
					isActivation = rd.getData().getIs_activation();
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("is_activation", rd.getData().getIs_activation()).commit();
					gotoActivity();
				}else{
					dismissDialog();
					isActivation = "2";
					toast("\u6fc0\u6d3b\u5931\u8d25");
				}
				break;
			}
			// Explicit activation failure: isActivation becomes "2" and the screen stays open.
			case 100021:
				dismissDialog();
				isActivation = "2";
				toast(getApplicationContext().getResources().getString(R.string.active_fail));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindphone);
		// initView must run first because it assigns sp and bind_username, which initData reads.
		initView();
		initData();
		
	}

	private void initData() {

		// The username is filled from stored preferences and locked, so only the phone and code
		// can be edited.
		bind_username.setText(sp.getString("user", ""));
		bind_username.setEnabled(false);
		userId = sp.getString("id", "");
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			flag = extras.getBoolean("isActivation");
		}
		IntentFilter timerIntentFilter = new IntentFilter();  
		timerIntentFilter.addAction("cn.popgame.message");  
		this.registerReceiver(updateTimerBroadcastReceiver, timerIntentFilter);
		
		// "activity_jump" marks entry from the user-info screen. In that case back and cancel do
		// not send the user to HomeActivity.
		isFromUserInfo = getIntent().getBooleanExtra("activity_jump", false);
		bindhandler = new BindPhoneHandler(this);
		activationhandler = new DCBindPhoneActivationHandler(this);
		sp = getSharedPreferences("popgame", MODE_PRIVATE);
		bindphone_ok = (Button) findViewById(R.id.bindphone_ok);
		bindphone_ok.setOnClickListener(this);
		bindphone_name_checkcode = (Button) findViewById(R.id.bindphone_name_checkcode);
		bindphone_name_checkcode.setOnClickListener(this);

		bind_username = (EditText) findViewById(R.id.bind_username);
		bind_phone = (EditText) findViewById(R.id.bind_phone);
		bind_checkcode = (EditText) findViewById(R.id.bind_checkcode);
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.bind_phone_cancle_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getApplicationContext().getResources().getString(R.string.bind_phone));
		// SmsReceive is given the code field so that an incoming code can be written into it.
		dynamicReceiver = new SmsReceive(bind_checkcode);
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// SMS_RECEIVED is an ordered broadcast, so maximum priority asks to receive the message
		// before lower-priority receivers.
		intentFilter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(dynamicReceiver, intentFilter);
	}

	/**
	 * 提交
	 */
	private void commit() {

		// The phone field is stored here so the 100014 reply can save the number that was actually
		// submitted.
		phone = bind_phone.getEditableText().toString().trim();
		String ver_code = bind_checkcode.getEditableText().toString().trim();
		// The checks run in order and the first failure stops the submit: empty phone, bad phone
		// format, empty code, then a code shorter than 6 characters. For example, a 5-character
		// code is rejected and a 6-character one is sent.
		if (TextUtils.isEmpty(phone)) {
			toast(pRes.getString(R.string.edittext_phone_empty));
			return;
		} else if (!UtilTools.isPhoneNumber(phone)) {
			toast(pRes.getString(R.string.edittext_phone_failInput));
			return;

		} else if (TextUtils.isEmpty(ver_code)) {
			toast(pRes.getString(R.string.edittext_code_empty));
			return;
		} else if (ver_code.length() < 6) {
			toast(pRes.getString(R.string.edittext_code_failInput));
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", userId);
		map.put("phone", phone);
		map.put("code", ver_code);
		showDialog(this);
		bindhandler.stratAction(map, "50056",
				"http://api.example/i.php?a=50056");
	}

	/**
	 * 请求验证码
	 */
	private void getCheckCode() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The phone is not re-validated here because the only caller path, onClick through
		// checkHadBindPhone, has already checked it.
		String phone = bind_phone.getEditableText().toString().trim();
		showDialog(this);
		// "user" is sent as an empty string; only the phone identifies the SMS recipient.
		map.put("user", "");
		map.put("phone", phone);
		bindhandler.stratAction(map, "50055",
				"http://api.example/i.php?a=50055");
	}

	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bindphone_name_checkcode:
			// Applies the same empty and format checks as commit before asking whether the number
			// is already bound.
			String phone=bind_phone.getEditableText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				toast(getResources().getString(R.string.edittext_phone_empty));
				return ;
			}else if (!UtilTools.isPhoneNumber(phone)) {
				toast(getResources().getString(R.string.edittext_phone_failInput));
				return ;
			}
			checkHadBindPhone(phone);
			break;
		case R.id.bindphone_ok:
			commit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断手机号码是否存在
	 */
	public void checkHadBindPhone(final String phone){
		// The code request is sent only if the server reports the number as unbound. A bound
		// number just shows a message.
		CheckIsBindHandler updategamehandle = new CheckIsBindHandler(this,new CheckIsBindHandler.CheckBindCallBack() {
			
			@Override
			public void nonBindCallBcak() {
				getCheckCode();
			}
			
			@Override
			public void hasBindCallBack() {
				toast(getApplicationContext().getResources().getString(R.string.phone_binded));
			}
		});
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", phone);
		updategamehandle.stratAction(map, "50054",
				"http://api.example/i.php?a=50054");
	}

	/**
	 * Wraps a reply into a Message on handler, with flag as the what code and obj as the payload,
	 * so the UI updates happen in handleMessage.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is routed to the top-bar back logic and consumed, so the default finish never runs.
		// Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onTopBarLeftBackBtn();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onTopBarLeftBackBtn() {
		//判断是来自首次启动，还是来自用户信息 
		if(PopGameApplication.Frist_Start_flag){
			PopGameApplication.Frist_Start_flag=false;//标示置为false
            if(!isFromUserInfo){//不是来自用户信息时跳转到首页
           	 gotoActivity(HomeActivity.class);
            }
            AppManager.finishActivity(this); 
            return;
		}
		
		// When opened for activation, backing out returns isActivation "0" to the caller instead
		// of navigating.
		if(flag){
			isActivation = "0";
			gotoActivity();
		}else{
			if(!isFromUserInfo){//不是来自用户信息时跳转到首页
	           	 gotoActivity(HomeActivity.class);
	            }
			GcConstant.Success_flag = true;
		AppManager.finishActivity(this); 
		}
	}
	private void gotoActivity(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("isActivation", isActivation);
		intent.putExtras(bundle);
		// The result code 0 equals RESULT_CANCELED. The outcome is carried only by the
		// "isActivation" extra.
		setResult(0, intent);
		AppManager.finishActivity(this); 
	}

	@Override
	public void onTopBarSearchBtn() {

	}

	@Override
	public void onTopBarDownloadBtn() {

	}

}
