package com.nostra13.volley.network;

/**
 * Indicates that the server responded with an error response.
 */
public class ServerError extends VolleyError {
	/**
	 * Keeps the server's NetworkResponse for handlers to inspect.
	 */
	public ServerError(NetworkResponse response) {
		super(response);
	}

	public ServerError() {
		super();
	}
}
