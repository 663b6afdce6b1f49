package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): transport settings; no socket is opened,
 * so the port is only kept.
 */
public class TransportConfig {

	private int port;

	public void setPort(int value) {
		port = value;
	}

	public void delete() {
	}
}
