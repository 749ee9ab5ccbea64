/*
 * Shows the settings screen: five toggles restored from and written back to the "popgame"
 * preferences, plus five rows that open other screens or start an update check. The update row
 * shows a spinner and sends a request through DCPersonUpdateAppHandler. viewRefresh turns a flag
 * and payload into a message for handler. On SETTING, handler parses the JSON, compares the server
 * version with the installed version code, and either offers a download through UpdateManager or
 * shows a toast. The static _instance_setting holds the live instance from onCreate until that
 * same instance is destroyed.
 */
package cn.gc.popgame.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.VersionInfo;
import cn.gc.popgame.handler.DCPersonUpdateAppHandler;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.TopBar;
import cn.gc.popgame.update.UpdateManager;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ShellUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class PersonSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TopBar.OnTopBarListener {

	/**
	 * Static reference to the current screen, set in onCreate and cleared in onDestroy only while
	 * it still points to that instance.
	 */
	public static PersonSettingActivity _instance_setting = null;
	private SharedPreferences sp;
	/**
	 * Shared editor; every toggle change writes through it and commits at once in
	 * onCheckedChanged.
	 */
	private SharedPreferences.Editor editor;
	private TopBar person_setting_topbar;
	private ToggleButton person_setting_list_wifi_switch;
	private ToggleButton person_setting_list_notify_switch;
	private ToggleButton person_setting_list_root_switch;
	private ToggleButton person_setting_list_autodetel_switch;
	private ToggleButton person_setting_list_updatenotify_switch;
	private RelativeLayout person_setting_list_say_rl;
	private RelativeLayout person_setting_list_help_rl;
	private RelativeLayout person_setting_list_idea_rl;
	private RelativeLayout person_setting_list_checkupdate_rl;
	private RelativeLayout person_setting_list_about_rl;
	private DCPersonUpdateAppHandler phandler;
	/**
	 * Message codes read by handler: SETTING carries the update-check JSON, and FAILFURE leads to
	 * the network-failure toast.
	 */
	public final int SETTING = 100010;
	public final int FAILFURE = 100404;
	private ProgressDialog dialog;
	/**
	 * Passed as the "popweb" extra to PopWebActivity to tell the two rows apart: 1 for the version
	 * notes row, 2 for the help row.
	 */
	private int tv_newVersion_flag = 1;// new_version_infor
	private int tv_help_flag = 2;// use_help

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_setting_activity);
		_instance_setting = this;
		// initView restores the toggles before setOnClickListener attaches the change listener, so
		// restoring saved states does not fire onCheckedChanged and rewrite the preferences.
		initView();
		setOnClickListener();
		initData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		sp = this.getSharedPreferences("popgame", MODE_PRIVATE);
		editor = sp.edit();
		phandler = new DCPersonUpdateAppHandler(this);
		person_setting_topbar = (TopBar) findViewById(R.id.person_setting_topbar);
		person_setting_topbar.setCenterText(getApplicationContext().getResources().getString(R.string.setting));
		person_setting_topbar.setLeftBnt(R.drawable.selector_back);
		person_setting_topbar.setOnTopBarListener(this);
		person_setting_list_wifi_switch = (ToggleButton) findViewById(R.id.person_setting_list_wifi_switch);
		// Each switch defaults to on when its key has never been saved, so a first launch shows
		// all five checked.
		person_setting_list_wifi_switch.setChecked(sp.getBoolean("wifi_switch", true));
		person_setting_list_notify_switch = (ToggleButton) findViewById(R.id.person_setting_list_notify_switch);
		person_setting_list_notify_switch.setChecked(sp.getBoolean("notify_switch", true));
		person_setting_list_root_switch = (ToggleButton) findViewById(R.id.person_setting_list_root_switch);
		person_setting_list_root_switch.setChecked(sp.getBoolean("root_switch", true));
		person_setting_list_autodetel_switch = (ToggleButton) findViewById(R.id.person_setting_list_autodetel_switch);
		person_setting_list_autodetel_switch.setChecked(sp.getBoolean("autodetel_switch", true));
		person_setting_list_updatenotify_switch = (ToggleButton) findViewById(R.id.person_setting_list_updatenotify_switch);
		person_setting_list_updatenotify_switch.setChecked(sp.getBoolean("updatenotify_switch", true));
		person_setting_list_say_rl = (RelativeLayout) findViewById(R.id.person_setting_list_say_rl);
		person_setting_list_help_rl = (RelativeLayout) findViewById(R.id.person_setting_list_help_rl);
		person_setting_list_idea_rl = (RelativeLayout) findViewById(R.id.person_setting_list_idea_rl);
		person_setting_list_checkupdate_rl = (RelativeLayout) findViewById(R.id.person_setting_list_checkupdate_rl);
		person_setting_list_about_rl = (RelativeLayout) findViewById(R.id.person_setting_list_about_rl);
	}

	/**
	 * 设置监听
	 */
	private void setOnClickListener() {
		person_setting_list_say_rl.setOnClickListener(this);
		person_setting_list_help_rl.setOnClickListener(this);
		person_setting_list_idea_rl.setOnClickListener(this);
		person_setting_list_checkupdate_rl.setOnClickListener(this);
		person_setting_list_about_rl.setOnClickListener(this);
		person_setting_list_wifi_switch.setOnCheckedChangeListener(this);
		person_setting_list_notify_switch.setOnCheckedChangeListener(this);
		person_setting_list_root_switch.setOnCheckedChangeListener(this);
		person_setting_list_autodetel_switch.setOnCheckedChangeListener(this);
		person_setting_list_updatenotify_switch.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	/**
	 * 下载
	 */
	private void download(String url) {
		// 显示下载对话框
		UpdateManager updateManager = new UpdateManager(this);
		// Hands the download URL to UpdateManager's dialog, with the fixed string "0" as the
		// second argument.
		updateManager.showDownloadDialog(url, "0");
	}

	/**
	 * 更新
	 */
	private void update() {
		Map<String, Object> map = new HashMap<String, Object>();
		// A new handler is built for each check and replaces the one from initView, so onPause and
		// onDestroy act on the latest request's handler.
		phandler = new DCPersonUpdateAppHandler(this);
		// The request carries an empty parameter map; only the action code and address identify
		// it.
		phandler.stratAction(map, "50060", "http://api.example/i.php?a=50060");
	}

	/**
	 * 获取本地版本信息
	 */
	private int getVersion() {
		// Falls back to 1 when the package lookup fails, so any server version above 1 still
		// counts as newer.
		int versionCode = 1;
		PackageManager pm = this.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Wraps flag and payload in a Message so handler processes them on the thread whose Looper it
	 * was created with, the main thread for an activity field.
	 */
	public void viewRefresh(int flag, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * The callback returns true for every message, marking each one as handled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		CustomDialog cdialog;

		@Override
		public boolean handleMessage(Message msg) {
			// Closes the spinner shown by the check-update row before any result is shown.
			dialog.dismiss();// 关闭
			switch (msg.what) {
			case SETTING:// 检查更新
				String json = msg.obj.toString();
				ResultData<VersionInfo> rd1 = new ResultData<VersionInfo>();
				Type type1 = new TypeToken<ResultData<VersionInfo>>() {
				}.getType();
				// Parses the payload as ResultData wrapping a VersionInfo; any status other than 1
				// ends in the soft_update_no toast.
				rd1 = GsonUtil.fromJson(json, type1);
				if (rd1.getStatus() == 1) {
					// Versions are compared as integers: server "12" against installed code 11
					// opens the update dialog, while "11" or lower shows the already-latest toast.
					// The server value must parse as an int.
					int serverVersion = Integer.valueOf(rd1.getData().getVersion());
					int clientVersion = getVersion();
					// Final so the dialog callback can capture it; download runs only when that
					// callback fires.
					final String url = rd1.getData().getUrl();
					if (serverVersion > clientVersion) {
						cdialog = new CustomDialog(PersonSettingActivity.this, "版本信息|center", "大小:" + rd1.getData().getSize(), null, null, "更新", "取消", new CustomDialog.CallBackListener() {
							@Override
							public void callBack() {
								download(url);
							}

						}, null);
						cdialog.show();
					} else {// 已经最新版本
						Toast.makeText(PersonSettingActivity.this, R.string.now_new_version, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(PersonSettingActivity.this, pRes.getString(R.string.soft_update_no), Toast.LENGTH_SHORT).show();
				}
				break;
			case FAILFURE:// 加载网络失败
				Toast.makeText(PersonSettingActivity.this, pRes.getString(R.string.request_network_fail), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public void onClick(View v) {
		String str;
		// Rows are told apart by view id. The version notes and about rows open without a network
		// check. The help, feedback and update rows only show the network settings dialog when no
		// network is open.
		switch (v.getId()) {
		case R.id.person_setting_list_say_rl:
			str = getApplicationContext().getResources().getString(R.string.new_version_infor);
			Intent intent = new Intent(PersonSettingActivity.this, PopWebActivity.class);
			intent.putExtra("popweb", tv_newVersion_flag);
			intent.putExtra("popcontent", str);//头部内容
			startActivity(intent);
			break;
		case R.id.person_setting_list_help_rl:
			if (UtilTools.isOpenNetwork(PersonSettingActivity.this)) {
			str = getApplicationContext().getResources().getString(R.string.use_help);
			Intent intent1 = new Intent(PersonSettingActivity.this, PopWebActivity.class);
			intent1.putExtra("popweb", tv_help_flag);
			intent1.putExtra("popcontent", str);
			startActivity(intent1);
			}else{
				UtilTools.createDialogToSettingNetWork(PersonSettingActivity.this, null);
				return;
			}
			break;
		case R.id.person_setting_list_idea_rl:
			if(UtilTools.isOpenNetwork(PersonSettingActivity.this)){
			gotoActivity(PersonFeedbackActivity.class);
			}else{
				UtilTools.createDialogToSettingNetWork(PersonSettingActivity.this, null);
				return;
			}
			break;
		case R.id.person_setting_list_checkupdate_rl:
			if (UtilTools.isOpenNetwork(PersonSettingActivity.this)) {
				// A new non-cancelable spinner is built on each click and stays up until handler
				// dismisses it when a message arrives.
				dialog = new ProgressDialog(PersonSettingActivity.this);
				dialog.setMessage(getApplicationContext().getResources().getString(R.string.check_update));
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setCancelable(false);
				dialog.show();
				update();
			}else{
				UtilTools.createDialogToSettingNetWork(PersonSettingActivity.this, null);
				return;
			}
			break;
		case R.id.person_setting_list_about_rl:
			str = "关于";
			Intent intent5 = new Intent(PersonSettingActivity.this, PersonAboutActivity.class);
			intent5.putExtra("popcontent", str);
			startActivity(intent5);
			break;
		default:
			break;
		}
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

	/**
	 * 根据ToggleButton的ID区分点击事件
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch maps to its own preference key, which stores the new checked state.
		switch (buttonView.getId()) {
		case R.id.person_setting_list_wifi_switch:
			editor.putBoolean("wifi_switch", isChecked);
			break;
		case R.id.person_setting_list_notify_switch:
			editor.putBoolean("notify_switch", isChecked);
			break;
		case R.id.person_setting_list_root_switch:
			editor.putBoolean("root_switch", isChecked);
			// Turning the root switch on also runs the root permission check; turning it off only
			// stores false.
			if (isChecked) {
				//检查root权限
				ShellUtils.checkRootPermission();
			}
			break;
		case R.id.person_setting_list_autodetel_switch:
			editor.putBoolean("autodetel_switch", isChecked);
			break;
		case R.id.person_setting_list_updatenotify_switch:
			editor.putBoolean("updatenotify_switch", isChecked);
			break;
		default:
			break;
		}
		// Commits synchronously after every change, including ids not matched above, which commit
		// an unchanged editor.
		editor.commit();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// phandler is set in initView, so this check only matters for calls made before that.
		if (phandler != null) {
			phandler.dismissDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (phandler != null) {
			phandler.dismissDialog();
		}
		// Clears the static reference only if no newer instance has replaced it, so destroying an
		// old screen does not drop a live one.
		if (_instance_setting == this) {
			_instance_setting = null;
		}
	}

	@Override
	public void onBackPressed() {
		AppManager.finishActivity(this);
	}
}
