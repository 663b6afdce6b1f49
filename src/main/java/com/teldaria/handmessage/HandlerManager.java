/*
 * Routes asynchronous results to handlers registered per int message code, keeping one
 * RegistrantList per code. registerHandler creates a code's list on first use, and the notifyAsync
 * overloads look that list up and pass it a result, an exception or both, while notifyAsyncDelayed
 * also forwards a delay. Notifications for a code with no list are silently dropped.
 */
package com.teldaria.handmessage;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

public class HandlerManager extends Handler {
	private static final String TAG                         = HandlerManager.class.getSimpleName();
	private static final boolean DEBUG                      = true;
	
	private static HandlerManager sInstance = null;

	private final HashMap<Integer, RegistrantList> mHandlerLists;

	/**
	 * super() binds to the calling thread's Looper, so init must run on a thread that has one or
	 * the Handler constructor throws.
	 */
	public HandlerManager() {
		super();
		mHandlerLists = new HashMap<Integer, RegistrantList>();
	}

	public static void init() {
		if (sInstance == null) {
			sInstance = new HandlerManager();
		}
	}

	public static HandlerManager getInstance() {
		return sInstance;
	}

	public void registerHandler(Handler h, int what, Object obj) {
		if (DEBUG)
			Log.v(TAG, "handler = " + h + " what= " + what + "obj= " + obj);
		if (!mHandlerLists.containsKey(what)) {
			if (DEBUG)
				Log.v(TAG, "handler " + h + " not exists, need to instantize. number is " + what);
			RegistrantList handlerList = new RegistrantList();
			mHandlerLists.put(what, handlerList);
		}
		RegistrantList handlerList = mHandlerLists.get(what);
		if (DEBUG)
			Log.d(TAG, "registerHandler() : handlerList = " + handlerList);
		if (handlerList != null) {
			handlerList.add(h, what, obj);
		}
	}

	/**
	 * Leaves the code's list in the map even when it becomes empty, so later notifications for
	 * that code still reach the list.
	 */
	public void unRegisterHandler(Handler h, int what) {
		if (DEBUG)
			Log.v(TAG, "handler = " + h + " ,what = " + what);

		if (mHandlerLists.containsKey(what)) {
			RegistrantList handlerList = mHandlerLists.get(what);
			handlerList.remove(h);
		}
	}
	
	/**
	 * Removes h from the list of every code, for callers that do not know which codes it was
	 * registered under.
	 */
	@Deprecated
	public void unRegisterHandler(Handler h) {
		if (DEBUG)
			Log.v(TAG, "handler = " + h);

		for (RegistrantList handlerList : mHandlerLists.values()) {
			if (handlerList != null) {
				handlerList.remove(h);
			}
		}

	}
	
	/**
	 * 异步通知分发包括正常和异常
	 * @param obj
	 */
	public void notifyAsync(AsyncResult obj) {
		int what = 0;
		Object result = null;
		Throwable exception = null;

		try {
			// Any exception here, such as a null obj or a null or non-Integer userObj, is caught
			// while result and exception are still null, so nothing below is dispatched.
			what = (Integer) obj.userObj;
			result = obj.result;
			exception = obj.exception;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (DEBUG)
			Log.v(TAG, "notifyMsg(): what = " + what + " ,result= " + result + " ,exception= " + exception);

		if (mHandlerLists.containsKey(what)) {
			// Example: userObj 5, result "ok" and no exception route to notifyAsync(5, "ok"); if
			// both result and exception are null, nothing is sent.
			if (result != null && exception != null) {
				notifyAsync(what, result, exception);
			} else if (result != null) {
				notifyAsync(what, result);
			} else if (exception != null) {
				notifyAsync(what, exception);
			}
		}
	}

	/**
	 * 异步通知分发成功的消息
	 * @param what
	 * @param result
	 */
	public void notifyAsync(int what, Object result) {
		if (mHandlerLists.containsKey(what)) {
			RegistrantList handlerList = mHandlerLists.get(what);			
			handlerList.notifyResult(result);
		}
	}

	/**
	 * 异步通知分发异常消息
	 * @param what
	 * @param exception
	 */
	public void notifyAsync(int what, Throwable exception) {
		if (mHandlerLists.containsKey(what)) {
			RegistrantList handlerList = mHandlerLists.get(what);
			handlerList.notifyException(exception);
		}
	}

	/**
	 * 异步通知分发异常消息和成功消息
	 * @param what
	 * @param result
	 * @param exception
	 */
	public void notifyAsync(int what, Object result, Throwable exception) {
		if (mHandlerLists.containsKey(what)) {
			RegistrantList handlerList = mHandlerLists.get(what);
			// Both values travel in one AsyncResult so registrants receive them together.
			AsyncResult ar = new AsyncResult(null, result, exception);
			handlerList.notifyRegistrants(ar);
		}
	}
	
	public void notifyAsyncDelayed(int what, Object result, long delayMillis) {
		if (mHandlerLists.containsKey(what)) {
			RegistrantList handlerList = mHandlerLists.get(what);			
			handlerList.notifyResult(result, delayMillis);
		}
	}
}
