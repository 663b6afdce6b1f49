package com.ixbenex.cloudphone.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台任务队列: a thread with its own Looper that runs posted Runnables one at a time, in order.
 * The thread starts in the constructor and posts are taken right away. Code running on it may
 * create Handlers and show Toasts.
 */
public class DispatchQueue extends HandlerThread {
	private final Handler handler;

	public DispatchQueue(String threadName) {
		super(threadName);
		start();
		// getLooper waits until the thread has prepared its Looper.
		handler = new Handler(getLooper());
	}

	public void postRunnable(Runnable runnable) {
		handler.post(runnable);
	}

	public void postRunnable(Runnable runnable, long delay) {
		handler.postDelayed(runnable, delay);
	}

	public void cancelRunnable(Runnable runnable) {
		handler.removeCallbacks(runnable);
	}
}
