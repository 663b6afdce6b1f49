package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): endpoint settings. */
public class EpConfig {

	private final UaConfig uaConfig = new UaConfig();

	public UaConfig getUaConfig() {
		return uaConfig;
	}

	/** Frees the native object; nothing to free here. */
	public void delete() {
	}
}
