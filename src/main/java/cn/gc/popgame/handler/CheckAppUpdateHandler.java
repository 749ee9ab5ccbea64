/*
 * Handles the reply to an app-version check: it parses a VersionInfo result, saves the server's
 * version details in the "popgame" SharedPreferences, and if the server version is newer than the
 * installed one shows an optional or a forced update dialog. When the handler's context is a
 * BootstrpViewPagerActivity, success and failure both go to that activity's viewRefresh instead,
 * and nothing is parsed. Choosing to update passes the download URL and a mode flag ("0" optional,
 * "1" forced) to UpdateManager, which shows the download dialog.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.VersionInfo;
import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.activity.BootstrpViewPagerActivity;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.update.UpdateManager;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CheckAppUpdateHandler extends BaseHandler implements OnTasksListener {
	private final Context mContext;
	/**
	 * Preferences file "popgame", opened in the constructor; onSuccess writes the latest server
	 * version data into it.
	 */
	public SharedPreferences sp;
	private String VersionName, VersionCode;
	CustomDialog cdialog;
	private SharedPreferences.Editor editor;

	public CheckAppUpdateHandler(Context contex, CustomDialog.CallBackListener callback) {
		super(contex, callback);
		mContext = contex;

		// 获取sharePreferences对象
		sp = contex.getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		// 提示服务异常
		if (this.context instanceof BootstrpViewPagerActivity) {
			((BootstrpViewPagerActivity) mContext).viewRefresh(400, msg);
		}
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		// For the bootstrap screen the raw result string goes straight to viewRefresh with code
		// 100023, and the parsing, saving and dialogs below are skipped.
		if (this.context instanceof BootstrpViewPagerActivity) {
			((BootstrpViewPagerActivity) mContext).viewRefresh(100023, result);
		} else {
			String json = (String) result;
			ResultData<VersionInfo> rd = new ResultData<VersionInfo>();
			Type type = new TypeToken<ResultData<VersionInfo>>() {
			}.getType();
			rd = (ResultData<VersionInfo>) GsonUtil.fromJson(json, type);
			// Only status 1 counts as a valid answer. Any other status shows the request-failed
			// toast, and null data shows the empty-data toast and stops.
			if (rd.getStatus() == 1) {
				if (rd.getData() == null) {
					Toast.makeText(mContext, R.string.return_data_null, Toast.LENGTH_SHORT).show();
					return;
				} else {
					final String appsize;
					final String info;
					// Version numbers arrive as strings. A non-numeric value makes Integer.valueOf
					// throw NumberFormatException, which is not caught here.
					final int version = Integer.valueOf(rd.getData().getVersion());
					VersionName = rd.getData().getVersionName();

					// An empty minimum version leaves version_low at 0, so only an installed code
					// below 0 would force the update.
					int version_low = 0;
					if (!TextUtils.isEmpty(rd.getData().getVersion_low())) {
						version_low = Integer.valueOf(rd.getData().getVersion_low());
					}

					int verCode = UtilTools.getVersion(mContext);
					appsize = rd.getData().getSize();
					final String url = rd.getData().getUrl();
					info = rd.getData().getInfo();
					Log.d("aaa", url);
					// The server data is saved before the version comparison, so it is stored even
					// when no update dialog is shown.
					editor = sp.edit();
					editor.putInt("app_service_version", version);
					editor.putString("app_service_url", url);
					editor.putString("app_service_size", appsize);
					editor.putString("app_service_name", VersionName);
					editor.putString("app_service_infor", info);
					editor.putInt("is_regist", rd.getData().getPhone_register());

					editor.commit();

					// Example: server version 12 with minimum 10. Installed 9 gets the forced
					// dialog, installed 11 the optional one, and installed 12 or higher gets no
					// dialog.
					if (version > verCode) {
						// 获取packagemanager的实例
						PackageManager packageManager = mContext.getPackageManager();
						PackageInfo packInfo;
						try {
							packInfo = packageManager.getPackageInfo("cn.gc.popgame", PackageManager.GET_CONFIGURATIONS);
							VersionCode = packInfo.versionName;
						} catch (PackageManager.NameNotFoundException e) {
						}
						if (verCode < version_low) {
							ConstraintUpdateApp(null, url, info);
						} else {
							UpdateApp(null, url, info);
						}
					}
				}
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.request_network_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 选择更新
	 */
	private void UpdateApp(String appsize, final String url, String info) {
		// Two buttons: the first, labelled not now, only dismisses. The second dismisses and
		// starts the download in mode "0".
		cdialog = new CustomDialog(mContext, "发现新版本 " + VersionName + "|center", info, null, null, "暂不更新", "立即更新", true, new CustomDialog.CallBackListener() {
			@Override
			public void callBack() {
				cdialog.dismiss();
			}
		}, new CustomDialog.CallBackListener() {
			@Override
			public void callBack() {
				cdialog.dismiss();
				download(url, "0");
			}
		});
		cdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Back has to dismiss the dialog here because setCancelable(false) below stops the
				// dialog from cancelling on its own.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cdialog.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		cdialog.setCancelable(false);
		cdialog.show();
	}

	/**
	 * 强制更新
	 */
	private void ConstraintUpdateApp(String appsize, final String url, String info) {

		// One labelled button, which dismisses and starts the download in mode "1"; the second
		// listener belongs to the null-labelled button.
		cdialog = new CustomDialog(mContext, "发现新版本 " + VersionName + "|center", info, null, null, "立即更新", null, true, new CustomDialog.CallBackListener() {
			@Override
			public void callBack() {
				cdialog.dismiss();
				download(url, "1");
			}
		}, new CustomDialog.CallBackListener() {
			@Override
			public void callBack() {
				cdialog.dismiss();
			}
		});
		cdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cdialog.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		cdialog.setCancelable(false);
		// This listener is set after the dismissing one above, so on a standard Dialog it replaces
		// it. Back then calls AppManager's finishAllActivity instead of just closing the dialog.
		cdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					AppManager.getAppManager().finishAllActivity();
					flag = true;
				}
				return flag;
			}
		});
		cdialog.show();

	}

	// 显示下载对话框并开始下载
	private void download(String url, String updatestate) {
		// A new UpdateManager is created for each download; updatestate is "0" from the optional
		// dialog and "1" from the forced one.
		UpdateManager manager = new UpdateManager(mContext);
		manager.showDownloadDialog(url, updatestate);

	}

	@Override
	public void cancleRequestListener() {

	}
}
