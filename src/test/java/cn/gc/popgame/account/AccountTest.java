/*
 * Drives the account screens end to end under Robolectric, from a fresh launch through the guide
 * skip onto the home screen, against a fresh server replacement for each test. Tests act only as a
 * user would: typing into fields, tapping views, delivering SMS broadcasts and activity results,
 * and starting the activities and services the app asked for. After every tap the main looper and
 * the network are settled, so assertions then read the screen, the latest toast, the "popgame"
 * preferences or the server's answer to a direct HTTP call. Accounts a test needs beforehand are
 * made with call, straight on the server and past the app. The first group follows whole jobs; the
 * second feeds each rule its failing inputs and checks the toast each one gives.
 */
package cn.gc.popgame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.start.AppStart;
import cn.gc.popgame.start.SdCard;
import cn.gc.popgame.tools.db.dao.LoginUserDao;
import cn.gc.popgame.ui.activity.BindPhoneActivity;
import cn.gc.popgame.ui.activity.ChangePasswordActivity;
import cn.gc.popgame.ui.activity.DCPersonInfoActivity;
import cn.gc.popgame.ui.activity.GetPasswordActivity;
import cn.gc.popgame.ui.activity.HomeActivity;
import cn.gc.popgame.ui.activity.LoginActivity;
import cn.gc.popgame.ui.activity.NewRegisterActivity;
import cn.gc.popgame.ui.activity.RegisterCheckCodeActivity;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.ui.view.SlidingMenus;
import cn.gc.popgame.utils.MessageTimerService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, passwords, phone binding and the profile, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The home screen, set anew by start before each test.
	 */
	private Activity home;

	@Before
	public void start() {
		// Order matters: the server and proxy must be up before the launch sends its first
		// request, and device must set the IMEI and SIM number before any screen reads them.
		AppStart.startServer();
		AppStart.device();
		// The launch lands on the guide pager, as on a first start; its skip view leads to the
		// home screen.
		AppStart.launch().findViewById(R.id.jump_login).performClick();
		home = AppStart.next();
	}

	/** The host's own shadows are not reset between tests: the card goes back in. */
	@After
	public void cardBack() {
		SdCard.setState(Environment.MEDIA_MOUNTED);
	}

	// ---- the jobs ----

	@Test
	public void login() throws Exception {
		// Makes a name account with no phone straight on the server, so the login below meets an
		// existing account.
		call("50082", "user=walker01&pass=walk123&code=");
		Activity bind = loggedIn(home, "walker01", "walk123");
		assertEquals("首次登录成功，增加10积分", toast());
		assertTrue(bind instanceof BindPhoneActivity); // no phone yet: the binding is offered
		assertEquals("walker01", text(bind, R.id.bind_username));
		assertTrue(prefs().getBoolean("popgame_flag", false));
		assertEquals("0", prefs().getString("tangdou", null)); // the profile (50050) is stored
		// The login also keeps the name in the local LoginUserDao table.
		assertTrue(new LoginUserDao(bind).find("walker01"));
	}

	@Test
	public void oneTapRegister() {
		// The terms are ticked when the screen opens (registerChecks unticks them), so one tap
		// registers without any typing.
		tap(registerScreen(), R.id.onekey_login_layout);
		Activity bind = AppStart.next();
		assertTrue(AppStart.screen(bind), bind instanceof BindPhoneActivity);
		String name = text(bind, R.id.bind_username);
		// For example pop000123; the same name is then stored as "user".
		assertTrue(name, name.matches("pop\\d{6}"));
		assertTrue(prefs().getBoolean("popgame_flag", false));
		assertEquals(name, prefs().getString("user", null));
	}

	@Test
	public void phoneRegisterWithCheckCode() {
		Activity register = registerScreen();
		assertEquals("13300000099", text(register, R.id.new_register_account_edit_id)); // the SIM's number
		// A number the server does not know, so registration goes on to the check-code screen
		// instead of the already-registered toast seen in registerChecks.
		type(register, R.id.new_register_account_edit_id, "13300000201");
		type(register, R.id.new_register_password_edit_id, "runner1");
		tap(register, R.id.new_login_register_bnt);
		Activity code = AppStart.next();
		assertTrue(AppStart.screen(code), code instanceof RegisterCheckCodeActivity);
		// The screen only asks for MessageTimerService; startTimer runs it, and its first tick,
		// timer 0, makes the button show 60 - 0 = 60.
		startTimer();
		assertEquals("60", text(code, R.id.register_checkcode_getcheckcode));
		// The server replacement keeps the last code it sent to each phone, so the SMS can carry
		// the real one.
		String sent = AppStart.server().lastCheckCode("13300000201");
		// The code is framed by punctuation, not digits, so a standalone six-digit match still
		// finds it and fills the code field.
		sms(code, "【游戏中心】您的验证码是" + sent + "，请勿泄露。");
		assertEquals(sent, text(code, R.id.register_checkcode_et));
		tap(code, R.id.register_checkcode_Ok);
		tap(dialog().findViewById(R.id.left_btn2)); // the free-flow activation message
		assertTrue(AppStart.next() instanceof HomeActivity);
		assertEquals("13300000201", prefs().getString("user", null));
		assertEquals("1", prefs().getString("is_activation", null));
		assertTrue(prefs().getBoolean("popgame_flag", false));
	}

	@Test
	public void forgotPassword() throws Exception {
		// The account exists only on the server; the app meets it first through the
		// forgot-password flow.
		phoneAccount("15300000301", "first11");
		tap(loginScreen(home), R.id.login_forget_pwd);
		Activity get = AppStart.next();
		type(get, R.id.getpassword_username, "15300000301");
		// This tap makes the server send a code to the typed phone, so it must come before
		// lastCheckCode is read on the next line.
		tap(get, R.id.getpassword_checkcode_ok);
		type(get, R.id.getpassword_checkcode, AppStart.server().lastCheckCode("15300000301"));
		type(get, R.id.getpassword_newpwd, "second22");
		tap(get, R.id.getpassword_ok);
		// On success the app goes back to login with both fields filled with the new details, so
		// the tap below logs in with them.
		Activity login = AppStart.next();
		assertTrue(login instanceof LoginActivity);
		assertEquals("15300000301", text(login, R.id.login_username_et));
		assertEquals("second22", text(login, R.id.login_password_et));
		tap(login, R.id.login_ok);
		assertTrue(prefs().getBoolean("popgame_flag", false));
	}

	@Test
	public void changePassword() throws Exception {
		Activity profile = profile("15300000401", "first11");
		row(profile, R.id.person_center_info_newpwd_rl);
		Activity change = AppStart.next();
		assertTrue(change instanceof ChangePasswordActivity);
		type(change, R.id.changepassword_oldpwd, "first11");
		type(change, R.id.changepassword_newpwd, "second22");
		type(change, R.id.changepassword_newpwd_again, "second22");
		tap(change, R.id.changepassword_ok);
		assertEquals(res("change_password"), toast());
		assertTrue(change.isFinishing());
		assertEquals("second22", prefs().getString("pass", null));
		// Asked of the server directly, past the app: the new password is accepted there as well.
		assertTrue(call("50080", "user=15300000401&pass=second22").contains("\"status\":1"));
	}

	@Test
	public void bindPhone() {
		// One-tap registration gives a fresh account with no phone, which opens the binding
		// screen.
		tap(registerScreen(), R.id.onekey_login_layout);
		Activity bind = AppStart.next();
		type(bind, R.id.bind_phone, "13300000601");
		tap(bind, R.id.bindphone_name_checkcode);
		startTimer();
		// The code button stays disabled while the countdown runs.
		assertFalse(bind.findViewById(R.id.bindphone_name_checkcode).isEnabled());
		// Nothing but a prefix and the code: no digit touches the code, so it is found.
		sms(bind, "验证码" + AppStart.server().lastCheckCode("13300000601"));
		tap(bind, R.id.bindphone_ok);
		tap(dialog().findViewById(R.id.left_btn2)); // the free-flow activation message
		assertTrue(AppStart.next() instanceof HomeActivity);
		assertEquals("13300000601", prefs().getString("phone", null));
		assertEquals("1", prefs().getString("is_activation", null));
	}

	@Test
	public void profile() throws Exception {
		Activity profile = profile("15300000701", "first11");
		assertEquals("15300000701", text(profile, R.id.person_center_info_account_display_tv));
		assertEquals("男", text(profile, R.id.person_center_info_sex_tv1));
		row(profile, R.id.person_center_info_name_rl);
		Activity nick = AppStart.next();
		type(nick, R.id.person_center_info_name_et, "小明Ming");
		tap(nick, R.id.person_center_info_name_button);
		// The nickname screen finishes with a result; returnResult hands it to the profile, as
		// Android would, before the profile is read.
		returnResult(profile, nick);
		assertEquals("小明Ming", text(profile, R.id.person_center_info_name_tv1));
		row(profile, R.id.person_center_info_sex_rl);
		Activity gender = AppStart.next();
		tap(gender, R.id.person_center_info_girl_iv);
		returnResult(profile, gender);
		assertEquals("女", text(profile, R.id.person_center_info_sex_tv1));
		// The change is checked on the server too, not only on screen.
		assertTrue(call("50050", "id=" + prefs().getString("id", "")).contains("\"gender\":\"女\""));
		// the avatar: the camera writes its picture where asked, the crop hands the picture back
		row(profile, R.id.person_center_info_photo_rl);
		Activity photo = AppStart.next();
		tap(photo, R.id.person_center_info_photo_camera);
		IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// With MediaScanner the output Uri is the file's own path, so writing a 40x30 JPEG there
		// does the camera's part.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		// Null data: the app must take the picture from where it asked the camera to write.
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop answers with the bitmap under "data", read here from the file the crop was
		// given.
		Intent cropped = new Intent().putExtra("data", BitmapFactory.decodeFile(crop.intent.getData().getPath()));
		shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		// The upload runs on the network; settle waits for it before the toast is read.
		AppStart.settle();
		assertEquals("头像上传成功", toast());
		assertTrue(prefs().getString("user_photo", "").contains("/upload/"));
		returnResult(profile, photo);
		row(profile, R.id.person_center_info_ok); // log out
		assertTrue(profile.isFinishing());
		assertEquals(2, shadowOf(profile).getResultCode());
		// Logging out finishes the profile with result code 2, clears the login flag and the
		// session id, and keeps the name as lastuser for the login screen.
		assertFalse(prefs().getBoolean("popgame_flag", true));
		assertEquals("", prefs().getString("ss_id", null));
		assertEquals("15300000701", prefs().getString("lastuser", null));
	}

	/** A camera that answers with an intent but no data has still written its picture where asked: that one is cropped and uploaded. */
	@Test
	public void cameraAnswerWithoutDataStillGivesTheAvatar() throws Exception {
		// Each test has its own server, so a phone used in another test is free here.
		Activity profile = profile("15300000702", "first11");
		row(profile, R.id.person_center_info_photo_rl);
		Activity photo = AppStart.next();
		tap(photo, R.id.person_center_info_photo_camera);
		IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		// An empty Intent rather than the null of profile is the case under test.
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
		// The crop is given the very Uri the camera was asked to write to.
		assertEquals(output, crop.intent.getData());
		Intent cropped = new Intent().putExtra("data", BitmapFactory.decodeFile(crop.intent.getData().getPath()));
		shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		AppStart.settle();
		assertEquals("头像上传成功", toast());
	}

	/** A picture the album hands back as a file address is uploaded as the avatar. */
	@Test
	public void albumPictureFromAFileBecomesTheAvatar() throws Exception {
		Activity profile = profile("15300000703", "first11");
		row(profile, R.id.person_center_info_photo_rl);
		Activity photo = AppStart.next();
		tap(photo, R.id.person_center_info_photo_localpic);
		IntentForResult album = shadowOf(photo).getNextStartedActivityForResult();
		// A file in the app's cache folder, handed back as a file: Uri, not a media-store one.
		File picture = new File(app().getCacheDir(), "album.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(photo).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		AppStart.settle();
		assertEquals("头像上传成功", toast());
		assertTrue(prefs().getString("user_photo", "").contains("/upload/"));
	}

	// ---- the rules they rest on ----

	@Test
	public void loginChecks() {
		Activity login = loginScreen(home);
		// Each case breaks one rule: empty name, empty password, then a five-character password,
		// which is too short.
		check(login, R.id.login_ok, new int[] { R.id.login_username_et, R.id.login_password_et },
				new String[][] { { "", "123456", "edittext_empty" }, { "player1", "", "edittext_empty" },
						{ "player1", "12345", "edittext_pass_failInput" } });
		// Only the password changes; player1 stays from the last case, so six characters pass the
		// checks and reach the server, which refuses them.
		type(login, R.id.login_password_et, "654321");
		tap(login, R.id.login_ok);
		assertEquals("密码错误", toast());
		assertFalse(prefs().getBoolean("popgame_flag", false));
		EditText pass = login.findViewById(R.id.login_password_et);
		// Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the text class bits
		// do not affect the comparison.
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType() & InputType.TYPE_MASK_VARIATION);
		tap(login, R.id.cb_show_password);
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType() & InputType.TYPE_MASK_VARIATION);
		assertTrue(prefs().getBoolean("show_password", false));
		tap(login, R.id.login_forget_pwd);
		assertTrue(AppStart.next() instanceof GetPasswordActivity);
		// The login screen is still the one tapped: the started screens were created but never
		// cover it here.
		tap(login, R.id.login_register);
		assertTrue(AppStart.next() instanceof NewRegisterActivity);
	}

	@Test
	public void savedAccounts() throws Exception {
		// The regex keeps the id from the JSON answer: {"status":1,"id":"17"} gives 17.
		String id = call("50082", "user=saver01&pass=save123&code=").replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		call("50055", "phone=15300000802");
		// These two calls bind phone 15300000802 to that id, with the code the server holds for
		// the phone after the first call.
		call("50056", "id=" + id + "&phone=15300000802&code=" + AppStart.server().lastCheckCode("15300000802"));
		Activity main = loggedIn(home, "saver01", "save123"); // a bound phone: straight home
		Activity profile = profile(main);
		row(profile, R.id.person_center_info_ok);
		// The logout result is handed to home before the login screen is opened from it again.
		returnResult(main, profile);
		Activity login = loginScreen(main);
		// the last login comes first: the account's phone, saved after its name
		assertEquals("15300000802", text(login, R.id.login_username_et));
		assertEquals("save123", text(login, R.id.login_password_et));
		// the name field has the focus (Robolectric's Activity keeps its own record of it)
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.login_username_et));
		// The dropdown is its own window, so its ListView is searched in every window root,
		// keeping the last one found.
		tap(login, R.id.login_list);
		ListView list = null;
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			list = root.findViewById(R.id.listview) != null ? (ListView) root.findViewById(R.id.listview) : list;
		}
		// Both logins of the one account are listed, the latest, the phone, first.
		assertEquals(2, list.getChildCount());
		assertEquals("saver01", ((TextView) list.getChildAt(1)).getText().toString());
		tap(list.getChildAt(1));
		assertEquals("saver01", text(login, R.id.login_username_et));
		assertEquals("save123", text(login, R.id.login_password_et));
	}

	@Test
	public void registerChecks() {
		Activity register = registerScreen();
		tap(register, R.id.is_agree_freeflow_service_image); // the terms unticked
		tap(register, R.id.new_login_register_bnt);
		assertEquals(res("please_agree_protorol"), toast());
		// Reset so the next toast can only come from the one-tap path, not be left over from the
		// first tap.
		ShadowToast.reset();
		tap(register, R.id.onekey_login_layout);
		assertEquals(res("please_agree_protorol"), toast());
		tap(register, R.id.is_agree_freeflow_service_image);
		// the phone rule ^1[358]\d{9}$
		check(register, R.id.new_login_register_bnt,
				new int[] { R.id.new_register_account_edit_id, R.id.new_register_password_edit_id },
				new String[][] { { "13300000203", "", "edittext_empty" }, { "13300000203", "abc12", "edittext_pass_failInput" },
						{ "14700000001", "abc123", "input_all_num" }, { "1330000000", "abc123", "input_all_num" },
						{ "133000000011", "abc123", "input_all_num" }, { "runner", "abc123", "input_all_num" } });
		// The cases above break the rule at the second digit (4), with ten and twelve digits and
		// with letters; this number fits it and abc123 stays from the last case, so only the
		// server refuses it.
		type(register, R.id.new_register_account_edit_id, "13300000001"); // a phone, but registered
		tap(register, R.id.new_login_register_bnt);
		assertEquals("该手机号已注册，请直接登录", toast());
		assertNull(AppStart.next());
	}

	@Test
	public void checkCodeChecksAndCountdown() {
		Activity register = registerScreen();
		type(register, R.id.new_register_account_edit_id, "13300000202");
		type(register, R.id.new_register_password_edit_id, "runner2");
		tap(register, R.id.new_login_register_bnt);
		Activity code = AppStart.next();
		TextView button = code.findViewById(R.id.register_checkcode_getcheckcode);
		StringBuilder shown = new StringBuilder();
		// Records every text the button shows, in order, for comparison with the countdown.
		button.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				shown.append(text).append(' ');
			}

			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			public void afterTextChanged(Editable text) {
			}
		});
		startTimer();
		assertFalse(button.isEnabled());
		// Sixty seconds of looper time run all the delayed ticks, timer 0 to 59.
		AppStart.pass(60000);
		StringBuilder expected = new StringBuilder();
		for (int left = 60; left > 1; left--) { // one a second, until "timer" 59
			expected.append(left).append(' ');
		}
		// The screen shows 60 - timer for timer 0 to 58, that is 60 down to 2, then the get_code
		// label at 59; 1 is never shown.
		assertEquals(expected + res("get_code") + " ", shown.toString());
		assertTrue(button.isEnabled());
		check(code, R.id.register_checkcode_Ok, new int[] { R.id.register_checkcode_et },
				new String[][] { { "", "edittext_code_empty" }, { "12345", "edittext_code_failInput" } });
		// A well-formed code that differs from the sent one, so only the server can refuse it.
		type(code, R.id.register_checkcode_et, wrong(AppStart.server().lastCheckCode("13300000202")));
		tap(code, R.id.register_checkcode_Ok);
		assertEquals("验证码错误", toast());
		assertFalse(prefs().getBoolean("popgame_flag", false));
		// Only a key-down is sent; it is enough for the screen to ask whether to cancel the
		// registration.
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(res("cancel_register"), ((TextView) dialog().findViewById(R.id.firstTV)).getText().toString());
		// The left button confirms, closing the code screen and opening login.
		tap(dialog().findViewById(R.id.left_btn));
		assertTrue(AppStart.next() instanceof LoginActivity);
		assertTrue(code.isFinishing());
	}

	@Test
	public void getPasswordChecks() {
		tap(loginScreen(home), R.id.login_forget_pwd);
		Activity get = AppStart.next();
		type(get, R.id.getpassword_username, "no account");
		tap(get, R.id.getpassword_checkcode_ok);
		assertEquals(res("input_style_account"), toast());
		// A well-formed phone the server does not know: this refusal comes from the server.
		type(get, R.id.getpassword_username, "15300000399");
		tap(get, R.id.getpassword_checkcode_ok);
		assertEquals("该帐号不存在", toast());
		// Each case leaves one field empty or malformed; a name such as walker01 is refused in a
		// field that takes a phone.
		check(get, R.id.getpassword_ok,
				new int[] { R.id.getpassword_username, R.id.getpassword_checkcode, R.id.getpassword_newpwd },
				new String[][] { { "", "123456", "abc123", "input_account" }, { "15300000399", "", "abc123", "input_code" },
						{ "15300000399", "123456", "", "input_new_pw" }, { "walker01", "123456", "abc123", "input__phone" },
						{ "15300000399", "12345", "abc123", "edittext_code_failInput" },
						{ "15300000399", "123456", "abc12", "edittext_pass_failInput" } });
	}

	@Test
	public void changePasswordChecks() throws Exception {
		Activity profile = profile("15300000402", "first11");
		row(profile, R.id.person_center_info_newpwd_rl);
		Activity change = AppStart.next();
		check(change, R.id.changepassword_ok,
				new int[] { R.id.changepassword_oldpwd, R.id.changepassword_newpwd, R.id.changepassword_newpwd_again },
				new String[][] { { "first11", "", "second22", "edittext_pass_empty" },
						{ "first11", "secon", "secon", "edittext_pass_failInput" },
						{ "first11", "second22", "second33", "edittext_pass_equles" } });
		// Now only the old password is wrong: the new one still holds second22 from the last case
		// and its repeat is set to match.
		type(change, R.id.changepassword_oldpwd, "wrong11");
		type(change, R.id.changepassword_newpwd_again, "second22");
		tap(change, R.id.changepassword_ok);
		assertEquals("原密码错误", toast());
		assertFalse(change.isFinishing());
		// A refused change leaves the stored password as it was.
		assertEquals("first11", prefs().getString("pass", null));
	}

	@Test
	public void bindPhoneChecks() throws Exception {
		// A name account with no phone, so logging in opens the binding screen.
		call("50082", "user=binder01&pass=bind123&code=");
		Activity bind = loggedIn(home, "binder01", "bind123");
		// 1530000060 has ten digits, 12300000601 has 2 as its second digit, and 13300000001 is
		// already bound on the server.
		check(bind, R.id.bindphone_name_checkcode, new int[] { R.id.bind_phone },
				new String[][] { { "", "edittext_phone_empty" }, { "1530000060", "edittext_phone_failInput" },
						{ "12300000601", "edittext_phone_failInput" }, { "13300000001", "phone_binded" } });
		assertNull(shadowOf(app()).getNextStartedService()); // no code sent, no countdown
		check(bind, R.id.bindphone_ok, new int[] { R.id.bind_phone, R.id.bind_checkcode },
				new String[][] { { "", "", "edittext_phone_empty" }, { "1530000060", "123456", "edittext_phone_failInput" },
						{ "15300000602", "", "edittext_code_empty" }, { "15300000602", "12345", "edittext_code_failInput" } });
		// A valid phone is left in the field from the last case, so this tap makes the server send
		// it a code.
		tap(bind, R.id.bindphone_name_checkcode);
		type(bind, R.id.bind_checkcode, wrong(AppStart.server().lastCheckCode("15300000602")));
		tap(bind, R.id.bindphone_ok);
		assertEquals("验证码错误", toast());
		assertEquals("", prefs().getString("phone", ""));
	}

	@Test
	public void profileChecks() throws Exception {
		Activity profile = profile("15300000702", "first11");
		row(profile, R.id.person_center_info_phone_rl);
		assertEquals("已绑定手机号", toast()); // 50054: already bound
		assertNull(AppStart.next());
		row(profile, R.id.person_center_info_name_rl);
		Activity nick = AppStart.next();
		// the nickname rule: /\:*?<>|" and line breaks dropped, then 4 to 30 bytes
		check(nick, R.id.person_center_info_name_button, new int[] { R.id.person_center_info_name_et },
				new String[][] { { "", "input_nickname" }, { "/:*?", "input_nickname" }, { "   ", "anything_input" },
						{ "abc", "size_four" }, { "a<b>c|", "size_four" },
						{ "abcdefghij0123456789abcdefghij1", "size_thirty" } });
		// Dropping < > | and * leaves abcdefghij0123456789abcdefghij, 30 bytes, the most allowed;
		// the 31-character case above is one over.
		type(nick, R.id.person_center_info_name_et, "a<b>c|d*efghij0123456789abcdefghij");
		tap(nick, R.id.person_center_info_name_button);
		assertTrue(nick.isFinishing());
		assertTrue(call("50050", "id=" + prefs().getString("id", "")).contains("\"nick\":\"abcdefghij0123456789abcdefghij\""));
		row(profile, R.id.person_center_info_photo_rl);
		Activity photo = AppStart.next();
		tap(photo, R.id.person_center_info_photo_localpic);
		IntentForResult gallery = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The card goes out between the gallery request and its answer, so the app finds none
		// while handling the picture; cardBack puts it back.
		SdCard.setState(Environment.MEDIA_REMOVED);
		shadowOf(photo).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
		assertEquals(res("nofind_sdcard"), toast());
	}

	// ---- helpers ----

	private static Activity loginScreen(Activity main) {
		menu(main);
		// Searched inside the menu's right frame.
		tap(main.findViewById(R.id.right_frame).findViewById(R.id.bt_login));
		return AppStart.next();
	}

	/** Opens the slide menu (the top bar's user button), unless it is open. */
	private static void menu(Activity main) {
		// The flag is static, kept by SlidingMenus; a second tap on the button while the menu is
		// open would not leave it open.
		if (!SlidingMenus.hasClickRight) {
			tap(main.findViewById(R.id.pop_gamehall_topbar).findViewById(R.id.topbar_download_image));
		}
	}

	private Activity registerScreen() {
		tap(loginScreen(home), R.id.login_register);
		return AppStart.next();
	}

	/** Logs in from the menu; returns the screen the login leads to. */
	private static Activity loggedIn(Activity main, String user, String pass) {
		Activity login = loginScreen(main);
		type(login, R.id.login_username_et, user);
		type(login, R.id.login_password_et, pass);
		tap(login, R.id.login_ok);
		return AppStart.next();
	}

	/** A phone account registered on the server, logged in, and its profile opened from the menu. */
	private Activity profile(String phone, String pass) throws Exception {
		phoneAccount(phone, pass);
		return profile(loggedIn(home, phone, pass));
	}

	/** The profile, from the menu's picture. */
	private static Activity profile(Activity main) {
		menu(main);
		tap(main.findViewById(R.id.right_frame).findViewById(R.id.pop_home_user_login_avatar_bnt));
		Activity profile = AppStart.next();
		// On failure the message names the screen actually reached and its texts.
		assertTrue(AppStart.screen(profile), profile instanceof DCPersonInfoActivity);
		return profile;
	}

	/** Registers a phone account straight on the server (another device's registration). */
	private static void phoneAccount(String phone, String pass) throws Exception {
		// The first call leaves a check code for the phone on the server, which the second call
		// passes on.
		call("50055", "phone=" + phone);
		call("50082", "user=" + phone + "&pass=" + pass + "&code=" + AppStart.server().lastCheckCode(phone));
	}

	private static String call(String a, String query) throws Exception {
		URL url = new URL("http://127.0.0.1:" + AppStart.server().getPort() + "/i.php?a=" + a + "&" + query);
		// NO_PROXY connects straight to the URL's host and port, leaving out the JVM-wide proxy
		// setting that startServer made.
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		// try-with-resources closes the stream; getInputStream throws IOException on an error
		// status, failing the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Each case: the fields' texts, then the name of the string the tap on button toasts. */
	private static void check(Activity screen, int button, int[] fields, String[][] cases) {
		for (String[] c : cases) {
			// Clearing first means a case that shows no toast fails, instead of passing on the
			// toast of the case before.
			ShadowToast.reset();
			for (int i = 0; i < fields.length; i++) {
				type(screen, fields[i], c[i]);
			}
			tap(screen, button);
			// The joined case labels a failure, for example
			// "player1|12345|edittext_pass_failInput".
			assertEquals(String.join("|", c), res(c[fields.length]), toast());
		}
	}

	/** Runs the countdown service the screen asked for, as Android would. */
	private static void startTimer() {
		// Takes the service intent the screen asked for; the action check shows it is the
		// countdown.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals("cn.popgame.message", service.getAction());
		// startCommand (flags 0, start id 1) posts the first tick; settle runs it, and later ticks
		// need looper time, as AppStart.pass gives.
		Robolectric.buildService(MessageTimerService.class, service).create().startCommand(0, 1);
		AppStart.settle();
	}

	/** An SMS arriving as Android delivers it: SMS_RECEIVED with a GSM SMS-DELIVER PDU (UCS-2 text). */
	private static void sms(Activity screen, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String from = "1069000000";
		pdu.writeBytes(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 }); // no centre, DELIVER, sender
		for (int i = 0; i < from.length(); i += 2) {
			// Two digits go in each byte, the second in the high half: "10" becomes 0x01; the
			// sender needs an even number of digits.
			pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
		}
		pdu.writeBytes(new byte[] { 0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 }); // UCS-2, time stamp
		// UCS-2 as big-endian UTF-16, two bytes per character; the length is written as one byte,
		// so the body must encode to at most 255 bytes.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.writeBytes(text);
		// The "3gpp" format gives the GSM layout; the broadcast reaches receivers the screen has
		// registered.
		screen.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		AppStart.settle();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// The result is delivered against the finished screen's own start intent, so the caller
		// matches it to its request.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		AppStart.settle();
	}

	/** A six-digit code other than the one sent. */
	private static String wrong(String code) {
		// Only the first digit changes, up by one modulo 10: 123456 gives 223456, 923456 gives
		// 023456.
		return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
	}

	/** The app's own dialog (CustomDialog) on screen. */
	private static Dialog dialog() {
		Dialog shown = null;
		// Keeps the last CustomDialog still showing, passing over dismissed ones; null when none
		// is showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			shown = d instanceof CustomDialog && d.isShowing() ? d : shown;
		}
		return shown;
	}

	/** The profile ignores a tap within a second (real time) of the one before. */
	private static void row(Activity profile, int id) throws InterruptedException {
		Thread.sleep(1000);
		tap(profile, id);
	}

	private static void tap(Activity screen, int id) {
		tap(screen.findViewById(id));
	}

	private static void tap(View view) {
		view.performClick();
		// Settling after each tap means the requests and posts it caused are done before the next
		// step.
		AppStart.settle();
	}

	/**
	 * setText fires text watchers but sends no key events.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String res(String name) {
		// Looks up a string resource by name, so cases can name the message the app is expected to
		// show.
		return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; "popgame" is also the file CrashHandler reads.
		return app().getSharedPreferences("popgame", 0);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
