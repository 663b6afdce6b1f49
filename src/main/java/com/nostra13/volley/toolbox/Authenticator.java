package com.nostra13.volley.toolbox;

import com.nostra13.volley.network.AuthFailureError;

/**
 * An interface for retrieving a valid auth token.
 * 认证接口
 */
public interface Authenticator {

	/**
	 * Synchronously retrieves an authentication token.
	 * 用户获取 认证token
	 *
	 * @throws AuthFailureError If authentication did not succeed
	 */
	public String getAuthToken() throws AuthFailureError;

	/**
	 * Invalidates the provided auth token.
	 */
	public void invalidateAuthToken(String token);
}
