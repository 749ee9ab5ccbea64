/*
 * Runs at most two downloads at once and queues the rest, acting on start intents whose
 * download_state extra picks the action. State 3 pauses, 4 or 7 adds, 5 or 6 (sent by
 * CallBackFunction when a download ends) frees a slot, and 8 deletes a task and its file. Running
 * items live in downloadPoolsItems and waiting ones in updatitems. Each item keeps its
 * DownloadFile handle, so it can be stopped later. Whenever a slot frees, downloadStackSecond
 * moves one waiting item in state 4 into the running list.
 */
package cn.gc.popgame.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadFile;
import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.tools.db.dao.UpdateDao;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Service 用来管理文件下载池
 */

public class DownloadExecutorService extends Service {
	// 等待下载的更新项
	List<UpdateAppItem> updatitems;
	UpdateDao udao;// 数据库
	DownloadSharePreferenceUtil downloadPreference;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so commands arrive only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadPreference = new DownloadSharePreferenceUtil(this,"download");
		udao = new UpdateDao(this);
		updatitems = new ArrayList<UpdateAppItem>();
		downloadPoolsItems = new ArrayList<UpdateAppItem>();
	}

	@Override
	public void onDestroy() {
		// Every running and queued item is stopped and saved in state 3, so it reads as paused
		// after the service ends.
		for(int i=0;i<downloadPoolsItems.size();i++){
			reInitDownloadItem(downloadPoolsItems.get(i));
		}
        for(int i=0;i<updatitems.size();i++){
        	reInitDownloadItem(updatitems.get(i));
		}
        
		super.onDestroy();
	}

	/**
	 *@Description:恢复到初始状态
	 **/
	private void reInitDownloadItem(UpdateAppItem downloadAppItem) {
		DownloadFile d = downloadAppItem.getDownloadFile();
		if (d != null) {
			d.stopDownload();
		}
		downloadAppItem.setDownloadState(3);
		downloadAppItem.setCurrent_download_speed("0kb/s");
		udao.update(downloadAppItem);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {

			// A missing download_state defaults to 7, which adds the item the same way as 4.
			int downloadState = intent.getIntExtra("download_state", 7);
			boolean isDelete = intent.getBooleanExtra(GcConstant.DOWNLOAD_DELETE, false);
			// 客户端发送的下载文件
			String downloadItemId = null;//下载Item的id
			UpdateAppItem downloadItem = null;
			// DOWNLOAD_DELETE selects how the item arrives: true carries only its id, as
			// CallBackFunction sends, and false carries the whole serialized item. States 3, 4 and
			// 7 use the serialized item, while 5, 6 and 8 use the id.
			if (isDelete) {
				//第一种方式,根据id来使用
				downloadItemId = intent.getStringExtra(GcConstant.DOWNLOAD_ITEM);
			} else {
				//第二种方式
				downloadItem = (UpdateAppItem) intent.getSerializableExtra(GcConstant.DOWNLOAD_ITEM);
			}
			switch (downloadState) {
				case 3:
					pauseDownloadItem(downloadItem);
					break;
				case 4:
				case 7:
					addDownloadItemToDownloadStrack(downloadItem);
					break;
				case 5:
				case 6:
					for (int i = 0; i < downloadPoolsItems.size(); i++) {
						// Removes the ended item by id from the running list. downloadStackSecond
						// then fills the freed slot from the queue.
						if(!StringUtils.isEmpty(downloadItemId)&&downloadPoolsItems.get(i).getId().equals(downloadItemId)){
							downloadPoolsItems.remove(i);
						}
				}
					downloadStackSecond();
					break;
				case 8:
					//删除任务
					UpdateAppItem appItem = udao.getFirstDownload(downloadItemId);
					if (appItem.getDownloadState() == 4) {
						for (int i = 0; i < updatitems.size(); i++) {
							UpdateAppItem downloadAppItem = updatitems.get(i);
							if (!StringUtils.isEmpty(downloadItemId)&&downloadAppItem.getId().equals(downloadItemId)){
								DownloadFile d = downloadAppItem.getDownloadFile();
								if(d != null){
									d.stopDownload();
								}
								updatitems.remove(i);
							}
						}
						
					}else if(appItem.getDownloadState() == 2){
						for (int i = 0; i < downloadPoolsItems.size(); i++) {
							UpdateAppItem downloadAppItem = downloadPoolsItems.get(i);
							if (!StringUtils.isEmpty(downloadItemId)&&downloadAppItem.getId().equals(downloadItemId)){
								DownloadFile d = downloadAppItem.getDownloadFile();
								if(d != null){
									d.stopDownload();
								}
								downloadPoolsItems.remove(i);
							}
						}
					}
					// The local file is deleted whatever state the record had.
					File df = new File(appItem.getFilePath());
					if (df.exists()) {
						df.delete();
					}
					// When nothing is left running, listeners get the not-downloading message.
					if(downloadPoolsItems.size() == 0){
						isSend(false);						
					}
					downloadStackSecond();
					break;
			}
		}
	}
	
	
	private void isSend(boolean is){
		Intent intent = new Intent();
		intent.setAction("cn.gc.sendDownloadMsg");
		if(is){
			intent.putExtra("msg","cn.gc.sendHaveDownloadMsg");
		}else{
			intent.putExtra("msg","cn.gc.sendnotDownloadMsg");
		}
		this.sendBroadcast(intent);
	}

	/**
	 * 
	 *@Description: 暂停下载对象
	 **/
	private void pauseDownloadItem(UpdateAppItem downloadAppItem1) {
		String id;
		for (int i = 0; i < downloadPoolsItems.size(); i++) {
			id = downloadPoolsItems.get(i).getId();
			// Running items are searched first. Pausing one frees a slot, so the next queued item
			// is started. A queued item is only taken out of the queue.
			if (downloadAppItem1.getId().equals(id)) {
				pauseStateDownloadItem(downloadPoolsItems.get(i));
				downloadPoolsItems.remove(i);
				downloadStackSecond();
				return;
			}
		}
		for (int i = 0; i < updatitems.size(); i++) {
			id = updatitems.get(i).getId();
			if (downloadAppItem1.getId().equals(id)) {
				pauseStateDownloadItem(updatitems.get(i));
				updatitems.remove(i);
				return;
			}
		}
	}

	private void pauseStateDownloadItem(UpdateAppItem downloadAppItem) {
		DownloadFile d = downloadAppItem.getDownloadFile();
		if (d != null) {
			d.stopDownload(); // 停止下载
		}
		downloadAppItem.setDownloadState(3); // 重置暂停状态
		udao.update(downloadAppItem); // 更新数据库状态
		sendBroadcast(new Intent().setAction(downloadPreference.getDownloadFinish())); //立刻通知ui更新
		sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));// 立即通知ui更新			
		sendBroadcast(new Intent().setAction(downloadPreference.getGameDetailState()));//通知更新详情
	}

	// 正在下载的应用
	private ArrayList<UpdateAppItem> downloadPoolsItems;

	/**
	 * 
	 *@Description: 推送下个任务
	 **/
	private void downloadStackSecond() {
		for (int i = 0; i < updatitems.size(); i++) {
			UpdateAppItem downloadAppItem = updatitems.get(i);
			// One item is promoted per call. For example, with one running item and a queue of [A
			// in state 3, B in state 4], only B starts.
			if (downloadAppItem.getDownloadState() == 4 && downloadPoolsItems.size() < 2) {// 寻找等待下载的队列,并加入到下载池中
				downloadAppItem.setDownloadFile(new DownloadFile().startDownloadFileByUrl(
						downloadAppItem.getGame_url(),
						downloadAppItem.getFilePath(),
						new CallBackFunction(downloadAppItem,this, udao)));
				updatitems.remove(i);
				downloadPoolsItems.add(downloadAppItem);
				break;
			}
		}
	}

	/***
	 * 
	 *@Description: 下载池或等待队列中是否存在更新项
	 **/
	private boolean queeHaveItem(UpdateAppItem downloadAppItem) {
		// Matching is by id, so repeat requests for an item already running or waiting are
		// ignored.
		for (UpdateAppItem item : downloadPoolsItems) {
			if (item.getId().equals(downloadAppItem.getId()))
				return true;
		}
		for (UpdateAppItem item : updatitems) {
			if (item.getId().equals(downloadAppItem.getId()))
				return true;
		}
		return false;
	}

	private void addDownloadItemToDownloadStrack(UpdateAppItem downloadItem) {
		String downloadUrl = downloadItem.getGame_url();
		System.out.println("UpdateAppItem=" + downloadItem.toString());
		String path = downloadItem.getFilePath();

		downloadItem.setEditState(1);
		// An item with no URL or path is marked failed (state 5) and enters neither list.
		if (StringUtils.isEmpty(downloadUrl) || StringUtils.isEmpty(path)) {
			downloadItem.setDownloadState(5);
			udao.update(downloadItem);
			sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));// 立即通知ui更新
			Toast.makeText(getApplicationContext(),R.string.download_address_wrong, Toast.LENGTH_SHORT).show();
			return;
		}

		// 启动时判断下载池或等待队列中是否已经存在下载任务
		if (queeHaveItem(downloadItem))
			return;

		// 判断执行还是等待
		if (downloadPoolsItems.size() < 2) {
			// With fewer than two running, the download starts at once with a CallBackFunction
			// bound to this item. Otherwise the item waits in updatitems.
			downloadItem.setDownloadFile(new DownloadFile().startDownloadFileByUrl(downloadUrl,path,new CallBackFunction(downloadItem,this, udao)));
			downloadPoolsItems.add(downloadItem);

		} else {// 等待下载
			updatitems.add(downloadItem);

		}
	}
}
