/*
 * Callback interface through which SipAccount, SipCall and SipBuddy pass engine events to its
 * implementer.
 */
package org.cyvezo.pjsua2.sipservice;

public interface SipEngineObserver {
	/***  engine -> user  ***/
	public void notifyIncomingCall(SipCall call);
	public void notifyCallState(SipCall call);
	public void notifyRegState(int status, String reason, int expiration);
	public void notifyBuddyState(SipBuddy buddy);
	public void notifyCallMediaState(SipCall call);
}
