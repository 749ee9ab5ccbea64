/*
 * Wraps one SharedPreferences file that holds download settings. The constructor stages fixed
 * values (broadcast action names, database name and table name) and commits them once, so the
 * getters for those keys return the same constants afterward. The game-list keys are never written
 * here and read as an empty string when absent.
 */
package cn.gc.popgame.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载相关配置工具类
 */
public class DownloadSharePreferenceUtil {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * "mygameupdate", "mygame" and "oldmygame" are only read in this class.
     */
    public String getMyGameUpdate() {
        return sp.getString("mygameupdate", "");
    }

    public String getMyGame() {
        return sp.getString("mygame", "");
    }

    public String getOldMyGame() {
        return sp.getString("oldmygame", "");
    }

    public String getDownloadFinish() {
        return sp.getString("download_finish", "");
    }

    /**
     * Each setter only stages a value on the editor; it is saved by the commit at the end of the
     * constructor, and a later call saves nothing until something commits again.
     */
    public void setDownloadFinish() {
        editor.putString("download_finish", "download_finish");
    }

    public String getGameDetailState() {
        return sp.getString("detail_state", "");
    }

    public void setGameDetailState() {
        editor.putString("detail_state", "game_detail_download");
    }

    public String getDownloadType() {
        return sp.getString("download_type", "");
    }

    public void setDownloadType() {
        editor.putString("download_type", "com.download.receiver");
    }

    public void setUpdateType() {
        editor.putString("update_type", "com.update.receiver");
    }

    public String getUpdateType() {
        return sp.getString("update_type", "");
    }

    public String getUpdateAppCenter() {
        return sp.getString("app_center", "");
    }

    public void setUpdateAppCenter() {
        editor.putString("app_center", "com.update.app_center");
    }

    public void setTableName() {
        editor.putString("tableName", "downloadtask");
    }

    /**
     * The editor is kept as a field and committed at the end of the constructor, which is why the
     * lint warning about uncommitted edits is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public DownloadSharePreferenceUtil(Context context, String file) {
        sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        editor = sp.edit();
        setDbName();
        setDownloadType();
        setTableName();
        setUpdateAppCenter();
        setUpdateType();
        setGameDetailState();
        setDownloadFinish();
        // commit writes synchronously, so the action names can be read as soon as the constructor
        // returns.
        editor.commit();
    }

    public void setDbName() {
        editor.putString("dbName", "download.db");
    }
}
