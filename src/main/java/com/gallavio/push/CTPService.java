package com.gallavio.push;

import com.gallavio.ctpclient.server.CTPMessage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends CTP frames up the push connection. There is one instance; the connection
 * (TcpConnection) hands it the socket's output stream once connected and null when the link
 * goes down, and sendCTPMessage writes each frame there whole.
 */
public class CTPService {

	private static CTPService instance;

	private OutputStream out;

	private CTPService() {
	}

	public static synchronized CTPService getInstance() {
		if (instance == null) {
			instance = new CTPService();
		}
		return instance;
	}

	/**
	 * @param out the connected socket's stream, or null when the connection is closed
	 */
	public synchronized void setOutputStream(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes the message's frame (CTPMessage.getBytes). Throws IOException when there is no
	 * connection or the write fails.
	 */
	public synchronized void sendCTPMessage(CTPMessage message) throws IOException {
		if (out == null) {
			throw new IOException("CTP not connected");
		}
		out.write(message.getBytes());
		out.flush();
	}
}
