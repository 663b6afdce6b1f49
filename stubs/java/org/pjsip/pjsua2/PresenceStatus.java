package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): a buddy's presence, unknown until a
 * subscription reports it.
 */
public class PresenceStatus {

	private pjsua_buddy_status status;
	private String statusText = "";

	public pjsua_buddy_status getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}
}
