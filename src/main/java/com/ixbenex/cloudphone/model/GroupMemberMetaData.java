/*
 * Defines the names, URIs and CREATE TABLE statement for the table that links user phone numbers
 * to group ids.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 群组成员数据库
 * 
 * 
 */
public class GroupMemberMetaData {
    public static final String TABLE_NAME = "group_member";
    public static final String CROUP_MEMBER_INFO = "group_member_info";

    public static final class GroupMemberTableMetaData implements BaseColumns {
        public static final String USER_PHONE = "user_phone";
        public static final String GROUP_ID="group_id";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME);
        /**
         * Points at the group_member_info path, which names no table created here.
         */
        public static final Uri MEMBER_INFO_CONTENT_URI = Uri.parse("content://"
        		 + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + CROUP_MEMBER_INFO);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.group_member";

        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.group_member";

        /**
         * Both columns are required, but there is no key or unique constraint, so the same phone
         * and group pair can be inserted more than once.
         */
        public static final String CREATE_TABLE = "create table IF NOT EXISTS "
                + TABLE_NAME
                + " ("
                + USER_PHONE
                + " text NOT NULL  ,"
                + GROUP_ID
                + " text NOT NULL "
                + ")";
    }

}
