/*
 * Downloads a file through NetEngine and reports progress as broadcasts and status-bar
 * notifications. stratAction must run first, because it sets the notification manager, target file
 * and name that the callbacks read. It also deletes an earlier non-empty copy and registers this
 * handler as the listener. onLoading turns successive progress calls into a speed. Success posts
 * an intent that opens the file as an Android package, while failure posts one with an empty
 * intent. Every broadcast uses the action read from the download preferences.
 */
package cn.gc.popgame.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.gc.popgame.R;
import cn.gc.popgame.tools.net.NetEngine;
import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.UtilTools;

import java.io.File;
import java.util.Map;

public class DownloadHandler implements OnTasksListener {
	private Context mContext;
	public SharedPreferences sp;
	
	/**
	 * Byte count and clock time of the previous onLoading call, kept to work out the speed between
	 * calls.
	 */
	private long last;
	private long lasttime;
	private File file;
	private NotificationManager notificationManager;// 通知管理对象
	/**
	 * Every notification uses this id, so each new one replaces the last.
	 */
	private int notification_id = 100001;// 通知id
	private String name;// 文件名
	private DownloadSharePreferenceUtil downloadPreference;

	public DownloadHandler(Context context) {
		super();
		mContext = context;
		sp = context.getSharedPreferences("popgame", Context.MODE_PRIVATE);
		downloadPreference = new DownloadSharePreferenceUtil(context, "download");
	}

	public void stratAction(Map<String, Object> map, Object taskflag, String url, String a) {
		try {
			notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			File sd = UtilTools.getFileDir("/download");// 创建目录
			// The name is the last path segment, so a url ending in /game.apk gives game.apk. With
			// no slash, lastIndexOf is -1 and the whole url is used.
			name = url.substring(url.lastIndexOf("/") + 1);
			file = new File(sd, name);
			if (file.exists() && file.length() > 0) {
				file.delete();
			}
			NetEngine.getNetEngine().setOnTasksListener(this);
			NetEngine.getNetEngine().downloadFileTask(url, file.getAbsolutePath(), taskflag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onstart() {
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = mContext.getApplicationContext().getResources().getString(R.string.start_update);
		notificationManager.notify(notification_id, notification);
	}

	@Override
	public void onLoading(long totalLength, long readLength) {
		long currenttime = System.currentTimeMillis();

		long cus = 0;
		// cus is the number of bytes since the previous call and stays 0 if the count did not
		// grow. tus is the elapsed milliseconds, kept at least 1 so the division below never
		// divides by zero.
		if (readLength > last) {
			cus = readLength - last;
		}
		long tus = 1;
		if (currenttime - lasttime > 0) {
			tus = currenttime - lasttime;
		}
		lasttime = currenttime;
		last = readLength;

		// Speed is in bytes per second: 51200 bytes in 500 ms gives 1000*51200/500 = 102400. On
		// the first call last and lasttime are 0, so tus spans the whole epoch time and the speed
		// comes out near zero.
		long speed = 1000 * cus / tus;
		Intent intent = new Intent();
		intent.setAction(downloadPreference.getUpdateAppCenter());

		// The current size, total size and speed are sent as display text in the broadcast extras.
		String textcurrent = UtilTools.fileSizeKM(readLength) + "B/" + UtilTools.fileSizeKM(totalLength) + "B";
		String textspeed = UtilTools.fileSizeKM(speed) + "B/s";
		intent.putExtra("app_update_current", textcurrent);
		intent.putExtra("app_update_speed", textspeed);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onSuccess(Object content, Object taskflag) {
		System.out.println("下载成功");
		String updateOk = mContext.getApplicationContext().getResources().getString(R.string.update_ok);

		Intent bintent = new Intent();
		bintent.setAction(downloadPreference.getUpdateAppCenter());
		bintent.putExtra("app_update_speed", updateOk);
		mContext.sendBroadcast(bintent);
		// 下载成功 更新通知栏
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = "更新完成";
		// file is the one chosen in stratAction. Paired with the package MIME type, it lets
		// tapping the notification open the download for install.
		Uri uri = Uri.fromFile(file);

		String mime = "application/vnd.android.package-archive";
		Intent intent2 = new Intent(Intent.ACTION_VIEW);
		intent2.setDataAndType(uri, mime);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent2, 0);
		notification.setLatestEventInfo(mContext, name, updateOk, pendingIntent);
		notificationManager.notify(notification_id, notification);
	}

	@Override
	public void onFailure(Throwable error, String content, Object taskflag) {
		System.out.println("更新失败");
		String updateFail = mContext.getApplicationContext().getResources().getString(R.string.update_fail);

		Intent bintent = new Intent();
		bintent.setAction(downloadPreference.getUpdateAppCenter());
		bintent.putExtra("app_update_speed", updateFail);
		mContext.sendBroadcast(bintent);
		// 下载失败 更新通知栏
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = "更新失败";
		// An empty intent gives the failure notice a content intent with no target.
		Intent i = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, i, 0);
		notification.setLatestEventInfo(mContext, name, updateFail, contentIntent);
		notificationManager.notify(notification_id, notification);
	}

}
