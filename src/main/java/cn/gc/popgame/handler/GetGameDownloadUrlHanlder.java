/*
 * Resolves a game's download URL from a server reply and hands the item to the download service.
 * The constructor binds the handler to one DownloadAppItem, preferring the copy already stored by
 * DownloadDao. onSuccess parses the reply, fills in the URL, local file path and optional action
 * string, saves them, reloads the record and calls startReDownloadGame, which marks the item and
 * starts the service.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

public class GetGameDownloadUrlHanlder extends BaseHandler{

	Context context;
	DownloadAppItem downloadAppItem;
	DownloadDao downloadDao;
	private DownloadSharePreferenceUtil downloadPreference;
	public GetGameDownloadUrlHanlder(Context context,DownloadAppItem downloadAppItem) {
		super(context, null);
		 this.context=context;
		//初始化各种信息
		downloadPreference = new DownloadSharePreferenceUtil(context, "download");
		downloadDao = new DownloadDao(context);
		// The stored record for this id wins over the passed-in item, so fields saved earlier are
		// kept; the argument is used and inserted only when no record exists.
		this.downloadAppItem=downloadDao.getFirstDownload(downloadAppItem.getId());
		if (this.downloadAppItem == null)
		{
			this.downloadAppItem=downloadAppItem;
			downloadDao.add(downloadAppItem);
		}
	}
	@Override
	public void cancleRequestListener() {

	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		ResultData<Map<String, String>> rusult=new ResultData<Map<String,String>>();
		Type type = new TypeToken<ResultData<Map<String, String>>>(){}.getType();
		String json = (String) result;
		// An empty reply is treated as the game being unavailable, and nothing is saved.
		if(TextUtils.isEmpty(json)){
			Toast.makeText(context, "该游戏已下架", Toast.LENGTH_SHORT).show();
		}else{
			rusult =  GsonUtil.gson.fromJson(json, type);
			if(rusult.getStatus() == 1 && !(rusult.getData() == null)){
				String gameUrl = rusult.getData().get("game_url");
				// With status 1 but an empty game_url, the method ends without a toast or any
				// change.
				if(!TextUtils.isEmpty(gameUrl)){
					downloadAppItem.setGame_url(gameUrl);
					// The file name is the text after the last slash, so ".../files/game.apk"
					// gives "game.apk"; with no slash, lastIndexOf returns -1, +1 makes 0, and the
					// whole URL is used.
					String filePath = new File(UtilTools.getFileDir("/download"),
							gameUrl.substring(gameUrl.lastIndexOf("/") + 1))
							.getAbsolutePath();
					if (!StringUtils.isEmpty(rusult.getData().get("actionstring"))) {
						downloadAppItem.setActionString(rusult.getData().get("actionstring"));
					}
					downloadAppItem.setFilePath(filePath);
					downloadDao.downloadUpdate(downloadAppItem);
					// Reloading after the update means the service receives the stored version of
					// the item rather than the in-memory one.
					downloadAppItem = downloadDao.getFirstDownload(downloadAppItem
							.getId());
					startReDownloadGame();
				}
			}else {
				Toast.makeText(context, R.string.game_down, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		// Dismisses the dialog directly instead of calling super.onFailure.
		dismissDialog();
		Toast.makeText(context, context.getString(R.string.request_network_fail), Toast.LENGTH_SHORT).show();
	}

	public void startReDownloadGame(){
		// State 4 is saved before the service starts, so the stored record and the intent extra
		// agree.
		downloadAppItem.setDownloadState(4);
		downloadDao.update(downloadAppItem);
		Intent intent = new Intent();
		intent.setAction(GcConstant.DOWNLOAD_SERVICE);
		intent.putExtra(GcConstant.DOWNLOAD_ITEM, downloadAppItem);
		context.startService(intent);
		context.sendBroadcast(new Intent().setAction(downloadPreference.getDownloadType()));
	}
}
