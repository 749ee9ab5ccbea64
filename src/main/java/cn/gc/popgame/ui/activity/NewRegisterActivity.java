/*
 * Runs the registration screen, which offers one-key registration and registration with a
 * phone-number account and password, both gated by an agreement flag kept in ShareData. Each path
 * posts a parameter map through a request handler while a progress dialog shows. Results come back
 * as flag-and-object pairs through viewRefresh into the main-thread handler, which dismisses the
 * dialog and branches on the flag. A manual registration first checks whether the account may be
 * bound and then moves to the check-code screen with the typed user and pass. A registration
 * result triggers Login, whose success stores session data and fetches personal information, which
 * finally opens the phone-binding screen.
 */
package cn.gc.popgame.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.PersonalInformation;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.handler.DCIsBindPhoneHandler;
import cn.gc.popgame.handler.DCPersonInfomationRegisterHandler;
import cn.gc.popgame.handler.LoginHandler;
import cn.gc.popgame.handler.RegisterLoginHandler;
import cn.gc.popgame.handler.StartHandler;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.tools.sharedata.ShareData;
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
 * 
 * @TODO 注册
 */
public class NewRegisterActivity extends BaseActivity implements View.OnClickListener,CustomDialog.CallBackListener,TopBar.OnTopBarListener {
	
	private EditText accountNumberEdit;//用户名输入框
	private EditText passwordEdit; //用户密码
	private Button new_login_register_bnt;//注册按钮
	private ImageView isAgreeFreeflowServiceImage;
	private FrameLayout oneKeyLoginLayout;//一键注册
	
	private TopBar topBar;
	/**
	 * Preferences named "popgame": ss_id, id and device_id are read from here for requests, and
	 * the session fields are written here after login.
	 */
	private SharedPreferences sp;
	
	/**
	 * Account and password captured by load; the CHECK_IF_BIND branch forwards these same fields,
	 * so they must be set before that reply arrives.
	 */
	private String user;
	private String pass;
	private String name;
	private String phoneNumber;
	private SharePreferenceUtil sp_util;
	private TextView mTextView;

	private LoginUserDao dao;
	private LoginHandler loginHandler;
	private RegisterLoginHandler loGinHandler;
	private DCPersonInfomationRegisterHandler personinfoHandler;
	private DCIsBindPhoneHandler rcheckcodehandler;
	StartHandler sHandler;

	/**
	 * Flags matched in handler alongside literal codes; whatever calls viewRefresh must pass these
	 * same values.
	 */
	public final int PERSON_INFORMATION = 10021;
	public final int CHECK_IF_BIND = 10211;

	public static boolean Success_flag = false;

