/*
 * Holds the table name, column names, content URIs, MIME type strings and CREATE TABLE statement
 * for the stored enterprise records, so database setup and content-provider queries share one set
 * of string constants. The nested class builds CREATE_TABLE and both of its URIs from these column
 * names and from the two outer names.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 企业数据库
 * 
 * 
 */
public class EnterpriseMetaData {
    public static final String TABLE_NAME = "enterprise";
    /**
     * Used only as the last path segment of CONTENT_FirstDept_URI; CREATE_TABLE creates no table
     * by this name.
     */
    public final static String FIRST_DEPT = "firstdept";

    public static final class EnterpriseTableMetaData implements BaseColumns {
        public static final String ENTERPRISE_ID = "enterprise_id";
        public static final String FULL_NAME = "full_name";
        public static final String SHORT_NAME = "short_name";
        public static final String OPEN_TIME = "open_time";
        public static final String OPEN_STATE = "open_state";
        public static final String LAST_UPDATE = "last_update";
        public static final String STATUS = "status";
        public static final String LOGIN_USER_ID = "login_user_id";
        public static final String ENTERPRISE_NUMBER = "enterprise_number";
        public static final String SWITCHBOARD = "switchboard";
        public static final String DESCRIPTION = "enterprise_description";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.enterprise";

        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.factoryenterprise";

        /**
         * Rows are keyed by enterprise_id, so inserting a second row with the same id fails the
         * primary key. full_name, open_state, login_user_id, enterprise_number and switchboard
         * must be non-null; the other columns may be null.
         */
        public static final String CREATE_TABLE = "create table IF NOT EXISTS "
                + TABLE_NAME
                + " ("
                + ENTERPRISE_ID
                + " text NOT NULL PRIMARY key ,"
                + FULL_NAME
                + " text NOT NULL,"
                + SHORT_NAME
                + " text ,"
                + OPEN_TIME
                + " text ,"
                + OPEN_STATE
                + " integer  NOT NULL,"
                + LAST_UPDATE
                + " text ,"
                + STATUS
                + " text ,"
                + LOGIN_USER_ID
                + " text  NOT NULL,"
                + ENTERPRISE_NUMBER
                + " text  NOT NULL,"
                + SWITCHBOARD
                + " text NOT NULL,"
                + DESCRIPTION
                + " text)";
        public static final Uri CONTENT_FirstDept_URI = Uri
                .parse("content://" + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + FIRST_DEPT);
    }

}
