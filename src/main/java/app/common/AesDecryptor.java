package app.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密方式的解密类
 * 
 */
public final class AesDecryptor {

	private static String algorithm = "AES";

	/**
	 * 解密已经加密的String
	 * 
	 * @param encrypted
	 *            待解密字符串
	 * @param key
	 *            解密密钥
	 * @return 解密结果字符串
	 */
	private static String decrypt(String encrypted, String key) {
		// The key bytes use the platform charset. A 16-character ASCII key gives a 128-bit AES
		// key.
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), algorithm);
		Cipher cipher;
		String decrypted = "";
		try {
			// Plain "AES" leaves the mode and padding to the provider defaults.
			cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = new String(cipher.doFinal(hexToBytes(encrypted)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decrypted;

	}
	
	/**
	 * 解密已加密字符串（使用默认的解密密钥）
	 * 
	 * @return 解密字符串
	 */
	public static String decryptDefault() {
		// The system property "app.backend.host" (host:port) points the app at a local backend
		// stand-in for runs and tests; without it the first stored entry is decrypted with a fixed key.
		String host = System.getProperty("app.backend.host");
		if (host != null && host.length() > 0) {
			return host;
		}
		return decrypt(EncryptedKeys.getFirstKey(), "kdmbndfw8kldytcw");
	}

	/**
	 * 将16进制字符串转换为字节数组
	 * 
	 * @param hexString
	 *            16进制字符串
	 * @return 16进制字符串转换所得的字节数组
	 */
	private static byte[] hexToBytes(String hexString) {
		char[] hex = hexString.toCharArray();
		// 每两个十六进制字符对应一个字节
		int length = hexString.length() / 2;
		byte[] rawData = new byte[length];
		int i = 0;
		// Input must have even length, because an odd trailing character throws. Each pair is one
		// byte: "4F" gives 79, and "E5" wraps to -27.
		for (int pos = 0; pos < hex.length; pos += 2) {
			int high = Integer.parseInt(new String(hex, pos, 2), 16);
			rawData[i] = (byte) high ;
			i++;
		}
		return rawData;
	}

}
