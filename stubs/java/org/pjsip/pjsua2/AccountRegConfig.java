package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): registration settings. The registrar URI
 * and timeout are used; the stand-in registrar never fails over, so the retry settings are only
 * kept.
 */
public class AccountRegConfig {

	String registrarUri = "";
	int timeoutSec = 300;
	private boolean dropCallsOnFail;
	private int firstRetryIntervalSec;
	private int retryIntervalSec;
	private int randomRetryIntervalSec;

	public void setRegistrarUri(String value) {
		registrarUri = value;
	}

	public void setTimeoutSec(int value) {
		timeoutSec = value;
	}

	public void setDropCallsOnFail(boolean value) {
		dropCallsOnFail = value;
	}

	public void setFirstRetryIntervalSec(int value) {
		firstRetryIntervalSec = value;
	}

	public void setRetryIntervalSec(int value) {
		retryIntervalSec = value;
	}

	public void setRandomRetryIntervalSec(int value) {
		randomRetryIntervalSec = value;
	}
}
