package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 Call (see Endpoint for what the stand-in does). Subclasses
 * override onCallState and onCallMediaState. A Call built with the id of a call rung by
 * Endpoint.ringIncoming takes up that incoming call; one built with -1 is for makeCall, whose far
 * end rings and then answers on the call's own thread, after makeCall has returned. The PBX routes
 * the number: an extension (as long as its users' names in Endpoint.registrar) that no user holds
 * is not found (404), no earlier than a ringing far end answers; its users and numbers outside the
 * company ring.
 */
public class Call {

	/** The far end of a dialled call rings this long after the INVITE, and answers this long after ringing. */
	private static final long RING_MILLIS = 200;
	private static final long ANSWER_MILLIS = 1000;

	private int id;
	private pjsip_inv_state state;
	private String remoteUri;
	private String lastReason = "";
	private long startTime;
	private long connectTime;
	private long endTime;
	/** null until the audio medium is up. */
	private pjsua_call_media_status mediaStatus;
	private final AudioMedia audioMedia = new AudioMedia();
	private final StringBuilder dtmfDigits = new StringBuilder();

	public Call(Account acc, int call_id) {
		id = call_id;
		if (call_id >= 0) {
			remoteUri = Endpoint.instance.ringing.remove(call_id);
			state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
			startTime = System.currentTimeMillis();
			Endpoint.instance.calls.put(id, this);
		}
	}

	public void makeCall(String dst_uri, CallOpParam prm) {
		id = Endpoint.instance.nextCallId++;
		Endpoint.instance.calls.put(id, this);
		remoteUri = dst_uri;
		startTime = System.currentTimeMillis();
		setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, "");
		Thread farEnd = new Thread("pjsua2 call " + id) {
			@Override
			public void run() {
				boolean found = !notFound(remoteUri);
				pause(RING_MILLIS);
				synchronized (Call.this) {
					if (state == pjsip_inv_state.PJSIP_INV_STATE_CALLING && found) {
						setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING.reason());
					}
				}
				pause(ANSWER_MILLIS);
				synchronized (Call.this) {
					if (state == pjsip_inv_state.PJSIP_INV_STATE_CALLING && !found) {
						disconnect(pjsip_status_code.PJSIP_SC_NOT_FOUND.reason());
					} else if (state == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
						connect();
					}
				}
			}
		};
		farEnd.setDaemon(true);
		farEnd.start();
	}

	/** A provisional code (180) rings; a final one (200) accepts, then the far end's ACK arrives. */
	public void answer(CallOpParam prm) {
		if (prm.statusCode.swigValue() < 200) {
			setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, prm.statusCode.reason());
		} else {
			setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, prm.statusCode.reason());
			connect();
		}
	}

	/** A connected call is ended with BYE; one not yet connected is refused with prm's code. */
	public synchronized void hangup(CallOpParam prm) {
		if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || prm.statusCode == null) {
			disconnect("Normal call clearing");
		} else {
			disconnect(prm.statusCode.reason());
		}
	}

	public void setHold(CallOpParam prm) {
		mediaStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD;
		onCallMediaState(new OnCallMediaStateParam());
	}

	/** Flag 1 (unhold) resumes held media; the media state is reported either way. */
	public void reinvite(CallOpParam prm) {
		if ((prm.getOpt().flag & 1) != 0) {
			mediaStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
		}
		onCallMediaState(new OnCallMediaStateParam());
	}

	public void dialDtmf(String digits) {
		dtmfDigits.append(digits);
	}

	public int getId() {
		return id;
	}

	/** The stand-in's calls carry one medium, audio, at index 0. */
	public Media getMedia(int med_idx) {
		return audioMedia;
	}

	/** A snapshot: later state changes do not alter a CallInfo already returned. */
	public synchronized CallInfo getInfo() {
		long now = endTime != 0 ? endTime : System.currentTimeMillis();
		CallMediaInfoVector media = new CallMediaInfoVector();
		if (mediaStatus != null) {
			media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, mediaStatus));
		}
		return new CallInfo(state, remoteUri, lastReason,
				new TimeVal((int) ((now - startTime) / 1000)),
				new TimeVal(connectTime == 0 ? 0 : (int) ((now - connectTime) / 1000)), media);
	}

	public void delete() {
		Endpoint.instance.calls.remove(id);
	}

	public void onCallState(OnCallStateParam prm) {
	}

	public void onCallMediaState(OnCallMediaStateParam prm) {
	}

	/** Far-end hook: the far end hangs up (BYE), or cancels a call not yet answered. */
	public synchronized void remoteHangup() {
		disconnect(state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? "Normal call clearing"
				: pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED.reason());
	}

	/** Far-end hook: the DTMF digits sent so far. */
	public String getDtmfDigits() {
		return dtmfDigits.toString();
	}

	/** An extension of the PBX (a number as long as one of its users') that none of its users holds. */
	private static boolean notFound(String uri) {
		String number = uri.replaceFirst("^sip:", "").replaceFirst("@.*$", "");
		for (String user : Endpoint.registrar.keySet()) {
			if (user.length() == number.length() && !Endpoint.registrar.containsKey(number)) {
				return true;
			}
		}
		return false;
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void connect() {
		connectTime = System.currentTimeMillis();
		setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK.reason());
		mediaStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
		onCallMediaState(new OnCallMediaStateParam());
	}

	private void disconnect(String reason) {
		if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			return;
		}
		endTime = System.currentTimeMillis();
		Endpoint.instance.calls.remove(id);
		setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, reason);
	}

	private void setState(pjsip_inv_state newState, String reason) {
		state = newState;
		lastReason = reason;
		onCallState(new OnCallStateParam());
	}
}
