package com.gallavio.push;

import com.gallavio.ctp.core.IM;
import com.gallavio.ctp.core.INFORMATION;
import com.gallavio.ctp.core.Message;
import com.gallavio.ctp.core.NOTICE;
import com.gallavio.ctp.core.ORDER;
import com.gallavio.ctp.core.Sync;

/**
 * Receives messages pushed through the CTP stack. The handleMessage overloads are chosen at
 * compile time by the argument's static type. Only the variant with a String sender may throw
 * MessageParserException. handleMsg carries just the sender and an int type, with no message body.
 */
public interface CTPNotificationListener {

	/**
	 * Invoked when the CTP stack has to be started.
	 */
	void handleMessageStartCTP();

	/**
	 * This is an unauthorized message, it will be fired by the stack when
	 * the server refuses the authorization.
	 */
	void handleMessageUNAUTHORIZED();

	/**
	 * This method is invoked when an order is received.
	 * 
	 * @param order the received order
	 */
	void handleMessage(ORDER order);

	/**
	 * This method is invoked when a notice is received.
	 * 
	 * @param notice the received notice
	 */
	void handleMessage(NOTICE notice);

	/**
	 * This method is invoked when a sync command is pushed by the CTP server.
	 */
	void handleMessage(Sync sync);

	/**
	 * This method is invoked when an information is received.
	 * 
	 * @param info the received information
	 */
	void handleMessage(INFORMATION info);

	/**
	 * This method is invoked when an IM is received.
	 * 
	 * @param im the received IM
	 */
	void handleMessage(IM im);

	/**
	 * This method is invoked only when a generic business notification is
	 * received.
	 * 
	 * @param sender name of the notification sender.
	 * @param msg the message received.
	 */
	void handleMessage(String sender, Message msg, boolean isOffline)
			throws MessageParserException;

	/**
	 * Some business notification notify only which carries the sender name and
	 * the notification type.
	 * 
	 * @param sender
	 * @param msgType
	 */
	void handleMsg(String sender, int msgType, boolean isOffline);
}
