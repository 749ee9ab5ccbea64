/*
 * Static helpers for the game client: version comparison, input checks, date and size formatting,
 * device and network queries, app launching and the start of a game download. Many methods read or
 * write keys in the "popgame" SharedPreferences (wifi_switch, popgame_flag, free, is_activation,
 * show_more, last_open), and user id and credentials come from SharePreferenceUtil over "person".
 * A download runs isLoginAndFreeUser, then startDownload, which is gated by getAllowDownloadState
 * and then either requests a URL through a handler or marks the DownloadDao record waiting and
 * starts the download service. When no network is found, callers route to
 * createDialogToSettingNetWork, which keeps one dialog in a static field.
 */
package cn.gc.popgame.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.GameNoProgressHandler;
import cn.gc.popgame.handler.GetGameDownloadUrlHanlder;
import cn.gc.popgame.handler.UpdateGameHandler;
import cn.gc.popgame.handler.UserActiatingHandler;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.ui.activity.FreeFlowActivatingActivity;
import cn.gc.popgame.ui.view.CustomDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用工具类
 */
@SuppressLint("SimpleDateFormat")
public class UtilTools {
	/**
	 * Holds the network-settings dialog most recently built by createDialogToSettingNetWork, so a
	 * dialog still showing can be dismissed before a new one is built; it is reset to null when
	 * building or showing fails.
	 */
	public static CustomDialog netWorkDialog = null;
	/**
	 * Set by HebeiDialog so its confirm listener can dismiss the dialog it belongs to; the
	 * listener reads this field when clicked.
	 */
	static CustomDialog exitDialog = null;

