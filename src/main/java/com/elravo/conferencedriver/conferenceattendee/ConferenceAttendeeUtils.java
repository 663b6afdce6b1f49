/*
 * Stores and reads attendee attributes that ConferenceAttendee has no fields for: the conference
 * id, the V-Network flag and the status. They live in the attendee's extension SparseArray. Each
 * public getter or setter goes through getExtAttribute or setExtAttribute, which key the array by
 * the ordinal of ConferenceAttendeeExtAttributes and cast values back to the type the caller
 * expects.
 */
package com.elravo.conferencedriver.conferenceattendee;

import android.util.Log;
import android.util.SparseArray;

public class ConferenceAttendeeUtils {
	private static final String LOG_TAG = ConferenceAttendeeUtils.class.getCanonicalName();
	
	/**
	 * The ordinals are the array keys: conference id 0, V-Network flag 1 and status 2.
	 * ConferenceAttendee.JSONObject reads key 0 directly, so reordering these constants changes
	 * what it writes.
	 */
	enum ConferenceAttendeeExtAttributes {
		CONFERENCEATTENDEE_EXT_CONFERENCEID,
		CONFERENCEATTENDEE_EXT_ISVNETWORKUSER,
		CONFERENCEATTENDEE_EXT_STATUS,
	}
	
	public static String getConferenceId(ConferenceAttendee attendee) {
		return (String) ConferenceAttendeeUtils.getExtAttribute(attendee, ConferenceAttendeeExtAttributes.CONFERENCEATTENDEE_EXT_CONFERENCEID);
	}
	
	public static void setConferenceId(ConferenceAttendee attendee, String conferenceId) {
		ConferenceAttendeeUtils.setExtAttribute(attendee, ConferenceAttendeeExtAttributes.CONFERENCEATTENDEE_EXT_CONFERENCEID, conferenceId);
	}
	
	// Indicates whether the attendee's is employee
    public static boolean isVNetworkUser(ConferenceAttendee attendee) {
    	return (Boolean) ConferenceAttendeeUtils.getExtAttribute(attendee, ConferenceAttendeeExtAttributes.CONFERENCEATTENDEE_EXT_ISVNETWORKUSER);
    }

    public static void setVNetworkUser(ConferenceAttendee attendee, boolean isVNetworkUser) {
    	ConferenceAttendeeUtils.setExtAttribute(attendee, ConferenceAttendeeExtAttributes.CONFERENCEATTENDEE_EXT_ISVNETWORKUSER, isVNetworkUser);
    }
    
    public static ConfAttendeeStatus getStatus(ConferenceAttendee attendee) {
    	// The status is stored as its integer value; a missing entry gives null, which
    	// ConfAttendeeStatus.getStatus turns into NORMAL.
    	return ConfAttendeeStatus.getStatus((Integer) ConferenceAttendeeUtils.getExtAttribute(attendee, ConferenceAttendeeExtAttributes.CONFERENCEATTENDEE_EXT_STATUS));
    }
    
    public static void setStatus(ConferenceAttendee attendee, ConfAttendeeStatus status) {
    	ConferenceAttendeeUtils.setExtAttribute(attendee, ConferenceAttendeeExtAttributes.CONFERENCEATTENDEE_EXT_STATUS, status.getValue());
    }
    
    /**
     * 获取指定的扩张属性
     * 
     * @param attendee 参会人员对象
     * @param extAttributeKey 扩展属性的关键字
     * 
     * @return 属性值(调用者根据属性的不同转换成相应的类型)
     */
    private static Object getExtAttribute(ConferenceAttendee attendee, ConferenceAttendeeExtAttributes extAttributeKey) {
    	// Stays null when the key is absent, and also for a null attendee after logging.
    	Object _extAttributeValue = null;
    	
    	if (attendee != null) {
    		_extAttributeValue = attendee.getExtension().get(extAttributeKey.ordinal());
    	} else {
			Log.e(ConferenceAttendeeUtils.LOG_TAG, "get the conference attendee extension attribute error, attendee = " + attendee + " and extension attribute key = " + extAttributeKey);
    	}
    	
    	return _extAttributeValue;
    }
    
    /**
     * 设置指定的扩张属性的值
     * 
     * @param attendee 参会人员对象
     * @param extAttributeKey 扩展属性的关键字
     * @param extAttributeValue 扩展属性的值
     */
    private static void setExtAttribute(ConferenceAttendee attendee, ConferenceAttendeeExtAttributes extAttributeKey, Object extAttributeValue) {
    	// A null value is logged and ignored, so an attribute cannot be cleared and any earlier
    	// value stays in place.
    	if ((attendee != null) && (extAttributeValue != null)) {
    		((SparseArray<Object>) attendee.getExtension()).put(extAttributeKey.ordinal(), extAttributeValue);
    	} else {
			Log.e(ConferenceAttendeeUtils.LOG_TAG, "set the conference attendee extension attribute error, attendee = " + attendee + ", extension attribute key = " + extAttributeKey + " and value = " + extAttributeValue);
    	}
    }
}
