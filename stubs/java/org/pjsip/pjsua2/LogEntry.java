package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): one log line. */
public class LogEntry {

	private String msg = "";

	public String getMsg() {
		return msg;
	}
}
