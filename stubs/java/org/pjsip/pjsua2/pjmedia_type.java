package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): media types. */
public enum pjmedia_type {
	PJMEDIA_TYPE_AUDIO
}
