/*
 * Describes the IM command: string constants name the command and its parameter keys, and an
 * instance carries one message's values. The full constructor fills every field, while the
 * no-argument one leaves strings null and both ints 0 for setters to fill. deepequals compares
 * only the company number, so two messages from the same company match whatever their other fields
 * hold.
 */
package com.gallavio.ctp.core;

/**
 * 即时通讯实体命令
 */
public class IM {
	
	/**
	 * 命令名称
	 */
	public static final String CMD_NAME = "IM";
	
	/**
	 * 公司标识参数
	 */
	public static final String PARAM_COMPANY_NUMBER = "CNUMBER";
	
	/**
	 * 消息ID
	 */
	public static final String PARAM_MESSAGEID = "MESSAGEID";
	
	/**
	 * 是否群聊
	 */
	public static final String PARAM_IS_GROUP = "ISGROUP";
	
	/**
	 * 发送人参数
	 */
	public static final String PARAM_SENDUSER = "SENDUSER";
	
	/**
	 * 接受人参数
	 */
	public static final String PARAM_TOUSER = "TOUSER";
	
	/**
	 * 聊天类型
	 */
	public static final String PARAM_IM_TYPE = "IMTYPE";
	
	/**
	 * 发送时间
	 */
	public static final String PARAM_TIME = "TIME";
	
	/**
	 * 消息参数
	 */
	public static final String PARAM_BODY = "BODY";
	
	/**
	 * 有参构造函数
	 * @param cnumber 公司标识
	 * @param isgroup 是否群聊
	 * @param senduser 发送人
	 * @param touser 接受人
	 * @param imtype 即时通讯类型
	 * @param time 发送时间
	 * @param body 消息
	 */
	public IM(String cnumber, String messageid, int isgroup, String senduser, String touser,
			  int imtype, String time, String body){
		// Stores every argument as given; no value is checked here.
		this.cnumber = cnumber;
		this.messageid = messageid;
		this.isgroup = isgroup;
		this.senduser = senduser;
		this.touser = touser;
		this.imtype = imtype;
		this.time = time;
		this.body = body;
	}
	
	/**
	 * 无参构造函数
	 */
	public IM(){
		
	}
	
	private String cnumber = null;
	private java.lang.String messageid = null;
	/**
	 * isgroup and imtype stay 0 when the no-argument constructor is used and no setter follows.
	 */
	private int isgroup = 0;
	private java.lang.String senduser = null;
	private java.lang.String touser = null;
	private int imtype = 0;
	private java.lang.String time = null;
	private java.lang.String body = null;

	public java.lang.String getCnumber() {
		return cnumber;
	}

	public void setCnumber(java.lang.String cnumber) {
		this.cnumber = cnumber;
	}

	public int getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(int isgroup) {
		this.isgroup = isgroup;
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

	public int getImtype() {
		return imtype;
	}

	public void setImtype(int imtype) {
		this.imtype = imtype;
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
	 * Requires exactly the same class, so a subclass instance never matches. Null differs from
	 * anything, two null company numbers match, and otherwise String.equals decides. Example:
	 * cnumber "A" with body "x" equals cnumber "A" with body "y", but differs from cnumber "B".
	 */
	public boolean deepequals(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj.getClass().equals(getClass())))
			return false;

		if (this == obj)
			return true;

		IM cmd = (IM) obj;
		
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
	
}
