/*
 * Round-trips text through MD5_OA's encrypt and decrypt with two keys, expecting a lowercase-hex
 * ciphertext. It also checks that BASE64 decoding reads a space where a '+' was.
 */
package com.ixbenex.cloudphone.net.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MD5_OATest {

	@Test
	public void encryptDecryptRoundTrip() {
		MD5_OA md5 = new MD5_OA();
		String json = "{\"loginName\":\"13800000000\",\"name\":\"张三\"}";
		String enc = md5.encrypt(json, "");
		assertTrue(enc.matches("[0-9a-f]+"));
		assertEquals(json, md5.decrypt(enc, ""));
		assertEquals("123456", md5.decrypt(md5.encrypt("123456", "1"), "1"));
	}

	@Test
	public void base64RoundTripReadsSpaceAsPlus() {
		String encoded = new MD5_OA().setFromBASE64("~~~");
		assertEquals("fn5+", encoded);
		assertEquals("~~~", MD5_OA.getFromBASE64(encoded));
		assertEquals("~~~", MD5_OA.getFromBASE64(encoded.replace('+', ' ')));
	}
}
