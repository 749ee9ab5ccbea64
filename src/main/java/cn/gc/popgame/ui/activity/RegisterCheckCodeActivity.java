/*
 * Runs the SMS verification step of account registration: it requests a code for the phone number
 * passed in as "user", checks the code the user types, then chains registration, account
 * activation, login and a profile fetch until it opens HomeActivity. Each request goes out through
 * a handler object, and each result comes back through viewRefresh into the single Handler, whose
 * message code selects the branch. The branches share state through the "popgame" preferences,
 * where ss_id and id saved by one step are read by the next. A timer broadcast drives the
 * countdown on the resend button, and an SMS receiver is bound to the code field.
 */
package cn.gc.popgame.ui.activity;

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
import cn.gc.popgame.beans.PersonalInformation;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.CheckCodeLoginHandler;
import cn.gc.popgame.handler.DCCheckCodeActivationHandler;
import cn.gc.popgame.handler.DCPersonInfomationRegisterCheckCodeHandler;
import cn.gc.popgame.handler.RegisterCheckCodeHandler;
import cn.gc.popgame.handler.UserActiatingHandler;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.SmsReceive;
import cn.gc.popgame.utils.UserInfoStore;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册的验证码界面
 *
 */
public class RegisterCheckCodeActivity extends BaseActivity implements View.OnClickListener, CustomDialog.CallBackListener,TopBar.OnTopBarListener {
	
	private LoginUserDao dao;
	/**
	 * Message code for the profile result, matched by the first branch of handler; visitPersonInfo
	 * passes this activity to the handler that fetches the profile.
	 */
	public final int PERSON_INFORMATION = 10021;

	private Button register_checkcode_Ok;
	private EditText register_checkcode_et;
	private Button register_checkcode_getcheckcode;
	private TopBar topBar;
	private SharedPreferences sp;;
	private SharePreferenceUtil sp_util;
	private RegisterCheckCodeHandler rcheckcodehandler;
	private CheckCodeLoginHandler loGinHandler;
	private DCCheckCodeActivationHandler activationhandler;
	/**
	 * Constructed with the code field and registered in initView for incoming SMS broadcasts;
	 * unregistered in onDestroy.
	 */
	SmsReceive dynamicReceiver;
	
