/*
 * Keeps six of pjsua2's call fields; the real CallInfo also has stateText, lastStatusCode and
 * others.
 */
package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): a snapshot of a call. */
public class CallInfo {

	private final pjsip_inv_state state;
	private final String remoteUri;
	private final String lastReason;
	private final TimeVal totalDuration;
	private final TimeVal connectDuration;
	private final CallMediaInfoVector media;

	CallInfo(pjsip_inv_state state, String remoteUri, String lastReason, TimeVal totalDuration,
			TimeVal connectDuration, CallMediaInfoVector media) {
		this.state = state;
		this.remoteUri = remoteUri;
		this.lastReason = lastReason;
		this.totalDuration = totalDuration;
		this.connectDuration = connectDuration;
		this.media = media;
	}

	public pjsip_inv_state getState() {
		return state;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public String getLastReason() {
		return lastReason;
	}

	public TimeVal getTotalDuration() {
		return totalDuration;
	}

	public TimeVal getConnectDuration() {
		return connectDuration;
	}

	public CallMediaInfoVector getMedia() {
		return media;
	}
}
