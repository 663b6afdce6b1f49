/*
 * Describes the INFORMATION command: constants give its name and parameter keys, and an instance
 * holds company number, message name, message id, state and a JSON payload, all as strings.
 * getName returns the fixed command name rather than any stored field. deepequals, as in the other
 * command classes here, decides equality by company number alone.
 */
package com.gallavio.ctp.core;

/**
 * 应用信息实体命令
 */
public class INFORMATION {
	
	/**
	 * 命令名称
	 */
	
	public static final String CMD_NAME = "INFORMATION";
	
	/**
	 * 公司标识参数
	 */
	public static final String PARAM_COMPANY_NUMBER = "CNUMBER";
	
	/**
	 * 消息名称
	 */
	public static final String PARAM_MSG_NAME = "MSGNAME";
	
	/**
	 * 消息ID
	 */
	public static final String PARAM_MESSAGEID = "MESSAGEID";
	
	/**
	 * 消息状态
	 */
	public static final String PARAM_STATE = "STATE";
	
	/**
	 * 消息
	 */
	public static final String PARAM_JSON = "JSON";
	
	/**
	 * 有参构造函数
	 * @param cnumber 公司标识
	 * @param msgname 消息名称
	 * @param messageid 消息ID
	 * @param state 消息状态
	 * @param json 消息
	 */
	public INFORMATION(String cnumber, String msgname, String messageid,
			String state, String json){
		this.cnumber = cnumber;
		this.msgname = msgname;
		this.messageid = messageid;
		this.state = state;
		this.json = json;
	}
	
	/**
	 * 无参构造函数
	 */
	public INFORMATION(){
		
	}

	private String cnumber = null;
	private java.lang.String msgname = null;
	private java.lang.String messageid = null;
	/**
	 * State is kept as text, unlike the int type codes that the other commands carry.
	 */
	private java.lang.String state = null;
	private java.lang.String json = null;

	public java.lang.String getName() {
		return CMD_NAME;
	}
	
	public java.lang.String getCnumber() {
		return cnumber;
	}

	public void setCnumber(java.lang.String cnumber) {
		this.cnumber = cnumber;
	}

	public java.lang.String getMessageid() {
		return messageid;
	}

	public void setMessageid(java.lang.String messageid) {
		this.messageid = messageid;
	}

	public java.lang.String getMsgname() {
		return msgname;
	}

	public void setMsgname(java.lang.String msgname) {
		this.msgname = msgname;
	}


	public java.lang.String getState() {
		return state;
	}

	public void setState(java.lang.String state) {
		this.state = state;
	}

	public java.lang.String getJson() {
		return json;
	}

	public void setJson(java.lang.String json) {
		this.json = json;
	}

	/**
	 * An exact class match is required; two objects with null company numbers compare equal even
	 * if their message ids and JSON differ.
	 */
	public boolean deepequals(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj.getClass().equals(getClass())))
			return false;

		if (this == obj)
			return true;

		INFORMATION cmd = (INFORMATION) obj;
		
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
