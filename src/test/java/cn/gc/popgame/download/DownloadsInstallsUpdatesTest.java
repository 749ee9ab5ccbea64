/*
 * Robolectric tests that drive the app from its start through AppStart, tap views found by text or
 * id, and play the host Android themselves. deliver builds and starts the services the app asked
 * for, archive and install feed the shadow package manager, and broadcast hands package events
 * straight to the manifest receivers. Each test checks the DownloadDao record for game 7, the file
 * behind the installer intent, dialogs, toasts and the bracketed text of the shown views. home
 * must be set before byId or page is used, since both search its window. archive must come before
 * the download is delivered so the package manager can read the saved file.
 */
package cn.gc.popgame.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.afinal.FinalHttp;
import cn.gc.popgame.adapter.DownloadManagerAdapter;
import cn.gc.popgame.adapter.UpdateGameListAdapter;
import cn.gc.popgame.start.AppStart;
import cn.gc.popgame.start.SdCard;
import cn.gc.popgame.ui.mygame.MCMyGameActivity;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.utils.UtilTools;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Downloads, installs and game updates (the my-game tab), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsInstallsUpdatesTest {

	/** 欢乐麻将 (game 7) on the chess tab; the server has version 2.0.3 of it. */
	private static final String GAME = "欢乐麻将", ID = "7", PKG = "com.example.game7";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One controller per service class name, kept for the whole test, so a second start of a
	 * service reaches the same instance and only runs its start command again.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * The activity whose window byId, myGame and updates search; set by home(), or by
	 * AppStart.launch or next when a test starts there directly.
	 */
	private Activity home;

	@Before
	public void device() {
		// Static fields survive from one test to the next in the same JVM, so this one is reset by
		// hand.
		MCMyGameActivity.flag_tablehead = 0; // a new process
		AppStart.startServer();
		AppStart.device();
		// Every test starts on a connected Wi-Fi network; downloadButtonChecks switches to mobile
		// to reach the confirmation dialog.
		network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void downloadAGameFromTheChessTab() throws Exception {
		Intent installer = downloaded("2.0.3");
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file behind the installer intent holds just the package name, read back as UTF-8
		// text.
		assertEquals(PKG, content(installer));
		assertEquals(6, record().getDownloadState());
		downloads();
		assertNotNull(row(myGame(), "安装"));
		assertTrue(texts(myGame()).contains("[下载历史(1)]"));
	}

	/** Offline, the chess tab's cached list shows the installed game as the database has it. */
	@Test
	public void chessRowOverTheCachedListShowsTheInstalledGame() throws Exception {
		installed("2.0.3");
		// With no active network, launch returns no activity and a network dialog is shown
		// instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UtilTools.netWorkDialog = null; // a new process
		assertNull(AppStart.launch());
		tap(dialog().findViewById(R.id.right_btn)); // not now
		// Only after the dialog is dismissed does next hand over the home screen.
		home = AppStart.next();
		assertNotNull(row(chess(), "打开"));
	}

	@Test
	public void downloadManagerRows() throws Exception {
		home();
		archive("2.0.3");
		tap(row(chess(), "下载"));
		downloads();
		// The badge counts the running download and is hidden once it has finished.
		assertEquals("1", ((TextView) byId(R.id.bt_download_num)).getText().toString());
		tap(row(myGame(), "暂停"));
		// Pausing is checked while no byte arrives, so the download cannot finish before the pause
		// is seen.
		stalled();
		assertNotNull(row(myGame(), "已暂停"));
		tap(row(myGame(), "继续"));
		deliver();
		// The app starts the installer when the download completes, so waiting for it also waits
		// for the download.
		installer();
		assertFalse(byId(R.id.bt_download_num).isShown());
		tap(row(myGame(), "安装"));
		assertEquals(PKG, content(installer()));
		install("2.0.3");
		tap(row(myGame(), "打开"));
		// install registered a launcher activity for the package, so opening the game starts an
		// activity in PKG.
		assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void cancellingTheReloadOfAPausedDownloadKeepsItPaused() throws Exception {
		home();
		archive("2.0.3");
		tap(row(chess(), "下载"));
		downloads();
		tap(row(myGame(), "暂停"));
		stalled();
		tap(action(myGame(), "重新下载"));
		// Cancelling the reload dialog must leave the record at state 3 and the row still paused.
		tap(in(dialog(), "取消"));
		assertEquals(3, record().getDownloadState());
		assertNotNull(row(myGame(), "已暂停"));
	}

	@Test
	public void installAndRemoveMoveTheRecord() throws Exception {
		String path = downloaded("2.0.3").getData().getPath();
		downloads();
		install("2.0.3");
		assertEquals(14, record().getDownloadState());
		// The file is gone after install; in aKeptFileFailsTheNextDownloadAfterThreeRetries the
		// autodetel_switch preference is false and the file stays.
		assertFalse(new File(path).exists());
		assertNotNull(row(myGame(), "打开"));
		remove();
		// After removal the record is kept at state 8, while the page shows only the go-browse
		// placeholder.
		assertEquals(8, record().getDownloadState());
		assertTrue(texts(myGame()).contains("[去逛逛]"));
		assertFalse(texts(myGame()).contains(GAME));
	}

	@Test
	public void updateAnInstalledGame() throws Exception {
		installed("2.0.0");
		// A second launch skips the guide that installed() went through and returns the home
		// screen directly.
		home = AppStart.launch();
		tap(byId(R.id.person_info_tab));
		assertEquals("1", ((TextView) byId(R.id.bt_update_num)).getText().toString());
		assertTrue(byId(R.id.bt_update_num).isShown());
		tap(byId(R.id.update_layout));
		// Current and latest versions sit in one TextView, split by a newline, so they appear in
		// one bracket.
		assertTrue(texts(updates()).startsWith("[更新][欢乐麻将][当前版本:2.0.0\n最新版本：2.0.3"));
		archive("2.0.3");
		tap(row(updates(), "更新"));
		deliver();
		assertEquals(PKG, content(installer()));
		install("2.0.3");
		assertEquals("2.0.3", record().getVersion());
		// Once 2.0.3 is installed nothing is left to update, and only the link to ignored updates
		// remains.
		assertEquals("[查看已忽略更新(0)]", texts(updates()));
	}

	/** An installed version with a suffix (2.0.0-beta) is compared by its numbers. */
	@Test
	public void updateAnInstalledGameWithASuffixedVersion() throws Exception {
		installed("2.0.0-beta");
		home = AppStart.launch();
		tap(byId(R.id.person_info_tab));
		tap(byId(R.id.update_layout));
		assertTrue(texts(updates()).startsWith("[更新][欢乐麻将][当前版本:2.0.0-beta\n最新版本：2.0.3"));
	}

	@Test
	public void selfUpdate() throws Exception {
		// A version code of 0 puts the app behind the server's version, so home shows the
		// self-update dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		home();
		assertTrue(texts(dialog()).startsWith("[发现新版本 2.0]"));
		// performClick rather than tap, so the downloading dialog can be read before idle lets the
		// download run.
		in(dialog(), "立即更新").performClick();
		assertTrue(texts(dialog()).startsWith("[正在下载新版本]"));
		assertEquals("cn.gc.popgame", content(installer()));
		assertEquals(100, ((ProgressBar) dialog().findViewById(R.id.update_progress)).getProgress());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void downloadButtonChecks() throws Exception {
		home();
		SdCard.setState(Environment.MEDIA_REMOVED);
		tap(row(chess(), "下载"));
		// A missing SD card stops the download with a toast, before the network is checked.
		assertEquals("未检测到SD卡", ShadowToast.getTextOfLatestToast());
		SdCard.setState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_MOBILE);
		tap(row(chess(), "下载"));
		// On mobile data the first tap writes no record; it only asks for confirmation.
		assertEquals(null, record());
		assertTrue(texts(dialog()).startsWith("[当前不是WiFi网络"));
		tap(in(dialog(), "确认"));
		tap(row(chess(), "下载"));
		// After confirming, the next tap writes the record before any service has run.
		assertEquals(4, record().getDownloadState());
	}

	@Test
	public void reloadAndDeleteInTheManager() throws Exception {
		String path = downloaded("2.0.3").getData().getPath();
		downloads();
		tap(action(myGame(), "重新下载"));
		tap(in(dialog(), "确定"));
		// Confirming the reload deletes the old file at once; deliver then downloads it again to
		// the same path.
		assertFalse(new File(path).exists());
		deliver();
		installer();
		assertTrue(new File(path).exists());
		tap(action(myGame(), "删除"));
		// The delete dialog offers to remove the package file too; its default leaves the file
		// deleted.
		assertTrue(texts(dialog()).contains("[同时删除安装包文件]"));
		tap(in(dialog(), "确定"));
		assertFalse(new File(path).exists());
		assertEquals(1, record().getEditState());
		tap(in(myGame(), "去逛逛"));
		// The switch back to the home pager needs a longer pass than idle gives.
		AppStart.pass(500);
		assertTrue(byId(R.id.pop_view_pager).isShown());
		assertFalse(myGame().isShown());
	}

	@Test
	public void aKeptFileFailsTheNextDownloadAfterThreeRetries() throws Exception {
		home();
		// With the preference off, the installed package file is kept on storage.
		app.getSharedPreferences("popgame", 0).edit().putBoolean("autodetel_switch", false).commit();
		archive("2.0.3");
		tap(row(chess(), "下载"));
		deliver();
		String path = installer().getData().getPath();
		install("2.0.3");
		assertTrue(new File(path).exists());
		remove();
		tap(row(chess(), "下载"));
		deliver();
		// The record is read only after FinalHttp reports idle, so its final state is what is
		// checked.
		assertTrue(FinalHttp.awaitIdle(0));
		assertEquals(5, record().getDownloadState());
		downloads();
		assertNotNull(row(myGame(), "重试"));
	}

	@Test
	public void openingAnInstalledGameChecksItsVersion() throws Exception {
		installed("1.9.0");
		// At 1.9.0 the opening dialog offers update or exit; at 2.0.1 it offers update or entering
		// the game.
		tap(row(myGame(), "打开"));
		assertTrue(texts(dialog()).contains("[立即更新][退出]"));
		tap(in(dialog(), "退出"));
		archive("2.0.1");
		install("2.0.1");
		tap(row(myGame(), "打开"));
		assertTrue(texts(dialog()).contains("[立即更新][进入游戏]"));
		tap(in(dialog(), "立即更新"));
		// The update queues the download; the server version is set by archive before deliver runs
		// it.
		assertEquals(4, record().getDownloadState());
		archive("2.0.3");
		deliver();
		installer();
		install("2.0.3");
		tap(row(myGame(), "打开"));
		assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void ignoreUnignoreAndDeleteAnUpdate() throws Exception {
		installed("2.0.0");
		home = AppStart.launch();
		tap(byId(R.id.person_info_tab));
		tap(byId(R.id.update_layout));
		tap(in(updates(), "查看已忽略更新(0)"));
		assertEquals("没有忽略的更新", ShadowToast.getTextOfLatestToast());
		// With nothing ignored, the link shows a toast and opens no activity.
		assertNull(AppStart.next());
		View ignored = ignore();
		assertTrue(texts(ignored).contains("[已忽略的更新][取消][欢乐麻将][当前版本：2.0.0\n最新版本：2.0.3"));
		// Cancelling an ignore moves the game back to the update list and resets the link's count
		// to 0.
		tap(row(ignored, "取消"));
		assertFalse(texts(ignored).contains(GAME));
		assertTrue(texts(updates()).contains("[更新][欢乐麻将]"));
		assertTrue(texts(updates()).endsWith("[查看已忽略更新(0)]"));
		tap(ignored.findViewById(R.id.topbar_left_layout));
		ignored = ignore();
		// A closed row has no delete action, so action taps the row first to open its actions.
		tap(action(ignored, "删除"));
		assertTrue(texts(dialog()).contains("[确定删除更新欢乐麻将?]"));
		tap(in(dialog(), "确定"));
		assertFalse(texts(ignored).contains(GAME));
		assertEquals("[查看已忽略更新(0)]", texts(updates()));
	}

	@Test
	public void removingAGameWithAPendingUpdate() throws Exception {
		installed("2.0.0");
		home = AppStart.launch();
		tap(byId(R.id.person_info_tab));
		tap(byId(R.id.update_layout));
		assertTrue(texts(updates()).contains(GAME));
		remove();
		assertEquals(8, record().getDownloadState());
		// The removed game's record keeps the server's version 2.0.3.
		assertEquals("2.0.3", record().getVersion());
		assertEquals("[查看已忽略更新(0)]", texts(updates()));
	}

	/** Ignores the game's update on the update page and opens the ignored updates through the link. */
	private View ignore() {
		tap(action(updates(), "忽略更新"));
		assertTrue(texts(dialog()).contains("[忽略更新欢乐麻将?]"));
		tap(in(dialog(), "确定"));
		assertEquals("[查看已忽略更新(1)]", texts(updates()));
		tap(in(updates(), "查看已忽略更新(1)"));
		// The ignored-updates page is a separate activity, so its decor view is returned for later
		// searches.
		return AppStart.next().getWindow().getDecorView();
	}

	/** The game downloaded from the chess tab and installed at this version, the download page open. */
	private void installed(String version) throws Exception {
		downloaded(version);
		downloads();
		install(version);
	}

	/** The game downloaded from the chess tab on a first start: the installer intent the app started. */
	private Intent downloaded(String version) throws Exception {
		home();
		archive(version);
		tap(row(chess(), "下载"));
		deliver();
		return installer();
	}

	// ---- the host: services, installer, package manager ----

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The services get what the app asked for while the network stalls: no byte arrives. */
	private void stalled() throws Exception {
		// An ephemeral loopback socket that accepts connections but never answers, with a backlog
		// of 50.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		String port = System.getProperty("http.proxyPort");
		// Requests that use the proxy port property now reach the silent socket until the old port
		// is restored in finally.
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		try {
			// No idle before each start, so the services begin but no response can arrive; one
			// idle runs after the socket is closed.
			deliver(false);
		} finally {
			System.setProperty("http.proxyPort", port);
			silent.close();
		}
		idle();
	}

	/** Starts, as Android would, each service the app asked for (one instance per service). */
	private void deliver() throws Exception {
		deliver(true);
	}

	@SuppressWarnings("unchecked")
	private void deliver(boolean settle) throws Exception {
		// n is the start id given to each start command, counting up from 1 within one call.
		for (int n = 1; ; n++) {
			if (settle) {
				// Settling first lets services started by the previous command be queued and then
				// picked up in the same loop.
				idle();
			}
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null) {
				return;
			}
			// The service class is resolved from the intent by the package manager, as Android
			// would do.
			String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				services.put(name, service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
			}
			service.withIntent(intent).startCommand(0, n);
		}
	}

	/** What the package manager reads from the game's file once it is downloaded. */
	private void archive(String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.versionName = version;
		// The app's download path on external storage: POPGameCenter/download/ plus the package
		// name and .apk.
		File file = new File(Environment.getExternalStorageDirectory(), "POPGameCenter/download/" + PKG + ".apk");
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
	}

	/** The installer intent the app started (possibly from a worker thread). */
	private Intent installer() throws InterruptedException {
		// Polls up to 200 times with 50 ms sleeps, because the installer may be started from a
		// worker thread.
		for (int i = 0; i < 200; i++) {
			idle();
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
				// Started activities that are not a typed ACTION_VIEW are drained and dropped, so
				// later checks skip them.
				if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getType() != null) {
					return intent;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no installer intent");
	}

	/** The installer added the package; Android tells the app. */
	private void install(String version) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.versionName = version;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(PKG, PKG + ".Main");
		// The launcher activity and filter let the app resolve a launch intent for the package
		// when the game is opened.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		broadcast(Intent.ACTION_PACKAGE_ADDED);
	}

	private void remove() throws Exception {
		shadowOf(app.getPackageManager()).deletePackage(PKG);
		broadcast(Intent.ACTION_PACKAGE_REMOVED);
	}

	/**
	 * The package broadcast to the manifest's receivers, a new instance each, as Android sends it
	 * (Robolectric registers manifest receivers without their data scheme, so sendBroadcast misses them).
	 */
	private void broadcast(String action) throws Exception {
		// A package: data URI, matching what the receivers expect from the real broadcast.
		Intent intent = new Intent(action, Uri.parse("package:" + PKG));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Fails the test if no manifest receiver matches, rather than silently skipping the event.
		assertFalse(receivers.isEmpty());
		for (ResolveInfo receiver : receivers) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		idle();
	}

	// ---- the user ----

	private void home() {
		// A first start opens a guide; jump_login skips it, and next returns the home screen.
		Activity guide = AppStart.launch();
		guide.findViewById(R.id.jump_login).performClick();
		home = AppStart.next();
	}

	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The shown view reading text. */
	private static View in(View root, String text) {
		// Depth-first, so the first shown TextView in tree order whose whole text matches wins.
		return first(root, v -> v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** Lets the app run until it is quiet and the screen has been laid out again. */
	private static void idle() {
		AppStart.pass(50);
	}

	private static String content(Intent installer) throws Exception {
		// Reads the whole file at the intent's data path as UTF-8.
		return new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath()), "UTF-8");
	}

	private DownloadAppItem record() {
		// The first download record for game 7, or null when none has been written, as
		// downloadButtonChecks expects.
		return new DownloadDao(app).getFirstDownload(ID);
	}

	private static void tap(View view) {
		// Asserting first gives a clear failure when a lookup found nothing, instead of a
		// NullPointerException in performClick.
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** The my-game tab, its download page. */
	private void downloads() {
		tap(byId(R.id.person_info_tab));
		tap(byId(R.id.download_layout));
	}

	/** The chess tab's game list, scrolled to the game. */
	private View chess() {
		tap(byId(R.id.chess_home_tab));
		AdapterView<?> list = (AdapterView<?>) byId(R.id.play_method_list_view);
		// The loop keeps going past a match, so the last row carrying the name is selected;
		// selecting it lets the list lay out that row's views.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof DownloadAppItem && GAME.equals(((DownloadAppItem) list.getItemAtPosition(i)).getName())) {
				list.setSelection(i);
			}
		}
		idle();
		return list;
	}

	/** The my-game tab's download page. */
	private View myGame() {
		return page(DownloadManagerAdapter.class);
	}

	/** The my-game tab's update page. */
	private View updates() {
		return page(UpdateGameListAdapter.class);
	}

	private View page(Class<?> adapter) {
		// ExpandableListView's getAdapter returns a wrapper, so its expandable adapter is tested
		// instead; the parent is returned so siblings such as the ignored-updates link are
		// included.
		return (View) first(home.getWindow().getDecorView(), v -> v instanceof AdapterView && adapter.isInstance(v instanceof
				ExpandableListView ? ((ExpandableListView) v).getExpandableListAdapter() : ((AdapterView<?>) v).getAdapter())).getParent();
	}

	/** The view with this id anywhere on the home screen, inside the tab pages too. */
	private View byId(int id) {
		// Hidden views match too, so a tab page that is not shown is still found.
		return first(home.getWindow().getDecorView(), v -> v.getId() == id);
	}

	private static View first(View view, Predicate<View> test) {
		// Pre-order, depth-first search; null when no view in the tree passes the test.
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = first(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** In the game's row, the view reading text. */
	private static View row(View root, String text) {
		View title = in(root, GAME);
		// Climbs from the game's title toward root; the nearest ancestor that contains the text is
		// the row, so a button in another game's row is not picked up.
		for (View view = title; title != null && view != root; view = (View) view.getParent()) {
			if (in(view, text) != null) {
				return in(view, text);
			}
		}
		return null;
	}

	/** In the game's row, the action text, opening the row's actions first if they are closed. */
	private static View action(View root, String text) {
		if (row(root, text) == null) {
			View view = in(root, GAME);
			// The view just below the AdapterView is the game's whole row item, and tapping it
			// opens its actions.
			while (!(view.getParent() instanceof AdapterView)) {
				view = (View) view.getParent();
			}
			tap(view);
		}
		return row(root, text);
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Only shown, non-empty TextViews add a bracketed entry, in tree order, for example
		// "[更新][欢乐麻将]".
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
