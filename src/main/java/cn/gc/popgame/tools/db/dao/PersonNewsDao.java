/*
 * Manages personinformation rows through TemplateDao. Messages are checked by mess_id, and insert,
 * delete, list and update go straight to the superclass.
 */
package cn.gc.popgame.tools.db.dao;

import android.content.Context;

import cn.gc.popgame.beans.Information;
import cn.gc.popgame.tools.db.SQLiteDatabaseUtils;

import java.util.List;

public class PersonNewsDao extends TemplateDao<Information> {

	public PersonNewsDao(Context context) {
		super(new SQLiteDatabaseUtils(context));
	}

	/**
	 * True when at least one row has this mess_id. A null result list counts as not found.
	 */
	public boolean find(String mess_id) {
		String select_sql = "select * from personinformation where mess_id =?";
		List<Information> cursor = rawQuery(select_sql,
				new String[] { mess_id });
		return cursor != null && cursor.size() > 0 ? true : false;

	}

	/**
	 * Reports success only when insert returns a positive value.
	 */
	public boolean add(Information downloadAppItem) {
		return insert(downloadAppItem) > 0 ? true : false;
	}

	@Override
	public int delete(String messge_id) {
		return super.delete(messge_id);
	}

	public List<Information> findAll() {
		return find();
	}

	@Override
	public void update(Information information) {
		super.update(information);
	}

}
