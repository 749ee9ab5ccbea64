/*
 * Installs downloaded APK files, either silently through a pm shell command or by opening the
 * system installer, and tells whether a package is a system app. install is the entry point: it
 * checks the file, uses installSilent only when the root_switch preference is on and the app is a
 * system app or has root, and otherwise calls installNormal. For a bad file it resets matching
 * download and update records and sends four broadcasts. installSilent returns 1 on success and
 * maps pm error text to negative codes. The three isSystemApplication overloads delegate down to
 * the PackageManager one.
 */
package cn.gc.popgame.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.UpdateAppItem;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.tools.db.dao.UpdateDao;

import java.io.File;

/**
 * 包管理器相关操作类
 * 
 * 
 */
public class PackageUtils
{

	public static final int install(Context context, String filePath)
	{
		UpdateDao updateDao = new UpdateDao(context);
		DownloadDao downloadDao = new DownloadDao(context);
		DownloadSharePreferenceUtil pre = new DownloadSharePreferenceUtil(context, "download");
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// -3 is kept when the file is bad or installNormal declines.
		int result = -3;
		File file = new File(filePath);
		if (file != null && file.exists() && file.isFile() && file.length() > 0)
		{
			// 判断是否开启静默安装
			boolean isOpenRootFlag = context.getSharedPreferences("popgame", Context.MODE_PRIVATE).getBoolean("root_switch", false);
			// root_switch defaults to false. Short-circuiting skips the root check for system
			// apps, and the check still runs when the switch is off.
			if ((PackageUtils.isSystemApplication(context) || ShellUtils.checkRootPermission()) && isOpenRootFlag)
			{
				result = PackageUtils.installSilent(context, filePath);
			}
			else
			{
				// installNormal only starts the installer activity, so 1 means it was launched,
				// not that the install finished.
				boolean aa = PackageUtils.installNormal(context, filePath);
				if (aa)
				{
					result = 1;
				}
			}
		}
		else
		{
			// A missing, directory or empty file counts as broken: the user gets a toast, and any
			// download or update record with this path gets state 0 and an empty game_url.
			Toast.makeText(context, "下载文件已被损坏，请重新下载", Toast.LENGTH_SHORT).show();
			// 重置下载记录的状态
			DownloadAppItem app = downloadDao.getAppItemByFilePath(filePath);
			UpdateAppItem temp = updateDao.getAppItemByFilepath(filePath);
			if (app != null)
			{
				app.setDownloadState(0);
				app.setGame_url("");
				downloadDao.update(app);
			}
			if(temp != null)
			{
				temp.setDownloadState(0);
				temp.setGame_url("");
				updateDao.update(temp);
			}
			// All four actions come from the download preference helper and are sent whether or
			// not a record was found.
			context.sendBroadcast(new Intent().setAction(pre.getDownloadFinish()));
			context.sendBroadcast(new Intent().setAction(pre.getDownloadType()));
			context.sendBroadcast(new Intent().setAction(pre.getUpdateType()));
			context.sendBroadcast(new Intent().setAction(pre.getGameDetailState()));
			result = -3;
		}
		return result;
	}

