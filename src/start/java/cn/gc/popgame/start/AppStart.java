package cn.gc.popgame.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gc.afinal.FinalHttp;
import cn.gc.popgame.R;
import cn.gc.popgame.ui.activity.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GameServer;

/**
 * The start command: starts the server replacement, points the JVM's proxy at it, runs the app
 * under Robolectric (the Android host here) from the manifest's launcher activity through the
 * splash, following each activity started, and prints each screen reached. A first start shows
 * the guide pager; the user there skips to the home screen; a later start opens the home screen
 * directly. A launcher, not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static GameServer server;
	private static Application serverApp;

	/**
	 * The server replacement on a free port, and the JVM's proxy setting pointing at it: one
	 * server for each run of the app (each Robolectric test), so no run sees another's state.
	 */
	public static void startServer() {
		if (server == null || serverApp != RuntimeEnvironment.getApplication()) {
			if (server != null) {
				server.stop();
			}
			server = GameServer.start(0);
			serverApp = RuntimeEnvironment.getApplication();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	public static GameServer server() {
		return server;
	}

	/** The device this host stands for: a phone with an IMEI and a SIM number (its SD card: {@link SdCard}). */
	public static void device() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setLine1Number("13300000099");
	}

	/** Runs the main looper until no request is in flight and nothing is left to run. */
	public static void settle() {
		try {
			for (int i = 0; i < 100; i++) {
				boolean idle = FinalHttp.awaitIdle(10000);
				shadowOf(Looper.getMainLooper()).idle();
				if (idle && FinalHttp.awaitIdle(0)
						&& shadowOf(Looper.getMainLooper()).isIdle()) {
					return;
				}
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets time pass on the main looper (timers, delayed posts), settling the network around it. */
	public static void pass(long millis) {
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Starts, as Android would, the last activity the app asked for; null when it asked for none. */
	public static Activity next() {
		Intent intent = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null) {
				intent = i;
			}
		}
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The launcher activity through the splash, to the screen it opens. */
	public static Activity launch() {
		Robolectric.buildActivity(StartActivity.class).setup();
		pass(3000);
		return next();
	}

	/** The activity's name and the texts that show on it. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(':');
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void start() {
		startServer();
		device();
		Activity first = launch();
		System.out.println("first start -> " + screen(first));
		first.findViewById(R.id.jump_login).performClick();
		System.out.println("skip -> " + screen(next()));
		System.out.println("later start -> " + screen(launch()));
	}
}
