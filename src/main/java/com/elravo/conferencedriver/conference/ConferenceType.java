package com.elravo.conferencedriver.conference;

import android.util.Log;

/**
 *The enumerate of conference type
 */
public enum ConferenceType {

	/* 即时 */
	CONF_INSTANT(Integer.valueOf(0)),
	/* 预约 */
	CONF_BOOKED(Integer.valueOf(1)),
	/**
	 * A new constant also needs a branch in getType, or its code resolves to CONF_INSTANT.
	 */
	;
	
	private static final String LOG_TAG = ConferenceType.class.getCanonicalName();
	private Integer typeValue = null;

	// the constructure function only can be called by itself
	private ConferenceType(Integer value) {
		typeValue = value;
	}

	public Integer getValue() {
		return typeValue;
	}
/**
 * to get conference type by value
 * @param value the integer value of the type
 * @return ConferenceType
 */
	public static final ConferenceType getType(Integer value) {
		// Null and any code other than 0 or 1 fall back to CONF_INSTANT, with only a log entry.
		ConferenceType _type = ConferenceType.CONF_INSTANT;
		if (value != null) {
			if (ConferenceType.CONF_INSTANT.typeValue.intValue() == value.intValue()) {
				_type = ConferenceType.CONF_INSTANT;
			} else if (ConferenceType.CONF_BOOKED.typeValue.intValue() == value.intValue()) {
				_type = ConferenceType.CONF_BOOKED;
			} else {
				Log.e(LOG_TAG, "Unrecognized conference type value = " + value + " then use the default instant");
			}
		} else {
			Log.e(LOG_TAG, "Can't init conference type with value = " + value + " then use the default instant");
		}
		return _type;
	}
}
