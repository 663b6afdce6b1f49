/*
 * Maps the integer access type used in attendee JSON to an enum constant and back: getValue gives
 * the number written out, and getAccessType turns a number read back in into a constant. Null or
 * unmatched input falls back to PSTN, the same default that ConferenceAttendee starts with.
 */
package com.elravo.conferencedriver.conferenceattendee;

import android.util.Log;

public enum ConfAttendeeAccessType {
    CONFATTENDEE_ACCESS_VOIP(0),

    CONFATTENDEE_ACCESS_PSTN(1);
    
    private static final String LOG_TAG = ConfAttendeeAccessType.class.getCanonicalName();
    private Integer accessTypeValue;
    
    ConfAttendeeAccessType(Integer value) {
    	this.accessTypeValue = value;
    }
    
    public Integer getValue() {
    	return this.accessTypeValue;
    }
    
    /**
     * Compares the input against each constant's stored value, not its ordinal; for example 0
     * gives VoIP, while 2 or null logs an error and returns PSTN.
     */
    public static final ConfAttendeeAccessType getAccessType(Integer value) {
		ConfAttendeeAccessType _accessType = ConfAttendeeAccessType.CONFATTENDEE_ACCESS_PSTN;
    	
    	if (value != null) {
	    	if (ConfAttendeeAccessType.CONFATTENDEE_ACCESS_VOIP.accessTypeValue.intValue() == value.intValue()) {
	    		_accessType = ConfAttendeeAccessType.CONFATTENDEE_ACCESS_VOIP;
	    	} else if (ConfAttendeeAccessType.CONFATTENDEE_ACCESS_PSTN.accessTypeValue.intValue() == value.intValue()) {
	    		_accessType = ConfAttendeeAccessType.CONFATTENDEE_ACCESS_PSTN;
	    	} else {
	    		Log.e(ConfAttendeeAccessType.LOG_TAG, "Unrecognized conference attendee access type value = " + value + " then use the default pstn access");
	    	}
    	} else {
    		Log.e(ConfAttendeeAccessType.LOG_TAG, "Can't init conference attendee access type with value = " + value + " then use the default pstn access");
    	}
    	
    	return _accessType;
    }
}
