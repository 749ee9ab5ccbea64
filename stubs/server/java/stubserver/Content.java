/*
 * Part of the stand-in for the game-centre server the app talks to (the real server can't be
 * had). Answers from catalog.json: games and their lists, rankings, specials, banners, news,
 * search, gifts, the world-cup quiz and the HTML pages; and keeps the state that goes with them:
 * likes, comments, gift codes handed out, download events and quiz answers and draws.
 */
package stubserver;

import static stubserver.GameServer.GSON;
import static stubserver.GameServer.env;
import static stubserver.GameServer.esc;
import static stubserver.GameServer.html;
import static stubserver.GameServer.n;
import static stubserver.GameServer.now;
import static stubserver.GameServer.obj;
import static stubserver.GameServer.page;
import static stubserver.GameServer.s;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Accounts.Account;
import stubserver.GameServer.Req;

final class Content {

	private final JsonObject catalog;
	private final Accounts accounts;
	private final Random random = new Random();
	private final Map<String, JsonObject> games, gifts, news, specials, categories, guides;
	/** game id -> ids of the users who liked it. */
	private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
	/** game id -> PlayerMessage rows, oldest first. */
	private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
	/** gift id -> codes not handed out yet. */
	private final Map<String, Deque<String>> pools = new HashMap<String, Deque<String>>();
	/** Claims {user_id, gift_id, code, time}, oldest first. */
	private final List<JsonObject> claims = new ArrayList<JsonObject>();
	/** "game id flag" -> how often 50003 reported that event (0 asked, 1 downloaded, 2 installed, 3 failed). */
	private final Map<String, Integer> events = new HashMap<String, Integer>();
	/** user id -> question id -> r1/r2/r3; user id -> draws used. */
	private final Map<String, Map<String, String>> answers = new HashMap<String, Map<String, String>>();
	private final Map<String, Integer> draws = new HashMap<String, Integer>();

	Content(JsonObject catalog, Accounts accounts) {
		this.catalog = catalog;
		this.accounts = accounts;
		games = index("games");
		gifts = index("gifts");
		news = index("news");
		specials = index("specials");
		categories = index("categories");
		guides = index("guides");
		for (JsonObject c : list(catalog, "comments")) {
			commentsOf(s(c, "game_id")).add(obj("name", s(c, "name"), "pic_url", "", "content", s(c, "content"), "update", s(c, "update")));
		}
		for (JsonObject gift : gifts.values()) {
			Deque<String> pool = new ArrayDeque<String>();
			for (JsonElement code : gift.getAsJsonArray("codes")) {
				pool.add(code.getAsString());
			}
			pools.put(s(gift, "id"), pool);
		}
	}

	// ---- beans ----

	/** DownloadAppItem. */
	private JsonObject item(JsonObject g) {
		return obj("id", s(g, "id"), "name", s(g, "name"), "pic_url", img(g, "pic.png"), "icon", img(g, "icon.png"),
				"pic_big", img(g, "big.jpg"), "size", s(g, "size"), "version", s(g, "version"), "packageName", s(g, "packageName"),
				"game_url", "", "label", label(g), "info", s(g, "info"), "zhan", String.valueOf(zhan(g)),
				"pack_offtime", n(g, "pack_offtime"), "game_cate", s(categories.get(s(g, "category")), "name"),
				"date", s(g, "date"), "actionString", "");
	}