	/**
	 * 普通安装一个应用
	 * 
	 * @param context
	 * @param filePath
	 * @return true表示已发起安装，false表示没有安装
	 */
	public static boolean installNormal(Context context, String filePath)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		boolean result = false;
		File file = new File(filePath);
		// 只有文件存在，不是文件夹，文件大小大于0的时候才能安装
		if (file != null && file.exists() && file.isFile() && file.length() > 0)
		{
			i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * 静默安装，只有在root权限下，或系统rom才可以正常使用
	 * 
	 * @param context
	 * @param filePath 文件路径
	 * @return 返回的错误码，如果返回1表示安装成功
	 */
	public static int installSilent(Context context, String filePath)
	{
		int returnInt = 1;
		File file = null;
		// A null or empty path, or one that is not an existing non-empty regular file, returns -3
		// before any command runs.
		if (filePath == null || filePath.length() == 0 || (file = new File(filePath)) == null || file.length() <= 0 || !file.exists() || !file.isFile())
		{
			return -3;
		}
		// 路径用单引号包裹，避免被shell解析
		String command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r " + "'" + filePath.replace("'", "'\\''") + "'";
		// The single-quoted path is not split or expanded by the shell; an embedded quote is
		// closed, escaped and reopened, so a'b becomes 'a'\''b'. LD_LIBRARY_PATH applies to the pm
		// process only. The second argument is true when this app is not a system app.
		ShellUtils.CommandResult commandResult = ShellUtils.execCommand(command, !PackageUtils.isSystemApplication(context), true);

		// Success means stdout contains Success or success; the person preferences then record
		// RootInstallFlag as true.
		if (commandResult.successMsg != null && (commandResult.successMsg.contains("Success") || commandResult.successMsg.contains("success")))
		{
			SharePreferenceUtil share_util = new SharePreferenceUtil(context, "person");
			share_util.setRootInstallFlag(true);
			returnInt = 1;
		}
		else
		{
			// 安静安装时返回的错误码
			returnInt = -1000000;
			Log.e("PackageUtils", "installSilent successMsg:" + commandResult.successMsg + ", ErrorMsg:"
					+ commandResult.errorMsg);
			// 组装返回的错误码
			String msg = commandResult.errorMsg;
			// The first key found in errorMsg, tested in the order below, picks the code; for
			// example, text with INSTALL_FAILED_OLDER_SDK gives -12. A null message or text with
			// no listed key gives -1000000. -3 is also the bad-path return above.
			if (msg == null)
			{
				returnInt = -1000000;
			}else if (msg.contains("INSTALL_FAILED_ALREADY_EXISTS"))
			{
				returnInt = -1;
			}
			else if (msg.contains("INSTALL_FAILED_INVALID_APK"))
			{
				returnInt = -2;
			}
			else if (msg.contains("INSTALL_FAILED_INVALID_URI"))
			{
				returnInt = -3;
			}
			else if (msg.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE"))
			{
				returnInt = -4;
			}
			else if (msg.contains("INSTALL_FAILED_DUPLICATE_PACKAGE"))
			{
				returnInt = -5;
			}
			else if (msg.contains("INSTALL_FAILED_NO_SHARED_USER"))
			{
				returnInt = -6;
			}
			else if (msg.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE"))
			{
				returnInt = -7;
			}
			else if (msg.contains("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE"))
			{
				returnInt = -8;
			}
			else if (msg.contains("INSTALL_FAILED_MISSING_SHARED_LIBRARY"))
			{
				returnInt = -9;
			}
			else if (msg.contains("INSTALL_FAILED_REPLACE_COULDNT_DELETE"))
			{
				returnInt = -10;
			}
			else if (msg.contains("INSTALL_FAILED_DEXOPT"))
			{
				returnInt = -11;
			}
			else if (msg.contains("INSTALL_FAILED_OLDER_SDK"))
			{
				returnInt = -12;
			}
			else if (msg.contains("INSTALL_FAILED_CONFLICTING_PROVIDER"))
			{
				returnInt = -13;
			}
			else if (msg.contains("INSTALL_FAILED_NEWER_SDK"))
			{
				returnInt = -14;
			}
			else if (msg.contains("INSTALL_FAILED_TEST_ONLY"))
			{
				returnInt = -15;
			}
			else if (msg.contains("INSTALL_FAILED_CPU_ABI_INCOMPATIBLE"))
			{
				returnInt = -16;
			}
			else if (msg.contains("INSTALL_FAILED_MISSING_FEATURE"))
			{
				returnInt = -17;
			}
			else if (msg.contains("INSTALL_FAILED_CONTAINER_ERROR"))
			{
				returnInt = -18;
			}
			else if (msg.contains("INSTALL_FAILED_INVALID_INSTALL_LOCATION"))
			{
				returnInt = -19;
			}
			else if (msg.contains("INSTALL_FAILED_MEDIA_UNAVAILABLE"))
			{
				returnInt = -20;
			}
			else if (msg.contains("INSTALL_FAILED_VERIFICATION_TIMEOUT"))
			{
				returnInt = -21;
			}
			else if (msg.contains("INSTALL_FAILED_VERIFICATION_FAILURE"))
			{
				returnInt = -22;
			}
			else if (msg.contains("INSTALL_FAILED_PACKAGE_CHANGED"))
			{
				returnInt = -23;
			}
			else if (msg.contains("INSTALL_FAILED_UID_CHANGED"))
			{
				returnInt = -24;
			}
			else if (msg.contains("INSTALL_PARSE_FAILED_NOT_APK"))
			{
				returnInt = -100;
			}
			else if (msg.contains("INSTALL_PARSE_FAILED_BAD_MANIFEST"))
			{
				returnInt = -101;
			}
			else if (msg.contains("INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION"))
			{
				returnInt = -102;
			}
			else if (msg.contains("INSTALL_PARSE_FAILED_NO_CERTIFICATES"))
			{
				returnInt = -103;
			}
			else if (msg.contains("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES"))
			{
				returnInt = -104;
			}
			else if (msg.contains("INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING"))
			{
				returnInt = -105;
			}
			else if (msg.contains("INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME"))
			{
				returnInt = -106;
			}
			else if (msg.contains("INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID"))
			{
				returnInt = -107;
			}
			else if (msg.contains("INSTALL_PARSE_FAILED_MANIFEST_MALFORMED"))
			{
				returnInt = -108;
			}
			else if (msg.contains("INSTALL_PARSE_FAILED_MANIFEST_EMPTY"))
			{
				returnInt = -109;
			}
			else if (msg.contains("INSTALL_FAILED_INTERNAL_ERROR"))
			{
				returnInt = -110;
			}
			else
			{
				returnInt = -1000000;
			}
		}
		return returnInt;
	}

	/**
	 * 判断当前应用是否为系统应用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSystemApplication(Context context)
	{
		if (context == null)
		{
			return false;
		}
		return isSystemApplication(context, context.getPackageName());
	}

	/**
	 * 判断packageName对对应的应用是否为系统应用
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isSystemApplication(Context context, String packageName)
	{
		if (context == null)
		{
			return false;
		}
		return isSystemApplication(context.getPackageManager(), packageName);
	}

	/**
	 * 判断packageName对对应的应用是否为系统应用
	 * 
	 * @param packageManager
	 * @param packageName
	 * @return
	 */
	public static boolean isSystemApplication(PackageManager packageManager, String packageName)
	{
		if (packageManager == null || packageName == null || packageName.length() == 0)
		{
			return false;
		}
		try
		{
			ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
			// Tests the FLAG_SYSTEM bit of the package's ApplicationInfo; a package that is not
			// installed is logged and reported as false.
			return (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
