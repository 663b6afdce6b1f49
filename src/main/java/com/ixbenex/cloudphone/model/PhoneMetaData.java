/*
 * Defines the phone table, which stores VoIP account settings and a phone value for each contact,
 * along with its content URI, MIME types and CREATE TABLE statement.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 多个手机终端数据库
 * 
 * 
 */
public class PhoneMetaData {
	public static final String TABLE_NAME = "phone";

	public static final class PhoneTableMetaData implements BaseColumns {
		public static final String CONTACT_ID = "contact_id";
		public static final String VOIP_ACCOUNTS = "voip_accounts";
		public static final String VOIP_PASSWORD = "voip_password";
		public static final String VOIP_IP = "voip_ip";
		public static final String VOIP_PORT = "voip_port";
		public static final String PHONE_LAST_UPDATE="last_update";
		public static final String PHONE_STATUS="status";

		/**
		 * The column has the same name as the table, phone.
		 */
		public static final String PHONE = "phone";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.phone";

		public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.phone";

		/**
		 * Only contact_id is required and there is no key, so one contact can have several phone
		 * rows. The port is stored as text, so numeric use needs the string converted first.
		 */
		public static final String CREATE_TABLE = "create table IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("
				+ CONTACT_ID
				+ " text NOT NULL,"
				+ VOIP_ACCOUNTS
				+ " text ,"
				+ VOIP_PASSWORD
				+ " text ,"
				+ VOIP_IP
				+ " text ,"
				+ VOIP_PORT
				+ " text ,"
				+ PHONE_LAST_UPDATE
				+ " text ,"
				+ PHONE_STATUS
				+ " text,"
				+ PHONE
				+ " text );";
	}

}
