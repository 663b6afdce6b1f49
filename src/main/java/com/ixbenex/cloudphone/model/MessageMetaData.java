/*
 * Defines the message table schema, its content URI, a second URI for the message_info path (which
 * names no table created here) and the MIME types.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class MessageMetaData {
	public static final String TABLE_NAME = "message";
	public static final String TABLE_NAME_INFO="message_info";

	public static final class MessageTableMetaData implements BaseColumns {
		public static final String MSG_BODY = "message_body";
		public static final String GROUP_ID ="group_id";
		public static final String MSG_DATE = "message_date";
		public static final String HAS_ATTACH = "has_attachment";
		public static final String MSG_ID = "message_id";
		public static final String ISREAD = "is_read";
		public static final String MSG_SENDER = "message_sender";
		public static final String MSG_STATUS = "message_status";
		public static final String MSG_TYPE = "message_type";
		public static final String ENTERPRISE_NUMBER = "enterprise_number";
	    public static final String LOGIN_USER_ID = "login_user_id";
	    public static final String IS_REPLY="is_reply";
        public static final String UNRECEPIT_COUNT="unreceipt_count";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME);
		public static final Uri CONTENT_URI_INFO = Uri.parse("content://"
				+ "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME_INFO);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.message";

		public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.message";

		/**
		 * message_id is declared unique, so under SQLite's default conflict handling an insert
		 * whose message id already exists fails, unless the insert chooses another conflict
		 * strategy. All columns up to login_user_id must be present; is_reply and unreceipt_count
		 * are integers that may be null.
		 */
		public static final String CREATE_TABLE = "create table IF NOT EXISTS "
				+ TABLE_NAME	+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
							+ MSG_BODY   	+" text NOT NULL, "
							+ GROUP_ID		+ " text NOT NULL, "
							+ MSG_DATE    	+ " text NOT NULL, "
							+ HAS_ATTACH 	+ " integer NOT NULL, "
							+ MSG_ID    	+ " text NOT NULL unique, "
							+ ISREAD 		+" integer NOT NULL, "
							+ MSG_SENDER     + " text NOT NULL, "
							+ MSG_STATUS     + " integer NOT NULL,"
							+ MSG_TYPE     + " integer NOT NULL, "
							+ ENTERPRISE_NUMBER 		+ " text NOT NULL, "
							+ LOGIN_USER_ID 		+ " text NOT NULL, "
							+ IS_REPLY   +" integer, "
                            +UNRECEPIT_COUNT   +" integer"

							+ ")";	
	}
}
