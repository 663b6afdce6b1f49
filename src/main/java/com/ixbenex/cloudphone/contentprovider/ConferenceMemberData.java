/*
 * Defines the conference member table, with one row per member of a conference, linked by
 * conference id to the table in ConferenceData. The outer class builds its CREATE TABLE and CREATE
 * INDEX statements from the nested class's column names. The nested class also holds the provider
 * URI and the integer codes for member source, role and in-call status.
 */
package com.ixbenex.cloudphone.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 所属模块:会议
 * 类功能描述:ConferenceMemberData对应数据库中ConferenceMember表存放的字段描述
 */


public class ConferenceMemberData {

	public static final String TABLE_NAME = "conference_member";
	
	//Create the Datayest string
	public static final String CREATE_TABLE="create table IF NOT EXISTS " 
		+ TABLE_NAME 
		+ " ("
		+ ConferenceMemberMetaData._ID + " integer PRIMARY key AUTOINCREMENT,"
		+ ConferenceMemberMetaData.CONFERENCE_ID  + " text not null ,"
		+ ConferenceMemberMetaData.MEMBER_ID + " text not null ,"
		+ ConferenceMemberMetaData.MEMBER_NUMBER + " text not null ,"
		+ ConferenceMemberMetaData.COME_FROM_TYPE + " integer not null,"
		+ ConferenceMemberMetaData.ROLE + " integer not null ,"
		+ ConferenceMemberMetaData.REMARK1 + " text,"
		+ ConferenceMemberMetaData.REMARK2 + " text,"
		+" FOREIGN KEY("+ConferenceMemberMetaData.CONFERENCE_ID+")"+" REFERENCES "+ConferenceData.TABLE_NAME+"("+ConferenceData.ConferenceMetaData.ID+")"
		+ ")";
	
	/**
	 * Indexes conference_id so the members of one conference can be found without a full scan. It
	 * has no IF NOT EXISTS, so it must run only once, after CREATE_TABLE; a second run fails on
	 * the existing index.
	 */
	public static final String CREATE_INDEX_CONFERENCE = "CREATE INDEX conferenceindex ON " + TABLE_NAME + "(" + ConferenceMemberData.ConferenceMemberMetaData.CONFERENCE_ID + ")";
	
	//SQL schema for the class data
	@SuppressWarnings({ "UnusedDeclaration" })
	public static final class ConferenceMemberMetaData implements BaseColumns{
		
		// Provider URI for member rows, ending in the table name.
		public static final Uri CONTENT_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/conference_member");

		//会议id
		public static final String CONFERENCE_ID = "conference_id";
		//成员id
		public static final String MEMBER_ID = "member_id";
		//成员账号
		public static final String MEMBER_NUMBER = "member_number";
		//来自:~0:VNET帐号,即于微信联系人
		public static final String COME_FROM_TYPE = "come_from_type";
		// Codes for come_from_type, a not-null column, so each inserted member needs one of these
		// values.
		public static final int FROM_VNET = 0;
		//来自:~1:企业联系人
		public static final int FROM_COMPANY = 1;
		//来自:~2:陌生人和手机联系人
		public static final int FROM_STRANGER = 2;
		//来自:~3:可信任联系人
		public static final int FROM_CONTACTS = 3;
		//角色:~0:创建者,可以邀请见面,开始会议,并控制结束会议;~1:与会者:可以邀请成员;~2:普通成员:仅仅参会
		public static final String ROLE = "role";
		public static final int AUTOR_MANAGER = 0;
		public static final int AUTOR_CONTROLER = 1;
		public static final int AUTOR_NORMAL = 2;
		
		/** 缓存成员状态:0:未呼出 ,1:已呼出 ，2:已接通 ,3:已挂断 */
		public static final int CACHE_MEETING_MEMBER_STATUS_NODIAL = 0;
		// None of these status codes has a column in CREATE_TABLE, so they are never stored in
		// this table.
		public static final int CACHE_MEETING_MEMBER_STATUS_DIAL = 1;
		public static final int CACHE_MEETING_MEMBER_STATUS_DIALUP = 2;
		public static final int CACHE_MEETING_MEMBER_STATUS_BYE = 3;
		//中途离开
		public static final int CACHE_MEETING_MEMBER_STATUS_OUT = 4;
		//禁言
		public static final int CACHE_MEETING_MEMBER_STATUS_MUTE = 5;
		
		//自定义字段 备注1 remark1  为预留字段
		public static final String REMARK1 = "remark1";
		//自定义字段 备注2  remark2
		public static final String REMARK2 = "remark2";
	}
}
