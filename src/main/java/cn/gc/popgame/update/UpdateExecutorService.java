/*
 * Runs game update downloads as an Android service driven by intents, with at most three active
 * downloads and a waiting list behind them. onStart reads the intent. An "app_url" extra goes
 * straight to DownloadHandler. Otherwise the "download_state" extra picks the action: enqueue (4,
 * 7), finish or fail (5, 6), delete (8) or pause (3). Started items move from updatitems into
 * downloadPoolsItems, and each state change is written through UpdateDao. onDestroy stops every
 * tracked item and stores it as paused.
 */
package cn.gc.popgame.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadFile;
import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.DownloadHandler;
import cn.gc.popgame.tools.db.dao.UpdateDao;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏更新下载服务类
 **/
public class UpdateExecutorService extends Service {

    /**
     * 服务未绑定
     **/
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can't be bound and is driven only through startService
        // intents handled in onStart.
        return null;
    }

    /**
     * 内部工具类下载
     **/
    DownloadSharePreferenceUtil downloadPreference;

    /**
     * 游戏下载本地数据库
     **/
    UpdateDao udao;
    /**
     * Waiting list: items queued while three downloads are active. downloadStackSecond promotes
     * them one at a time, and only when their state is 4.
     */
    List<UpdateAppItem> updatitems;
    /**
     * Active downloads, each holding the DownloadFile started for it; the size checks in
     * downloadStackSecond and addDownloadItemToDownloadStrack keep it at three or fewer.
     */
    private ArrayList<UpdateAppItem> downloadPoolsItems;

    @Override
    public void onCreate() {
        super.onCreate();
        // The constructor writes the fixed broadcast action names into the "download" preference
        // file, and the getters used in pauseStateDownloadItem and addDownloadItemToDownloadStrack
        // read those names back.
        downloadPreference = new DownloadSharePreferenceUtil(this, "download");
        udao = new UpdateDao(this);
        updatitems = new ArrayList<UpdateAppItem>();
        downloadPoolsItems = new ArrayList<UpdateAppItem>();
    }

    @Override
    public void onDestroy() {
        // Active and waiting items are both stopped and stored with state 3 and a zero speed, so
        // the database never keeps an in-progress state after the service ends.
        for (int i = 0; i < downloadPoolsItems.size(); i++) {
            UpdateAppItem downloadAppItem = downloadPoolsItems.get(i);
            reInitDownloadItem(downloadAppItem);
        }
        for (int i = 0; i < updatitems.size(); i++) {
            UpdateAppItem downloadAppItem = updatitems.get(i);
            reInitDownloadItem(downloadAppItem);
        }
        super.onDestroy();
    }

    /**
     * 停止下载并将下载项重置为暂停状态
     *
     * @param downloadAppItem
     */
    private void reInitDownloadItem(UpdateAppItem downloadAppItem) {
        DownloadFile d = downloadAppItem.getDownloadFile();
        if (d != null) d.stopDownload();
        downloadAppItem.setDownloadState(3);
        downloadAppItem.setCurrent_download_speed("0kb/s");
        udao.update(downloadAppItem);
    }

    /**
     * 处理下载指令
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            // A non-empty URL bypasses the queue and state handling; DownloadHandler receives only
            // the URL, with the other three arguments null.
            String url = intent.getStringExtra("app_url");
            if (!TextUtils.isEmpty(url)) {
                DownloadHandler dhandler = new DownloadHandler(this);
                dhandler.stratAction(null, null, url, null);
            } else {
                // With no state extra the default 7 applies, so an intent carrying only an item is
                // treated as a new download request.
                int downloadState = intent.getIntExtra("download_state", 7);
                // The same DOWNLOAD_ITEM key holds a String id when the delete flag is set and a
                // serialized UpdateAppItem otherwise; the flag decides which getter reads it.
                boolean isDelete = intent.getBooleanExtra(GcConstant.DOWNLOAD_DELETE, false);
                UpdateAppItem downloadItem = null;
                String downloadItemId = null;
                if (isDelete) {
                    downloadItemId = intent.getStringExtra(GcConstant.DOWNLOAD_ITEM);
                } else {
                    downloadItem = (UpdateAppItem) intent.getSerializableExtra(GcConstant.DOWNLOAD_ITEM);
                }

                switch (downloadState) {
                    case 4:// 等待状态
                    case 7:
                        //如果当前下载的个数小于限制下载个数，将拿到的下载对象直接添加到下载线程，否则将其添加到等待下载池中
                        addDownloadItemToDownloadStrack(downloadItem);
                        break;
                    case 5:// 失败
                    case 6://下载完成
                        // Removes the item whose id matches. downloadItemId is only filled when
                        // the delete flag is true, so this branch matches only when the sender
                        // sets that flag.
                        for (int i = 0; i < downloadPoolsItems.size(); i++) {
                            //结束当前下载任务
                            if (!StringUtils.isEmpty(downloadItemId) && downloadPoolsItems.get(i).getId().equals(downloadItemId)) {
                                downloadPoolsItems.remove(i);
                            }
                        }
                        //启动等待中的任务
                        downloadStackSecond();
                        break;

                    case 8: // 删除升级
                        // The stored state picks the list to search: 4 means the waiting list,
                        // while 2 or 15 means the active pool.
                        UpdateAppItem downloadAppItem = udao.getFirstDownload(downloadItemId);
                        //下载等待池中若存在该下载对象，删除之
                        if (downloadAppItem.getDownloadState() == 4) {
                            for (int i = 0; i < updatitems.size(); i++) {
                                UpdateAppItem downloadAppItem1 = updatitems.get(i);
                                //结束当前下载任务
                                if (!StringUtils.isEmpty(downloadItemId) && downloadAppItem1.getId().equals(downloadItemId)) {
                                    DownloadFile d = downloadAppItem1.getDownloadFile();
                                    if (d != null) d.stopDownload();
                                    updatitems.remove(i);
                                }
                            }
                        }
                        //下载池中若存在该下载对象，删除之
                        else if (downloadAppItem.getDownloadState() == 2 || downloadAppItem.getDownloadState() == 15) {
                            for (int i = 0; i < downloadPoolsItems.size(); i++) {
                                UpdateAppItem downloadAppItem1 = downloadPoolsItems.get(i);
                                //结束当前下载任务
                                if (!StringUtils.isEmpty(downloadItemId) && downloadAppItem1.getId().equals(downloadItemId)) {
                                    DownloadFile d = downloadAppItem1.getDownloadFile();
                                    if (d != null) d.stopDownload();
                                    downloadPoolsItems.remove(i);
                                }
                            }
                        }
                        //删除已下载的文件
                        File df = new File(downloadAppItem.getFilePath());
                        if (df.exists()) df.delete();
                        break;
                    case 3: // 暂停下载
                        pauseDownloadItem(downloadItem);
                        break;
                }
            }
        }
    }

    /**
     * 设置下载暂停状态
     *
     * @param downloadAppItem
     */
    private void pauseDownloadItem(UpdateAppItem downloadAppItem) {
        // 暂停下载池中的任务后，由等待中的任务补位
        for (int i = 0; i < downloadPoolsItems.size(); i++) {
            UpdateAppItem downloadAppItem1 = downloadPoolsItems.get(i);
            String id = downloadAppItem1.getId();
            if (downloadAppItem.getId().equals(id)) {
                pauseStateDownloadItem(downloadPoolsItems.get(i));
                downloadPoolsItems.remove(i);
                downloadStackSecond();
                return;
            }
        }
        for (int i = 0; i < updatitems.size(); i++) {
            UpdateAppItem itemdownload = updatitems.get(i);
            String id = itemdownload.getId();
            if (downloadAppItem.getId().equals(id)) {
                pauseStateDownloadItem(updatitems.get(i));
                updatitems.remove(i);
                return;
            }
        }

        downloadStackSecond();
    }

    /**
     * 游戏下载暂停
     *
     * @param downloadAppItem
     */
    private void pauseStateDownloadItem(UpdateAppItem downloadAppItem) {
        DownloadFile d = downloadAppItem.getDownloadFile();
        if (d != null) d.stopDownload();
        downloadAppItem.setDownloadState(3);
        udao.update(downloadAppItem);
        // Three broadcasts use action names read from preferences, so listeners keyed to the
        // finish, download and detail actions can all refresh.
        sendBroadcast(new Intent().setAction(downloadPreference.getDownloadFinish()));
        sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
        sendBroadcast(new Intent().setAction(downloadPreference.getGameDetailState()));
    }

    /**
     * 下载池中少于3个任务时，启动一个等待中的任务
     */
    private void downloadStackSecond() {
        // Promotes at most one item, the first with state 4, then stops. Example: pool of 2 and
        // waiting [A(4), B(4)]; A starts, the pool reaches 3 and B stays waiting.
        for (int i = 0; i < updatitems.size(); i++) {
            UpdateAppItem downloadAppItem = updatitems.get(i);
            if (downloadAppItem.getDownloadState() == 4 && downloadPoolsItems.size() < 3) {
                // The CallBackFunction gets this item, the service and the DAO, so download
                // progress is reported against the same item object held in the pool.
                downloadAppItem.setDownloadFile(new DownloadFile().startDownloadFileByUrl(downloadAppItem.getGame_url(), downloadAppItem.getFilePath(), new CallBackFunction(downloadAppItem, this, udao)));
                updatitems.remove(i);
                downloadPoolsItems.add(downloadAppItem);
                break;
            }
        }
    }

    /**
     * 将参数对象加入下载线程中
     *
     * @param downloadAppItem
     */
    private void addDownloadItemToDownloadStrack(UpdateAppItem downloadAppItem) {
        String downloadUrl = downloadAppItem.getGame_url();// 获取下载地址
        System.out.println("UpdateAppItem=" + downloadAppItem.toString());
        String path = downloadAppItem.getFilePath();//获取安装包路径
        // A missing URL or path marks the item failed (5), stores it, broadcasts the update action
        // and shows a toast. The item is put in neither list.
        if (StringUtils.isEmpty(downloadUrl) || StringUtils.isEmpty(path)) {
            downloadAppItem.setDownloadState(5);
            udao.update(downloadAppItem);
            sendBroadcast(new Intent().setAction(downloadPreference.getUpdateType()));
            Toast.makeText(getApplicationContext(), R.string.download_address_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // With three active, a fourth item goes to the waiting list unchanged; it starts later
        // only if its state is 4.
        if (downloadPoolsItems.size() < 3) {
            //执行下载任务
            downloadAppItem.setDownloadFile(new DownloadFile().startDownloadFileByUrl(downloadUrl, path, new CallBackFunction(downloadAppItem, this, udao)));
            downloadPoolsItems.add(downloadAppItem);
        } else {// 直接将此下载对象加载下载替补数据结构
            updatitems.add(downloadAppItem);
        }
    }
}
