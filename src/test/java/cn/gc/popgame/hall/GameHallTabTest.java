package cn.gc.popgame.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.beans.SpecialBean;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.start.AppStart;
import cn.gc.popgame.ui.activity.GameListActivity;
import cn.gc.popgame.ui.activity.GameListNewActivity;
import cn.gc.popgame.ui.activity.SpecialListNewActivity;

import java.lang.reflect.Method;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The game-hall tab (recommend, ranking, categories, free flow), lists, specials and the web event page. */
@RunWith(RobolectricTestRunner.class)
public class GameHallTabTest {

	/** The recommend page's feed shows the server's entries; its rows open a game, a special or a news page. */
	@Test
	public void recommendFeedRowsOpenGameSpecialAndNews() {
		Activity home = home();
		AdapterView<?> feed = (AdapterView<?>) find(home, R.id.pop_home_recommend_xlistviews);
		String rows = rows(feed);
		assertTrue(rows, rows.startsWith("1: [三国英雄传] [1280] [45.2M]"));
		assertTrue(rows, rows.contains("20: [天龙online]"));
		tap(feed, 1);
		Intent game = started();
		assertEquals("cn.gc.popgame.ui.activity.GameDetailInfoActivity", game.getComponent().getClassName());
		assertEquals("1", game.getStringExtra("id"));
		tap(feed, 2);
		Activity special = AppStart.next();
		assertTrue(AppStart.screen(special), AppStart.screen(special).contains("[暑期必玩]"));
		tap(feed, 4);
		Intent news = started();
		assertEquals("cn.gc.popgame.ui.activity.NewsDetailActivity", news.getComponent().getClassName());
		assertEquals("1", news.getStringExtra("news_url"));
		find(home, R.id.tv_gift).performClick();
		assertEquals("cn.gc.popgame.ui.activity.GiftPackageNewActivity", started().getComponent().getClassName());
		find(home, R.id.tv_crack).performClick();
		Activity crack = AppStart.next();
		assertTrue(AppStart.screen(crack), AppStart.screen(crack).contains("[破解游戏]") && firstRow(crack).startsWith("[愤怒的小鸟破解版]"));
	}

	/** A news page's video link hands its address to the system's player; the first page already has the bridge. */
	@Test
	@Config(shadows = BridgeAtFirstPage.class)
	public void newsPageVideoOpensThePlayer() throws Exception {
		Activity home = home();
		tap((AdapterView<?>) find(home, R.id.pop_home_recommend_xlistviews), 4);
		Activity news = AppStart.next();
		WebView web = news.findViewById(R.id.show_news);
		assertNotNull(((BridgeAtFirstPage) Shadow.extract(web)).bridges.get("news_detail"));
		String page;
		try (Scanner in = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
			page = in.useDelimiter("\\A").next();
		}
		Matcher video = Pattern.compile("news_detail\\.playVideo\\('([^']+)'\\)").matcher(page);
		assertTrue(page, video.find());
		Object js = shadowOf(web).getJavascriptInterface("news_detail");
		Method playVideo = js.getClass().getDeclaredMethod("playVideo", String.class);
		playVideo.setAccessible(true);
		playVideo.invoke(js, video.group(1));
		Intent player = started();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("http://video.example/sgyx/chibi.mp4", player.getDataString());
		assertEquals("video/*", player.getType());
	}

	/** Paging end: "more" loads the next page until the total (25) is reached, then the footer goes. */
	@Test
	public void recommendFeedLoadsMoreUntilTheTotal() {
		Activity home = home();
		AdapterView<?> feed = (AdapterView<?>) find(home, R.id.pop_home_recommend_xlistviews);
		View more = more(feed);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		AppStart.settle();
		String rows = rows(feed);
		assertTrue(rows, rows.contains("21: [泡泡龙]") && rows.endsWith("25: [钢琴块] [470] [9.8M] [别踩白块，挑战手速极限。] [下载]\n"));
		assertEquals(View.GONE, more.getVisibility());
	}

