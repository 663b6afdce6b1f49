/*
 * Holds one order command as plain mutable fields: company number, message id, module, sending
 * user, order type and body, plus a send time and a sender that are not among the named
 * parameters. The PARAM_ constants give parameter names for the six protocol fields, though
 * nothing in this class reads them. Instances are filled either through the six-argument
 * constructor or through setters. deepequals treats two orders as equal by class and company
 * number alone.
 */
package com.gallavio.ctp.core;

public class ORDER {
	public final static String PARAM_COMPANY_NUMBER = "CNUMBER";
	public final static String PARAM_MESSAGEID = "MESSAGEID";
	public final static String PARAM_MODULE = "MODULE";
	public final static String PARAM_SENDUSER = "SENDUSER";
	public final static String PARAM_ORDER_TYPE = "ORDERTYPE";
	public final static String PARAM_BODY = "BODY";
	
	private String cnumber = null;
	private String messageid = null;
	private int module = 0;
	private String senduser = null;
	private String fromuser = null;		//扩展参数,此参数不是CTP协议内容
	private int ordertype = 0;
	private String body = null;
	private String sendtime = null;
	
	/**
	 * Constructor
	 */
	public ORDER() {
		super();
	}
	
	/**
	 * Sets only the six protocol fields, so fromuser and sendtime stay null until their setters
	 * are called.
	 */
	public ORDER(String cnumber, String messageid, int module, String senduser, int ordertype, String body) {
		this.cnumber = cnumber;
		this.messageid = messageid;
		this.module = module;
		this.senduser = senduser;
		this.ordertype = ordertype;
		this.body = body;
	}
	
	public String getCnumber() {
		return cnumber;
	}
	public void setCnumber(String cnumber) {
		this.cnumber = cnumber;
	}
	public String getSenduser() {
		return senduser;
	}
	public void setSenduser(String senduser) {
		this.senduser = senduser;
	}
	public int getModule() {
		return module;
	}
	public void setModule(int module) {
		this.module = module;
	}
	public int getOrdertype() {
		return ordertype;
	}
	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getMessageid() {
		return messageid;
	}
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}
	
	/**
	 * Compares only the class and the company number, so two orders with different bodies or
	 * message ids count as equal. Two null company numbers also count as equal. This does not
	 * override equals, so hash-based collections ignore it.
	 */
	public boolean deepequals(Object obj) {
		// The class test is exact, so a subclass instance never matches even with the same company
		// number.
		if (obj == null || !obj.getClass().equals(this.getClass())) return false;
		if (this == obj) return true;
		
		ORDER cmd = (ORDER)obj;
		if (this.getCnumber() == null) {
			if (cmd.getCnumber() != null) return false;
		} else {
			if (cmd.getCnumber() == null) return false;
			if (!this.getCnumber().equals(cmd.getCnumber())) return false;
		}
		
		return true;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getFromuser() {
		return fromuser;
	}

	public void setFromuser(String fromuser) {
		this.fromuser = fromuser;
	}

}
