/*
 * Describes the SQLite table and content-provider endpoint for notice chats, keyed by group id,
 * with a snippet, date, message and unread counts, title, read flag, type and user id. The outer
 * class holds the table name. The nested class adds the URI, MIME types, column names and the
 * CREATE TABLE statement built from those same constants.
 */
package com.ixbenex.cloudphone.db.metadata;

import android.net.Uri;
import android.provider.BaseColumns;

public class NoticeChatMetaData {

    public static final String TABLE_NAME = "notice_chat";

    public static final class NoticeChatTableMetaData implements BaseColumns{


        /**
         * Its last path segment matches TABLE_NAME.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/notice_chat");

        /**
         * Directory type for multi-row cursors; CONTENT_TYPE_ITEM is the single-row form,
         * following Android's cursor.dir and cursor.item convention.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.nchat";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.nchat";


        /**
         * This column is the table's primary key, so each group id can occupy at most one row.
         */
        public static final String NOTICE_GROUP_ID = "group_id";
        public static final String NOTICE_CHAT_SNIPET = "snippet";
        public static final String NOTICE_CHAT_DATE = "date";
        public static final String NOTICE_CHAT_COUNT = "message_count";
        public static final String NOTICE_CHAT_NEW_MSG_COUNT = "new_msg_count";
        public static final String NOTICE_CHAT_TITLE = "chat_title";
        public static final String NOTICE_CHAT_ISREAD = "isRead";
        public static final String NOTICE_CHAT_TYPE = "type";
        public static final String NOTICE_LOGIN__USER_ID = "user_id";

        public static final String DEFAULT_SORT_ORDER = "_id ASC";


        /**
         * IF NOT EXISTS turns a rerun into a no-op when the table is already present; all nine
         * columns are NOT NULL, so every insert must supply each value.
         */
        public static final String CREATE_TABLE = "CREATE TABLE if not exists "+TABLE_NAME
                + " ("+NOTICE_GROUP_ID+" text NOT NULL PRIMARY KEY,"
                + NOTICE_CHAT_COUNT +" INTEGER NOT NULL,"
                + NOTICE_CHAT_DATE+" text NOT NULL,"
                + NOTICE_CHAT_NEW_MSG_COUNT +" INTEGER NOT NULL,"
                + NOTICE_CHAT_SNIPET +" text NOT NULL,"
                + NOTICE_CHAT_ISREAD+" INTEGER  NOT NULL ,"
                + NOTICE_CHAT_TYPE+" INTEGER NOT NULL ,"
                + NOTICE_CHAT_TITLE+" TEXT not null,"
                + NOTICE_LOGIN__USER_ID+" TEXT NOT NULL);"
                ;




    }
}
