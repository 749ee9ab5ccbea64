/*
 * Reacts to package install and removal broadcasts by updating the locally stored download and
 * update records for that package, then broadcasting refresh actions whose names come from the
 * "download" preferences. On install it sets the download record to state 14, refreshes its
 * version and package name from the stored APK, may delete that APK, sends request 50003, and may
 * post a notification that opens the app. On removal it sets the record to state 8. Both paths
 * drop any matching update record.
 */
package cn.gc.popgame.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.db.dao.UpdateDao;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallAppSuccessReceiver extends BroadcastReceiver {

	DownloadDao dao;
	List<DownloadAppItem> downloadAppItems;
	UpdateDao updateDao;
	/**
	 * Set only by openAPP when the package has a launcher activity; SendNotification posts nothing
	 * while it is null.
	 */
	private PendingIntent pendingIntent=null;
	private DownloadSharePreferenceUtil downloadPreference;

	@Override
	public void onReceive(Context context, Intent intent) {
		dao = new DownloadDao(context);
		updateDao = new UpdateDao(context);
		downloadPreference = new DownloadSharePreferenceUtil(context,
				"download");
		downloadAppItems = new ArrayList<DownloadAppItem>();
		// Both action checks call getAction() directly, so the incoming intent must carry an
		// action.
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// The data string has the form "package:<name>", so substring(8) strips the
			// 8-character scheme prefix, e.g. "package:com.demo.game" gives "com.demo.game".
			DownloadAppItem downloadAppItem = dao.getAppItemByName(intent
					.getDataString().substring(8));
			UpdateAppItem updateAppItem = updateDao.getAppItemByName(intent
					.getDataString().substring(8));
			if (downloadAppItem != null) {
				getGameDownLoadUrl(downloadAppItem.getId(), context);
				PackageManager pm = context.getPackageManager();
				// Reads version and package name from the downloaded APK file itself; info is null
				// when the file is gone or unreadable, and then the stored values are kept.
				PackageInfo info = pm.getPackageArchiveInfo(
						downloadAppItem.getFilePath(),
						PackageManager.GET_ACTIVITIES);
				downloadAppItem
						.setDownloadState(14);
				if (info != null) {
					downloadAppItem.setVersion(info.versionName);
					downloadAppItem.setPackageName(info.packageName);
				}
				// Copies the "flow" value from the item's JSON label, or an empty string; see
				// FreeTag.
				downloadAppItem.setFlow(FreeTag(downloadAppItem));
				dao.update(downloadAppItem);
				SharedPreferences sp = context.getSharedPreferences("popgame",
						0);
				// The APK is removed only when its path is non-empty and the "autodetel_switch"
				// flag in the "popgame" preferences is on; the record itself stays.
				if (downloadAppItem != null
						&&!StringUtils.isEmpty( downloadAppItem
						.getFilePath() )&&sp.getBoolean("autodetel_switch", false)) {
					File df = new File(downloadAppItem.getFilePath());
					if (df.exists()) {
						df.delete();
					}
				}
			}
			// Runs whether or not a download record matched; a null updateAppItem is ignored.
			DeleteUpdateDate(updateAppItem, context);
			context.sendBroadcast(new Intent()
					.setAction(downloadPreference.getDownloadFinish()));
			context.sendBroadcast(new Intent()
					.setAction(downloadPreference.getDownloadType()));
			context.sendBroadcast(new Intent()
					.setAction(downloadPreference.getUpdateType()));
			context.sendBroadcast(new Intent()
					.setAction(downloadPreference.getGameDetailState()));
			context.sendBroadcast(new Intent()
					.setAction(downloadPreference.getMyGame()));
			context.sendBroadcast(new Intent()
					.setAction(downloadPreference.getOldMyGame()));
			
			// A notification is attempted only when the "person" preferences hold the root-install
			// flag and a download record matched.
			SharePreferenceUtil share_util=new SharePreferenceUtil(context,"person");
			if(share_util.getRootInstallFlag() && downloadAppItem!=null)
			{
				SendNotification(downloadAppItem.getName(), downloadAppItem.getPackageName(), downloadAppItem.getActionString(), context);
			}
		}

		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			DownloadAppItem downloadAppItem = dao.getAppItemByName(intent
					.getDataString().substring(8));
			UpdateAppItem updateAppItem = updateDao.getAppItemByName(intent
					.getDataString().substring(8));
			if (downloadAppItem != null) {
				DownloadDao downloadDao = new DownloadDao(context);
				// On removal the record goes to state 8, and its version takes the pending
				// update's version when one exists, before that update record is dropped below.
				downloadAppItem.setDownloadState(8);
				downloadAppItem.setFlow(FreeTag(downloadAppItem));
				if (updateAppItem!=null) {
					downloadAppItem.setVersion(updateAppItem.getVersion());
				}
				downloadDao.update(downloadAppItem);
			}
			DeleteUpdateDate(updateAppItem, context);
		}
		// These six broadcasts run for every action this receiver gets, so on PACKAGE_ADDED each
		// one is sent a second time.
		context.sendBroadcast(new Intent()
				.setAction(downloadPreference.getDownloadFinish()));
		context.sendBroadcast(new Intent()
				.setAction(downloadPreference.getDownloadType()));
		context.sendBroadcast(new Intent()
				.setAction(downloadPreference.getUpdateType()));
		context.sendBroadcast(new Intent()
				.setAction(downloadPreference.getGameDetailState()));
		context.sendBroadcast(new Intent()
				.setAction(downloadPreference.getMyGame()));
		context.sendBroadcast(new Intent()
				.setAction(downloadPreference.getOldMyGame()));
	}
	
	//通知栏
		private void SendNotification(String name,String packageName,String action,Context context)
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Must run first: it fills pendingIntent, or starts an activity directly when an
			// action name is given.
			openAPP(packageName, context,action);
			if(pendingIntent!=null){
				Notification notify1 = new Notification();  
				notify1.icon = R.drawable.icon;  
				notify1.tickerText = name+context.getString(R.string.notify_finish);  
				notify1.when = System.currentTimeMillis();  
				notify1.setLatestEventInfo(context, context.getString(R.string.notify_toast), name+context.getString(R.string.notify_open),pendingIntent);  
				notify1.number = 1;  
				notify1.flags |= Notification.FLAG_AUTO_CANCEL; //FLAG_AUTO_CANCEL表明当通知被用户点击时，通知将被清除。 
				manager.notify(1, notify1);

				// The root-install flag is cleared only after a notification was posted, so a
				// failed launcher lookup leaves it set.
				new SharePreferenceUtil(context,"person").setRootInstallFlag(false);
			}

		}
		
		/**
		 * 有动作的直接打开页面,没有动作的生成启动该应用的PendingIntent
		 * @param packageName 该应用的包名
		 * @param context
		 * @param actionName 要打开页面的动作名
		 */
		public void openAPP(String packageName, Context context,String actionName) {
			
			// With an action name the page is opened at once and pendingIntent is not set here.
			if(!StringUtils.isEmpty(actionName)){
				
				//为Intent设置Action、Category属性
				Intent in = new Intent();
				in.setAction(actionName);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.addCategory(Intent.CATEGORY_DEFAULT);
				context.startActivity(in);
				
			}else{
				PackageManager packageManager = context.getPackageManager();
				PackageInfo pi = null;
				try {
					pi = packageManager.getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return;
				}
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(pi.packageName);
				List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);
				// Only checks that the package has at least one launcher activity; the launch
				// intent itself comes from getLaunchIntentForPackage.
				ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
				if (ri != null) {
					Intent intent = new Intent();
					intent = packageManager.getLaunchIntentForPackage(packageName);
					pendingIntent=PendingIntent.getActivity(context, 0, intent, 0);
				}
			}
		}
		
		//请求50003接口
		private void getGameDownLoadUrl(String gameId,Context context)
		{
			GameNoProgressHandler gameNoProgressHandler=new GameNoProgressHandler(context);
			Map<String, Object> map=new HashMap<String, Object>();
			// Sends request 50003 with the game id, flag "2" and the stored user id; the response
			// is not read here.
			map.put("id", gameId);
			map.put("flag", "2");
			map.put("user_id", new SharePreferenceUtil(context,
					"person").getUserID());
			gameNoProgressHandler.stratAction(map, "50003", "http://ops.example/i.php?a=50003");
		}

		/**
		 * Returns the "flow" field of the label JSON, e.g. label {"flow":"1"} gives "1"; a null
		 * label, invalid JSON or a missing key all give an empty string.
		 */
		private String FreeTag(DownloadAppItem downloadAppItem) {
			String label = downloadAppItem.getLabel();
			String flow = "";
			if (label != null) {
				try {
					flow = new JSONObject(label).getString("flow");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return flow;
		}
		
		/**
		 * Deletes the update record by id and, when the auto-delete switch is on, its downloaded
		 * file.
		 */
		private void DeleteUpdateDate(UpdateAppItem updateAppItem,Context context){
			if(updateAppItem!=null){
				UpdateDao updateDao = new UpdateDao(context);
				 updateDao.delete(updateAppItem.getId());
				 SharedPreferences sp = context.getSharedPreferences("popgame",
							0);
					if (updateAppItem != null
							&&!StringUtils.isEmpty( updateAppItem
							.getFilePath() )&&sp.getBoolean("autodetel_switch", false)) {
						File df = new File(updateAppItem.getFilePath());
						if (df.exists()) {
							df.delete();
						}
					}
			}
		}
}
