package com.gallavio.push;

/**
 * Thrown by a CTPNotificationListener when a pushed business message cannot be parsed.
 */
public class MessageParserException extends Exception {

	private static final long serialVersionUID = 1L;
}
