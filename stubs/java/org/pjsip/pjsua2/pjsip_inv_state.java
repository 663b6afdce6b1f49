package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): INVITE session states. */
public enum pjsip_inv_state {
	PJSIP_INV_STATE_CALLING,
	PJSIP_INV_STATE_INCOMING,
	PJSIP_INV_STATE_EARLY,
	PJSIP_INV_STATE_CONNECTING,
	PJSIP_INV_STATE_CONFIRMED,
	PJSIP_INV_STATE_DISCONNECTED
}
