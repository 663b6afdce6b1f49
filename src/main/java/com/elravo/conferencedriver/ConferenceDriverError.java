package com.elravo.conferencedriver;

/**
 * Codes are grouped by range: 999 timeout, 1000-1008 CCS business, 2000-2007 dialogic business,
 * 5004-5005 CCS, 9000 system, 10010-10300 driver-local. Keep values unique so each code has one
 * meaning.
 */
public class ConferenceDriverError {
	
	/**
	 * The following are gallavio's conference driver error code, used to match with error code of the CCS nativation system interface.
	 */
	public static final int CCS_SYS_PARAMPARSE_ERROR = 5004;

	/**
	 * The following are gallavio's conference driver error code, used to recognize the errors which happen in the
	 * request-response handling of conference http request to the CCS server and the error code returned by CCS web
	 * application.
	 */
	public static final int CCS_SYS_ERROR= 9000;	
	public static final int CCS_BUSINESS_CONFERENCESTATEERROR = 1000;
	/**
	 * Same value as
	 * ConferenceControlParam.CONFCONTROL_REQRESP_KEY_CODE_ADDATTENDEE_OUTMAXCAPACITY;
	 * CCS_SYS_ERROR likewise equals CONFCONTROL_REQRESP_KEY_CODE_SYSERROR.
	 */
	public static final int CCS_BUSINESS_ADDCONFATTENDEESERROR_CONFCAPACITYOVERSTEP = 1001;
	public static final int CCS_BUSINESS_SETCONFATTENDEEROLEERROR_ATTENDEEISADMIN = 1002;
	public static final int CCS_BUSINESS_SETCONFATTENDEEROLEERROR_ATTENDEEISCONTROLLER = 1003;
	public static final int CCS_BUSINESS_SETCONFATTENDEEROLEERROR_ATTENDEENOTCONTROLLER = 1004;
	public static final int CCS_BUSINESS_ENTERPRISENOCONFERENCECALLCENTERNUMBER = 1005;
	public static final int CCS_BUSINESS_DECREASECAPACITYERROR_CAPACITYNOTLESSTHANATTENDEESCOUNT = 1006;
	public static final int CCS_BUSINESS_ENTERPRISENOSMSSERVICES = 1007;
	public static final int CCS_BUSINESS_ENTERPRISENOSMSREMAIN = 1008;
	public static final int CCS_BUSINESS_NOTVNETCONFATTENDEE_CANNOTBECALLEDDIRECTLY = 5005;
	
	/**
	 * The following are gallavio's conference driver error code, used to recognize the errors which happen in the 
	 * conference request/response translation and other business procedure.
	 */

	public static final int CD_CCS_TRANSMIT_TIMEOUT = 999;
	/**
	 * AudioConverterEngine passes the same value, 10100, to its listeners when the input is null.
	 */
	public static final int CD_BUSINESS_PARSECCSRESP_ERROR = 10100;
	public static final int CD_BUSINESS_CONFHOST_ERROR = 10010;
	public static final int CD_BUSINESS_GETHISTORYCONFERENCES_ERROR = 10011;
	public static final int CD_BUSINESS_INCREASECONFCAPACITYERROR_INCREASESTEPZERO = 10020;
	public static final int CD_BUSINESS_EDITBOOKEDCONFERROR_CONFTYPENOTBOOKED = 10300;
	
	/**
	 * The following are dialogic's business error code, used to recognize CCS server return's error code.
	 */
	public static final int DIALOGIC_BUSINESS_CONFSTARTTIMELESSTHANSERVERTIME = 2000;
	public static final int DIALOGIC_BUSINESS_CONFSTOPTIMELESSTHANSERVERTIME = 2001;
	public static final int DIALOGIC_BUSINESS_CONFSTOPTIMELESSTHANSTARTTIME = 2002;
	public static final int DIALOGIC_BUSINESS_ENTERPRISENOCONFERENCESERVICES = 2003;
	public static final int DIALOGIC_BUSINESS_ENTERPRISECONFCAPACITYZERO = 2004;
	public static final int DIALOGIC_BUSINESS_CONFATTENDEESCOUNTGREATTHANENTERPRISECONFCAPACITY = 2005;
	public static final int DIALOGIC_BUSINESS_BOOKEDCONFSTARTTIMEMUSTQUARTERHOURLATER = 2006;	
	public static final int DIALOGIC_BUSINESS_CONFATTENDEE_JOINTELPHONEMUSTHASAREACODE = 2007;	
}
