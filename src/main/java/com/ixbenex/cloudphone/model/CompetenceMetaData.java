/*
 * Schema constants for a table that holds one phone-permission value per contact: its name, the
 * SQL that creates it, a content URI and MIME types, and the column names. Only contact_id is NOT
 * NULL and no primary key is declared, so the table itself does not reject a second row for the
 * same contact.
 */
package com.ixbenex.cloudphone.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class CompetenceMetaData {
	
	public static final String TABLE_NAME = "competence";
	
	public static final class CompetenceTableMetaData implements BaseColumns
	{
		 //建表语句
          public static final String CREATE_TABLE = "create table IF NOT EXISTS "
          		+TABLE_NAME+" ("+                       
                  CompetenceTableMetaData.CONTACT_ID+" text NOT NULL"+" ,"+
                  CompetenceTableMetaData.PHONE_PERMISSION+" text"+" ,"+                
                  CompetenceTableMetaData.LAST_UPDATE+" text"+" ,"+
                  CompetenceTableMetaData.STATUS+" text"+" );";
                               
          public static final Uri CONTENT_URI = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/"+TABLE_NAME);
          public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider."+TABLE_NAME;
          public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider."+TABLE_NAME;
          
          public static final String CONTACT_ID="contact_id";/*区分联系人,是否属于登录用户分组*/
          /**
           * Declared text, so the 0 and 1 flags come back as the strings '0' and '1'.
           */
          public static final String PHONE_PERMISSION="phonepermissions";/*0:没有权限，1：有权限*/
          public static final String LAST_UPDATE="last_update";
          public static final String STATUS="status";/*备用*/
	}
	
}
