/*
 * Runs the account login screen. It fills in the fields from saved accounts or preferences, checks
 * the input and sends the login request through LoginHandler. Replies come back through
 * viewRefresh, which posts them to the main-thread Handler keyed by msg.what. A successful login
 * reply (100010) stores session and profile fields in the "popgame" preferences and the "person"
 * SharePreferenceUtil and records the account. It then either fetches personal info, when the
 * account is in the local dao, or asks the server whether a phone is bound (1200). The
 * personal-info reply (PERSON_INFORMATION) stores points and nickname, then returns a result,
 * opens the home screen or opens phone binding; a drop-down of saved accounts lets the user pick
 * one and moves it to the front of the list.
 */
package cn.gc.popgame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.beans.PersonalInformation;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.DCPersonInfomationHandler;
import cn.gc.popgame.handler.LoginHandler;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.DensityUtil;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UserInfoStore;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, the show-password checkbox, dialogs and the top bar; toast,
 * showDialog, dismissDialog, gotoActivity and pRes are inherited, since they are used here without
 * being defined.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,CustomDialog.CallBackListener, TopBar.OnTopBarListener {
	private EditText login_username_et;
	private EditText login_password_et;
	private ImageView login_pwd_delete;
	private Button login_register;
	private TextView login_forget_pwd;
	private Button login_ok;
	private ImageView login_list;
	private CheckBox cb_showpsd;
	private PopupWindow popupWindow;
	private SharedPreferences sp;
	private LoginUserDao dao;
	/**
	 * Saved accounts used to fill in the fields and to feed the drop-down list; initData and
	 * popuwindow reload it from UserInfoStore, or from dao when UserInfoStore returns null.
	 */
	private List<User> users;
	// 从哪儿跳转而来
	private String page = null;

	private LoginHandler loGinHandler;
	/**
	 * Matched as a case in the handler's switch, so whatever delivers the personal-info reply
	 * through viewRefresh must use this value as the flag.
	 */
	public final int PERSON_INFORMATION = 10021;
	/**
	 * Sent back in the result bundle by gotoActivation; taken from the login reply and reset to
	 * "0" when the back key is pressed.
	 */
	private String isActivation = "0";// 激活状态
	/**
	 * Trimmed password captured by load(); the success branch later writes it to preferences,
	 * SharePreferenceUtil, UserInfoStore and dao, so it must be set before the reply arrives.
	 */
	private String pass;
	/**
	 * Phone from the login reply; the personal-info branch tests it with
	 * UtilTools.isRightType(Phone, 2) to choose between the home screen and phone binding.
	 */
	private String Phone = null;
	private DCPersonInfomationHandler personinfoHandler;
	private SharePreferenceUtil sp_util;
	private DownloadSharePreferenceUtil downloadPreference;

	/**
	 * Read from the "activity_jump" extra; when true, a successful personal-info reply ends this
	 * screen with a result instead of navigating onward.
	 */
	private boolean isJump;// 登录成功后是否直接返回上一页
	TopBar topBar;
	/**
	 * Target after a completed login; initView sets it to HomeActivity.
	 */
	Class homeClass;
	/**
	 * Every request result is handled here on the main thread. dismissDialog runs first to close
	 * the progress dialog opened by load or checkisbind. Any exception thrown inside the switch,
	 * including a JSON or Gson parse failure, ends in the network-failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissDialog();
			try {
				String json = (String) msg.obj;
				System.out.println("json--"+msg.what);
				switch (msg.what) {
				// Sent by a tap on a drop-down item, so the popup already exists when this runs.
				case 100:
					popupWindow.dismiss();
					break;
					
				case 400:
					toast(pRes.getString(R.string.request_network_fail));
					break;
					
				// Phone-binding check. Status 0 opens a dialog offering to bind now or continue to
				// the home screen, status 1 goes straight home, and other statuses do nothing.
				// JSON errors are printed here, so the outer failure toast is not shown.
				case 1200:
					JSONObject jboj;
					try {
						jboj = new JSONObject(json);
						System.out.println("jboj--checkcode"+jboj.toString());
						if (jboj.getInt("status") == 0) {
							CustomDialog exitDialog = new CustomDialog(
									LoginActivity.this, getApplicationContext().getResources().getString(R.string.is_bind_mobile), null, null, null,
									getApplicationContext().getResources().getString(R.string.bind_phone_now), getApplicationContext().getResources().getString(R.string.nobind_flow),
									new CustomDialog.CallBackListener() {
										@Override
										public void callBack() {
											gotoActivity(BindPhoneActivity.class);
											AppManager
													.finishActivity(LoginActivity.this);
										}
									}, new CustomDialog.CallBackListener() {
										@Override
										public void callBack() {
											gotoActivity(homeClass);
											AppManager
													.finishActivity(LoginActivity.this);
										}
									});
							exitDialog.show();
						} else if (jboj.getInt("status") == 1) {
							gotoActivity(homeClass);
							AppManager.finishActivity(LoginActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case PERSON_INFORMATION:
					// The reply JSON is parsed with Gson into ResultData<PersonalInformation>.
					// Values are appended to "" so numbers are stored as text, e.g. 120 becomes
					// "120".
					ResultData<PersonalInformation> person = new ResultData<PersonalInformation>();
					Type TypeProduct = new TypeToken<ResultData<PersonalInformation>>() {
					}.getType();
					person = GsonUtil.fromJson(json, TypeProduct);
					if (person.getStatus() == 1) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("jifen", person.getData().getJifen()
								+ "");
						editor.putString("tangdou",
								person.getData().getPopbeans() + "");// 糖豆
						editor.putString("unread_message", person.getData()
								.getUnread());// 未读消息
						editor.putString("nick", person.getData().getNick());// 昵称
						editor.putString("user_photo", person.getData()
								.getPic_url());// 用户头像
						editor.commit();

						// With isJump the screen just returns its result; otherwise Success_flag
						// is raised and the phone decides the next screen.
						if (isJump) {
							gotoActivation();
						} else {
							GcConstant.Success_flag = true;
							if (UtilTools.isRightType(Phone, 2)) {
								gotoActivity(homeClass);
								AppManager.finishActivity(LoginActivity.this);
							} else {
								gotoBindPhone();
							}
						}
					} else if (person.getStatus() == 20) {

					} else {
						// Status 20 is ignored; any other non-success status shows the server
						// message.
						toast(person.getMsg());
					}
					break;

				case 100010:
					ResultData<User> rd = new ResultData<User>();
					Type TypeLoginReturn = new TypeToken<ResultData<User>>() {
					}.getType();
					rd = GsonUtil.gson.fromJson(json, TypeLoginReturn);

					if (rd.getStatus() == 1) {
						downloadPreference = new DownloadSharePreferenceUtil(
								LoginActivity.this,"download");
						SharedPreferences.Editor editor = sp.edit();
						// Phone is kept in a field before visitPersonInfo runs, because the
						// personal-info branch tests it later.
						Phone = rd.getData().getPhone();
						editor.putString("ss_id", rd.getData().getSs_id());
						editor.putString("id", rd.getData().getId());
						editor.putString("user", rd.getData().getName());
						editor.putString("phone", rd.getData().getPhone());
						editor.putString("pass", pass);
						// free comes from the first server entry; if the server list is null or
						// empty the exception is caught and "0" is stored.
						try {
							editor.putString("free", rd.getData().getServer()
									.get(0).getFree());
						} catch (Exception e) {
							System.out.println(e);
							editor.putString("free", "0");
						}
						editor.putString("is_activation", rd.getData().getIs_activation());
						editor.putString("Ownership_place", rd.getData().getOwnership_place());
						editor.putString("jifen", rd.getData().getJifen() + "");
						editor.putBoolean("popgame_flag", true);
						// The whole server list is stored as one JSON string under "game_server".
						editor.putString("game_server", GsonUtil.toJson(rd
								.getData().getServer()));
						editor.commit();

						// Mirrors the session into the "person" store; load() set it to logged out
						// before the request, so setLogin(true) here marks the login as finished.
						sp_util = new SharePreferenceUtil(LoginActivity.this,
								"person");
						sp_util.setLogin(true);
						sp_util.setUserName(rd.getData().getName());
						sp_util.setPsw(pass);
						sp_util.setSessionId(rd.getData().getSs_id());
						sp_util.setUserID(rd.getData().getId());
						sp_util.setFree(rd.getData().getFree()+"");
						
						// 保存帐号
						UserInfoStore.loginUserOrder(rd.getData().getName(),pass);
						// 手机号不同于帐号时也保存手机号
						if (!TextUtils.isEmpty(rd.getData().getPhone())&& !rd.getData().getName().equals(rd.getData().getPhone())) {
							UserInfoStore.loginUserOrder(rd.getData().getPhone(),pass);
						}
						// 将数据添加到本地数据库
						if (!dao.find(rd.getData().getName())) {
							rd.getData().setPass(pass);
							dao.add(rd.getData());
						}
						
						// When the saved tab index is 1, a broadcast carrying open_timer=true goes
						// to the action given by downloadPreference.getMyGame().
						int tabPosition = sp.getInt("current_tab",0);
						if (tabPosition == 1) {
							Intent intent = new Intent();
							intent.setAction(downloadPreference.getMyGame());
							intent.putExtra("open_timer", true);
							LoginActivity.this.sendBroadcast(intent);
						}
						// 显示登陆后的提示
						boolean flag = UtilTools.showIntegralInContext_Login(
								LoginActivity.this,getApplicationContext().getResources().getString(R.string.first_login_sucess),
								rd.getData().getJifen());
						// The server message is shown only when showIntegralInContext_Login
						// returns false.
						if (!flag) {
							toast(rd.getMsg());
						}
						
						// Accounts found in the local store get the free-flow broadcasts and a
						// personal-info request; otherwise checkisbind asks the server whether a
						// phone is bound, and its reply is handled under 1200.
						if (dao.find(rd.getData().getName())) {
							Intent intent = new Intent();
							intent.setAction("cn.gc.sendFreeFlowUserInfoMsg");
							intent.putExtra("msg","cn.gc.sendFreeFlowUserInfoMsg");
							LoginActivity.this.sendBroadcast(intent);
							
							try {
								// The second broadcast goes out only when the first server entry's
								// free equals "1"; a missing entry is printed and skipped.
								if (rd.getData().getServer().get(0).getFree() != null
										&& rd.getData().getServer().get(0).getFree().equals("1")) {
									LoginActivity.this.sendBroadcast(new Intent().setAction(downloadPreference.getMyGame()));// 更新免流量画面
								}
							} catch (Exception e) {
								System.out.println(e);
							}
							
							isActivation = rd.getData().getIs_activation();
							visitPersonInfo();
						} else {
							checkisbind(rd.getData().getName(), rd.getData().getSs_id());
						}
					} else if (rd.getStatus() == 0) {
						System.out.println("-cuowu-"+rd.getMsg());
						toast(rd.getMsg());
					}
					break;
				}
			} catch (Exception e) {
				toast(pRes.getString(R.string.request_network_fail));
			}
		}
	};

	/**
	 * Finishes the login screen after starting BindPhoneActivity, so it is not left under the
	 * binding screen.
	 */
	private void gotoBindPhone() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, BindPhoneActivity.class);
		startActivity(intent);
		AppManager.finishActivity(LoginActivity.this);
	}

	/**
	 * Builds the request from the id and ss_id the login branch has just committed to sp. The
	 * handler is created once and reused on later calls.
	 */
	private void visitPersonInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		if (personinfoHandler == null) {
			personinfoHandler = new DCPersonInfomationHandler(
					LoginActivity.this, LoginActivity.this);

		}
		personinfoHandler.stratAction(map, "50050", "http://api.example/i.php?a=50050");
	}

	/**
	 * initView must run before initData, because initData writes into the fields found there and
	 * reads sp, which initView opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_login);
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Reads the optional "page" extra, creates the request handler, preferences and dao, and wires
	 * the field, button and top-bar listeners.
	 */
	private void initView() {

		homeClass = HomeActivity.class;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			page = bundle.getString("page");
		}
		loGinHandler = new LoginHandler(LoginActivity.this);
		sp = getSharedPreferences("popgame", Context.MODE_PRIVATE);
		dao = new LoginUserDao(LoginActivity.this);
		users = new ArrayList<User>();
		login_list = (ImageView) findViewById(R.id.login_list);
		login_list.setOnClickListener(this);

		login_pwd_delete = (ImageView) findViewById(R.id.login_pwd_delete);
		login_pwd_delete.setOnClickListener(this);

		login_username_et = (EditText) findViewById(R.id.login_username_et);
		login_username_et.setOnClickListener(this);

		login_password_et = (EditText) findViewById(R.id.login_password_et);
		login_password_et.addTextChangedListener(mTextWatcher);

		login_register = (Button) findViewById(R.id.login_register);
		login_register.setOnClickListener(this);
		login_forget_pwd = (TextView) findViewById(R.id.login_forget_pwd);
		login_forget_pwd.setOnClickListener(this);
		login_ok = (Button) findViewById(R.id.login_ok);
		login_ok.setOnClickListener(this);
		cb_showpsd = (CheckBox) findViewById(R.id.cb_show_password);
		cb_showpsd.setOnCheckedChangeListener(this);
		// setChecked(true) fires onCheckedChanged, since the listener is already set;
		// setChecked(false) on an unchecked box does not fire it, so the input type is also set
		// explicitly below.
		boolean show_psw_flag = sp.getBoolean("show_password", false);
		cb_showpsd.setChecked(show_psw_flag);
		if (!show_psw_flag) {
			login_password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			login_password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}

		// 监听软键盘开关键，输入完毕后自动到输入密码输入框
		login_username_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Moves focus to the password field; returning false lets the default editor action
			// run as well.
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				login_password_et.requestFocus();
				return false;
			}
		});

		// 用户名输入框获得焦点时关闭下拉popuwindow
		login_username_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dismissPopupWindow();
				}
			}
		});
		
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getApplicationContext().getResources().getString(R.string.common_login));
	}

	/**
	 * Closes the drop-down only when it was created and is showing.
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Fill-in order: credentials passed back from the password-recovery screen come first;
	 * otherwise, when "lastuser" is non-empty, the first saved account is used, falling back to
	 * the stored lastuser and lastpassword.
	 */
	private void initData() {
		// 是否从找回密码处跳转而来
		boolean isFromGetPassword = false;
		Intent fintent = getIntent();
		if (UserInfoStore.localUserInfoRead() != null) {
			users = UserInfoStore.localUserInfoRead();
		} else {
			users = dao.findAll();
		}
		if (fintent != null) {
			isFromGetPassword = fintent.getBooleanExtra("getpassword_flag", false);
			isJump = getIntent().getBooleanExtra("activity_jump",false);
		}
		if (isFromGetPassword) {
			Intent intent = getIntent();
			String user = intent.getStringExtra("user");
			String pass = intent.getStringExtra("pass");
			login_username_et.setText(user);
			login_password_et.setText(pass);

		} else {
			if (!StringUtils.isEmpty(sp.getString("lastuser", ""))) {
				if (null != users && users.size() > 0) {
					User user = users.get(0);
					login_username_et.setText(user.getName());
					login_password_et.setText(user.getPass());
				} else {
					login_username_et.setText(sp.getString("lastuser", ""));
					login_password_et.setText(sp.getString("lastpassword", ""));
				}

			} else {
				// Here "lastuser" is empty, so the username is set to that empty value and the
				// password to whatever "lastpassword" holds.
				login_username_et.setText(sp.getString("lastuser", ""));
				login_password_et.setText(sp.getString("lastpassword", ""));
			}
		}
		
		//光标停留在文本框的后边
		login_username_et.setSelection(login_username_et.getText().toString().length());
		login_password_et.setSelection(login_password_et.getText().toString().length());
	}

	/**
	 * Shows the clear icon only while the password is non-empty; temp holds the latest text from
	 * onTextChanged and stays null until the first change.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp != null) {
				if (temp.length() > 0) {
					login_pwd_delete.setVisibility(View.VISIBLE);
				} else {
					login_pwd_delete.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the account drop-down; the first tap creates it through popuwindow.
		case R.id.login_list:// 如果是下拉列表按钮点击如果此时popwindow正在显示，点击后popwindow消失反之显示
			if ((popupWindow != null)) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popuwindow();
				}
			} else {
				popuwindow();
			}
			break;
			
		case R.id.login_username_et:
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
			break;
			
		// Clears the password, which makes the watcher hide the clear icon.
		case R.id.login_pwd_delete:
			login_password_et.setText("");
			login_password_et.setFocusable(true);
			break;
			
		case R.id.login_forget_pwd:// 忘记密码跳转到找回密码页面
			gotoActivity(GetPasswordActivity.class);
			break;
			
		case R.id.login_register://新注册
			gotoActivity(NewRegisterActivity.class);
			break;
			
		case R.id.login_ok://新登录
			load();
			break;
		}
	}

	// 本地无此帐号时校验是否绑定手机号
	private void checkisbind(String user, String ss_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", user);
		map.put("ss_id", ss_id);
		showDialog(LoginActivity.this);
		loGinHandler.stratAction(map, "50054", "http://api.example/i.php?a=50054");
	}

	/**
	 * Checks in order: an empty user or password shows edittext_empty, then a trimmed password
	 * shorter than six characters shows the length error; e.g. "abc12 " trims to 5 characters and
	 * is rejected. Only valid input marks the user logged out and sends the login request.
	 */
	private void load() {
		// 获得用户名和密码
		String user = login_username_et.getEditableText().toString().trim();
		pass = login_password_et.getEditableText().toString().trim();
		if (isEmpty(user, pass)) {
			toast(pRes.getString(R.string.edittext_empty));
        } else if (pass.length() < 6) {
			toast(pRes.getString(R.string.edittext_pass_failInput));
		} else {

			// 先置为未登录
			new SharePreferenceUtil(LoginActivity.this, "person").setLogin(false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user", user);
			map.put("pass", pass);
			// The request also carries the stored device id, the SIM's IMSI and serial number, and
			// the current network type as text.
			map.put("device_id", sp.getString("device_id", ""));
			map.put("imsi",UtilTools.getPhoneIMSI(LoginActivity.this));
			map.put("imsn",UtilTools.getPhoneSimSerialNumber(LoginActivity.this));
			map.put("net", UtilTools.currentNetType(LoginActivity.this)+ "");
			showDialog(this);
			loGinHandler.stratAction(map, "50080", "http://api.example/i.php?a=50080");
		}
	}

	/*
	 * 下拉菜单按钮 显示下拉菜单
	 */
	private void popuwindow() {
		users = new ArrayList<User>();
		dao = new LoginUserDao(LoginActivity.this);
		if (UserInfoStore.localUserInfoRead() != null) {
			users = UserInfoStore.localUserInfoRead();
		} else {
			users = dao.findAll();
		}

		// 收起虚拟键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.login_rl);
		// 已创建过popwindow时直接显示
		if (popupWindow != null) {

			popupWindow.showAsDropDown(rl, 0, -3);
			return;
		}
		// Each account row is 25dp tall, converted to pixels for this screen.
		final int oneHeight = DensityUtil.dip2px(getApplicationContext(), 25);

		View view = View.inflate(getApplicationContext(), R.layout.list, null);
		ListView lv = (ListView) view.findViewById(R.id.listview);
		lv.setBackgroundColor(Color.TRANSPARENT);
		lv.setCacheColorHint(0);
		lv.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return users.size();
			}

			@Override
			public Object getItem(int position) {
				return users.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(getApplicationContext());
				tv.setText(users.get(position).getName());
				tv.setTextSize(16);
				tv.setTextColor(Color.GRAY);
				tv.setGravity(Gravity.CENTER);
				tv.setHeight(oneHeight);
				tv.setBackgroundResource(R.drawable.candy_login_et_border);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String select = users.get(position).getName();
						String pass = users.get(position).getPass();
						// Moves the tapped account to the front. E.g. [a,b,c] with position 2:
						// adding c at index 0 gives [c,a,b,c], then removing index 3 gives
						// [c,a,b].
						users.add(0, users.get(position));
						users.remove(position+1);
						login_username_et.setText(select);
						login_password_et.setText(pass);
						// 光标停留在文本框的后边
						login_username_et.setSelection(login_username_et.getText().toString().length());
						login_password_et.setSelection(login_password_et.getText().toString().length());
						// Closing goes through the handler, which receives message 100.
						handler.sendEmptyMessage(100);
					}
				});

				return tv;
			}
		});
		// 设置宽度和高度
		int width = rl.getWidth();
		int mhtv = rl.getChildAt(0).getMeasuredHeight();
		float scale = getResources().getDisplayMetrics().density * 100.0F;
		int height = users.size() * mhtv * (int) scale / 100;
		
		// The popup is as wide as the login_rl layout and as tall as its content needs.
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setClippingEnabled(true);
		popupWindow.showAsDropDown(rl, 0, -3);
		popupWindow.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * True when either value is null or empty.
	 */
	private boolean isEmpty(String user, String pass) {
		return TextUtils.isEmpty(user) || TextUtils.isEmpty(pass);
	}

	/**
	 * Entry point for the request handlers. The payload travels as msg.obj and the flag as
	 * msg.what; the switch casts obj to String, so it should be the reply JSON. Posting means the
	 * reply is processed on the handler's thread.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Call on the touch event on the screen
	 * @param ev Touch event
	 * @return This event would be consumed or continue to dispatch
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		//Close the pop-up account list when touching anywhere outside it
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_UP:
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();

				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Consumes Back. On first start it clears the flag and opens the home screen. Otherwise it
	 * returns isActivation "0" as the result and also finishes any GetPasswordActivity, ignoring
	 * errors from that call.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();

				}
			}
			if (PopGameApplication.Frist_Start_flag) {
				PopGameApplication.Frist_Start_flag = false;
				gotoActivity(HomeActivity.class);
			} else {
				isActivation = "0";
				gotoActivation();
				try {
					AppManager.finishActivity(
							GetPasswordActivity.class);
				} catch (Exception e) {}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns result code 0 with the activation state in the bundle and finishes this screen.
	 */
	private void gotoActivation() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("isActivation", isActivation);
		intent.putExtras(bundle);
		setResult(0, intent);
		AppManager.finishActivity(LoginActivity.this);
	}

	@Override
	public void callBack() {
		
	}

	/**
	 * Switches the password between hidden and visible and saves the choice, so initView restores
	 * it next time.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			login_password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			login_password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("show_password", isChecked);
		editor.commit();
	}

	/**
	 * Unlike the Back key, this always finishes the screen and sets no result; on first start it
	 * opens the home screen once and clears the flag.
	 */
	@Override
	public void onTopBarLeftBackBtn() {
		if (PopGameApplication.Frist_Start_flag) {
			PopGameApplication.Frist_Start_flag = false;
			gotoActivity(HomeActivity.class);
		}
		AppManager.finishActivity(LoginActivity.this);
	}

	@Override
	public void onTopBarSearchBtn() {
		
	}

	@Override
	public void onTopBarDownloadBtn() {
		
	}
}
