/*
 * Describes the MESSAGEGROUP group-chat command: constants give its name and parameter keys, and
 * an instance holds one group message, with recipients in tousers and file ids in fileids, each as
 * a single string. The constructor takes the same argument list as IM, but it stores only company
 * number, message id, sender, recipients, time and body. groupid, messagetype and fileids come
 * only from their setters, and deepequals compares company numbers alone.
 */
package com.gallavio.ctp.core;

/**
 * 群聊实体命令
 */
public class MESSAGEGROUP {
	
	/**
	 * 命令名称
	 */
	public static final String CMD_NAME = "MESSAGEGROUP";
	
	/**
	 * 公司号参数
	 */
	public static final String PARAM_COMPANY_NUMBER = "CNUMBER";
	
	/**
	 * 讨论组ID参数
	 */
	public static final String PARAM_GROUPID = "GROUPID";
	
	/**
	 * 消息ID
	 */
	public static final String PARAM_MESSAGEID = "MESSAGEID";
	
	/**
	 * 聊天类型
	 */
	public static final String PARAM_MESSAGE_TYPE="MESSAGETYPE";
	
	/**
	 * 发送人参数
	 */
	public static final String PARAM_SENDUSER = "SENDUSER";
	
	/**
	 * 接收人参数
	 */
	public static final String PARAM_TOUSER="TOUSER";
	
	/**
	 * 文件编号参数
	 */
	public static final String PARAM_FILES_ID="FILEIDS";
	
	/**
	 * 发送时间参数
	 */
	public static final String PARAM_TIME = "TIME";
	
	/**
	 * 消息参数
	 */
	public static final String PARAM_BODY = "BODY";
	
	/**
	 * 有参构造函数
	 * @param cnumber 公司号
	 * @param messageid 消息ID
	 * @param isgroup 是否群聊
	 * @param senduser 发送人
	 * @param touser 接收人
	 * @param imtype 聊天类型
	 * @param time 发送时间
	 * @param body 消息
	 */
	public MESSAGEGROUP(String cnumber, String messageid, int isgroup, String senduser, String touser,
			  int imtype, String time, String body){
		// isgroup and imtype are not stored, so messagetype stays 0 and groupid stays null until
		// their setters are called.
		this.cnumber = cnumber;
		this.messageid = messageid;
		this.senduser = senduser;
		// The single touser argument goes into the plural tousers field, which getTousers returns
		// as one string.
		this.tousers = touser;
		this.time = time;
		this.body = body;
	}
	
	/**
	 * 无参构造函数
	 */
	public MESSAGEGROUP(){
		
	}
	
	private String cnumber = null;
	private java.lang.String messageid = null;
	private java.lang.String groupid = null;
	private int messagetype = 0;
	private java.lang.String senduser = null;
	private java.lang.String tousers = null;
	private java.lang.String fileids = null;
	private java.lang.String time = null;
	private java.lang.String body = null;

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

	public java.lang.String getTousers() {
		return tousers;
	}

	/**
	 * Writes the same tousers field that the constructor fills from its touser argument.
	 */
	public void setTousers(java.lang.String touser) {
		this.tousers = touser;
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
	 * Checks null, then exact class, then identity, and then compares the company number only.
	 * Both null, or equal under String.equals, gives true. Example: two group messages with
	 * cnumber "C1" but different groupid and body compare equal.
	 */
	public boolean deepequals(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj.getClass().equals(getClass())))
			return false;

		if (this == obj)
			return true;

		MESSAGEGROUP cmd = (MESSAGEGROUP) obj;
		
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

	public int getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(int messagetype) {
		this.messagetype = messagetype;
	}

	public String getFileids() {
		return fileids;
	}

	public void setFileids(String fileids) {
		this.fileids = fileids;
	}

	public java.lang.String getGroupid() {
		return groupid;
	}

	public void setGroupid(java.lang.String groupid) {
		this.groupid = groupid;
	}
}
