/*
 * Defines the message_group table, which stores messages tied to a group id. It also gives content
 * URIs for that table and for two more paths, info and multi, which name no table created here.
 * The nested class supplies the column names, MIME types, the CREATE TABLE statement and the
 * default ordering.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class MessageGroupMetaData {
    public static final String TABLE_NAME = "message_group";
    public static final String TABLE_NAME_INFO = "message_group_info";
    public static final String  TABLE_NAME_MULTI="message_group_multi";

    public static final class MessageGroupTableMetaData implements BaseColumns {
        /**
         * These column names, such as body and date, differ from those of the message table, so
         * the two sets of constants cannot be used interchangeably.
         */
        public static final String MSG_BODY = "body";
        public static final String MSG_GROUP_ID = "group_id";
        public static final String MSG_DATE = "date";
        public static final String MSG_HAS_ATTACH = "has_attachment";
        public static final String MSG_ID = "msg_id";
        public static final String MSG_ISREAD = "isRead";
        public static final String MSG_SENDER_MOBLE = "sender";
        public static final String MSG_RECEIVER_MOBILE = "receiver";
        public static final String IS_SENDER = "is_sender";
        public static final String MSG_STATUS = "status";
        public static final String MSG_TYPE = "type";
        public static final String MSG_USER_ID = "user_id";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME);
        public static final Uri CONTENT_URI_INFO = Uri.parse("content://"
                + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME_INFO);

        public static final Uri CONTENT_URI_MULTI = Uri.parse("content://"
                + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME_MULTI);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.message_group";

        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.message_group";

        /**
         * _id is declared here as an autoincrementing primary key, matching BaseColumns._ID. Every
         * other column is NOT NULL, so an insert must supply all of them. msg_id has no unique
         * constraint, so the same message id can be stored in several rows.
         */
        public static final String CREATE_TABLE = "create table IF NOT EXISTS "
                + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MSG_BODY
                + " text  NOT NULL ,"
                + MSG_GROUP_ID
                + " text NOT NULL ,"
                + MSG_DATE
                + " text NOT NULL,"
                + MSG_HAS_ATTACH
                + " integer NOT NULL ,"
                + MSG_ID
                + " text NOT NULL ,"
                + MSG_ISREAD
                + " integer NOT NULL ,"
                + MSG_SENDER_MOBLE
                + " text NOT NULL, "
                + MSG_RECEIVER_MOBILE
                + " text NOT NULL, "
                + IS_SENDER
                + " integer NOT NULL, "
                + MSG_STATUS
                + " integer NOT NULL ,"
                + MSG_TYPE
                + " integer NOT NULL ,"
                + MSG_USER_ID
                + " text NOT NULL "
                + ")";

        /**
         * Sorting by the autoincrementing _id returns rows in insertion order, oldest first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

    }		
}