	/**
	 * Phone number and password taken from the starting intent; username is replaced by the
	 * server's account name once registration succeeds.
	 */
	private String username;
	private String pass;
	/**
	 * Set only by the activation branches: the server's value on success, "2" when activation
	 * fails or is not granted.
	 */
	private String isActivation = "0";
	private DCPersonInfomationRegisterCheckCodeHandler personinfoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_checkcode);
		
		initView();
		initData();
	}

	// init the data
	private void initData() {
		// Requests a code as soon as the screen opens, so the user does not have to press the
		// resend button the first time.
		getCheckCode();
	}

	// init the view of this layout
	private void initView() {
		
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getApplicationContext().getResources().getString(R.string.register_text));
		
		// Listens for the countdown broadcast; the service started in the code-request branch uses
		// the same action string.
		IntentFilter timerIntentFilter = new IntentFilter();
		timerIntentFilter.addAction("cn.popgame.message");
		registerReceiver(updateTimerBroadcastReceiver, timerIntentFilter);

		rcheckcodehandler = new RegisterCheckCodeHandler(this);
		sp = getSharedPreferences("popgame", MODE_PRIVATE);
		dao = new LoginUserDao(this);
		activationhandler = new DCCheckCodeActivationHandler(this);

		register_checkcode_Ok = (Button) findViewById(R.id.register_checkcode_Ok);
		register_checkcode_Ok.setOnClickListener(this);

		register_checkcode_et = (EditText) findViewById(R.id.register_checkcode_et);

		register_checkcode_getcheckcode = (Button) findViewById(R.id.register_checkcode_getcheckcode);
		register_checkcode_getcheckcode.setOnClickListener(this);
		username = getIntent().getStringExtra("user");
		pass = getIntent().getStringExtra("pass");
		dynamicReceiver=new SmsReceive(register_checkcode_et);
		// The receiver is given the highest possible priority so it ranks first among receivers of
		// this ordered SMS broadcast.
		IntentFilter intentFilter=new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(dynamicReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_checkcode_Ok:
			commit();
			break;
		case R.id.register_checkcode_getcheckcode:
			getCheckCode();
			// Clears the isAutogetcode preference after a code is requested by hand.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isAutogetcode", false);
			editor.commit();
			break;
		}
	}
	
	private void commit(){
		String checkcode = register_checkcode_et.getEditableText().toString();
		// Empty input and input shorter than 6 characters are rejected before any request; for
		// example "12345" shows the failInput message, while 6 or more characters are sent.
		if(TextUtils.isEmpty(checkcode)){
			toast(pRes.getString(R.string.edittext_code_empty));
		}else if(checkcode.length() < 6){
			toast(pRes.getString(R.string.edittext_code_failInput));
		}else{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user", username);
			map.put("pass", pass);
			map.put("code", checkcode);
			// ss_id is the session saved by the code-request branch; if none was saved yet an
			// empty string is sent.
			map.put("ss_id", sp.getString("ss_id", ""));
			map.put("device_id", sp.getString("device_id",""));
			map.put("imsi", UtilTools.getPhoneIMSI(this));
			map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
			showDialog(this);
			rcheckcodehandler.stratAction(map, "50082", "http://api.example/i.php?a=50082");
		}
	}

	private void getCheckCode() {
		Map<String, Object> map = new HashMap<String, Object>();
		// With no phone number nothing is sent and no progress dialog is shown.
		if (!TextUtils.isEmpty(username)) {
			showDialog(this);
			// The account name is left empty and the phone number is sent as "phone", so the code
			// is sent by SMS to the number being registered.
			map.put("user", "");
			map.put("phone", username);
			map.put("ss_id", sp.getString("ss_id", ""));
			rcheckcodehandler.stratAction(map, "50055", "http://api.example/i.php?a=50055");

		}

	}

	/**
	 * Created on the main thread, so every branch runs there and may touch views. Each message
	 * first dismisses the progress dialog opened before the request.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String json = (String) msg.obj;
			dismissDialog();
			switch (msg.what) {
			case PERSON_INFORMATION:
				ResultData<PersonalInformation> myresult = new ResultData<PersonalInformation>();
				Type findinfoType = new TypeToken<ResultData<PersonalInformation>>() {
				}.getType();
				myresult = GsonUtil.fromJson(json, findinfoType);
				// On success the profile is cached, then the account is activated; the activation
				// callback raises the global success flag, opens HomeActivity and closes this
				// screen.
				if(myresult.getStatus() == 1 ){
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("jifen", myresult.getData().getJifen()+"");
					editor.putString("tangdou", myresult.getData().getPopbeans()+"");
					editor.putString("unread_message", myresult.getData().getUnread());
					editor.putString("nick", myresult.getData().getNick());
					editor.putString("user_photo", myresult.getData().getPic_url());
					editor.commit();
					
					UserActiatingHandler userActiatingHandler = new UserActiatingHandler(RegisterCheckCodeActivity.this, new UserActiatingHandler.UserActiatingInterface() {
						
						@Override
						public void userActiatingCallBack() {
							GcConstant.Success_flag = true;
							gotoActivity(HomeActivity.class);
							AppManager.finishActivity(RegisterCheckCodeActivity.this);
						}
					});
					userActiatingHandler.activatingAccountAction();
				}else if(myresult.getStatus() == 20){
					toast(myresult.getMsg());
				}else{
					toast(myresult.getMsg());
				}
				
				break;
			case 400:
				toast(pRes.getString(R.string.request_network_fail));
				break;
			// Code-request result: on status 1 the new ss_id is saved for the later register call,
			// the button is restyled, and the countdown service is started.
			case 100018: // 获取验证码
				try {
					JSONObject jboj = new JSONObject(json);
					jboj.getInt("status");
					if (jboj.getInt("status") == 1) {
						String _ss_id = jboj.getJSONObject("data").getString(
								"ss_id");
						toast(jboj.getString("msg"));
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("ss_id", _ss_id);
						editor.commit();
						register_checkcode_getcheckcode
								.setBackgroundDrawable(pRes
										.getDrawable(R.drawable.getcheckcode_bg));
						register_checkcode_getcheckcode
								.setTextColor(0xffffffff);
						Intent intent = new Intent();
						intent.setAction("cn.popgame.message");
						startService(intent);
					} else if (jboj.getInt("status") == 0) {
						toast(jboj.getString("msg"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast(pRes.getString(R.string.request_network_fail));
				}

				break;
			// Login result: the session, id, name, password, activation state and server list are
			// saved to the shared preferences and to the "person" preferences, in that order,
			// before visitPersonInfo reads id and ss_id back.
			case 100010:
				ResultData<User> loginResult = new ResultData<User>();
				Type loginType = new TypeToken<ResultData<User>>() {
				}.getType();
				loginResult = GsonUtil.gson.fromJson(json, loginType);
				if (loginResult.getStatus() == 1) {
					SharedPreferences.Editor loginEditor = sp.edit();
					loginEditor.putString("ss_id", loginResult.getData().getSs_id());
					loginEditor.putString("id", loginResult.getData().getId());
					loginEditor.putString("user", loginResult.getData().getName());
					loginEditor.putString("pass", pass);
					// free comes from the first server entry; with a null or empty server list it
					// defaults to "0".
					loginEditor.putString("free", loginResult.getData().getServer() != null && !loginResult.getData().getServer().isEmpty() ? loginResult.getData().getServer().get(0).getFree() : "0");
					loginEditor.putBoolean("popgame_flag", true);
					loginEditor.putString("is_activation", loginResult.getData().getIs_activation());
					loginEditor.putString("game_server", GsonUtil.toJson(loginResult.getData().getServer()));
					loginEditor.putString("Ownership_place", loginResult.getData().getOwnership_place());
					loginEditor.putString("jifen", loginResult.getData().getJifen()+"");
					loginEditor.putString("user_photo", "");
					loginEditor.putString("phone", loginResult.getData().getPhone());
					loginEditor.commit();
					
					sp_util = new SharePreferenceUtil(RegisterCheckCodeActivity.this, "person");
					sp_util.setLogin(true);
					sp_util.setUserName(loginResult.getData().getName());
					sp_util.setPsw(pass);
					sp_util.setSessionId(loginResult.getData().getSs_id());
					sp_util.setUserID(loginResult.getData().getId());
					// The account is stored locally only if no entry with that name exists, which
					// keeps repeated logins from adding duplicates.
					if (!dao.find(loginResult.getData().getName())) {
						loginResult.getData().setPass(pass);
						dao.add(loginResult.getData());
					}
					boolean flag = UtilTools.showIntegralInContext_Login(RegisterCheckCodeActivity.this,
							getApplicationContext().getResources().getString(R.string.first_login_sucess),
							loginResult.getData().getJifen());
					// When showIntegralInContext_Login returns false, the server's message is
					// shown instead.
					if (!flag) {
						toast(loginResult.getMsg());
					}
					Intent intent = new Intent();
					intent.setAction("cn.gc.sendFreeFlowUserInfoMsg");
					intent.putExtra("msg", "cn.gc.sendFreeFlowUserInfoMsg");
					sendBroadcast(intent);
					visitPersonInfo();
				} else if (loginResult.getStatus() == 0) {
					System.out.println("-cuowu-" + loginResult.getMsg());
					toast(loginResult.getMsg());
					// A rejected login closes this screen rather than leaving the user on the code
					// form.
					AppManager.finishActivity(RegisterCheckCodeActivity.this);
				}
				break;
			// Registration result: id and ss_id must be saved here before Activation reads them
			// back from preferences.
			case 100012: 
				dismissDialog();
				ResultData<User> rp = new ResultData<User>();
				Type type = new TypeToken<ResultData<User>>() {
				}.getType();
				rp = GsonUtil.gson.fromJson(json, type);
				if (rp.getStatus() == 1) {
					SharedPreferences.Editor e = sp.edit();
					e.putString("ss_id", rp.getData().getSs_id());
					e.putString("id", rp.getData().getId());
					e.putString("user", rp.getData().getName());
					e.putString("pass", pass);
					e.putBoolean("popgame_flag", true);
					e.putString("is_activation", rp.getData().getIs_activation());
					e.commit();
					rp.getData().setPass(pass);
					dao.add(rp.getData());
					
					toast(R.string.register_success);
					UserInfoStore.loginUserOrder(rp.getData().getName(), pass);
					
					// Login in the activation branches uses this name, so it must be set before
					// Activation is called.
					username = rp.getData().getName();
					
					Activation();
					
				} else if (rp.getStatus() == 0) {
					toast(rp.getMsg());
				} else {
					toast(R.string.register_net_fail);
				}
				break;

			// Activation result: whether it succeeds or not, login follows, so a failed activation
			// does not stop the flow.
			case 100020:			//激活成功
				ResultData<User> res = new ResultData<User>();
				Type activationType = new TypeToken<ResultData<User>>() {
				}.getType();
				res = GsonUtil.gson.fromJson(json, activationType);
				if(res.getStatus() == 1 ){
					isActivation = res.getData().getIs_activation();
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("is_activation",res.getData().getIs_activation()).commit();
				}else{
					isActivation = "2";
				}
				Login(username,pass);
				break;
			// Alternative activation outcome, also continued with a login; isActivation is marked
			// "2".
			case 100021:
				Login(username,pass);
				isActivation = "2";
				break;

			}
		};
	};

	/**
	 * Entry point for request results: the flag becomes the message code that picks the branch in
	 * handler, and obj is expected to be the JSON string.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	BroadcastReceiver updateTimerBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// timer counts up from 0; the button shows 60 minus it, so 0 shows "60" and 58 shows
			// "2". At 59 the button is re-enabled with its normal text instead of showing "1". A
			// missing extra reads as 0.
			int timer = intent.getIntExtra("timer", 0);
			if (timer == 59) {
				register_checkcode_getcheckcode.setEnabled(true);
				register_checkcode_getcheckcode.setText(R.string.get_code);
				register_checkcode_getcheckcode
						.setBackgroundResource(R.drawable.getcheckcode);
			} else {
				// Disabling and restyling happen once, on the first tick after the button was
				// enabled.
				if (register_checkcode_getcheckcode.isEnabled()) {
					register_checkcode_getcheckcode.setEnabled(false);
					register_checkcode_getcheckcode
							.setBackgroundResource(R.drawable.getcheckcode_bg);
				}
				register_checkcode_getcheckcode.setText((60 - timer) + "");
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by a confirm dialog; answering yes returns to
		// LoginActivity and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CustomDialog customDialog=new CustomDialog(this, getApplicationContext().getResources().getString(R.string.cancel_register), null, null,
					null, getApplicationContext().getResources().getString(R.string.yes), getApplicationContext().getResources().getString(R.string.no),
					new CustomDialog.CallBackListener() {
						@Override
						public void callBack() {
							gotoActivity(LoginActivity.class);
							AppManager.finishActivity(RegisterCheckCodeActivity.this);
						}
					},null);
			customDialog.show();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered in initView are released here; unregistering one that was
		// never registered throws.
		unregisterReceiver(updateTimerBroadcastReceiver);
		unregisterReceiver(dynamicReceiver);
		if (rcheckcodehandler != null) {
			rcheckcodehandler = null;
		}
	}
	
	@Override
	public void onTopBarLeftBackBtn() {
		// Same confirm-and-leave behaviour as the hardware back key.
		CustomDialog customDialog=new CustomDialog(this,  getApplicationContext().getResources().getString(R.string.cancel_register), null, null,
				null, getApplicationContext().getResources().getString(R.string.yes), getApplicationContext().getResources().getString(R.string.no),
				new CustomDialog.CallBackListener() {
					@Override
					public void callBack() {
						gotoActivity(LoginActivity.class);
						AppManager.finishActivity(RegisterCheckCodeActivity.this);
					}
				},null);
		customDialog.show();
	}
	
	/**
	 * Uses the id and ss_id saved by the registration branch plus the SIM identifiers.
	 */
	private void Activation() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		map.put("imsi", UtilTools.getPhoneIMSI(this));
		map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
		activationhandler.stratAction(map, "50087","http://api.example/i.php?a=50087");
	}
	
	private void Login(String name, final String pass) {
		// The "person" login flag is cleared before the request; the login branch sets it back to
		// true on success.
		new SharePreferenceUtil(this, "person").setLogin(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", name);
		map.put("pass", pass);
		map.put("device_id", sp.getString("device_id",""));
		map.put("imsi", UtilTools.getPhoneIMSI(this));
		map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
		// A new login handler is created for each call.
		loGinHandler = new CheckCodeLoginHandler(this);
		loGinHandler.stratAction(map, "50080","http://api.example/i.php?a=50080");

	}

	@Override
	public void onTopBarSearchBtn() {
	}

	@Override
	public void onTopBarDownloadBtn() {
	}
	
	private void visitPersonInfo(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		// The profile handler is created once and reused on later calls.
		if(personinfoHandler == null){
			personinfoHandler = new DCPersonInfomationRegisterCheckCodeHandler(this,this);
		}
		personinfoHandler.stratAction(map, "50050","http://api.example/i.php?a=50050");
	}

	@Override
	public void callBack() {
	}
	
}
