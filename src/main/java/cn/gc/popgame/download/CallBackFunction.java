/*
 * Tracks one file download from start to end and copies each stage into the shared
 * DownloadAppItem, saving it through DownloadDao and broadcasting the refresh actions stored in
 * the "download" preferences. When the transfer finishes, it checks whether the file parses as a
 * package archive and starts the optional install on a new thread. It then sends a delete-flagged
 * intent to DownloadExecutorService, which frees the slot and starts the next waiting item. On
 * failure it restarts the same download with itself as callback, up to three times while the
 * network is open.
 */
package cn.gc.popgame.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import cn.gc.afinal.http.AsyncCallBack;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.DownloadFile;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.PackageUtils;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.UtilTools;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CallBackFunction extends AsyncCallBack<File> {
	private final DownloadAppItem down;
	/**
	 * Byte position from the previous onLoading call; the gap to the next position is what gets
	 * reported as the speed.
	 */
	private int lastCurrent;
	private final DownloadSharePreferenceUtil downloadPreference;
	private final Context context;
	private final DownloadDao db;
	private final GameNoProgressHandler gameNoProgressHandler;

	public CallBackFunction(DownloadAppItem down, Context context, DownloadDao db) {
		this.down = down;
		downloadPreference = new DownloadSharePreferenceUtil(context, "download");
		this.context = context;
		gameNoProgressHandler = new GameNoProgressHandler(context);
		this.db = db;
	}

	@Override
	public void onStart() {
		// State 7 is saved before the broadcasts go out, so receivers that read the database see
		// it; isSend(true) then reports that a download is active.
		down.setDownloadState(7);
		db.update(down);

		context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadFinish()));
		context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
		context.sendBroadcast(new Intent().setAction(downloadPreference.getGameDetailState()));
		context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
		isSend(true);
		super.onStart();
	}

	@Override
	public void onLoading(long count, long current) {
		// speedBytes stays 0 when current has not advanced. Example: lastCurrent 4,000,000 and
		// current 5,000,000 give 1,000,000 bytes, which is formatted and suffixed with "/s".
		int speedBytes = 0;
		if (current > lastCurrent) {
			speedBytes = (int) (current - lastCurrent);
			lastCurrent = (int) current;
		}
		String speed = new StringBuilder(String.valueOf(Formatter.formatFileSize(context, speedBytes))).append("/s").toString();
		// Example: 25,000 of 100,000 bytes gives 100*25,000/100,000 = 25, stored as "25%";
		// multiplying first keeps small fractions from truncating to 0.
		int percent = (int) (100 * current / count);
		down.setPercentage(new StringBuilder(String.valueOf(percent)).append("%").toString());
		down.setProgressCount(count);
		down.setCurrent_download_speed(speed);
		down.setCurrentProgress(current);
		String tsize = Formatter.formatFileSize(context, count);
		down.setSize(tsize);
		down.setDownloadState(2);
		// The database is written on every tick; only the broadcasts below are limited, through
		// the app-wide GcConstant.lastDate that all callbacks share.
		db.update(down);
		// 限制刷新广播的频率
		if (getDiffDays(GcConstant.lastDate, new Date()) > 1) {
			// Reached only when getDiffDays returns more than 1: a gap of 1,999 ms truncates to 1
			// and is skipped, while 2,000 ms gives 2 and sends, after which lastDate is reset.
			context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadFinish()));
			context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
			context.sendBroadcast(new Intent().setAction(downloadPreference.getGameDetailState()));
			context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
			GcConstant.lastDate = new Date();
		}

	}

	/**
	 * Returns whole seconds, not days: the millisecond difference divided by 1000, truncated
	 * toward zero.
	 */
	private int getDiffDays(Date beginDate, Date endDate) {
		long lBeginTime = beginDate.getTime();
		long lEndTime = endDate.getTime();
		int iDay = (int) ((lEndTime - lBeginTime) / 1000);
		return iDay;
	}

	/**
	 * Counts restarts made by onFailure. Each retry passes this same callback back in, so the
	 * limit of three covers the whole download.
	 */
	int reTryTimes = 0;

	@Override
	public void onSuccess(File t) {
		PackageManager pm = context.getPackageManager();
		// A null PackageInfo means the file could not be parsed as a package archive, and the item
		// then takes the failure path with state 5.
		PackageInfo info = pm.getPackageArchiveInfo(down.getFilePath(), PackageManager.GET_ACTIVITIES);

		if (info != null) {
			// 下载完自动安装
			down.setDownloadState(6);
			down.setGame_url("");
			down.setPackageName(info.packageName);

			down.setVersion(info.versionName);
			getGameDownLoadUrl(down.getId());
			InstallAPKRunnable installAPKRunnable = new InstallAPKRunnable(context, down);
			new Thread(installAPKRunnable).start();

		} else {
			down.setDownloadState(5);
			down.setGame_url("");
		}
		db.update(down);
		downloadJumpToNext(down.getId(), info != null ? 6 : 5);

		context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadFinish()));
		context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
		context.sendBroadcast(new Intent().setAction(downloadPreference.getGameDetailState()));
		context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
		// The "no downloads" message is sent only when the database shows no game still
		// downloading, so a second active transfer keeps it from being sent.
		if (!db.isHaveDownloadingGame()) {
			isSend(false);
		}

		super.onSuccess(t);
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {

		if (TextUtils.isEmpty(down.getSize())) {
			down.setSize("0.0B");
		}
		// The new DownloadFile replaces the old one on the same item object, so stopDownload calls
		// from the service reach the live transfer.
		if (UtilTools.isOpenNetwork(context) && reTryTimes < 3) {
			down.setDownloadFile(new DownloadFile().startDownloadFileByUrl(down.getGame_url(), down.getFilePath(),
					this));
			reTryTimes++;
		} else {
			down.setGame_url("");
			down.setDownloadState(5);
			db.update(down);
			downloadJumpToNext(down.getId(), 5);

			context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadFinish()));
			context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
			context.sendBroadcast(new Intent().setAction(downloadPreference.getGameDetailState()));
			context.sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
			if (!db.isHaveDownloadingGame()) {
				isSend(false);
			}

		}

	}

	class InstallAPKRunnable implements Runnable {
		Context context;
		DownloadAppItem down;

		public InstallAPKRunnable(Context context, DownloadAppItem down) {
			this.context = context;
			this.down = down;
		}

		@Override
		public void run() {
			SharedPreferences sp = context.getSharedPreferences("popgame", Context.MODE_PRIVATE);
			boolean isOpenOutoInstall = sp.getBoolean("notify_switch", false);// 下载完成后是否自动安装
			boolean isOpenRootFlag = sp.getBoolean("root_switch", false);// 下载完成后是否开启ROOT模式安装
			if (isOpenOutoInstall) {
				if (isOpenRootFlag) {
					// In root mode the privileged install runs first, and installNormal is called
					// only when it returns -1000000; any other result ends the attempt.
					if (PackageUtils.install(context, down.getFilePath()) == -1000000) {
						PackageUtils.installNormal(context, down.getFilePath());
					}
				} else {
					PackageUtils.installNormal(context, down.getFilePath());
				}
			}
		}

	}

	/**
	 * 获取下载的地址
	 * 
	 * @param id
	 */
	private void getGameDownLoadUrl(String id) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);// 游戏ID
		param.put("flag", "1");
		param.put("user_id", new SharePreferenceUtil(context, "person").getUserID());
		gameNoProgressHandler.stratAction(param, "50003", "http://api.example/i.php?a=50003");
	}

	
	/**
	 * 下载状态
	 * @param downloadId
	 * @param state
	 */
	private void downloadJumpToNext(String downloadId,int state) {
		// The delete flag makes the service read the id as a plain string. With state 5 or 6 it
		// drops the matching active item and starts the next waiting one.
		Intent intent = new Intent();
		intent.setAction(GcConstant.DOWNLOAD_SERVICE);
		intent.putExtra(GcConstant.DOWNLOAD_ITEM, downloadId);
		intent.putExtra(GcConstant.DOWNLOAD_DELETE, true);
		intent.putExtra("download_state", state);// 8是删除
		context.startService(intent);
	}
	//是否发送广播有下载的东西没有了
	private void isSend(boolean is) {
		Intent intent2 = new Intent();
		intent2.setAction("cn.gc.sendNewDownloadMsg");
		if (is) {
			intent2.putExtra("msg", "cn.gc.sendHaveDownloadMsg");
		} else {
			intent2.putExtra("msg", "cn.gc.sendnotDownloadMsg");
		}
		context.sendBroadcast(intent2);
	}
}
