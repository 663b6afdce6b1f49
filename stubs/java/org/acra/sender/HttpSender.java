package org.acra.sender;

/**
 * Stand-in for ACRA's HTTP sender (org.acra): only its report type is named. The stand-in sends
 * nothing over HTTP.
 */
public class HttpSender {
	public enum Type {
		JSON
	}
}
