package com.teldaria.handmessage;

/**
 * The obj of every message that RegistrantList sends: the registrant's own object, the result
 * and the exception, any of which may be null.
 */
public class AsyncResult {
	public Object userObj;
	public Object result;
	public Throwable exception;

	public AsyncResult(Object userObj, Object result, Throwable exception) {
		this.userObj = userObj;
		this.result = result;
		this.exception = exception;
	}
}
