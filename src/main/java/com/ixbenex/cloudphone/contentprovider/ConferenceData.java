/*
 * Holds the conference table's name and CREATE TABLE statement, plus the column names and integer
 * codes for that table. The statement is built from the nested class's column constants, so the
 * SQL and the code that reads or writes rows share one set of names. The nested class also carries
 * the provider content URI and the codes stored in the type, state, send-message and auto-call
 * columns.
 */
package com.ixbenex.cloudphone.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 所属模块:云相信
 * 类功能描述:对应数据库中Conference表字段说明
 */


public class ConferenceData 
{
	/**
	 * ConferenceMemberData also uses this name as the target of its foreign key, so renaming it
	 * changes both schemas.
	 */
	public static final String TABLE_NAME = "conference";
	
	//Create the Datayest string
	public static final String CREATE_TABLE="create table IF NOT EXISTS " 
		+ TABLE_NAME 
		+ " ("
		+ ConferenceMetaData.ID + " text PRIMARY key not null ,"
		+ ConferenceMetaData.TYPE  + " integer not null,"
		+ ConferenceMetaData.THEME + " text not null,"
		+ ConferenceMetaData.EXPECT_CONTACT_COUNT + " integer,"
		+ ConferenceMetaData.EXPECT_TIME + " long,"
		+ ConferenceMetaData.START_TIME + " long " + "  ,"
		+ ConferenceMetaData.END_TIME + " long,"
		+ ConferenceMetaData.CREATE_DATE + " long "+" not null "+" default 0,"
		+ ConferenceMetaData.TOTAL_TIME + " integer " + "  default 0 ,"
		+ ConferenceMetaData.STATE  + " integer "+" not null,"
		+ ConferenceMetaData.SEND_MSG  + " integer "+" not null default 0,"
		+ ConferenceMetaData.AUTO_CALL  + " text "+" not null default 0 ,"
		+ ConferenceMetaData.NOTE + " text,"
		+ ConferenceMetaData.LOGIN_USER_ID + " text not null ,"
		+ ConferenceMetaData.ENTERPRISE_ID + " text not null ,"
		+ ConferenceMetaData.REMARK1 + " text,"
		+ ConferenceMetaData.REMARK2 + " text"
		+ ")";

	
	//SQL schema for the class data

	public static final class ConferenceMetaData implements BaseColumns
	{
		/**
		 * Provider URI for conference rows; its last path segment matches TABLE_NAME.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/conference");
		//唯一标识
		public static final String ID = "conference_id";
		//会议类型 ~0--立即召开;~1--预约
		public static final String TYPE = "type";
		/**
		 * Values for the type column, which is not null, so every inserted row must carry one of
		 * them.
		 */
		public static final int TYPE_IMMEDIATELY = 0;
		public static final int TYPE_ORDER = 1;
		//间接属性,数据库中没有对应列（会议容量~1:MEET_CAPACITY;会议席位数~2：MEET_NUM;会议时长~3：MEET_MONEY）
		public static final int MEET_CAPACITY = 1;
		public static final int MEET_NUM = 2;
		public static final int MEET_MONEY = 3;
		
		//主题
		public static final String THEME = "theme";
		//预计参会人数
		public static final String EXPECT_CONTACT_COUNT = "expect_contact_count";
		//预召开时间
		public static final String EXPECT_TIME = "expect_time";
		//开始时间
		public static final String START_TIME = "start_time";
		//结束时间
		public static final String END_TIME = "end_time";
		//创建时间
		public static final String CREATE_DATE = "create_time";
		//总时长
		public static final String TOTAL_TIME = "total_time";
		
		//状态：~0 未开始, ~1 准备中,  ~2 进行中,   ~3 已结束 ,~ 4 预加入会议id,但加入会议过程出错 ,  ~9已取消。
		public static final String STATE = "state";
		/**
		 * Codes for the not-null state column. They jump from 4 to 9, so code that loops over or
		 * range-checks states cannot assume they are contiguous.
		 */
		public static final int STATE_UNSTART = 0; //未开始
		public static final int STATE_READYING = 1; //准备中
		public static final int STATE_METTINGING = 2; //进行中
		public static final int  STATE_OVERED = 3; //已结束
		public static final int  STATE_XMSERROR = 4; //预加入会议id,但加入会议过程出错
		public static final int STATE_CANCEL = 9;  //已取消
		


		public static final String SEND_MSG ="send_message";
		/**
		 * Codes for the send_message column, whose default of 0 equals SEND_MSG_SURE, so rows
		 * inserted without it get that value.
		 */
		public static final int SEND_MSG_SURE = 0;
		public static final int SEND_MSG_REJECT = 1;
		
		//自动回呼成员
		public static final String AUTO_CALL ="auto_call";
		/**
		 * The auto_call column's default of 0 matches AUTO_CALL_SURE.
		 */
		public static final int AUTO_CALL_SURE = 0;
		public static final int AUTO_CALL_REJECT = 1;
		
		//会议纪要
		public static final String NOTE = "conference_note";
		
		//登录用户id
		public static final String LOGIN_USER_ID = "login_user_id";
			
		//企业id
		public static final String ENTERPRISE_ID = "enterprise_id";
		
		//自定义字段 备注1 remark1
		public static final String REMARK1 = "remark1";
		//自定义字段 备注2  remark2
		public static final String REMARK2 = "remark2";

	}
}
