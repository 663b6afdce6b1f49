/*
 * Bridges a pjsua2 account's callbacks to a SipEngineObserver. Registration changes are forwarded
 * as code, reason and expiration. Each accepted incoming call is wrapped in a SipCall wired to the
 * same observer, then reported.
 */
package org.cyvezo.pjsua2.sipservice;

import android.util.Log;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class SipAccount extends Account {
	
	private final static String TAG = "SipAccount";
	private AccountConfig accConfig;
	private SipEngineObserver engineObserver;
	
	public SipAccount(AccountConfig accConfig, SipEngineObserver sipObserver) {
		this.accConfig = accConfig;
		this.engineObserver = sipObserver;
	}
	
	@Override
	public void onRegState(OnRegStateParam prm) {
		engineObserver.notifyRegState(prm.getCode().swigValue(), prm.getReason(), prm.getExpiration());
	}
	
	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
		try {
			// A call reaching an account whose registration is not active is dropped without a
			// SipCall. It is also dropped if reading the account info throws.
			if(!this.getInfo().getRegIsActive()) {
				Log.d(TAG, "call to anonymous account="+this.getInfo().getUri()+" need no to operate!");
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e(TAG, "onIncomingCall getInfo error!");
			return;
		}
		SipCall call = new SipCall(this, prm.getCallId());
		// Set before notifying, since the call's own callbacks use this observer without a null
		// check.
		call.setEngineObserver(engineObserver);
		engineObserver.notifyIncomingCall(call);
	}
}
