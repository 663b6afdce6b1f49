/*
 * Names, SQL schema, content URIs and MIME types for the attachment table, kept as constants so
 * every use of a column shares one spelling. The nested class implements BaseColumns, so it also
 * inherits the _ID and _COUNT names.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class AttachmentMetaData {

	/** 表名 */
	public static final String TABLE_NAME = "attachment";

	public static final String TABLE_NAME_INFO = "attachment_info";

	public static final class AttachmentTableMetaData implements BaseColumns {

		/**
		 * The column constants are declared below, but they are compile-time string constants, so
		 * this concatenation is folded at compile time and sees their values rather than null. IF
		 * NOT EXISTS makes running it again harmless but leaves an existing table's columns
		 * unchanged. attachment_id is the text primary key, so a second row with the same id is
		 * rejected.
		 */
		public static final String CREATE_TABLE = "create table IF NOT EXISTS " + TABLE_NAME
				+ " ("
				+ AttachmentTableMetaData.ATTACH_GROUP_ID + " text  NOT NULL ,"
				+ AttachmentTableMetaData.ATTACH_FILE_NAME + " text ,"
				+ AttachmentTableMetaData.ATTACH_FILE_SIZE + " text ,"
				+ AttachmentTableMetaData.ATTACH_ID + " text NOT NULL PRIMARY KEY,"
				+ AttachmentTableMetaData.ATTACH_LOCAL_FILE_PATH + " text ,"
				+ AttachmentTableMetaData.ATTACH_MSG_ID + " text NOT NULL, "
				+ AttachmentTableMetaData.ATTACH_NET_FILE_PATH + " text ,"
				+ AttachmentTableMetaData.ATTACH_SEND_TIME + " text NOT NULL ,"
				+ AttachmentTableMetaData.ATTACH_USER_ID + " text NOT NULL , "
				+ AttachmentTableMetaData.ATTACH_STATUS + " integer NOT NULL, "
				+ AttachmentTableMetaData.ATTACH_TYPE + " integer NOT NULL ,"
				+ AttachmentTableMetaData.ATTACH_FILE_TYPE + " integer ,"
				+ AttachmentTableMetaData.ATTACH_SUFFIX_NAME + " text ,"
				+ AttachmentTableMetaData.ATTACH_CALOUD_USER_ID + " text "
				+ ")";

		public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

		/**
		 * Both URIs use the same provider authority and differ only in their last path segment,
		 * attachment or attachment_info.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider"
				+ "/" + TABLE_NAME);

		public static final Uri CONTENT_URI_INFO = Uri.parse("content://"
				+ "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider"
				+ "/" + TABLE_NAME_INFO);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.attachment";

		public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.attachment";

		public static final String ATTACH_USER_ID = "user_id";

		public static final String ATTACH_SEND_TIME = "send_time";

		public static final String ATTACH_NET_FILE_PATH = "net_file_path";

		public static final String ATTACH_MSG_ID = "msg_id";

		public static final String ATTACH_LOCAL_FILE_PATH = "local_file_path";

		public static final String ATTACH_ID = "attachment_id";

		public static final String ATTACH_FILE_SIZE = "file_size";

		public static final String ATTACH_FILE_NAME = "file_name";

		public static final String ATTACH_GROUP_ID = "group_id";

		public static final String ATTACH_STATUS = "status";

		public static final String ATTACH_TYPE = "type";

		public static final String ATTACH_FILE_TYPE = "file_type";

		public static final String ATTACH_SUFFIX_NAME = "suffixname";

		public static final String ATTACH_CALOUD_USER_ID = "cloud_user_id";
		
	}

}
