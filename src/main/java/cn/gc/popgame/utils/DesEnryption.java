package cn.gc.popgame.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES (DESede/ECB/PKCS5Padding) decryption of data sent by the server.
 */
public class DesEnryption {

	/**
	 * Decrypts data with the first 24 bytes of key and reads the result as UTF-8. Returns null
	 * when that fails, for example when key is shorter than 24 bytes.
	 */
	public String getDecodeString(byte[] data, byte[] key) {
		try {
			SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key));
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
