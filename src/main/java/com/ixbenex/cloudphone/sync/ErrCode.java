/*
 * Defines the integer result codes that server replies are compared against; LoginParser turns
 * most of the 9000 and 10000-series values into user messages, while FileUploadRequest checks 0
 * and 9000 by literal. Several names share the value 0 (IM success, no update, sync success), so a
 * code only has meaning alongside the request it answers.
 */
package com.ixbenex.cloudphone.sync;

public interface ErrCode {
	/**
	 * 登录返回值
	 */
	/* 系统错误 */
	public static final int Err_System_9000 = 9000;
	/* 账号错误 */
	public static final int Err_UserName_10000 = 10000;
	/* 密码错误 */
	public static final int Err_Pass_10001 = 10001;
	/* 用户不能登陆 */
	public static final int Err_UserDisable_10002 = 10002;
	/* 集团号与手机号不在一个集团 */
	public static final int Err_SwitchboardORPhone_10003 = 10003;
	/* 验证码错误 */
	public static final int Err_SecurityCode_10004 = 10004;
	/* 验证码失效 */
	public static final int Err_SecurityCodeFailure_10005 = 10005;
	/* 公司停，不能登录 */
	public static final int Err_CompanyDisable_10010 = 10010;
	/* 公司删除，不能登录 */
	public static final int Err_CompanyDelete_10011 = 10011;
	/* 初始密码与新密码一样 */
	public static final int Err_PassSame_10009 = 10009;
	/* 服务器信息没有部署 */
	public static final int Err_NO_HOME_SERVICECONFIG_10014 = 10014;
	
	//修改密码时老密码输入错误
	public static final int Err_Pass_Failure_10016 = 10016;
	
	/**
	 * 客户端自定义错误信息,需要>1000
	 */
	
	public static final int LOGIN_EXISTS_MUTI_SERVER = 20001;
	
	/**
	 * The client-side codes use 20000 and up, clear of every server code listed above, so they
	 * cannot be mistaken for one.
	 */
	public static final int LOGIN_SERVER_NULL = 20000;
	public static final int LOGIN_RETRY_OVER = 20002;
	
	/**
	 * IM 接口错误
	 */
	/* 返回的数据 */
	public static final int ImMsg_OK_0 = 0;
	
	/**
	 * 版本更新 接口错误
	 */
	/* 无版本更新 */
	public static final int MobileUpdate_NO_0 = 0;
	/* 有版本更新 */
	public static final int MobileUpdate_YES_1 = 1;
	
	/**
	 * 同步数据库 接口错误提示
	 */
	/* 返加数据结构OK */
	public static final int System_OK_0 = 0;
}
