/*
 * Receives events for one file download and mirrors them into an UpdateAppItem record, writing
 * each change through UpdateDao and broadcasting so screens can refresh. onStart sets state 7, and
 * onLoading sets state 2 along with sizes, speed and percentage. onSuccess sets 6 when the file
 * parses as a package archive and 5 otherwise, and onFailure always sets 5. Both then start a
 * service with action cn.gc.popupdate, carrying the item id, DOWNLOAD_DELETE set to true and the
 * final state. A separate sendDownloadMsg broadcast tells listeners whether a download is active.
 */
package cn.gc.popgame.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.gc.afinal.http.AsyncCallBack;
import cn.gc.popgame.R;
import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.db.dao.UpdateDao;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.PackageUtils;
import cn.gc.popgame.utils.UtilTools;

import java.io.File;

/**
 * 下载文件回调
 */
public class CallBackFunction extends AsyncCallBack<File> {

	private UpdateAppItem down;
	DownloadSharePreferenceUtil downloadPreference;
	private Context context;
	/**
	 * The byte count seen at the previous onLoading call, used to turn cumulative progress into a
	 * per-call increase.
	 */
	private int lastCurrent;
	private UpdateDao db;
	private DownloadDao dao;

	public CallBackFunction(UpdateAppItem down, Context context, UpdateDao db) {
		super();
		this.downloadPreference = new DownloadSharePreferenceUtil(context,"download");
		this.down = down;
		this.context = context;
		this.db = db;
		dao = new DownloadDao(context);
	}

	/********************************** 重写父类部分 **********************************/
	@Override
	public void onStart() {// 开始下载

		down.setDownloadState(7);
		db.update(down);
		context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
		isSend(true);
		super.onStart();
	}

	@Override
	public void onLoading(long count, long current) {// 正在下载中
		// Speed is the growth in bytes since the last callback, labelled per second. It stays 0 if
		// current has not grown. For example, lastCurrent 40960 and current 61440 give 20480.
		int current_download_speed = 0;
		if (current > lastCurrent) {
			current_download_speed = (int) (current - lastCurrent);
			lastCurrent = (int) (current);
		}

		String speed = UtilTools.fileSizeKM(current_download_speed) + "/s";
		String tsize = UtilTools.fileSizeKM(count);
		String csize = UtilTools.fileSizeKM(current);

		// The percentage is truncated, so 61440 of 204800 gives 30.
		int percent = (int) (100 * current / count);
		down.setPercentage(percent + "%");
		down.setProgressCount(count);
		down.setCurrent_download_speed(speed);
		down.setCurrentProgress(current);
		if (current == 0) {
			csize = "0";
		}
		down.setSize(tsize);
		down.setCurrentsize(csize);
		down.setDownloadState(2);
		db.update(down);
		context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
		isSend(true);
	}

	@Override
	public void onSuccess(File file) {// 下载完成
		// When notify_switch is on, the installer is launched first. In both branches the file is
		// parsed to tell a readable package from a damaged one.
		boolean notify_switch = context.getSharedPreferences("popgame",
				Context.MODE_PRIVATE).getBoolean("notify_switch", false);
		if (!notify_switch) {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(down.getFilePath(),
					PackageManager.GET_ACTIVITIES);
			if (info != null) { // 文件没损坏
				down.setDownloadState(6);
				down.setGame_url("");
				down.setPackageName(info.packageName);
				down.setVersion(info.versionName);
			} else {//文件损坏了
				down.setDownloadState(5);
				down.setGame_url("");
			}
		} else {
			PackageUtils.install(context, down.getFilePath());

			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(down.getFilePath(),
					PackageManager.GET_ACTIVITIES);
				// State 6 is set here and lowered to 5 below if parsing fails. Unlike the other
				// branch, game_url is kept.
				down.setDownloadState(6);
			if (info != null) { // 文件没损坏
				down.setPackageName(info.packageName);
				down.setVersion(info.versionName);
			} else {
				down.setDownloadState(5);
				// 文件损坏
				Toast.makeText(context, R.string.file_bad, Toast.LENGTH_SHORT).show();
			}
		}
		db.update(down);// 修改数据库状态
		// Passes the final state to the service along with the id, so the service can drop this
		// item from its running list.
		downloadJumpToNext(down.getId(), down.getDownloadState());
		isSend(false);
		context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));// 立即通知ui更新
		super.onSuccess(file);
	}
	
	/**
	 * Broadcasts sendDownloadMsg with a msg extra that selects the "have download" or "not
	 * download" case from the flag.
	 */
	private void isSend(boolean is){
		Intent intent = new Intent();
		intent.setAction("cn.gc.sendDownloadMsg");
		if(is){
			intent.putExtra("msg","cn.gc.sendHaveDownloadMsg");
		}else{
			intent.putExtra("msg","cn.gc.sendnotDownloadMsg");
		}
		context.sendBroadcast(intent);
	}

	@Override
	public void onFailure(Throwable throwable, String strMsg) {// 下载失败
		if (TextUtils.isEmpty(down.getSize())) {
			down.setSize("0.0B");
		}
		// An error text containing "416" (HTTP range not satisfiable) leads to deleting the
		// non-empty local file before the item is marked failed.
		if (!TextUtils.isEmpty(strMsg)
				&& strMsg.contains("416")) {
			File file = new File(down.getFilePath());
			if (file.exists() && file.length() > 0) {
				file.delete();
			}
		}
		down.setDownloadState(5);
		db.update(down);// 更新数据库
		downloadJumpToNext(down.getId(), 5);
		context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
		isSend(false);
	}

	/*********************************** 自定义 ************************************/
	private void downloadJumpToNext(String downloadId, int download_completeId) {
		Intent intent = new Intent();
		intent.setAction("cn.gc.popupdate");
		intent.putExtra(GcConstant.DOWNLOAD_ITEM, downloadId);// 发送下载游戏信息
		intent.putExtra(GcConstant.DOWNLOAD_DELETE, true);
		intent.putExtra("download_state", download_completeId);
		context.startService(intent);
	}
}
