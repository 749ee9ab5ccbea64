/*
 * Runs the registration screen: it checks the typed account and password, then either hands a
 * phone-number account to RegisterCheckCodeActivity or posts the account straight to the server
 * through loginHandler. Server replies come back through viewRefresh, which wraps them in a
 * Message for the handler field, where msg.what picks the step. A successful registration is saved
 * to two SharedPreferences files and LoginUserDao, then leads to Login or the code-check screen. A
 * successful login then fetches personal information through visitPersonInfo, and that reply opens
 * a dialog offering phone binding. The password kept in the pass field from register() is reused
 * by every later step.
 */
package cn.gc.popgame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.PersonalInformation;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.DCPersonInfomationRegisterHandler;
import cn.gc.popgame.handler.LoginHandler;
import cn.gc.popgame.handler.RegisterLoginHandler;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, CustomDialog.CallBackListener, TopBar.OnTopBarListener{
	private final String TAG = "RegisterActivity";
	private EditText register_name_et,register_pwd_et;
	private Button register_Ok;
	private TopBar topBar;
	private TextView register_url;
	/**
	 * Sent unchanged as the "popweb" extra when the terms link opens PopWebActivity; nothing here
	 * changes it from 0.
	 */
	private int Terms = 0;// 条款
	private SharedPreferences sp;//本地数据
	/**
	 * Value of msg.what under which the handler treats a reply as the personal-information result
	 * requested by visitPersonInfo.
	 */
	public final int PERSON_INFORMATION = 10021;
	private DCPersonInfomationRegisterHandler personinfoHandler;
	private RegisterLoginHandler loGinHandler;
	private String name;
	private String pass;
	private LoginUserDao dao ;
	private LoginHandler loginHandler;
	private SharePreferenceUtil sp_util;
	/**
	 * Builds the login request for an account that has just registered and sends it through a new
	 * RegisterLoginHandler; the reply is handled in the 100010 branch of the handler.
	 */
	private void Login(String user, String pwd)
	{
		   // Clears the stored login flag before the request, so a failed login does not leave the
		   // earlier session marked as logged in.
		   new SharePreferenceUtil(RegisterActivity.this,"person").setLogin(false);
		   Map<String,Object> map=new HashMap<String,Object>();
		   map.put("user",user );
		   map.put("pass",pwd );
		   // device_id comes from the "popgame" preferences and is sent as an empty string when it
		   // was never stored.
		   map.put("device_id", sp.getString("device_id", ""));
		   map.put("imsi", UtilTools.getPhoneIMSI(RegisterActivity.this));//IMSI
		   map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));		    
		   map.put("net", UtilTools.currentNetType(RegisterActivity.this)+"");//网络类型
		   // A new RegisterLoginHandler is created on every call rather than reused.
		   loGinHandler=new RegisterLoginHandler(RegisterActivity.this);
		   loGinHandler.stratAction(map, "50080", "http://api.server.example/i.php?a=50080");		 
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {

	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// dao and loginHandler are created before any click listener is attached, so register()
		// and the handler can always use them.
		dao = new LoginUserDao(RegisterActivity.this);
		loginHandler = new LoginHandler(RegisterActivity.this);
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getApplicationContext().getResources().getString(R.string.register_text));
		// The "popgame" preferences hold the device_id read by the requests and receive the
		// session data written after each successful reply.
		sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
		register_Ok = (Button) findViewById(R.id.register_Ok);
		register_Ok.setOnClickListener(this);
		register_url = (TextView) findViewById(R.id.register_url);
		register_url.setOnClickListener(this);
		register_pwd_et = (EditText) findViewById(R.id.register_pwd_et);
		register_name_et = (EditText) findViewById(R.id.register_name_et);
	}
	/**
	 * 注册
	 */
	private void register() {
		// Kept in the field rather than a local variable because the reply branches of the handler
		// and Login read it after the server answers.
		pass = register_pwd_et.getEditableText().toString().trim();
		String user = register_name_et.getEditableText().toString().trim();
		// Checks are applied in order: empty fields, then a password shorter than 6 characters,
		// then the phone-number test, so a short password is rejected even for a phone account.
		boolean phone_flag = UtilTools.isRightType(user,
				2);
			if (isEmpty(user, pass)) {
				toast(pRes.getString(R.string.edittext_empty));
			} else if (pass.length() < 6) {
				toast(pRes.getString(R.string.edittext_pass_failInput));
			} else if (phone_flag) {
				//手机注册
				Intent intent = new Intent(RegisterActivity.this, RegisterCheckCodeActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("pass", pass);
				startActivity(intent);
				AppManager.finishActivity(RegisterActivity.this);
			}else{
				//其他账号注册
				Map<String ,Object> map = new HashMap<String,Object>();
					map.put("user", user);
					map.put("pass", pass);
					map.put("code", "");
					map.put("ss_id", "");
					map.put("device", "1");
					map.put("device_id", sp.getString("device_id", ""));
					showDialog(RegisterActivity.this);
					loginHandler.stratAction(map, "50082", "http://api.server.example/i.php?a=50082");
	
			}

	}

	/**
	 * 判断用户名或密码是否为空
	 * 
	 * @return
	 */
	private boolean isEmpty(String user, String pass) {
		return TextUtils.isEmpty(user) || TextUtils.isEmpty(pass);
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is being constructed, so
	 * handleMessage runs on that thread's looper and may touch the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj must be non-null for every message, because it is turned into a string
			// before the switch.
			String json = msg.obj.toString();
			System.out.println("json--"+json);
			// Every reply closes the progress dialog first, whatever its code or status.
			dismissDialog();
			switch (msg.what) {
			// Registration reply: status 1 stores the new account, status 0 shows the server
			// message, and any JSON parse failure shows the network-failure toast instead.
			case 1000110:
				try {
					JSONObject jobj = new JSONObject(json);
					if (jobj.getInt("status") == 1) {
						ResultData<User> bean = new ResultData<User>();
						Type type = new TypeToken<ResultData<User>>(){}.getType();
						bean = GsonUtil.gson.fromJson(json, type);
						// Read from the name field when the reply arrives, not from the value that
						// was sent, and used only for the "@" check below.
						String just=register_name_et.getEditableText().toString();
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("ss_id", bean.getData().getSs_id());
						edit.putString("id", bean.getData().getId());
						edit.putString("user", bean.getData().getName());
						edit.putString("pass", pass);
						edit.putBoolean("popgame_flag", true);
						edit.putString("is_activation", bean.getData().getIs_activation());
						edit.putString("jifen",bean.getData().getJifen()+"");
						edit.commit();
						sp_util = new SharePreferenceUtil(RegisterActivity.this, "person");
						sp_util.setLogin(true);
						sp_util.setUserName(bean.getData().getName());
						sp_util.setPsw(pass);
						sp_util.setSessionId(bean.getData().getSs_id());
						sp_util.setUserID(bean.getData().getId());
						int jifen = bean.getData().getJifen();
						// 将信息存储至数据库
						bean.getData().setPass(pass);
						// The password from the form is placed on the User before it is saved to
						// the database.
						dao.add(bean.getData());
						boolean flag = UtilTools.showIntegralInContext_Login(RegisterActivity.this, RegisterActivity.this.getApplicationContext().getResources().getString(R.string.register_success_text),
								bean.getData().getJifen());
						// The server message is shown only when showIntegralInContext_Login
						// returns false.
						if (!flag) {
							toast(bean.getMsg());
						}
						// 注册
						if (just.contains("@")) {
							Login(bean.getData().getName(), pass);
						}else {
							Intent intent = new Intent(RegisterActivity.this, RegisterCheckCodeActivity.class);
							intent.putExtra("user", bean.getData().getName());
							startActivity(intent);
							AppManager.finishActivity(RegisterActivity.this);
						}

					} else if (jobj.getInt("status") == 0) {
						toast(jobj.getString("msg"));
					}
					Log.i(TAG, json);
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(pRes.getString(R.string.request_network_fail), 1);
				}

				break;
			// Login reply: parsed with Gson straight into ResultData<User>, without the
			// JSONException guard used by the registration branch.
			case 100010:
				// 登录/弹窗
				ResultData<User> bean = new ResultData();
				System.out.println("json--"+json);
				Type type = new TypeToken<ResultData<User>>() {}.getType();
				bean = (ResultData<User>) GsonUtil.gson.fromJson(json, type);				
				if (bean.getStatus() == 1) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("ss_id", bean.getData().getSs_id());
					edit.putString("id", bean.getData().getId());
					edit.putString("user", bean.getData().getName());
					edit.putString("phone", bean.getData().getPhone());// 获取到登陆用户的绑定手机号
					edit.putString("pass", pass);
					// "free" is taken from the first server entry and stored as "0" when the
					// server list is null or empty.
					if (bean.getData().getServer()!=null&&!bean.getData().getServer().isEmpty()) {
						edit.putString("free", bean.getData().getServer().get(0).getFree());									
					} else {
						edit.putString("free", "0");
					}
					edit.putBoolean("popgame_flag", true);
					edit.putString("is_activation", bean.getData().getIs_activation());
					// 存储所有的开服信息
					edit.putString("Ownership_place", bean.getData().getOwnership_place());
					edit.putString("game_server", GsonUtil.toJson(bean.getData().getServer()));
					edit.commit();
					sp_util = new SharePreferenceUtil(RegisterActivity.this,"person");
					sp_util.setLogin(true);
					sp_util.setUserName(bean.getData().getName());
					sp_util.setPsw(pass);
					sp_util.setSessionId(bean.getData().getSs_id());
					sp_util.setUserID(bean.getData().getId());
					// The account is added to the database only if no row with this name exists,
					// so repeated logins do not create duplicates.
					if (!dao.find(bean.getData().getName())) {
						bean.getData().setPass(pass);
						dao.add(bean.getData());
					}
					name = bean.getData().getName();
					UserInfoStore.loginUserOrder(name, pass);
					//向我的游戏发送广播														
					Intent intent=new Intent();
					intent.setAction("cn.gc.sendFreeFlowUserInfoMsg");
					intent.putExtra("msg", "cn.gc.sendFreeFlowUserInfoMsg");
					RegisterActivity.this.sendBroadcast(intent);				
					// The second broadcast goes out only when the first server entry has free
					// equal to "1"; its action string comes from the "download" preferences.
					if (bean.getData().getServer()!=null&&!bean.getData().getServer().isEmpty()&&bean.getData().getServer().get(0).getFree()!=null&&bean.getData().getServer().get(0).getFree().equals("1")) {
						DownloadSharePreferenceUtil preferenceUtil=new DownloadSharePreferenceUtil(RegisterActivity.this, "download");
						RegisterActivity.this.sendBroadcast(new Intent().setAction(preferenceUtil.getMyGame()));
					} 
					// Starts the personal-information request, whose reply returns under
					// PERSON_INFORMATION.
					visitPersonInfo();
					
				}else if (bean.getStatus() == 0) {
					System.out.println("-cuowu-"+bean.getMsg());
					toast(bean.getMsg());								
				}
				break;
			case PERSON_INFORMATION:// 获取个人信息
				new ResultData<PersonalInformation>();
				Type typ = new TypeToken<ResultData<PersonalInformation>>() {}.getType();
				ResultData<PersonalInformation> rsb = (ResultData<PersonalInformation>) GsonUtil.fromJson(json, typ);
				if (rsb.getStatus() == 1) {
					// Integer.parseInt throws NumberFormatException if jifen is not a decimal
					// integer, and nothing in this branch catches it.
					int gift=Integer.parseInt(rsb.getData().getJifen());
					String sex = rsb.getData().getGender();
					String head_url = rsb.getData().getPic_url();
					String bg_img = rsb.getData().getBg_img();
					String unread = rsb.getData().getUnread();
					String nick=rsb.getData().getNick();
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("jifen", rsb.getData().getJifen()+"");
					editor.putString("unread_message", unread);
					editor.putString("nick", nick);					
					editor.putString("user_photo", head_url);
					editor.commit();
					String text="绑定手机\n即刻享受玩游戏免流量|center";
					// The first listener opens BindPhoneActivity with the stored id; the second
					// sets GcConstant.Success_flag to true. Both close this screen.
					CustomDialog dia=new CustomDialog(RegisterActivity.this, null, text, null, null, RegisterActivity.this.getApplicationContext().getResources().getString(R.string.bind_phone_now), RegisterActivity.this.getApplicationContext().getResources().getString(R.string.nobind_flow), new CustomDialog.CallBackListener() {
						
						@Override
						public void callBack() {
							Intent intent=new Intent(RegisterActivity.this,BindPhoneActivity.class);
							intent.putExtra("id", sp.getString("id", ""));
							startActivity(intent);
							AppManager.finishActivity(RegisterActivity.this);
						}
					},new CustomDialog.CallBackListener() {
						
						@Override
						public void callBack() {
							GcConstant.Success_flag = true;
							AppManager.finishActivity(RegisterActivity.this);
						}
					});
					dia.show();		
				} else if (rsb.getStatus() == 20) {
					toast(rsb.getMsg());
				} else {
					toast(rsb.getMsg());
				}

				break;
			// Code 400 only shows the network-failure toast; its payload is still read by toString
			// above.
			case 400:
				showToast(pRes.getString(R.string.request_network_fail), 1);
				break;
			default:
				break;
			}

		};

	};
	/**
	 * 处理后台返回的结果
	 * 
	 * @param flag
	 *            标识 作为handler的判断条件
	 * @param obj
	 *            任意类型参数 作为前台发送handle信息的载体
	 */
	public void viewRefresh(int flag, Object obj) {
		// A new Message carries the result to the handler, so network callbacks do not touch the
		// views directly.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.register_url:
			Intent intent = new Intent(RegisterActivity.this, PopWebActivity.class);
			intent.putExtra("popweb", Terms);
			intent.putExtra("popcontent", getApplicationContext().getResources().getString(R.string.sevice_text));
			startActivity(intent);
			break;
		case R.id.register_Ok:
			register();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to LoginActivity and closes this screen; returning true keeps the default
		// back handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoActivity(LoginActivity.class);// 返回登录页面
			AppManager.finishActivity(RegisterActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 弹窗回调方法
	 */
	@Override
	public void callBack() {


	}

	@Override
	public void onTopBarLeftBackBtn() {
		// The top-bar back button also opens LoginActivity, but closes this screen with finish()
		// rather than AppManager.
		gotoActivity(LoginActivity.class);// 点击返回按钮，返回到登录页面
		this.finish();
	}

	@Override
	public void onTopBarSearchBtn() {

	}

	@Override
	public void onTopBarDownloadBtn() {

	}
	/**
	 * Sends the id and ss_id stored by the login reply, so it must run only after that reply has
	 * been committed to the preferences.
	 */
	private void visitPersonInfo(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		// The handler is created on first use and reused for later requests.
		if (personinfoHandler==null) {
			personinfoHandler = new DCPersonInfomationRegisterHandler(this,this);
		}
		personinfoHandler.stratAction(map, "50050", "http://api.server.example/i.php?a=50050");
	}
}
