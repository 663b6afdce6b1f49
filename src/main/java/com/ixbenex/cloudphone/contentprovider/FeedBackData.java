/*
 * Declares the feedback table's name, provider URI, column names and CREATE TABLE statement in one
 * class. The class itself implements BaseColumns, so _ID is used directly as the autoincrement
 * key. Every other column is nullable text, so a row may be inserted with any subset of fields.
 */
package com.ixbenex.cloudphone.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 所属模块:意见反馈
 * 类功能描述: FeedBackData对应数据库中表存放的字段描述
 */
public class FeedBackData implements BaseColumns{

	public static final String TABLE_NAME = "feedback";
	/**
	 * Its last path segment matches TABLE_NAME.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/feedback");

	//手机号码
	public static final String PHONE_NUMBER = "phoneNumber";
	//V网帐号
	public static final String COMPANY_NUMBER = "cnumber";
	//服务端版本
	public static final String SERVER_VERSION = "ServerVersion";
	//手机类型:~s,非v 如s6,s7等;~v，如vb3,vb5等
	public static final String PHONE_TYPE = "phoneType";
	/**
	 * Values kept in the phoneType column; the column is plain text, so nothing in the schema
	 * limits it to these two.
	 */
	public static final String PHONE_TYPE_S = "s";
	public static final String PHONE_TYPE_V = "v";
	//客户端版本
	public static final String APP_VERSION = "appVersion";
	//设备ID:终端唯一标识
	public static final String DEVICE_ID = "deviceid";
	//GSM X值
	public static final String GOOGLE_X = "googleX";
	//GSM Y值
	public static final String GOOGLE_Y = "googleY";
	//硬件型号
	public static final String HWV = "hwv";
	//系统版本
	public static final String SWV = "swv";
	//软件版本
	public static final String SMS = "sms";
	//意见描述
	public static final String CONTENT = "content";
	//公司名称
	public static final String COMPANY_NAME = "companyName";
	//用户名
	public static final String USER_NAME = "userName";
	//自定义字段 备注1
	public static final String REMARK1 = "remark1";
	//自定义字段 备注2
	public static final String REMARK2 = "remark2";

	//Create the Datayest string
	public static final String CREATE_TABLE="create table IF NOT EXISTS " 
		+ TABLE_NAME 
		+ " ("
		+ _ID + " integer PRIMARY key AUTOINCREMENT,"
		+ PHONE_NUMBER  + " text,"
		+ COMPANY_NUMBER  + " text,"
		+ SERVER_VERSION + " text,"
		+ PHONE_TYPE + " text,"
		+ APP_VERSION + " text,"
		+ DEVICE_ID + " text,"
		+ GOOGLE_X + " text,"
		+ GOOGLE_Y + " text,"
		+ HWV + " text,"
		+ SWV + " text,"
		+ SMS + " text,"
		+ CONTENT + " text,"
		+ COMPANY_NAME + " text,"
		+ USER_NAME + " text,"
		+ REMARK1 + " text,"
		+ REMARK2 + " text"
		+ ")";
}
