/*
 * Holds CCS connection settings (host, API path, port, request timeout) together with conference
 * defaults, result key names and history page sizes.
 */
package com.elravo.conferencedriver;

public class ConferenceDriverConstant {
	/**
	 * The following are http request related constants.
	 */
	public static final String CCS_HOST = "http://203.0.113.10";
	public static final String CCS_APIPATH = "cloudcompany";	
	/**
	 * The port is kept apart from CCS_HOST, which holds only the scheme and host part.
	 */
	public static final int CCS_PORT = 9090;
	public static final int HTTP_REQ_TIMEOUT = 30000;

	/**
	 * The following are conference's default value.
	 */
	public static final String CONFERENCE_DEFAULT_TOPIC_FORMATTER = "%s召开的电话会议";
	public static final String CREATECONFERENCE_INVITESMS = "inviteSMS";
	public static final String CREATECONFERENCE_WILLCREATECONFID = "willCreateConferenceId";
	public static final String CREATECONFERENCE_WILLCREATECONFESTABLISHTIME = "willCreateConfEstablishtime";
	public static final String HISTORYENDEDCONFERENCES_HASMORE = "hasMore";
	public static final String HISTORYENDEDCONFERENCES_CONFERENCELIST = "historyEndedConferences";
	public static final int HISTORYENDEDCONFFETCHCOUNT_PERPAGE = 20;
	public static final int HISTORYENDEDCONFFETCHRETURNCOUNT_PERPAGE = 10;
	/**
	 * Same "inviteSMS" value as CREATECONFERENCE_INVITESMS, so create and add-attendee results
	 * share one key.
	 */
	public static final String ADDCONFERENCEATTENDEES_INVITESMS = "inviteSMS";		
	
}
