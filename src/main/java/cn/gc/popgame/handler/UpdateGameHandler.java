/*
 * Checks for an update before launching an installed game. The 50031 response is parsed into a
 * version list, and the first entry's low and current versions are compared with the item's
 * version to launch the game, offer an optional update or force one. Choosing to update sends a
 * download-URL request under flag 50003, whose reply goes to the else branch of onSuccess (that
 * branch takes any flag other than 50031). That branch stores the URL, file path and action string
 * on the item, saves it through DownloadDao and hands it to the download service.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.GameUpdateVersionInfo;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.utils.DownloadSharePreferenceUtil;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateGameHandler extends BaseHandler {
	/**
	 * 游戏更新或下载本身信息
	 */
	private DownloadAppItem updateAppItem;
	private DownloadDao downloadDao;
	private DownloadSharePreferenceUtil downloadPreference;
	/**
	 * Set only by a status-1 reply with a non-empty list; every launch path passes it to
	 * openAppCommon, so before that it is null.
	 */
	private String action = null;

	/**
	 * The item must be non-null for the 50031 path, which reads its version and package name
	 * without checking.
	 */
	public UpdateGameHandler(Context context, DownloadAppItem item) {
		super(context, null);
		this.updateAppItem = item;
		downloadDao = new DownloadDao(context);
	}

	private String changeString(Object taskflag) {
		return (String) taskflag;
	}

	@Override
	public void onSuccess(Object responseBody, Object taskflag) {
		super.onSuccess(responseBody, taskflag);
		if (changeString(taskflag).equals("50031")) {
			String response = (String) responseBody;
			ResultData<List<GameUpdateVersionInfo>> rd = new ResultData<List<GameUpdateVersionInfo>>();
			Type type = new TypeToken<ResultData<List<GameUpdateVersionInfo>>>() {
			}.getType();

			rd = (ResultData<List<GameUpdateVersionInfo>>) GsonUtil.fromJson(
					response, type);

			// A status-1 reply with a null or empty list does nothing: no launch, no dialog.
			if (rd.getStatus() == 1) {
				if (rd.getData() != null && rd.getData().size() != 0) {
					// The first list entry alone decides. 0 launches, 1 shows an optional-update
					// dialog and 2 a forced one, while other positive values only trigger the
					// broadcast below.
					int result = UtilTools.IsUpdateGame(rd.getData().get(0)
							.getVersion_low(), rd.getData().get(0).getVersion(),
							updateAppItem.getVersion());
					action = rd.getData().get(0).getActionString();

					if (result > 0) {
						// Any positive result first broadcasts an intent whose action is read from
						// the "download" preferences.
						downloadPreference = new DownloadSharePreferenceUtil(
								context, "download");
						context.sendBroadcast(new Intent()
								.setAction(downloadPreference
										.getMyGameUpdate()));

					}

					switch (result) {
					case 0:// 游戏无需更新，打开游戏
						UtilTools.openAppCommon(updateAppItem.getPackageName(),
								context, action);
						break;
					case 1://游戏为非强制更新
						// Optional update: the first button requests the download URL, the second
						// launches the installed version.
						CustomDialog cdialog = new CustomDialog(
								context,
								null,
								context.getString(R.string.update_toast_content)
										+ "|center",
								null,
								null,
								context.getString(R.string.update_button_isupdate),
								context.getString(R.string.update_button_gogame),
								new CustomDialog.CallBackListener() {

									@Override
									public void callBack() {
										getGameDownLoadUrl(updateAppItem
												.getId());

									}
								}, new CustomDialog.CallBackListener() {

									@Override
									public void callBack() {
										UtilTools
												.openAppCommon(
														updateAppItem
																.getPackageName(),
														context, action);
									}
								});

						cdialog.show();
						break;
					case 2:// 游戏为强制更新
						// Forced update: only the update button gets a callback, so the second
						// button never launches the game.
						CustomDialog cdialog2 = new CustomDialog(
								context,
								context.getString(R.string.update_toast_content),
								null,
								null,
								null,
								context.getString(R.string.update_button_isupdate),
								context.getString(R.string.update_button_back),
								new CustomDialog.CallBackListener() {

									@Override
									public void callBack() {
										getGameDownLoadUrl(updateAppItem
												.getId());

									}
								}, null);

						cdialog2.show();
						break;
					}
				}

			} else if (rd.getStatus() == 0) {
				// Statuses 0 and other non-1 values behave alike: show the server message, then
				// launch the game anyway.
				toast(rd.getMsg());
				UtilTools.openAppCommon(updateAppItem.getPackageName(), context,
						action);
			} else {
				toast(rd.getMsg());
				UtilTools.openAppCommon(updateAppItem.getPackageName(), context,
						action);
			}
		} else {
			// 获取游戏下载地址
			String response = (String) responseBody;
			ResultData<Map<String, String>> resultData = new ResultData<Map<String, String>>();
			Type type = new TypeToken<ResultData<Map<String, String>>>() {
			}.getType();
			resultData = (ResultData<Map<String, String>>) GsonUtil.gson
					.fromJson(response, type);
			System.out.println(response);
			if (resultData.getStatus() == 1 && updateAppItem != null
					&& resultData.getData() != null) {
				String url = resultData.getData().get("game_url");
				updateAppItem.setGame_url(resultData.getData().get("game_url"));

				// The file name is the URL tail after the last slash. For example, a/b/game.apk
				// becomes game.apk in the download directory from UtilTools.getFileDir.
				File file = new File(UtilTools.getFileDir("/download"),
						url.substring(url.lastIndexOf("/") + 1));
				String filePath = file.getAbsolutePath();
				// The item's action string is replaced only when the reply carries a non-empty
				// one.
				if (!StringUtils.isEmpty(resultData.getData().get(
						"actionstring"))) {
					updateAppItem.setActionString(resultData.getData().get(
							"actionstring"));
				}
				updateAppItem.setFilePath(filePath);
				// Persisted before the download so the stored record holds the new URL and path;
				// startDownload_UpdateGame then saves it again with state 4.
				downloadDao.update(updateAppItem);
				startDownload_UpdateGame(updateAppItem.getId());
			} else {
				Toast.makeText(context, R.string.game_down, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	public void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		super.onFailure(error, msg, taskflag);
		// Only a failed version check launches the game here; failures under other flags are
		// ignored.
		if (changeString(taskflag).equals("50031")) {
			toast(context.getString(R.string.request_network_fail));
			UtilTools.openAppCommon(updateAppItem.getPackageName(), context,
					action);
		}
	}

	@Override
	public void cancleRequestListener() {
	}

	/**
	 * Does nothing when getAllowDownloadState is false. Otherwise it deletes any file already at
	 * the stored path, sets download state 4, saves the item and starts the download service with
	 * the item as an extra.
	 */
	private void startDownload_UpdateGame(String downloadId) {
		if (UtilTools.getAllowDownloadState(context)) {
			// 删除文件缓存
			File df = new File(updateAppItem.getFilePath());
			if (df.exists()) {
				df.delete();
			}
			// 更改数据库缓存
			updateAppItem.setDownloadState(4);
			downloadDao.update(updateAppItem);
			Intent it = new Intent();
			it.setAction(GcConstant.DOWNLOAD_SERVICE);
			it.putExtra(GcConstant.DOWNLOAD_ITEM, updateAppItem);
			context.startService(it);
		}
	}

	/**
	 * 根据 game_id 获取游戏 url
	 */
	private void getGameDownLoadUrl(String game_id) {
		// Sends the game id with flag "0", the phone's IMSI and SIM serial, and the network type
		// as a string. The reply returns to onSuccess under flag 50003.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", game_id);
		map.put("flag", "0");
		map.put("imsi", UtilTools.getPhoneIMSI(context));
		map.put("imsn", UtilTools.getPhoneSimSerialNumber(context));
		map.put("net", UtilTools.currentNetType(context) + "");

		stratAction(map, "50003",
				"http://server.example/i.php?a=50003");
	}
}
