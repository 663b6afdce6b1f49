/*
 * Names the HTTP request and response fields of the conference control servlet API as string and
 * int constants. Each operation follows one pattern: an ACTION value is sent under the "action"
 * parameter, a REALPARAM constant names the parameter that carries the operation's payload, and
 * RP_ constants name keys inside that payload. REQRESP constants name keys read from the server's
 * reply, and the int constants are reply code values.
 */
package com.elravo.conferencedriver;

public class ConferenceControlParam {
	/**
	 * The following is define the conference control http request parameter
	 * names, some of these start with "M" letter are match the dialogic conference SS
	 * control http request api.
	 */
	public static final String CONFCONTROL_REQ_API = "IMHttpJsonServlet";
	/**
	 * Key under which an operation's ACTION value is sent.
	 */
	public static final String CONFCONTROL_REQPARAM_ACTION = "action";
	public static final String CREATECONF_REQPARAM_ACTION = "addConference";
	public static final String CREATECONF_REQPARAM_REALPARAM = "amParameters";
	/**
	 * Closing a running conference and cancelling a booked one use the same "dmParameters" payload
	 * name, so only the action value tells the two requests apart.
	 */
	public static final String CLOSECONF_REQPARAM_ACTION = "closeConference";
	public static final String CLOSECONF_REQPARAM_REALPARAM = "dmParameters";
	/**
	 * The ongoing, fetch and history detail lookups below reuse this same action and payload name,
	 * so their requests differ only in payload content.
	 */
	public static final String GETGOINGCONFINFO_REQPARAM_ACTION = "getMeetingDetail";
	public static final String GETGOINGCONFINFO_REQPARAM_REALPARAM = "gnosmParameters";
	public static final String KICKOFFCONFATTENDEE_REQPARAM_ACTION = "MeetingDeleteMember";
	public static final String KICKOFFCONFATTENDEE_REQPARAM_REALPARAM = "mdmParameters";
	/**
	 * The kick-off, set-role, redial and mute operations all identify the attendee by the same
	 * "userphone" key.
	 */
	public static final String KICKOFFCONFATTENDEE_REQPARAM_RP_ATTENDEEPHONE = "userphone";
	/**
	 * The operator key differs between conference-level ("overuser") and attendee-level
	 * ("operationuser") operations, although the conference id key is "meetingid" in both, so the
	 * two pairs are not interchangeable.
	 */
	public static final String OPERATECONF_REQPARAM_RP_CONFID = "meetingid";
	public static final String OPERATECONF_REQPARAM_RP_OPERATERID = "overuser";
	public static final String OPERATECONFATTENDEE_REQPARAM_RP_CONFID = "meetingid";
	public static final String OPERATECONFATTENDEE_REQPARAM_RP_OPERATERID = "operationuser";
	public static final String ADDCONFATTENDEES_REQPARAM_ACTION = "MeetingJoinMember";
	public static final String ADDCONFATTENDEES_REQPARAM_REALPARAM = "mjmParameters";
	/**
	 * New attendees go under "joinuser"; a reply code equal to
	 * CONFCONTROL_REQRESP_KEY_CODE_ADDATTENDEE_OUTMAXCAPACITY (1001) is the one named for
	 * exceeding the maximum capacity.
	 */
	public static final String ADDCONFATTENDEES_REQPARAM_RP_NEWATTENDEES = "joinuser";
	public static final String SETCONFATTENDEEROLE_REQPARAM_ACTION = "MeetingSetupControlUser";
	public static final String SETCONFATTENDEEROLE_REQPARAM_REALPARAM = "mscuParameters";
	public static final String SETCONFATTENDEEROLE_REQPARAM_RP_ATTENDEEPHONE = "userphone";
	/**
	 * Set-role and both mute operations reuse the key "status" for their flag.
	 */
	public static final String SETCONFATTENDEEROLE_REQPARAM_RP_ISCONTROLLER = "status";	
	public static final String EDITBOOKEDCONF_REQPARAM_ACTION = "updConference";
	public static final String EDITBOOKEDCONF_REQPARAM_REALPARAM = "umParameters";
	public static final String CANCELBOOKEDCONF_REQPARAM_ACTION = "cancelConference";
	public static final String CANCELBOOKEDCONF_REQPARAM_REALPARAM = "dmParameters";
	public static final String FETCHCONFINFO_ATTENDEESINFO_REQPARAM_ACTION = "getMeetingDetail";
	public static final String FETCHCONFINFO_ATTENDEESINFO_REQPARAM_REALPARAM = "gnosmParameters";
	public static final String FETCHCONFINFO_ATTENDEESINFO_REQRESP_CONFERENCELIST = "list";
	public static final String INCREASECONFCAPACITY_REQPARAM_ACTION = "increaseConferenceCapacity";
	public static final String INCREASECONFCAPACITY_REQPARAM_REALPARAM = "iccParameters";
	/**
	 * Increase and decrease send different actions and payload names but the same "capacity" key
	 * for the amount.
	 */
	public static final String INCREASECONFCAPACITY_REQPARAM_RP_INCREASECAPACITY = "capacity";
	public static final String DECREASECONFCAPACITY_REQPARAM_ACTION = "decreaseConferenceCapacity";
	public static final String DECREASECONFCAPACITY_REQPARAM_REALPARAM = "dccParameters";
	public static final String DECREASECONFCAPACITY_REQPARAM_RP_DECREASECAPACITY = "capacity";
	public static final String MUTECONFALLATTENDEES_REQPARAM_ACTION = "muteOrUnmuteConferenceAllAttendees";
	public static final String MUTECONFALLATTENDEES_REQPARAM_REALPARAM = "moucaParameters";
	public static final String MUTECONFALLATTENDEES_REQPARAM_RP_ISMUTE = "status";	
	public static final String CHECKENTERPRISESMSSUPPORT_REQPARAM_ACTION = "checkCompanySMSSupport";
	public static final String CHECKENTERPRISESMSSUPPORT_REQPARAM_REALPARAM = "ccssParameters";
	/**
	 * The same "number" key also names the enterprise number in the maximum-capacity request.
	 */
	public static final String CHECKENTERPRISESMSSUPPORT_REQPARAM_ENTERPRISENUMBER = "number";
	public static final String PROLONGCONFDURATION_REQPARAM_ACTION = "prolongConferenceDuration";
	public static final String PROLONGCONFDURATION_REQPARAM_REALPARAM = "pcdParameters";
	public static final String PROLONGCONFDURATION_REQPARAM_RP_PROLONGDURATION = "duration";	
	public static final String GETGOINGCONFINFO_REQRESP_CONFERENCELIST = "list";	
	public static final String REDIALCONFATTENDEE_REQPARAM_ACTION = "AgainCallUser";
	public static final String REDIALCONFATTENDEE_REQPARAM_REALPARAM = "acuParameters";
	public static final String REDIALCONFATTENDEE_REQPARAM_RP_ATTENDEEPHONE = "userphone";
	public static final String MUTECONFATTENDEE_REQPARAM_ACTION = "MeetingStopOrStartSound";
	public static final String MUTECONFATTENDEE_REQPARAM_REALPARAM = "msossParameters";
	public static final String MUTECONFATTENDEE_REQPARAM_RP_ATTENDEEPHONE = "userphone";
	public static final String MUTECONFATTENDEE_REQPARAM_RP_ISMUTE = "status";	
	public static final String GETHISTORYENDEDCONFLIST_REQPARAM_ACTION = "getHistoryMeeting";
	public static final String GETHISTORYENDEDCONFLIST_REQPARAM_REALPARAM = "ghmParameters";
	public static final String GETHISTORYENDEDCONFLIST_REQPARAM_HOSTID = "userid";
	public static final String GETHISTORYENDEDCONFLIST_REQPARAM_LASTCONFID = "lastmeetingid";
	public static final String GETHISTORYENDEDCONFLIST_REQPARAM_CONFLISTCOUNT = "rowpage";
	/**
	 * Several replies put their result rows under the same "list" key.
	 */
	public static final String GETHISTORYENDEDCONFLIST_REQRESP_CONFERENCELIST = "list";	
	public static final String GETHISTORYENDEDCONFINFO_REQPARAM_ACTION = "getMeetingDetail";
	public static final String GETHISTORYENDEDCONFINFO_REQPARAM_REALPARAM = "gnosmParameters";
	public static final String GETHISTORYENDEDCONFINFO_REQRESP_CONFERENCELIST = "list";	
	public static final String GETHISTORYENDEDCONFATTENDEELIST_REQPARAM_ACTION = "getHistoryMeetingMember";
	public static final String GETHISTORYENDEDCONFATTENDEELIST_REQPARAM_REALPARAM = "ghmmParameters";
	public static final String GETHISTORYENDEDCONFATTENDEELIST_REQRESP_CONFATTENDEELIST = "list";	
	public static final String GETCONFMAXCAP_REQPARAM_ACTION = "getMeetingSquareNumber";
	public static final String GETCONFMAXCAP_REQPARAM_REALPARAM = "gmsnParameters";
	public static final String GETCONFMAXCAP_REQPARAM_ENTERPRISENUMBER = "number";
	
