package cn.gc.popgame.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.download.DownloadExecutorService;
import cn.gc.popgame.handler.GetGameDownloadUrlHanlder;
import cn.gc.popgame.tools.db.dao.DownloadDao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏下载工具
 */
public class DownloadButtonUtil extends DownloadSpaceClick {
    private final String FREE_OPERATION = "1";// 免单操作
    private final Button bt;
    private DownloadAppItem down;
    private final Context context;
    private final int position;
    private final DownloadDao downloadDao;
    private final BaseAdapter baseAdapter;

    /**
     * 设置按钮状态
     *
     * @param gameInfo       游戏信息
     * @param context        上下文
     * @param downloadButton 下载按钮
     * @param state          按钮状态
     * @param adapter        适配器
     */
    public static void setButtonStates(DownloadAppItem gameInfo,
                                       Context context, Button downloadButton, int state, BaseAdapter adapter) {
        // A DAO is built on every call but is used only where the state is reset to 0 (case 14
        // with the package missing, and default).
        DownloadDao downloadDao = new DownloadDao(context); // 实例本地数据库操作对象
        switch (state) {
            case 0: // 默认
                downloadButton.setText("下载");
                break;
            case 2: // 下载中
                downloadButton.setText("下载中");
                break;
            case 3:// 暂停状态
                downloadButton.setText("继续");
                break;
            case 4: // 等待状态
                downloadButton.setText("等待中");
                break;
            case 5: // 下载失败
                downloadButton.setText("重试");
                break;
            case 6: // 下载完成
                downloadButton.setText("安装");
                break;
            case 7: // 下载中
                downloadButton.setText("下载中");
                break;
            case 8: // 删除状态
                downloadButton.setText("下载");
                break;
            case 14: // 已安装
                // If the package is not installed, the item is reset to 0 and stored, and the
                // adapter is notified so the list redraws; the button text is not set on this
                // path.
                if (UtilTools.hasUnstall(context, gameInfo.getPackageName())) {
                    downloadButton.setText("打开");
                } else {
                    gameInfo.setDownloadState(0);
                    downloadDao.update(gameInfo);
                    adapter.notifyDataSetChanged();
                }
                break;
            // Any state without its own case, for example 1 or 15, is reset to 0 and stored, which
            // turns it back into a plain download.
            default:
                gameInfo.setDownloadState(0);
                downloadDao.update(gameInfo);
                downloadButton.setText("下载");
                break;
        }
    }

    /**
     * 判断标签是否允许在无网络设置时下载
     *
     * @param label 标签json数据
     */
    private boolean isCheckNetWork(String label) {
        // Returns true only when the label parses to a map whose "flow" value is "1". {"flow":"1"}
        // gives true; {"flow":"0"}, a missing key or a null parse result gives false.
        HashMap map = new HashMap();
        Type lableType = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> lableData = (Map<String, String>) GsonUtil.fromJson(label, lableType);
        return lableData != null && lableData.get("flow") != null && lableData.get("flow").equals("1");
    }

    public DownloadButtonUtil(DownloadAppItem down, Button bt, int position, Context context, BaseAdapter baseAdapter, boolean isFromFree) {
        this.bt = bt;
        this.down = down;
        this.context = context;
        this.position = position;
        downloadDao = new DownloadDao(context); // 实例本地数据库操作对象
        this.baseAdapter = baseAdapter;
        sp = context.getSharedPreferences("popgame", Context.MODE_PRIVATE);
    }

    SharedPreferences sp;// 配置文件

