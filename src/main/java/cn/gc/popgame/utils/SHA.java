package cn.gc.popgame.utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing.
 */
public class SHA {

	/**
	 * Lowercase hex SHA-1 of the parameters sorted by key, joined as "k1=v1&k2=v2", followed
	 * directly by key: for {mac=m, a=50040} and key "s" the digest is taken over "a=50040&mac=m"
	 * followed by "s".
	 */
	public static String getSignature(HashMap<String, ?> params, String key)
			throws NoSuchAlgorithmException, IOException {
		TreeMap<String, Object> sorted = new TreeMap<String, Object>(params);
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> entry : sorted.entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		text.append(key);
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		byte[] bytes = digest.digest(text.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
