/*
 * Keeps saved name and password pairs in a config file as tagged text, one record per
 * `<user>..</user><password>..</password></n>` entry. `loginUserOrder` reads and parses the file
 * with `localUsers`. It then drops blank names and earlier entries for the same name, puts the
 * given user first, and writes the list back in the format built by `userInfoToWrite`.
 */
package cn.gc.popgame.utils;

import android.os.Environment;
import android.text.TextUtils;

import cn.gc.popgame.beans.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserInfoStore {

	public static List<User> localUsers(String result) {
		List<User> users = new ArrayList<User>();
		if (StringUtils.isEmpty(result)) {
			// Empty input gives null instead of an empty list, so callers must test for null.
			return null;
		} else {
			// `String.split` drops trailing empty strings, so the final `</n>` adds no blank
			// record; each remaining piece must hold both tag pairs for the substring calls.
			String[] userStrings = result.split("</n>");
			for (int i = 0; i < userStrings.length; i++) {
				User user = new User();
				String userName = (userStrings[i].substring(userStrings[i].indexOf("<user>")
						+ "<user>".length(), userStrings[i].indexOf("</user>")));
				user.setName(userName);
				String password = (userStrings[i].substring(userStrings[i].indexOf("<password>")
						+ "<password>".length(), userStrings[i].indexOf("</password>")));
				user.setPass(password);
				users.add(user);
			}
		}
		return users;
	}
	
	public static List<User> localUserInfoRead() {
		File userInfo = userInfoFile();
		StringBuilder result = FileUtils.readFile(userInfo.getPath(), "utf-8");
		if (result != null) {
			return localUsers(result.toString());
		} else {
			return null;
		}
	}

	public static void loginUserOrder(String key, String pass) {
		// Does nothing unless external storage is mounted, so the login is then not recorded.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File userInfo = userInfoFile();
			StringBuilder result = FileUtils.readFile(userInfo.getPath(), "utf-8");
			List<User> users = null;
			if (result != null) {
				users = localUsers(result.toString());
			}
			// 如果用户列表是空，则初始化
			if (users == null) {
				users = new ArrayList<User>();
			}

			if (result != null) {
				for (int i = 0; i < users.size(); i++) {
					User user = users.get(i);
					if (TextUtils.isEmpty(user.getName())) {
						users.remove(i);
						// Stepping i back after a removal revisits the element that shifted into
						// slot i, so adjacent matches are all removed.
						i--;
					} else if (key.equals(user.getName())) {
						users.remove(i);
						i--;
					}
				}
			}
			addUserToFile(key, pass, users);
		}
	}

	private static void addUserToFile(String key, String pass, List<User> users) {
		try {
			User user = new User();
			user.setName(key);
			user.setPass(pass);
			// Index 0 puts the latest login first; logging in as b over [a, b] gives [b, a].
			users.add(0, user);
			FileUtils.writeFile(userInfoFile().getPath(), userInfoToWrite(users), false);
		} catch (Exception e) {
		}
	}

	public static File userInfoFile() {
		return new File(UtilTools.getFileDir("/config").getPath(), "/test.pro");
	}

	/**
	 * An empty list gives an empty string.
	 */
	public static String userInfoToWrite(List<User> users) {
		StringBuffer stringBuffer = new StringBuffer();
		for (User user : users) {
			stringBuffer.append("<user>" + user.getName() + "</user>");
			stringBuffer.append("<password>" + user.getPass() + "</password></n>");

		}
		return stringBuffer.toString();
	}


}