	/**
	 * 获取电话号码
	 */
	public static String getPhone(Context c) {
		// Any failure, including a null line number from getLine1Number, falls to the catch and
		// yields "".
		try {
			TelephonyManager tm = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			String phone = tm.getLine1Number();
			// The check finds "+86" anywhere, but the cut always drops the first three characters;
			// for a "+86" prefix that leaves the digits after the country code.
			if (phone.contains("+86")) {
				phone = phone.substring(3);
			}
			return phone;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 判断是否有新版本
	 * 
	 * @param currentVersion
	 *            当前版本
	 * @param lastesVersion
	 *            最新版本
	 * @return true-有更新，false-无更新
	 */
	public static boolean compareTwoVersionNumber(String currentVersion,
			String lastesVersion) {
		// Empty or null versions count as "0", so an empty latest version is never newer than any
		// real one.
		String localString = TextUtils.isEmpty(currentVersion) ? "0"
				: currentVersion;
		String onlineString = TextUtils.isEmpty(lastesVersion) ? "0"
				: lastesVersion;
		// Only digits, '.', '+' and '-' survive, so "v1.2" becomes "1.2"; parseVersionPart then
		// reads each part's leading digits.
		onlineString = onlineString.replaceAll("[^-+.\\d]", "");
		String[] oldVerSes = onlineString.split("\\.");
		localString = localString.replaceAll("[^-+.\\d]", "");
		String[] currentVerSes = localString.split("\\.");
		// compareArray walks the first array's length, so the shorter array always goes first;
		// when latest has more parts the result is negated. Example: current "1.2", latest
		// "1.2.1": compareArray([1,2],[1,2,1]) finds no larger part, returns false, and the method
		// returns true (update available).
		if (oldVerSes.length > currentVerSes.length) {
			return !compareArray(currentVerSes, oldVerSes);
		}
		// Equal or shorter latest: true only when some latest part beats the current one before
		// any current part wins. "1.3" vs "1.2" gives true; "1.2" vs "1.2" gives false.
		return compareArray(oldVerSes, currentVerSes);
	}

	/**
	 * 获取游戏下载地址
	 * 
	 * @param flag
	 *            下载标识
	 */
	public static void getGameDownLoadUrl(String gameId, Context context,
			String flag) {
		// Sends id, flag and the stored user id to the handler with the request code and endpoint
		// shown; the response is handled inside GameNoProgressHandler.
		GameNoProgressHandler gameNoProgressHandler = new GameNoProgressHandler(
				context);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", gameId);
		map.put("flag", flag);
		map.put("user_id",
				new SharePreferenceUtil(context, "person").getUserID());
		gameNoProgressHandler.stratAction(map, "50003",
				"http://api.game.example/i.php?a=50003");
	}

	/**
	 * Returns true when s1 is greater at the first position where the two differ, scanning only
	 * s1.length positions; equality over that prefix gives false. s2 must be at least as long as
	 * s1, which compareTwoVersionNumber ensures.
	 */
	private static boolean compareArray(String[] s1, String[] s2) {
		boolean b = false;
		for (int i = 0; i < s1.length; i++) {
			if (parseVersionPart(s1[i]) > parseVersionPart(s2[i])) {
				b = true;
				break;
			} else if (parseVersionPart(s1[i]) < parseVersionPart(s2[i])) {
				break;
			}
		}
		return b;
	}

	private static int parseVersionPart(String s) {
		// Reads an optional '+' and the leading digit run; a part with no leading digits, such as
		// "" or "-3", counts as 0, and "2-" counts as 2. A digit run too large for an int makes
		// parseInt throw NumberFormatException.
		Matcher m = Pattern.compile("^\\+?(\\d+)").matcher(s);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	/**
	 * 更新游戏
	 * 
	 * @param packageInfoMin
	 *            用户当前版本最低支持版本
	 * @param packageInfoNew
	 *            用户当前版本
	 * @param versionName
	 *            用户请求版本
	 * 
	 * @return 0-版本更新 1-跳转新版下载 2-最新版本
	 */
	public static int IsUpdateGame(String packageInfoMin,
			String packageInfoNew, String versionName) {
		// Outcomes by trace, with min "1.0" and new "2.0": version "2.0" gives 0 (new is not
		// newer); "1.5" gives 1 (new is newer and version is above min); "0.5" gives 2 (version
		// below min). A version equal to min while new is newer matches no branch and keeps 0.
		int flag = 0;
		if (!compareTwoVersionNumber(versionName, packageInfoNew)) {
			// 0-版本更新
			flag = 0;
		} else if (compareTwoVersionNumber(versionName, packageInfoNew)
				&& compareTwoVersionNumber(packageInfoMin, versionName)) {
			// 1-跳转新版下载
			flag = 1;
		} else if (compareTwoVersionNumber(versionName, packageInfoMin)) {
			// 2-最新版本
			flag = 2;
		}
		return flag;
	}

	/**
	 * 判断两个类型是否相符
	 */
	public static boolean isRightType(String s, int type) {
		// Type 1 accepts email or phone, 2 phone only, 3 email only; any other type returns true
		// without checking. s must be non-null, since matches is called on it.
		boolean result = true;
		switch (type) {
		case 1:
			if (!isEmailAddress(s) && !isPhoneNumber(s)) {
				result = false;
			}
			break;
		case 2:
			if (!isPhoneNumber(s)) {
				result = false;
			}
			break;
		case 3:
			if (!isEmailAddress(s)) {
				result = false;
			}
			break;
		}
		return result;
	}

	/**
	 * 判断是否手机号码
	 * 
	 * @param phoneNumber
	 *            手机号码
	 * @return 返回 true or false
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		// Accepts exactly 11 digits starting with 1 followed by 3, 5 or 8.
		String ruler = "^[1][358][0-9]{9}$";
		return phoneNumber.matches(ruler);
	}

	/**
	 * 判断是否邮箱地址
	 * 
	 * @param emailAddress
	 *            邮箱地址
	 * @return 返回 true or false
	 */
	public static boolean isEmailAddress(String emailAddress) {
		// matches requires the whole string to fit, e.g. "a.b@x-y.com" passes while a missing dot
		// after the domain fails.
		String ruler = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return emailAddress.matches(ruler);
	}

	/**
	 * 求日期显示
	 * 
	 * */
	public static String formatShowTime(String dateStr) {
		String time = "";
		if (StringUtils.isEmpty(dateStr)) {
			return time;
		} else {
			SimpleDateFormat format1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// An unparseable string leaves time as "", so callers get an empty string rather
				// than an exception.
				if (isDateFormat(dateStr)) {
					Date date = format1.parse(dateStr);
					Calendar c1 = Calendar.getInstance(); // 默认是当前时间
					Calendar c2 = Calendar.getInstance();
					c1.setTime(date);
					boolean sameYear = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
					// Days are compared by DAY_OF_YEAR within the same year, so on January 1 a
					// date from December 31 is not "昨天" and falls through to yyyy-MM-dd.
					if (sameYear && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
						// 今天
						time = "今天";
					} else if (sameYear && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR) - 1) {
						// 昨天
						time = "昨天";
					} else {
						time = format2.format(c1.getTime());
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return time;
		}
	}

	/**
	 * 求日期显示
	 * 
	 * */
	public static String formatShowTime1(String dateStr) {
		// Unlike formatShowTime there is no empty check here; isDateFormat catches the parse
		// failure for null or bad input and the result is "".
		String time = "";
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日");
		try {
			if (isDateFormat(dateStr)) {
				Date date = format1.parse(dateStr);
				Calendar c1 = Calendar.getInstance(); // 默认是当前时间
				Calendar c2 = Calendar.getInstance();
				c1.setTime(date);
				if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
						&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
					// 今天
					int minu = c1.get(Calendar.MINUTE);
					// Only minutes are zero-padded, so 9:05 shows as "9:05" and 14:30 as "14:30".
					if (minu < 10) {
						time = c1.get(Calendar.HOUR_OF_DAY) + ":0" + minu;
					} else {
						time = c1.get(Calendar.HOUR_OF_DAY) + ":" + minu;
					}
				} else {
					// Any day other than today, including other years, shows as month and day
					// only.
					time = format2.format(c1.getTime());
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 是否允许下载
	 * 
	 */
	public static boolean getAllowDownloadState(final Context context) {
		boolean result = true;
		SharedPreferences mSharePreferences = context.getSharedPreferences(
				"popgame", 0);
		// 获取用户设置wifi下才下载的值
		boolean wifi_switch = mSharePreferences.getBoolean(
				"wifi_switch", false);
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// No active network shows the network-settings dialog and refuses the download.
		if (info == null) {
			createDialogToSettingNetWork(context, null);
			result = false;
		} else if (wifi_switch) {// 如果用户在wify下下载设为true
			// With wifi-only on and a non-Wi-Fi connection, the dialog's confirm clears
			// wifi_switch, but this call still returns false, so the download has to be started
			// again.
			if (info.getType() != ConnectivityManager.TYPE_WIFI) {
				// 自定义对话框
				CustomDialog builder = new CustomDialog(
						context,
						null,
						context.getString(R.string.setting_wifi_download)
								+ "|center", null, null, "确认", "取消",
						new CustomDialog.CallBackListener() {
							@Override
							public void callBack() {
								SharedPreferences mSharePreferences = context
										.getSharedPreferences(
												"popgame",
												0);
								SharedPreferences.Editor mEditor = mSharePreferences
										.edit();
								mEditor.putBoolean("wifi_switch",
										false);
								// commit writes synchronously, so the next getAllowDownloadState
								// call sees the cleared switch.
								mEditor.commit();
							}
						}, null);
				// 显示对话框
				builder.show();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 判断是否时间格式
	 */
	public static boolean isDateFormat(String strDate) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			// Only success or failure of the parse matters; SimpleDateFormat.parse(String) may
			// stop before the end of the text, so trailing characters after a valid date are
			// accepted.
			simpleDateFormat.parse(strDate);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 时间是否在当前时间之后
	 */
	public static boolean isAfterCurrentTime(String time) {
		try {
			// Bad or null input is treated as not after now: a ParseException goes to the catch
			// and the method returns false.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).after(new Date());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 九宫格位置0-8的随机排列
	 */
	public static int[] getRandomInt() {
		// Fills 0 to 8 and shuffles, giving a random permutation of the nine positions, e.g.
		// [4,0,7,2,8,1,6,3,5].
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < 9; i++) {
			list.add(i);
		}
		Collections.shuffle(list);
		int[] num = new int[list.size()];
		for (int i = 0; i < num.length; i++) {
			num[i] = list.get(i);
		}
		return num;
	}

	/**
	 * 获取MAC地址
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "";
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// Separators ':' and '.' are removed below, so "AA:BB:CC:DD:EE:FF" becomes
			// "AABBCCDDEEFF"; any exception yields "".
			macAddress = info.getMacAddress();
			String reg = ":|\\.";
			if (StringUtils.isEmpty(macAddress)) {
				return "";
			} else {
				Pattern p = Pattern.compile(reg);
				Matcher m = p.matcher(macAddress);
				return m.replaceAll("");
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 转换数据条数为整型
	 * */
	public static int transferDataCount(Integer edittext) {
		// A null Integer maps to 0 instead of failing on unboxing; any other value is returned as
		// is.
		if (edittext == null || edittext == 0) {
			return 0;
		} else {
			return edittext;
		}
	}

	/**
	 * 获取游戏版本信息，无网络时提示设置网络
	 * 
	 * @param id
	 *            游戏id
	 * @param downloadAppItem
	 *            下载项
	 */
	public static void getGameVersion(String id, Context context,
			DownloadAppItem downloadAppItem) {
		// Without a network only the settings dialog appears and no request is sent.
		if (!isOpenNetwork(context)) {
			createDialogToSettingNetWork(context, null);
		} else {
			UpdateGameHandler updategamehandle = new UpdateGameHandler(context,
					downloadAppItem);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			updategamehandle.stratAction(map, "50031",
					"http://api.game.example/i.php?a=50031");
		}
	}

	/***
	 * 通用打开应用方法
	 * 
	 * @param packName
	 * @param targetClass
	 *            打开应用所用的action，为空时按包名打开
	 */
	public static void openAppCommon(String packName, Context context,
			String targetClass) {
		try {
			SharedPreferences mSharePreferences = context
					.getSharedPreferences("popgame", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharePreferences.edit();
			// last_open is stored before launching, so it records the package even when the launch
			// below fails.
			mEditor.putString("last_open", packName);
			mEditor.commit();
			if (!StringUtils.isEmpty(targetClass)) {
				// The intent is implicit: targetClass is used as the action and restricted to
				// packName, and the stored username and password travel in a "userinfo" bundle.
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(targetClass);
				intent.setPackage(packName);
				Bundle bd = new Bundle();
				SharePreferenceUtil util = new SharePreferenceUtil(context,
						"person");
				bd.putString("username", util.getUserName());
				bd.putString("password", util.getPsw());
				intent.putExtra("userinfo", bd);
				context.startActivity(intent);
			} else {
				openAPP(packName, context);
			}
		} catch (ActivityNotFoundException e) {
			// When no activity handles that action in the package, the app is opened through its
			// launcher entry instead.
			openAPP(packName, context);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "应用版本不正常，无法打开该应用", Toast.LENGTH_SHORT).show();
		}
	}

	/***
	 * 打开某一个包名的app
	 * 
	 * @param packageName
	 * @param current
	 */
	public static void openAPP(String packageName, Context current) {
		try {
			PackageManager packageManager = current.getPackageManager();
			// Throws NameNotFoundException when the package is not installed; that, and next() on
			// an empty launcher list (NoSuchElementException), end in the catch and show the
			// toast.
			PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);
			List<ResolveInfo> apps = packageManager.queryIntentActivities(
					resolveIntent, 0);
			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				Intent intent = new Intent();
				intent = packageManager.getLaunchIntentForPackage(packageName);
				current.startActivity(intent);
			}
		} catch (Exception e) {
			Toast.makeText(current, "应用版本不正常，无法打开该应用", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public static String fileSizeKM(long size) {
		String fileSize = null;
		DecimalFormat df = new DecimalFormat("##.##");
		// Below 1 MiB the size is shown in K with up to two decimals, else in M: 1536 gives
		// "1.5K", 1000 gives "0.98K", 1572864 gives "1.5M", 0 gives "0K".
		if (size < 1024 * 1024) {
			float f = (float) (size / (float) 1024);
			fileSize = String.valueOf(df.format(new Float(f).doubleValue()))
					+ "K";
		} else {
			float f = (float) (size / (float) (1024 * 1024));
			fileSize = String.valueOf(df.format(new Float(f).doubleValue()))
					+ "M";
		}
		return fileSize;
	}

	public static void startActivityByCheckNetWork(Context context, Intent intent) {
		// Starts the activity only when a network is available; otherwise the settings dialog
		// appears and the intent is dropped.
		if (isOpenNetwork(context)) {
			context.startActivity(intent);
		} else {
			createDialogToSettingNetWork(context, null);
		}
	}

	/**
	 * 是否打开网络
	 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as no network.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * 跳转到手机设置中设置网络
	 * 
	 * @param callback
	 */
	public static void createDialogToSettingNetWork(final Context context,
			CustomDialog.CallBackListener callback) {
		try {
			// Dismisses any dialog still showing so at most one network dialog from this method is
			// on screen.
			if (netWorkDialog != null && netWorkDialog.isShowing()) {
				netWorkDialog.dismiss();
			}
				// The confirm listener opens system settings; callback is passed as the
				// constructor's last argument.
				netWorkDialog = new CustomDialog(context, null,
						"网络异常，是否进行网络设置|center", null, null, "是", "否",
						new CustomDialog.CallBackListener() {
							@Override
							public void callBack() {
								try {
									String sdkVersion = android.os.Build.VERSION.SDK;
									Intent intent = null;
									// API levels above 10 open the general settings screen; older
									// ones target the wireless settings activity by explicit
									// component.
									if (Integer.valueOf(sdkVersion) > 10) {
										intent = new Intent(
												android.provider.Settings.ACTION_SETTINGS);
									} else {
										intent = new Intent();
										ComponentName comp = new ComponentName(
												"com.android.settings",
												"com.android.settings.WirelessSettings");
										intent.setComponent(comp);
									}
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, callback);
			if (netWorkDialog.isShowing()) {
				netWorkDialog.dismiss();
			}
			// Not cancelable, so it closes only through its buttons.
			netWorkDialog.setCancelable(false);
			netWorkDialog.show();
		} catch (Exception e) {
			// Clearing the field after a failure keeps a half-built dialog from being dismissed on
			// the next call.
			netWorkDialog = null;
			e.printStackTrace();
		}
	}

	/**
	 * 获取文件夹
	 */
	public static File getFileDir(String path) {
		File cacheDir = null;
		// Uses external storage when mounted, else the data directory; path is appended directly,
		// so it needs its own leading '/', e.g. "/cache" gives ".../POPGameCenter/cache".
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/POPGameCenter" + path);
		} else {
			cacheDir = new File(Environment.getDataDirectory().getAbsolutePath()
					+ "/POPGameCenter" + path);
		}
		// The directory is created when missing; the same File is returned whether or not mkdirs
		// succeeds.
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		return cacheDir;
	}

	/**
	 * @param context
	 * @param packname
	 * @return 没有安装该游戏返回false
	 */
	public static boolean hasUnstall(Context context, String packname) {
		try {
			// Returns true when the package is found, false only on NameNotFoundException.
			context.getPackageManager().getPackageInfo(packname, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * toast提示框（提示积分获取情况）
	 * 
	 * @param result
	 *            提示前缀
	 * @param flag
	 *            增加的积分，大于0时才提示
	 */
	public static void showIntegralInContext(Context context, String result,
			int flag) {
		// A toast appears only when the added points are positive; zero or negative shows nothing.
		if (flag > 0) {
			Toast.makeText(context, result + "成功增加" + flag + "积分",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 弹出提示成功并增加积分，已提示返回true
	 */
	public static boolean showIntegralInContext_Login(Context context,
			String result, int flag) {
		// Same toast condition as showIntegralInContext, but the result tells the caller whether a
		// toast was shown.
		boolean flag_first = false;
		if (flag > 0) {
			flag_first = true;
			Toast.makeText(context, result + "成功，增加" + flag + "积分",
					Toast.LENGTH_SHORT).show();
		}
		return flag_first;
	}

	/**
	 * 登录与否
	 */
	public static boolean isLogin(Context context) {
		boolean isLogin = false;
		// A null context is treated as logged out.
		if (context != null) {
			SharedPreferences mSharePreferences = context
					.getSharedPreferences("popgame", Context.MODE_PRIVATE);
			isLogin = mSharePreferences.getBoolean("popgame_flag",
					false);
		}
		return isLogin;
	}

	/**
	 * 是否已登录且为免流量用户
	 */
	public static boolean isLoginAndFree(Context context) {
		SharedPreferences mSharePreferences = context
				.getSharedPreferences("popgame", Context.MODE_PRIVATE);
		boolean isLogin = mSharePreferences.getBoolean("popgame_flag",
				false);
		String isFree = mSharePreferences.getString("free", "0");
		// Requires the login flag and "free" equal to exactly "1"; a missing key defaults to "0".
		if (isLogin && isFree.equals("1"))
			return true;
		else
			return false;
	}

	/**
	 * 是否激活用户 0：未激活用户
	 */
	public static String isActivation(Context context) {
		SharedPreferences mSharePreferences = context
				.getSharedPreferences("popgame", Context.MODE_PRIVATE);
		// Returns the stored string, "0" when never set; other values are returned unchanged.
		return mSharePreferences.getString("is_activation", "0");
	}

	/**
	 * 获取IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Null or empty, and any exception from the call, yield "".
			String imei = telephonyManager.getDeviceId();
			if (!StringUtils.isEmpty(imei)) {
				return imei;
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 判断是否为已登录且已激活用户
	 */
	public static boolean isLoginAndFreeUser(final Context context,
			final DownloadAppItem downloadAppItem) {
		SharedPreferences mSharePreferences = context
				.getSharedPreferences("popgame", Context.MODE_PRIVATE);
		boolean isLogin = isLogin(context);
		String isActivation = mSharePreferences.getString(
				"is_activation", "0");
		// A logged-in user with is_activation other than "0" passes with no dialog and no download
		// started here.
		if (isLogin && !isActivation.equals("0")) {
			return true;
		} else {
			final SharedPreferences.Editor editor = mSharePreferences.edit();
			boolean isShow = mSharePreferences.getBoolean("show_more",
					false);
			// Once show_more is set, the dialog is skipped and the download starts at once.
			if (isShow) {
				// 直接下载
				startDownload(context, downloadAppItem);
			} else {
				new CustomDialog(context,
						context.getString(R.string.please_login_download),
						context.getResources().getString(
								R.string.not_show_anytime),
						context.getResources().getColor(R.color.common_dialog_gray_text),
						context.getString(R.string.old_user_login),
						context.getString(R.string.new_user_login), false,
						new CustomDialog.OnClickSureCallBack() {
							@Override
							public void onSureCallBackListener(boolean isPrompted) {
								// Both buttons store the dialog's checkbox state in show_more, so
								// a checked box suppresses the dialog on later calls whichever
								// button was pressed.
								editor.putBoolean("show_more",
										isPrompted);
								editor.commit();
								// 点击登录/激活
								Intent intent = new Intent(context,
										FreeFlowActivatingActivity.class);
								context.startActivity(intent);
							}
						}, new CustomDialog.OnClickCancleCallBack() {
							@Override
							public void onCancleCallBackListener(
									boolean isPrompted) {
								editor.putBoolean("show_more",
										isPrompted);
								editor.commit();
								// 点击直接下载
								startDownload(context, downloadAppItem);
							}
						}).show();
			}
			// False does not mean nothing happened: the download may already have started, or may
			// start from the dialog later.
			return false;
		}
	}

	/**
	 * 开始下载
	 */
	public static void startDownload(Context context,
			DownloadAppItem downloadAppItem) {
		// getAllowDownloadState may itself show a dialog and refuse, in which case nothing else
		// happens.
		if (getAllowDownloadState(context)) {
			if (StringUtils.isEmpty(downloadAppItem.getGame_url())) {
				// With no URL yet, the URL is requested first and the item is handed to the
				// handler along with the request.
				getGameDownLoadUrl(downloadAppItem, context);
			} else {
				DownloadDao dao = new DownloadDao(context);
				// 2-等待下载
				downloadAppItem.setDownloadState(2);
				// The record is saved as waiting (2) before the service is started with the item
				// as an extra.
				dao.update(downloadAppItem);
				Intent intent_down = new Intent();
				intent_down.setAction(GcConstant.DOWNLOAD_SERVICE);
				intent_down.putExtra(GcConstant.DOWNLOAD_ITEM, downloadAppItem);
				context.startService(intent_down);
			}
		}
	}

	private static void getGameDownLoadUrl(DownloadAppItem downloadAppItem,
			Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", downloadAppItem.getId());
		// The key "flag" is put twice with the same value, so the map holds a single "0".
		map.put("flag", "0");
		map.put("imsi", getPhoneIMSI(context));
		map.put("imsn", getPhoneSimSerialNumber(context));
		// net is currentNetType as text: "1" mobile, "0" Wi-Fi, "-1" otherwise.
		map.put("net", currentNetType(context) + "");
		map.put("flag", "0");
		map.put("user_id", new SharePreferenceUtil(context,
				"person").getUserID());
		// Unlike the public overload, this handler is bound to the download item and the request
		// carries SIM and network details.
		GetGameDownloadUrlHanlder getGameDownloadUrlHanlder = new GetGameDownloadUrlHanlder(
				context, downloadAppItem);
		getGameDownloadUrlHanlder.stratAction(map,
				"50003",
				"http://api.game.example/i.php?a=50003");
	}

	/**
	 * 获取已安装游戏
	 * 
	 * @return
	 */
	public static String getInstallGamesID(Context context) {
		DownloadDao downloadDao;
		downloadDao = new DownloadDao(context);
		List<DownloadAppItem> DownloadAppItem = downloadDao
				.getDownloadAppsAndNoDelete("", "");
		if (DownloadAppItem.size() != 0) {
			StringBuffer stringBuffer = new StringBuffer();
			for (DownloadAppItem temp : DownloadAppItem) {
				// Each id is followed by '|', and the last separator is cut off below, so ids 12
				// and 34 give "12|34".
				stringBuffer.append(String.valueOf(temp.getId()) + "|");
			}
			String mystr = stringBuffer.toString();
			return ((String) mystr.subSequence(0, mystr.length() - 1));
		} else {
			return "";
		}
	}

	/**
	 * 获取IMSI
	 */
	public static String getPhoneIMSI(Context con) {
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) con
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = mTelephonyMgr.getSubscriberId();
			// Null or empty subscriber ids, and any exception, yield "".
			if (!StringUtils.isEmpty(imsi)) {
				return imsi;
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 获取SimSerialNumber
	 */
	public static String getPhoneSimSerialNumber(Context con) {
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) con
					.getSystemService(Context.TELEPHONY_SERVICE);
			String simSerialNumber = mTelephonyMgr.getSimSerialNumber();
			// Null or empty serial numbers, and any exception, yield "".
			if (!StringUtils.isEmpty(simSerialNumber)) {
				return simSerialNumber;
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 获取当前网络类型
	 */
	public static int currentNetType(Context con) {
		int type = -1;
		ConnectivityManager join_cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aNet = join_cm.getActiveNetworkInfo();
		if (aNet != null) {
			int aNetType = aNet.getType();
			// Platform types are remapped: TYPE_MOBILE (0) becomes 1 and TYPE_WIFI (1) becomes 0;
			// other types and no network give -1.
			if (aNetType == 0) {// 当前使用移动网络
				type = 1;
			} else if (aNetType == 1) {// 当前使用无线网络
				type = 0;
			}
		}
		return type;
	}

	public static void HebeiDialog(Context context, String title, final UserActiatingHandler.UserActiatingInterface userActiatingInterface) {
		// Confirm runs the optional callback, then dismisses the dialog held in exitDialog; the
		// second listener does nothing.
		exitDialog = new CustomDialog(context, null, title, null, null, "确定",null, new CustomDialog.CallBackListener() {
			@Override
			public void callBack() {
				if (userActiatingInterface != null) {
					userActiatingInterface.userActiatingCallBack();
				}
				exitDialog.dismiss();
			}
		}, new CustomDialog.CallBackListener() {

			@Override
			public void callBack() {
			}
		});
		// Not cancelable, so it closes only through the confirm button.
		exitDialog.setCancelable(false);
		exitDialog.show();

	}
	public static String getMODEL(Context con)
	{
		TelephonyManager telephonyManager = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE); 
		// The value comes only from the device build, not from con.
		return Build.MODEL;
	}
	public static String getVERSIONSDK(Context con)
	{
		TelephonyManager telephonyManager = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE); 
		// Build.VERSION.SDK is the API level as a string, e.g. "19".
		return String.valueOf(android.os.Build.VERSION.SDK); 
	}

	
	/**
	 * 获取apk的版本号
	 *
	 * @param ctx
	 * @return
	 */
	public static int getVersion(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		// Falls back to 1 if the app's own package cannot be found.
		int versionCode = 1;
		try {
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
}
