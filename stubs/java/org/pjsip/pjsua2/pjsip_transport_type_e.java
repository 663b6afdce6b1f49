package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): transport types. */
public enum pjsip_transport_type_e {
	PJSIP_TRANSPORT_UDP,
	PJSIP_TRANSPORT_TCP
}
