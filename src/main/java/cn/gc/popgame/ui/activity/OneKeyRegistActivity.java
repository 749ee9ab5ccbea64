/*
 * Runs one-key registration: on start it asks the server for a generated account, then logs in
 * with it, stores the session and fetches the user's profile. Every request reply comes back
 * through viewRefresh as a result code plus a JSON payload, and handler branches on that code.
 * Code 100017 fills the name and password fields. Code 100010 stores the login in the "popgame"
 * and "person" preferences and the local user table, then starts the profile request.
 * PERSON_INFORMATION stores the profile, closes this screen and opens BindPhoneActivity. Code 400
 * simply finishes the activity.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.PersonalInformation;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.DCPersonInfomationHandler;
import cn.gc.popgame.handler.LoginHandler;
import cn.gc.popgame.handler.StartHandler;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.ui.view.CustomDialog;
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

/**
 * 一键注册界面
 */

public class OneKeyRegistActivity extends BaseActivity implements View.OnClickListener, CustomDialog.CallBackListener,TopBar.OnTopBarListener  {
	
	EditText userNameEditText,passwordEditText;
	CheckBox isAgreeRegistBox;
	Button loginButton;
	TextView registDesTextView;
	TopBar topBar;
	
	StartHandler sHandler;
	private LoginHandler loGinHandler;
	private LoginUserDao dao;
	private SharedPreferences sp;
	private SharePreferenceUtil sp_util;
	private DCPersonInfomationHandler personinfoHandler;
	private DownloadSharePreferenceUtil downloadPreference;
	/**
	 * Starts as "0" and is replaced by the is_activation value from a successful login reply.
	 */
	private String isActivation = "0";
	/**
	 * Sent as the "popweb" extra when the terms page is opened; nothing in this class changes it
	 * from 0.
	 */
	private int Terms = 0;
	/**
	 * Result code the handler uses to recognise the profile reply requested by visitPersonInfo.
	 */
	public final int PERSON_INFORMATION = 10021; //个人详细信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_key_regist);
		initContentView();
	}
	
	private void initContentView() {
		initTopBar();
	}
	
	/**
	 * 初始化顶部布局
	 */
	private void initTopBar(){
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getApplicationContext().getResources().getString(R.string.onekey_register));
		
		userNameEditText = (EditText) findViewById(R.id.getpassword_username);
		passwordEditText = (EditText) findViewById(R.id.getpassword_newpwd);
		
		registDesTextView = (TextView) findViewById(R.id.login_forget_pwd);
		registDesTextView.setOnClickListener(this);
		
		isAgreeRegistBox = (CheckBox) findViewById(R.id.cb_show_password);
		isAgreeRegistBox.setOnClickListener(this);
		
		loginButton = (Button) findViewById(R.id.getpassword_ok);
		loginButton.setOnClickListener(this);
		
		// sHandler must exist before getSysUserName runs at the end of this method, because that
		// call sends the request through it.
		sHandler = new StartHandler(OneKeyRegistActivity.this);
		// The "popgame" preferences hold the session; visitPersonInfo later reads id and ss_id
		// back from them.
		sp = getSharedPreferences("popgame", MODE_PRIVATE);
		
		loGinHandler = new LoginHandler(OneKeyRegistActivity.this);
		dao = new LoginUserDao(this);
		
		getSysUserName();
	}
	
	/**
	 * 自动生成用户名称
	 */
	private void getSysUserName(){
		// The progress dialog stays up until handler receives any result code, since dismissDialog
		// runs before the switch.
		showDialog(this);
		Map<String, Object> map = new HashMap<String, Object>();
		// The device IMEI identifies the phone the generated account is created for.
		map.put("device_id", UtilTools.getIMEI(OneKeyRegistActivity.this));
		map.put("device", "1");
		sHandler.stratAction(map, "50085", "http://server.example/i.php?a=50085");
	}
	
	/**
	 * Wraps a result code and its payload in a Message so handler processes them on the thread
	 * that created it, the one that built the activity.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Every message must carry a non-null obj, because it is turned into a string before
			// the code is checked.
			String json_data = msg.obj.toString();
			dismissDialog();

			switch (msg.what) { // 消息标識

			case 100010:
				ResultData<User> results = new ResultData<User>();
				Type t = new TypeToken<ResultData<User>>() {
				}.getType();
				results = (ResultData<User>) GsonUtil.gson.fromJson(json_data, t);
				// Status 1 is success; status 0 shows the server message as is; any other status
				// adds the login-failed prefix to it.
				if (results.getStatus() == 1) {
					String pass = passwordEditText.getText().toString();
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("ss_id", results.getData().getSs_id());
					editor.putString("id", results.getData().getId());
					editor.putString("user", results.getData().getName());
					editor.putString("phone", results.getData().getPhone());
					editor.putString("pass", pass);
					// The free flag comes from the first server entry; if that list is null or
					// empty, the exception path stores "0" instead.
					try {
						editor.putString("free", results.getData().getServer()
								.get(0).getFree());
					} catch (Exception e) {
						System.out.println(e);
						editor.putString("free", "0");
					}
					editor.putString("is_activation", results.getData()
							.getIs_activation());
					editor.putString("Ownership_place", results.getData()
							.getOwnership_place());
					editor.putString("jifen", results.getData().getJifen()+""); // 积分
					// 泡泡游戏安装标识
					editor.putBoolean("popgame_flag", true);
					editor.putString("game_server",
							GsonUtil.toJson(results.getData().getServer()));

					// commit writes synchronously, so id and ss_id are already saved when
					// visitPersonInfo reads them further down.
					editor.commit();

					// The "person" store is marked logged in only here, after load set it to false
					// before sending the request.
					sp_util = new SharePreferenceUtil(
							OneKeyRegistActivity.this, "person");
					sp_util.setLogin(true);
					sp_util.setUserName(results.getData().getName());
					sp_util.setPsw(pass);
					sp_util.setSessionId(results.getData().getSs_id());
					sp_util.setUserID(results.getData().getId());
					sp_util.setFree(results.getData().getFree()+"");

					// 判断用户是否唯一
					UserInfoStore.loginUserOrder(results.getData().getName(), pass);
					// A user row is added only when none exists for that name, so repeated logins
					// leave a single row; the typed password is copied onto the bean first.
					if (!dao.find(results.getData().getName())) {
						results.getData().setPass(pass);
						dao.add(results.getData());
					}

					boolean flag = UtilTools.showIntegralInContext_Login(OneKeyRegistActivity.this,getApplicationContext().getResources()
							.getString(R.string.first_login_sucess), results
							.getData().getJifen());
					// When no points popup is shown, the server's message is shown as a toast
					// instead.
					if (!flag)
						toast(results.getMsg());
					
					// 判断是否登录的用户名和更新中数据库保存的用户名相同
					if (dao.find(results.getData().getName())) {
						// 发送流量的广播
						Intent intent = new Intent();
						intent.setAction("cn.gc.sendFreeFlowUserInfoMsg");
						intent.putExtra("msg", "cn.gc.sendFreeFlowUserInfoMsg");
						sendBroadcast(intent);

						// 发送我的游戏内部消息
						if (results.getData().getServer() != null
								&& !results.getData().getServer().isEmpty()
								&& results.getData().getServer().get(0)
										.getFree() != null) {
							// The my-game broadcast goes out only when the first server entry's
							// free value is exactly "1"; its action string comes from the
							// "download" preferences.
							if (results.getData().getServer().get(0).getFree()
									.equals("1")) {
								downloadPreference = new DownloadSharePreferenceUtil(
										OneKeyRegistActivity.this, "download");
								sendBroadcast(new Intent()
										.setAction(downloadPreference
												.getMyGame()));
							}
						}
						isActivation = results.getData().getIs_activation();
						// The reply to this request comes back as PERSON_INFORMATION.
						visitPersonInfo();
					}
				} else if (results.getStatus() == 0) {
					System.out.println("-cuowu-"+results.getMsg());
					toast(results.getMsg());
					
				} else {
					toast(getApplicationContext().getResources().getString(R.string.login_fail) + results.getMsg());
				}
				break;
			case PERSON_INFORMATION:
				ResultData<PersonalInformation> inforesults =  new ResultData<PersonalInformation>();
				Type t_result = new TypeToken<ResultData<PersonalInformation>>() {}.getType();
				inforesults = (ResultData<PersonalInformation>) GsonUtil.fromJson(json_data, t_result);
				if (inforesults.getStatus() == 1) {

					SharedPreferences.Editor editor = sp.edit();
					// Profile values overwrite the jifen stored from the login reply a moment
					// earlier.
					editor.putString("jifen", inforesults.getData().getJifen() + "");
					editor.putString("tangdou", inforesults.getData().getPopbeans()+"");
					editor.putString("unread_message", inforesults.getData().getUnread());
					editor.putString("nick", inforesults.getData().getNick());
					editor.putString("user_photo",inforesults.getData().getPic_url());
					editor.commit();
					
					// The global success flag is set before this screen closes, and
					// BindPhoneActivity opens after it.
					GcConstant.Success_flag = true;
					AppManager.finishActivity(OneKeyRegistActivity.this);
					gotoActivity(BindPhoneActivity.class);
				}else{
					toast(inforesults.getMsg());
				}
				break;
			// A failed request closes the screen, whichever request it came from.
			case 400:// fail request
				finish();
				break;
				//获取系统默认用户名
			case 100017:
				ResultData<User> userRd = new ResultData<User>();
				Type userType = new TypeToken<ResultData<User>>(){}.getType();
				userRd = (ResultData<User>) GsonUtil.fromJson(json_data, userType);
				// If the status is not 1, the fields stay empty and no message is shown.
				if ( userRd.getStatus() == 1) {//获取成功
					String user = userRd.getData().getName();
					userNameEditText.setText(user);
					passwordEditText.setText(userRd.getData().getPass());
				}
				break;
				
			}
		}
	};

	@Override
	public void onTopBarLeftBackBtn() {
		finish();
	}

	@Override
	public void onTopBarSearchBtn() {
		
	}
	@Override
	public void onTopBarDownloadBtn() {
		
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.login_forget_pwd:
			//泡泡服务条款
			Intent intent = new Intent(this,PopWebActivity.class);
			intent.putExtra("popweb", Terms);
			intent.putExtra("popcontent", getApplicationContext().getResources().getString(R.string.sevice_text));
			startActivity(intent);
			break;
		case R.id.getpassword_ok:
			load();
			break;
		}
		
	}
	
	
	/**判断用户名和密码是否为空*/
	private boolean isEmpty(String user, String pass) {
		// True when either value is null or has length zero.
		if ( TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 登陆
	 */
	private void load() {
		// Both values are trimmed before the checks and before sending, so "  abc123 " is sent as
		// "abc123".
		String user = userNameEditText.getText().toString().trim();
		String pass = passwordEditText.getText().toString().trim();
		// Checks run in order: agreement box ticked, neither field empty, password at least 6
		// characters; "abc12" fails only the last check.
		if (!isAgreeRegistBox.isChecked()) {
			toast(R.string.no_agree_pro);
		} else if (isEmpty(user, pass)) {
			toast(pRes.getString(R.string.edittext_empty));
		} else if (pass.length() < 6) {
			toast(pRes.getString(R.string.edittext_pass_failInput));
		} else {
			
			
			// Clears the logged-in mark first, so a failed login cannot leave an earlier session
			// marked active.
			new SharePreferenceUtil(this, "person").setLogin(false);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user", user);
			map.put("pass", pass);
			// Falls back to an empty string when the "popgame" preferences have no device_id.
			map.put("device_id", sp.getString("device_id", ""));
			map.put("arf_login", "1");// 一键注册登录：1
			map.put("imsi", UtilTools.getPhoneIMSI(this));
			map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
			map.put("net", UtilTools.currentNetType(this)+"");
			showDialog(this);
			loGinHandler.stratAction(map, "50080", "http://server.example/i.php?a=50080");
		}
	}

	@Override
	public void callBack() {
		
		
	}
	
	/**
	 * 获取用户个人详细信息
	 */
	private void visitPersonInfo(){
		// Sends the id and ss_id saved by a successful login; the handler is created once and then
		// reused.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id",sp.getString("id", ""));
		map.put("ss_id",sp.getString("ss_id", ""));
		if (personinfoHandler == null)
			personinfoHandler = new DCPersonInfomationHandler(this,this);
		personinfoHandler.stratAction(map, "50050", "http://server.example/i.php?a=50050");
	}
}
