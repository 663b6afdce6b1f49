package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): the call-state callback's parameter (read
 * the state with Call.getInfo).
 */
public class OnCallStateParam {
}
