/*
 * Runs downloads as a started service with at most two active transfers, while further requests
 * wait in a second list. Each command is an intent whose "download_state" extra selects adding,
 * pausing, finishing or deleting, and each path saves the item through DownloadDao and sends the
 * refresh broadcasts. Whenever an active slot frees up, downloadStackSecond moves the first
 * eligible waiting item into it. CallBackFunction reports each finished download through the same
 * kind of intent, which keeps the queue moving.
 */
package cn.gc.popgame.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.DownloadFile;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadExecutorService extends Service {

	/**
	 * Active transfers; the add and promote paths both start a new one only while fewer than two
	 * are present.
	 */
	private ArrayList<DownloadAppItem> downloadPoolsItems;
	private DownloadSharePreferenceUtil downloadPreference;
	DownloadDao db;
	/**
	 * Waiting items in arrival order; only those with state 4 are ever promoted.
	 */
	List<DownloadAppItem> downloadAppItems;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadPreference = new DownloadSharePreferenceUtil(this, "download");
		db = new DownloadDao(DownloadExecutorService.this);
		downloadAppItems = new ArrayList<DownloadAppItem>();
		downloadPoolsItems = new ArrayList<DownloadAppItem>();
	}

	@Override
	public void onDestroy() {
		// On shutdown every active and waiting item is stopped and saved with state 3 and a zero
		// speed, so no stored row is left marked as transferring once the lists are gone.
		for (int i = 0; i < downloadPoolsItems.size(); i++) {
			DownloadAppItem poolItem = downloadPoolsItems.get(i);
			reInitDownloadItem(poolItem);
		}
		for (int i = 0; i < downloadAppItems.size(); i++) {
			DownloadAppItem waitingItem = downloadAppItems.get(i);
			reInitDownloadItem(waitingItem);
		}
		super.onDestroy();
	}

	private void reInitDownloadItem(DownloadAppItem downloadAppItem) {
		if (downloadAppItem != null && db != null) {
			if (downloadAppItem.getDownloadFile() != null) {
				downloadAppItem.getDownloadFile().stopDownload();
			}
			downloadAppItem.setDownloadState(3); // 就是变成开始状态
			downloadAppItem.setCurrent_download_speed("0kb/s");
			db.update(downloadAppItem);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A null intent carries no command, so the service stops itself.
		if (intent == null) {
			stopSelf();
		} else {
			// A missing state defaults to 7, an add request. The delete flag decides the payload:
			// an id string when true, otherwise a serialized DownloadAppItem. States 3, 4 and 7
			// must therefore be sent without the flag, or downloadItem stays null.
			int downloadState = intent.getIntExtra("download_state", 7);
			boolean isDelete = intent.getBooleanExtra(GcConstant.DOWNLOAD_DELETE, false);
			String downloadItemId = null;
			DownloadAppItem downloadItem = null;
			if (isDelete) {
				downloadItemId = intent.getStringExtra(GcConstant.DOWNLOAD_ITEM);
			} else {
				downloadItem = (DownloadAppItem) intent.getSerializableExtra(GcConstant.DOWNLOAD_ITEM);
			}
			switch (downloadState) {
			case 4:
			case 7:
				addDownloadItemToDownloadStrack(downloadItem);
				break;

			case 3:
				pauseDownloadItem(downloadItem);
				break;
			case 5:
			case 6:
				// Sent by CallBackFunction after a finished or failed download. Active entries
				// whose id matches are dropped, none when the id is empty, and the next waiting
				// item may then start.
				for (int i = 0; i < downloadPoolsItems.size(); i++) {
					if (!(StringUtils.isEmpty(downloadItemId) || (!downloadPoolsItems.get(i).getId()
							.equals(downloadItemId)))) {
						downloadPoolsItems.remove(i);
					}
				}
				downloadStackSecond();
				break;
			case 8:
				// Deletion looks up the stored row and searches only the list that matches its
				// state: 4 means the waiting list, 2 the active list. Either way the row ends in
				// state 0 and the queue advances; an id with no row does nothing.
				DownloadAppItem appItem = db.getFirstDownload(downloadItemId);
				if (appItem != null) {
					if ((appItem.getDownloadState() == 4)) {// 是删除等待下载的游戏
						for (int i = 0; i < downloadAppItems.size(); i++) {
							DownloadAppItem waitingItem = downloadAppItems.get(i);
							if (!(StringUtils.isEmpty(downloadItemId) || (!waitingItem.getId().equals(downloadItemId)))) {
								DownloadFile downloadFile = waitingItem.getDownloadFile();
								if (downloadFile != null)
									downloadFile.stopDownload();
								downloadAppItems.remove(i);
							}
						}
					} else if (appItem.getDownloadState() == 2) {
						for (int i = 0; i < downloadPoolsItems.size(); i++) {
							DownloadAppItem poolItem = downloadPoolsItems.get(i);
							if (!(StringUtils.isEmpty(downloadItemId) || (!poolItem.getId().equals(downloadItemId)))) {
								DownloadFile downloadFile = poolItem.getDownloadFile();
								if (downloadFile != null)
									downloadFile.stopDownload();
								downloadPoolsItems.remove(i);
							}
						}
					}
					appItem.setDownloadState(0);
					db.update(appItem);
					sendBroadcast(new Intent().setAction(downloadPreference.getDownloadFinish()));
					sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
					sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
					sendBroadcast(new Intent().setAction(downloadPreference.getGameDetailState()));
					// This check uses only the in-memory active list, unlike the callback, which
					// asks the database.
					if (downloadPoolsItems.size() == 0) {// 没有正在下载的东西了
						isSend(false);
					}
					downloadStackSecond();
				}
				break;

			default:
				break;
			}
		}
	}

	private void isSend(boolean is) {
		Intent intent2 = new Intent();
		intent2.setAction("cn.gc.sendNewDownloadMsg");
		if (is) {
			intent2.putExtra("msg", "cn.gc.sendHaveDownloadMsg");
		} else {
			intent2.putExtra("msg", "cn.gc.sendnotDownloadMsg");
		}

		sendBroadcast(intent2);
	}

	/**
	 * 清除下载应用ITEM
	 * 
	 * @param downloadAppItems
	 */
	public static void deleteDownloadFile(Context context, DownloadAppItem downloadAppItems) {
		// Static so callers need only a Context; it sends the state 8 command with the delete
		// flag, so onStart reads the id string.
		Intent deleteIntent = new Intent();
		deleteIntent.setAction(GcConstant.DOWNLOAD_SERVICE);
		deleteIntent.putExtra(GcConstant.DOWNLOAD_ITEM, downloadAppItems.getId());
		deleteIntent.putExtra(GcConstant.DOWNLOAD_DELETE, true);
		deleteIntent.putExtra("download_state", 8);
		context.startService(deleteIntent);
	}

	/**
	 * 暂停下载游戏的item
	 * 
	 * @param downloadAppItem1
	 */
	private void pauseDownloadItem(DownloadAppItem downloadAppItem1) {
		// The active list is searched first, and pausing there frees a slot, so the next waiting
		// item starts. A match in the waiting list is only stopped and removed, since no slot
		// changes; an item in neither list is left alone.
		for (int i = 0; i < downloadPoolsItems.size(); i++) {
			String id = downloadPoolsItems.get(i).getId();
			if (downloadAppItem1.getId().equals(id)) {
				pauseStateDownloadItem(downloadPoolsItems.get(i));
				downloadPoolsItems.remove(i);
				downloadStackSecond();
				return;

			}
		}
		for (int i = 0; i < downloadAppItems.size(); i++) {
			String id = downloadAppItems.get(i).getId();
			if (downloadAppItem1.getId().equals(id)) {
				pauseStateDownloadItem(downloadAppItems.get(i));
				downloadAppItems.remove(i);
				return;
			}
		}
	}

	private void pauseStateDownloadItem(DownloadAppItem downloadAppItem1) {
		if (downloadAppItem1 != null) {
			if (downloadAppItem1.getDownloadFile() != null) {
				downloadAppItem1.getDownloadFile().stopDownload();
			}
			downloadAppItem1.setDownloadState(3); // 就是变成开始状态
			db.update(downloadAppItem1);
			if (db != null && !db.isHaveDownloadingGame()) {
				isSend(false);
			}
			sendBroadcast(new Intent().setAction(downloadPreference.getDownloadFinish()));
			sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
			sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
			sendBroadcast(new Intent().setAction(downloadPreference.getGameDetailState()));
		}
	}

	/**
	 * 进行下载栈第二层操作
	 */
	private void downloadStackSecond() {
		// Starts at most one item: the loop breaks at the first waiting entry with state 4 whether
		// or not a slot is free, and skips entries with other states. Example: one active item and
		// waiting [A, B], both state 4, starts A and leaves [B].
		for (int i = 0; i < downloadAppItems.size(); i++) {
			DownloadAppItem downloadAppItem = downloadAppItems.get(i);
			if (downloadAppItem.getDownloadState() == 4) {
				if (downloadPoolsItems.size() < 2) {
					downloadAppItem.setDownloadFile(new DownloadFile().startDownloadFileByUrl(
							downloadAppItem.getGame_url(), downloadAppItem.getFilePath(), new CallBackFunction(
									downloadAppItem, this, db)));

					downloadAppItems.remove(i);
					downloadPoolsItems.add(downloadAppItem);
					break;
				}
				break;
			}
		}
	}

	/**
	 * Matches by id across both lists, so a repeated add of the same game is ignored.
	 */
	private boolean queeHaveItem(DownloadAppItem downloadAppItem) {
		for (DownloadAppItem downloadAppItem1 : downloadPoolsItems) {
			if (downloadAppItem1.getId().equals(downloadAppItem.getId())) {
				return true;
			}
		}
		for (DownloadAppItem downloadAppItem1 : downloadAppItems) {
			if (downloadAppItem1.getId().equals(downloadAppItem.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将要下载游戏的item 添加到 下载的val上
	 * 
	 * @param downloadItem
	 */
	private void addDownloadItemToDownloadStrack(DownloadAppItem downloadItem) {
		// An item lacking a URL or path fails at once with state 5, the refresh broadcasts and a
		// toast, and is never queued.
		String downloadUrl = downloadItem.getGame_url();
		String path = downloadItem.getFilePath();
		downloadItem.setEditState(0); // 下载的时候设置 没有选中
		if (StringUtils.isEmpty(downloadUrl) || StringUtils.isEmpty(path)) {
			downloadItem.setDownloadState(5);
			downloadItem.setGame_url("");
			db.update(downloadItem);
			sendBroadcast(new Intent().setAction(downloadPreference.getDownloadFinish()));
			sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
			sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
			sendBroadcast(new Intent().setAction(downloadPreference.getGameDetailState()));
			Toast.makeText(this.getApplicationContext(), R.string.download_address_wrong, Toast.LENGTH_SHORT).show();
			return;
		}
		// Duplicates are dropped with no database write. A new item starts at once if fewer than
		// two are active; otherwise it waits, and downloadStackSecond later starts it only if its
		// state is 4.
		if (!queeHaveItem(downloadItem)) {
			if (downloadPoolsItems.size() < 2) {
				downloadItem.setDownloadFile(new DownloadFile().startDownloadFileByUrl(downloadUrl, path,
						new CallBackFunction(downloadItem, this, db)));
				downloadPoolsItems.add(downloadItem);
			} else {
				downloadAppItems.add(downloadItem);
			}
			db.update(downloadItem);
		}
	}

	/**
	 * 游戏下载完成后赠送积分
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 100045 is handled. The text is parsed as ResultData holding a string map,
			// and a status of 1 with a "jifen" entry shows that integer as points next to the
			// download-detail string.
			Object json = msg.obj.toString();
			switch (msg.what) {
			case 100045:
				ResultData<Map<String, String>> rd = new ResultData<Map<String, String>>();
				Type type = new TypeToken<ResultData<Map<String, String>>>() {
				}.getType();
				rd = GsonUtil.gson.fromJson(json.toString(), type);
				if (rd.getStatus() == 1 && rd.getData() != null && rd.getData().get("jifen") != null) {
					UtilTools.showIntegralInContext(
							DownloadExecutorService.this,
							DownloadExecutorService.this.getApplicationContext().getResources()
									.getString(R.string.detail_down_load), Integer.parseInt(rd.getData().get("jifen")));
				}
				break;

			default:
				break;
			}
		}
	};

	public void viewRefresh(int flag, Object obj) {
		// Hands a result to handler with flag as its what code. The message is processed later on
		// the looper the handler was bound to when the service object was built.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = flag;
		handler.sendMessage(msg);

	}
}