	/** Banner taps route by type: game, special, gift, news, free-flow activation, web page; a local action toasts. */
	@Test
	public void bannerTapsRouteByType() {
		Activity home = home();
		AdapterView<?> banner = banner(home);
		assertEquals(7, banner.getAdapter().getCount());
		String[] screens = {"GameDetailInfoActivity", "SpecialListNewActivity", "GiftsPackageActivity",
				"NewsDetailActivity", "FreeFlowActivatingActivity", "CommonActiviteIntroduced"};
		for (int i = 0; i < screens.length; i++) {
			tap(banner, i);
			assertEquals("cn.gc.popgame.ui.activity." + screens[i], started().getComponent().getClassName());
		}
		tap(banner, 6);
		assertNull(started());
		assertEquals(home.getString(R.string.wait_no_open), ShadowToast.getTextOfLatestToast());
	}

	/** Offline at the start the recommend page shows the error view; its retry, back online, loads the feed. */
	@Test
	public void recommendOfflineShowsErrorViewAndRetries() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		AppStart.startServer();
		AppStart.device();
		Activity guide = AppStart.launch();
		shadowOf(cm).setActiveNetworkInfo(null);
		guide.findViewById(R.id.jump_login).performClick();
		Activity home = AppStart.next();
		View error = find(home, R.id.pop_home_recommend_error_views);
		AdapterView<?> feed = (AdapterView<?>) find(home, R.id.pop_home_recommend_xlistviews);
		assertEquals(View.VISIBLE, error.getVisibility());
		find(error, R.id.flush_view).performClick();
		assertEquals(home.getString(R.string.net_fail), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		find(error, R.id.flush_view).performClick();
		AppStart.settle();
		assertEquals(View.GONE, error.getVisibility());
		assertTrue(rows(feed).startsWith("1: [三国英雄传]"));
	}

	/** The ranking tab shows the rank types as buttons and the list of the one checked. */
	@Test
	public void rankingTabListsEachRank() {
		later(); // the page's last switch time is static: an earlier test's start must not be within 500 ms
		Activity home = home();
		find(home, R.id.pop_text2).performClick();
		Activity ranking = page(home, R.id.rank_title_layout);
		AppStart.pass(1000);
		assertTrue(AppStart.screen(ranking), AppStart.screen(ranking).contains("[热门榜] [新游榜] [飙升榜] [单机榜] [1] [斗地主大师]"));
		ViewGroup ranks = (ViewGroup) find(home, R.id.rank_title_layout);
		later(); // the page ignores a switch within 500 ms (wall clock) of the last one
		ranks.getChildAt(1).performClick();
		AppStart.pass(1000);
		String rows = rows((AdapterView<?>) find(home, R.id.pop_home_ranking_xlistviews));
		assertTrue(rows, rows.startsWith("0: [1] [王者战记]") && rows.contains("8: [9] [仙侠奇缘]") && !rows.contains("9:"));
	}

	/** Two rank switches within 500 ms: the list of the rank checked last loads. */
	@Test
	public void rankingTabQuickSwitchListsTheRankCheckedLast() {
		later();
		Activity home = home();
		find(home, R.id.pop_text2).performClick();
		AppStart.pass(1000);
		ViewGroup ranks = (ViewGroup) find(home, R.id.rank_title_layout);
		later();
		ranks.getChildAt(1).performClick();
		ranks.getChildAt(2).performClick();
		AppStart.pass(1000);
		String rows = rows((AdapterView<?>) find(home, R.id.pop_home_ranking_xlistviews));
		assertTrue(rows, rows.startsWith("0: [1] [天天跑酷]") && rows.contains("5: [6] [三国英雄传]") && !rows.contains("6:"));
	}

	/** The rank list fails offline and shows the error view; its retry, back online, loads the checked rank. */
	@Test
	public void rankingListOfflineShowsErrorViewAndRetries() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		Activity home = home();
		find(home, R.id.pop_text2).performClick();
		shadowOf(cm).setActiveNetworkInfo(null);
		AppStart.pass(1000);
		View error = find(home, R.id.pop_home_ranking_error_views);
		assertEquals(View.VISIBLE, error.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		find(error, R.id.flush_view).performClick();
		AppStart.settle();
		assertEquals(View.GONE, error.getVisibility());
		assertTrue(rows((AdapterView<?>) find(home, R.id.pop_home_ranking_xlistviews)).startsWith("0: [1] [斗地主大师]"));
	}

