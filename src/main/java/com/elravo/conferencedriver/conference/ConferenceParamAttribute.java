/*
 * Holds the JSON key names used to read and write a conference record. HistoryEndedConference
 * passes these keys to JSONUtils both when building a JSONObject and when parsing one, so changing
 * a string here changes the field name on both sides.
 */
package com.elravo.conferencedriver.conference;

/**
 * The ConferenceParamAttribute indicate the conference param attribute name
 */
public class ConferenceParamAttribute {
	public static final String CONFERENCEPARAM_ATTRIBUTE_OBJECT = "meetingBean"; //会议实体的json串格式
	
	/*  get conf detail 查询历史的json返回字段格式 */
	/* 会议ID  */
	public static final String CONFERENCEPARAM_ATTRIBUTE_CONFID = "id";
	/* 会议归属企业ID  */
	public static final String CONFERENCEPARAM_ATTRIBUTE_ENTERPRISENUMBER = "number";
	/* 会议类型（见-{@link ConferenceType}）：1-预约， 0-即时  */
	public static final String CONFERENCEPARAM_ATTRIBUTE_TYPE = "meetingtype";
	/* 主题 */
	public static final String CONFERENCEPARAM_ATTRIBUTE_TOPIC = "title";
	/* 描述 */
	public static final String CONFERENCEPARAM_ATTRIBUTE_DESCRIPTION = "describes";
	/* 预计开始时间：时间格式精确到分钟  */
	public static final String CONFERENCEPARAM_ATTRIBUTE_ESTABLISHTIME = "starttime";
	/* 预计持续时间：单位（分钟）  */
	public static final String CONFERENCEPARAM_ATTRIBUTE_DURATION = "predicttimelength";
	/* 容量：会议需要的会议接入路数 */
	public static final String CONFERENCEPARAM_ATTRIBUTE_CAPACITY = "membernumber";
	/* 状态：见-{@link ConferenceStatus} */
	public static final String CONFERENCEPARAM_ATTRIBUTE_STATUS = "status";
	/* 备注：  */
	public static final String CONFERENCEPARAM_ATTRIBUTE_REMARK = "remark";
	/* 创建时间：时间格式精确到秒，和预计开始时间格式不同  */
	public static final String CONFERENCEPARAM_ATTRIBUTE_CONFCREATEDTIME = "createtime";
	/* 创建人： USERID  */
	public static final String CONFERENCEPARAM_ATTRIBUTE_CREATORID = "createuser";
	/* 创建会议的终端 */
	public static final String CONFERENCEPARAM_ATTRIBUTE_CREATEFROM = "meetingcome";
	/*手机客户端*/
	public static final int CONFERENCEPARAM_ATTRIBUTE_CREATEFROM_TERMINAL=1;
	/* 会议短信提醒扩展属性 */
	public static final String CONFERENCEPARAM_ATTRIBUTE_NOTIFYUSINGSMS_EXT = "notifyusingsms";
	/* 会议预约必须为全局拨入的扩展属性 */
	public static final String CONFERENCEPARAM_ATTRIBUTE_BOOKEDALLDIALIN_EXT = "bookedalldialin";
	
	/* 实际开始时间：时间格式精确到秒 */
	public static final String CONFERENCEPARAM_ATTRIBUTE_CONFREALESTABLISHTIME = "practicalstarttime";
	/* 实际持续时间(单位（分钟）) */
	public static final String CONFERENCEPARAM_ATTRIBUTE_CONFREALDURATION = "practicaltimelength";
	/* 实际结束时间：时间格式精确到秒 */
	public static final String CONFERENCEPARAM_ATTRIBUTE_CONFREALCLOSEDTIME = "practicalendtime";
	/* 结束会议操作人 ： USERID */
	public static final String CONFERENCEPARAM_ATTRIBUTE_CONFENDEDOPERATERID = "overuser";
	/* 会控服务器分配的会议ID */
	public static final String CONFERENCEPARAM_ATTRIBUTE_SESSIONID = "sessionid";
	/* 是否视频会议 */
	public static final String CONFERENCEPARAM_ATTRIBUTE_ISVIDEO = "isvideo";
}