    @Override
    public void onSpaceClick(View view) {
        // A label that allows downloading without a network skips the network dialog.
        if (!UtilTools.isOpenNetwork(context) && !isCheckNetWork(down.getLabel())) { // 网络判断
            UtilTools.createDialogToSettingNetWork(context, null);
        } else if (!SDCardManager.ExistSDCard()) { //sd卡判断
            Toast.makeText(context, context.getResources().getString(R.string.no_card_found), Toast.LENGTH_SHORT).show();
        } else {
            // Uses the stored copy when there is one, so the switch acts on the state last written
            // to the database, not the adapter's copy.
            if (downloadDao.getFirstDownload(down.getId()) != null) { //添加的时候可能存在数据
                down = downloadDao.getFirstDownload(down.getId());
            }
            int downloadState = down.getDownloadState();
            switch (downloadState) {
                // States 2, 4 and 7 all pause. The state is set to 3, pauseDoload sends the pause
                // request, and the item is stored again before the list redraws.
                case 2: //下载中
                    down.setDownloadState(3);  //更新为暂停状态
                    pauseDoload(down.getId());  //去暂停下载
                    downloadDao.update(down); //更新
                    baseAdapter.notifyDataSetChanged();
                    break;
                case 3:  //暂停状态
                    if (UtilTools.getAllowDownloadState(context)) {
                        toDownload(down, position, bt);  //去下载
                        baseAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4: //等待状态
                    down.setDownloadState(3);  //更新为暂停状态
                    pauseDoload(down.getId());  //去暂停下载
                    downloadDao.update(down); //更新
                    baseAdapter.notifyDataSetChanged();
                    break;
                case 5: // 下载失败
                    if (UtilTools.getAllowDownloadState(context)) {
                        toDownload(down, position, bt); // 去下载
                    }
                    break;
                case 6: // 下载完成
                    try {
                        String packageName = down.getPackageName();
                        if (StringUtils.isEmpty(packageName)) {
                            PackageManager pm = context.getPackageManager();
                            // When no package name is stored, it is read from the APK itself. A
                            // null result throws inside the try, which leads to the toast, a new
                            // URL request with "3" and removal of the file.
                            PackageInfo info = pm.getPackageArchiveInfo(down.getFilePath(), PackageManager.GET_ACTIVITIES);
                            down.setPackageName(info.packageName);
                            downloadDao.update(down);
                        }
                        // Any result other than 1 triggers the same URL request with "3" that the
                        // failure path uses.
                        int installCode = PackageUtils.install(context, down.getFilePath());
                        if (installCode != 1) {
                            UtilTools.getGameDownLoadUrl(down.getId(), context, "3");
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "安装包出现异常", Toast.LENGTH_SHORT).show();
                        UtilTools.getGameDownLoadUrl(down.getId(), context, "3");
                        DownloadExecutorService.deleteDownloadFile(context, down);
                    }
                    break;
                case 7: //下载状态
                    down.setDownloadState(3);  //更新为暂停状态
                    pauseDoload(down.getId());  //去暂停下载
                    downloadDao.update(down); //更新
                    baseAdapter.notifyDataSetChanged();
                    break;
                case 8:  //删除状态
                    if (UtilTools.getAllowDownloadState(context)) {
                        toDownload(down, position, bt);  //去下载
                        baseAdapter.notifyDataSetChanged();
                    }
                    break;
                case 14: // 已安装
                    // An installed item without a package name is handled like a broken package:
                    // toast, URL request with "3" and file removal.
                    if (StringUtils.isEmpty(down.getPackageName())) {
                        Toast.makeText(context, "安装包出现异常", Toast.LENGTH_SHORT).show();
                        UtilTools.getGameDownLoadUrl(down.getId(), context, "3");
                        DownloadExecutorService.deleteDownloadFile(context, down);
                    } else UtilTools.getGameVersion(down.getId(), context, down);
                    break;
                default:  //默认状态
                    if (UtilTools.getAllowDownloadState(context)) {
                        toDownload(down, position, bt);  //去下载
                        baseAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * 暂停下载
     *
     * @param itemId 条目id
     */
    private void pauseDoload(String itemId) {
        // Re-reads the item by id and does nothing if none is stored. Otherwise it stores state 3
        // and sends the item with download_state 3 to the DOWNLOAD_SERVICE action.
        DownloadAppItem downloadAppItem = downloadDao.getFirstDownload(itemId);
        if (downloadAppItem != null) {
            downloadAppItem.setDownloadState(3);
            downloadDao.update(downloadAppItem);
            Intent intent = new Intent();
            intent.setAction(GcConstant.DOWNLOAD_SERVICE);
            intent.putExtra(GcConstant.DOWNLOAD_ITEM, downloadAppItem);
            intent.putExtra("download_state", downloadAppItem.getDownloadState());
            context.startService(intent);
        }
    }

    /**
     * 获取游戏的下载地址
     *
     * @param appItem
     */
    private void getGameDownLoadUrl(DownloadAppItem appItem) {
        // Request parameters for the "50003" action: the game id, the flag "0", SIM and network
        // details and the stored user id. The handler gets appItem so it can be matched with the
        // returned URL.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", appItem.getId());
        map.put("flag", "0");
        map.put("imsi", UtilTools.getPhoneIMSI(context));
        map.put("imsn", UtilTools.getPhoneSimSerialNumber(context));
        map.put("net", UtilTools.currentNetType(context) + "");
        map.put("user_id" , new SharePreferenceUtil(context,"person").getUserID());
        gameDownloadHandler = new GetGameDownloadUrlHanlder(context, appItem);
        gameDownloadHandler.stratAction(map, "50003", "http://service.example/i.php?a=50003");
    }

    private GetGameDownloadUrlHanlder gameDownloadHandler;

    /**
     * 执行下载操作
     *
     * @param down     数据
     * @param position 位置
     * @param bt       下载按钮
     */
    private void toDownload(DownloadAppItem down, int position, Button bt) {
        // Runs only when UtilTools allows downloading. The label and login check applies only
        // while the item has no URL; once a URL exists the item is queued directly.
        if (UtilTools.getAllowDownloadState(context)) {
            String lable = down.getLabel();
            // The literal text "null" is treated like an empty label.
            if (!TextUtils.isEmpty(lable) && !lable.equals("null") && TextUtils.isEmpty(down.getGame_url())) {
                HashMap map = new HashMap();
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> rd1 = (Map<String, String>) GsonUtil.fromJson(lable, type);
                // A flow value of "1" requires isLoginAndFreeUser to pass; otherwise the method
                // returns before any URL request or queueing.
                if (rd1.get(GcConstant.DOWNLOAD_LABE_FLOW) != null && rd1.get(GcConstant.DOWNLOAD_LABE_FLOW).equals("1")) {
                    if (!UtilTools.isLoginAndFreeUser(context, down))
                        return;
                }
            }
            if (StringUtils.isEmpty(down.getGame_url())) {
                getGameDownLoadUrl(down);
            } else {
                down.setPosition(position);
                down.setDownloadState(4);  //更改为正在等待状态
                // The button is disabled and shows the waiting label at once, before the service
                // has acted, so repeated taps cannot queue the item twice from this view.
                bt.setClickable(false);
                bt.setText("等待中");
                // Existence is checked by game name, while the rest of the class looks items up by
                // id.
                if (!downloadDao.isHaveDownload(down.getName())) //判断数据库有没有次任务
                {
                    downloadDao.add(down);
                } else {
                    downloadDao.update(down);
                }
                Intent intent = new Intent();
                intent.setAction(GcConstant.DOWNLOAD_SERVICE);
                intent.putExtra(GcConstant.DOWNLOAD_ITEM, down);
                // No download_state extra is put, so the service receives only the item.
                context.startService(intent);
            }
        }
    }
}
