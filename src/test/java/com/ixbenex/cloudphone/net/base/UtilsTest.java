/*
 * Checks that Utils.Decrypt restores a JSON body passed through Utils.Encryption.
 */
package com.ixbenex.cloudphone.net.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void decryptUndoesEncryption() {
		String body = "{\"meetingid\":\"m1\",\"title\":\"周会\"}";
		assertEquals(body, Utils.Decrypt(Utils.Encryption(body)));
	}
}
