/*
 * Tag strings that RequestManager.addRequest attaches to requests, so that
 * RequestManager.cancelAll can cancel one group by its tag. As interface members the fields are
 * implicitly public, static and final, and no two tags share a value.
 */
package com.ixbenex.cloudphone.net.base;

/**
 * <br>功能简述:网络常量
 */
public interface NetConfig {
	public static String REQUEST_TAG_LOGIN = "Login";
	public static String REQUEST_TAG_FEEDBACK = "Feedback";
	public static String REQUEST_TAG_UPGRADE = "Upgrade";
	public static String REQUEST_TAG_CTP = "Ctp";
	public static String REQUEST_TAG_SYNC = "Sync";
	
	public static String REQUEST_TAG_GROUPSEND= "Group_send";
	
	public static String REQUEST_TAG_IM_MSGSTATE= "IM_msgstate";
	public static String REQUEST_TAG_IM_SHARE= "IM_share";
	public static String REQUEST_TAG_IM_REPLY= "IM_reply";
	public static String REQUEST_TAG_IM_WORKGROUP = "IM_workgroup";
	public static String REQUEST_TAG_USERINFO = "Userinfo";
	public static String REQUEST_TAG_MEET = "Meet";
}
