/*
 * Part of the stand-in for the game-centre server the app talks to (the real server can't be
 * had). Keeps the user side in memory: accounts, sessions and their secrets, check codes per
 * phone, bound phones, profile fields and uploaded pictures, messages, points and their history,
 * feedback, free-flow activation and the points mall.
 */
package stubserver;

import static stubserver.GameServer.env;
import static stubserver.GameServer.esc;
import static stubserver.GameServer.html;
import static stubserver.GameServer.n;
import static stubserver.GameServer.now;
import static stubserver.GameServer.obj;
import static stubserver.GameServer.page;
import static stubserver.GameServer.s;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubserver.GameServer.Req;

final class Accounts {

	/** The key HomeActivity decodes the 50100 secret with; the literal stays as the app has it. */
	private static final String SECRET_KEY = "REPLACE_WITH_24_BYTE_KEY";
	/** The app's own phone rule (UtilTools.isPhoneNumber). */
	private static final Pattern PHONE = Pattern.compile("^[1][358][0-9]{9}$");

	static final class Account {
		String id, name, pass, phone = "", nick = "", gender = "1", picUrl = "", bgImg = "", activation = "0", ssId = "";
		int jifen, popbeans;
		/** Information rows, oldest first. */
		final List<JsonObject> messages = new ArrayList<JsonObject>();
		/** Points history rows, oldest first. */
		final List<JsonObject> pointLog = new ArrayList<JsonObject>();
		/** Keys of the once-only awards already given. */
		final Set<String> awarded = new HashSet<String>();
	}

	private final JsonObject catalog;
	private final Random random = new SecureRandom();
	private final Map<String, Account> byId = new LinkedHashMap<String, Account>();
	/** ss_id -> account id, "" for a session nobody has logged into. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** ss_id -> the secret 50100 sent for it (the app signs with it; sign is never checked here). */
	private final Map<String, String> secrets = new HashMap<String, String>();
	/** phone -> code still waiting to be used; phone -> last code issued. */
	private final Map<String, String> pendingCodes = new HashMap<String, String>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<JsonObject> feedback = new ArrayList<JsonObject>();
	private int lastId = 1000, lastMessage, lastUpload;

	Accounts(JsonObject catalog) {
		this.catalog = catalog;
		for (JsonElement e : catalog.getAsJsonArray("accounts")) {
			JsonObject seed = e.getAsJsonObject();
			Account a = create(s(seed, "name"), s(seed, "pass"), s(seed, "phone"));
			a.nick = s(seed, "nick");
			a.gender = s(seed, "gender");
			a.jifen = n(seed, "jifen");
			a.popbeans = n(seed, "popbeans");
			// A seed may not have activated free flow yet ("0"); else it is what its phone gives.
			a.activation = seed.has("activation") ? s(seed, "activation") : activationOf(a);
			if (seed.has("messages")) {
				// Older notices, already read, before the welcome message create() added.
				for (JsonElement m : seed.getAsJsonArray("messages")) {
					a.messages.add(a.messages.size() - 1, obj("id", String.valueOf(++lastMessage), "sender", "0",
							"content", s(m.getAsJsonObject(), "content"), "date", s(m.getAsJsonObject(), "date"),
							"status", "1", "code", ""));
				}
			}
		}
	}

	// ---- lookups used by Content too ----

	/** The account named by the first of these parameters that is set, else the session's account. */
	Account user(Req r, String... keys) {
		for (String key : keys) {
			if (!r.p(key).isEmpty()) {
				return byId.get(r.p(key));
			}
		}
		String id = sessions.get(r.p("ss_id"));
		return id == null ? null : byId.get(id);
	}

	/** By account name first, then by bound phone. */
	private Account byLogin(String user) {
		if (user.isEmpty()) {
			return null;
		}
		for (Account a : byId.values()) {
			if (a.name.equals(user)) {
				return a;
			}
		}
		return byPhone(user);
	}

