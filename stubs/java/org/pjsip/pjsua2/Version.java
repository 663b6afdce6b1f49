package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): the library version. */
public class Version {

	private final String full;

	Version(String full) {
		this.full = full;
	}

	public String getFull() {
		return full;
	}
}
