/*
 * Exercises the app's support classes directly under Robolectric, one test per group: the download
 * table's DAO, the GcCache store, the FinalHttp client against the stub server that AppStart
 * starts, the signature helper and the triple-DES decoder. The only state the tests share in code
 * is the Application context. The HTTP test collects every callback result in one list and reads
 * entries by index, so the order of requests and each clear() decide which index holds which
 * result.
 */
package cn.gc.popgame.base;

import static org.junit.Assert.*;

import android.content.Context;

import cn.gc.afinal.FinalHttp;
import cn.gc.afinal.http.AsyncCallBack;
import cn.gc.afinal.http.RequestParams;
import cn.gc.popgame.beans.DownloadAppItem;
import cn.gc.popgame.start.AppStart;
import cn.gc.popgame.tools.cache.GcCache;
import cn.gc.popgame.tools.db.dao.DownloadDao;
import cn.gc.popgame.utils.Base64Coder;
import cn.gc.popgame.utils.DesEnryption;
import cn.gc.popgame.utils.SHA;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpResponseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the base classes carry, one group each. */
@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {

	/**
	 * Robolectric's Application, handed to the DAO and to the cache.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void downloadDaoRoundTrip() {
		DownloadDao dao = new DownloadDao(app);
		DownloadAppItem game = item("1", "三国英雄传", 2);
		// 5,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so reading it back unchanged
		// shows progress is stored and read as a long.
		game.setCurrentProgress(5000000000L);
		assertTrue(dao.add(game));
		assertTrue(dao.add(item("2", "斗地主大师", 5)));
		// add signals a duplicate app_id by returning false, and the row count below stays at 2.
		assertFalse("a second row with the same app_id", dao.add(item("1", "copy", 0)));
		DownloadAppItem found = dao.getFirstDownload("1");
		assertEquals("三国英雄传", found.getName());
		assertEquals(5000000000L, found.getCurrentProgress());
		assertEquals(2, dao.findAll().size());

		dao.initDownloadStatePause(); // an UPDATE run through rawQuery: downloading (2) becomes paused (3)
		assertEquals(3, dao.getFirstDownload("1").getDownloadState());
		assertEquals(5, dao.getFirstDownload("2").getDownloadState());

		// State 14 and a file path are saved through update, then looked up by path and by state.
		found.setDownloadState(14);
		found.setFilePath("/sdcard/popgame/1.apk");
		dao.update(found);
		assertEquals("1", dao.getAppItemByFilePath("/sdcard/popgame/1.apk").getId());
		assertEquals(1, dao.getDownloadApps("14", true, 2).size());

		// Removing row 1 leaves row 2, which isHaveDownload finds by its name.
		dao.deleteDownLoadItem("1");
		assertNull(dao.getFirstDownload("1"));
		assertTrue(dao.isHaveDownload("斗地主大师"));
		assertEquals(1, dao.findAll().size());
	}

	private static DownloadAppItem item(String id, String name, int state) {
		DownloadAppItem item = new DownloadAppItem();
		item.setId(id);
		item.setName(name);
		item.setDownloadState(state);
		return item;
	}

	@Test
	public void cacheKeepsStringsAndObjectsUntilRemoved() {
		GcCache cache = GcCache.get(app);
		cache.put("hall", "{\"name\":\"游戏大厅\"}");
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("三国英雄传", "斗地主大师"));
		cache.put("names", names);
		// Read through a second GcCache.get call, so a string put through one instance is visible
		// through another for the same context.
		assertEquals("{\"name\":\"游戏大厅\"}", GcCache.get(app).getAsString("hall"));
		assertEquals(names, cache.getAsObject("names"));
		cache.put("hall", "new");
		assertEquals("new", cache.getAsString("hall"));
		cache.remove("hall");
		assertNull(cache.getAsString("hall"));
		// A key never put gives null rather than an exception, and removing one key leaves the
		// others in place.
		assertNull(cache.getAsObject("none"));
		assertEquals(names, cache.getAsObject("names"));
	}

	@Test
	public void finalHttpReachesTheRightCallback() throws Exception {
		AppStart.startServer();
		FinalHttp http = new FinalHttp();
		List<Object> got = new ArrayList<Object>();

		// settle follows every request, and the assertions then read got by index, so each result
		// is expected in got before the next request is sent.
		http.get("http://games.example/i.php?a=50016", new RequestParams(), record(got));
		AppStart.settle();
		RequestParams login = new RequestParams();
		login.put("a", "50080");
		login.put("user", "player1");
		login.put("pass", "123456");
		http.post("http://api.gamehall.example/i.php", login, record(got));
		AppStart.settle();
		assertTrue(got.get(0).toString(), got.get(0).toString().contains("角色扮演"));
		assertTrue(got.get(1).toString(), got.get(1).toString().contains("登录成功"));

		// multipart: a text part and a file part; the uploaded file is then served back
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), "photo-bytes".getBytes(StandardCharsets.UTF_8));
		RequestParams upload = new RequestParams();
		upload.put("id", "1001");
		upload.put("photo", photo);
		got.clear();
		http.post("http://api.gamehall.example/i.php?a=50051", upload, record(got));
		AppStart.settle();
		assertTrue(got.get(0).toString(), got.get(0).toString().contains("头像上传成功"));
		http.get("http://api.gamehall.example/i.php?a=50050&id=1001", new RequestParams(), record(got));
		AppStart.settle();
		// Pulls the pic_url value out of the reply text with a regex; index 1 holds the 50050
		// reply because index 0 still holds the upload reply.
		String url = got.get(1).toString().replaceAll(".*\"pic_url\":\"([^\"]*)\".*", "$1");
		http.get(url, new RequestParams(), record(got));
		AppStart.settle();
		assertEquals("photo-bytes", got.get(2));

		// an HTTP error and an unreachable host reach onFailure
		got.clear();
		http.get("http://download.example/game/none.apk", new RequestParams(), record(got));
		AppStart.settle();
		// A 404 reaches onFailure as an HttpResponseException that carries the status.
		assertEquals(404, ((HttpResponseException) got.get(0)).getStatusCode());
		// A separate client, so the retry count of 0 does not change http.
		FinalHttp once = new FinalHttp();
		once.configRequestExecutionRetryCount(0);
		int closed;
		// Port 0 picks a free port, and closing the socket at the end of the try leaves nothing
		// listening on it, so the connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		once.get("http://localhost:" + closed + "/i.php", new RequestParams(), record(got));
		AppStart.settle();
		assertTrue(String.valueOf(got.get(1)), got.get(1) instanceof IOException);

		// a download resumes from the part already on disk (Range), the served file is the package name
		File target = File.createTempFile("game", ".apk");
		Files.write(target.toPath(), "1234567".getBytes(StandardCharsets.UTF_8));
		got.clear();
		http.download("http://download.example/game/com.example.game1.apk", target.getPath(), true, record(got));
		AppStart.settle();
		assertEquals(target, got.get(0));
		// The file already held 7 bytes, so the resumed request starts at byte 7 of the served
		// text com.example.game1; its characters from index 7 on are mple.game1, and appending
		// them gives 1234567mple.game1.
		assertEquals("1234567mple.game1", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
	}

	/** Puts what reaches onSuccess (its result) or onFailure (its Throwable) into got. */
	private static <T> AsyncCallBack<T> record(final List<Object> got) {
		// One callback serves both outcomes, so a test tells success from failure by the type of
		// the entry.
		return new AsyncCallBack<T>() {
			@Override
			public void onSuccess(T t) {
				got.add(t);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				got.add(t);
			}
		};
	}

	@Test
	public void signatureIsStableForTheSameMapAndChangesWithAValue() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mac", "m");
		params.put("a", "50040");
		HashMap<String, Object> same = new HashMap<String, Object>();
		same.put("a", "50040");
		same.put("mac", "m");
		// params and same are filled in different orders, so equal signatures show insertion order
		// has no effect; changing one value or the second argument changes the result.
		String sign = SHA.getSignature(params, "s");
		assertEquals(40, sign.length());
		assertEquals(sign, SHA.getSignature(same, "s"));
		same.put("a", "50041");
		assertNotEquals(sign, SHA.getSignature(same, "s"));
		assertNotEquals(sign, SHA.getSignature(params, "t"));
	}

	@Test
	public void desDecodesBase64TextMadeWithTheSameKey() throws Exception {
		// A 24-byte key, the length DESede takes. The ciphertext is made here with the JDK cipher
		// and Base64, so the app's decoder is checked against output it did not produce.
		byte[] key = "0123456789abcdefghijklmn".getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		String text = Base64.getEncoder().encodeToString(cipher.doFinal("secret-7f3a 密钥".getBytes(StandardCharsets.UTF_8)));

		DesEnryption des = new DesEnryption();
		assertEquals("secret-7f3a 密钥", des.getDecodeString(Base64Coder.decode(text), key));
		// A different 24-byte key still returns a value, just not the plaintext, while the 5-byte
		// key below makes getDecodeString return null.
		assertNotEquals("secret-7f3a 密钥", des.getDecodeString(Base64Coder.decode(text),
				"nmlkjihgfedcba9876543210".getBytes(StandardCharsets.UTF_8)));
		assertNull("a key shorter than 24 bytes", des.getDecodeString(Base64Coder.decode(text), "short".getBytes()));
	}
}
