/*
 * Callback contract for an incoming caller, each call state, call end with a duration and reason
 * text, and account register and unregister results.
 */
package org.cyvezo.pjsua2.sipservice;

public interface SipStateListner {

		public void onIncomingCall(String callerName);

		public void onCallStateConfirmed();

		public void onCallStateEarly();

		public void onCallStateIncoming();

		public void onCallStateCalling();

		public void onCallStateConnecting();

		public void onCallStateDisconnected(int totalDuration,String msg);

		public void onAccountRegState(boolean isSuccess);
		
		public void onAccountUnRegState(boolean isSuccess);
}
