/*
 * Names the email SQLite table, its content URI, its MIME types and columns, and the statement
 * that creates it.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 邮箱
 */
public class EmailMetaData {

    public static final String TABLE_NAME = "email";

    public static final class EmailTableMetaData implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + TABLE_NAME);


        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider."
                + TABLE_NAME;

        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider."
                + TABLE_NAME;

        public static final String CONTACT_ID = "contact_id";

        public static final String LAST_UPDATE = "last_update";

        public static final String STATUS = "status";

        public static final String EMAIL = "email";
        
        /**
         * Has no primary key or unique constraint, so one contact_id may have several email rows.
         * Each such row yields a separate row for that contact in the contact view's left join on
         * contact_id.
         */
        public final static String CREATE_TABLE = "create table IF NOT EXISTS email (contact_id text  NOT NULL,last_update text,status text,email text );" ;
    }
    
   
}
