/*
 * Schema constants for the contact table: its name, the names of further query paths, the columns,
 * content URIs and MIME types, the SQL that creates the table, and a trigger that clears related
 * rows when a contact is deleted. CREATE_TABLE and CREATE_DELETE_TRIGGER sit on the outer class
 * while the column names live in ContactTableMetaData, so the created schema follows those
 * constants.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class ContactMetaData {
	
	public static final String TABLE_NAME = "contact";
	
	/**
	 * None of these names is created as a table by the statements in this class; they serve only
	 * as path segments of the URIs in ContactTableMetaData, for example contact_join in
	 * CONTENT_JOIN_URI.
	 */
	public static final String TABLE_CONTACT_JOIN="contact_join";/*用于查询(用户信息、本地电话簿联系人、电话权限、列表排序、点击联系人详情页)*/
	public static final String TABLE_CONTACT_JOIN_EQUAL="contact_join_equal";/*用于会议过滤本地电话簿联系人*/
	public static final String TABLE_CONTACT_INFO="contact_info";/*用于根据conferenceId查询会议成员（限定搜索过滤的信息)*/
	public static final String TABLE_CONTACT_FILTER="filter";/*根据enterprise和moblie判断是否存在联系人*/
	public static final String TABLE_CONTACT_ALL="contact_all";/*限定搜索过滤的信息*/
	
	/**
	 * CREATE_TABLE after this class declares 25 columns, all text, with contact_id alone as the
	 * primary key. One row exists per contact_id whatever its login_user_id, unlike the chat
	 * table's composite key, so inserting an existing contact_id fails with a constraint error
	 * unless the insert uses a conflict strategy such as replace. contact_id, enterprise_id,
	 * enterprise_number, department_id, login_user_id, state, type and is_vnet are NOT NULL and
	 * must be given on every insert.
	 */
	public static final class ContactTableMetaData implements BaseColumns
	{
		/**
		 * Not a column of the table built by CREATE_TABLE; SPECIALS is not one either, and both
		 * are only name constants here.
		 */
		public static final String SORT_NUMBER="sortNumber";/*用于获取本地电话簿联系人列表的排序*/
		
		 /*优视通用户、联系人表中的核心数据*/
         public static final String CONTACT_ID="contact_id";
	     public static final String ENTERPRISE_ID="enterprise_id";
	     public static final String ENTERPRISE_NUMBER="enterprise_number";
	     public static final String DEPARTMENT_ID="department_id";
	     public static final String DEPARTMENT_NODE="department_node";
	  
	     public static final String NICK_NAME="nickname";
	     public static final String MOBILE="mobile_phone";//最优选择号码
	     
	     public static final String LAST_UPDATE="last_update";
	     public static final String STATUS="status";//0:无效数据，1：有效数据（用于服务器提供的联系人历史信息）
	     public static final String LOCAL_PHOTO_PATH="local_photo_path";
	     public static final String REMOTE_PHOTO_URL="remote_photo_url";
	     public static final String DUTY="duty";
	     public static final String LOGIN_USER_ID="login_user_id";//login_name,user_id(非本地数据，非登录用户数据，默认为"")
	     /**
	      * Declared text and NOT NULL, so values such as -1 or 4 are stored as the strings '-1'
	      * and '4', and an insert without a type is rejected.
	      */
	     public static final String TYPE="type";//1:优视通用户,3:待邀请用户，4：电话簿，-1：临时分组
	     public static final String LOGIN_NAME="logname";//实际上就是邮箱
	     public static final String ISVNET="is_vnet";/*是否在公司网络内1公司内，0公司外*/
	     /**
	      * NOT NULL as well, so every insert needs a state even where the value is just the normal
	      * one.
	      */
	     public static final String STATE="state";/*状态，1：正常，-1:暂离*/
	     public static final String ADDRESS="address";/*地址*/
	     public static final String SEX="sex";
	     public static final String DISPLAY_NAME="display_name";/*搜索的字段*/
	     public static final String PINYIN="pinyin";/*拼音(名字)*/
	     public static final String HEADER="header";/*（头像）*/
	     public static final String SIGNATURE="signature";/*（备注）*/
	     
	     public static final String SPECIALS="specials";/*特殊联系人标志：0:服务器或本地新创建的不标，1:服务器继承来的标，2:本地转移到优视通排序列表的标*/
	     public static final String ISADMIN="isadmin";/*1:是管理员，0：不是*/
         public static final String ISDESK="isdesk";//1:是桌面用户，0：不是
	     
	     /**
	      * All six URIs share one authority; the last path segment chooses the table or query, for
	      * example /filter for CONTENT_USER_FILTER_URI and /contact_info for CONTENT_USERINFO_URI.
	      */
	     public static final Uri CONTENT_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/"+TABLE_NAME);
	     public static final Uri CONTENT_JOIN_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/"+TABLE_CONTACT_JOIN);
	     public static final Uri CONTENT_JOIN_EQUAL_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/"+TABLE_CONTACT_JOIN_EQUAL);
	     public static final Uri CONTENT_USERINFO_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/"+TABLE_CONTACT_INFO);/*会议的成员查询*/
	     public static final Uri CONTENT_USER_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/"+TABLE_CONTACT_ALL);/*用户分组，全部搜索，进入详情*/
	     public static final Uri CONTENT_USER_FILTER_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/"+TABLE_CONTACT_FILTER);
	     
	      /**
	       * Both types name only the contact table; there are no separate types for the join,
	       * info, all and filter paths.
	       */
	      public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider."+TABLE_NAME;
	      public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider."+TABLE_NAME;
	}

         //建表语句
	        public static final String CREATE_TABLE = "create table IF NOT EXISTS "+TABLE_NAME+" ("+	        		
	                 ContactTableMetaData.CONTACT_ID+" text NOT NULL"+" PRIMARY key"+","+
	                 ContactTableMetaData.ENTERPRISE_ID+" text NOT NULL, "+
	                 ContactTableMetaData.ENTERPRISE_NUMBER+" text NOT NULL"+","+
	                 ContactTableMetaData.DEPARTMENT_ID+" text NOT NULL"+","+
	                 ContactTableMetaData.DEPARTMENT_NODE+" text "+","+
	                 ContactTableMetaData.HEADER+" text"+","+
	                 
	                 ContactTableMetaData.DISPLAY_NAME+" text "+","+
	                 ContactTableMetaData.PINYIN+" text"+","+
	                 ContactTableMetaData.NICK_NAME+" text"+","+	
	                 ContactTableMetaData.MOBILE+" text"+","+	 
	                 ContactTableMetaData.ADDRESS+" text "+","+	   
	                 ContactTableMetaData.LAST_UPDATE+" text "+","+	                 
	                 ContactTableMetaData.STATUS+" text "+","+	
	                 
	                 ContactTableMetaData.REMOTE_PHOTO_URL+" text"+","+	//用户的头像地址
	                 ContactTableMetaData.LOCAL_PHOTO_PATH+" text"+","+    //下载后的本地路径
	                 ContactTableMetaData.SEX+" text"+","+  
	                 ContactTableMetaData.DUTY+" text"+" ,"+
	                 
	                 ContactTableMetaData.LOGIN_USER_ID+" text NOT NULL"+" ,"+
	                 ContactTableMetaData.STATE+"  text NOT NULL"+" ,"+
	                 ContactTableMetaData.LOGIN_NAME+" text"+","+
	                 ContactTableMetaData.TYPE+" text NOT NULL"+","+
	                 
	                 ContactTableMetaData.ISVNET+" text NOT NULL"+","+
	                 ContactTableMetaData.ISADMIN+" text"+" ,"+
	                 ContactTableMetaData.ISDESK+" text"+" ,"+
	                 
	                 
	                 ContactTableMetaData.SIGNATURE+" text"+" "
	                 
	                 +" );";
	     
	        /**
	         * Fires before each contact row is removed, so the deletes in extnum, phone, email and
	         * competence happen within the same statement as the contact delete. Unlike
	         * CREATE_TABLE it has no IF NOT EXISTS, so running it on a database that already holds
	         * contact_delete raises an SQL error, and it must run only once per database. The
	         * space-joined pieces read "CREATE TRIGGER contact_delete BEFORE DELETE ON contact FOR
	         * EACH ROW BEGIN DELETE from extnum WHERE ...".
	         */
	        public static final String CREATE_DELETE_TRIGGER="CREATE TRIGGER contact_delete"+" "+
	                "BEFORE"+" "+
	                "DELETE ON contact"+" "+
	                "FOR EACH ROW"+" "+
	                "BEGIN"+" "+
	                "DELETE from extnum WHERE contact_id=old.user_id;"+" "+
	                "DELETE from phone WHERE contact_id=old.user_id;"+" "+
	                "DELETE from email WHERE contact_id=old.user_id;"+" "+
	                "DELETE from competence WHERE contact_id=old.user_id;"+" "+
	                "END;";
}
