/*
 * Describes the MEETING command for meeting coordination: constants name the command and its
 * parameter keys, and an instance carries one meeting message with company number, message id,
 * conference id, sender, receiver, time and body. module and meettype are plain ints that are
 * stored without any range check. groupid has no constructor argument and can be set only through
 * setGroupid. deepequals compares the company number alone, so two messages about different
 * conferences in the same company count as equal.
 */
package com.gallavio.ctp.core;

/**
 * 会白协同实现命令
 */
public class MEETING {
	
	/**
	 * 会白协同命令名称
	 */
	public static final String CMD_NAME = "MEETING";
	
	/**
	 * 公司id
	 */
	public static final String PARAM_COMPANY_NUMBER = "CNUMBER";
	
	/**
	 * 会议室id
	 */
	public static final String PARAM_GROUPID = "GROUPID";
	
	/**
	 * 消息id
	 */
	public static final String PARAM_MESSAGEID = "MESSAGEID";
	
	/**
	 * 会议id
	 */
	public static final String PARAM_CONFID = "CONFID";
	
	/**
	 * 会议模块类型
	 */
	public static final String PARAM_MODULE = "MODULE";
	
	/**
	 * 发送人
	 */
	public static final String PARAM_SENDUSER = "SENDUSER";
	
	/**
	 * 接受方
	 */
	public static final String PARAM_TOUSER = "TOUSER";
	
	/**
	 * 会议类型
	 */
	public static final String PARAM_MEET_TYPE = "MEETTYPE";
	
	/**
	 * 发送时间
	 */
	public static final String PARAM_TIME = "TIME";
	
	/**
	 * 发送内容
	 */
	public static final String PARAM_BODY = "BODY";

	/**
	 * 有参构造函数
	 * @param cnumber 公司id
	 * @param messageid 消息id
	 * @param confid 会议id
	 * @param module 会议模块类型
	 * @param senduser 发送人
	 * @param touser 接受方
	 * @param meettype 会议类型
	 * @param time 发送时间
	 * @param body 发送内容
	 */
	public MEETING(String cnumber, String messageid, String confid, int module, String senduser,
				   String touser, int meettype, String time, String body){
		// Fills every field except groupid, which stays null; PARAM_GROUPID exists as a key, but
		// this constructor has no matching argument.
		this.cnumber = cnumber;
		this.messageid = messageid;
		this.confid = confid;
		this.module = module;
		this.senduser = senduser;
		this.touser = touser;
		this.meettype = meettype;
		this.time = time;
		this.body = body;
	}
	
	/**
	 * 无参构造函数
	 */
	public MEETING(){
		
	}

	private String cnumber = null;
	private java.lang.String messageid = null;
	private java.lang.String confid = null;
	private java.lang.String groupid = null;
	/**
	 * module and meettype are 0 after the no-argument constructor.
	 */
	private int module = 0;
	private java.lang.String senduser = null;
	private java.lang.String touser = null;
	private int meettype = 0;
	private java.lang.String time = null;
	private java.lang.String body = null;

	/**
	 * Returns the constant command name, not a stored value.
	 */
	public java.lang.String getName() {
		return CMD_NAME;
	}

	public java.lang.String getConfid() {
		return confid;
	}

	public void setConfid(java.lang.String confid) {
		this.confid = confid;
	}

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getMeettype() {
		return meettype;
	}

	public void setMeettype(int meettype) {
		this.meettype = meettype;
	}

	public java.lang.String getCnumber() {
		return cnumber;
	}

	public void setCnumber(java.lang.String cnumber) {
		this.cnumber = cnumber;
	}


	public java.lang.String getSenduser() {
		return senduser;
	}

	public void setSenduser(java.lang.String senduser) {
		this.senduser = senduser;
	}

	public java.lang.String getTouser() {
		return touser;
	}

	public void setTouser(java.lang.String touser) {
		this.touser = touser;
	}


	public java.lang.String getBody() {
		return body;
	}

	public void setBody(java.lang.String body) {
		this.body = body;
	}

	public java.lang.String getMessageid() {
		return messageid;
	}

	public void setMessageid(java.lang.String messageid) {
		this.messageid = messageid;
	}

	public java.lang.String getTime() {
		return time;
	}

	public void setTime(java.lang.String time) {
		this.time = time;
	}

	/**
	 * The checks run in order: null, exact class, identity, then company number. Both null, or
	 * equal under String.equals, gives true. Example: two messages with cnumber "C1", one with
	 * confid "m1" and one with confid "m2", compare equal.
	 */
	public boolean deepequals(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj.getClass().equals(getClass())))
			return false;

		if (this == obj)
			return true;

		MEETING cmd = (MEETING) obj;
		
		if (this.getCnumber() == null) {
			if (cmd.getCnumber() !=  null) {
				return false;
			}
		} else {
			if (cmd.getCnumber() == null)
				return false;
			
			if (!this.getCnumber().equals(cmd.getCnumber())) {
				return false;
			}
		}
		
		return true;
	}

	public java.lang.String getGroupid() {
		return groupid;
	}

	public void setGroupid(java.lang.String groupid) {
		this.groupid = groupid;
	}
}
