/*
 * Declares the schema strings for the extnum table, which keeps per-contact call restriction
 * settings and an outside-call time window, all as text columns. The nested class gathers the
 * column names, the content URI, the MIME types and the CREATE_TABLE statement built from those
 * names.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class ExtNumMetaData {
    public static final String TABLE_NAME = "extnum";

    public static final class ExtNumTableMetaData implements BaseColumns {
        public static final String CONTACT_ID = "contact_id";
        public static final String CALLRESTRICT = "callrestrict";
        public static final String PATTERN = "pattern";
        public static final String OUTSIDE_RESTRICT = "outsiderestrict";
        public static final String OUTSIDE_TIME_RESTRICT = "outsidetimerestrict";
        public static final String LAST_UPDATE = "last_update";
        public static final String STATUS = "status";
        /**
         * The start and end of the outside-call window are split into separate hour and minute
         * columns, each stored as text, so any numeric comparison needs the strings converted
         * first.
         */
        public static final String OUTSIDE_START_HOUR = "outsidestarthour";
        public static final String OUTSIDE_START_MINUTE = "outsidestartminute";
        public static final String OUTSIDE_END_HOUR = "outsideendhour";
        public static final String OUTSIDE_END_MINUTE = "outsideendminute";
        public static final String VALIDITYSTART= "validitystart";
        public static final String VALIDITYEND= "validityend";
        public static final String  OUTSIDE_MINUTE= "outsideminute";
        public static final String  FREEMEAL= "freemeal";
        public static final String  DIRECT_NUM= "direct_number";
        public static final String  EXT_NUM= "ext_number";

        /**
         * Joins the shared provider authority with the path segment extnum.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.extnum";

        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.extnum";

        /**
         * Only contact_id is NOT NULL, and there is no primary key or unique constraint, so one
         * contact may have several rows and any other column may be empty. The trailing semicolon
         * is accepted by SQLite when the string is run as a single statement.
         */
        public static final String CREATE_TABLE = "create table IF NOT EXISTS "
                + TABLE_NAME
                + " ("
                + CONTACT_ID
                + " text NOT NULL,"
                + CALLRESTRICT
                + " text ,"
                + PATTERN
                + " text ,"
                + OUTSIDE_RESTRICT
                + " text ,"
                + OUTSIDE_TIME_RESTRICT
                + " text ,"
                + LAST_UPDATE
                + " text  ,"
                + STATUS
                + " text  ,"
                + OUTSIDE_START_HOUR
                + " text ,"
                + OUTSIDE_START_MINUTE
                + " text ,"
                + OUTSIDE_END_HOUR
                + " text ,"
                + OUTSIDE_END_MINUTE
                + " text ,"
                + VALIDITYSTART
                + " text ,"
                + VALIDITYEND
                + " text ,"
                +OUTSIDE_MINUTE
                +" text ,"
                +FREEMEAL
                +" text ,"
                +DIRECT_NUM
                +" text ,"
                +EXT_NUM
                + " text );";
        
    }

}
