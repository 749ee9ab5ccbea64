package cn.gc.popgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.handler.ExceptionHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.HashMap;

/**
 * Catches uncaught exceptions, sends the stack trace to the server as a 50061 report through
 * ExceptionHandler, then passes the exception on to the handler that was installed before.
 */
public class CrashHandler implements UncaughtExceptionHandler {

	private static CrashHandler instance;
	private UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own previous handler.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			sendReport(ex);
			// Gives the report request time to leave before the process ends.
			Thread.sleep(2000);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void sendReport(Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		SharedPreferences sp = mContext.getSharedPreferences("popgame", Context.MODE_PRIVATE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("content", writer.toString());
		map.put("phone", "");
		map.put("ss_id", sp.getString("ss_id", ""));
		new ExceptionHandler(mContext).stratAction(map, "50061", "http://service.example/i.php?a=50061");
	}
}
