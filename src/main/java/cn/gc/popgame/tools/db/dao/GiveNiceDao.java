/*
 * Looks up and inserts give_nice rows through TemplateDao. Only existence by game_id is checked.
 */
package cn.gc.popgame.tools.db.dao;

import android.content.Context;

import cn.gc.popgame.beans.GiveNiceGame;
import cn.gc.popgame.tools.db.SQLiteDatabaseUtils;

import java.util.List;

public class GiveNiceDao extends TemplateDao<GiveNiceGame> {

	public GiveNiceDao(Context context) {
		super(new SQLiteDatabaseUtils(context));
	}

	/**
	 * True when any give_nice row has this game_id. Duplicate rows still give true.
	 */
	public boolean find(String game_id) {
		String find_user = "select * from give_nice where game_id =?";
		List<GiveNiceGame> cursor = rawQuery(find_user,
				new String[] { game_id });
		return cursor != null && cursor.size() > 0 ? true : false;
	}

	public boolean add(GiveNiceGame giveNiceGame) {
		return this.insert(giveNiceGame) > 0 ? true : false;
	}

}
