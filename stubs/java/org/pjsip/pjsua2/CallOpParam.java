package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): parameters of a call operation. */
public class CallOpParam {

	pjsip_status_code statusCode;
	private final CallSetting opt = new CallSetting();

	public CallOpParam() {
	}

	/** The stand-in's call setting has no defaults to load, so the flag changes nothing. */
	public CallOpParam(boolean useDefaultCallSetting) {
	}

	public void setStatusCode(pjsip_status_code value) {
		statusCode = value;
	}

	public CallSetting getOpt() {
		return opt;
	}
}
