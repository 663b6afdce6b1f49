package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 Account (see Endpoint for what the stand-in does). Subclasses
 * override onRegState and onIncomingCall; both are called synchronously.
 */
public class Account {

	private AccountConfig config;
	private boolean valid;
	private boolean regIsActive;

	public void create(AccountConfig acc_cfg, boolean make_default) {
		config = acc_cfg;
		valid = true;
		Endpoint.instance.accounts.add(this);
		register();
	}

	public void modify(AccountConfig acc_cfg) {
		config = acc_cfg;
		register();
	}

	public void setRegistration(boolean renew) {
		if (renew) {
			register();
		} else if (config.getRegConfig().registrarUri.length() != 0) {
			regIsActive = false;
			onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, 0));
		}
	}

	/**
	 * Without a registrar there is nothing to register and nothing is reported. The registrar
	 * challenges a REGISTER without credentials and refuses a user it does not hold or a wrong
	 * password (401); these replies carry the requested expiry, so only an unregistration reports 0.
	 */
	private void register() {
		AccountRegConfig regConfig = config.getRegConfig();
		if (regConfig.registrarUri.length() == 0) {
			return;
		}
		AuthCredInfoVector creds = config.getSipConfig().getAuthCreds();
		String password = creds.size() == 0 ? null : Endpoint.registrar.get(creds.get(0).username);
		regIsActive = password != null && password.equals(creds.get(0).data);
		onRegState(new OnRegStateParam(regIsActive ? pjsip_status_code.PJSIP_SC_OK
				: pjsip_status_code.PJSIP_SC_UNAUTHORIZED, regConfig.timeoutSec));
	}

	public AccountInfo getInfo() {
		return new AccountInfo(config.idUri, regIsActive);
	}

	public boolean isValid() {
		return valid;
	}

	/** Drops the account without reporting, as the native delete does. */
	public void delete() {
		valid = false;
		regIsActive = false;
		Endpoint.instance.accounts.remove(this);
	}

	public void onRegState(OnRegStateParam prm) {
	}

	public void onIncomingCall(OnIncomingCallParam prm) {
	}
}
