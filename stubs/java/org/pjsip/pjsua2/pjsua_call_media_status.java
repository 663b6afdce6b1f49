package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): media states of a call. */
public enum pjsua_call_media_status {
	PJSUA_CALL_MEDIA_ACTIVE,
	PJSUA_CALL_MEDIA_LOCAL_HOLD,
	PJSUA_CALL_MEDIA_REMOTE_HOLD
}
