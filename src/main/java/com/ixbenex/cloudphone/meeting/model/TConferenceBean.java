/*
 * Holds one meeting together with its member list as a plain pair of fields; setters store the
 * given references without copying or checking, so callers share the list they pass in.
 */
package com.ixbenex.cloudphone.meeting.model;

import java.util.List;

/**
 * 封装会议及其成员列表
 */
public class TConferenceBean {
	private TMeetingBean meetingBean;

	public TMeetingBean getMeetingBean() {
		return meetingBean;
	}

	public void setMeetingBean(TMeetingBean meetingBean) {
		this.meetingBean = meetingBean;
	}

	public List<TMeetingMemberBean> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<TMeetingMemberBean> memberList) {
		this.memberList = memberList;
	}

	private List<TMeetingMemberBean> memberList;

}
