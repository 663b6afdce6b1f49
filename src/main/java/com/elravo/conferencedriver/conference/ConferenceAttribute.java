/*
 * Maps each conference attribute constant to a fixed integer code and back. getValue gives the
 * code of a constant, and getAttribute walks every constant in an if-else chain to find the one
 * with a matching code. When the code is null or unknown, getAttribute logs an error and falls
 * back to CONF_USERINFO.
 */
package com.elravo.conferencedriver.conference;

import android.util.Log;

/**
 * The ConferenceAttribute indicate the conference param attribute name enumerate
 */
public enum ConferenceAttribute {

	/* 会议类型，查询出来是int型 */
	CONF_TYPE(Integer.valueOf(0)),
	/* 会议主题 */
	CONF_TOPIC(Integer.valueOf(1)),
	/* 会议描述 */
	CONF_DESCRIPTION(Integer.valueOf(2)),
	/* 会议开始时间 */
	CONF_ESTABLISHTIME(Integer.valueOf(3)),
	/* 会议持续时间（分） */
	CONF_DURATION(Integer.valueOf(4)),
	/* 会议容量 */
	CONF_CAPACITY(Integer.valueOf(5)),
	/* 预约与会人号码 */
	CONF_ATTENDEES(Integer.valueOf(6)),
	/* 会议短信提醒扩展属性 */
	CONF_NOTIFYUSINGSMS_EXT(Integer.valueOf(10)),
	/* 会议预约必须为全局拨入的扩展属性 */
	CONF_BOOKEDALLDIALIN_EXT(Integer.valueOf(11)),
	/* 会议发起方用户信息 */
	CONF_USERINFO(Integer.valueOf(18)),
	/* 是否视频会议 */
	CONF_ISVIDEO(Integer.valueOf(19)),
	/* 会控服务器分配的会议ID */
	CONF_SESSIONID(Integer.valueOf(20)),
	/**
	 * Any constant added above also needs its own branch in getAttribute; without one, its code
	 * resolves to CONF_USERINFO.
	 */
	;
	
	private static final String LOG_TAG = ConferenceAttribute.class.getCanonicalName();
	/**
	 * Boxed code set once by the constructor; getAttribute compares it by intValue, so equal codes
	 * match even when they are different Integer objects.
	 */
	private Integer attributeValue = null;
	//the constructure function only can be called by itself
	private ConferenceAttribute(Integer value) {
		attributeValue = value;
	}
	public Integer getValue() {
		return attributeValue;
	}

	/**
	 * to get conference attribute by value
	 * @param value the integer value of the attribute
	 * @return ConferenceAttribute
	 */
	public static ConferenceAttribute getAttribute(Integer value) {
		// CONF_USERINFO is the result unless a branch below matches; for example getAttribute(7)
		// matches no constant and returns CONF_USERINFO, while getAttribute(19) returns
		// CONF_ISVIDEO.
		ConferenceAttribute _attribute = ConferenceAttribute.CONF_USERINFO;
		if (value != null) {
			// Comparing unboxed ints rather than Integer references with == keeps the match
			// correct for any code value, not just those that share a cached Integer.
			if (ConferenceAttribute.CONF_TYPE.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_TYPE;
			} else if (ConferenceAttribute.CONF_TOPIC.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_TOPIC;
			} else if (ConferenceAttribute.CONF_DESCRIPTION.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_DESCRIPTION;
			} else if (ConferenceAttribute.CONF_ESTABLISHTIME.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_ESTABLISHTIME;
			} else if (ConferenceAttribute.CONF_DURATION.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_DURATION;
			} else if (ConferenceAttribute.CONF_CAPACITY.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_CAPACITY;
			} else if (ConferenceAttribute.CONF_ATTENDEES.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_ATTENDEES;
			} else if (ConferenceAttribute.CONF_NOTIFYUSINGSMS_EXT.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_NOTIFYUSINGSMS_EXT;
			} else if (ConferenceAttribute.CONF_BOOKEDALLDIALIN_EXT.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_BOOKEDALLDIALIN_EXT;
			} else if (ConferenceAttribute.CONF_USERINFO.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_USERINFO;
			} else if (ConferenceAttribute.CONF_ISVIDEO.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_ISVIDEO;
			} else if (ConferenceAttribute.CONF_SESSIONID.attributeValue.intValue() == value.intValue()) {
				_attribute = ConferenceAttribute.CONF_SESSIONID;
			} else {
				// Unknown codes are logged but not rejected, so callers cannot tell them apart
				// from a real CONF_USERINFO code of 18.
				Log.e(LOG_TAG, "Unrecognized conference attribute value = " + value + " then use the default conference attribute user info");
			}
		} else {
			Log.e(LOG_TAG, "Can't init conference attribute with value = " + value + " then use the default conference attribute user info");
		}
		return _attribute;
	}
}
