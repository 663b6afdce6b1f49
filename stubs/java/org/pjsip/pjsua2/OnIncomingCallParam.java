package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): an incoming call. */
public class OnIncomingCallParam {

	private final int callId;

	OnIncomingCallParam(int callId) {
		this.callId = callId;
	}

	public int getCallId() {
		return callId;
	}
}
