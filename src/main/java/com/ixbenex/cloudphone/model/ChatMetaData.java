/*
 * Schema constants for the chat session table: the table and query names, the SQL that creates the
 * table, content URIs and MIME types, and the column names. CREATE_TABLE is built from the nested
 * class's column constants, so renaming a constant changes both the created schema and the name
 * that queries use. The composite primary key lets one group_id appear once for each pair of login
 * user and enterprise.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class ChatMetaData {

	/*聊天会话(最近联系人)表名*/
	public static final String TABLE_NAME = "chat";
	
	public static final String TABLE_NAME_INFO = "chat_info";//根据group_id查询最近联系人信息的表名
	
	public static final String TABLE_NAME_MSG_COUNT = "chat_msg_count";//根据status分组查询
	
	/**
	 * Gives callers the inherited BaseColumns constants _ID and _COUNT next to the column names
	 * below. CREATE_TABLE names columns declared further down by their qualified names; they are
	 * compile-time String constants and are inlined, so declaration order does not matter. The
	 * built text begins "create table IF NOT EXISTS chat (group_id text NOT NULL ,". IF NOT EXISTS
	 * turns a second run on an existing table into a no-op, and it also leaves an existing table's
	 * columns unchanged.
	 */
	public static final class ChatTableMetaData implements BaseColumns
	{
		//建表语句
	        public static final String CREATE_TABLE = "create table IF NOT EXISTS "
	        		+TABLE_NAME+" ("+                       
	    	        ChatTableMetaData.GROUP_ID+" text NOT NULL"+" ,"+
	                ChatTableMetaData.LAST_MSG_DATE+" text "+" ,"+/* 如果只有草稿则为null*/
	                ChatTableMetaData.UNREAD_COUNT+" integer NOT NULL"+" ,"+
	                ChatTableMetaData.LAST_MSG_BODY+" text"+" , "+
	                
	                ChatTableMetaData.IS_READ+" integer"+" , "+
	                ChatTableMetaData.IS_GROUP+" integer NOT NULL"+", "+
	                ChatTableMetaData.CHAT_TITLE+" text"+" , "+
	                
	                ChatTableMetaData.DRAFT_BODY+" text"+", "+
	                ChatTableMetaData.GROUP_TYPE+" integer NOT NULL"+" , "+

	                ChatTableMetaData.CHAT_STATUS+" text"+" , "+
	                ChatTableMetaData.IS_NAME_MODIFIED+" text"+" , "+
	                ChatTableMetaData.LOGIN_USER_ID+" text"+" NOT NULL"+" ,"+
	                ChatTableMetaData.ENTERPRISE_NUMBER+" text"+" NOT NULL"+" ,"+
	                ChatTableMetaData.DRAFT_DATE+" text"+" , "+               

	                "constraint chat_key primary key("+
	                ChatTableMetaData.GROUP_ID+","
	                +ChatTableMetaData.LOGIN_USER_ID+","
	                +ChatTableMetaData.ENTERPRISE_NUMBER+")"+" )";
	              
	        /**
	         * Each URI is the same authority with the table or query name as its single path
	         * segment, for example ending in /chat_info for CONTENT_URI_INFO.
	         */
	        public static final Uri CONTENT_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/"+TABLE_NAME);
	        public static final Uri CONTENT_URI_INFO = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/"+TABLE_NAME_INFO);
	        public static final Uri CONTENT_URI_MSG_COUNT = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/"+TABLE_NAME_MSG_COUNT);
	      
	        /**
	         * Android cursor MIME types: the dir form describes a result of many rows, the item
	         * form a single row, and both end in the table name chat.
	         */
	        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider."+TABLE_NAME;
	        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider."+TABLE_NAME;     
	        
	        /**
	         * NOT NULL in CREATE_TABLE, so every insert must supply it, as it must group_id,
	         * unread_count, is_group, login_user_id and enterprise_number.
	         */
	        public static final String GROUP_TYPE="groupType";
	       
	        /**
	         * The column is declared text, so SQLite stores a 0 or 1 written as a number as the
	         * text '0' or '1'.
	         */
	        public static final String CHAT_STATUS="chat_status";//0:正常状态，1：已删除
	        public static final String CHAT_TITLE="chat_title";//聊天窗口的标题
	        public static final String IS_NAME_MODIFIED="is_name_modified";//1:不能修改,0:能修改
	        
	        public static final String DRAFT_BODY="draft_body";
	        public static final String UNREAD_COUNT="unread_count";
	        public static final String GROUP_ID="group_id";
	        public static final String IS_READ="isRead";
	        public static final String LAST_MSG_DATE="last_message_date";
	        public static final String IS_GROUP="is_group";
	        public static final String LAST_MSG_BODY="last_message_body";
	        public static final String LOGIN_USER_ID="login_user_id";
	        public static final String ENTERPRISE_NUMBER="enterprise_number";
	        public static final String DRAFT_DATE="draft_date";
	        /**
	         * Plain int values 1 and 0, not column names.
	         */
	        public static final int HAS_MSG=1;
	        public static final int NO_MSG=0;
	}
}