	/**
	 * The following is define the conference control http response parameter
	 * names, some of these start with "M" letter are match the dialogic conference
	 * SS http response api.
	 */
	public static final String CONFCONTROL_REQRESP_KEY_CODE = "code";
	public static final String CONFCONTROL_REQRESP_KEY_MSG = "message";
	/**
	 * Reply code values: 0 is success, and 1001 and 9000 equal ConferenceDriverError's
	 * CCS_BUSINESS_ADDCONFATTENDEESERROR_CONFCAPACITYOVERSTEP and CCS_SYS_ERROR, so either
	 * constant set matches the same reply code.
	 */
	public static final int CONFCONTROL_REQRESP_KEY_CODE_OK = 0;
	public static final int CONFCONTROL_REQRESP_KEY_CODE_ADDATTENDEE_OUTMAXCAPACITY = 1001;
	/**
	 * Keys read from the create-conference reply; "meetingTemplate" is shared with the
	 * add-attendees reply.
	 */
	public static final String CREATECONF_VIDEOINFO_TOKENS = "tokens";
	public static final String CREATECONF_VIDEOINFO_SESSIONID = "sessionid";
	public static final String CREATECONF_CONFERENCEESTABLISHTIME = "conferenceestablishtime";
	public static final String CREATECONF_ADDCONFATTENDEES_REQRESP_INVITESMSBODY = "meetingTemplate";
	public static final int CONFCONTROL_REQRESP_KEY_CODE_SYSERROR = 9000;
	public static final String GETCONF_REQRESP_KEY_MEETINGACCESSNUMBER = "meetingaccessnumber";
	public static final String GETCONF_REQRESP_KEY_MEETINGCLEARINGWAY = "meetingClearingWay";	
	/**
	 * The reply key "meetingnumber" differs from the request's enterprise number key "number".
	 */
	public static final String GETCONFMAXCAP_REQRESP_KEY_MAXCAPACITY = "meetingnumber";
}
