/*
 * Reads and writes rows of the downloadtask table through TemplateDao, and each instance opens its
 * own SQLiteDatabaseUtils. Most lookups bind one value into a fixed query and return the first
 * matching row or null. The state-list queries instead splice caller text straight into the SQL.
 * Adding a row, or updating one whose stored game URL is empty, also sets the new-game flag in the
 * "util" shared preferences.
 */
package cn.gc.popgame.tools.db.dao;

import android.content.Context;
import android.text.TextUtils;

import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.tools.db.SQLiteDatabaseUtils;
import cn.gc.popgame.utils.SharePreferenceUtil;

import java.util.List;

public class DownloadDao extends TemplateDao<DownloadAppItem> {
	private int[] tate;
	/**
	 * Kept only to build SharePreferenceUtil in add and downloadUpdate.
	 */
	private final Context context;

	public DownloadDao(Context context) {
		super(new SQLiteDatabaseUtils(context));
		this.context = context;

	}

	public boolean isHaveDownload(String appName) {
		boolean result = false;
		String selectSql = "select * from downloadtask where app_name =?";
		List<DownloadAppItem> cursor = rawQuery(selectSql,
				new String[] { appName });
		if (cursor != null && cursor.size() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * True when at least one row has app_state 2, the state that initDownloadStatePause also
	 * resets.
	 */
	public boolean isHaveDownloadingGame() {
		boolean result = false;
		String selectSql = "select * from downloadtask where app_state =?";
		List<DownloadAppItem> cursor = rawQuery(selectSql, new String[] { "2" });
		if (cursor != null && cursor.size() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * True only when a row with this app_id exists and the first match has an empty or null game
	 * URL. A missing row gives false.
	 */
	public boolean isDeleteGame(String gameId) {
		boolean result = false;
		String selectSql = "select * from downloadtask where app_id = ?";
		List<DownloadAppItem> cursor = rawQuery(selectSql,
				new String[] { gameId });
		if (cursor != null && cursor.size() > 0
				&& TextUtils.isEmpty(cursor.get(0).getGame_url())) {
			result = true;
		}
		return result;
	}

	public DownloadAppItem getFirstDownload(String id) {
		String sqlString = "select * from downloadtask where app_id = ?";
		List<DownloadAppItem> appItems = rawQuery(sqlString,
				new String[] { id });
		return appItems != null && appItems.size() > 0 ? appItems.get(0) : null;
	}

	/**
	 * 
	 * 初始化所有下載狀態為暫停
	 */
	public void initDownloadStatePause() {
		// Runs the update through rawQuery with no bind arguments. Rows in states 2, 4 and 7
		// become state 3, and all other rows are left as they are.
		rawQuery(
				"update downloadtask set app_state = '3' where app_state in (2,4,7)",
				new String[] {});
	}

	public DownloadAppItem getAppItemByName(String name) {
		String nameString = "select * from downloadtask where package_name =?";
		List<DownloadAppItem> cursor = rawQuery(nameString,
				new String[] { name });
		return cursor != null && cursor.size() > 0 ? cursor.get(0) : null;
	}

	public DownloadAppItem getAppItemByFilePath(String filepath) {
		String select_path = "select * from downloadtask where app_path =?";
		List<DownloadAppItem> cursor = rawQuery(select_path,
				new String[] { filepath });
		return cursor != null && cursor.size() > 0 ? cursor.get(0) : null;
	}

	/**
	 * 
	 * 按下载状态（及编辑状态）查询下载记录
	 */
	public List<DownloadAppItem> getDownloadApps(String tate,
			boolean isEqual, int editState) {
		StringBuffer sqlString = new StringBuffer();
		sqlString.append("select * from downloadtask where ");
		// An editState of 2 means no app_enedit filter. Any other value adds an equality test, and
		// the trailing "and" joins it to the app_state test.
		if (editState != 2) {
			sqlString.append("app_enedit = '" + editState + "' and");
		}
		sqlString.append(" app_state ");
		// tate goes into the SQL unquoted, so it must be a comma-separated list of values.
		// Example: tate "2,4", isEqual true, editState 1 gives "select * from downloadtask where
		// app_enedit = '1' and app_state in (2,4)".
		if (isEqual) {
			sqlString.append("in (" + tate + ")");
		} else {
			sqlString.append("not in (" + tate + ")");
		}
		return rawQuery(sqlString.toString(), new String[] {});
	}

	/**
	 * 查询状态为 14 的下载记录
	 * 
	 */
	public List<DownloadAppItem> getDownloadAppsAndNoDelete(String tate,
			String delete) {
		StringBuffer sqlString = new StringBuffer();
		sqlString.append("select * from downloadtask where app_state ='14'");
		return rawQuery(sqlString.toString(), new String[] {});
	}
/**
 * 按 flow 是否为 1 查询状态为 14 的下载记录
 * 
 */
	public List<DownloadAppItem> getDownloadAppsAndNoDeleteAndFree(
			boolean flag) {
		// Both branches keep only state-14 rows. flag true keeps rows whose flow is 1, and false
		// keeps every other flow value.
		if (flag) {
			StringBuffer sqlString = new StringBuffer();
			sqlString
					.append("select * from downloadtask where app_state ='14' and flow = 1");
			return rawQuery(sqlString.toString(), new String[] {});
		}else{
			StringBuffer sqlString = new StringBuffer();
			sqlString
					.append("select * from downloadtask where app_state ='14' and flow <> 1");
			return rawQuery(sqlString.toString(), new String[] {});
		}
	}

	/**
	 * 
	 * 增加一条下载记录
	 * 
	 * @param downloadAppItem
	 * @return
	 */
	public boolean add(DownloadAppItem downloadAppItem) {
		// The new-game flag is set before the insert runs, so it stays set even when insert
		// returns 0 or less.
		SharePreferenceUtil share_util = new SharePreferenceUtil(
				context, "util");
		share_util.setNewGameFlag(true);
		// Reports success only when insert returns a positive value.
		return this.insert(downloadAppItem) > 0 ? true : false;
	}

	/**
	 * 
	 * 删除一条下载记录
	 * 
	 * @param downloadItemId
	 */
	public void deleteDownLoadItem(String downloadItemId) {
		delete(downloadItemId);
	}

	/**
	 * 
	 * 获得所有的下载记录
	 * 
	 * @return List
	 */
	public List<DownloadAppItem> findAll() {
		return find();
	}

	@Override
	public void update(DownloadAppItem downloadAppItem) {
		super.update(downloadAppItem);
	}

	public void downloadUpdate(DownloadAppItem downloadAppItem) {
		// The check runs before super.update, so it looks at the row as stored, not the new
		// values. The flag is raised only when the stored URL is empty.
		if (isDeleteGame(downloadAppItem.getId())) {
			SharePreferenceUtil share_util = new SharePreferenceUtil(
					context, "util");
			share_util.setNewGameFlag(true);
		}
		super.update(downloadAppItem);
	}

}
