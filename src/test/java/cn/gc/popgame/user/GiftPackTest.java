/*
 * Drives the gift centre end to end under Robolectric against a fresh stub game server for each
 * test, reaching it from the home screen's gift button. It checks the game list, the per-user
 * claimed-codes tab, a game's pack list, a pack's detail page, and the guards on that page. Every
 * test builds its screens with UserCentreTest's static helpers, moves forward with AppStart.next
 * or open, and lets background work finish with AppStart.settle before asserting. Claims stay in
 * the server for the whole test. So a code claimed on one screen is expected on the others, and a
 * one-code pool runs dry for a second user.
 */
package cn.gc.popgame.user;

import static cn.gc.popgame.user.UserCentreTest.app;
import static cn.gc.popgame.user.UserCentreTest.dialogButton;
import static cn.gc.popgame.user.UserCentreTest.dialogText;
import static cn.gc.popgame.user.UserCentreTest.find;
import static cn.gc.popgame.user.UserCentreTest.front;
import static cn.gc.popgame.user.UserCentreTest.home;
import static cn.gc.popgame.user.UserCentreTest.later;
import static cn.gc.popgame.user.UserCentreTest.login;
import static cn.gc.popgame.user.UserCentreTest.more;
import static cn.gc.popgame.user.UserCentreTest.open;
import static cn.gc.popgame.user.UserCentreTest.row;
import static cn.gc.popgame.user.UserCentreTest.rows;
import static cn.gc.popgame.user.UserCentreTest.str;
import static cn.gc.popgame.user.UserCentreTest.tap;
import static cn.gc.popgame.user.UserCentreTest.text;
import static cn.gc.popgame.user.UserCentreTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.start.AppStart;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.ui.activity.GiftsPackageActivity;
import cn.gc.popgame.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

/** Gift packs, from the recommend page's gift button. */
@RunWith(RobolectricTestRunner.class)
public class GiftPackTest {

	/**
	 * Started before each test and stopped after it, so every test begins with no claims or logins
	 * in the server.
	 */
	private GameServer server;

	@Before
	public void start() {
		server = UserCentreTest.serve();
	}

	@After
	public void stop() {
		UserCentreTest.unserve(server);
	}

	@Test
	public void giftGames() {
		Activity gifts = gifts(home());
		ListView games = (ListView) find(gifts, R.id.game_gift_package_listviews);
		// Five games fit on one page, so the footer button is hidden and more returns false
		// without tapping anything.
		assertEquals(5, rows(games));
		assertFalse(more(games));
		assertEquals("三国英雄传", cell(games, 0, R.id.game_name));
		assertEquals("礼包种类：2", cell(games, 0, R.id.gift_total_count));
		assertEquals("最新礼包：三国英雄传新手礼包", cell(games, 0, R.id.gift_detail_update));
		// Row 1 opens the second game's pack list as the next started activity, and that game has
		// exactly one pack.
		tap(games, 1);
		Activity list = AppStart.next();
		assertEquals("水果消消乐", text(list, R.id.game_name));
		ListView packs = (ListView) list.findViewById(R.id.gift_package_code_list_view);
		assertEquals(1, rows(packs));
		assertEquals("水果消消乐道具礼包", cell(packs, 0, R.id.game_title));
	}

	@Test
	public void myGifts() {
		Activity gifts = gifts(home());
		// Logged out, the second tab offers flush_view, and tapping it must start the login
		// screen.
		gifts.findViewById(R.id.pop_text2).performClick();
		find(gifts, R.id.flush_view).performClick();
		Activity login = AppStart.next();
		assertTrue(login instanceof LoginActivity);
		logIn(login, "player1");
		// A successful login finishes the login screen, and the tab reloads in place: the
		// empty-state view is no longer shown and the list has no codes yet.
		assertTrue(login.isFinishing());
		assertNull(find(gifts, R.id.game_gift_no_views));
		ListView mine = (ListView) find(gifts, R.id.game_gift_package_listviews);
		assertEquals(0, rows(mine));
		// a code claimed on the game's list shows up here
		gifts.findViewById(R.id.pop_text1).performClick();
		tap((ListView) find(gifts, R.id.game_gift_package_listviews), 0);
		Activity list = AppStart.next();
		// Claim the first game's first pack, then close its list so that the gift centre's own
		// views are inspected again.
		claim(list, 0);
		list.finish();
		// Reselecting the tab refreshes the same ListView instance held in mine, so it now counts
		// the claim.
		gifts.findViewById(R.id.pop_text2).performClick();
		assertEquals(1, rows(mine));
		assertEquals("三国英雄传新手礼包", cell(mine, 0, R.id.game_name));
		assertEquals("SGYX-NEW-0001", cell(mine, 0, R.id.gift_package_code));
		// The row's copy button puts its code on the clipboard and toasts copy_success.
		row(mine, 0).findViewById(R.id.get_giftpackage_code).performClick();
		assertEquals(str(R.string.copy_success), ShadowToast.getTextOfLatestToast());
		assertEquals("SGYX-NEW-0001", clipboard());
	}

