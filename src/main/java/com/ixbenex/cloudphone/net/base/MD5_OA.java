package com.ixbenex.cloudphone.net.base;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 参数加解密. This fixes the wire format shared by the app and its servers:
 * <ul>
 * <li>encrypt(s, key): the UTF-8 bytes of s, each XORed with the MD5 digest of the UTF-8 key
 * (16 bytes, repeated: byte i with digest[i % 16]), written as lowercase hex, two characters a
 * byte. For key "" the digest is d41d8cd98f00b204e9800998ecf8427e, so encrypt("{", "") is "af".
 * decrypt(hex, key) undoes it. The output is plain ASCII, safe in a URL.</li>
 * <li>setFromBASE64(s): standard Base64 (alphabet A-Z a-z 0-9 + /, '=' padding, no line breaks)
 * of the UTF-8 bytes of s.</li>
 * <li>getFromBASE64(s): the reverse, read as UTF-8. A ' ' is taken as '+', since an unescaped
 * '+' in a URL query arrives as a space.</li>
 * </ul>
 * Query parameters are setFromBASE64(encrypt(json, "")).
 */
public class MD5_OA {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public String encrypt(String s, String key) {
		byte[] data = xor(s.getBytes(UTF_8), key);
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[data[i] & 0x0f];
		}
		return new String(out);
	}

	public String decrypt(String s, String key) {
		byte[] data = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(xor(data, key), UTF_8);
	}

	public String setFromBASE64(String s) {
		return new String(java.util.Base64.getEncoder().encode(s.getBytes(UTF_8)), UTF_8);
	}

	public static String getFromBASE64(String s) {
		return new String(java.util.Base64.getDecoder().decode(s.replace(' ', '+')), UTF_8);
	}

	/**
	 * A random number in 0..999999.
	 */
	public int getRandom() {
		return new Random().nextInt(1000000);
	}

	private static byte[] xor(byte[] data, String key) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ digest[i % digest.length]);
		}
		return out;
	}
}
