/*
 * Maps each conference status constant to its integer code and back. getStatus checks the
 * constants in order and returns the one whose code matches, or CONF_STATUS_UNOPENED after logging
 * an error when the code is null or unmatched.
 */
package com.elravo.conferencedriver.conference;

import android.util.Log;

/**
 *the enumerate of conference status
 */
public enum ConferenceStatus {

	/* 未开启 */
	CONF_STATUS_UNOPENED(Integer.valueOf(0)),
	/* 已预约 */
	CONF_STATUS_PREPARED(Integer.valueOf(1)),
	/* 进行中 */
	CONF_STATUS_OPENED(Integer.valueOf(2)),
	/* 已经结束 */
	CONF_STATUS_CLOSED(Integer.valueOf(3)),
	/* 会控状态有问题 */
	CONF_STATUS_XMSERROR(Integer.valueOf(4)),
	/* 已经取消 */
	CONF_STATUS_CANCELLED(Integer.valueOf(9)),
	/**
	 * No constant uses the codes 5 to 8, so getStatus needs a branch per constant rather than
	 * indexing into values().
	 */
	;
	private static final String LOG_TAG = ConferenceStatus.class.getCanonicalName();
	/**
	 * Boxed code fixed at construction and exposed by getValue.
	 */
	private Integer statusValue = null;
	// the constructure function only can be called by itself
	private ConferenceStatus(Integer value) {
		statusValue = value;
	}
	public Integer getValue() {
		return statusValue;
	}

	/**
	 * to get conference status by value
	 * @param value the integer value of the status
	 * @return ConferenceStatus
	 */
	public static final ConferenceStatus getStatus(Integer value) {
		// Example: getStatus(9) returns CONF_STATUS_CANCELLED, while getStatus(5) or
		// getStatus(null) logs an error and returns CONF_STATUS_UNOPENED, so unknown codes look
		// like an unopened conference.
		ConferenceStatus _status = ConferenceStatus.CONF_STATUS_UNOPENED;
		if (value != null) {
			// Matching on unboxed ints avoids comparing Integer objects by reference.
			if (ConferenceStatus.CONF_STATUS_UNOPENED.statusValue.intValue() == value.intValue()) {
				_status = ConferenceStatus.CONF_STATUS_UNOPENED;
			} else if (ConferenceStatus.CONF_STATUS_PREPARED.statusValue.intValue() == value.intValue()) {
				_status = ConferenceStatus.CONF_STATUS_PREPARED;
			} else if (ConferenceStatus.CONF_STATUS_OPENED.statusValue.intValue() == value.intValue()) {
				_status = ConferenceStatus.CONF_STATUS_OPENED;
			} else if (ConferenceStatus.CONF_STATUS_CLOSED.statusValue.intValue() == value.intValue()) {
				_status = ConferenceStatus.CONF_STATUS_CLOSED;
			} else if (ConferenceStatus.CONF_STATUS_XMSERROR.statusValue.intValue() == value.intValue()) {
				_status = ConferenceStatus.CONF_STATUS_XMSERROR;
			} else if (ConferenceStatus.CONF_STATUS_CANCELLED.statusValue.intValue() == value.intValue()) {
				_status = ConferenceStatus.CONF_STATUS_CANCELLED;
			} else {
				Log.e(LOG_TAG, "Unrecognized conference status value = " + value + " then use the default unopened");
			}
		} else {
			Log.e(LOG_TAG, "Can't init conference status with value = " + value + " then use the default unopened");
		}
		return _status;
	}
}
