package com.nostra13.volley.network;

/**
 * Indicates that there was no connection detected during the request.
 * 没有连接
 */
public class NoConnectionError extends NetworkError {
	public NoConnectionError() {
		super();
	}

	/**
	 * The reason is kept as the cause, and code that catches NetworkError also catches this.
	 */
	public NoConnectionError(Throwable reason) {
		super(reason);
	}

}
