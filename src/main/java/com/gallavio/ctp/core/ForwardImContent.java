/*
 * Plain holder for the fields of a forwarded instant message: company number, message id, an int
 * group flag, the id held in fmessageid, sender and receiver. The fields are package-visible and
 * have only Java's defaults, so unset strings are null and isgroup is 0 until a setter runs.
 */
package com.gallavio.ctp.core;

public class ForwardImContent {
	String cnumber;
	String messageid;//消息ID
	int isgroup;//是否群聊
	String fmessageid;
	String senduser;//发送方
	String touser;//接收方

	public String getSenduser() {
		return senduser;
	}

	public void setSenduser(String senduser) {
		this.senduser = senduser;
	}

	public String getTouser() {
		return touser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public String getCnumber() {
		return cnumber;
	}

	public void setCnumber(String cnumber) {
		this.cnumber = cnumber;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageId) {
		this.messageid = messageId;
	}

	public int getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(int isgroup) {
		this.isgroup = isgroup;
	}

	public String getFmessageid() {
		return fmessageid;
	}

	public void setFmessageid(String fmessageid) {
		this.fmessageid = fmessageid;
	}
}
