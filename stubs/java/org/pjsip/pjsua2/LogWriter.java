package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): the log sink. The stand-in writes no log.
 */
public class LogWriter {

	public void write(LogEntry entry) {
	}
}
