/*
 * Meeting record read by Jackson from a reply, with one field per kept key and no logic of its
 * own. Missing string keys stay null, so callers that parse the text numbers must handle null as
 * well as bad text. Missing flags read as false.
 */
package com.ixbenex.cloudphone.meeting.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 会议信息
 * The "meetingBean" of a meeting reply, read by Jackson. Numbers (type, member count, length,
 * status) are kept as text and parsed by the callers; the two flags are booleans. Keys not used
 * here are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TMeetingBean {

	private String id;
	private String title;
	/**
	 * Text, not a number, so any parse of it, and of the member count, length and status fields,
	 * is done and guarded by the caller.
	 */
	private String meetingtype;
	private String membernumber;
	/**
	 * Start, end and create times are kept as the server's text, and no date parsing happens here.
	 */
	private String starttime;
	/**
	 * Planned length and actual length are separate fields, and the actual one may still be empty
	 * or absent while the meeting has not ended.
	 */
	private String predicttimelength;
	private String predictendtime;
	private String practicaltimelength;
	private String status;
	private String createtime;
	private String createuser;
	/**
	 * A primitive boolean, so an absent key and an explicit false look the same to callers.
	 */
	private boolean notifyusingsms;
	/**
	 * Same default as notifyusingsms: false unless the reply sets it true.
	 */
	private boolean bookedalldialin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMeetingtype() {
		return meetingtype;
	}

	public void setMeetingtype(String meetingtype) {
		this.meetingtype = meetingtype;
	}

	public String getMembernumber() {
		return membernumber;
	}

	public void setMembernumber(String membernumber) {
		this.membernumber = membernumber;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getPredicttimelength() {
		return predicttimelength;
	}

	public void setPredicttimelength(String predicttimelength) {
		this.predicttimelength = predicttimelength;
	}

	public String getPredictendtime() {
		return predictendtime;
	}

	public void setPredictendtime(String predictendtime) {
		this.predictendtime = predictendtime;
	}

	public String getPracticaltimelength() {
		return practicaltimelength;
	}

	public void setPracticaltimelength(String practicaltimelength) {
		this.practicaltimelength = practicaltimelength;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}

	public boolean isNotifyusingsms() {
		return notifyusingsms;
	}

	public void setNotifyusingsms(boolean notifyusingsms) {
		this.notifyusingsms = notifyusingsms;
	}

	public boolean isBookedalldialin() {
		return bookedalldialin;
	}

	public void setBookedalldialin(boolean bookedalldialin) {
		this.bookedalldialin = bookedalldialin;
	}
}
