/*
 * Robolectric tests drive the app from the launcher through splash, guide, Home's tabs, slide menu
 * and Back, then check the next started activity, the "popgame" preferences, custom dialogs,
 * toasts and broadcasts. Before each test the AppStart server and device are set up. Every step
 * goes through helpers that click and then call AppStart.settle or AppStart.pass, so posted work
 * runs before the assertions. Some state is static and spans tests, such as
 * SlidingMenus.hasClickRight, UtilTools.netWorkDialog and PushManager.apiKey.
 */
package cn.gc.popgame.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.start.AppStart;
import cn.gc.popgame.ui.activity.BootstrpViewPagerActivity;
import cn.gc.popgame.ui.activity.ChessHomeNewActivity;
import cn.gc.popgame.ui.activity.HomeActivity;
import cn.gc.popgame.ui.activity.StartActivity;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.SlidingMenus;
import cn.gc.popgame.utils.UserInfoStore;
import cn.gc.popgame.utils.UtilTools;

import com.baidu.android.pushservice.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash, first-start guide, home shell, tabs, slide menu and Back-to-leave, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SplashHomeShellTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file the app writes its switches, account, secret and version keys to; tests
	 * read it back after each step.
	 */
	private final SharedPreferences sp = app.getSharedPreferences("popgame", Context.MODE_PRIVATE);

	@Before
	public void start() {
		// Every test relies on the server and device set up here: launch, registration, login and
		// Home's requests all go through them.
		AppStart.startServer();
		AppStart.device();
	}

	// ---- jobs ----

	@Test
	public void splashRegistersPushWritesDefaultsAndOpensGuideOnFirstStart() {
		// setup runs create, start and resume on the splash. The clock then moves 2900 ms with no
		// next screen, and 100 ms more (3000 in all) opens the guide.
		Robolectric.buildActivity(StartActivity.class).setup();
		AppStart.pass(2900);
		assertNull(AppStart.next());
		AppStart.pass(100);
		assertTrue(AppStart.next() instanceof BootstrpViewPagerActivity);
		assertEquals(app.getString(R.string.push_api_key), PushManager.apiKey);
		// The four switches must be stored as true. root_switch is read with a true fallback, so a
		// missing key fails the check as surely as a true one.
		for (String on : new String[] { "wifi_switch", "notify_switch", "autodetel_switch", "updatenotify_switch" }) {
			assertTrue(on, sp.getBoolean(on, false));
		}
		assertFalse(sp.getBoolean("root_switch", true));
		assertEquals("dc_local", sp.getString("opcode", null));
		assertEquals("860000000000001", sp.getString("device_id", null));
	}

	/** Leaving the splash and coming back within its three seconds opens the next screen once. */
	@Test
	public void splashLeftAndShownAgainOpensTheNextScreenOnce() {
		// Leaving and showing the splash again before its three seconds end. All started
		// activities are drained and counted, so a second open from the resume would make the
		// count 2.
		Robolectric.buildActivity(StartActivity.class).setup().pause().stop().restart().resume();
		AppStart.pass(3000);
		int opened = 0;
		while (shadowOf(app).getNextStartedActivity() != null) {
			opened++;
		}
		assertEquals(1, opened);
	}

	@Test
	public void guidePagesShowDotsAndTheStartButtonOpensHome() {
		Activity guide = AppStart.launch();
		ViewGroup dots = guide.findViewById(R.id.llayout);
		View startBtn = guide.findViewById(R.id.startBtn);
		// One dot per guide page, and the current page's dot is disabled. The start button shows
		// only on the third page: invisible on page 0, visible after two swipes, invisible after
		// the third.
		assertEquals(4, dots.getChildCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		assertEquals(View.INVISIBLE, startBtn.getVisibility());
		swipe(guide, true);
		swipe(guide, true);
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertEquals(View.VISIBLE, startBtn.getVisibility());
		swipe(guide, true);
		assertEquals(View.INVISIBLE, startBtn.getVisibility());
		swipe(guide, true);
		// On the last page the dots go away and the login_register panel is on screen. Two swipes
		// back bring the dots and the start button back.
		assertEquals(View.GONE, dots.getVisibility());
		assertTrue(guide.findViewById(R.id.login_register).getGlobalVisibleRect(new android.graphics.Rect()));
		swipe(guide, false);
		swipe(guide, false);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(View.VISIBLE, startBtn.getVisibility());
		tap(startBtn);
		assertTrue(AppStart.next() instanceof HomeActivity);
		assertTrue(guide.isFinishing());
	}

	/** The guide's one-tap register by the SIM phone (50090, 50050, 50087) and Home's secret, version check and profile. */
	@Test
	public void oneTapRegisterOnTheGuideThenHomeFetchesSecretVersionAndProfile() {
		Activity guide = AppStart.launch();
		// With the default SIM phone the panel offers one-tap login. Tapping it registers: the
		// flag, user, activation and unread keys are written, and the activation dialog opens.
		assertEquals(app.getString(R.string.onekey_login), text(guide, R.id.login_register));
		tap(guide.findViewById(R.id.login_register));
		assertTrue(sp.getBoolean("popgame_flag", false));
		assertEquals("13300000099", sp.getString("user", null));
		assertEquals("1", sp.getString("is_activation", null));
		assertEquals("1", sp.getString("unread_message", null));
		Dialog activated = dialog();
		tap(activated.findViewById(R.id.left_btn2));
		// Broadcasts and the secret, version and nick keys are cleared after registration. Because
		// they are asserted present afterwards, the values checked below must come from what Home
		// does.
		shadowOf(app).clearBroadcastIntents();
		sp.edit().remove("secret").remove("app_service_version").remove("nick").commit();
		Activity home = AppStart.next();
		assertTrue(home instanceof HomeActivity);
		// The secret must be exactly 16 characters of digits or lowercase letters.
		assertTrue(sp.getString("secret", ""), sp.getString("secret", "").matches("[0-9a-z]{16}"));
		assertEquals(2, sp.getInt("app_service_version", 0));
		assertEquals(1, sp.getInt("is_regist", 0));
		assertEquals("", sp.getString("nick", null));
		assertTrue(broadcast("person_infomation"));
		// No custom dialog is left showing once Home has done its version check.
		assertNull(dialog());
	}

	@Test
	public void tabsSwitchPagesSearchOpensAndUserButtonOpensMenuAndBadgesFollowBroadcasts() {
		Activity home = homeLoggedOut();
		ViewGroup pages = home.findViewById(R.id.tabcontent);
		// The stored tab number is not the page index: the chess tab shows page 0 but stores
		// current_tab 2, and the game hall shows page 2 but stores 0.
		tap(home.findViewById(R.id.chess_home_tab));
		assertPage(pages, 0);
		assertEquals(2, sp.getInt("current_tab", -1));
		tap(home.findViewById(R.id.person_info_tab));
		assertPage(pages, 1);
		tap(home.findViewById(R.id.game_hall_tab));
		assertPage(pages, 2);
		assertEquals(0, sp.getInt("current_tab", -1));

		tap(home.findViewById(R.id.topbar_search_button));
		assertEquals("SearchResourceNewActivity", AppStart.next().getClass().getSimpleName());
		View userButton = home.findViewById(R.id.topbar_download_image);
		tap(userButton);
		// The user button opens the slide menu, which sets the static SlidingMenus flag; logged
		// out, the menu shows the login button.
		assertTrue(SlidingMenus.hasClickRight);
		assertTrue(home.findViewById(R.id.bt_login).isShown());

		RadioButton myGame = home.findViewById(R.id.person_info_tab);
		// Each badge broadcast carries its state in the "msg" extra. The tab's top compound
		// drawable (index 1) and the user image are compared by the resource id they were created
		// from.
		badge("cn.gc.sendNewDownloadMsg", "cn.gc.sendHaveDownloadMsg");
		assertEquals(R.drawable.selector_tab_red_mygame, shadowOf(myGame.getCompoundDrawables()[1]).getCreatedFromResId());
		badge("cn.gc.sendNewDownloadMsg", "cn.gc.sendnotDownloadMsg");
		assertEquals(R.drawable.selector_tab_mygame, shadowOf(myGame.getCompoundDrawables()[1]).getCreatedFromResId());
		badge("cn.gc.sendMESSAGEDownloadMsg", "cn.gc.sendhavemessageMsg");
		assertEquals(R.drawable.selector_pop_home_top_red_user, imageRes(userButton));
		badge("cn.gc.sendMESSAGEDownloadMsg", "cn.gc.sendnotmessageMsg");
		assertEquals(R.drawable.selector_pop_home_top_user, imageRes(userButton));
	}

	/** A user whose phone has no known place: the menu shows name, points, candies, unread and bind phone. */
	@Test
	public void slideMenuShowsTheLoggedInUserAndOpensHisPages() {
		// The phone is set before registering, so the menu's name is this number.
		setPhone("15000000001");
		Activity home = homeRegistered();
		tap(home.findViewById(R.id.topbar_download_image));
		assertEquals("15000000001", text(home, R.id.tv_name));
		assertEquals("10", text(home, R.id.tv_jifen));
		assertEquals("0", text(home, R.id.tv_tangguo));
		assertEquals("1", text(home, R.id.tv_message_count));
		assertEquals(R.drawable.selector_pop_home_top_red_user, imageRes(home.findViewById(R.id.topbar_download_image)));
		assertEquals("DCPersonInfoActivity", opens(home, R.id.pop_home_user_login_avatar_bnt));
		assertEquals("BindPhoneActivity", opens(home, R.id.bt_bindPhone));
		assertEquals("DCPersonNewsListActivity3", opens(home, R.id.pop_home_user_message_layouts));
		assertEquals("DCPersonSettingActivity2", opens(home, R.id.pop_home_user_set_layouts));
	}

	@Test
	public void backClosesTheMenuFirstThenTwiceWithinTwoSecondsLeaves() throws InterruptedException {
		Activity home = homeLoggedOut();
		tap(home.findViewById(R.id.chess_home_tab));
		// Page 0 of the tab content is ChessHomeNewActivity, which is shown while Back is tested.
		Activity chess = page(home, 0);
		assertTrue(chess instanceof ChessHomeNewActivity);
		tap(home.findViewById(R.id.topbar_download_image));
		// Cleared so the null check proves the first Back, which only closes the menu, made no
		// toast.
		ShadowToast.reset();
		back(home);
		assertFalse(SlidingMenus.hasClickRight);
		assertFalse(home.findViewById(R.id.bt_login).isShown());
		assertNull(ShadowToast.getTextOfLatestToast());
		back(home);
		assertEquals(app.getString(R.string.click_exit), ShadowToast.getTextOfLatestToast());
		// Moving the looper 2000 ms alone does not close the two-second window; the real sleep
		// does. After that, the next Back only toasts again.
		AppStart.pass(2000);
		Thread.sleep(3000); // the window is closed by a java.util.Timer after 2 s of real time
		ShadowToast.reset();
		back(home);
		assertEquals(app.getString(R.string.click_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
		assertTrue(broadcast("com.gc.tabactivity_receiver"));
	}

	// ---- rules ----

	/** The first-start key holds the version: a later start goes home, a new version shows the guide and writes the defaults again. */
	@Test
	public void firstStartIsPerVersion() {
		Activity guide = AppStart.launch();
		tap(guide.findViewById(R.id.jump_login));
		// Skipping the guide clears the first-start key.
		assertFalse(sp.getBoolean("frist_start2", true));
		AppStart.next();
		// wifi_switch is turned off to tell whether the defaults get written again. A plain
		// relaunch goes home and keeps it off, while version 3 shows the guide and turns it back
		// on.
		sp.edit().putBoolean("wifi_switch", false).commit();
		assertTrue(AppStart.launch() instanceof HomeActivity);
		assertFalse(sp.getBoolean("wifi_switch", true));
		installedVersion(3);
		assertTrue(AppStart.launch() instanceof BootstrpViewPagerActivity);
		assertTrue(sp.getBoolean("wifi_switch", false));
	}

	/** No network: the settings dialog comes first and "no" goes on; no IMEI: a toast and no device_id. */
	@Test
	public void splashOfflineAsksForNetworkSettingsAndWithoutImeiToasts() {
		// No IMEI and no network at launch. UtilTools.netWorkDialog is static, so it is cleared
		// first.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		UtilTools.netWorkDialog = null;
		// Nothing opens while the network dialog waits; its right_btn goes on to the guide.
		assertNull(AppStart.launch());
		assertEquals(app.getString(R.string.imei_null), ShadowToast.getTextOfLatestToast());
		assertFalse(sp.contains("device_id"));
		Dialog d = dialog();
		assertEquals("网络异常，是否进行网络设置", text(d, R.id.secondTV));
		tap(d.findViewById(R.id.right_btn));
		assertTrue(AppStart.next() instanceof BootstrpViewPagerActivity);
	}

	/** A registered SIM phone gets account login; terms unticked toasts; the terms link opens the terms. */
	@Test
	public void guidePanelChecksTermsAndSendsARegisteredPhoneToLogin() {
		setPhone("13300000001");
		Activity guide = AppStart.launch();
		assertEquals(app.getString(R.string.account_login), text(guide, R.id.login_register));
		// The first tick unticks the terms, so the tap after it only toasts. The second tick ticks
		// them again, so the next tap opens LoginActivity.
		tick(guide.findViewById(R.id.cb_show_password));
		tap(guide.findViewById(R.id.login_register));
		assertEquals(app.getString(R.string.no_agree_pro), ShadowToast.getTextOfLatestToast());
		assertNull(AppStart.next());
		// The terms link opens PopWebActivity.
		tap(guide.findViewById(R.id.login_forget_pwd));
		assertEquals("PopWebActivity", AppStart.next().getClass().getSimpleName());
		tick(guide.findViewById(R.id.cb_show_password));
		tap(guide.findViewById(R.id.login_register));
		assertEquals("LoginActivity", AppStart.next().getClass().getSimpleName());
		assertFalse(sp.getBoolean("frist_start2", true));
	}

	/** One-tap login with the account stored on the SD card: a password under 6 toasts, a good one logs in (50080). */
	@Test
	public void guideOneTapLoginWithTheStoredAccount() {
		// The stored password "123" has 3 characters, under 6: the tap only toasts and
		// popgame_flag stays false. After "123456" is stored, the same tap logs in as id 1001.
		UserInfoStore.loginUserOrder("player1", "123");
		Activity guide = AppStart.launch();
		assertEquals(app.getString(R.string.onekey_login), text(guide, R.id.login_register));
		tap(guide.findViewById(R.id.login_register));
		assertEquals(app.getString(R.string.edittext_pass_failInput), ShadowToast.getTextOfLatestToast());
		assertFalse(sp.getBoolean("popgame_flag", false));
		UserInfoStore.loginUserOrder("player1", "123456");
		tap(guide.findViewById(R.id.login_register));
		assertEquals("1001", sp.getString("id", null));
		assertEquals("玩家一号", sp.getString("nick", null));
		assertTrue(AppStart.next() instanceof HomeActivity);
	}

	/** An installed version at or above version_low gets the optional dialog, whose update downloads and installs the app; below it, the forced one. */
	@Test
	public void updateDialogIsOptionalOrForcedByTheLowestVersion() {
		// Installed version 1 gets the optional dialog. Its right_btn starts an ACTION_VIEW on the
		// downloaded popgame_2.0.apk and leaves Home open.
		installedVersion(1);
		Activity home = homeLoggedOut();
		Dialog optional = dialog();
		assertEquals("发现新版本 2.0", ((TextView) optional.findViewById(R.id.firstTV)).getText().toString());
		assertEquals("暂不更新", text(optional, R.id.left_btn));
		tap(optional.findViewById(R.id.right_btn));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getDataString(), install.getDataString().endsWith("popgame_2.0.apk"));
		assertFalse(home.isFinishing());

		// Version 0 gets the forced dialog. Its custom_dialog_ll row is hidden, and Back on the
		// dialog finishes Home.
		installedVersion(0);
		home = homeLoggedOut();
		Dialog forced = dialog();
		assertEquals(View.GONE, forced.findViewById(R.id.custom_dialog_ll).getVisibility());
		assertEquals("立即更新", text(forced, R.id.left_btn2));
		forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppStart.settle();
		assertTrue(home.isFinishing());
	}

	/** Logged out, the menu's login opens the login page and the other entries ask to log in first. */
	@Test
	public void slideMenuLoggedOutAsksToLogIn() {
		Activity home = homeLoggedOut();
		tap(home.findViewById(R.id.topbar_download_image));
		// Logged out, the menu hides the user information. The message and avatar entries only
		// toast login_ago and start nothing.
		assertFalse(home.findViewById(R.id.lin_information).isShown());
		tap(home.findViewById(R.id.pop_home_user_message_layouts));
		assertEquals(app.getString(R.string.login_ago), ShadowToast.getTextOfLatestToast());
		// Reset so the next check is the avatar tap's own toast.
		ShadowToast.reset();
		tap(home.findViewById(R.id.pop_home_user_login_avatar_bnt));
		assertEquals(app.getString(R.string.login_ago), ShadowToast.getTextOfLatestToast());
		assertNull(AppStart.next());
		assertEquals("LoginActivity", opens(home, R.id.bt_login));
	}

	// ---- helpers ----

	private Activity homeLoggedOut() {
		// Reaches Home logged out by skipping the guide.
		Activity guide = AppStart.launch();
		tap(guide.findViewById(R.id.jump_login));
		return AppStart.next();
	}

	private Activity homeRegistered() {
		// One-tap register from the guide, then the activation dialog's left_btn2 leads to Home.
		tap(AppStart.launch().findViewById(R.id.login_register));
		tap(dialog().findViewById(R.id.left_btn2));
		return AppStart.next();
	}

	private static void tap(View v) {
		// performClick returns true only when a click listener ran, so tapping a view with nothing
		// attached fails here.
		assertTrue(v.performClick());
		AppStart.settle();
	}

	private static void tick(View checkBox) {
		// No return check here, since a check box's performClick toggles it whether or not a
		// listener is set.
		checkBox.performClick();
		AppStart.settle();
	}

	/** Back as Android sends it: down and up to the activity's window, no view focused (touch mode). */
	private static void back(Activity a) {
		// No focused view, so the key goes through the activity's own Back handling, as in touch
		// mode.
		assertNull(a.getCurrentFocus());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppStart.settle();
	}

	/** A finger flick across the guide's pager: to the next page (right to left) or back. */
	private static void swipe(Activity guide, boolean next) {
		View pager = guide.findViewById(R.id.ScrollLayout);
		// Next flicks from 90% to 10% of the width and back flicks the other way; with w = 480 the
		// finger goes from 432 to 48 at mid-height. The move comes at +50 ms and the lift at +100
		// ms.
		float w = pager.getWidth(), y = pager.getHeight() / 2f, from = next ? w * 0.9f : w * 0.1f, to = w - from;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
		// 1000 ms of looper time lets the work posted after the flick run before the dots are
		// checked.
		AppStart.pass(1000);
	}

	/** The last custom dialog on screen, or null. */
	private static Dialog dialog() {
		// Dialogs come in the order they were shown, so this keeps the last CustomDialog still
		// showing.
		Dialog shown = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomDialog && d.isShowing()) {
				shown = d;
			}
		}
		return shown;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The page a tab shows: 0 chess, 1 my game, 2 game hall (the order RadioGroupView adds them). */
	private static Activity page(Activity home, int index) {
		// The tab's container at this index holds a window whose content child has the embedded
		// activity as its context.
		ViewGroup content = ((ViewGroup) home.findViewById(R.id.tabcontent)).getChildAt(index).findViewById(android.R.id.content);
		return (Activity) content.getChildAt(0).getContext();
	}

	private static void assertPage(ViewGroup pages, int shown) {
		// Exactly the shown page is VISIBLE; the other two of the three must be GONE.
		for (int i = 0; i < 3; i++) {
			assertEquals("page " + i, i == shown ? View.VISIBLE : View.GONE, pages.getChildAt(i).getVisibility());
		}
	}

	private String opens(Activity a, int id) {
		tap(a.findViewById(id));
		Activity next = AppStart.next();
		// null when the tap started no activity.
		return next == null ? null : next.getClass().getSimpleName();
	}

	private void badge(String action, String msg) {
		// The receivers run in settle, so the badge has changed before the caller's check.
		app.sendBroadcast(new Intent(action).putExtra("msg", msg));
		AppStart.settle();
	}

	private static int imageRes(View imageView) {
		return shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	private boolean broadcast(String action) {
		// Matches any broadcast sent since the last clear of the recorded broadcasts.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private void setPhone(String phone) {
		// The SIM line number the app reads as the phone at registration and login.
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phone);
	}

	private void installedVersion(int versionCode) {
		// Changes the versionCode in Robolectric's package info, which the app reads for the
		// first-start key and the update check.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
	}
}
