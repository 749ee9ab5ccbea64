/*
 * Stand-in for the game-centre server the app talks to (the real server can't be had). A small
 * working replacement on the JDK's HTTP server at 127.0.0.1: the app keeps its own hosts and
 * reaches it through the JVM's http.proxyHost/http.proxyPort, so requests arrive in proxy form.
 * Every /i.php request is routed on its "a" parameter alone (query, form and multipart bodies
 * merged); every other path is a placeholder picture, an uploaded picture or a game file.
 * Answers come from the request, the state kept by Accounts and Content, and catalog.json.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers every path that is not /i.php with either an uploaded picture, found through Accounts,
 * or one generated 64 by 64 solid-colour PNG, whatever picture was asked for. A path ending in
 * .apk gets a few UTF-8 bytes of text under the Android package archive content type, not a real
 * package file.
 */
public class GameServer {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService pool;
	private final JsonObject catalog;
	private final Accounts accounts;
	private final Content content;
	private final byte[] placeholder;
	private final Map<String, Integer> requests = new HashMap<String, Integer>();

	private GameServer(int port) throws IOException {
		try (InputStream in = GameServer.class.getResourceAsStream("catalog.json")) {
			catalog = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		accounts = new Accounts(catalog);
		content = new Content(catalog, accounts);
		placeholder = placeholderPng();
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "game-server");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(pool);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static GameServer start(int port) {
		try {
			return new GameServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Publishes a new version of the app: 50060 answers this version and name from now on. */
	public synchronized void publishApp(String version, String versionName) {
		catalog.getAsJsonObject("app").addProperty("version", version);
		catalog.getAsJsonObject("app").addProperty("versionName", versionName);
	}

	/** The last check code 50055 issued for this phone (also printed on stdout), or null. */
	public synchronized String lastCheckCode(String phone) {
		return accounts.lastCheckCode(phone);
	}

	/** How many /i.php requests with this "a" the server has answered. */
	public synchronized int requests(String a) {
		Integer n = requests.get(a);
		return n == null ? 0 : n;
	}

	public static void main(String[] args) throws InterruptedException {
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("game server on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	private void exchange(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path == null || path.isEmpty()) {
				path = "/";
			}
			if (path.endsWith("/i.php")) {
				Req r = new Req(ex);
				Object reply;
				synchronized (this) {
					requests.merge(r.p("a"), 1, Integer::sum);
					reply = answer(r);
				}
				if (reply == null) {
					send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
				} else if (reply instanceof String) {
					send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8));
				}
			} else {
				serveFile(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the client is gone
			}
		} finally {
			ex.close();
		}
	}

	/** Routes on "a" alone. null means an empty body (50003 for a removed game). */
	private Object answer(Req r) {
		String a = r.p("a");
		switch (a) {
		case "50100": return accounts.session();
		case "50060": return accounts.appVersion(r);
		case "50080": return accounts.login(r);
		case "50082": return accounts.register(r);
		case "50083": return accounts.resetPassword(r);
		case "50085": return accounts.oneKeyAccount();
		case "50090": return accounts.phoneLogin(r);
		case "50055": return accounts.sendCheckCode(r);
		case "50054": return accounts.isBound(r);
		case "50089": return accounts.mayRegister(r);
		case "50056": return accounts.bindPhone(r);
		case "50057": return accounts.changePassword(r);
		case "50084": return accounts.logout(r);
		case "50050": return accounts.personInfo(r);
		case "50051": return accounts.upload(r, false);
		case "50065": return accounts.upload(r, true);
		case "50052": return accounts.nick(r);
		case "50053": return accounts.gender(r);
		case "50061": return accounts.feedback(r);
		case "50062": return accounts.messages(r);
		case "50064": return accounts.editMessage(r);
		case "50059": return accounts.share(r);
		case "50043": return accounts.exchangeGoods(r);
		case "50040": return accounts.mallPage(r);
		case "50041": return accounts.historyPage(r);
		case "50042": return accounts.goodsPage(r);
		case "50087": return accounts.activate(r);
		case "50102": return accounts.areas();
		case "50046": return accounts.freeState(r);
		case "50001": return content.banners(r);
		case "50002": return content.hallBlocks(r);
		case "50004": return content.hallRankings();
		case "50007": return content.gameList(r);
		case "50008": return content.freeFlowGames(r);
		case "50013": return content.weekMonthList(r);
		case "50033": return content.chessGames(r);
		case "50016": return content.categories();
		case "50018": return content.gameCircle(r);
		case "50093": return content.feed(r);
		case "50105": return content.rankTypes();
		case "50106": return content.rankList(r);
		case "50011": return content.specials(r);
		case "50010": return content.special(r);
		case "50045": return content.hotWords(r);
		case "50030": return content.search(r);
		case "50092": return content.recommended();
		case "50019": return content.detail(r);
		case "50020": return content.screenshots(r);
		case "50023": return content.guides(r);
		case "50022": return content.comments(r);
		case "50025": return content.comment(r);
		case "50012": return content.like(r);
		case "50003": return content.download(r);
		case "50031": return content.versions(r);
		case "50009": return content.gifts(r);
		case "50026": return content.giftDetail(r);
		case "50027": return content.claimGift(r);
		case "50230": return content.giftGames(r);
		case "50231": return content.myGifts(r);
		case "50000":
		case "50200": return content.quiz(r);
		case "50201": return content.quizSubmit(r);
		case "50028": return content.guidePage(r);
		case "50029": return content.newsPage(r);
		case "50081": return content.termsPage(r);
		default:
			String page = content.eventPage(a, r);
			return page != null ? page : env(0, "未知的接口 a=" + a, null);
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] data;
		String type;
		if (name.endsWith(".apk")) {
			String pkg;
			synchronized (this) {
				pkg = content.packageOfFile(name);
			}
			if (pkg == null) {
				send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
				return;
			}
			// The body is just the text of the package name, not a zip-format Android package, so
			// it cannot be installed as an app even though it is sent as one.
			data = pkg.getBytes(StandardCharsets.UTF_8);
			type = "application/vnd.android.package-archive";
		} else {
			synchronized (this) {
				data = accounts.uploaded(path);
			}
			if (data == null) {
				data = placeholder;
			}
			type = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G' ? "image/png" : "image/jpeg";
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
		if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
			send(ex, 200, type, data);
			return;
		}
		int from, to = data.length - 1;
		if (m.group(1).isEmpty()) {
			from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
		} else {
			from = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) {
				to = Math.min(to, Integer.parseInt(m.group(2)));
			}
		}
		if (from >= data.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod()) || body.length == 0) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		}
	}

	/** The one placeholder picture: a small solid-colour PNG made here. */
	private static byte[] placeholderPng() throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x5C9BD6));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** One request's parameters: query string, form body and multipart text parts; multipart files apart. */
	static final class Req {
		private final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange ex) throws IOException {
			addQuery(ex.getRequestURI().getRawQuery());
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0; ) {
				buf.write(chunk, 0, n);
			}
			byte[] body = buf.toByteArray();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
			if (type != null && type.toLowerCase().startsWith("multipart/") && boundary.find()) {
				addMultipart(new String(body, StandardCharsets.ISO_8859_1), "--" + boundary.group(1));
			} else if (body.length > 0) {
				addQuery(new String(body, StandardCharsets.UTF_8));
			}
		}

		/** The first non-empty value ("a" may come twice), trimmed; "" when absent. */
		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		int num(String key, int fallback) {
			try {
				return Integer.parseInt(p(key));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		private void put(String key, String value) {
			String old = params.get(key);
			if (old == null || old.trim().isEmpty()) {
				params.put(key, value);
			}
		}

		private void addQuery(String query) {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.isEmpty()) {
					continue;
				}
				put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				return s;
			}
		}

		/** body is the raw bytes as ISO-8859-1 text, so every byte keeps its place. */
		private void addMultipart(String body, String delimiter) {
			int pos = body.indexOf(delimiter);
			while (pos >= 0) {
				int start = pos + delimiter.length();
				int next = body.indexOf(delimiter, start);
				if (body.startsWith("--", start) || next < 0) {
					return;
				}
				String part = body.substring(start, next);
				int headEnd = part.indexOf("\r\n\r\n");
				if (headEnd >= 0) {
					String head = part.substring(0, headEnd);
					String data = part.substring(headEnd + 4);
					if (data.endsWith("\r\n")) {
						data = data.substring(0, data.length() - 2);
					}
					byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
					String name = attribute(head, "name");
					if (name != null && attribute(head, "filename") != null) {
						files.put(name, bytes);
					} else if (name != null) {
						put(name, new String(bytes, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static String attribute(String head, String key) {
			Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(head);
			return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
		}
	}

	// ---- JSON, paging and page helpers shared by Accounts and Content ----

	/** An object from key/value pairs; values may be JSON elements, numbers, booleans, strings, collections or null. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], json(kv[i + 1]));
		}
		return o;
	}

	static JsonElement json(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		} else if (v instanceof JsonElement) {
			return (JsonElement) v;
		} else if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		} else if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		} else if (v instanceof Collection) {
			JsonArray array = new JsonArray();
			for (Object item : (Collection<?>) v) {
				array.add(json(item));
			}
			return array;
		}
		return new JsonPrimitive(v.toString());
	}

	/** The envelope every JSON answer has: status, msg and data are always present. */
	static JsonObject env(int status, String msg, Object data) {
		return obj("status", status, "msg", msg, "data", data);
	}

	/** A page bean {"total","data"} cut by the request's page (1-based) and size. */
	static JsonObject page(List<?> all, Req r) {
		int size = Math.max(1, r.num("size", 20));
		int page = Math.max(1, r.num("page", 1));
		int from = (int) Math.min(all.size(), (long) (page - 1) * size);
		int to = Math.min(all.size(), from + size);
		return obj("total", all.size(), "data", all.subList(from, to));
	}

	/** A string member, "" when absent or null. */
	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int n(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** A whole HTML page; body is already HTML. */
	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}
}
