/*
 * Gathers numeric protocol constants: five message-type codes, parameter codes and notice-kind
 * values. The parameter and notice values are declared as bytes, so they fit the single code byte
 * that CTPMessage writes for each parameter. No state or methods are involved.
 */
package com.gallavio.ctpclient.server;

public class CTPCore {
	/**
	 * Five consecutive type codes, from 17 through 21, one per kind of message.
	 */
	public static final int ST_SYNC = 17;
	public static final int ST_IM = 18;
	public static final int ST_NOTICE = 19;
	public static final int ST_ORDER = 20;
	public static final int ST_INFORMATION = 21;
	
	public static final byte P_JSON = 53;
	
	
	//////////////////////////////////////////////////////
	public static final byte P_COMPANY_NUMBER = 33;
	/**
	 * The parameter codes from 32 to 53 are all distinct, so each one can identify one parameter
	 * slot in a message.
	 */
	public static final byte P_MESSAGEID = 32;
	public static final byte P_SOURCE_URI = 34;
	public static final byte P_MSGNAME = 51;//每种IM都有一个名称
	public static final byte P_BODY = 39;
	public static final byte P_IS_GROUP = 35;
	public static final byte P_IS_DEPT = 40;// 是否为部门
	public static final byte P_TOUSER = 37;
	public static final byte P_IM_TYPE = 38;
	public static final byte P_TIME = 50;
	public static final byte P_SENDUSER = 36;
	public static final byte P_ORDER_TYPE = 49;
	public static final byte P_MODULE = 48;
	public static final byte P_NOTICE_TYPE = 41;
	
	/**
	 * The notice values below are all distinct from one another, so a single byte is enough to
	 * tell them apart.
	 */
	public static final byte P_NOTICE_IM = 0x0B;
	public static final byte P_NOTICE_ORDER = 0x0C;
	public static final byte P_NOTICE_SYNC = 0x0D;
	public static final byte P_NOTICE_FETCH = 0x00;		//拉取 通知
	public static final byte P_NOTICE_UNFETCH = 0x0A;	//未收取 通知
	
	public static final byte P_NOTICE_RECEIPT = 0x0F;		//ACK 通知
	/**
	 * 在线教育-教师通知学生开始会议-CTP通知类型
	 */
	public static final byte P_NOTICE_MEETING = 0x0e;
	
	/**
	 * 在线教育-教师控制学生发言和抢发言P2P-CTP通知类型
	 */
	public static final byte P_NOTICE_MESSAGEGROUP = 0x10;
	
	/**
	 *在线教育-学生抢到发言权，要求老师给权限，P2P-CTP通知类型
	 */
	public static final byte P_NOTICE_MEETINGATTENDSPEAKING =0x11;
	
	/**
	 *在线教育-学生抢发言门被老师点到，再次进行确认发言权P2P-CTP通知类型
	 */
	public static final byte P_NOTICE_MEETINGGOINGGUID =0x12;
	
	/**
	 *在线教育- 高拍仪保存学习资料配置变化
	 */
	public static final byte P_NOTICE_NEWMEETINGCONFIGURE =0x13;
	
	public static final byte DESCRIPTION_CODE = 0x08;

}
