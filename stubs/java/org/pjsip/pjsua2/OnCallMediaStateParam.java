package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): the media-state callback's parameter
 * (read the media with Call.getInfo).
 */
public class OnCallMediaStateParam {
}
