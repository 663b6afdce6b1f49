package com.gallavio.util;

import android.util.Log;

/**
 * Reports failures of pooled Runnables. The throwable is printed and logged, never rethrown.
 */
public class ThreadPoolMonitor {
	private static final String TAG = "ThreadPoolMonitor";

	/**
	 * This method allows a monitor to be notified when a Runnable execution fails.
	 * By this method the user could handle the exception thrown by the running runnable.
	 * 
	 * @param clazz the type of the thread executor that is executing the Runnable
	 * @param runnable the completed Runnable 
	 * @param thr the exception thrown by the Runnable task execution
	 */
	public void handleThrowable(Class clazz, Runnable runnable, Throwable thr) {
		// clazz and thr must be non-null; getName() is called on clazz.
		thr.printStackTrace();
		Log.e(TAG, "Error running thread. Error: "
		        + thr + ". Class: " + clazz.getName() + ". Runnable: " + runnable + ".");
	}
	
}
