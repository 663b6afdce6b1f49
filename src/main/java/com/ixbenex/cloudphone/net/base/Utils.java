package com.ixbenex.cloudphone.net.base;

import java.util.Random;

/**
 * 消息体加解密: Encryption(s) is MD5_OA.setFromBASE64(MD5_OA.encrypt(s, "")), that is Base64 of
 * the hex cipher text; Decrypt is its inverse (a ' ' in the input is read as '+').
 */
public class Utils {

	public static String Encryption(String s) {
		MD5_OA md5 = new MD5_OA();
		return md5.setFromBASE64(md5.encrypt(s, ""));
	}

	public static String Decrypt(String s) {
		return new MD5_OA().decrypt(MD5_OA.getFromBASE64(s), "");
	}

	/**
	 * A string of len random decimal digits.
	 */
	public static String getNo(int len) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
