/*
 * Integer codes shared by the SIP service and its clients: kinds of event reported by the engine,
 * operations a client can request, and call states.
 */
package org.cyvezo.pjsua2.sipservice;

/**
 * constants
 */
public interface SipConstants
{
	/* notify action */
	int INCOMING_CALL = 1;
	int CALL_STATE = 2;
	int REG_STATE = 3;
	int BUDDY_STATE = 4;
	int CALL_MEDIA_STATE = 5;
	
	/* client operate action */
	int ACCOUT_REG = 6;	// account register
	int ACCOUT_UNREG = 7;	// account unregister
	int ACTION_CREATE_ACCOUNT = 8;
	int ACTION_UNREG_ACCOUNT = 9;
	int ACTION_MAKE_CALL = 10;
	int ACTION_ACCEPT_CALL = 11;
	int ACTION_REJECT_CALL = 12;
	int ACTION_HOLD_CALL = 13;
	int ACTION_UNHOLD_CALL = 14;
	int ACTION_MUTE_CALL = 15;
	int ACTION_UNMUTE_CALL = 16;
	int ACTION_OUTSPEAKER_CALL = 17;
	int ACTION_INNERSPEAKER_CALL = 18;
	int ACTION_DIAL_DTMF = 19;
	/**
	 * These values continue after the call states, so each code here stays distinct.
	 */
	int ACTION_DIAL_INBAND_DTMF = 26;
	int ACTION_UPDATE_REG_INFO = 27;
	
	/* call state */
	int CALL_STATE_CALLING = 20;
	int CALL_STATE_INCOMING = 21;
	int CALL_STATE_EARLY = 22;
	int CALL_STATE_CONNECTING = 23;
	int CALL_STATE_CONFIRMED = 24;
	int CALL_STATE_DISCONNECTED = 25;
}
