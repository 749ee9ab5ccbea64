package cn.gc.popgame.tools.cache;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.security.MessageDigest;

/**
 * File cache in the "GcCache" folder of the app's cache dir, one file per key, named by the MD5
 * of the key. A String is kept as UTF-8 text and anything else as a serialized object; an entry
 * stays until it is removed, replaced or the cache is cleared.
 */
public class GcCache {

	private static GcCache mInstance;
	private final File cacheDir;

	private GcCache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * The cache of the app that context belongs to.
	 */
	public static GcCache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "GcCache");
		if (mInstance == null || !mInstance.cacheDir.equals(dir)) {
			mInstance = new GcCache(dir);
		}
		return mInstance;
	}

	private File newFile(String key) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return new File(cacheDir, md5(key));
	}

	private static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void put(String key, String value) {
		File file = newFile(key);
		OutputStreamWriter out = null;
		boolean written = false;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			out.write(value);
			written = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
			if (!written) {
				file.delete();
			}
		}
	}

	public void put(String key, Serializable value) {
		File file = newFile(key);
		ObjectOutputStream out = null;
		boolean written = false;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(value);
			written = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
			if (!written) {
				file.delete();
			}
		}
	}

	/**
	 * The String stored under key, or null when there is none.
	 */
	public String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		InputStreamReader in = null;
		try {
			in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				text.append(buffer, 0, count);
			}
			return text.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * The object stored under key, or null when there is none or it cannot be read back.
	 */
	public Object getAsObject(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public void remove(String key) {
		newFile(key).delete();
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
