package com.teldaria.handmessage;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * The handlers registered for one message code. Each notify sends every registrant a message
 * whose what is the code it registered with and whose obj is a new
 * AsyncResult(registrant's obj, result, exception). A notify with neither result nor exception
 * still sends the message.
 */
public class RegistrantList {
	private static class Registrant {
		final Handler handler;
		final int what;
		final Object userObj;

		Registrant(Handler handler, int what, Object userObj) {
			this.handler = handler;
			this.what = what;
			this.userObj = userObj;
		}
	}

	private final ArrayList<Registrant> registrants = new ArrayList<Registrant>();

	public synchronized void add(Handler h, int what, Object obj) {
		registrants.add(new Registrant(h, what, obj));
	}

	/**
	 * Removes every registration of h.
	 */
	public synchronized void remove(Handler h) {
		for (int i = registrants.size() - 1; i >= 0; i--) {
			if (registrants.get(i).handler == h) {
				registrants.remove(i);
			}
		}
	}

	public void notifyResult(Object result) {
		internalNotify(result, null, 0);
	}

	public void notifyResult(Object result, long delayMillis) {
		internalNotify(result, null, delayMillis);
	}

	public void notifyException(Throwable exception) {
		internalNotify(null, exception, 0);
	}

	/**
	 * Sends ar's result and exception; ar's userObj is replaced by each registrant's own.
	 */
	public void notifyRegistrants(AsyncResult ar) {
		internalNotify(ar.result, ar.exception, 0);
	}

	private synchronized void internalNotify(Object result, Throwable exception, long delayMillis) {
		for (Registrant r : registrants) {
			Message msg = Message.obtain(r.handler, r.what, new AsyncResult(r.userObj, result, exception));
			r.handler.sendMessageDelayed(msg, delayMillis);
		}
	}
}
