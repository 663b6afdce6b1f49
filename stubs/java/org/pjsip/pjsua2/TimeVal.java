package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): a duration. */
public class TimeVal {

	private final int sec;

	TimeVal(int sec) {
		this.sec = sec;
	}

	public int getSec() {
		return sec;
	}
}
