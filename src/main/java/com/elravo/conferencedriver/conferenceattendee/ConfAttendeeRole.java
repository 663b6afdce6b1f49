package com.elravo.conferencedriver.conferenceattendee;

import android.util.Log;

/**
 * A lower wire value means more rights: 0 moderator, 1 controller, 2 normal. ConferenceAttendee
 * writes the value as "userrole".
 */
public enum ConfAttendeeRole {
	/**
	 * the access right with this role is the highest level of the conference
	 */
    CONFATTENDEE_ROLE_MODERATOR(0),

    /**
	 * the access right with this role is the middle level of the conference
	 */
    CONFATTENDEE_ROLE_CONTROLLER(1),
    
	/**
	 * the access right with this role is the lowest level of the conference
	 */
    CONFATTENDEE_ROLE_NORMAL(2);

    private static final String LOG_TAG = ConfAttendeeRole.class.getCanonicalName();
    private Integer roleValue;
    
    ConfAttendeeRole(Integer value) {
    	this.roleValue = value;
    }
    
    public Integer getValue() {
    	return this.roleValue;
    }
    
    /**
     * Never returns null. A null or unrecognized value, such as 3, logs an error and yields
     * NORMAL, the lowest role, so bad input never grants more rights.
     */
    public static final ConfAttendeeRole getRole(Integer value) {
    	ConfAttendeeRole _role = ConfAttendeeRole.CONFATTENDEE_ROLE_NORMAL;
    	
    	if (value != null) {
	    	if (ConfAttendeeRole.CONFATTENDEE_ROLE_MODERATOR.roleValue.intValue() == value.intValue()) {
	    		_role = ConfAttendeeRole.CONFATTENDEE_ROLE_MODERATOR;
	    	} else if (ConfAttendeeRole.CONFATTENDEE_ROLE_CONTROLLER.roleValue.intValue() == value.intValue()) {
	    		_role = ConfAttendeeRole.CONFATTENDEE_ROLE_CONTROLLER;
	    	} else if (ConfAttendeeRole.CONFATTENDEE_ROLE_NORMAL.roleValue.intValue() == value.intValue()) {
	    		_role = ConfAttendeeRole.CONFATTENDEE_ROLE_NORMAL;
	    	} else {
	    		Log.e(ConfAttendeeRole.LOG_TAG, "Unrecognized conference attendee role value = " + value + " then use the default normal");
	    	}
    	} else {
    		Log.e(ConfAttendeeRole.LOG_TAG, "Can't init conference attendee role with value = " + value + " then use the default normal");
    	}
    	
    	return _role;
    }
}
