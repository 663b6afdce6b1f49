package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): event subscription states. */
public enum pjsip_evsub_state {
	PJSIP_EVSUB_STATE_ACTIVE
}
