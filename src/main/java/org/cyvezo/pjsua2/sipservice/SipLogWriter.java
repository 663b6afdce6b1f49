/*
 * Routes each pjsua2 log entry to Android's log as message text only, always at debug level.
 */
package org.cyvezo.pjsua2.sipservice;

import android.util.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class SipLogWriter extends LogWriter {
	private final static String TAG = "SipLogWriter";
	@Override
	public void write(LogEntry entry) {
		Log.d(TAG, entry.getMsg());
	}
}
