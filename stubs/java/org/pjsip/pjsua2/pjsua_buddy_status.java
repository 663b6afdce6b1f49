package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): buddy presence states. */
public enum pjsua_buddy_status {
	PJSUA_BUDDY_STATUS_ONLINE,
	PJSUA_BUDDY_STATUS_OFFLINE
}