	/** The categories tab shows the grid; a category opens its games. */
	@Test
	public void categoryOpensItsGames() {
		Activity home = home();
		find(home, R.id.pop_text3).performClick();
		AdapterView<?> grid = (AdapterView<?>) find(home, R.id.pop_home_classification_gridview);
		assertEquals(11, grid.getAdapter().getCount());
		tap(grid, 10);
		Activity list = AppStart.next();
		assertTrue(AppStart.screen(list), AppStart.screen(list).contains("[破解游戏]"));
		String rows = rows((AdapterView<?>) list.findViewById(R.id.play_method_list_view));
		assertTrue(rows, rows.startsWith("0: [愤怒的小鸟破解版]") && rows.contains("1: [植物大战僵尸破解版]") && !rows.contains("2:"));
	}

	/** List type by extras: GameListActivity maps states/type/id to 50007 or 50013; an unmapped one toasts and closes. */
	@Test
	public void gameListTypeFollowsExtras() {
		AppStart.startServer();
		assertTrue(firstRow(gameList("2", null, "5")).startsWith("[天天跑酷]"));      // week list, 50013
		assertTrue(firstRow(gameList("2", null, "6")).startsWith("[斗地主大师]"));    // month list, 50013
		assertTrue(firstRow(gameList("2", null, "8")).startsWith("[水果消消乐]"));    // 50007 type 2 + id 8
		assertTrue(firstRow(gameList("1", "1", null)).startsWith("[王者战记]"));      // 50007 type 5, newest first
		assertTrue(firstRow(gameList("3", null, "4")).startsWith("[斗地主大师]"));    // 50007 type 4 + category
		Activity unmapped = gameList("2", null, "1");
		assertEquals(unmapped.getString(R.string.error_type), ShadowToast.getTextOfLatestToast());
		assertTrue(unmapped.isFinishing());
		Intent noType = new Intent(RuntimeEnvironment.getApplication(), GameListNewActivity.class);
		Activity news = Robolectric.buildActivity(GameListNewActivity.class, noType).setup().get();
		AppStart.settle();
		assertTrue(firstRow(news).startsWith("[王者战记]"));
	}

	/** The free-flow tab lists the free-flow games and, once logged in, the user's area and phone; details shows the open areas by carrier. */
	@Test
	public void freeFlowTabShowsUserGamesAndDetails() {
		Activity home = home();
		login(home);
		find(home, R.id.pop_text4).performClick();
		Activity free = page(home, R.id.pop_home_freeflow_xlistview);
		String rows = rows((AdapterView<?>) find(free, R.id.pop_home_freeflow_xlistview));
		assertTrue(rows, rows.startsWith("1: [三国英雄传]") && rows.contains("8: [德州扑克]") && !rows.contains("9:"));
		View header = find(home, R.id.lin_quick);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("河北:13300000001", ((TextView) find(header, R.id.new_pop_home_user_info_text_id)).getText().toString());
		assertEquals(home.getString(R.string.enjoy_free_flow_fun),
				((TextView) find(header, R.id.new_pop_home_area_info_text_id)).getText().toString());
		find(header, R.id.new_pop_home_detail_text_id).performClick();
		Activity details = AppStart.next();
		assertEquals("[免流量服务详情] [河北    北京] [天津]", AppStart.screen(details).replaceAll("^\\w+:\\s*", ""));
	}

	/** The "new" and "hot" shortcuts open the new (type 5) and hot (type 15) game lists. */
	@Test
	public void newAndHotShortcutsOpenTheirLists() {
		Activity home = home();
		find(home, R.id.tv_new).performClick();
		Activity fresh = AppStart.next();
		assertTrue(AppStart.screen(fresh), AppStart.screen(fresh).contains("[新游推荐]"));
		String rows = rows((AdapterView<?>) fresh.findViewById(R.id.play_method_list_view));
		assertTrue(rows, rows.startsWith("0: [王者战记]") && rows.contains("8: [仙侠奇缘]") && !rows.contains("9:"));
		find(home, R.id.tv_hot).performClick();
		Activity hot = AppStart.next();
		assertTrue(AppStart.screen(hot), AppStart.screen(hot).contains("[热门游戏]"));
		rows = rows((AdapterView<?>) hot.findViewById(R.id.play_method_list_view));
		assertTrue(rows, rows.startsWith("0: [三国英雄传]") && rows.contains("9: [天天跑酷]") && !rows.contains("10:"));
	}

