package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): one credential. */
public class AuthCredInfo {

	private final String scheme;
	private final String realm;
	final String username;
	private final int dataType;
	final String data;

	public AuthCredInfo(String scheme, String realm, String user_name, int data_type, String data) {
		this.scheme = scheme;
		this.realm = realm;
		this.username = user_name;
		this.dataType = data_type;
		this.data = data;
	}
}
