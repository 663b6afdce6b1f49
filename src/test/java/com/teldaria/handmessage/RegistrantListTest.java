/*
 * Checks that a registrant list turns each notification into a message for the registered handler.
 * Each message carries the registered what code and an AsyncResult, and messages arrive in the
 * order they were notified.
 */
package com.teldaria.handmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrantListTest {

	@Test
	public void deliversResultAndNullException() {
		final List<Integer> whats = new ArrayList<Integer>();
		final List<AsyncResult> results = new ArrayList<AsyncResult>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
				results.add((AsyncResult) msg.obj);
			}
		};
		RegistrantList list = new RegistrantList();
		// Registers what code 702 with user object "user"; every message posted later is expected
		// to carry both.
		list.add(handler, 702, "user");
		list.notifyResult("ok");
		// A null exception still yields a second message, whose result and exception are both
		// null.
		list.notifyException(null);
		// The messages are only queued on the main looper, so it must be drained before asserting;
		// otherwise both lists would still be empty.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, whats.size());
		assertEquals(702, (int) whats.get(0));
		assertEquals("user", results.get(0).userObj);
		assertEquals("ok", results.get(0).result);
		assertEquals(702, (int) whats.get(1));
		assertNull(results.get(1).result);
		assertNull(results.get(1).exception);
	}
}
