package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): call options; flag 1 is unhold. */
public class CallSetting {

	int flag;

	public void setFlag(int value) {
		flag = value;
	}
}
