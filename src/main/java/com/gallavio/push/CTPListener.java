package com.gallavio.push;

/**
 * Callbacks that follow the CTP stack's state: connecting, connected, authenticating,
 * authenticated or failed, listening, disconnected, and errors.
 */
public interface CTPListener {
	
	/**
	 * This method notifies the caller that the authentication operation was successful.
	 */
	void CTPAuthenticated();

	/**
	 * Authentication failed
	 * 
	 * @param isServer400 if this is not a error at client (400), set it is
	 *            'false'
	 */
	void CTPAuthenticateFail(boolean isServer400);

	/**
	 * Notifies the caller that the CTP connection has been established.
	 */
	void CTPConnected();

	/**
	 * This method notifies the caller that the CTP stack disconnects to the CTP server
	 */
	void CTPDisconnected();

	/**
	 * This method notifies the caller that the CTP stack got an error
	 */
	void CTPError(String error);

	/**
	 * This method notifies the caller that the CTP stack is authenticating.
	 */
	void CTPAuthenticating();

	/**
	 * This method notifies the caller that the CTP stack is listening.
	 */
	void CTPListening();

	/**
	 * This method notifies the caller that the CTP stack is doing a CTP connection.
	 */
	void CTPConnecting();
	
}
