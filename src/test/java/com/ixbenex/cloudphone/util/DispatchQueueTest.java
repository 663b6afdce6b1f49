/*
 * Posts three numbered Runnables and then a latch Runnable to a DispatchQueue, waits up to five
 * seconds for the latch, and expects the list to read 1, 2, 3. The queue is quit afterwards.
 */
package com.ixbenex.cloudphone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispatchQueueTest {

	@Test
	public void runsPostsInOrder() throws InterruptedException {
		final List<Integer> ran = new ArrayList<Integer>();
		final CountDownLatch done = new CountDownLatch(1);
		DispatchQueue queue = new DispatchQueue("test");
		for (int i = 1; i <= 3; i++) {
			// Each Runnable needs its own final copy of i.
			final int n = i;
			queue.postRunnable(new Runnable() {
				@Override
				public void run() {
					ran.add(n);
				}
			});
		}
		// Posted last, so awaiting it covers the three before it as long as order holds. If it did
		// not, the list comparison catches it.
		queue.postRunnable(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(1, 2, 3), ran);
		queue.quit();
	}
}
