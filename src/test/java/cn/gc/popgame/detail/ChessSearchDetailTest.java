/*
 * Drives the app from launch through the home screen into the chess tab, search and game detail
 * screens against the stub server, checking screen texts, dialogs, toasts, started services and
 * activities, and how many requests the server saw for each action code. home() gets past the
 * first-start guide and the offline dialog. chessTab() pulls the tab's embedded activity out of
 * the tab host by reflection. detail() opens a game through a search hot word. network() sets the
 * active network, so tests call it before any tap whose outcome depends on it. Request counts are
 * read just before an action and compared after it, so only that action's calls are counted.
 */
package cn.gc.popgame.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.download.InstallAppSuccessReceiver;
import cn.gc.popgame.start.AppStart;
import cn.gc.popgame.tools.cache.GcCache;
import cn.gc.popgame.ui.activity.RadioGroupView;
import cn.gc.popgame.utils.UtilTools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

/** The chess tab, search and the game detail screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ChessSearchDetailTest {

	/**
	 * Calls startServer before every return, so a test may ask for request counts at any point.
	 */
	private static GameServer server() {
		AppStart.startServer();
		return AppStart.server();
	}

	/** The home screen, through the guide on a first start and the network dialog when offline. */
	private static Activity home() {
		server();
		AppStart.device();
		UtilTools.netWorkDialog = null; // a new process: no dialog is left from an earlier start
		Activity first = AppStart.launch();
		// A null from launch means the no-network dialog came up instead of a screen; its right
		// button carries on to the next activity.
		if (first == null) {
			ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
			first = AppStart.next();
		}
		// Only the first-start guide has jump_login; on a later start this step is skipped and
		// first is already the home screen.
		if (first.findViewById(R.id.jump_login) != null) {
			first.findViewById(R.id.jump_login).performClick();
			first = AppStart.next();
		}
		return first;
	}

	/** The chess tab's page, embedded by the home screen's tab host. */
	private static Activity chessTab(Activity home) throws Exception {
		home.findViewById(R.id.chess_home_tab).performClick();
		AppStart.settle();
		// The fragment in center_frame keeps the tab pages in a private LocalActivityManager field
		// named manager, and the chess page is stored under the id PopHomeRankingActivity.
		// Renaming that field or that id breaks this helper.
		Object tabs = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.center_frame);
		Field manager = RadioGroupView.class.getDeclaredField("manager");
		manager.setAccessible(true);
		return ((LocalActivityManager) manager.get(tabs)).getActivity("PopHomeRankingActivity");
	}

	/** Wi-Fi (type), mobile data or, with -1, no network. */
	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type sets no active network, which the app treats as offline; any other value
		// gives a connected network of that type with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static Activity search(Activity home) {
		home.findViewById(R.id.topbar_search_button).performClick();
		return AppStart.next();
	}

	/** The names a list's adapter holds (rows may lie below the screen). */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Walks the adapter rather than the child views, so rows below the screen still count;
		// items that are not DownloadAppItem are skipped, and the trailing space is trimmed.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof DownloadAppItem) {
				sb.append(((DownloadAppItem) item).getName()).append(' ');
			}
		}
		return sb.toString().trim();
	}

	private static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns an empty string when no dialog was shown or the latest one is dismissed, so
		// assertions can compare exact strings.
		return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// isShown is true only when the view and all its ancestors are visible, so text in hidden
		// parts is left out.
		if (v instanceof TextView && v.isShown()) {
			sb.append('[').append(((TextView) v).getText()).append(']');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		AppStart.settle();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		AppStart.settle();
	}

	/** The detail screen of the game a search hot word opens: 0 game 1, 1 game 6, 3 game 5, 6 game 7. */
	private static Activity detail(Activity home, int hotWord) {
		((GridView) search(home).findViewById(R.id.hot_words_grid)).performItemClick(null, hotWord, hotWord);
		return AppStart.next();
	}

	/** Taps the login dialog's "log in now" and logs in as player1; the login screen then closes. */
	private static void logIn() {
		// A login dialog must already be showing; its left button opens the login activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		Activity login = AppStart.next();
		type(login, R.id.login_username_et, "player1");
		type(login, R.id.login_password_et, "123456");
		tap(login, R.id.login_ok);
		assertTrue(login.isFinishing());
	}

	@Test
	public void chessTabListsBoardGamesWithDownloadButtons() throws Exception {
		Activity chess = chessTab(home());
		ListView list = chess.findViewById(R.id.play_method_list_view);
		assertEquals("斗地主大师 欢乐麻将 中国象棋 德州扑克", names(list));
		assertTrue(AppStart.screen(chess), AppStart.screen(chess).contains("[欢乐麻将] [四川麻将、广东麻将多种玩法。] [下载]"));

		network(ConnectivityManager.TYPE_WIFI);
		// Taking the count before the tap shows the download button sends exactly one 50003
		// request. It then starts the download service with a DownloadAppItem whose URL points at
		// game7.
		int asked = server().requests("50003");
		list.getChildAt(1).findViewById(R.id.download_button).performClick();
		AppStart.settle();
		assertEquals(asked + 1, server().requests("50003"));
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcConstant.DOWNLOAD_SERVICE, download.getAction());
		DownloadAppItem item = (DownloadAppItem) download.getSerializableExtra(GcConstant.DOWNLOAD_ITEM);
		assertEquals("http://download.example/game/com.example.game7.apk", item.getGame_url());

		list.performItemClick(null, 3, 3);
		assertTrue(AppStart.screen(AppStart.next()).startsWith("GameDetailInfoActivity: [游戏详情] [德州扑克]"));
	}

	@Test
	public void chessListComesFromTheCacheWhenOffline() throws Exception {
		// Offline on the first open the error view shows; a tap on flush_view once mobile data is
		// on loads the list and hides the view.
		network(-1);
		Activity chess = chessTab(home());
		View error = chess.findViewById(R.id.pop_home_freeflow_error_views);
		assertEquals(View.VISIBLE, error.getVisibility());
		network(ConnectivityManager.TYPE_MOBILE);
		tap(chess, R.id.flush_view);
		assertEquals(View.GONE, error.getVisibility());

		network(-1);
		// Offline again, the next open still shows all four games with no new 50033 request, so
		// the list comes from what the earlier online load stored.
		int asked = server().requests("50033");
		chess = chessTab(home());
		assertEquals("斗地主大师 欢乐麻将 中国象棋 德州扑克", names((ListView) chess.findViewById(R.id.play_method_list_view)));
		assertEquals(View.GONE, chess.findViewById(R.id.pop_home_freeflow_error_views).getVisibility());
		assertEquals(asked, server().requests("50033"));
	}

	/** A cached first page that no longer parses is dropped, and the list comes from the server. */
	@Test
	public void chessListSkipsACorruptCache() throws Exception {
		// Stores a first-page entry cut off in the middle of its JSON, under the key the chess
		// list uses for page 1 of action 50033.
		GcCache.get(RuntimeEnvironment.getApplication()).put("50033_1", "{\"status\":1,");
		Activity chess = chessTab(home());
		assertEquals("斗地主大师 欢乐麻将 中国象棋 德州扑克", names((ListView) chess.findViewById(R.id.play_method_list_view)));
		// The hidden loading view shows that the load finished despite the bad entry.
		assertEquals(View.GONE, chess.findViewById(R.id.pop_home_freeflow_load_views).getVisibility());
	}

	@Test
	public void installedChessGameOpensAfterAVersionCheck() throws Exception {
		Activity chess = chessTab(home());
		network(ConnectivityManager.TYPE_WIFI);
		ListView list = chess.findViewById(R.id.play_method_list_view);
		list.getChildAt(1).findViewById(R.id.download_button).performClick();
		AppStart.settle();
		// the download service's work: the game is installed, and Android says so
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game7";
		game.versionName = "2.0.3";
		shadowOf(chess.getPackageManager()).installPackage(game);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game.packageName);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = game.packageName;
		main.activityInfo.name = "com.example.game7.Main";
		shadowOf(chess.getPackageManager()).addResolveInfoForIntent(launcher, main);
		// Robolectric registers manifest receivers without their data scheme, so the system's
		// PACKAGE_ADDED ("package:<name>") is handed to the app's receiver here
		new InstallAppSuccessReceiver().onReceive(chess, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game7")));
		AppStart.settle();
		// After the install broadcast the same row's button reads 打开.
		Button open = list.getChildAt(1).findViewById(R.id.download_button);
		assertEquals("打开", open.getText().toString());

		// Opening sends exactly one 50031 request and then starts an activity in the game's
		// package.
		int asked = server().requests("50031");
		open.performClick();
		AppStart.settle();
		assertEquals(asked + 1, server().requests("50031"));
		assertEquals("com.example.game7", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
	}

	@Test
	public void searchShowsHotWordsSuggestionsAndResults() {
		Activity home = home();
		Activity search = search(home);
		assertEquals("SearchResourceNewActivity: [三国] [斗地主] [跑酷] [消除] [破解] [赛车] [麻将] [塔防]", AppStart.screen(search));
		((GridView) search.findViewById(R.id.hot_words_grid)).performItemClick(null, 1, 1);
		assertTrue(AppStart.screen(AppStart.next()).startsWith("GameDetailInfoActivity: [游戏详情] [斗地主大师]"));

		// Typing alone, without the search button, already lists entries that contain the keyword.
		type(search, R.id.key_words, "三国");
		assertEquals("SearchResourceNewActivity: [三国] [三国英雄传] [塔防三国] [三国英雄传新手礼包] [三国英雄传至尊礼包] [三国英雄传资料片今日上线]",
				AppStart.screen(search));
		tap(search, R.id.search_button);
		assertTrue(AppStart.screen(search), AppStart.screen(search).matches(
				"SearchResourceNewActivity: \\[三国\\] \\[三国英雄传\\] .*\\[下载\\] \\[塔防三国\\] .*\\[下载\\]"));
		((ListView) search.findViewById(R.id.search_result_list_view)).performItemClick(null, 1, 1);
		assertTrue(AppStart.screen(AppStart.next()).startsWith("GameDetailInfoActivity: [游戏详情] [塔防三国]"));
	}

	@Test
	public void searchAsksOnlyForANewKeyword() {
		Activity search = search(home());
		// An empty keyword gets a toast and no 50030 request.
		int asked = server().requests("50030");
		tap(search, R.id.search_button);
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(asked, server().requests("50030"));

		type(search, R.id.key_words, "麻将");
		asked = server().requests("50030");
		tap(search, R.id.search_button);
		assertEquals(asked + 1, server().requests("50030"));
		// Searching the same keyword a second time sends no request, and the single result stays.
		tap(search, R.id.search_button);
		assertEquals(asked + 1, server().requests("50030"));
		assertEquals("欢乐麻将", names((ListView) search.findViewById(R.id.search_result_list_view)));
	}

	@Test
	public void gameDetailShowsScreenshotsGuidesCommentsGiftsAndHotline() {
		Activity detail = detail(home(), 0);
		String screen = AppStart.screen(detail);
		// Hot word 0 opens game 1; the header shows the date, version and size the server sent.
		assertTrue(screen, screen.startsWith("GameDetailInfoActivity: [游戏详情] [三国英雄传] [时间：2014-06-20] [版本：2.1.0] [大小：45.2M]"));
		assertTrue(screen, screen.contains("[三国题材角色扮演游戏，招募名将，征战天下。]"));
		ViewGroup shots = detail.findViewById(R.id.img_view);
		// Five screenshots; tapping the third opens the full-screen pager on item 2, the same
		// index.
		assertEquals(5, shots.getChildCount());
		shots.getChildAt(2).performClick();
		Activity full = AppStart.next();
		assertEquals(2, ((ViewPager) full.findViewById(R.id.show_img_full)).getCurrentItem());

		// Each tab tap changes the content below, which the screen texts check: guides, then
		// player messages, then a gift screen.
		tap(detail, R.id.play_method);
		assertTrue(AppStart.screen(detail).contains("[新手入门指南] [从创建角色到招募第一位名将。] [武将搭配攻略] [蜀国阵容的最佳组合。] [副本通关技巧]"));
		tap(detail, R.id.player_message);
		assertTrue(AppStart.screen(detail).matches(".*\\[赵云迷\\] \\[画面很精致，武将很多，推荐！\\].*"));
		tap(detail, R.id.get_gift_package);
		assertTrue(AppStart.screen(AppStart.next()).contains("[三国英雄传新手礼包]"));
		tap(detail, R.id.short_message);
		tap(detail, R.id.call_phone);
		// ACTION_DIAL opens the dialer with the tel: number filled in and does not place the call.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:010-55550123", dial.getAction() + " " + dial.getData());
	}

	@Test
	public void detailShowsLabelFlags() {
		ViewGroup flags = detail(home(), 1).findViewById(R.id.game_flag_line);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < flags.getChildCount(); i++) {
			TextView flag = flags.getChildAt(i).findViewById(R.id.show_game_flag_text);
			shown.append(flag.isEnabled() ? '+' : '-').append(flag.getText()).append(' ');
		}
		// + marks an enabled flag and - a disabled one; the trailing space in the check stops one
		// flag from matching the start of a longer one.
		for (String flag : "+玩游戏免流量 -下游戏免流量 +无病毒 -有广告 -有联网 -独家 +礼包".split(" ")) {
			assertTrue(shown.toString(), shown.toString().contains(flag + " "));
		}
		assertEquals(7, flags.getChildCount());
	}

	@Test
	public void detailDownloadAsksAboutMobileDataAndFreeFlow() {
		Activity home = home();
		Activity detail = detail(home, 1);
		network(ConnectivityManager.TYPE_MOBILE);
		// On mobile data the first tap asks before using data. After it is confirmed, the second
		// tap offers login for points, and that dialog's left button opens the free-flow
		// activation screen; no download service has started yet.
		tap(detail, R.id.progressBar);
		assertEquals("[当前不是WiFi网络，下载会消耗流量，是否继续？][确认][取消]", dialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		tap(detail, R.id.progressBar);
		assertTrue(dialog(), dialog().startsWith("[登录后下载游戏可获得积分]"));
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		assertEquals("FreeFlowActivatingActivity", AppStart.next().getClass().getSimpleName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// Game 7, through hot word 6, downloads on one tap while still on mobile data: one 50003
		// request and a service carrying item id 7.
		detail = detail(home, 6);
		int asked = server().requests("50003");
		tap(detail, R.id.progressBar);
		assertEquals(asked + 1, server().requests("50003"));
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("7", ((DownloadAppItem) download.getSerializableExtra(GcConstant.DOWNLOAD_ITEM)).getId());
	}

	@Test
	public void likeAsksALoggedOutUserToLogIn() {
		Activity detail = detail(home(), 3);
		TextView likes = detail.findViewById(R.id.nice_number);
		// The count is parsed before the taps so the +1 after login can be checked; the like
		// button is then disabled.
		int before = Integer.parseInt(likes.getText().toString());
		tap(detail, R.id.share_app);
		assertEquals("[登录后才能留言，是否现在登录？][立即登录][取消]", dialog());
		logIn();
		tap(detail, R.id.share_app);
		assertEquals(String.valueOf(before + 1), likes.getText().toString());
		assertFalse(detail.findViewById(R.id.share_app).isEnabled());
	}

	@Test
	public void playGuideOpensItsSignedPageWhichOpensTheGame() throws Exception {
		Activity detail = detail(home(), 0);
		tap(detail, R.id.play_method);
		tap(detail, R.id.get_play_method);
		Activity guides = AppStart.next();
		assertEquals("PlayMethodActivity: [游戏玩法] [新手入门指南] [从创建角色到招募第一位名将。] [武将搭配攻略] [蜀国阵容的最佳组合。] [副本通关技巧] [精英副本三星打法。] [资源获取大全] [元宝与银两的获取途径。]",
				AppStart.screen(guides));
		// The adapter holds one item more than the four guides shown.
		assertEquals(4, ((ListView) guides.findViewById(R.id.game_list_view)).getAdapter().getCount() - 1);
		((ListView) guides.findViewById(R.id.game_list_view)).performItemClick(null, 1, 1);
		Activity news = AppStart.next();
		assertEquals("NewsDetailActivity: [玩法详情]", AppStart.screen(news));
		WebView web = news.findViewById(R.id.show_news);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL carries action 50028, the guide id 102 as a whole parameter value, and a
		// 40-character signature.
		assertTrue(url, url.matches(".*a=50028.*") && url.matches(".*[?&]id=102(&.*|$)") && url.matches(".*&sign=\\w{40}.*"));
		String page;
		// Fetches the page outside the WebView; the \A delimiter makes the whole stream a single
		// token.
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			page = in.useDelimiter("\\A").next();
		}
		assertTrue(page, page.contains("<h2>武将搭配攻略</h2>") && page.contains("news_detail.gameDetail('1')"));
		// Calls the JavaScript bridge's gameDetail with "1", as the page's script does, and
		// expects game 1's detail screen.
		Object js = shadowOf(web).getJavascriptInterface("news_detail");
		Method gameDetail = js.getClass().getDeclaredMethod("gameDetail", String.class);
		gameDetail.setAccessible(true);
		gameDetail.invoke(js, "1");
		assertTrue(AppStart.screen(AppStart.next()).startsWith("GameDetailInfoActivity: [游戏详情] [三国英雄传]"));
	}

	@Test
	public void playerMessagesListAndPostAfterLogin() {
		Activity detail = detail(home(), 3);
		tap(detail, R.id.player_message);
		tap(detail, R.id.get_player_message);
		Activity messages = AppStart.next();
		assertTrue(AppStart.screen(messages), AppStart.screen(messages).matches(
				"PlayerMessageActivity: \\[玩家留言\\] \\[水果消消乐\\] .*\\[消消乐达人\\] \\[停不下来，第120关好难。\\] \\[发表\\]"));
		// Input made only of spaces, a newline and a tab counts as empty: a toast, and no login
		// prompt.
		type(messages, R.id.player_message_input, " \n\t ");
		tap(messages, R.id.publish_message);
		assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
		// Real text while logged out brings up the login prompt; after logIn the post succeeds and
		// the message appears under the player's name.
		type(messages, R.id.player_message_input, "第二十关 也不简单");
		tap(messages, R.id.publish_message);
		assertEquals("[登录后才能评论哦~][立即登录][取消]", dialog());
		logIn();
		tap(messages, R.id.publish_message);
		assertTrue(ShadowToast.showedToast("留言成功"));
		assertTrue(AppStart.screen(messages), AppStart.screen(messages).contains("[玩家一号] [第二十关 也不简单]"));
	}

	/** The message input drops a symbol (⚡) alone, not the character after it. */
	@Test
	public void playerMessageInputDropsASymbolAlone() {
		Activity detail = detail(home(), 3);
		tap(detail, R.id.player_message);
		tap(detail, R.id.get_player_message);
		Activity messages = AppStart.next();
		// The symbol sits between two words; the field drops it but keeps 也, the character after
		// it.
		type(messages, R.id.player_message_input, "第二十关⚡也不简单");
		assertEquals("第二十关也不简单", ((EditText) messages.findViewById(R.id.player_message_input)).getText().toString());
	}

	@Test
	public void shareNeedsAClientForWeChatAndGivesPointsForWeibo() {
		Activity detail = detail(home(), 1);
		tap(detail, R.id.topbar_download_image);
		Activity share = AppStart.next();
		assertEquals("ShareActivity: [分享到微信朋友圈] [分享到新浪微博]", AppStart.screen(share));
		// The first share target, with no client installed, gives a toast; the second succeeds
		// while logged out but adds no points.
		tap(share, R.id.share_wecat_ll);
		assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
		tap(detail, R.id.topbar_download_image);
		tap(AppStart.next(), R.id.share_sina_ll);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// Tapping share_app while logged out opens the login dialog that logIn needs.
		tap(detail, R.id.share_app);
		logIn();
		// Once logged in, a share sends one 50059 request and the toast reports 10 added points.
		int asked = server().requests("50059");
		tap(detail, R.id.topbar_download_image);
		tap(AppStart.next(), R.id.share_sina_ll);
		assertEquals(asked + 1, server().requests("50059"));
		assertEquals("分享成功，增加10积分", ShadowToast.getTextOfLatestToast());
	}
}
