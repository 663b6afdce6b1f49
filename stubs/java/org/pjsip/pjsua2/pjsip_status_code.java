package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): SIP status codes with their reason
 * phrases (RFC 3261).
 */
public enum pjsip_status_code {
	PJSIP_SC_RINGING(180, "Ringing"),
	PJSIP_SC_OK(200, "OK"),
	PJSIP_SC_UNAUTHORIZED(401, "Unauthorized"),
	PJSIP_SC_NOT_FOUND(404, "Not Found"),
	PJSIP_SC_REQUEST_TERMINATED(487, "Request Terminated"),
	PJSIP_SC_DECLINE(603, "Decline");

	private final int value;
	private final String reason;

	pjsip_status_code(int value, String reason) {
		this.value = value;
		this.reason = reason;
	}

	public final int swigValue() {
		return value;
	}

	String reason() {
		return reason;
	}
}
