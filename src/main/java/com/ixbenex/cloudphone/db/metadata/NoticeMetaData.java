/*
 * Describes the SQLite table and content-provider endpoint for individual notice messages. The
 * outer class holds the table name. The nested class adds the URI, MIME types, column names and a
 * CREATE TABLE statement built from those constants. Each row is one message, keyed by notice id,
 * with its group id, owning user, date, body, sender, receiver and flags.
 */
package com.ixbenex.cloudphone.db.metadata;

import android.net.Uri;
import android.provider.BaseColumns;

public class NoticeMetaData {

    public static final String TABLE_NAME = "notice";

    public static final class NoticeMetaTableData implements BaseColumns{

        /**
         * Its last path segment matches TABLE_NAME.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/notice");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.notice_msg";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.notice_msg";


        /**
         * Same column name as the notice_chat primary key, but here it is not unique, so many
         * messages can carry one group id.
         */
        public static final String NOTICE_GROUP_ID = "group_id";
        /**
         * The table's primary key, so a repeated notice id cannot be stored twice.
         */
        public static final String NOTICE_ID = "notice_id";
        public static final String NOTICE_LOGIN_USER_ID = "user_id";
        public static final String NOTICE_BODY = "body";
        public static final String NOTICE_DATE = "date";
        public static final String NOTICE_ISREAD = "isRead";
        public static final String NOTICE_STATUS = "status";
        public static final String NOTICE_TYPE = "type";
        public static final String NOTICE_HAS_ATTACH = "has_attachment";

        public static final String NOTICE_SENDER_MOBLE = "sender";
        public static final String NOTICE_RECEIVER_MOBILE = "receiver";
        /**
         * Integer flag telling whether the stored user sent this notice.
         */
        public static final String NOTICE_IS_SENDER = "is_sender";

        /**
         * _id is the name BaseColumns declares.
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";



        /**
         * Of twelve columns, isRead, status, type and has_attachment may be null; the other eight
         * are NOT NULL and must be given on insert.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME
                +" (" +NOTICE_GROUP_ID+" text NOT NULL ,"
                +NOTICE_ID+" text NOT NULL PRIMARY KEY,"
                +NOTICE_LOGIN_USER_ID+" text NOT NULL,"
                +NOTICE_DATE+" text NOT NULL ,"
                +NOTICE_ISREAD+" INTEGER ,"
                +NOTICE_STATUS+" INTEGER,"
                +NOTICE_BODY+" TEXT not null,"
                +NOTICE_TYPE+" INTEGER,"
                +NOTICE_HAS_ATTACH+" INTEGER,"
                +NOTICE_SENDER_MOBLE+" TEXT NOT NULL,"
                +NOTICE_RECEIVER_MOBILE+" TEXT NOT NULL,"
                +NOTICE_IS_SENDER+" INTEGER NOT NULL);"

                ;



    }

}
