/*
 * Defines the groups table schema, its content URI and its MIME types. Each row records a group's
 * creator, creation date, name, type and status, plus the enterprise number and login user id it
 * belongs to.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class GroupMetaData{
    /**
     * GROUP is an SQL keyword, so a bare table name group would need quoting, while groups does
     * not.
     */
    public static final String TABLE_NAME = "groups";

    public static final class WorkGroupTableMetaData implements BaseColumns {
        public static final String GROUP_ID = "group_id";
        public static final String CREATE_USER = "create_user";
        public static final String CREATE_DATE = "create_date";
        public static final String GROUP_NAME = "group_name";
        public static final String GROUP_TYPE = "group_type";
        public static final String MODIFY_NAME = "modify_name";
        public static final String STATUS = "status";
        public static final String ISSERVICE = "isservice";
        public static final String ENTERPRISE_NUMBER = "enterprise_number";
        public static final String LOGIN_USER_ID = "login_user_id";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.groups";

        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.groups";

        /**
         * The composite primary key on group_id, login_user_id and enterprise_number lets the same
         * group id be stored once for each login user and enterprise pair, and a repeated triple
         * is rejected. group_type and status are integers and must be present, while modify_name
         * and isservice may be null.
         */
        public static final String CREATE_TABLE = "create table IF NOT EXISTS "
                + TABLE_NAME
                + " ( "
                + GROUP_ID
                + " text NOT NULL  ,"
                + CREATE_USER
                + " text NOT NULL,"
                + CREATE_DATE
                + " text NOT NULL,"
                + GROUP_NAME
                + " text NOT NULL,"
                + GROUP_TYPE
                + " integer NOT NULL,"
                + MODIFY_NAME
                + " text ,"
                + ISSERVICE
                + " text ,"
                + STATUS
                + " integer not null ,"
                + ENTERPRISE_NUMBER
                + " text NOT NULL,"
                + LOGIN_USER_ID
                + " text NOT NULL , constraint group_key primary key(" + GROUP_ID
                + "," + LOGIN_USER_ID + "," + ENTERPRISE_NUMBER + ") )";

    }
}
