/*
 * Describes the NOTICE command: constants give its name and parameter keys, and an instance
 * carries one notification with company number, message id, a department flag, sender, receiver,
 * notice type, time and body. The full constructor sets all eight fields, while the no-argument
 * one leaves strings null and both ints 0. getName returns the fixed command name, and deepequals
 * treats two notices as equal when their company numbers match, ignoring every other field.
 */
package com.gallavio.ctp.core;

/**
 * 消息通知实体命令
 */
public class NOTICE {
	
	/**
	 * 命令名字
	 */
	public static final String CMD_NAME = "NOTICE";
	
	/**
	 * 公司标识参数
	 */
	public static final String PARAM_COMPANY_NUMBER = "CNUMBER";
	
	/**
	 * 消息ID
	 */
	public static final String PARAM_MESSAGEID = "MESSAGEID";
	
	/**
	 * 是否部门
	 */
	public static final String PARAM_IS_DEPT = "ISDEPT";
	
	/**
	 * 发信人参数
	 */
	public static final String PARAM_SENDUSER = "SENDUSER";
	
	/**
	 * 收件人参数
	 */
	public static final String PARAM_TOUSER = "TOUSER";
	
	/**
	 * 通知类型
	 */
	public static final String PARAM_NOTICE_TYPE = "NOTICETYPE";
	
	/**
	 * 发信时间
	 */
	public static final String PARAM_TIME = "TIME";
	
	/**
	 * 消息
	 */
	public static final String PARAM_BODY = "BODY";
	
	/**
	 * 有参构造函数
	 */
	public NOTICE(String cnumber, String messageid, int isdept, String senduser, String touser,
			  int noticetype, String time, String body){
		this.cnumber = cnumber;
		this.messageid = messageid;
		this.isdept = isdept;
		this.senduser = senduser;
		this.touser = touser;
		this.noticetype = noticetype;
		this.time = time;
		this.body = body;
	}
	
	/**
	 * 无参构造函数
	 */
	public NOTICE(){
		
	}
	
	private java.lang.String cnumber = null;
	private java.lang.String messageid = null;
	/**
	 * isdept is an int flag rather than a boolean; the only value fixed here is its default of 0.
	 */
	private int isdept = 0;
	private java.lang.String senduser = null;
	private java.lang.String touser = null;
	/**
	 * noticetype is an unchecked int that defaults to 0.
	 */
	private int noticetype = 0;
	private java.lang.String time = null;
	private java.lang.String body = null;

	public java.lang.String getName() {
		return CMD_NAME;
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

	public int getIsdept() {
		return isdept;
	}

	public void setIsdept(int isdept) {
		this.isdept = isdept;
	}

	public int getNoticetype() {
		return noticetype;
	}

	public void setNoticetype(int noticetype) {
		this.noticetype = noticetype;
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
	 * Checks null, then exact class, then identity, so a subclass instance never matches. Company
	 * numbers that are both null, or equal under String.equals, give true. Example: two notices
	 * with cnumber "C1" but different bodies and receivers compare equal, while "C1" against null
	 * gives false.
	 */
	public boolean deepequals(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj.getClass().equals(getClass())))
			return false;

		if (this == obj)
			return true;

		NOTICE cmd = (NOTICE) obj;
		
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
