/*
 * Downloads an update package with FinalHttp into the app's download folder, shows the percentage
 * in an UpdateDialog, and then hands the file to PackageUtils.installNormal. showDownloadDialog
 * must run first, because it sets updateFlag, updateDialog and httpHandler, which the callbacks
 * and stopUpdate read. Cancelling, a download failure and a refused install all end in stopUpdate.
 */
package cn.gc.popgame.update;

import android.content.Context;
import android.widget.Toast;

import cn.gc.afinal.FinalHttp;
import cn.gc.afinal.http.AsyncCallBack;
import cn.gc.popgame.R;
import cn.gc.popgame.ui.view.UpdateDialog;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.PackageUtils;
import cn.gc.popgame.utils.UtilTools;

import java.io.File;

/**
 * 客户端自身升级：弹出带进度条的UpdateDialog下载新安装包，下载完成后交给系统安装程序
 * flag "1"为强制更新，取消、下载失败或安装包损坏时退出应用；其他值("0"、"2")为可选更新，此时只关闭对话框
 */
public class UpdateManager {
	private Context mContext;
	private UpdateDialog updateDialog;
	private FinalHttp.HttpHandler httpHandler;
	private String updateFlag;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * 显示下载对话框并开始下载
	 * @param url 安装包地址
	 * @param flag "1"强制更新，其他为可选更新
	 */
	public void showDownloadDialog(String url, String flag) {
		updateFlag = flag;
		updateDialog = new UpdateDialog(mContext, mContext.getString(R.string.soft_updating), null, null, null, null, null, new UpdateDialog.CallBackListener() {
			@Override
			public void callBack() {
				// The cancel button stops the running download before the dialog closes.
				httpHandler.stop();
				stopUpdate();
			}
		}, null);
		updateDialog.setCancelable(false);
		updateDialog.show();

		// The saved name is the url's last path segment, so .../a/game.apk becomes game.apk; a url
		// without a slash keeps its whole text, since lastIndexOf gives -1.
		File file = new File(UtilTools.getFileDir("/download"), url.substring(url.lastIndexOf("/") + 1));
		httpHandler = new FinalHttp().download(url, file.getAbsolutePath(), false, new AsyncCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				if (count > 0) {
					// The percentage is worked out in long, so large sizes do not overflow: count
					// 2000 and current 500 give 25. A count of 0 leaves the bar unchanged.
					UpdateDialog.mProgress.setProgress((int) (current * 100 / count));
				}
			}

			@Override
			public void onSuccess(File t) {
				if (PackageUtils.installNormal(mContext, t.getAbsolutePath())) {
					updateDialog.dismiss();
				} else {
					Toast.makeText(mContext, R.string.file_bad, Toast.LENGTH_SHORT).show();
					stopUpdate();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(mContext, R.string.update_fail, Toast.LENGTH_SHORT).show();
				stopUpdate();
			}
		});
	}

	// 关闭对话框；强制更新时退出应用
	private void stopUpdate() {
		updateDialog.dismiss();
		if ("1".equals(updateFlag)) {
			AppManager.getAppManager().finishAllActivity();
		}
	}
}
