/*
 * Lets a signed-in user change their password. `commit` validates the three fields and sends the
 * user id, old, new and confirm passwords and the `ss_id` from `popgame` preferences through
 * `ChangePasswordHandler`. Results return via `viewRefresh` into `handler`. On status 1 the new
 * password is written to preferences, the `LoginUserDao` row and `UserInfoStore`, and the screen
 * closes. `newpwd` is shared between the two: `commit` sets it and the handler later saves it.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.handler.ChangePasswordHandler;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.UserInfoStore;
import cn.gc.popgame.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener, TopBar.OnTopBarListener{
	private EditText changepassword_oldpwd,changepassword_newpwd,changepassword_newpwd_again;
	private Button changepassword_ok;
	private ChangePasswordHandler changepwdhandler;
	/**
	 * `newpwd` stays a field because the handler needs it when the response arrives; each `commit`
	 * overwrites it.
	 */
	private String userId,newpwd;
	private SharedPreferences sp;
	private TopBar topBar;
	private LoginUserDao dao;
	/**
	 * Every message dismisses the progress dialog first, including the network-failure code 400.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			String json = msg.obj.toString();
			System.out.println("json--" + json);
			dismissDialog();

			switch (msg.what) {

			case 400:
				toast(pRes.getString(R.string.request_network_fail));
				break;

			case 100014:// 修改密码
				try {
					JSONObject jboj = new JSONObject(json);
					// Status 0 shows the server's message. Other statuses show nothing beyond
					// closing the dialog.
					if (jboj.getInt("status") == 1) {
						toast(R.string.change_password);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("pass", newpwd);
                        editor.commit();
						
						// The User carries only the stored name and the new password for the DAO
						// update.
						User user = new User();
						user.setName(sp.getString("user", ""));
						user.setPass(newpwd);
						dao.update(user);
                        UserInfoStore.loginUserOrder(sp.getString("user", ""),newpwd);
						AppManager.finishActivity(ChangePasswordActivity.this);

					} else if (jboj.getInt("status") == 0) {
						toast(jboj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast(pRes.getString(R.string.request_network_fail));
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.changepassword);
		initView();
		initData();
	}

	private void initData() {
	}

	private void initView() {
		
		topBar = (TopBar) findViewById(R.id.title);
		topBar.setOnTopBarListener(this);
		topBar.setRightAllBntStatus(false);
		topBar.setLeftBnt(R.drawable.back_style);
		topBar.topbarLineImageStatus(false);
		topBar.setCenterText(getApplicationContext().getResources().getString(R.string.change_pw));
		
		// `sp` and `dao` are ready here, before any click can call `commit`.
		changepwdhandler = new ChangePasswordHandler(this);
		sp = getSharedPreferences("popgame", MODE_PRIVATE);
		dao = new LoginUserDao(this);
		changepassword_ok = (Button) findViewById(R.id.changepassword_ok);
		changepassword_ok.setOnClickListener(this);
		changepassword_oldpwd = (EditText) findViewById(R.id.changepassword_oldpwd);
		changepassword_newpwd = (EditText) findViewById(R.id.changepassword_newpwd);
		changepassword_newpwd_again = (EditText) findViewById(R.id.changepassword_newpwd_again);

	}
   
	/**
	 * Checks run in order: any field empty, any field under 6 characters, new fields differ, no
	 * network. Input is trimmed first, so "  abc12 " counts as 5 characters and fails the length
	 * check.
	 */
	private void commit() {

		String oldpwd = changepassword_oldpwd.getEditableText().toString()
				.trim();
		newpwd = changepassword_newpwd.getEditableText().toString().trim();
		String newpwdagain = changepassword_newpwd_again.getEditableText()
				.toString().trim();
		String ss_id = sp.getString("ss_id", "");
		userId = sp.getString("id", "");

			if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwd)
					|| TextUtils.isEmpty(newpwdagain)) {
				toast(pRes.getString(R.string.edittext_pass_empty));
			}else if(oldpwd.length() < 6 || newpwd.length() < 6 || newpwdagain.length() < 6){
				toast(pRes.getString(R.string.edittext_pass_failInput));
			} else {
				
				if (!TextUtils.equals(newpwd, newpwdagain)) {
					
					toast(pRes.getString(R.string.edittext_pass_equles));
					
				} else {
					
					if(!UtilTools.isOpenNetwork(this)){
						// Without a network it offers the settings dialog and returns, before the
						// progress dialog is shown or any request is sent.
						UtilTools.createDialogToSettingNetWork(this, null);
						return;
					}
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", userId);
					map.put("opass", oldpwd);
					map.put("npass", newpwd);
					map.put("vpass", newpwdagain);
					map.put("ss_id", ss_id);
					// The dialog stays up until `handleMessage` dismisses it.
					showDialog(this);
					changepwdhandler.stratAction(map,
							"50057",
							"http://api.service.example/i.php?a=50057");

				}
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepassword_ok:
			commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the result to `handler` so it is handled on the activity's thread.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}


	@Override
	public void onTopBarSearchBtn() {
		
	}

	@Override
	public void onTopBarDownloadBtn() {
		
	}

	@Override
	public void onTopBarLeftBackBtn() {
		finish();
	}

}