	private List<JsonObject> items(List<JsonObject> list) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : list) {
			out.add(item(g));
		}
		return out;
	}

	/** GameRecommendation. */
	private JsonObject recommendation(JsonObject g) {
		return obj("id", s(g, "id"), "name", s(g, "name"), "icon", img(g, "icon.png"), "pack_offtime", n(g, "pack_offtime"));
	}

	/** RecommendTwoChildBean / RankingChildBean for a game. */
	private JsonObject child(JsonObject g) {
		return obj("id", s(g, "id"), "name", s(g, "name"), "pic_url", img(g, "icon.png"),
				"cate", s(categories.get(s(g, "category")), "name"), "star", String.valueOf(n(g, "star")), "type", "1");
	}

	/** SpecialBean, NewsBean, GameCircleBean and RecommendOtherType share these four fields. */
	private static JsonObject brief(JsonObject o, String picture) {
		return obj("id", s(o, "id"), "name", s(o, "name"), "info", s(o, "info"), "pic_url", picture);
	}

	/** The label is a string holding JSON, as the app parses it twice. */
	private String label(JsonObject g) {
		JsonObject label = g.getAsJsonObject("label").deepCopy();
		label.addProperty("gift", giftsOf(s(g, "id")).isEmpty() ? "0" : "1");
		return GSON.toJson(label);
	}

	private static String img(JsonObject g, String file) {
		return "http://img.example/game/" + s(g, "id") + "/" + file;
	}

	private int zhan(JsonObject g) {
		return n(g, "zhan") + likesOf(s(g, "id")).size();
	}

	// ---- game lists ----

	JsonObject banners(Req r) {
		String cate = r.p("cate").isEmpty() ? "0" : r.p("cate");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject b : list(catalog, "banners")) {
			for (JsonElement c : b.getAsJsonArray("cate")) {
				if (c.getAsString().equals(cate)) {
					out.add(obj("id", s(b, "id"), "type", s(b, "type"), "info", b.get("info"),
							"pic_url", "http://img.example/banner/" + s(b, "type") + "_" + s(b, "id") + ".jpg"));
				}
			}
		}
		return env(1, "", out);
	}

	/** 50002: blocks of type 1/3/4 hold games, 2 gifts, 5 specials. */
	JsonObject hallBlocks(Req r) {
		List<JsonObject> blocks = new ArrayList<JsonObject>();
		for (JsonObject block : list(catalog, "hallBlocks")) {
			String type = s(block, "type");
			List<JsonObject> children = new ArrayList<JsonObject>();
			for (JsonElement e : block.getAsJsonArray("items")) {
				String id = e.getAsString();
				if ("2".equals(type) && gifts.containsKey(id)) {
					JsonObject gift = gifts.get(id), g = games.get(s(gift, "game_id"));
					children.add(obj("id", id, "name", s(gift, "name"), "pic_url", img(g, "icon.png"), "cate", s(g, "name"), "star", "0", "type", "2"));
				} else if ("5".equals(type) && specials.containsKey(id)) {
					children.add(obj("id", id, "name", s(specials.get(id), "name"), "pic_url", specialPicture(id), "cate", "", "star", "0", "type", "5"));
				} else if (live(games.get(id))) {
					children.add(child(games.get(id)));
				}
			}
			blocks.add(obj("id", s(block, "id"), "name", s(block, "name"), "type", type, "data", children));
		}
		return env(1, "", page(blocks, r));
	}

	JsonObject hallRankings() {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject ranking : list(catalog, "hallRankings")) {
			List<JsonObject> children = new ArrayList<JsonObject>();
			for (JsonObject g : gamesOf(ranking)) {
				children.add(child(g));
			}
			out.add(obj("id", s(ranking, "id"), "name", s(ranking, "name"), "type", s(ranking, "type"), "data", children));
		}
		return env(1, "", out);
	}

	/**
	 * 50007 by type: 1/2/3 the hall ranking `id` (7/8/9), 4 the category `id`, 5 new games, 7 the
	 * hall block `id`, 10 free-flow games, 15 hot games, 16 recommended games, anything else all games.
	 */
	JsonObject gameList(Req r) {
		String type = r.p("type"), id = r.p("id");
		List<JsonObject> list;
		switch (type) {
		case "1":
		case "2":
		case "3":
			list = gamesOf(find("hallRankings", id.isEmpty() ? String.valueOf(6 + Integer.parseInt(type)) : id));
			break;
		case "4":
			list = new ArrayList<JsonObject>();
			for (JsonObject g : liveGames()) {
				if (s(g, "category").equals(id)) {
					list.add(g);
				}
			}
			break;
		case "5":
			list = newestFirst(tagged("new"));
			break;
		case "7":
			list = gamesOf(find("hallBlocks", id));
			break;
		case "10":
			list = freeFlow();
			break;
		case "15":
			list = tagged("hot");
			break;
		case "16":
			list = tagged("recommend");
			break;
		default:
			list = newestFirst(liveGames());
		}
		return env(1, "", page(items(list), r));
	}

	JsonObject freeFlowGames(Req r) {
		return env(1, "", page(items(freeFlow()), r));
	}

	/** 50013: `type` is the hall ranking id (5 week, 6 month). */
	JsonObject weekMonthList(Req r) {
		return env(1, "", page(items(gamesOf(find("hallRankings", r.p("type")))), r));
	}

	/** 50033: the games of the board and card category. */
	JsonObject chessGames(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : liveGames()) {
			if ("4".equals(s(g, "category"))) {
				list.add(g);
			}
		}
		return env(1, "", page(items(list), r));
	}

	JsonObject categories() {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : categories.values()) {
			out.add(obj("id", s(c, "id"), "name", s(c, "name"), "info", s(c, "info"), "url", "http://img.example/cate/" + s(c, "id") + ".png"));
		}
		return env(1, "", out);
	}

	JsonObject gameCircle(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject item : news.values()) {
			out.add(brief(item, newsPicture(s(item, "id"))));
		}
		return env(1, "", page(out, r));
	}

	/** 50093: type 1 a game (a row, or a big picture when the entry names one), 3 a special, 4 a news item, 2 a picture. */
	JsonObject feed(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject entry : list(catalog, "feed")) {
			String type = s(entry, "type"), id = s(entry, "id");
			JsonObject data;
			if ("1".equals(type)) {
				data = live(games.get(id)) ? item(games.get(id)) : null;
				if (data != null) {
					// a game shows as a row (icon, name, download button) unless the entry names a big picture
					data.addProperty("pic_url", s(entry, "pic_url").isEmpty() ? s(data, "icon") : s(entry, "pic_url"));
				}
			} else if ("3".equals(type)) {
				data = specials.containsKey(id) ? brief(specials.get(id), specialPicture(id)) : null;
			} else if ("4".equals(type)) {
				data = news.containsKey(id) ? brief(news.get(id), newsPicture(id)) : null;
			} else {
				data = brief(entry, s(entry, "pic_url"));
			}
			if (data != null) {
				out.add(obj("type", type, "data", data));
			}
		}
		return env(1, "", page(out, r));
	}

	JsonObject rankTypes() {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : list(catalog, "rankTypes")) {
			out.add(obj("id", s(t, "id"), "name", s(t, "name")));
		}
		return env(1, "", out);
	}

	JsonObject rankList(Req r) {
		JsonObject p = page(items(gamesOf(find("rankTypes", r.p("id")))), r);
		p.addProperty("id", r.p("id"));
		return env(1, "", p);
	}

	JsonObject specials(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject sp : specials.values()) {
			out.add(brief(sp, specialPicture(s(sp, "id"))));
		}
		return env(1, "", page(out, r));
	}

	/** 50010: a special's games (type 1), gifts (2) or news (3). */
	JsonObject special(Req r) {
		JsonObject sp = specials.get(r.p("id"));
		if (sp == null) {
			return env(0, "专题不存在", null);
		}
		String type = s(sp, "type");
		Account a = accounts.user(r, "user_id");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : sp.getAsJsonArray("items")) {
			String id = e.getAsString();
			if ("1".equals(type) && live(games.get(id))) {
				out.add(item(games.get(id)));
			} else if ("2".equals(type) && gifts.containsKey(id)) {
				out.add(giftInfo(gifts.get(id), a));
			} else if ("3".equals(type) && news.containsKey(id)) {
				out.add(brief(news.get(id), newsPicture(id)));
			}
		}
		return env(1, "", obj("type", type, "name", s(sp, "name"), "info", s(sp, "info"),
				"pic_url", specialPicture(s(sp, "id")), "data", page(out, r)));
	}

	/** 50045: each hot word's id is the game it opens. */
	JsonObject hotWords(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject w : list(catalog, "hotWords")) {
			out.add(obj("id", s(w, "game"), "name", s(w, "name"), "color", s(w, "color"), "type", 1));
		}
		return env(1, "", page(out, r));
	}

	/** 50030: type "1" games whose name holds the keyword (data.type 1); otherwise name suggestions (data.type 0). */
	JsonObject search(Req r) {
		String keyword = r.p("keyword").toLowerCase();
		boolean keywordSearch = "1".equals(r.p("type"));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : liveGames()) {
			if (!keyword.isEmpty() && s(g, "name").toLowerCase().contains(keyword)) {
				out.add(keywordSearch ? item(g) : suggestion(g, 1));
			}
		}
		if (!keywordSearch && !keyword.isEmpty()) {
			for (JsonObject gift : gifts.values()) {
				if (s(gift, "name").toLowerCase().contains(keyword)) {
					out.add(suggestion(gift, 2));
				}
			}
			for (JsonObject item : news.values()) {
				if (s(item, "name").toLowerCase().contains(keyword)) {
					out.add(suggestion(item, 3));
				}
			}
		}
		JsonObject p = page(out, r);
		p.addProperty("type", keywordSearch ? 1 : 0);
		return env(1, "", p);
	}

	private static JsonObject suggestion(JsonObject o, int type) {
		return obj("id", s(o, "id"), "name", s(o, "name"), "color", "#333333", "type", type);
	}

	/** 50092: status 0 when there is nothing to recommend. */
	JsonObject recommended() {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : tagged("recommend")) {
			out.add(recommendation(g));
		}
		return out.isEmpty() ? env(0, "暂无推荐", null) : env(1, "", out);
	}

	// ---- one game ----

	/** 50019: a removed game answers status 1 with data null. */
	JsonObject detail(Req r) {
		JsonObject g = games.get(r.p("id"));
		if (g == null) {
			return env(0, "游戏不存在", null);
		} else if (!live(g)) {
			return env(1, "该游戏已下架", null);
		}
		Account a = accounts.user(r, "userid", "user_id");
		List<JsonObject> related = new ArrayList<JsonObject>();
		for (JsonObject other : liveGames()) {
			if (other != g && s(other, "category").equals(s(g, "category")) && related.size() < 4) {
				related.add(recommendation(other));
			}
		}
		JsonObject d = item(g);
		d.addProperty("userzhan", a != null && likesOf(s(g, "id")).contains(a.id) ? 1 : 0);
		d.addProperty("wburl", "http://www.example/game/" + s(g, "id") + ".html");
		d.addProperty("gift", giftsOf(s(g, "id")).size());
		d.add("data", GameServer.json(related));
		return env(1, "", d);
	}

	JsonObject screenshots(Req r) {
		JsonObject g = games.get(r.p("id"));
		if (!live(g)) {
			return env(0, "游戏不存在", null);
		}
		JsonObject shots = obj("type", "0", "info", s(g, "info"));
		for (int i = 1; i <= 5; i++) {
			shots.addProperty("pic_url" + i, i <= n(g, "shots") ? img(g, "shot" + i + ".jpg") : "");
		}
		return env(1, "", shots);
	}

	JsonObject guides(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject guide : guides.values()) {
			if (s(guide, "game_id").equals(r.p("id"))) {
				out.add(brief(guide, "http://img.example/guide/" + s(guide, "id") + ".jpg"));
			}
		}
		return env(1, "", page(out, r));
	}

	JsonObject comments(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>(commentsOf(r.p("id")));
		Collections.reverse(out);
		return env(1, "", page(out, r));
	}

	/** 50025: stored; the first comment on a game earns the comment points. */
	JsonObject comment(Req r) {
		Account a = accounts.user(r, "user_id");
		JsonObject g = games.get(r.p("id"));
		if (a == null) {
			return env(0, "请先登录", null);
		} else if (!live(g)) {
			return env(0, "游戏不存在", null);
		} else if (r.p("content").isEmpty()) {
			return env(0, "评论内容不能为空", null);
		}
		commentsOf(s(g, "id")).add(obj("name", a.nick.isEmpty() ? a.name : a.nick, "pic_url", a.picUrl,
				"content", r.p("content"), "update", now()));
		int got = accounts.award(a, "comment", "comment " + s(g, "id"), "评论" + s(g, "name"));
		return env(1, "评论成功", obj("jifen", got, "integral", a.jifen));
	}

	JsonObject like(Req r) {
		Account a = accounts.user(r, "user_id");
		JsonObject g = games.get(r.p("id"));
		if (a == null) {
			return env(0, "请先登录", null);
		} else if (!live(g)) {
			return env(0, "游戏不存在", null);
		} else if (!likesOf(s(g, "id")).add(a.id)) {
			return env(0, "您已经赞过了", null);
		}
		return env(1, "点赞成功", obj("zhan", zhan(g)));
	}

	/**
	 * 50003: flag 0 asks for the file URL, 1 reports the download finished (points once per user
	 * and game), 2 installed, 3 install failed. A removed game answers an empty body (null).
	 */
	JsonObject download(Req r) {
		JsonObject g = games.get(r.p("id"));
		if (g == null) {
			return env(0, "游戏不存在", null);
		} else if (!live(g)) {
			return null;
		}
		String flag = r.p("flag").isEmpty() ? "0" : r.p("flag");
		String key = s(g, "id") + " " + flag;
		events.put(key, events.containsKey(key) ? events.get(key) + 1 : 1);
		Account a = accounts.user(r, "user_id");
		int got = "1".equals(flag) && a != null ? accounts.award(a, "download", "download " + s(g, "id"), "下载" + s(g, "name")) : 0;
		return env(1, "", obj("game_url", "http://download.example/game/" + s(g, "packageName") + ".apk",
				"actionstring", "", "jifen", String.valueOf(got)));
	}

	JsonObject versions(Req r) {
		JsonObject g = games.get(r.p("id"));
		if (!live(g)) {
			return env(0, "该游戏已下架", null);
		}
		return env(1, "", Collections.singletonList(obj("version", s(g, "version"), "version_low", s(g, "version_low"), "actionString", "")));
	}

	/** The package name a game file (or the app's update file) stands for, or null. */
	String packageOfFile(String file) {
		for (JsonObject g : games.values()) {
			if ((s(g, "packageName") + ".apk").equals(file)) {
				return s(g, "packageName");
			}
		}
		String url = s(catalog.getAsJsonObject("app"), "url");
		return url.endsWith("/" + file) ? "cn.gc.popgame" : null;
	}

	// ---- gifts ----

	/** GiftPackageInfo; gift_code_status 1 got (by this user), 2 claimable, 3 none left. */
	private JsonObject giftInfo(JsonObject gift, Account a) {
		JsonObject g = games.get(s(gift, "game_id"));
		int status = claimOf(s(gift, "id"), a) != null ? 1 : pools.get(s(gift, "id")).isEmpty() ? 3 : 2;
		return obj("id", s(gift, "id"), "name", s(gift, "name"), "info", s(gift, "info"),
				"game_cate", s(categories.get(s(g, "category")), "name"), "newflag", gift.get("new").getAsBoolean() ? 1 : 0,
				"used", String.valueOf(claimsOf(s(gift, "id")).size()), "gift_code_status", status, "game_name", s(g, "name"),
				"pic_url", img(g, "icon.png"), "label", label(g), "total", String.valueOf(giftsOf(s(g, "id")).size()),
				"date", s(gift, "date"));
	}

	/** 50009: the gifts of game `id`, or of every game when it is absent. */
	JsonObject gifts(Req r) {
		Account a = accounts.user(r, "user_id");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject gift : gifts.values()) {
			if (live(games.get(s(gift, "game_id"))) && (r.p("id").isEmpty() || s(gift, "game_id").equals(r.p("id")))) {
				out.add(giftInfo(gift, a));
			}
		}
		return env(1, "", page(out, r));
	}

	/** 50026: enable 1 while this user can claim; gift_code is the code this user got. */
	JsonObject giftDetail(Req r) {
		JsonObject gift = gifts.get(r.p("id"));
		if (gift == null) {
			return env(1, "礼包不存在", null);
		}
		JsonObject mine = claimOf(s(gift, "id"), accounts.user(r, "user_id"));
		boolean enable = mine == null && !pools.get(s(gift, "id")).isEmpty();
		return env(1, "", obj("name", s(gift, "name"), "offdate", s(gift, "offdate"), "date", s(gift, "date"),
				"info", s(gift, "info"), "use", s(gift, "use"), "game_id", s(gift, "game_id"),
				"pic_url", img(games.get(s(gift, "game_id")), "icon.png"), "gift_code", mine == null ? "" : s(mine, "code"),
				"enable", enable ? 1 : 0));
	}

	/** 50027: one code from the pool per user; asking again gives the same code; an empty pool gives data null. */
	JsonObject claimGift(Req r) {
		Account a = accounts.user(r, "user_id");
		JsonObject gift = gifts.get(r.p("gift_id"));
		if (a == null) {
			return env(0, "请先登录", null);
		} else if (gift == null) {
			return env(0, "礼包不存在", null);
		}
		JsonObject mine = claimOf(s(gift, "id"), a);
		String msg = "您已领取过该礼包";
		if (mine == null) {
			String code = pools.get(s(gift, "id")).poll();
			if (code == null) {
				return env(1, "礼包已领完", null);
			}
			mine = obj("user_id", a.id, "gift_id", s(gift, "id"), "code", code, "time", now());
			claims.add(mine);
			accounts.addMessage(a, "您领取的" + s(gift, "name") + "兑换码：" + code, code);
			msg = "领取成功";
		}
		return env(1, msg, obj("code", s(mine, "code"), "offdate", s(gift, "offdate")));
	}

	/** 50230: the games that have gifts. */
	JsonObject giftGames(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : liveGames()) {
			List<JsonObject> own = giftsOf(s(g, "id"));
			boolean fresh = false;
			for (JsonObject gift : own) {
				fresh |= gift.get("new").getAsBoolean();
			}
			if (!own.isEmpty()) {
				out.add(obj("id", s(g, "id"), "name", s(g, "name"), "pic_url", img(g, "icon.png"), "gift_new", fresh,
						"count", String.valueOf(own.size()), "gift_name", s(own.get(0), "name")));
			}
		}
		return env(1, "", page(out, r));
	}

	/** 50231: the codes this user claimed, newest first. */
	JsonObject myGifts(Req r) {
		Account a = accounts.user(r, "user_id");
		if (a == null) {
			return env(0, "请先登录", null);
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = claims.size() - 1; i >= 0; i--) {
			JsonObject c = claims.get(i), gift = gifts.get(s(c, "gift_id"));
			if (s(c, "user_id").equals(a.id)) {
				out.add(obj("game_id", s(gift, "game_id"), "gift_code", s(c, "code"), "gift_name", s(gift, "name"),
						"pic_url", img(games.get(s(gift, "game_id")), "icon.png"), "time", s(c, "time")));
			}
		}
		return env(1, "", page(out, r));
	}

	private List<JsonObject> claimsOf(String giftId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : claims) {
			if (s(c, "gift_id").equals(giftId)) {
				out.add(c);
			}
		}
		return out;
	}

	private JsonObject claimOf(String giftId, Account a) {
		for (JsonObject c : claimsOf(giftId)) {
			if (a != null && s(c, "user_id").equals(a.id)) {
				return c;
			}
		}
		return null;
	}

	private List<JsonObject> giftsOf(String gameId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject gift : gifts.values()) {
			if (s(gift, "game_id").equals(gameId)) {
				out.add(gift);
			}
		}
		return out;
	}

	// ---- world-cup quiz ----

	/** 50200 (and 50000): the quiz with this user's answers, right answers and draws left. */
	JsonObject quiz(Req r) {
		Account a = accounts.user(r, "user_id");
		if (a == null) {
			return env(0, "请先登录后参与竞猜", null);
		}
		JsonObject quiz = catalog.getAsJsonObject("quiz");
		Map<String, String> mine = answersOf(a);
		List<JsonObject> questions = new ArrayList<JsonObject>();
		for (JsonObject q : list(quiz, "questions")) {
			String answer = mine.containsKey(s(q, "id")) ? mine.get(s(q, "id")) : "";
			questions.add(obj("id", s(q, "id"), "iss_id", s(quiz, "id"), "finish_time", s(quiz, "finish_time"), "title", s(q, "title"),
					"answer_data", answer, "data", obj("r1", s(q, "r1"), "r2", s(q, "r2"), "r3", s(q, "r3"))));
		}
		List<JsonObject> prizes = new ArrayList<JsonObject>();
		for (JsonObject p : list(quiz, "prizes")) {
			prizes.add(obj("gift_id", s(p, "gift_id"), "img", s(p, "img")));
		}
		List<JsonObject> recommend = new ArrayList<JsonObject>();
		for (JsonElement id : quiz.getAsJsonArray("recommend")) {
			if (live(games.get(id.getAsString()))) {
				recommend.add(item(games.get(id.getAsString())));
			}
		}
		return env(1, "", obj("id", s(quiz, "id"), "marqueeText", s(quiz, "marqueeText"), "introductionText", s(quiz, "introductionText"),
				"bannerPhoto", s(quiz, "bannerPhoto"), "question", questions, "lotteryPhoto", prizes, "recommend", recommend,
				"rightNumber", String.valueOf(rightAnswers(a)), "residueDegree", String.valueOf(drawsLeft(a)),
				"bottom", quiz.get("bottom")));
	}

	/** 50201: user_rwd "1" draws a prize (one of lotteryPhoto); otherwise `ans` holds the answers, once per user. */
	JsonObject quizSubmit(Req r) {
		Account a = accounts.user(r, "user_id");
		JsonObject quiz = catalog.getAsJsonObject("quiz");
		if (a == null) {
			return env(0, "请先登录后参与竞猜", null);
		}
		if ("1".equals(r.p("user_rwd"))) {
			if (drawsLeft(a) <= 0) {
				return env(0, "您的抽奖机会已用完", null);
			}
			draws.put(a.id, draws.containsKey(a.id) ? draws.get(a.id) + 1 : 1);
			List<JsonObject> prizes = list(quiz, "prizes");
			JsonObject prize = prizes.get(random.nextInt(prizes.size()));
			if (n(prize, "points") > 0) {
				accounts.addPoints(a, n(prize, "points"), "竞猜抽奖");
			}
			accounts.addMessage(a, "世界杯竞猜抽奖结果：" + s(prize, "name"), "");
			return env(1, "抽奖结果：" + s(prize, "name"), obj("id", s(quiz, "id"), "gift_id", s(prize, "gift_id"),
					"residueDegree", String.valueOf(drawsLeft(a))));
		}
		Map<String, String> mine = answersOf(a);
		if (!mine.isEmpty()) {
			return env(0, "您已经提交过答案", null);
		}
		JsonObject sent;
		try {
			sent = JsonParser.parseString(r.p("ans")).getAsJsonObject();
		} catch (RuntimeException e) {
			return env(0, "请选择答案", null);
		}
		for (JsonObject q : list(quiz, "questions")) {
			JsonElement answer = sent.get(s(q, "id"));
			if (answer != null && answer.isJsonPrimitive() && Arrays.asList("r1", "r2", "r3").contains(answer.getAsString())) {
				mine.put(s(q, "id"), answer.getAsString());
			}
		}
		if (mine.isEmpty()) {
			return env(0, "请选择答案", null);
		}
		return env(1, "提交成功，答对" + rightAnswers(a) + "题", obj("id", a.id, "name", a.name, "jifen", 0));
	}

	private Map<String, String> answersOf(Account a) {
		if (!answers.containsKey(a.id)) {
			answers.put(a.id, new HashMap<String, String>());
		}
		return answers.get(a.id);
	}

	private int rightAnswers(Account a) {
		int right = 0;
		for (JsonObject q : list(catalog.getAsJsonObject("quiz"), "questions")) {
			right += s(q, "right").equals(answersOf(a).get(s(q, "id"))) ? 1 : 0;
		}
		return right;
	}

	/** The quiz's base draws plus one per right answer, less the draws used. */
	private int drawsLeft(Account a) {
		return n(catalog.getAsJsonObject("quiz"), "draws") + rightAnswers(a) - (draws.containsKey(a.id) ? draws.get(a.id) : 0);
	}

	// ---- HTML pages ----

	/** 50028: a play guide. */
	String guidePage(Req r) {
		JsonObject guide = guides.get(r.p("id"));
		if (guide == null) {
			return html("攻略", "<p>攻略不存在</p>");
		}
		return html(s(guide, "name"), "<p>" + esc(s(guide, "content")) + "</p>" + gameButton(r, s(guide, "game_id")));
	}

	/** 50029: a news item; flag 1 shows the button to the game's detail. */
	String newsPage(Req r) {
		JsonObject item = news.get(r.p("id"));
		if (item == null) {
			return html("资讯", "<p>资讯不存在</p>");
		}
		String video = s(item, "video").isEmpty() ? ""
				: "<p><a href=\"javascript:news_detail.playVideo('" + esc(s(item, "video")) + "')\">播放视频</a></p>";
		return html(s(item, "name"), "<p>" + esc(s(item, "content")) + "</p>" + video + gameButton(r, s(item, "game_id")));
	}

	private String gameButton(Req r, String gameId) {
		return "1".equals(r.p("flag")) && live(games.get(gameId))
				? "<button onclick=\"news_detail.gameDetail('" + esc(gameId) + "')\">查看" + esc(s(games.get(gameId), "name")) + "</button>" : "";
	}

	/** 50081: the page of `type` (0 service terms, 1 release notes, 2 help, 3 free-flow agreement); none for another type. */
	String termsPage(Req r) {
		JsonObject p = catalog.getAsJsonObject("pages").getAsJsonObject(r.p("type"));
		return p == null ? null : html(s(p, "title"), "<p>" + esc(s(p, "body")) + "</p>");
	}

	/** The page of a banner whose info.a is `a` (type 6, "web"); installed games (ins_gid) are marked. Else null. */
	String eventPage(String a, Req r) {
		for (JsonObject b : list(catalog, "banners")) {
			JsonElement info = b.get("info");
			if (!a.isEmpty() && info != null && info.isJsonObject() && a.equals(s(info.getAsJsonObject(), "a"))) {
				Set<String> installed = new HashSet<String>(Arrays.asList(r.p("ins_gid").split("[|,]")));
				StringBuilder body = new StringBuilder("<p>" + esc(s(b, "intro")) + "</p><ul>");
				for (JsonObject g : gamesOf(b)) {
					body.append("<li>").append(esc(s(g, "name"))).append(" ").append(installed.contains(s(g, "id")) ? "已安装"
							: "<a href=\"javascript:activity_download.downloadGame('" + esc(s(g, "id")) + "')\">下载</a>").append("</li>");
				}
				return html(s(b, "title"), body.append("</ul>").toString());
			}
		}
		return null;
	}

	// ---- catalogue helpers ----

	private static List<JsonObject> list(JsonObject o, String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : o.getAsJsonArray(key)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private Map<String, JsonObject> index(String key) {
		Map<String, JsonObject> map = new LinkedHashMap<String, JsonObject>();
		for (JsonObject o : list(catalog, key)) {
			map.put(s(o, "id"), o);
		}
		return map;
	}

	/** The entry of catalogue list `key` with this id, or null. */
	private JsonObject find(String key, String id) {
		for (JsonObject o : list(catalog, key)) {
			if (s(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The live games an entry names in "games" (rankings, event banners) or "items" (hall blocks), in order. */
	private List<JsonObject> gamesOf(JsonObject entry) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (entry != null) {
			for (JsonElement id : entry.getAsJsonArray(entry.has("games") ? "games" : "items")) {
				if (live(games.get(id.getAsString()))) {
					out.add(games.get(id.getAsString()));
				}
			}
		}
		return out;
	}

	private static boolean live(JsonObject g) {
		return g != null && !(g.has("removed") && g.get("removed").getAsBoolean());
	}

	private List<JsonObject> liveGames() {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : games.values()) {
			if (live(g)) {
				out.add(g);
			}
		}
		return out;
	}

	private List<JsonObject> tagged(String tag) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : liveGames()) {
			for (JsonElement t : g.getAsJsonArray("tags")) {
				if (t.getAsString().equals(tag)) {
					out.add(g);
				}
			}
		}
		return out;
	}

	private List<JsonObject> freeFlow() {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : liveGames()) {
			if ("1".equals(s(g.getAsJsonObject("label"), "flow"))) {
				out.add(g);
			}
		}
		return out;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> list) {
		List<JsonObject> out = new ArrayList<JsonObject>(list);
		Collections.sort(out, (x, y) -> s(y, "date").compareTo(s(x, "date")));
		return out;
	}

	private Set<String> likesOf(String gameId) {
		if (!likes.containsKey(gameId)) {
			likes.put(gameId, new HashSet<String>());
		}
		return likes.get(gameId);
	}

	private List<JsonObject> commentsOf(String gameId) {
		if (!comments.containsKey(gameId)) {
			comments.put(gameId, new ArrayList<JsonObject>());
		}
		return comments.get(gameId);
	}

	private static String specialPicture(String id) {
		return "http://img.example/special/" + id + ".jpg";
	}

	private static String newsPicture(String id) {
		return "http://img.example/news/" + id + ".jpg";
	}
}
