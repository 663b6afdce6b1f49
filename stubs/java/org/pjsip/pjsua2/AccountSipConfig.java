package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): SIP settings of an account. */
public class AccountSipConfig {

	private final AuthCredInfoVector authCreds = new AuthCredInfoVector();

	public AuthCredInfoVector getAuthCreds() {
		return authCreds;
	}
}
