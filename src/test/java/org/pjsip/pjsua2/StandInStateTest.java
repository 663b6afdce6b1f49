package org.pjsip.pjsua2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The pjsua2 stand-in reports registration and call states in the order the native stack does.
 */
public class StandInStateTest {

	private final List<String> events = new ArrayList<String>();

	private class RecAccount extends Account {
		@Override
		public void onRegState(OnRegStateParam prm) {
			events.add("reg " + prm.getCode().swigValue() + " " + prm.getExpiration());
		}

		@Override
		public void onIncomingCall(OnIncomingCallParam prm) {
			events.add("incoming " + new RecCall(this, prm.getCallId()).getInfo().getRemoteUri());
		}
	}

	private class RecCall extends Call {
		RecCall(Account acc, int callId) {
			super(acc, callId);
		}

		@Override
		public void onCallState(OnCallStateParam prm) {
			events.add(getInfo().getState().name());
		}

		@Override
		public void onCallMediaState(OnCallMediaStateParam prm) {
			events.add(getInfo().getMedia().get(0).getStatus().name());
		}
	}

	@Test
	public void reportsRegistrationAndCallStatesInOrder() {
		Endpoint ep = new Endpoint();
		ep.libCreate();
		ep.libStart();

		AccountConfig anonymous = new AccountConfig();
		anonymous.setIdUri("sip:test@pjsip.org");
		new RecAccount().create(anonymous, false);

		AccountConfig cfg = new AccountConfig();
		cfg.setIdUri("sip:1000@127.0.0.1");
		cfg.getRegConfig().setRegistrarUri("sip:127.0.0.1:5060");
		cfg.getRegConfig().setTimeoutSec(60);
		cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", "*", "1000", 0, "pw"));
		RecAccount acc = new RecAccount();
		acc.create(cfg, true);

		RecCall out = new RecCall(acc, -1);
		out.makeCall("sip:1001@127.0.0.1:5060", new CallOpParam(true));
		out.remoteHangup();

		int id = ep.ringIncoming("sip:1002@127.0.0.1");
		Call in = ep.getCalls().get(0);
		CallOpParam ring = new CallOpParam();
		ring.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
		in.answer(ring);
		CallOpParam ok = new CallOpParam();
		ok.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
		in.answer(ok);
		CallOpParam decline = new CallOpParam();
		decline.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
		in.hangup(decline);

		acc.setRegistration(false);

		assertEquals(id, in.getId());
		assertEquals("[reg 200 60, "
				+ "PJSIP_INV_STATE_CALLING, PJSIP_INV_STATE_EARLY, PJSIP_INV_STATE_CONFIRMED, "
				+ "PJSUA_CALL_MEDIA_ACTIVE, PJSIP_INV_STATE_DISCONNECTED, "
				+ "incoming sip:1002@127.0.0.1, "
				+ "PJSIP_INV_STATE_EARLY, PJSIP_INV_STATE_CONNECTING, PJSIP_INV_STATE_CONFIRMED, "
				+ "PJSUA_CALL_MEDIA_ACTIVE, PJSIP_INV_STATE_DISCONNECTED, "
				+ "reg 200 0]", events.toString());
	}
}
