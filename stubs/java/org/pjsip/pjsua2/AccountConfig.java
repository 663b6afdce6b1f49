package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): account settings. */
public class AccountConfig {

	String idUri = "";
	private final AccountRegConfig regConfig = new AccountRegConfig();
	private final AccountSipConfig sipConfig = new AccountSipConfig();
	private final AccountCallConfig callConfig = new AccountCallConfig();

	public void setIdUri(String value) {
		idUri = value;
	}

	public AccountRegConfig getRegConfig() {
		return regConfig;
	}

	public AccountSipConfig getSipConfig() {
		return sipConfig;
	}

	public AccountCallConfig getCallConfig() {
		return callConfig;
	}

	/**
	 * Does nothing in this stub, whereas the SWIG binding's delete frees the native object.
	 */
	public void delete() {
	}
}
