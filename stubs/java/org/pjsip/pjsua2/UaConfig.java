package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): user-agent settings; the stand-in sends
 * nothing, so they are only kept.
 */
public class UaConfig {

	private String userAgent;
	private StringVector stunServer;

	public void setUserAgent(String value) {
		userAgent = value;
	}

	public void setStunServer(StringVector value) {
		stunServer = value;
	}
}
