/*
 * Int codes for meeting messages: five module codes from 0 to 4, and type codes grouped by tens to
 * match them, so the notice type is 0, operation types run 11 to 16, control 21 to 26, meeting
 * state 31 to 36 and member state 41 to 48. Fields in an interface are implicitly public, static
 * and final, so a class can read them as MEETINGParameter constants or by implementing the
 * interface.
 */
package com.gallavio.ctp.core;

/**
 * The values 14 and 46 are not defined, so a type code cannot be derived as the module's tens plus
 * a running count; use the named constants.
 */
public interface MEETINGParameter {

	/**
	 * 消息通知会议通知
	 */
	public static final int MEETING_MODULE_NOTICE = 0;
	
	/**
	 * 消息通知会议操作
	 */
	public static final int MEETING_MODULE_OPERATION = 1;
	
	/**
	 * 消息通知会议控制
	 */
	public static final int MEETING_MODULE_CONTROL = 2;
	
	/**
	 * 消息通知会议状态
	 */
	public static final int MEETING_MODULE_MEET_STATE = 3;
	
	/**
	 * 消息通知人员状态
	 */
	public static final int MEETING_MODULE_MEMBER_STATE = 4;
	
	/**
	 * 通知消息
	 */
	public static final int MEETING_TYPE_NOTICE_MESSAGE = 0;

	/**
	 * 新建会议
	 */
	public static final int MEETING_TYPE_OPERATION_NEW = 11;

	/**
	 * 更改会议
	 */
	public static final int MEETING_TYPE_OPERATION_UPDATE = 12;

	/**
	 * 取消会议
	 */
	public static final int MEETING_TYPE_OPERATION_CANCEL = 13;

	/**
	 * 会议延长
	 */
	public static final int MEETING_TYPE_OPERATION_EXPANDING = 15;
	
	/**
	 * 会议延时
	 */
	public static final int MEETING_TYPE_OPERATION_DELAY = 16;

	/**
	 * 会议新增人员
	 */
	public static final int MEETING_TYPE_CONTROL_ADDPERSON = 21;

	/**
	 * 会议删除人员
	 */
	public static final int MEETING_TYPE_CONTROL_DELPERSON = 22;

	/**
	 * 开启全员静音
	 */
	public static final int MEETING_TYPE_CONTROL_NOSOUND = 23;

	/**
	 * 取消全员静音
	 */
	public static final int MEETING_TYPE_CONTROL_SOUND = 24;

	/**
	 * 设置主控人
	 */
	public static final int MEETING_TYPE_CONTROL_SETCONTROLLER = 25;

	/**
	 * 取消主控人
	 */
	public static final int MEETING_TYPE_CONTROL_CANCELCONTROLLER = 26;

	/**
	 * 未开始
	 */
	public static final int MEETING_TYPE_MEET_STATE_NOSTART = 31;

	/**
	 * 准备
	 */
	public static final int MEETING_TYPE_MEET_STATE_READY = 32;

	/**
	 * 开始
	 */
	public static final int MEETING_TYPE_MEET_STATE_START = 33;

	/**
	 * 结束
	 */
	public static final int MEETING_TYPE_MEET_STATE_END = 34;
	
	/**
	 * 语音服务器错误
	 */
	public static final int MEETING_TYPE_MEET_STATE_XMSERROR = 35;

	/**
	 * 取消
	 */
	public static final int MEETING_TYPE_MEET_STATE_CANCEL = 36;
	
	/**
	 * 未拨号
	 */
	public static final int MEETING_TYPE_MEMBER_STATE_NODIAL = 41;
	
	/**
	 * 拨号
	 */
	public static final int MEETING_TYPE_MEMBER_STATE_DIAL = 42;
	
	/**
	 * 来电连接
	 */
	public static final int MEETING_TYPE_MEMBER_STATE_CONNECT = 43;
	
	/**
	 * 来电结束
	 */
	public static final int MEETING_TYPE_MEMBER_STATE_BYE = 44;
	
	/**
	 * 被踢
	 */
	public static final int MEETING_TYPE_MEMBER_STATE_OUT = 45;
	
	/**
	 * 打开摄像头
	 */
	public static final int MEETING_TYPE_MEMBER_STATE_CAMERA_ON = 47;
	
	/**
	 * 关闭摄像头
	 */
	public static final int MEETING_TYPE_MEMBER_STATE_CAMERA_OFF = 48;

}