	private Account byPhone(String phone) {
		for (Account a : byId.values()) {
			if (!phone.isEmpty() && a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	String lastCheckCode(String phone) {
		return lastCodes.get(phone);
	}

	byte[] uploaded(String path) {
		return uploads.get(path);
	}

	/** Gives a once-only award (onceKey) of the catalogue's points for kind; returns what was given. */
	int award(Account a, String kind, String onceKey, String reason) {
		int amount = n(catalog.getAsJsonObject("points"), kind);
		if (amount <= 0 || !a.awarded.add(onceKey)) {
			return 0;
		}
		addPoints(a, amount, reason);
		return amount;
	}

	void addPoints(Account a, int delta, String reason) {
		a.jifen += delta;
		a.pointLog.add(obj("date", now(), "reason", reason, "delta", delta, "total", a.jifen));
	}

	void addMessage(Account a, String content, String code) {
		a.messages.add(obj("id", String.valueOf(++lastMessage), "sender", "0", "content", content, "date", now(),
				"status", "0", "code", code));
	}

	// ---- session, version ----

	JsonObject session() {
		String secret = token(16);
		String ssId = newSession(null);
		secrets.put(ssId, secret);
		return env(1, "", obj("secret", encrypt(secret), "ss_id", ssId, "mall", s(catalog, "mall")));
	}

	JsonObject appVersion(Req r) {
		JsonObject app = catalog.getAsJsonObject("app");
		String phone = r.p("phone");
		boolean registered = byPhone(phone) != null;
		return env(1, "", obj("version", s(app, "version"), "versionName", s(app, "versionName"),
				"version_low", s(app, "version_low"), "size", s(app, "size"), "url", s(app, "url"), "info", s(app, "info"),
				"phone_register", registered ? 1 : 0));
	}

	// ---- login and registration ----

	JsonObject login(Req r) {
		Account a = byLogin(r.p("user"));
		if (a == null) {
			return env(0, "帐号不存在", null);
		} else if (!a.pass.equals(r.p("pass"))) {
			return env(0, "密码错误", null);
		}
		newSession(a);
		return env(1, "登录成功", userJson(a, award(a, "login", "login " + today(), "每日登录")));
	}

	/** 50090: logs in the account bound to the phone, registering one named after it first if none is. */
	JsonObject phoneLogin(Req r) {
		String phone = r.p("phone");
		if (!PHONE.matcher(phone).matches()) {
			return env(0, "手机号格式不正确", null);
		}
		Account a = byLogin(phone);
		if (a == null) {
			a = create(phone, digits(6), phone);
		}
		newSession(a);
		return env(1, "登录成功", userJson(a, award(a, "login", "login " + today(), "每日登录")));
	}

	/** 50082: an account; with a code the user is a phone that the code must have been sent to, and it is bound. */
	JsonObject register(Req r) {
		String user = r.p("user"), pass = r.p("pass"), code = r.p("code");
		if (user.isEmpty() || pass.length() < 6) {
			return env(0, "帐号不能为空，密码至少6位", null);
		} else if (byLogin(user) != null) {
			return env(0, "该帐号已被注册", null);
		} else if (!code.isEmpty() && !useCode(user, code)) {
			return env(0, "验证码错误", null);
		}
		Account a = create(user, pass, code.isEmpty() ? "" : user);
		newSession(a);
		return env(1, "注册成功", userJson(a, 0));
	}

	/** 50085: a fresh account with a generated name and password. */
	JsonObject oneKeyAccount() {
		String name;
		do {
			name = "pop" + digits(6);
		} while (byLogin(name) != null);
		Account a = create(name, digits(6), "");
		return env(1, "", obj("name", a.name, "pass", a.pass));
	}

	JsonObject sendCheckCode(Req r) {
		String phone = r.p("phone");
		if (phone.isEmpty()) {
			Account a = byLogin(r.p("user"));
			if (a == null) {
				return env(0, "该帐号不存在", null);
			} else if (a.phone.isEmpty()) {
				return env(0, "该帐号未绑定手机号", null);
			}
			phone = a.phone;
		}
		if (!PHONE.matcher(phone).matches()) {
			return env(0, "手机号格式不正确", null);
		}
		String code = digits(6);
		pendingCodes.put(phone, code);
		lastCodes.put(phone, code);
		System.out.println("check code for " + phone + ": " + code);
		// A further session for whoever asked; the one the app holds stays valid, as only some
		// screens store the new one.
		Account asker = user(r);
		String ssId = token(32);
		sessions.put(ssId, asker == null ? "" : asker.id);
		return env(1, "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7), obj("ss_id", ssId));
	}

	/** 50054: 1 when the account named `user` has a phone, or `user` is a phone some account is bound to. */
	JsonObject isBound(Req r) {
		String user = r.p("user");
		Account a = byLogin(user);
		boolean bound = a != null && !a.phone.isEmpty();
		return env(bound ? 1 : 0, bound ? "已绑定手机号" : "未绑定手机号", null);
	}

	/** 50089: 0 when the phone is free to register. */
	JsonObject mayRegister(Req r) {
		boolean taken = byLogin(r.p("user")) != null;
		return env(taken ? 1 : 0, taken ? "该手机号已注册，请直接登录" : "该手机号可以注册", null);
	}

	JsonObject bindPhone(Req r) {
		Account a = user(r, "id");
		String phone = r.p("phone");
		boolean unbind = "1".equals(r.p("unbind"));
		Account owner = byPhone(phone);
		if (a == null) {
			return env(0, "请先登录", null);
		} else if (unbind && !phone.equals(a.phone)) {
			return env(0, "该手机号不是当前帐号绑定的手机号", null);
		} else if (!unbind && owner != null && owner != a) {
			return env(0, "该手机号已被其他帐号使用", null);
		} else if (!useCode(phone, r.p("code"))) {
			return env(0, "验证码错误", null);
		}
		a.phone = unbind ? "" : phone;
		if (unbind) {
			a.activation = "3";
		}
		return env(1, unbind ? "解绑成功" : "绑定成功", userJson(a, 0));
	}

	JsonObject resetPassword(Req r) {
		Account a = byLogin(r.p("user"));
		String pass = r.p("pass");
		if (a == null) {
			return env(0, "该帐号不存在", null);
		} else if (pass.length() < 6) {
			return env(0, "密码至少6位", null);
		} else if (!useCode(a.phone.isEmpty() ? r.p("user") : a.phone, r.p("code"))) {
			return env(0, "验证码错误", null);
		}
		a.pass = pass;
		return env(1, "密码已重置，请用新密码登录", null);
	}

	JsonObject changePassword(Req r) {
		Account a = user(r, "id");
		String npass = r.p("npass");
		if (a == null) {
			return env(0, "请先登录", null);
		} else if (!a.pass.equals(r.p("opass"))) {
			return env(0, "原密码错误", null);
		} else if (npass.length() < 6 || !npass.equals(r.p("vpass"))) {
			return env(0, "两次输入的新密码不一致或少于6位", null);
		}
		a.pass = npass;
		return env(1, "密码修改成功", null);
	}

	JsonObject logout(Req r) {
		Account a = user(r, "id");
		if (a == null) {
			a = byLogin(r.p("user"));
		}
		if (a == null) {
			return env(0, "帐号不存在", null);
		}
		sessions.remove(a.ssId);
		a.ssId = "";
		return env(1, "已退出登录", null);
	}

	// ---- profile ----

	JsonObject personInfo(Req r) {
		Account a = user(r, "id");
		if (a == null) {
			return env(20, "请先登录", null);
		}
		int unread = 0;
		for (JsonObject m : a.messages) {
			unread += "0".equals(s(m, "status")) ? 1 : 0;
		}
		// The profile screen shows gender as it comes; 50053 sets it as "1" male, "0" female.
		String gender = "1".equals(a.gender) ? "男" : "0".equals(a.gender) ? "女" : "";
		return env(1, "", obj("id", a.id, "name", a.name, "nick", a.nick, "gender", gender, "pic_url", a.picUrl,
				"bg_img", a.bgImg, "jifen", a.jifen, "popbeans", a.popbeans, "unread", String.valueOf(unread)));
	}

	/** 50051 (avatar) and 50065 (background): the multipart file "photo" is kept and served back at its URL. */
	JsonObject upload(Req r, boolean background) {
		Account a = user(r, "id");
		byte[] photo = r.files.get("photo");
		if (a == null) {
			return env(0, "请先登录", null);
		} else if (photo == null || photo.length == 0) {
			return env(0, "请选择图片", null);
		}
		String path = "/upload/" + a.id + "_" + (++lastUpload) + ".jpg";
		uploads.put(path, photo);
		if (background) {
			a.bgImg = "http://img.example" + path;
		} else {
			a.picUrl = "http://img.example" + path;
		}
		return env(1, background ? "背景设置成功" : "头像上传成功", userJson(a, 0));
	}

	JsonObject nick(Req r) {
		Account a = user(r, "id");
		if (a == null) {
			return env(0, "请先登录", null);
		} else if (r.p("nick").isEmpty()) {
			return env(0, "昵称不能为空", null);
		}
		a.nick = r.p("nick");
		return env(1, "昵称修改成功", userJson(a, 0));
	}

	JsonObject gender(Req r) {
		Account a = user(r, "id");
		if (a == null) {
			return env(0, "请先登录", null);
		} else if (!r.p("gender").matches("[01]")) {
			return env(0, "性别不正确", null);
		}
		a.gender = r.p("gender");
		return env(1, "性别修改成功", userJson(a, 0));
	}

	/** 50061: kept; a logged-in sender gets the day's feedback points. Crash reports may come without an account. */
	JsonObject feedback(Req r) {
		Account a = user(r, "id");
		if (r.p("content").isEmpty()) {
			return env(0, "反馈内容不能为空", null);
		}
		feedback.add(obj("user_id", a == null ? "" : a.id, "content", r.p("content"), "phone", r.p("phone"), "date", now()));
		int got = a == null ? 0 : award(a, "feedback", "feedback " + today(), "意见反馈");
		return env(1, "感谢您的反馈", a == null ? obj("jifen", 0) : userJson(a, got));
	}

	// ---- messages ----

	JsonObject messages(Req r) {
		Account a = user(r, "id");
		if (a == null) {
			return env(0, "请先登录", null);
		}
		List<JsonObject> newestFirst = new ArrayList<JsonObject>(a.messages);
		Collections.reverse(newestFirst);
		return env(1, "", page(newestFirst, r));
	}

	/** 50064: type 0 marks the message read, type 1 deletes it. */
	JsonObject editMessage(Req r) {
		Account a = user(r, "id");
		if (a == null) {
			return env(0, "请先登录", null);
		}
		for (JsonObject m : a.messages) {
			if (s(m, "id").equals(r.p("mess_id"))) {
				if ("1".equals(r.p("type"))) {
					a.messages.remove(m);
					return env(1, "删除成功", null);
				}
				m.addProperty("status", "1");
				return env(1, "已标记为已读", null);
			}
		}
		return env(0, "消息不存在", null);
	}

	// ---- points ----

	JsonObject share(Req r) {
		Account a = user(r, "id");
		if (a == null) {
			return env(0, "请先登录", null);
		}
		int got = award(a, "share", "share " + today(), "分享");
		return env(1, got > 0 ? "分享成功" : "分享成功，今天的分享积分已领取", obj("value", got));
	}

	JsonObject exchangeGoods(Req r) {
		Account a = user(r, "user_id");
		JsonObject goods = goods(r.p("goods_id"));
		if (a == null) {
			return env(0, "请先登录", null);
		} else if (goods == null) {
			return env(0, "商品不存在", null);
		}
		int price = n(goods, "price");
		if (a.jifen < price) {
			return env(0, "积分不足，还差" + (price - a.jifen) + "积分", null);
		}
		addPoints(a, -price, "兑换" + s(goods, "name"));
		addMessage(a, "您已成功兑换" + s(goods, "name") + "，消耗" + price + "积分。", "");
		return env(1, "兑换成功，消耗" + price + "积分", userJson(a, a.jifen));
	}

	String mallPage(Req r) {
		Account a = user(r, "id");
		StringBuilder body = new StringBuilder("<p>" + (a == null ? "登录后可兑换商品" : "我的积分：" + a.jifen) + "</p><ul>");
		for (JsonElement e : catalog.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			body.append("<li><a href=\"javascript:integral_center.jumpIntoDetail('").append(esc(s(g, "id"))).append("')\">")
					.append(esc(s(g, "name"))).append("</a> ").append(n(g, "price")).append("积分</li>");
		}
		return html("积分商城", body.append("</ul>").toString());
	}

	String historyPage(Req r) {
		Account a = user(r, "id");
		if (a == null) {
			return html("积分记录", "<p>请先登录</p>");
		}
		StringBuilder body = new StringBuilder("<p>当前积分：" + a.jifen + "</p><ul>");
		for (int i = a.pointLog.size() - 1; i >= 0; i--) {
			JsonObject row = a.pointLog.get(i);
			int delta = n(row, "delta");
			body.append("<li>").append(esc(s(row, "date"))).append(" ").append(esc(s(row, "reason"))).append(" ")
					.append(delta > 0 ? "+" : "").append(delta).append("</li>");
		}
		return html("积分记录", body.append(a.pointLog.isEmpty() ? "<li>暂无记录</li>" : "").append("</ul>").toString());
	}

	String goodsPage(Req r) {
		JsonObject g = goods(r.p("id"));
		if (g == null) {
			return html("商品详情", "<p>商品不存在</p>");
		}
		return html(s(g, "name"), "<p>" + esc(s(g, "info")) + "</p><p>所需积分：" + n(g, "price")
				+ "</p><button onclick=\"dkp_shop_detail.IsMain()\">立即兑换</button>");
	}

	private JsonObject goods(String id) {
		for (JsonElement e : catalog.getAsJsonArray("goods")) {
			if (s(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// ---- free flow ----

	/** 50087: "3" no bound phone, "1" the phone's area is open for its carrier, else "2". */
	JsonObject activate(Req r) {
		Account a = user(r, "id");
		if (a == null) {
			return env(0, "请先登录", obj("is_activation", "0", "ownership_place", "", "free", "0"));
		}
		a.activation = activationOf(a);
		String msg = "1".equals(a.activation) ? "激活成功，您已获得免流量特权"
				: "3".equals(a.activation) ? "请先绑定手机号" : "您所在的地区暂未开通免流量服务";
		return env(1, msg, obj("is_activation", a.activation, "ownership_place", area(a.phone)[0], "free", free(a)));
	}

	JsonObject areas() {
		JsonObject open = catalog.getAsJsonObject("freeFlowAreas");
		return env(1, "", obj("dx", join(open, "dx"), "lt", join(open, "lt")));
	}

	/** 50046 is never requested and its reply is only passed on raw; it answers the user's free-flow state. */
	JsonObject freeState(Req r) {
		Account a = user(r, "id");
		return env(1, "", a == null ? null : obj("is_activation", a.activation, "free", free(a)));
	}

	private String activationOf(Account a) {
		if (a.phone.isEmpty()) {
			return "3";
		}
		String[] area = area(a.phone);
		JsonArray open = catalog.getAsJsonObject("freeFlowAreas").getAsJsonArray(area[1]);
		return open != null && open.contains(new JsonPrimitive(area[0])) ? "1" : "2";
	}

	/** {place, carrier} of a phone by its first three digits; {"", ""} when unknown. */
	private String[] area(String phone) {
		JsonObject areas = catalog.getAsJsonObject("phoneAreas");
		if (phone.length() < 3 || !areas.has(phone.substring(0, 3))) {
			return new String[] { "", "" };
		}
		JsonArray a = areas.getAsJsonArray(phone.substring(0, 3));
		return new String[] { a.get(0).getAsString(), a.get(1).getAsString() };
	}

	private static String join(JsonObject o, String key) {
		List<String> names = new ArrayList<String>();
		for (JsonElement e : o.getAsJsonArray(key)) {
			names.add(e.getAsString());
		}
		return String.join("、", names);
	}

	private static String free(Account a) {
		return "1".equals(a.activation) ? "1" : "0";
	}

	// ---- internals ----

	/** The User bean; jifen is what this answer awarded (the app shows "+N points" when > 0). */
	private JsonObject userJson(Account a, int jifen) {
		return obj("id", a.id, "name", a.name, "ss_id", a.ssId, "phone", a.phone, "is_activation", a.activation,
				"ownership_place", area(a.phone)[0], "jifen", jifen, "free", free(a),
				"server", Collections.singletonList(obj("free", free(a))), "passwd", a.pass);
	}

	private Account create(String name, String pass, String phone) {
		Account a = new Account();
		a.id = String.valueOf(++lastId);
		a.name = name;
		a.pass = pass;
		a.phone = phone;
		byId.put(a.id, a);
		addMessage(a, "欢迎加入游戏中心，" + name + "！完善资料、绑定手机即可领取更多礼包。", "");
		return a;
	}

	/** A new session, replacing the account's previous one. */
	private String newSession(Account a) {
		String ssId = token(32);
		if (a != null) {
			sessions.remove(a.ssId);
			a.ssId = ssId;
		}
		sessions.put(ssId, a == null ? "" : a.id);
		return ssId;
	}

	private boolean useCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(pendingCodes.get(phone))) {
			return false;
		}
		pendingCodes.remove(phone);
		return true;
	}

	private static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String token(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
		}
		return sb.toString();
	}

	private String digits(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static String today() {
		return now().substring(0, 10);
	}
}
