/*
 * Shows a slogan screen whose main button registers or logs in, with a skip link, a link to the
 * service text and an agreement checkbox. On construction, setUserLoginButtonStatus chooses
 * LOGIN_STATE from the stored user info, whether a phone number can be read and the "is_regist"
 * preference, and labels the button. A click on the button needs the checkbox ticked, marks the
 * first start as done, then logs in with the stored credentials, opens LoginActivity, or sends the
 * phone and SIM identifiers through RegisterCheckCodeHandler. Paths that finish the host cast the
 * context, so it must be an Activity.
 */
package cn.gc.popgame.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.application.PopGameApplication;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.handler.LoginHandler;
import cn.gc.popgame.handler.RegisterCheckCodeHandler;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.ui.activity.HomeActivity;
import cn.gc.popgame.ui.activity.LoginActivity;
import cn.gc.popgame.ui.activity.PopWebActivity;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.UserInfoStore;
import cn.gc.popgame.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

public class TangguoSolganView extends LinearLayout {
	Button registButton;
	TextView registDesTextView;
	TextView jumpLoginView;
	LoginUserDao dao;
	CheckBox isAgreeRegistBox;
	/**
	 * -1 until setUserLoginButtonStatus runs; 0 means a stored user, 1 means the login screen, 2
	 * means a readable phone with no registration. Any other value falls through to default and
	 * does nothing.
	 */
	int LOGIN_STATE = -1;
	private String isActivation = "0";
	private LoginHandler loGinHandler;
	SharedPreferences sp;
	private RegisterCheckCodeHandler rcheckcodehandler;

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.login_register:
				if (!isAgreeRegistBox.isChecked()) {
					toast(R.string.no_agree_pro);
					return;
				}
				hasStart();

				switch (LOGIN_STATE) {
				case 0:
					load();
					break;
				case 1:
					gotoLoginActivity();
					break;
				case 2:
					// Read again at click time, so if the preference has become non-zero since
					// construction, the button opens LoginActivity instead of registering.
					int hasRegist = sp.getInt("is_regist", 0);
					if (hasRegist == 0) {
						aotuRegist();
					} else {
						gotoLoginActivity();
					}
					break;
				default:
					break;
				}
				break;
			case R.id.jump_login:
				hasStart();
				// Skipping also records the first start, then replaces the host with HomeActivity.
				Intent intent=new Intent();
				intent.setClass(context, HomeActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
				break;
			case R.id.login_forget_pwd:

				Intent intent1 = new Intent();
				intent1.setClass(TangguoSolganView.this.context,
						PopWebActivity.class);
				intent1.putExtra("popweb", 0);
				intent1.putExtra("popcontent", context
						.getApplicationContext().getResources()
						.getString(R.string.sevice_text));
				context.startActivity(intent1);

				break;
			default:
				break;
			}
		}
	};
	Context context;

	public TangguoSolganView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TangguoSolganView(Context context, AttributeSet att) {
		super(context, att);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.show_slogan_view, this);
		registButton = (Button) findViewById(R.id.login_register);
		registButton.setOnClickListener(onClickListener);
		jumpLoginView = (TextView) findViewById(R.id.jump_login);
		jumpLoginView.setOnClickListener(onClickListener);
		registDesTextView = (TextView) findViewById(R.id.login_forget_pwd);
		registDesTextView.setOnClickListener(onClickListener);
		isAgreeRegistBox = (CheckBox) findViewById(R.id.cb_show_password);
		// "is_regist", "device_id", "ss_id" and the first-start keys are all read from this
		// private preferences file.
		sp = context.getSharedPreferences("popgame", Context.MODE_PRIVATE);
		loGinHandler = new LoginHandler(context);
		rcheckcodehandler = new RegisterCheckCodeHandler(context);
		dao = new LoginUserDao(context);
		setUserLoginButtonStatus(sp.getInt("is_regist", 0));
	}

	public void setUserLoginButtonStatus(int isRegist) {
		// Any non-null, non-empty stored list selects state 0, whatever the phone or registration
		// state is.
		if (UserInfoStore.localUserInfoRead() != null
				&& UserInfoStore.localUserInfoRead().size() > 0) {// local store contains
																// user
																// information
			registButton.setText(R.string.onekey_login);
			LOGIN_STATE = 0;
		} else {// local store does not have user info
			// A null or empty phone number means one-key registration is impossible, so the button
			// leads to the login screen.
			if (TextUtils.isEmpty(UtilTools.getPhone(context))) {
				// Register button status
				registButton.setText(R.string.account_login);
				LOGIN_STATE = 1;

			} else {// Telephone can be acquired
				if (isRegist == 1) {// registered
					registButton.setText(R.string.account_login);
					LOGIN_STATE = 1;

				} else {// not registered
					registButton.setText(R.string.onekey_login);
					LOGIN_STATE = 2;

				}

			}

		}
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
		((Activity) context).finish();
		// Sets the application-wide static flag to true after the host is finished.
		PopGameApplication.Frist_Start_flag = true;
	}

	private void hasStart() {
		SharedPreferences.Editor editor = sp.edit();
		// The key is "frist_start" followed by whatever UtilTools.getVersion returns, so each app
		// version keeps its own flag. commit writes synchronously even when nothing was put.
		if (sp.getBoolean(
				"frist_start" + UtilTools.getVersion(context), true)) {
			editor.putBoolean("frist_start" + UtilTools.getVersion(context),
					false);
		}
		editor.commit();
	}

	private void load() {
		// Only the first stored user is used; state 0 guarantees the list was non-empty at
		// construction.
		User user = (User) UserInfoStore.localUserInfoRead().get(0);
		String userName = user.getName();
		String pass = user.getPass();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pass)) {
			toast(context.getString(R.string.edittext_empty));
		} else {
			// A password shorter than six characters is refused before any request, e.g. "12345"
			// only shows a toast.
			if (pass.length() < 6) {
				toast(context
						.getString(R.string.edittext_pass_failInput));
			} else {
				SharePreferenceUtil share_util = new SharePreferenceUtil(
						context, "person");
				// The "person" login flag is cleared before the request, so it stays false unless
				// the request's outcome sets it again.
				share_util.setLogin(false);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user", userName);
				map.put("pass", pass);
				// The device id comes from preferences, defaulting to empty, while aotuRegist
				// sends the IMEI under the same key. The network type is turned into a string with
				// + "".
				map.put("device_id",
						sp.getString("device_id", ""));
				map.put("arf_login", "1");
				map.put("imsi",
						UtilTools.getPhoneIMSI(context));
				map.put("imsn",
						UtilTools.getPhoneSimSerialNumber(context));
				map.put("net",
						UtilTools.currentNetType(context) + "");

				// The request and its result are handled entirely by LoginHandler, and nothing
				// here waits for it.
				loGinHandler.stratAction(map, "50080", "http://yunying.example/i.php?a=50080");

			}
		}
	}

	public void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void toast(int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void aotuRegist() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", UtilTools.getPhone(context));
		// "ss_id" defaults to an empty string when it has not been stored.
		params.put("ss_id", sp.getString("ss_id", ""));
		params.put("device_id", UtilTools.getIMEI(context));
		params.put("imsi", UtilTools.getPhoneIMSI(context));
		params.put("imsn",
				UtilTools.getPhoneSimSerialNumber(context));
		rcheckcodehandler.stratAction(params, "50090", "http://yunying.example/i.php?a=50090");
	}

}
