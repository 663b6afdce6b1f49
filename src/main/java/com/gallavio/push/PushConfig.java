package com.gallavio.push;

/**
 * Settings of the CTP push connection, as CloudCtpServer.generateConfig fills them before each
 * connect: server host and port, the two timing values (ready 90, retry 5), the device id
 * ("fac-" + IMEI) and the account's user name, password and company number. The connection
 * (TcpConnection) reads them through the getters.
 */
public class PushConfig {

	private String ctpServer;
	private int ctpPort;
	private int ctpReady;
	private int ctpRetry;
	private String deviceId;
	private String ctpUsername;
	private String ctpPassword;
	private String ctpNumber;

	public String getCtpServer() {
		return ctpServer;
	}

	public void setCtpServer(String ctpServer) {
		this.ctpServer = ctpServer;
	}

	public int getCtpPort() {
		return ctpPort;
	}

	public void setCtpPort(int ctpPort) {
		this.ctpPort = ctpPort;
	}

	public int getCtpReady() {
		return ctpReady;
	}

	public void setCtpReady(int ctpReady) {
		this.ctpReady = ctpReady;
	}

	public int getCtpRetry() {
		return ctpRetry;
	}

	public void setCtpRetry(int ctpRetry) {
		this.ctpRetry = ctpRetry;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getCtpUsername() {
		return ctpUsername;
	}

	public void setCtpUsername(String ctpUsername) {
		this.ctpUsername = ctpUsername;
	}

	public String getCtpPassword() {
		return ctpPassword;
	}

	public void setCtpPassword(String ctpPassword) {
		this.ctpPassword = ctpPassword;
	}

	public String getCtpNumber() {
		return ctpNumber;
	}

	public void setCtpNumber(String ctpNumber) {
		this.ctpNumber = ctpNumber;
	}
}
