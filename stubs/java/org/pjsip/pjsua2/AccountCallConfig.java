package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): call settings of an account; session
 * timers are not run, so they are only kept.
 */
public class AccountCallConfig {

	private int timerMinSESec;
	private int timerSessExpiresSec;

	public void setTimerMinSESec(int value) {
		timerMinSESec = value;
	}

	public void setTimerSessExpiresSec(int value) {
		timerSessExpiresSec = value;
	}
}