	@Test
	public void gameGiftList() {
		Activity gifts = gifts(home());
		tap((ListView) find(gifts, R.id.game_gift_package_listviews), 0);
		// open keeps the controller so that front can replay this screen's lifecycle once the
		// login screen is done.
		ActivityController<Activity> screen = open();
		Activity list = screen.get();
		ListView packs = (ListView) list.findViewById(R.id.gift_package_code_list_view);
		assertEquals("礼包总数：2", text(list, R.id.gift_total_count));
		// logged out, a claim asks for a login first
		claim(list, 0);
		assertEquals(str(R.string.only_login_user), dialogText(R.id.secondTV));
		// The dialog's left button leads to the login screen, which logIn completes.
		dialogButton(R.id.left_btn).performClick();
		logIn(AppStart.next(), "player1");
		// Returning to the front makes the list ask the server again, so the claim button now
		// reads get_text for the logged-in user.
		front(screen);
		assertEquals(str(R.string.get_text), cell(packs, 0, R.id.download_button));
		// Now the claim succeeds: the dialog shows the code and its use-by line, and the row's
		// button turns into a disabled get_already with a claim count of one.
		claim(list, 0);
		assertEquals("SGYX-NEW-0001", dialogText(R.id.gift_package_code));
		assertEquals("请您于2014-12-31前使用", dialogText(R.id.secendTV));
		assertEquals(str(R.string.get_already), cell(packs, 0, R.id.download_button));
		assertFalse(row(packs, 0).findViewById(R.id.download_button).isEnabled());
		assertEquals("已领：1次", cell(packs, 0, R.id.gift_date));
		// the game: its page, and its download (on mobile data after the Wi-Fi-only question)
		list.findViewById(R.id.gift_package_head).performClick();
		assertEquals(GameDetailInfoActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// On mobile data, the first tap raises the Wi-Fi-only question. Answering it with the left
		// button lets the second tap start the download service.
		list.findViewById(R.id.progressBar).performClick();
		dialogButton(R.id.left_btn).performClick();
		list.findViewById(R.id.progressBar).performClick();
		AppStart.settle();
		assertEquals(GcConstant.DOWNLOAD_SERVICE, shadowOf(app()).getNextStartedService().getAction());
	}

	@Test
	public void giftDetail() {
		Activity home = home();
		// Logging in first lets the detail page claim directly, with no login detour.
		login(home, "player1");
		Activity gifts = gifts(home);
		tap((ListView) find(gifts, R.id.game_gift_package_listviews), 0);
		ActivityController<Activity> listScreen = open();
		ListView packs = (ListView) listScreen.get().findViewById(R.id.gift_package_code_list_view);
		// Row 1 of the first game's list is its second pack, which has its own code pool.
		tap(packs, 1);
		Activity detail = AppStart.next();
		assertEquals("三国英雄传至尊礼包", text(detail, R.id.game_name));
		assertEquals("上架时间：2014-06-22", text(detail, R.id.gift_detail_up_date));
		assertEquals("下架时间：2014-12-31", text(detail, R.id.gift_detail_down_date));
		assertEquals("橙色武将碎片x10，元宝x500", text(detail, R.id.gift_detail_info));
		assertEquals("游戏内点击活动-礼包兑换", text(detail, R.id.gift_detail_use));
		// The code row stays hidden until this user has claimed the pack.
		assertEquals(View.GONE, detail.findViewById(R.id.get_gift_code_layout).getVisibility());
		detail.findViewById(R.id.get_gift_package).performClick();
		// Settle so the claim's server reply arrives and its dialog is shown before it is read.
		AppStart.settle();
		assertEquals("SGYX-VIP-0001", dialogText(R.id.gift_package_code));
		dialogButton(R.id.left_btn).performClick();
		assertEquals(str(R.string.get_already), text(detail, R.id.get_gift_package));
		assertEquals("SGYX-VIP-0001", text(detail, R.id.gift_package_code));
		detail.findViewById(R.id.get_giftpackage_code).performClick();
		assertEquals("SGYX-VIP-0001", clipboard());
		// The game link passes the pack's game id as the "id" extra.
		detail.findViewById(R.id.goto_detail_info).performClick();
		Intent game = shadowOf(app()).getNextStartedActivity();
		assertEquals(GameDetailInfoActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("1", game.getStringExtra("id"));
		// back on the game's list, it asks the server again and shows the claim
		detail.finish();
		// Replaying the list's lifecycle makes it request its packs again, so row 1 now shows the
		// claim made on the detail page.
		front(listScreen);
		assertEquals(str(R.string.get_already), cell(packs, 1, R.id.download_button));
		assertEquals("已领：1次", cell(packs, 1, R.id.gift_date));
	}

	@Test
	public void codeHandedOutOnce() {
		Activity home = home();
		login(home, "player1");
		Activity gifts = gifts(home);
		ListView games = (ListView) find(gifts, R.id.game_gift_package_listviews);
		tap(games, 1);
		Activity list = AppStart.next();
		// The second game's only pack holds a single code, and this claim takes it.
		claim(list, 0);
		assertEquals("SGXX-0001", dialogText(R.id.gift_package_code));
		// Tapping the row opens its detail page, which shows the code already claimed rather than
		// a claim button.
		tap((ListView) list.findViewById(R.id.gift_package_code_list_view), 0);
		assertEquals("SGXX-0001", text(AppStart.next(), R.id.gift_package_code));
		gifts.findViewById(R.id.pop_text2).performClick();
		assertEquals(1, rows((ListView) find(gifts, R.id.game_gift_package_listviews)));
		// the pool had one code: another user finds none left, and has no codes of their own
		logout(home);
		login(home, "player2");
		gifts = gifts(home);
		gifts.findViewById(R.id.pop_text2).performClick();
		assertEquals(0, rows((ListView) find(gifts, R.id.game_gift_package_listviews)));
		gifts.findViewById(R.id.pop_text1).performClick();
		tap((ListView) find(gifts, R.id.game_gift_package_listviews), 1);
		list = AppStart.next();
		ListView packs = (ListView) list.findViewById(R.id.gift_package_code_list_view);
		// With no codes left, the button reads get_over and is disabled, both on the list and on
		// the detail page.
		assertEquals(str(R.string.get_over), cell(packs, 0, R.id.download_button));
		assertFalse(row(packs, 0).findViewById(R.id.download_button).isEnabled());
		tap(packs, 0);
		Activity detail = AppStart.next();
		assertEquals(str(R.string.get_over), text(detail, R.id.get_gift_package));
		assertFalse(detail.findViewById(R.id.get_gift_package).isEnabled());
		assertEquals(View.GONE, detail.findViewById(R.id.get_gift_code_layout).getVisibility());
	}

	@Test
	public void giftPageChecks() {
		Activity gifts = gifts(home());
		tap((ListView) find(gifts, R.id.game_gift_package_listviews), 0);
		tap((ListView) AppStart.next().findViewById(R.id.gift_package_code_list_view), 0);
		// taps on the page before the gift's details have come
		Activity detail = Robolectric.buildActivity(GiftsPackageActivity.class, shadowOf(app()).getNextStartedActivity()).create().get();
		detail.findViewById(R.id.get_giftpackage_code).performClick();
		assertEquals(str(R.string.no_gift_infor), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.goto_detail_info).performClick();
		assertEquals(str(R.string.no_game_infor), ShadowToast.getTextOfLatestToast());
		// Without game details, the link starts no activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
		// a gift without an id
		Activity broken = Robolectric.buildActivity(GiftsPackageActivity.class, new Intent(app(), GiftsPackageActivity.class)).setup().get();
		assertEquals(str(R.string.data_error), ShadowToast.getTextOfLatestToast());
		assertTrue(broken.isFinishing());
	}

	/** The recommend page's gift button: the gift centre with its two tabs. */
	private static Activity gifts(Activity home) {
		// find searches only shown views, so it reaches the gift button on whichever page is
		// visible.
		find(home, R.id.tv_gift).performClick();
		return AppStart.next();
	}

	/**
	 * Fills in an already open login screen with the fixed test password and waits for the reply,
	 * without going back home as UserCentreTest.login does.
	 */
	private static void logIn(Activity login, String user) {
		type(login, R.id.login_username_et, user);
		type(login, R.id.login_password_et, "123456");
		login.findViewById(R.id.login_ok).performClick();
		AppStart.settle();
	}

	/** The user centre's avatar opens the profile; its log-out button logs out. */
	private static void logout(Activity home) {
		home.findViewById(R.id.pop_home_user_login_avatar_bnt).performClick();
		Activity profile = AppStart.next();
		// A second passes before the log-out tap, in the same way as for other screens that refuse
		// early taps.
		later();
		profile.findViewById(R.id.person_center_info_ok).performClick();
		AppStart.settle();
		// Drops intents queued by the logout, so that the next lookup of a started activity does
		// not pick them up.
		shadowOf(app()).clearNextStartedActivities();
	}

	/** Taps the claim button of a pack on a game's gift list. */
	private static void claim(Activity list, int position) {
		// row builds a fresh row from the adapter, so the click runs the adapter's own listener
		// for that position.
		row((ListView) list.findViewById(R.id.gift_package_code_list_view), position).findViewById(R.id.download_button).performClick();
		AppStart.settle();
	}

	private static String cell(ListView list, int position, int id) {
		// The text comes from a newly built row, so it reflects the adapter's current data rather
		// than a row drawn earlier.
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static String clipboard() {
		// Reads the text last put on the clipboard by a copy button.
		return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}
}
