package com.ixbenex.cloudphone.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 群共享文件
 * One shared file of a group, read by Jackson from the GroupFile reply's "list". remainingday
 * is the days left before the file expires, or the text "null" when the server gives none.
 * Keys not used here are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TCFile {

	private String msgid;
	private String oldname;
	private Long filesize;
	private String showpath;
	private String clientuserid;
	private String uploadtime;
	private String remainingday;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getOldname() {
		return oldname;
	}

	public void setOldname(String oldname) {
		this.oldname = oldname;
	}

	public Long getFilesize() {
		return filesize;
	}

	public void setFilesize(Long filesize) {
		this.filesize = filesize;
	}

	public String getShowpath() {
		return showpath;
	}

	public void setShowpath(String showpath) {
		this.showpath = showpath;
	}

	public String getClientuserid() {
		return clientuserid;
	}

	public void setClientuserid(String clientuserid) {
		this.clientuserid = clientuserid;
	}

	public String getUploadtime() {
		return uploadtime;
	}

	public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
	}

	public String getRemainingday() {
		return remainingday;
	}

	public void setRemainingday(String remainingday) {
		this.remainingday = remainingday;
	}
}
