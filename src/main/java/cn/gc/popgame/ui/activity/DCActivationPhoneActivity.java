/*
 * Runs a phone activation screen as a chain of server requests: get an SMS code, register with
 * phone, code and password, log in, then activate the account. Each request goes through a handler
 * object, and its JSON reply comes back through viewRefresh into the Handler field. The Handler's
 * switch on the message code starts the next request, so each step begins from inside
 * handleMessage. The "popgame" preferences and the pass and username fields carry the session id,
 * user id and credentials between steps. A broadcast receiver drives the countdown on the code
 * button, and gotoActivity returns isActivation to the caller and closes the screen.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.DCActivationBindPhoneHandler;
import cn.gc.popgame.handler.DCActivationCheckCodeLoginHandler;
import cn.gc.popgame.handler.DCActivationHandler;
import cn.gc.popgame.handler.DCActivationRegisterCheckCodeHandler;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.UserInfoStore;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DCActivationPhoneActivity extends BaseActivity implements View.OnClickListener, TopBar.OnTopBarListener {

	// 账号绑定手机号按钮
	private Button bindphone_ok;
	private TextView register_url;
	// 密码输入框
	private EditText bind_username;
	/**
	 * Phone number box; its text is also sent as the account name when registering and logging in.
	 */
	private EditText bind_phone;
	private EditText bind_checkcode;
	// 绑定手机号获取验证码按钮
	private Button bindphone_name_checkcode;
	private LoginUserDao dao;
	/**
	 * Password from the form, set by Register and reused when the login and activation replies
	 * arrive, where it is saved to preferences and the local user table.
	 */
	private String pass;
	/**
	 * Phone number captured by Register and passed to Login once the code check succeeds.
	 */
	private String username;
	private SharedPreferences sp;
	private SharePreferenceUtil sp_util;
	private DCActivationBindPhoneHandler bindhandler;
	private DCActivationRegisterCheckCodeHandler rcheckcodehandler;
	private DCActivationHandler activationhandler;
	private DCActivationCheckCodeLoginHandler loGinHandler;
	/**
	 * Value returned by gotoActivity. It is reset to "0" on code 400, a refused code request, a
	 * refused login or the back key, and set to "2" on a failed code check or activation. After a
	 * successful code check it holds the server's is_activation value.
	 */
	private String isActivation = "0"; // 是否激活
	private String userId;
	private TopBar topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_activation);
		initView();
		initData();
	}

	private void initData() {
		// Must run after initView, because sp is only assigned there.
		userId = sp.getString("id", "");
	}

	private void initView() {

		IntentFilter timerIntentFilter = new IntentFilter();
		timerIntentFilter.addAction("cn.popgame.message");
		// Registered here and unregistered in onDestroy; the action matches the one used to start
		// the service once a code has been sent.
		registerReceiver(updateTimerBroadcastReceiver, timerIntentFilter);
		bindhandler = new DCActivationBindPhoneHandler(DCActivationPhoneActivity.this);
		rcheckcodehandler = new DCActivationRegisterCheckCodeHandler(DCActivationPhoneActivity.this);
		activationhandler = new DCActivationHandler(DCActivationPhoneActivity.this);
		// Holds the id, ss_id and device_id values that the request builders read and the reply
		// cases overwrite.
		sp = DCActivationPhoneActivity.this.getSharedPreferences("popgame", MODE_PRIVATE);
		dao = new LoginUserDao(DCActivationPhoneActivity.this);
		bindphone_ok = (Button) this.findViewById(R.id.bindphone_ok);
		bindphone_ok.setOnClickListener(this);
		bindphone_name_checkcode = (Button) this.findViewById(R.id.bindphone_name_checkcode);
		bindphone_name_checkcode.setOnClickListener(this);

		bind_username = (EditText) findViewById(R.id.bind_username);
		bind_phone = (EditText) findViewById(R.id.bind_phone);
		bind_checkcode = (EditText) findViewById(R.id.bind_checkcode);
		register_url = (TextView) findViewById(R.id.register_url);
		register_url.setOnClickListener(this);

		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getApplicationContext().getResources().getString(R.string.active_text));
	}
	private BroadcastReceiver updateTimerBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The timer counts up. For any value other than 59 the button is disabled and shows
			// the seconds left, e.g. timer 10 shows "50" and a missing extra (0) shows "60". At 59
			// the button is enabled again with its normal text and background.
			int timer = intent.getIntExtra("timer", 0);
			if (timer == 59) {
				bindphone_name_checkcode.setEnabled(true);
				bindphone_name_checkcode.setText(R.string.get_code);
				bindphone_name_checkcode.setBackgroundResource(R.drawable.getcheckcode);
			} else {
				// Changes the state only on the first tick, so later ticks just update the number.
				if (bindphone_name_checkcode.isEnabled()) {
					bindphone_name_checkcode.setEnabled(false);
					bindphone_name_checkcode.setBackgroundResource(R.drawable.getcheckcode_bg);
				}
				bindphone_name_checkcode.setText("" + (60 - timer));
			}
		}
	};
	/**
	 * Last step, called only from a successful login reply; it sends the id and session id that
	 * the login case has just committed, together with SIM identifiers.
	 */
	private void Activation() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		map.put("imsi", UtilTools.getPhoneIMSI(DCActivationPhoneActivity.this));
		map.put("imsn", UtilTools.getPhoneSimSerialNumber(DCActivationPhoneActivity.this));
		activationhandler.stratAction(map, "50087", "http://api.example/i.php?a=50087");
	}
	// 判断网络连接错误，并获取短信和激活
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			System.out.println("json--" + json);
			// Every reply closes the progress dialog first, whatever its code.
			DCActivationPhoneActivity.this.dismissDialog();
			switch (msg.what) {
			case 100010: // 激活
				System.out.println("json--" + json);
				ResultData<User> rData = new ResultData<User>();
				Type rtype = new TypeToken<ResultData<User>>() {
				}.getType();
				// The TypeToken keeps the generic ResultData<User> type so Gson can fill the
				// nested user.
				rData = GsonUtil.gson.fromJson(json, rtype);
				if (rData.getStatus() == 1) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("ss_id", rData.getData().getSs_id());
					edit.putString("id", rData.getData().getId());
					edit.putString("user", rData.getData().getName());
					edit.putString("pass", pass);
					// Takes the free flag of the first server, or "0" when the server list is null
					// or empty.
					edit.putString("free", rData.getData().getServer() != null && !rData.getData().getServer().isEmpty() ? rData.getData().getServer().get(0).getFree() : "0");
					edit.putString("is_activation", rData.getData().getIs_activation());
					edit.putString("phone", rData.getData().getPhone());
					edit.putBoolean("popgame_flag", true);
					edit.putString("is_activation", rData.getData().getIs_activation());
					edit.putString("game_server", GsonUtil.toJson(rData.getData().getServer()));
					edit.commit();

					// Copies the login into the "person" preferences; only this success path sets
					// the login flag back to true after Login cleared it.
					sp_util = new SharePreferenceUtil(DCActivationPhoneActivity.this,
							"person");
					sp_util.setLogin(true);
					sp_util.setUserName(rData.getData().getName());
					sp_util.setPsw(pass);
					sp_util.setSessionId(rData.getData().getSs_id());
					sp_util.setUserID(rData.getData().getId());
					// Adds the user to the local table only when no entry with that name exists,
					// storing the form password with it.
					if (!dao.find(rData.getData().getName())) {
						rData.getData().setPass(pass);
						dao.add(rData.getData());
					}
					toast(R.string.active_success);
					// 通知刷新免费流量用户信息
					Intent intent_free = new Intent();
					intent_free.setAction("cn.gc.sendFreeFlowUserInfoMsg");
					intent_free.putExtra("msg", "cn.gc.sendFreeFlowUserInfoMsg");
					sendBroadcast(intent_free);

					// Sends the game refresh broadcast only when the first server's free flag is
					// exactly "1".
					if (rData.getData().getServer() != null && !rData.getData().getServer().isEmpty()
							&& rData.getData().getServer().get(0).getFree() != null
							&& rData.getData().getServer().get(0).getFree().equals("1")) {
						// 发送我的游戏更新ui广播
						DownloadSharePreferenceUtil mDownloadSharePreferenceUtil = new DownloadSharePreferenceUtil(
								DCActivationPhoneActivity.this, "download");
						sendBroadcast(new Intent().setAction(mDownloadSharePreferenceUtil.getMyGame()));
					}
					// Closes the screen and hands back isActivation, which still holds the value
					// set by the code-check step.
					gotoActivity();
				} else if (rData.getStatus() == 0) {
					System.out.println("-cuowu-" + rData.getMsg());
					isActivation = "2";
					toast(getApplicationContext().getResources().getString(R.string.active_fail) + rData.getMsg());
				}
				break;
			// Only resets the state; the dialog has already been dismissed above.
			case 400:
				isActivation = "0";
				break;
			case 100012: // 登录
				System.out.println("json--" + json);
				ResultData<User> lData = new ResultData<User>();
				Type ltype = new TypeToken<ResultData<User>>() {
				}.getType();
				lData = GsonUtil.gson.fromJson(json, ltype);
				if (lData.getStatus() == 1) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("ss_id", lData.getData().getSs_id());
					edit.putString("id", lData.getData().getId());
					edit.putString("user", lData.getData().getName());
					edit.putString("pass", pass);
					edit.putBoolean("popgame_flag", true);
					edit.commit();
					// Unlike the activation case, this adds the user to the local table without
					// checking for an existing entry.
					lData.getData().setPass(pass);
					dao.add(lData.getData());
					// A successful login always leads straight to the activation request.
					Activation();
					// 统计用户登录
					UserInfoStore.loginUserOrder(lData.getData().getName(), pass);
				} else if (lData.getStatus() == 0) {
					isActivation = "0";
					toast(lData.getMsg());
				} else {
					isActivation = "2";
					toast(R.string.active_net_fail);
				}
				break;
			case 100018: // 获取手机验证码
				try {
					JSONObject jboj = new JSONObject(json);
					jboj.getInt("status");
					DCActivationPhoneActivity.this.dismissDialog();
					if (jboj.getInt("status") == 1) {
						// The session id from the code request is saved so that Register sends it
						// back with the code.
						String ss_id = jboj.getJSONObject("data").getString("ss_id");
						toast(jboj.getString("msg"));
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("ss_id", ss_id);
						edit.commit();
						bindphone_name_checkcode.setBackgroundDrawable(pRes.getDrawable(R.drawable.getcheckcode_bg));
						bindphone_name_checkcode.setTextColor(Color.WHITE);
						Intent intent = new Intent();
						intent.setAction("cn.popgame.message");
						// Starts the service by action; the action string is the same one the
						// countdown receiver listens for.
						startService(intent);
					} else if (jboj.getInt("status") == 0) {
						isActivation = "0";
						toast(jboj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast(R.string.active_net_fail);
				}
				break;
			case 100020: // 注册的验证码
				ResultData<User> rcData = new ResultData<User>();
				Type rctype = new TypeToken<ResultData<User>>() {
				}.getType();
				rcData = GsonUtil.gson.fromJson(json, rctype);
				if (rcData.getStatus() == 1) {
					// Sets the global success flag before the login request is sent.
					GcConstant.Success_flag = true;
					isActivation = rcData.getData().getIs_activation();
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("is_activation", rcData.getData().getIs_activation()).commit();
					// Chains into login with the credentials that Register stored.
					Login(username, pass);
				} else {
					dismissDialog();
					isActivation = "2";
					toast(R.string.active_fail);
				}
				break;
			case 100021: // 注册验证码失败
				dismissDialog();
				isActivation = "2";
				toast(R.string.active_fail);
				break;
			default:
				break;
			}
		}
	};

	private void Register() {
		// The password comes from the bind_username box and the account name from the phone box.
		pass = bind_username.getText().toString();
		username = bind_phone.getText().toString();
		String code = bind_checkcode.getText().toString();
		// Checks run in order and the first failure shows a message and stops. For example, a
		// five-character password such as "abc12" passes the empty checks but fails the length
		// check.
		if (TextUtils.isEmpty(username)) {
			toast(R.string.account_not_null);
			return;
		} else if (TextUtils.isEmpty(code)) {
			toast(pRes.getString(R.string.edittext_code_empty));
			return;
		} else if (TextUtils.isEmpty(pass)) {
			toast(R.string.pw_not_null);
			return;
		} else if (pass.length() < 6) {
			toast(pRes.getString(R.string.edittext_pass_failInput));
			return;
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user", username);
			map.put("pass", pass);
			map.put("code", code);
			map.put("ss_id", sp.getString("ss_id", ""));
			map.put("device_id", sp.getString("device_id", ""));
			map.put("imsi", UtilTools.getPhoneIMSI(DCActivationPhoneActivity.this));
			map.put("imsn", UtilTools.getPhoneSimSerialNumber(DCActivationPhoneActivity.this));
			rcheckcodehandler.stratAction(map, "50082", "http://api.example/i.php?a=50082");
		}
	}

	/**
	 * 登录
	 */

	private void Login(final String name, final String psw) {

		// Marks the "person" preferences as logged out before the request; only the activation
		// success path sets them to logged in again.
		SharePreferenceUtil personUtil = new SharePreferenceUtil(DCActivationPhoneActivity.this, "person");
		personUtil.setLogin(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", name);
		map.put("pass", psw);
		map.put("device_id", sp.getString("device_id", ""));
		map.put("imsi", UtilTools.getPhoneIMSI(DCActivationPhoneActivity.this));
		map.put("imsn", UtilTools.getPhoneSimSerialNumber(DCActivationPhoneActivity.this));
		loGinHandler = new DCActivationCheckCodeLoginHandler(DCActivationPhoneActivity.this);
		loGinHandler.stratAction(map, "50080", "http://api.example/i.php?a=50080");
	}

	/**
	 * 请求短信验证码
	 */
	private void getCheckCode() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The phone is trimmed here but not in Register, which reads the same box.
		String phone = bind_phone.getEditableText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			toast(getResources().getString(R.string.edittext_phone_empty));
			return;
		} else if (!UtilTools.isPhoneNumber(phone)) {
			toast(getResources().getString(R.string.edittext_phone_failInput));
			return;
		}
		// The dialog is shown only after validation passes, and the Handler closes it when the
		// reply arrives.
		showDialog(DCActivationPhoneActivity.this);
		// The user field is sent empty, so only the phone is supplied for the code request.
		map.put("user", "");
		map.put("phone", phone);
		bindhandler.stratAction(map, "50055", "http://api.example/i.php?a=50055");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindphone_name_checkcode:
			getCheckCode();// 获取验证码
			break;
		case R.id.bindphone_ok:
			Register();
			break;
		case R.id.register_url:
			Intent intent = new Intent(this, PopWebActivity.class);
			// Extras that tell PopWebActivity what to show for the service terms link.
			intent.putExtra("popweb", 0);
			intent.putExtra("popcontent", getApplicationContext().getResources().getString(R.string.sevice_text));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(updateTimerBroadcastReceiver);
	}

	// Handler传过来的Json包
	public void viewRefresh(int flag, Object o) {
		// Posting through the Handler runs the reply switch on the main thread where the Handler
		// was created, whatever thread calls this method.
		Message message = new Message();
		message.obj = o;
		message.what = flag;
		handler.sendMessage(message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reports "0" whatever step was reached and consumes the event.
			isActivation = "0";
			gotoActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTopBarLeftBackBtn() {
		// The top bar back button returns isActivation unchanged, unlike the hardware back key.
		gotoActivity();
	}

	@Override
	public void onTopBarSearchBtn() {

	}

	@Override
	public void onTopBarDownloadBtn() {

	}

	private void gotoActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("isActivation", isActivation);
		intent.putExtras(bundle);
		// The result code is always 0, so callers tell outcomes apart by the isActivation extra.
		setResult(0, intent);
		AppManager.finishActivity(this);
	}
}
