package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): a snapshot of a buddy: no subscription,
 * so no sub state.
 */
public class BuddyInfo {

	private String uri = "";
	private pjsip_evsub_state subState;
	private final PresenceStatus presStatus = new PresenceStatus();

	public String getUri() {
		return uri;
	}

	public pjsip_evsub_state getSubState() {
		return subState;
	}

	public PresenceStatus getPresStatus() {
		return presStatus;
	}
}
