package com.elravo.conferencedriver.conferenceattendee;

/**
 * JSON key names shared by ConferenceAttendee.JSONObject and parseConferenceAttendee, so renaming
 * one changes both what is sent and what is read. "user" is sent empty for non-employees.
 * "userphone" fills mobilePhone and, for non-VoIP attendees, accessPhone.
 */
public class ConferenceAttendeeParamAttribute {
	public static final String CONFERENCEATTENDEEPARAM_ATTRIBUTE_LIST = "memberList";
	
	/**
	 * the attendee id, used for the user who is inner, if the user is external, then it must be empty
	 */
	public static final String CONFERENCEATTENDEEPARAM_ATTRIBUTE_ATTENDEEID = "user";
	
	/**
	 * the mobile phone number
	 */
	public static final String CONFERENCEATTENDEEPARAM_ATTRIBUTE_MOBILEPHONE = "userphone";
	
	/**
	 * the attendee access type
	 */
	public static final String CONFERENCEATTENDEEPARAM_ATTRIBUTE_TYPE = "usertype";

	/**
	 * the attendee access's SIP IP, used for the user who access with VoIP, if the user access with PSTN, then it must be empty
	 */
	public static final String CONFERENCEATTENDEEPARAM_ATTRIBUTE_SIPIP = "sipip";

	/**
	 * the attendee access's short number, used for the user who access with VoIP, if the user access with PSTN, then it must be empty
	 */
	public static final String CONFERENCEATTENDEEPARAM_ATTRIBUTE_EXTNUMBER = "shortnumber";
	
	/**
	 * the attendee's role
	 */
	public static final String CONFERENCEATTENDEEPARAM_ATTRIBUTE_ROLE = "userrole";
	
	/**
	 * Indicates whether the attendee's is employee
	 * NOTE:
	 * 1. 0 represents no, others: yes
	 */
	public static final String CONFERENCEATTENDEEPARAM_ATTRIBUTE_ISVNETWORKEMPLOYEE = "isvnetwork";
	
	/**
	 * the conference id
	 */
	public static final String CONFERENCEATTENDEEPARAM_ATTRIBUTE_CONFID = "meetingid";
	
	/**
	 * The attendee's status
	 */
	public static final String CONFERENCEATTENDEEPARAM_ATTRIBUTE_STATUS = "status";
}