	/** A failed new/hot list request (the server answers 500) toasts instead of breaking the screen. */
	@Test
	public void hotListRequestFailureToasts() throws Exception {
		Activity home = home();
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket broken = new ServerSocket(0)) {
			new Thread(() -> {
				try {
					while (true) {
						try (Socket s = broken.accept()) {
							s.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n".getBytes());
						}
					}
				} catch (IOException closed) {
					// the test is over
				}
			}).start();
			System.setProperty("http.proxyPort", String.valueOf(broken.getLocalPort()));
			find(home, R.id.tv_hot).performClick();
			AppStart.next();
			assertEquals(home.getString(R.string.request_network_fail), ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The specials shortcut lists the specials; a gift special's claim shows the user's code. */
	@Test
	public void specialsShowAGiftSpecialWhoseClaimGivesACode() {
		Activity home = home();
		login(home);
		find(home, R.id.tv_special).performClick();
		Activity specials = AppStart.next();
		AdapterView<?> list = (AdapterView<?>) specials.findViewById(R.id.special_list_view);
		assertEquals(4, list.getAdapter().getCount() - 1);
		tap(list, 1);
		Activity gifts = AppStart.next();
		assertTrue(AppStart.screen(gifts), AppStart.screen(gifts).contains("[礼包大放送]"));
		AdapterView<?> giftList = (AdapterView<?>) gifts.findViewById(R.id.special_list_view);
		String rows = rows(giftList);
		assertTrue(rows, rows.startsWith("1: [领取] [三国英雄传新手礼包]"));
		giftList.getAdapter().getView(1, null, (ViewGroup) giftList).findViewById(R.id.download_button).performClick();
		AppStart.settle();
		// the claim also refreshes the profile, whose loading dialog may come after the code's
		StringBuilder dialogs = new StringBuilder();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			dialogs.append(texts(shown));
		}
		assertTrue(dialogs.toString(), dialogs.toString().contains("[SGYX-NEW-000"));
		// the reloaded page shows the claim on the same list
		rows = rows(giftList);
		assertTrue(rows, rows.startsWith("1: [已领取] [三国英雄传新手礼包] [角色扮演] [已领：1次]"));
	}

	/** A special shows games, gifts or news by its type; claiming logged out asks to log in; an empty id toasts. */
	@Test
	public void specialShowsItsTypeAndChecks() {
		Activity home = home();
		find(home, R.id.tv_special).performClick();
		Activity specials = AppStart.next();
		AdapterView<?> list = (AdapterView<?>) specials.findViewById(R.id.special_list_view);
		tap(list, 0);
		assertTrue(rows((AdapterView<?>) AppStart.next().findViewById(R.id.special_list_view)).startsWith("1: [三国英雄传] [1280]"));
		tap(list, 2);
		AdapterView<?> news = (AdapterView<?>) AppStart.next().findViewById(R.id.special_list_view);
		assertTrue(rows(news).startsWith("1: [三国英雄传资料片今日上线] [全新赤壁之战副本开放。]"));
		tap(news, 2);
		assertEquals("2", started().getStringExtra("news_url"));
		tap(list, 1);
		AdapterView<?> gifts = (AdapterView<?>) AppStart.next().findViewById(R.id.special_list_view);
		gifts.getAdapter().getView(1, null, (ViewGroup) gifts).findViewById(R.id.download_button).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains(home.getString(R.string.only_login_user)));
		SpecialBean empty = new SpecialBean();
		empty.setId("");
		Intent intent = new Intent(home, SpecialListNewActivity.class).putExtra("special_id", empty);
		Activity none = Robolectric.buildActivity(SpecialListNewActivity.class, intent).setup().get();
		assertEquals(home.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	/** The web banner opens the signed event page, which has the bridge; its download call, once logged in, starts the game's download. */
	@Test
	@Config(shadows = BridgeAtFirstPage.class)
	public void webEventPageDownloadsAGame() throws Exception {
		Activity home = home();
		tap(banner(home), 5);
		Activity event = AppStart.next();
		WebView web = (WebView) event.findViewById(R.id.popweb_webview);
		assertNotNull(((BridgeAtFirstPage) Shadow.extract(web)).bridges.get("activity_download"));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://api.service.example/i.php?a=50300&") && url.contains("iss_id=601")
				&& url.contains("ins_gid=") && url.contains("sign="));
		Object page = shadowOf(web).getJavascriptInterface("activity_download");
		Method download = page.getClass().getMethod("downloadGame", String.class);
		download.setAccessible(true);
		download.invoke(page, "5");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask).contains(home.getString(R.string.only_login_user_integral)));
		ask.findViewById(R.id.left_btn).performClick();
		signIn(AppStart.next());
		download.invoke(page, "5");
		Dialog wifiOnly = ShadowDialog.getLatestDialog();
		assertTrue(texts(wifiOnly).contains(home.getString(R.string.setting_wifi_download)));
		wifiOnly.findViewById(R.id.left_btn).performClick();
		download.invoke(page, "5");
		AppStart.settle();
		assertEquals(home.getString(R.string.begin_download) + "水果消消乐", ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcConstant.DOWNLOAD_SERVICE, service.getAction());
		DownloadAppItem item = (DownloadAppItem) service.getSerializableExtra(GcConstant.DOWNLOAD_ITEM);
		assertEquals("5", item.getId());
		assertEquals("http://download.example/game/com.example.game5.apk", item.getGame_url());
	}

	// ---- helpers ----

	/** The app from its start as a new user: the guide skipped to the home screen. */
	private static Activity home() {
		AppStart.startServer();
		AppStart.device();
		Activity guide = AppStart.launch();
		guide.findViewById(R.id.jump_login).performClick();
		Activity home = AppStart.next();
		AppStart.settle();
		return home;
	}

	/** The embedded page (an activity in the hall) holding the view with this id. */
	private static Activity page(Activity home, int id) {
		return (Activity) find(home, id).getContext();
	}

	/** Logs player1 in through the slide menu's login button. */
	private static void login(Activity home) {
		find(home, R.id.bt_login).performClick();
		signIn(AppStart.next());
	}

	/** player1 signs in on the login screen. */
	private static void signIn(Activity login) {
		((EditText) login.findViewById(R.id.login_username_et)).setText("player1");
		((EditText) login.findViewById(R.id.login_password_et)).setText("123456");
		login.findViewById(R.id.login_ok).performClick();
		AppStart.settle();
		started(); // home back to the front
	}

	/** The last activity the app asked for, not started. */
	private static Intent started() {
		Intent last = null;
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** The banner gallery in the recommend feed's header. */
	private static AdapterView<?> banner(Activity home) {
		AdapterView<?> feed = (AdapterView<?>) find(home, R.id.pop_home_recommend_xlistviews);
		return (AdapterView<?>) find(feed.getAdapter().getView(0, null, (ViewGroup) feed), R.id.adgallery);
	}

	/** GameListActivity as a hall view starts it: states, type and id extras. */
	private static Activity gameList(String states, String type, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameListActivity.class)
				.putExtra("title", "list").putExtra("states", states).putExtra("type", type).putExtra("id", id);
		Activity list = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
		AppStart.settle();
		return list;
	}

	private static String firstRow(Activity list) {
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.play_method_list_view);
		StringBuilder sb = new StringBuilder();
		texts(rows.getAdapter().getView(0, null, (ViewGroup) rows), sb);
		return sb.toString().trim();
	}

	/** The footer button of a DropDownListView ("more"). */
	private static View more(AdapterView<?> list) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, (ViewGroup) list)).getChildAt(0);
	}

	private static String texts(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		texts(dialog.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** Taps row `position` of a list or grid (headers counted). */
	private static void tap(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, (ViewGroup) list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The texts of each data row (headers and footers left out). */
	private static String rows(AdapterView<?> list) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		int from = 0, to = adapter.getCount();
		if (adapter instanceof HeaderViewListAdapter) {
			from = ((HeaderViewListAdapter) adapter).getHeadersCount();
			to -= ((HeaderViewListAdapter) adapter).getFootersCount();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			sb.append(i).append(':');
			texts(adapter.getView(i, null, (ViewGroup) list), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			sb.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** A view by id anywhere under the activity's window, embedded activities' windows included. */
	private static View find(Activity activity, int id) {
		return find(activity.getWindow().getDecorView(), id);
	}

	private static View find(View view, int id) {
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void later() {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A web view that keeps the bridges its first page gets: one added after loadUrl reaches only the next page. */
	@Implements(WebView.class)
	public static class BridgeAtFirstPage extends ShadowWebView {
		final Map<String, Object> bridges = new HashMap<String, Object>();

		@Implementation
		protected void addJavascriptInterface(Object bridge, String name) {
			if (getLastLoadedUrl() == null) {
				bridges.put(name, bridge);
			}
			super.addJavascriptInterface(bridge, name);
		}
	}
}
