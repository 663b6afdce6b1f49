package com.ixbenex.cloudphone.meeting.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 会议成员
 * One member of a meeting reply, read by Jackson. user is the member's user id, empty for a
 * number from outside the company; userrole and status are text that may be empty or "null".
 * Keys not used here are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TMeetingMemberBean {

	private String meetingid;
	private String user;
	private String userphone;
	private String userrole;
	private String status;

	public String getMeetingid() {
		return meetingid;
	}

	public void setMeetingid(String meetingid) {
		this.meetingid = meetingid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getUserrole() {
		return userrole;
	}

	public void setUserrole(String userrole) {
		this.userrole = userrole;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
