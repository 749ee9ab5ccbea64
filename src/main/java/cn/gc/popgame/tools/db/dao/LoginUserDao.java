/*
 * Manages loginuser rows through TemplateDao: lookup by username, insert, delete, list and update.
 * The overrides only pass through to the superclass.
 */
package cn.gc.popgame.tools.db.dao;

import android.content.Context;

import cn.gc.popgame.beans.User;
import cn.gc.popgame.tools.db.SQLiteDatabaseUtils;

import java.util.List;

public class LoginUserDao extends TemplateDao<User> {

	public LoginUserDao(Context context) {
		super(new SQLiteDatabaseUtils(context));
	}

	/**
	 * Returns only whether a matching row exists. findUser runs the same query but returns the
	 * first matching User, or null when no row or a null list comes back.
	 */
	public boolean find(String username) {
		boolean result = false;
		String find_user = "select * from loginuser where username =?";
		List<User> cursor = rawQuery(find_user, new String[] { username });
		if (cursor != null && cursor.size() > 0) {
			result = true;
		}
		return result;
	}

	public User findUser(String username) {
		User user = null;
		String find_user = "select * from loginuser where username =?";
		List<User> cursor = rawQuery(find_user, new String[] { username });
		if (cursor != null && cursor.size() > 0) {
			user = cursor.get(0);
		}
		return user;
	}

	/**
	 * True only when insert returns a positive value.
	 */
	public boolean add(User user) {
		return insert(user) > 0 ? true : false;
	}

	@Override
	public int delete(String userId) {
		return super.delete(userId);
	}

	public List<User> findAll() {
		return find();
	}

	@Override
	public void update(User user) {
		super.update(user);
	}

}
