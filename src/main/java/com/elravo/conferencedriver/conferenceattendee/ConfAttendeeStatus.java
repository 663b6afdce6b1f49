/*
 * Maps the integer attendee status to an enum constant and back. ConferenceAttendeeUtils stores
 * the number from getValue in an attendee's extension array, and HistoryEndedConferenceAttendee
 * writes it into JSON. getStatus turns a stored or parsed number back into a constant, and null or
 * unknown numbers fall back to NORMAL.
 */
package com.elravo.conferencedriver.conferenceattendee;

import android.util.Log;

public enum ConfAttendeeStatus {
    CONFATTENDEE_STATUS_NORMAL(0),
    
    CONFATTENDEE_STATUS_DIALING(1),
    
    CONFATTENDEE_STATUS_CONNECTED(2),
    
    CONFATTENDEE_STATUS_HANGUP(3),
    
    CONFATTENDEE_STATUS_DISCONNECTED(4),
    
    CONFATTENDEE_STATUS_MUTED(5);
    
    private static final String LOG_TAG = ConfAttendeeStatus.class.getCanonicalName();
    /**
     * getStatus compares against this boxed value; the six values run from 0 to 5 in declaration
     * order.
     */
    private Integer statusValue;
    
    ConfAttendeeStatus(Integer value) {
    	this.statusValue = value;
    }
    
    public Integer getValue() {
    	return this.statusValue;
    }
    
    /**
     * Checks the constants in order against their stored values; for example 5 gives MUTED, while
     * 6 or null logs an error and yields NORMAL. A missing status attribute also ends up as
     * NORMAL.
     */
    public static final ConfAttendeeStatus getStatus(Integer value) {
    	ConfAttendeeStatus _status = ConfAttendeeStatus.CONFATTENDEE_STATUS_NORMAL;
    	
    	if (value != null) {
	    	if (ConfAttendeeStatus.CONFATTENDEE_STATUS_NORMAL.statusValue.intValue() == value.intValue()) {
	    		_status = ConfAttendeeStatus.CONFATTENDEE_STATUS_NORMAL;
	    	} else if (ConfAttendeeStatus.CONFATTENDEE_STATUS_DIALING.statusValue.intValue() == value.intValue()) {
	    		_status = ConfAttendeeStatus.CONFATTENDEE_STATUS_DIALING;
	    	} else if (ConfAttendeeStatus.CONFATTENDEE_STATUS_CONNECTED.statusValue.intValue() == value.intValue()) {
	    		_status = ConfAttendeeStatus.CONFATTENDEE_STATUS_CONNECTED;
	    	} else if (ConfAttendeeStatus.CONFATTENDEE_STATUS_HANGUP.statusValue.intValue() == value.intValue()) {
	    		_status = ConfAttendeeStatus.CONFATTENDEE_STATUS_HANGUP;
	    	} else if (ConfAttendeeStatus.CONFATTENDEE_STATUS_DISCONNECTED.statusValue.intValue() == value.intValue()) {
	    		_status = ConfAttendeeStatus.CONFATTENDEE_STATUS_DISCONNECTED;
	    	} else if(ConfAttendeeStatus.CONFATTENDEE_STATUS_MUTED.statusValue.intValue() == value.intValue()){
	    		_status = ConfAttendeeStatus.CONFATTENDEE_STATUS_MUTED;
	    	} else {
	    		Log.e(ConfAttendeeStatus.LOG_TAG, "Unrecognized conference attendee status value = " + value + " then use the default normal");
	    	}
    	} else {
    		Log.e(ConfAttendeeStatus.LOG_TAG, "Can't init conference attendee status with value = " + value + " then use the default normal");
    	}
    	
    	return _status;
    }
}