	/**
	 * Mirrors the agreement checkbox inverted: false means agreed (flag 1), true means not agreed
	 * (flag 2).
	 */
	private boolean isCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_register_layout);
		sp = getSharedPreferences("popgame", MODE_PRIVATE);

		ShareData.init(this);
		// Each visit starts with the agreement treated as given, matching isCheck's initial false;
		// onDestroy resets it to 0 so a 1 doesn't linger after this screen closes.
		ShareData.setShareIntData("isAgreeFreeflowService", 1);
		// 获取手机号码
		phoneNumber = UtilTools.getPhone(this);

		ininView();

	}

	/**
	 * @TODO 初始化组建
	 */
	private void ininView() {
		topBar = (TopBar) findViewById(R.id.new_register_topbar);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(true);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText("注册");
		topBar.setDownloadBtn(R.drawable.callback_newlogin_style);
		
		oneKeyLoginLayout = (FrameLayout) findViewById(R.id.onekey_login_layout);
		
		mTextView = (TextView) findViewById(R.id.candy_game_user_service_text);
		mTextView.setText(Html.fromHtml("<u>"+"同意糖果游戏用户服务条款"+"</u>"));
		new_login_register_bnt = (Button) findViewById(R.id.new_login_register_bnt);
		accountNumberEdit = (EditText) findViewById(R.id.new_register_account_edit_id);
		passwordEdit = (EditText) findViewById(R.id.new_register_password_edit_id);
		isAgreeFreeflowServiceImage = (ImageView) findViewById(R.id.is_agree_freeflow_service_image);
		dao = new LoginUserDao(this);
		loginHandler = new LoginHandler(this);
		loGinHandler = new RegisterLoginHandler(this);
		rcheckcodehandler = new DCIsBindPhoneHandler(this,
				this);
		sHandler = new StartHandler(this);
		
		// Prefills the account only when a number was read; a null or empty result leaves the
		// field blank.
		if(phoneNumber != null && !phoneNumber.equals("")) {
			accountNumberEdit.setText(phoneNumber);
		}

		ininEvnet();
	}

	/**
	 * @TODO将事件绑定
	 */
	private void ininEvnet() {
		oneKeyLoginLayout.setOnClickListener(this);
		mTextView.setOnClickListener(this);
		new_login_register_bnt.setOnClickListener(this);
		isAgreeFreeflowServiceImage.setOnClickListener(this);
	}

	/**
	 * @TODO 点击注册事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onekey_login_layout://一键注册
			// Only flag 1 proceeds; 2 (unticked) and any other value, such as the 0 set in
			// onDestroy, show the agreement prompt.
			int isagreeService = ShareData.getShareIntData("isAgreeFreeflowService");
			switch (isagreeService) {
				case 1:
					oneKeyRegist();
					break;
				case 2:
					toast(R.string.please_agree_protorol);
					break;
				default:
					toast(R.string.please_agree_protorol);
					break;
			}

			break;
		case R.id.candy_game_user_service_text:
			//用户协议
			Intent intent = new Intent(NewRegisterActivity.this,PopWebActivity.class);
			startActivity(intent);
			break;
		case R.id.new_login_register_bnt://立即注册
			int isagreeServiced = ShareData.getShareIntData("isAgreeFreeflowService");
			switch (isagreeServiced) {
				case 1:
					load();
					break;
				case 2:
					toast(R.string.please_agree_protorol);
					break;
				default:
					toast(R.string.please_agree_protorol);
					break;
			}
			break;

		case R.id.is_agree_freeflow_service_image://同意服务条款
			// Each tap flips both the image and the shared flag; e.g. on the first tap isCheck is
			// false, so the image becomes activating_account_click, isCheck turns true and the
			// flag becomes 2, and both register buttons then refuse.
			if (isCheck) {
				isAgreeFreeflowServiceImage.setImageResource(R.drawable.activating_account_click_check);
				isCheck = false;
				ShareData.setShareIntData("isAgreeFreeflowService", 1);
			} else {
				isAgreeFreeflowServiceImage.setImageResource(R.drawable.activating_account_click);
				isCheck = true;
				ShareData.setShareIntData("isAgreeFreeflowService", 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @TODO 一键注册
	 */
	private void oneKeyRegist() {
		getSysUserName();

	}
	
	private void getSysUserName() {
		// The dialog stays up until handleMessage dismisses it on whatever reply arrives.
		showDialog(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("device_id", UtilTools.getIMEI(this));
		map.put("device", "1");
		sHandler.stratAction(map,"50085","http://api.popgame.example/i.php?a=50085");
	}

	private void checkisbind(String name, String ss_id) {
		showDialog(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user",name);
		map.put("ss_id",ss_id);
		rcheckcodehandler.stratAction(map,"50089","http://api.popgame.example/i.php?a=50089");
	}

	/**
	 * @TODO 提交数据
	 */
	private void load() {

		// Both fields are trimmed, so a password of only spaces counts as empty, and surrounding
		// spaces don't count toward the six-character minimum.
		user = accountNumberEdit.getEditableText().toString().trim();
		pass = passwordEdit.getEditableText().toString().trim();
		boolean phone_flag = UtilTools.isRightType(user, 2);

		// Checks run in order: empty field, password under 6 characters, then account format; only
		// an account accepted by isRightType with type 2 reaches checkisbind, which sends the
		// saved ss_id or "" when none is stored.
		if (isEmpty(user, pass)) {
			toast(pRes.getString(R.string.edittext_empty));
		} else if (pass.length() < 6) {
			toast(pRes.getString(R.string.edittext_pass_failInput));
		} else {
			if (phone_flag) {
				checkisbind(user, sp.getString("ss_id", ""));
			} else {
				toast(R.string.input_all_num);
			}

		}
	}

	/**
	 * @TODO 检查用户名和密码是否为空
	 * @param user
	 * @param pass
	 * @return
	 */
	private boolean isEmpty(String user, String pass) {
		return TextUtils.isEmpty(user) || TextUtils.isEmpty(pass);
	}

	/**
	 * @TODO
	 * @param flag
	 *            :数据加载成功成功后操作
	 * @param obj
	 *            数据
	 */
	public void viewRefresh(int flag, Object obj) {
		// Packs the result into a Message so handleMessage runs on handler's thread, the main
		// thread here because the field is initialised while the activity is constructed.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);

	}

	/**
	 * @TODO 返回上一层
	 */
	@Override
	public void onTopBarLeftBackBtn() {
		AppManager.finishActivity(this);
	}

	/**
	 * @TODO 搜索功能
	 */
	@Override
	public void onTopBarSearchBtn() {

	}

	@Override
	public void onTopBarDownloadBtn() {
		Intent intent = new Intent(NewRegisterActivity.this, LoginActivity.class);
		// REORDER_TO_FRONT brings an existing LoginActivity in the task forward instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * @TODO 执行登录操作
	 * @param name
	 *            用户名
	 * @param psw
	 *            密码
	 */
	private void Login(String name, String psw) {
		// Marks the "person" store logged out until a reply with status 1 sets it back to true.
		new SharePreferenceUtil(NewRegisterActivity.this, "person").setLogin(false);
		// Kept in the field because the login branch of handler writes pass into both preference
		// stores and into the dao entry.
		pass = psw;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", name);
		map.put("pass", psw);
		map.put("device_id", sp.getString("device_id",""));
		map.put("imsi", UtilTools.getPhoneIMSI(this));
		map.put("imsn", UtilTools.getPhoneSimSerialNumber(this));
		map.put("net",""+UtilTools.currentNetType(this));
		// A fresh handler is built for each login rather than reusing the one made in ininView.
		loGinHandler = new RegisterLoginHandler(this);
		loGinHandler.stratAction(map,"50080","http://api.popgame.example/i.php?a=50080");

	}
	
	/**
	 * @TODO 個人信息事件处理
	 */
	private void visitPersonInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id",""));
		map.put("ss_id", sp.getString("ss_id",""));
		// Created on first use and reused for later person-info requests.
		if (personinfoHandler == null) {
			personinfoHandler = new DCPersonInfomationRegisterHandler(this, this);
		}
		personinfoHandler.stratAction(map,"50050","http://api.popgame.example/i.php?a=50050");

	}

	/**
	 * @TODO 数据加载显示
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, closes the progress dialog before branching on
			// what.
			String json = msg.obj.toString();
			System.out.println("json--::::" + json);
			dismissDialog();
			switch (msg.what) {

				case PERSON_INFORMATION: {// 用户信息
					ResultData<PersonalInformation> rd = new ResultData<PersonalInformation>();
					Type type2 = new TypeToken<ResultData<PersonalInformation>>() {
					}.getType();
					rd = (ResultData<PersonalInformation>) GsonUtil.fromJson(json, type2);
					// On status 1 the points, beans, unread count, nickname and photo URL are
					// cached, then the phone-binding screen opens with the saved id and this
					// screen closes; any other status leaves the screen as it is.
					if (rd.getStatus() == 1) {
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("jifen", rd.getData().getJifen() + "");
						edit.putString("tangdou", rd.getData().getPopbeans() + "");
						edit.putString("unread_message", rd.getData().getUnread());
						edit.putString("nick", rd.getData().getNick());
						edit.putString("user_photo", rd.getData().getPic_url());
						edit.commit();

						Intent intent = new Intent(NewRegisterActivity.this, BindPhoneActivity.class);
						intent.putExtra("id", sp.getString("id", ""));
						startActivity(intent);
						AppManager.finishActivity(NewRegisterActivity.this);
					}
					break;
				}

				case 100010: {// 用户登录
					ResultData<User> rd = new ResultData<User>();
					Type type = new TypeToken<ResultData<User>>() {
					}.getType();
					rd = (ResultData<User>) GsonUtil.gson.fromJson(json, type);
					if (rd.getStatus() == 1) {// 登录成功
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("ss_id", rd.getData().getSs_id());
						editor.putString("id", rd.getData().getId());
						editor.putString("user", rd.getData().getName());
						editor.putString("phone", rd.getData().getPhone());
						editor.putString("pass", pass);
						// free comes from the first server entry; a null or empty server list
						// stores "0".
						if(rd.getData().getServer() != null && !rd.getData().getServer().isEmpty()) {
							editor.putString("free",rd.getData().getServer().get(0).getFree());
						} else {
							editor.putString("free","0");
						}
						editor.putBoolean("popgame_flag", true);
						editor.putString("is_activation", rd.getData().getIs_activation());
						// 用户区域
						editor.putString("Ownership_place", rd.getData().getOwnership_place());
						editor.putString("game_server", GsonUtil.toJson(rd.getData().getServer()));
						editor.commit();
						sp_util = new SharePreferenceUtil(NewRegisterActivity.this,
								"person");
						sp_util.setLogin(true);
						sp_util.setUserName(rd.getData().getName());
						sp_util.setPsw(pass);
						sp_util.setSessionId(rd.getData().getSs_id());
						sp_util.setUserID(rd.getData().getId());
						// Adds the user to the local dao only when the name isn't already there,
						// so repeated logins don't add it twice.
						if (!dao.find(rd.getData().getName())) {
							rd.getData().setPass(pass);
							dao.add(rd.getData());
						}
						name = rd.getData().getName();

						UserInfoStore.loginUserOrder(name, pass);
						
						Intent intent = new Intent();
						intent.setAction("cn.gc.sendFreeFlowUserInfoMsg");
						intent.putExtra("msg","cn.gc.sendFreeFlowUserInfoMsg");
						sendBroadcast(intent);
						// The download-list refresh broadcast goes out only when the first server
						// entry's free value is exactly "1"; null or any other value skips it.
						if(rd.getData().getServer() != null && !rd.getData().getServer().isEmpty() && !(rd.getData().getServer().get(0).getFree() ==null)) {
							if(rd.getData().getServer().get(0).getFree().equals("1")) {
								// 刷新下载列表数据
								DownloadSharePreferenceUtil downloadPreference = new DownloadSharePreferenceUtil(NewRegisterActivity.this,"download");
								NewRegisterActivity.this.sendBroadcast(new Intent().setAction(downloadPreference.getMyGame()));
							}
						}
						// 获取用户信息
						visitPersonInfo();

					} else if (rd.getStatus() == 0) {
						// Status 0 shows the server's message; any other non-success status is
						// ignored without feedback.
						System.out.println("-cuowu-"+rd.getMsg());
						toast(rd.getMsg());
					}
					break;
				}
				case 100017: {// 申请注册
					ResultData<User> rd = new ResultData<User>();
					Type type3 = new TypeToken<ResultData<User>>() {
					}.getType();
					rd = (ResultData<User>) GsonUtil.fromJson(json, type3);
					if (rd.getStatus() == 1) {
						// Logs in at once with the name and password the server returned, not the
						// typed ones; the dialog shown here closes when the login reply arrives.
						String user = rd.getData().getName();
						String password = rd.getData().getPass();
						 NewRegisterActivity.this.showDialog(NewRegisterActivity.this);
						Login(user,password);
					}

					break;
				}
				case 400:
					showToast(pRes.getString(R.string.request_network_fail), Toast.LENGTH_LONG);
					break;
				case 1000110:// 一键注册请求
					JSONObject jobj;
					try {
						// Status is read from the raw JSON before Gson parsing; a body that isn't
						// JSON or lacks status lands in the catch and shows the network-failure
						// toast.
						jobj = new JSONObject(json);
						if (jobj.getInt("status") == 1) {
							ResultData<User> rd = new ResultData<User>();
							Type type4 = new TypeToken<ResultData<User>>() {
							}.getType();
							rd = (ResultData<User>) GsonUtil.gson.fromJson(json, type4);
							Intent intent = new Intent(NewRegisterActivity.this, RegisterCheckCodeActivity.class);
							// Only the server-issued name is passed on, unlike the CHECK_IF_BIND
							// branch, which also passes the typed password.
							intent.putExtra("user", rd.getData().getName());
							NewRegisterActivity.this.startActivity(intent);
							// 关闭窗口
							AppManager.finishActivity(NewRegisterActivity.this);
						} else if (jobj.getInt("status") == 0) {
							toast(jobj.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(pRes.getString(R.string.request_network_fail), Toast.LENGTH_LONG);
					}

					break;
				case CHECK_IF_BIND: {// 用户是否可以绑定
					ResultData<User> rd = new ResultData<User>();
					Type type5 = new TypeToken<ResultData<User>>() {
					}.getType();
					rd = (ResultData<User>) GsonUtil.gson.fromJson(json, type5);
					// Status 0 is the go-ahead here: the typed user and pass go to the check-code
					// screen; any other status shows the server message.
					if (rd.getStatus() == 0) {
						Intent intent = new Intent(NewRegisterActivity.this,
								RegisterCheckCodeActivity.class);
						intent.putExtra("user", user);
						intent.putExtra("pass", pass);
						startActivity(intent);
						// 关闭窗口
						AppManager.finishActivity(NewRegisterActivity.this);
					} else {
						toast(rd.getMsg());
					}
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	public void callBack() {

	}

	@Override
	protected void onDestroy() {
		// Resets to 0, which onClick treats like "not agreed" if read before a later onCreate sets
		// it to 1 again.
		ShareData.setShareIntData("isAgreeFreeflowService", 0);
		super.onDestroy();
	}
}
