package com.ixbenex.cloudphone.net.base;

/**
 * Standard Base64 (alphabet A-Z a-z 0-9 + /, '=' padding, no line breaks), as ASCII bytes; the
 * same encoding as MD5_OA.setFromBASE64, so MD5_OA.getFromBASE64 reads it back.
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
