package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native pjsua2 binding (libpjsua2 and its SWIG classes), which no registry
 * serves. Pure Java, no sockets and no audio: it plays the SIP library and the far end at once.
 * <ul>
 * <li>Registration: an account whose config has a registrar URI is registered on create, modify
 * and setRegistration(true): 200 with the configured timeoutSec as expiry when its credentials
 * are accepted, 401 (same expiry) when it has none, its user is not one of {@link #registrar} or
 * gives another password. setRegistration(false) reports 200 with expiry 0. An account without a
 * registrar (the anonymous sip:test@pjsip.org one) never reports.</li>
 * <li>Outgoing call: makeCall reports CALLING; then, from the call's own thread, EARLY (the far
 * end rings) and a moment later CONFIRMED (it answers) with an active audio medium; or, for an
 * extension that no user of the registrar holds, DISCONNECTED, "Not Found" (404).</li>
 * <li>Incoming call: answer(180) reports EARLY; answer(200) CONNECTING, CONFIRMED and active
 * audio; hangup reports DISCONNECTED. setHold/reinvite report the media state.</li>
 * </ul>
 * Threading: a dialled call's far end reports from its own thread after makeCall has returned,
 * as the native stack reports from its worker thread; every other callback is delivered on the
 * thread of the call that causes it (create, setRegistration, makeCall, answer, hangup ...) or of
 * the far-end hook below. The app's callbacks only post messages to SipService's handler.
 * <p>
 * Far-end hooks for the stand-in server and tests (not part of pjsua2): {@link #registrar},
 * {@link #ringIncoming(String)}, {@link #getCalls()}, {@link Call#remoteHangup()},
 * {@link Call#getDtmfDigits()} and {@link AudioMedia#getRxLevel()}. Call them on the thread that
 * drives the app (Robolectric's main thread).
 */
public class Endpoint {

	/** Far-end hook: the registrar's users, SIP user name -> password; it refuses other users. */
	public static final Map<String, String> registrar = new ConcurrentHashMap<String, String>();

	/** The library is one per process: the Endpoint created last is the one in use. */
	static Endpoint instance;

	final List<Account> accounts = new ArrayList<Account>();
	final LinkedHashMap<Integer, Call> calls = new LinkedHashMap<Integer, Call>();
	/** Incoming calls rung but not yet taken up by a Call object: id -> remote URI. */
	final HashMap<Integer, String> ringing = new HashMap<Integer, String>();
	int nextCallId = 0;
	private int nextTransportId = 0;
	private final AudDevManager audDevManager = new AudDevManager();

	public Endpoint() {
		instance = this;
	}

	/** Nothing to allocate: the stand-in has no native state. */
	public void libCreate() {
	}

	public void libInit(EpConfig prmEpConfig) {
	}

	/** Returns the new transport's id; no socket is opened. */
	public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) {
		return nextTransportId++;
	}

	public void libStart() {
	}

	public void libDestroy() {
		accounts.clear();
		calls.clear();
		ringing.clear();
	}

	public void delete() {
		if (instance == this) {
			instance = null;
		}
	}

	public Version libVersion() {
		return new Version("stand-in");
	}

	public AudDevManager audDevManager() {
		return audDevManager;
	}

	/**
	 * Far-end hook: a call from remoteUri arrives for the first account whose registration is
	 * active; its onIncomingCall is called here. Returns the call id, or -1 when no account is
	 * registered (the call cannot be routed).
	 */
	public int ringIncoming(String remoteUri) {
		for (Account acc : new ArrayList<Account>(accounts)) {
			if (acc.getInfo().getRegIsActive()) {
				int callId = nextCallId++;
				ringing.put(callId, remoteUri);
				acc.onIncomingCall(new OnIncomingCallParam(callId));
				return callId;
			}
		}
		return -1;
	}

	/** Far-end hook: the calls not yet disconnected, oldest first. */
	public List<Call> getCalls() {
		return new ArrayList<Call>(calls.values());
	}
}
