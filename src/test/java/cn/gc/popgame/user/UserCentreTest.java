/*
 * Exercises the user centre under Robolectric: messages with paging and delete mode, settings
 * switches stored in SharedPreferences, the update check, Wi-Fi-only download gating, feedback
 * checks, the about and web pages, URL signing and free-flow activation. It also holds the static
 * helpers that GiftPackTest imports. serve and unserve wrap a stub game server reached through the
 * HTTP proxy properties. home, login, settings and freeFlow walk the app to a screen, while open,
 * front and later drive activity lifecycles and time. find, row, rows, tap, more, dialogButton and
 * page read or tap views. home must run before login, which brings homeScreen back to the front.
 */
package cn.gc.popgame.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.start.AppStart;
import cn.gc.popgame.ui.activity.BindPhoneActivity;
import cn.gc.popgame.ui.activity.FreeFlowActivatingActivity;
import cn.gc.popgame.ui.activity.NewRegisterActivity;
import cn.gc.popgame.ui.activity.PopWebActivity;
import cn.gc.popgame.ui.view.SlidingMenus;

import java.security.MessageDigest;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

/** Messages, settings, feedback, about, web pages and free-flow activation, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	/**
	 * Static so the stub can be reached from test bodies, as updateCheckUsesStoredAnswer does when
	 * it publishes a version.
	 */
	static GameServer server;

	@Before
	public void start() {
		server = serve();
	}

	@After
	public void stop() {
		unserve(server);
	}

	@Test
	public void messages() {
		Activity home = home();
		login(home, "player1");
		// player1 starts with one unread message.
		assertEquals("1", text(home, R.id.tv_message_count));
		home.findViewById(R.id.pop_home_user_message_layouts).performClick();
		ActivityController<Activity> screen = open();
		Activity news = screen.get();
		ListView list = (ListView) news.findViewById(R.id.example_lv_list);
		// The first page shows 20 of the 22 messages. One more tap loads the last 2, and after
		// that the footer button is hidden.
		assertEquals(20, rows(list));
		more(list);
		assertEquals(22, rows(list));
		assertFalse(more(list));
		// the newest, unread, opens to its whole text and is marked read
		tap(list, 0);
		TextView first = (TextView) row(list, 0).findViewById(R.id.detail_message_info);
		assertTrue(first.getText().toString().startsWith("欢迎加入游戏中心"));
		// Opening a message lifts its line limit to 1000, so the whole text shows.
		assertEquals(1000, first.getMaxLines());
		// delete mode, two selected, deleted
		news.findViewById(R.id.topbar_download_image).performClick();
		tap(list, 1);
		tap(list, 2);
		news.findViewById(R.id.topbar_download_image).performClick();
		AppStart.settle();
		assertEquals(str(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(20, rows(list));
		// leaving refreshes the profile: no unread left; the server keeps 20
		news.findViewById(R.id.topbar_left_layout).performClick();
		// Tearing the screen down and settling lets the profile refresh that clears the unread
		// badge complete.
		screen.pause().stop().destroy();
		AppStart.settle();
		assertEquals(View.GONE, home.findViewById(R.id.tv_message_count).getVisibility());
		home.findViewById(R.id.pop_home_user_message_layouts).performClick();
		list = (ListView) AppStart.next().findViewById(R.id.example_lv_list);
		assertEquals(20, rows(list));
		assertFalse(more(list));
	}

	@Test
	public void deleteModeNeedsMessages() {
		Activity home = home();
		login(home, "player1");
		home.findViewById(R.id.pop_home_user_message_layouts).performClick();
		Activity news = AppStart.next();
		ListView list = (ListView) news.findViewById(R.id.example_lv_list);
		more(list);
		View manage = news.findViewById(R.id.topbar_download_image), cancel = news.findViewById(R.id.topbar_search_button);
		manage.performClick();
		assertEquals(View.VISIBLE, cancel.getVisibility());
		// Checks every one of the 22 rows, so the delete empties the list.
		for (int i = 0; i < 22; i++) {
			tap(list, i);
		}
		manage.performClick();
		AppStart.settle();
		assertEquals(0, rows(list));
		cancel.performClick();
		// With no messages left, the manage button no longer enters delete mode, so cancel stays
		// hidden.
		manage.performClick();
		assertEquals(View.GONE, cancel.getVisibility());
		// the server has none left either
		news.findViewById(R.id.topbar_left_layout).performClick();
		home.findViewById(R.id.pop_home_user_message_layouts).performClick();
		assertEquals(0, rows((ListView) AppStart.next().findViewById(R.id.example_lv_list)));
		assertEquals(str(R.string.no_message), ShadowToast.getTextOfLatestToast());
	}

	/** Delete with nothing checked sends nothing: reading a message afterwards shows no delete toast. */
	@Test
	public void deleteWithNothingCheckedThenReadingShowsNoDeleteToast() {
		Activity home = home();
		login(home, "player1");
		home.findViewById(R.id.pop_home_user_message_layouts).performClick();
		Activity news = AppStart.next();
		ListView list = (ListView) news.findViewById(R.id.example_lv_list);
		news.findViewById(R.id.topbar_download_image).performClick();
		// Enter delete mode, then press again with nothing checked, and cancel; the later tap only
		// opens a message.
		news.findViewById(R.id.topbar_download_image).performClick();
		AppStart.settle();
		news.findViewById(R.id.topbar_search_button).performClick();
		tap(list, 0); // the newest, unread, is marked read
		// showedToast looks at every toast shown so far, not only the latest, so no delete_success
		// may appear anywhere.
		assertFalse(ShadowToast.showedToast(str(R.string.delete_success)));
		assertEquals(20, rows(list));
	}

	@Test
	public void settings() {
		Activity settings = settings(home());
		SharedPreferences sp = prefs();
		// Parallel arrays: the settings row, the preference key it flips, and that key's value
		// after the first start.
		int[] rows = { R.id.wifi_layout, R.id.download_install_layout, R.id.root_layout, R.id.delete_layout, R.id.game_update_layout };
		String[] keys = { "wifi_switch", "notify_switch", "root_switch", "autodetel_switch", "updatenotify_switch" };
		boolean[] firstStart = { true, true, false, true, true };
		for (int i = 0; i < rows.length; i++) {
			// The default passed is the opposite of the expected value, so a missing key fails the
			// assertion instead of passing by default.
			assertEquals(keys[i], firstStart[i], sp.getBoolean(keys[i], !firstStart[i]));
			settings.findViewById(rows[i]).performClick();
			assertEquals(keys[i], !firstStart[i], sp.getBoolean(keys[i], firstStart[i]));
			// Each row tap waits a second, because taps within 800 ms are refused.
			later();
		}
		// a second tap within 800 ms is refused
		settings.findViewById(R.id.wifi_layout).performClick();
		settings.findViewById(R.id.wifi_layout).performClick();
		assertEquals(str(R.string.not_too_much), ShadowToast.getTextOfLatestToast());
		assertTrue(sp.getBoolean("wifi_switch", false));
	}

	@Test
	public void updateCheckUsesStoredAnswer() {
		Activity settings = settings(home());
		// a version published after the start is not known until the next start
		server.publishApp("3", "3.0");
		// The check uses the answer stored at start, so it still reports the newest version.
		settings.findViewById(R.id.rl_refresh).performClick();
		assertEquals(str(R.string.version_newest), ShadowToast.getTextOfLatestToast());
		// A fresh start learns of the new version. Its dialog is closed with the left button
		// before the settings check is retried.
		AppStart.launch();
		dialogButton(R.id.left_btn).performClick();
		later();
		settings.findViewById(R.id.rl_refresh).performClick();
		assertEquals("发现新版本 3.0", dialogText(R.id.firstTV));
		// The right button downloads the package and then opens it with ACTION_VIEW from the
		// download folder.
		dialogButton(R.id.right_btn).performClick();
		AppStart.settle();
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith("/POPGameCenter/download/popgame_2.0.apk"));
	}

	@Test
	public void wifiOnlySwitchGatesDownloads() {
		Activity home = home();
		// Wi-Fi only (the first start's setting): a download on mobile data asks first and starts nothing
		find(home, R.id.tv_gift).performClick();
		Activity gifts = AppStart.next();
		// Row 3 of the gift centre is the game whose list is used here.
		tap((ListView) find(gifts, R.id.game_gift_package_listviews), 3);
		Activity list = AppStart.next();
		assertEquals("天龙online", text(list, R.id.game_name));
		list.findViewById(R.id.progressBar).performClick();
		AppStart.settle();
		assertEquals(str(R.string.setting_wifi_download), dialogText(R.id.secondTV));
		assertEquals(null, shadowOf(app()).getNextStartedService());
		// switched off in the settings, the same tap downloads
		settings(home).findViewById(R.id.wifi_layout).performClick();
		list.findViewById(R.id.progressBar).performClick();
		AppStart.settle();
		assertEquals(GcConstant.DOWNLOAD_SERVICE, shadowOf(app()).getNextStartedService().getAction());
	}

	@Test
	public void feedback() {
		Activity home = home();
		login(home, "player1");
		Activity settings = settings(home);
		settings.findViewById(R.id.rl_suggest).performClick();
		Activity feedback = AppStart.next();
		type(feedback, R.id.person_feedback_idea_et, "希望增加更多棋牌游戏");
		type(feedback, R.id.person_feedback_address_et, "player1@example.com");
		feedback.findViewById(R.id.person_feedback_ok).performClick();
		AppStart.settle();
		assertEquals("发送反馈成功，增加10积分", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// A sent feedback closes both the feedback screen and the settings screen under it.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void feedbackContactRules() {
		settings(home()).findViewById(R.id.rl_suggest).performClick();
		Activity feedback = AppStart.next();
		// Whitespace alone counts as no idea.
		type(feedback, R.id.person_feedback_idea_et, "   ");
		feedback.findViewById(R.id.person_feedback_ok).performClick();
		assertEquals(str(R.string.no_you_idea), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.person_feedback_idea_et, "下载速度可以再快一些");
		// Each of these contacts is refused with the same toast, and nothing is sent.
		for (String contact : new String[] { "qq12345", "12300000001", "1330000000" }) {
			type(feedback, R.id.person_feedback_address_et, contact);
			feedback.findViewById(R.id.person_feedback_ok).performClick();
			assertEquals(contact, str(R.string.feedback_phone_fail), ShadowToast.getTextOfLatestToast());
		}
		// Settle to show that no request went out that could have closed the screen.
		AppStart.settle();
		assertFalse(feedback.isFinishing());
		// a phone number is a contact; so is none
		type(feedback, R.id.person_feedback_address_et, "13300000099");
		feedback.findViewById(R.id.person_feedback_ok).performClick();
		AppStart.settle();
		// Logged out, success shows a plain thanks rather than the points message seen in
		// feedback.
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void about() {
		settings(home()).findViewById(R.id.rl_about).performClick();
		assertEquals("版本号：2.0", text(AppStart.next(), R.id.tv_version));
	}

	@Test
	public void webPages() {
		// launch returns the guide screen; its forget-password link opens the service terms page.
		Activity guide = AppStart.launch();
		guide.findViewById(R.id.login_forget_pwd).performClick();
		Activity terms = AppStart.next();
		assertEquals(str(R.string.sevice_text), text(terms, R.id.topbar_center_text));
		// The type query parameter tells the web page which content to show.
		assertEquals("0", page(terms, R.id.popweb_webview).getQueryParameter("type"));
		// Skip the guide to reach home, then open help from the settings.
		guide.findViewById(R.id.jump_login).performClick();
		settings(AppStart.next()).findViewById(R.id.rl_help).performClick();
		Activity help = AppStart.next();
		assertTrue(help instanceof PopWebActivity);
		assertEquals(str(R.string.use_help), text(help, R.id.topbar_center_text));
		assertEquals("2", page(help, R.id.popweb_webview).getQueryParameter("type"));
	}

	@Test
	public void signedUrls() {
		Activity home = home();
		// The secret stored at start must be present, or the signature check would mean nothing.
		String secret = prefs().getString("secret", "");
		assertFalse(secret.isEmpty());
		settings(home).findViewById(R.id.rl_help).performClick();
		assertSigned(page(AppStart.next(), R.id.popweb_webview), secret);
		FreeFlowActivatingActivity freeFlow = freeFlow(home);
		later();
		// The account text opens the terms page, and its URL also carries the stored ss_id.
		freeFlow.findViewById(R.id.new_activating_account_text).performClick();
		Uri terms = page(AppStart.next(), R.id.activating_service_layout);
		assertSigned(terms, secret);
		assertEquals(prefs().getString("ss_id", ""), terms.getQueryParameter("ss_id"));
	}

	@Test
	public void freeFlowActivation() {
		Activity home = home();
		login(home, "player2");
		FreeFlowActivatingActivity freeFlow = freeFlow(home);
		// The areas come from the stub server's free-flow data for player2.
		assertEquals("河北    北京", text(freeFlow, R.id.dianxin_area));
		assertEquals("天津", text(freeFlow, R.id.liantong_area));
		TextView activate = (TextView) freeFlow.findViewById(R.id.freeflow_activating_account_bnt_layout);
		activate.performClick();
		AppStart.settle();
		assertEquals(str(R.string.active_free_flow), activate.getText().toString());
		assertFalse(activate.isEnabled());
		// Activation stores the flag and the ownership place in the app's preferences.
		assertEquals("1", prefs().getString("is_activation", ""));
		assertEquals("北京", prefs().getString("Ownership_place", ""));
		assertEquals("激活成功，您已获得免流量特权", dialogText(R.id.secondTV));
	}

	@Test
	public void freeFlowActivationChecks() {
		Activity home = home();
		FreeFlowActivatingActivity freeFlow = freeFlow(home);
		View activate = freeFlow.findViewById(R.id.freeflow_activating_account_bnt_layout);
		CheckBox terms = (CheckBox) freeFlow.findViewById(R.id.new_activating_account_image_id);
		// Unticking the terms box refuses activation with a toast.
		terms.setChecked(false);
		activate.performClick();
		assertEquals(str(R.string.please_agree_protorol), ShadowToast.getTextOfLatestToast());
		terms.setChecked(true);
		// Wait, because the screen refuses a second tap that comes too soon.
		later();
		activate.performClick();
		// Logged out, activation sends the user to registration.
		assertEquals(NewRegisterActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// logged in without a phone: bind one first
		freeFlow.finish();
		// player3 is an account without a phone number.
		login(home, "player3");
		freeFlow = freeFlow(home);
		freeFlow.findViewById(R.id.freeflow_activating_account_bnt_layout).performClick();
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- the app's start and a user's taps ----

	/** A fresh server replacement for each test (claims, deletes and logins stay in it), the proxy pointing at it. */
	static GameServer serve() {
		// The port is read back from the server, so the proxy properties follow whichever port it
		// bound.
		GameServer s = GameServer.start(0);
		// The standard proxy properties route the app's HTTP requests to the stub.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
		AppStart.device();
		return s;
	}

	static void unserve(GameServer s) {
		s.stop();
		if (AppStart.server() != null) {
			AppStart.startServer();
		}
	}

	/**
	 * Set by home and brought back to the front by login; calling login before home has run leaves
	 * it null.
	 */
	static ActivityController<Activity> homeScreen;

	/** From the launcher through the guide's skip to the home screen. */
	static Activity home() {
		AppStart.launch().findViewById(R.id.jump_login).performClick();
		homeScreen = open();
		return homeScreen.get();
	}

	/** The screen comes to the front again, as when the one above it closes. */
	static void front(ActivityController<Activity> screen) {
		// Replays the lifecycle of a screen uncovered when the one above it closes, then settles
		// whatever the screen requests on resume.
		screen.pause().stop().restart().resume();
		AppStart.settle();
	}

	/** Lets a second pass between taps: some screens refuse taps that come within 800 ms or 1 s by the wall clock. */
	static void later() {
		try {
			// A real sleep, because the tap guards compare wall-clock times. An interrupt is
			// rethrown unchecked.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The top bar's user button opens the user centre (unless open); its login button, the login screen; then back home. */
	static void login(Activity home, String user) {
		// SlidingMenus.hasClickRight is a static flag, so its state carries over between calls
		// inside a test.
		if (!SlidingMenus.hasClickRight) {
			home.findViewById(R.id.pop_gamehall_topbar).findViewById(R.id.topbar_download_image).performClick();
		}
		home.findViewById(R.id.bt_login).performClick();
		Activity login = AppStart.next();
		type(login, R.id.login_username_et, user);
		type(login, R.id.login_password_et, "123456");
		login.findViewById(R.id.login_ok).performClick();
		AppStart.settle();
		// Drops intents queued by the login, so that the next open or AppStart.next does not pick
		// them up.
		shadowOf(app()).clearNextStartedActivities();
		// The login screen ran on top of home, so home is brought back through its lifecycle to
		// show the logged-in state.
		front(homeScreen);
	}

	/** The user centre's settings row; time passes before the first tap there (taps within 800 ms are refused). */
	static Activity settings(Activity home) {
		home.findViewById(R.id.pop_home_user_set_layouts).performClick();
		Activity settings = AppStart.next();
		later();
		return settings;
	}

	/** The recommend page's banner of type 5 (the fifth of the catalogue's banners there) opens free-flow activation. */
	static FreeFlowActivatingActivity freeFlow(Activity home) {
		android.widget.AdapterView<?> banner = (android.widget.AdapterView<?>) find(home, R.id.adgallery);
		// Clicks adapter position 4 with id 4 and no view, which is the fifth banner.
		banner.performItemClick(null, 4, 4);
		FreeFlowActivatingActivity freeFlow = (FreeFlowActivatingActivity) AppStart.next();
		later();
		return freeFlow;
	}

	/** Like AppStart.next(), keeping the controller for the screen's later lifecycle. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> open() {
		Intent intent = null;
		// Drains the queue of started intents and keeps the last one that names a component,
		// skipping implicit ones. If none has a component, intent stays null.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			intent = i.getComponent() != null ? i : intent;
		}
		try {
			ActivityController<Activity> c = Robolectric.buildActivity(
					(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			AppStart.settle();
			return c;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The shown view with this id, looking into embedded activities' windows too. */
	static View find(Activity activity, int id) {
		return find(activity.getWindow().getDecorView(), id);
	}

	private static View find(View view, int id) {
		// Hidden subtrees are skipped, so an id that also sits on a hidden tab is not returned.
		// The search is depth first and returns the first shown match.
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A list row as the list shows it. */
	static View row(ListView list, int position) {
		// getView with no view to reuse builds a new row. Its clicks reach the adapter's
		// listeners, but it is not the row attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	static int rows(ListView list) {
		// getCount includes footers such as the "more" button, so they are taken off.
		return list.getCount() - list.getFooterViewsCount();
	}

	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		AppStart.settle();
	}

	/** Taps the list's "more" footer if it shows; false when it does not. */
	static boolean more(ListView list) {
		// The footer sits at the last adapter position, and its button is the footer's first
		// child.
		View button = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		if (button.getVisibility() != View.VISIBLE) {
			return false;
		}
		button.performClick();
		AppStart.settle();
		return true;
	}

	/** The view with this id on the last dialog still showing that has one. */
	static View dialogButton(int id) {
		// Searches newest first, skipping dismissed dialogs, so an older dialog still showing with
		// the same id is found only if no newer one has it.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			android.app.Dialog dialog = ShadowDialog.getShownDialogs().get(i);
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog.findViewById(id);
			}
		}
		return null;
	}

	static String dialogText(int id) {
		return ((TextView) dialogButton(id)).getText().toString();
	}

	/** The URL a screen's web view was given (web views fetch nothing here). */
	static Uri page(Activity activity, int webView) {
		// Reads the last URL the shadow web view was asked to load.
		return Uri.parse(shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl());
	}

	/** sign is the SHA-1 of the other parameters, sorted, as "k=v&k=v", followed by the secret from 50100. */
	static void assertSigned(Uri url, String secret) {
		// A TreeMap keeps the keys sorted, which gives the signed string its order. A repeated key
		// contributes only its first value.
		TreeMap<String, String> params = new TreeMap<String, String>();
		for (String key : url.getQueryParameterNames()) {
			params.put(key, url.getQueryParameter(key));
		}
		String sign = params.remove("sign");
		assertNotNull(url.toString(), sign);
		assertEquals("50081", params.get("a"));
		StringBuilder text = new StringBuilder();
		for (String key : params.keySet()) {
			// For example, with params a=50081 and b=x, the signed text is "a=50081&b=x", and the
			// secret is appended before hashing.
			text.append(text.length() > 0 ? "&" : "").append(key).append('=').append(params.get(key));
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest((text + secret).getBytes("UTF-8"))) {
				// Each byte becomes two lowercase hex digits, giving 40 characters for SHA-1.
				hex.append(String.format("%02x", b & 0xff));
			}
			assertEquals(url.toString(), hex.toString(), sign);
		} catch (Exception e) {
			// Checked exceptions from the digest or the encoding are reported as a test failure.
			throw new AssertionError(e);
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// The app's private preferences file "popgame", where the settings, the secret and the
		// activation flags are read from.
		return app().getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}

	static String str(int id) {
		return app().getString(id);
	}
}
