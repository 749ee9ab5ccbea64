/*
 * Queries and changes the updatetask table through TemplateDao, with the same row shape as the
 * download lookups: first match or null. State filters either splice caller text into the SQL or
 * use fixed sets such as 14, 15 and 8. Data-changing statements such as the pause reset and
 * DeleteInstall are sent through rawQuery.
 */
package cn.gc.popgame.tools.db.dao;

import android.content.Context;

import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.tools.db.SQLiteDatabaseUtils;

import java.util.List;

public class UpdateDao extends TemplateDao<UpdateAppItem> {

	public UpdateDao(Context context) {
		super(new SQLiteDatabaseUtils(context));
	}

	public boolean isHaveDownload(String appName) {
		boolean result = false;
		String selectSql = "select * from updatetask where app_name =?";
		List<UpdateAppItem> cursor = rawQuery(selectSql,
				new String[] { appName });
		if (cursor != null && cursor.size() > 0) {
			result = true;
		}
		return result;
	}

	public UpdateAppItem getAppItemByName(String name) {
		String nameString = "select * from updatetask where package_name =?";
		List<UpdateAppItem> cursor = rawQuery(nameString,
				new String[] { name });
		return cursor != null && cursor.size() > 0 ? cursor.get(0) : null;
	}

	public UpdateAppItem getAppItemByFilepath(String filepath) {
		String nameString = "select * from updatetask where app_path =?";
		List<UpdateAppItem> cursor = rawQuery(nameString,
				new String[] { filepath });
		return cursor != null && cursor.size() > 0 ? cursor.get(0) : null;
	}

	public UpdateAppItem getFirstDownload(String id) {
		String sqlString = "select * from updatetask where app_id = ?";
		List<UpdateAppItem> appItems = rawQuery(sqlString,
				new String[] { id });
		return appItems.size() > 0 ? appItems.get(0) : null;
	}
	public UpdateAppItem getFirstUpdateCancel(String id) {
		// Matches only rows in state 15 for this app_id and returns the first one, or null.
		String sqlString = "select * from updatetask where app_id = ? and app_state =15";
		List<UpdateAppItem> appItems = rawQuery(sqlString,
				new String[] { id });
		return appItems.size() > 0 ? appItems.get(0) : null;
	}
	/**
	 * 
	 * 初始化所有下載為暫停狀態
	 */
	public void initDownloadStatePause() {
		// Rows in states 2, 4 and 7 become state 3, and all other rows are left as they are.
		String sql = "update updatetask set app_state = '3' where app_state in (2,4,7)";
		rawQuery(sql, new String[] {});
	}

	/**
	 * 
	 * 按更新状态查询更新记录
	 */
	public List<UpdateAppItem> getDownloadApps(String tate, boolean isEqual) {
		StringBuffer sqlString = new StringBuffer();
		sqlString.append("select * from updatetask where app_state ");
		if (isEqual) {
			// tate is inserted unquoted, so it must be a comma-separated list. Example: "2,3" with
			// isEqual false gives "app_state not in (2,3)".
			sqlString.append("in (" + tate + ")");
		} else {
			sqlString.append("not in (" + tate + ")");
		}
		return rawQuery(sqlString.toString(), new String[] {});
	}

	public List<UpdateAppItem> getDownloadAppsAndNotInstall(String tate,
			boolean isEqual) {
		StringBuffer sqlString = new StringBuffer();
		
			// Always excludes states 14 and 15, whatever arguments are passed.
			sqlString.append("select * from updatetask where app_state not in (14,15)");
		return rawQuery(sqlString.toString(), new String[] {});
	}

	public List<UpdateAppItem> getDownloadAppsAndNoStall(String tate) {
		StringBuffer sqlString = new StringBuffer();
		sqlString.append("select * from updatetask where app_state  ");
			// Example: tate "3" builds "select * from updatetask where app_state  not in (3)and
			// app_state not in (15,8)", which also drops states 15 and 8.
			sqlString.append("not in (" + tate + ")and app_state not in (15,8)");
		return rawQuery(sqlString.toString(), new String[] {});
	}

	public List<UpdateAppItem> DeleteInstall() {
		StringBuffer sqlString = new StringBuffer();
		// Removes every state-15 row through rawQuery and returns whatever list that call yields.
		sqlString.append("delete  from updatetask where app_state = 15 ");
		return rawQuery(sqlString.toString(), new String[] {});
	}

	/**
	 * 
	 * 增加一条下载记录
	 * 
	 * @param updateAppItem
	 * @return
	 */
	public boolean add(UpdateAppItem updateAppItem) {
		// Reports success only when insert returns a positive value.
		return this.insert(updateAppItem) > 0 ? true : false;
	}

	/**
	 * 
	 * 删除一条下载记录
	 * 
	 * @param updateItemId
	 */
	public void deleteDownLoadItem(String updateItemId) {
		delete(updateItemId);
	}

	/**
	 * 
	 * 获得所有的下载记录
	 * 
	 * @return List
	 */
	public List<UpdateAppItem> findAll() {
		return find();
	}

	@Override
	public void update(UpdateAppItem updateAppItem) {
		super.update(updateAppItem);
	}
}
