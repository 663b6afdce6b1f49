/*
 * Defines the login table's name, columns, content URI, MIME types and CREATE TABLE statement.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 登录数据库
 * 
 * 
 */
public class LoginMetaData {
    public static final String TABLE_NAME = "login";

    public static final class LoginTableMetaData implements BaseColumns {
        public static final String LOGIN_USER_ID = "login_user_id";
        public static final String ENTERPRISE_ID = "enterprise_id";
        public static final String MD5_PWD = "md5_pwd";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.login";

        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.login";

        /**
         * login_user_id is the primary key, so each user has at most one row. enterprise_id is
         * required, and md5_pwd may be null, which leaves a row with no stored password value.
         */
        public static final String CREATE_TABLE = "create table IF NOT EXISTS "
                + TABLE_NAME
                + " ("
                + LOGIN_USER_ID
                + " text NOT NULL PRIMARY key ,"
                + ENTERPRISE_ID
                + " text  NOT NULL,"
                + MD5_PWD
                + " text  "
                + ")";

    }
}
