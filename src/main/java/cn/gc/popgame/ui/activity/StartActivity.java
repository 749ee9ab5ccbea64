/*
 * Shows the splash layout, registers for Baidu push with a custom notification layout, saves
 * default switches on a first launch and stores the channel code and IMEI in the "popgame"
 * preferences. onCreate chooses the next screen in homeClass: HomeActivity normally, or
 * BootstrpViewPagerActivity on a first launch. onStart then posts a three-second delayed task that
 * opens that screen. It opens it at once if the network is open, otherwise after the
 * network-settings dialog calls back. onResume measures the splash layout and saves its size to
 * ShareData, and Back ends the whole process.
 */
package cn.gc.popgame.ui.activity;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.gc.popgame.R;
import cn.gc.popgame.handler.CheckAppUpdateHandler;
import cn.gc.popgame.handler.UpdateAppHandler;
import cn.gc.popgame.push.Utils;
import cn.gc.popgame.tools.sharedata.ShareData;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.utils.UtilTools;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

public class StartActivity extends BaseActivity {

	private SharedPreferences sp;
	CheckAppUpdateHandler checkAppUpdateHandler;
	/**
	 * Screen to open when the splash delay ends; onCreate must assign it before the task posted in
	 * onStart reads it.
	 */
	private Class homeClass;
	private SharedPreferences.Editor editor;
	private RelativeLayout splashlayout;
	private UpdateAppHandler updateAppHandler;
	private final Handler splashHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_view);
		initView();

		updateAppHandler = new UpdateAppHandler(this);
		homeClass = HomeActivity.class;

		initPushManager();// 百度推送注册

		sp = getSharedPreferences("popgame",
				Context.MODE_PRIVATE);
		String opcode = getOpCode();// 获取渠道编号

		editor = sp.edit();

		checkAppUpdateHandler = new CheckAppUpdateHandler(this, null);

		/**
		 * 判断是否首次启动
		 */
		if (sp.getBoolean("frist_start" + UtilTools.getVersion(this),
				true)) {

			// The first-launch key carries the app version as a suffix and defaults to true, so
			// any version with no stored flag counts as a first launch. In that case the default
			// switches are committed and the bootstrap pager replaces the home screen as the next
			// screen.
			editor.putBoolean("wifi_switch", true);

			editor.putBoolean("notify_switch", true);

			editor.putBoolean("root_switch", false);

			editor.putBoolean("autodetel_switch", true);

			editor.putBoolean("updatenotify_switch", true);

			editor.commit();
			homeClass = BootstrpViewPagerActivity.class;
		}

		// The channel code is saved even when getOpCode returned null. An empty IMEI only shows a
		// toast and leaves any earlier device_id in place.
		String imei = UtilTools.getIMEI(this);// 获取imei号

		editor.putString("opcode", opcode);// 渠道号保存到本地
		editor.commit();

		if (TextUtils.isEmpty(imei)) {
			toast(R.string.imei_null);
		} else {

			editor.putString("device_id", imei);
			editor.commit();
		}
	}

	private void initPushManager() {

		// The push key comes from the manifest's api_key meta-data. Builder id 1 finds its layout,
		// view ids and drawable by name at runtime, so renaming those resources makes
		// getIdentifier return 0 with no compile error.
		PushManager.startWork(getApplicationContext(),
				0, Utils.getMetaValue(this,
						"api_key"));

		/**
		 * 设定自定义的Notification内容为下面的layout定义.
		 * 注意是"notification_custom_builder"界面,而不是"notification_custom"界面
		 */
		Resources resource = getResources();

		String pkgName = this.getPackageName();

		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(),
				resource.getIdentifier("notification_custom_builder", "layout",
						pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		// Tapping a notification dismisses it, and each notification uses the default sound and
		// vibration.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier("icon", "drawable",
				pkgName));
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	/**
	 * 获取渠道编号。通过AndroidManifest 中的参数获取
	 */
	private String getOpCode() {

		String opcode = null;
		PackageManager packageManager = getPackageManager();
		ApplicationInfo applicationInfo;
		try {

			// Reads the "dcgame" meta-data value; if the package is not found, the stack trace is
			// printed and null is returned.
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);

			opcode = applicationInfo.metaData.getString("dcgame");

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return opcode;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Clearing pending callbacks first leaves one delayed navigation queued even when onStart
		// runs again before the delay ends.
		splashHandler.removeCallbacksAndMessages(null);
		splashHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// With the network open, the next screen opens and the splash finishes; otherwise
				// navigation waits for the settings dialog's callback.
				if (UtilTools.isOpenNetwork(StartActivity.this)) {
					gotoActivity(homeClass);
					StartActivity.this.finish();
				} else {
					UtilTools
							.createDialogToSettingNetWork(StartActivity.this,
									new CustomDialog.CallBackListener() {

								@Override
								public void callBack() {

									gotoActivity(homeClass);
									StartActivity.this.finish();
								}
							});
				}

			}
		}, 3000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		getScreen();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The first Back press, with repeat count 0, ends the process instead of only this
			// activity; repeated key events go to the default handling.
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		splashlayout = (RelativeLayout) findViewById(R.id.splash_layout);
	}

	/**
	 * 获取启动页main布局的宽度、高度
	 * 
	 */
	private void getScreen() {

		// Unspecified specs let the layout report its own desired size rather than the window's.
		// ShareData.init must run before the two values are stored.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		splashlayout.measure(w, h);
		int layoutwidth = splashlayout.getMeasuredWidth();
		int layoutheight = splashlayout.getMeasuredHeight();
		ShareData.init(this);
		ShareData.setShareIntData("layoutwidth", layoutwidth);
		ShareData.setShareIntData("layoutHeight", layoutheight);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
