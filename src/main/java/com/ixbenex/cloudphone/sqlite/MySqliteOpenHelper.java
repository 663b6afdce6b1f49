/*
 * Defines the app's local SQLite schema and gives shared access to it through one lazily built
 * helper. getInstance creates the helper once and records the latest Context, which clearAllDatas
 * later needs to reach the stored data. onCreate builds every table, the contact_delete trigger, a
 * conference_member index and the contactInfo view. It then applies the version-3 changes by
 * calling onUpgrade itself, so a fresh database and an upgraded one end with the same columns.
 * clearAllDatas empties the data table by table, with the trigger out of the way meanwhile.
 */
package com.ixbenex.cloudphone.sqlite;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixbenex.cloudphone.contentprovider.ConferenceData;
import com.ixbenex.cloudphone.contentprovider.ConferenceMemberData;
import com.ixbenex.cloudphone.contentprovider.DatabaseManager;
import com.ixbenex.cloudphone.contentprovider.FeedBackData;
import com.ixbenex.cloudphone.db.metadata.NoticeChatMetaData;
import com.ixbenex.cloudphone.db.metadata.NoticeMetaData;
import com.ixbenex.cloudphone.model.AttachmentMetaData;
import com.ixbenex.cloudphone.model.CallLogMetaData;
import com.ixbenex.cloudphone.model.ChatMetaData;
import com.ixbenex.cloudphone.model.CompetenceMetaData;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.DepartMetaData;
import com.ixbenex.cloudphone.model.EmailMetaData;
import com.ixbenex.cloudphone.model.EnterpriseMetaData;
import com.ixbenex.cloudphone.model.ExtNumMetaData;
import com.ixbenex.cloudphone.model.GroupMemberMetaData;
import com.ixbenex.cloudphone.model.GroupMetaData;
import com.ixbenex.cloudphone.model.LoginMetaData;
import com.ixbenex.cloudphone.model.MessageGroupMetaData;
import com.ixbenex.cloudphone.model.MessageMetaData;
import com.ixbenex.cloudphone.model.PhoneMetaData;

public class MySqliteOpenHelper extends DatabaseManager {
	/**
	 * Every constructor call passes this name to the base class, whatever name the caller gives.
	 */
	public static final String DBNAME = "cloudphone.db";
	/**
	 * Schema version handed to the base class; onUpgrade's only branch runs for old versions below
	 * this value of 3, and onCreate passes it as the target.
	 */
	private static final int VERSION = 3;
	/**
	 * volatile so that a thread seeing a non-null reference outside the lock also sees a fully
	 * built helper, which the double-checked locking in getInstance relies on.
	 */
	private static volatile MySqliteOpenHelper instance = null;
	/**
	 * Replaced on every getInstance call, so clearAllDatas works with the Context from the most
	 * recent call, not the first one; dispose leaves it set.
	 */
	private static Context sContext;
	private final static String TAG = MySqliteOpenHelper.class.getSimpleName();
	/**
	 * The contact_delete trigger, after CREATE TRIGGER: deleting a contact row first removes its
	 * extnum, phone, email and competence rows with the same contact_id.
	 */
	private static final String CONTACT_DELETE_TRIGGER = "contact_delete BEFORE DELETE ON contact" +
			" " +
			"FOR EACH ROW BEGIN" +
			" DELETE from extnum WHERE contact_id=old.contact_id;" +
			" DELETE from phone WHERE contact_id=old.contact_id;" +
			" DELETE from email WHERE contact_id=old.contact_id;" +
			" DELETE from competence WHERE contact_id=old.contact_id;"+
			" END;";
	/**
	 * The name and version parameters are not forwarded: the base class always receives DBNAME and
	 * VERSION, so every instance targets cloudphone.db at version 3.
	 */
	public MySqliteOpenHelper(Context context, String name, int version) {
		super(context, DBNAME, VERSION);
	}

	/**
	 * Returns the single shared helper, building it on first use. Only the first call's context
	 * reaches the constructor; later calls just replace sContext.
	 */
	public static MySqliteOpenHelper getInstance(Context context){
		// Unlocked fast path: once the helper exists, callers skip the monitor entirely.
		if(instance == null){
			synchronized(MySqliteOpenHelper.class){
				// Checked again under the lock because another thread may have built the helper
				// between the first test and getting the monitor; without this second check, two
				// helpers could be created.
				if(instance == null){
					instance = new MySqliteOpenHelper(context, DBNAME, VERSION);
				}
			}
		}
		// Runs on every call, including when the helper already existed. Passing null here leaves
		// sContext null, and clearAllDatas then fails when it asks that context for a
		// ContentResolver.
		sContext = context;
		return instance;
	}
	
	/**
	 * Only clears the static reference, so the next getInstance builds a fresh helper; this object
	 * and sContext are left as they are.
	 */
	public void dispose(){
		instance = null;
	}
	
	/**
	 * Deletes go through the ContentResolver, one table URI at a time, rather than straight SQL.
	 * Only the trigger is dropped, and made again after the deletes, directly on the database.
	 */
	public void clearAllDatas(){
		Log.d("SHLF-XXXX","clearAllDatas....");
		// The trigger is dropped first so that deleting contact rows in the next steps does not
		// fire cascading deletes into extnum, phone, email and competence; those tables are
		// emptied through their own URIs below anyway. This needs an earlier getInstance call with
		// a non-null Context.
		getInstance(sContext).getWritableDatabase().execSQL("drop trigger if exists contact_delete");
		ContentResolver cr = sContext.getContentResolver();
		// Contact goes first, while no trigger is in place; the other deletes follow in the listed
		// order, each passing no selection and no selection arguments.
		cr.delete(ContactMetaData.ContactTableMetaData.CONTENT_URI, null, null);
		cr.delete(EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI, null, null);
		cr.delete(DepartMetaData.DepartTableMetaData.CONTENT_URI, null, null);
		cr.delete(LoginMetaData.LoginTableMetaData.CONTENT_URI, null, null);
		cr.delete(ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, null, null);
		cr.delete(PhoneMetaData.PhoneTableMetaData.CONTENT_URI, null, null);
		cr.delete(EmailMetaData.EmailTableMetaData.CONTENT_URI, null, null);
		cr.delete(GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null, null);
		cr.delete(GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, null, null);
		cr.delete(ChatMetaData.ChatTableMetaData.CONTENT_URI, null, null);
		cr.delete(NoticeChatMetaData.NoticeChatTableMetaData.CONTENT_URI, null, null);
		cr.delete(MessageMetaData.MessageTableMetaData.CONTENT_URI, null, null);
		cr.delete(AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, null, null);
		cr.delete(CompetenceMetaData.CompetenceTableMetaData.CONTENT_URI, null, null);
		cr.delete(CallLogMetaData.CallLogTableMetaData.CONTENT_URI, null, null);
		cr.delete(NoticeMetaData.NoticeMetaTableData.CONTENT_URI,null,null);
		cr.delete(ConferenceData.ConferenceMetaData.CONTENT_URI,  null,  null);
		cr.delete(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, null, null);
		cr.delete(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, null, null);
		cr.delete(FeedBackData.CONTENT_URI, null, null);
		cr.delete(MessageGroupMetaData.MessageGroupTableMetaData.CONTENT_URI, null, null);
		// Restores the trigger, and IF NOT EXISTS keeps this from failing if one is already
		// present. If any delete above throws, this line is never reached, and contact deletes
		// stay uncascaded until a later clearAllDatas call completes.
		getInstance(sContext).getWritableDatabase().execSQL("CREATE TRIGGER IF NOT EXISTS " + CONTACT_DELETE_TRIGGER);
		
	}

	/**
	 * Creates the whole schema in one pass. Every table uses IF NOT EXISTS, but the trigger and
	 * the conferenceindex index do not, so those two statements throw if their objects already
	 * exist. The groups and chat tables use a composite key of group_id, login_user_id and
	 * enterprise_number, so one group id can appear once per user and enterprise.
	 * message.message_id is unique, so inserting a repeated id fails. extnum, phone, email,
	 * competence and group_member declare no key, so they accept duplicate rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// contact is keyed by contact_id alone; extnum, phone, email and competence refer to it
		// only through their own contact_id text column, with no declared foreign key.
		Log.d(TAG, "onCreate()...");
		// 联系人表
		db.execSQL("create table IF NOT EXISTS contact (" +
				"contact_id text NOT NULL PRIMARY key," +
				"enterprise_id text NOT NULL, " +
				"enterprise_number text NOT NULL," +
				"department_id text NOT NULL," +
				"department_node text ," +
				"header text," +
				"display_name text ," +
				"pinyin text," +

				"nickname text," +
				"mobile_phone text," +
				"address text ," +
				
				"last_update text ," +
				"status text ," +

				"remote_photo_url text," +
				"local_photo_path text," +

				"sex text," +
				"duty text ," +

				"login_user_id text NOT NULL ," +
				"state  text NOT NULL ," +
				"logname text," +
				"type text NOT NULL," +
				"is_vnet text NOT NULL," +
				"isadmin text ," +
				"isdesk text ," +
				"signature text " +

				" );");

		// Created right after the contact table it watches, so any contact row deleted from then
		// on also clears matching rows in the four detail tables. Plain CREATE TRIGGER is used
		// here, whereas clearAllDatas adds IF NOT EXISTS when it rebuilds the trigger.
		db.execSQL("CREATE TRIGGER " + CONTACT_DELETE_TRIGGER);

		// 公司信息表
		db.execSQL("create table IF NOT EXISTS enterprise ("+
				"enterprise_id text NOT NULL PRIMARY key ," +
				"full_name text NOT NULL," +
				"short_name text ," +
				"open_time text ," +
				"open_state integer  NOT NULL," +
				
				"last_update text ," +
				"status text ," +
				
				"login_user_id text  NOT NULL," +
				"enterprise_number text  NOT NULL," +
				"switchboard text NOT NULL," +
				"enterprise_description text" +
				
				")"

		);
		
		// 部门信息表
		db.execSQL("create table IF NOT EXISTS department (" +
				"department_id text NOT NULL PRIMARY key," +
				"enterprise_id text NOT NULL," +
				"department_name text NOT NULL," +
				"superior_id text NOT NULL," +
				"last_update text ," +
				"status text," +
				"department_node text " +
				
				")" 
				
				);



		// 登录信息表
		db.execSQL("create table IF NOT EXISTS login ("+
				"login_user_id text NOT NULL PRIMARY key ," +
				
				"enterprise_id text  NOT NULL," +
				
				"md5_pwd text  " +

				")"
				
				);

		
		// 扩展号表
		db.execSQL("create table IF NOT EXISTS extnum (" +
				"contact_id text NOT NULL," +
				"callrestrict text ," +
				"pattern text ," +
				"outsiderestrict text ," +
				"outsidetimerestrict text ," +
				
				"last_update text  ," +
				"status text  ," +
				"outsidestarthour text ," +
				"outsidestartminute text ," +
				"outsideendhour text ," +
				"outsideendminute text ," +
				"validitystart text ," +
				"validityend text ," +
				"outsideminute text ," +
				"freemeal text ," +
				"direct_number text ," +
				"ext_number text " +
				 
				");"
				);
		
		// 电话信息表
		db.execSQL("create table IF NOT EXISTS phone ("+
				"contact_id text NOT NULL," +
				"voip_accounts text ," +
				"voip_password text ," +
				"voip_ip text ," +
				"voip_port text ," +
				
				"last_update text ," +
				"status text," +
				"phone text " +
				");"
				
				);
		
		// 邮箱信息表
		db.execSQL("create table IF NOT EXISTS email ("+
				"contact_id text " + " NOT NULL," +
				
				"last_update text," +
				"status text," +
				"email text " +
				");"
				
				
				);
		
		// 群组表
		db.execSQL("create table IF NOT EXISTS groups ("+
				" group_id text NOT NULL  ," +
				"create_user text NOT NULL," +
				"create_date text NOT NULL," +
				
				"group_name text NOT NULL," +
				"group_type integer NOT NULL," +
				"modify_name text ," +
				
				"isservice text ," +
				"status integer not null ," +
				"enterprise_number text NOT NULL," +
				"login_user_id text NOT NULL , " +

				"constraint group_key primary key(group_id," +
				"login_user_id," +
				"enterprise_number" +
					")"+

				" )");
		
		// 群组成员表
		db.execSQL("create table IF NOT EXISTS group_member ("+
				"user_phone text NOT NULL  ," +
				"group_id text NOT NULL " +

				")"

				);

		// 消息列表
		db.execSQL("create table IF NOT EXISTS chat ("+

				"group_id text NOT NULL ," +
				"last_message_date text  ," +
				"unread_count integer NOT NULL ," +
				"last_message_body text , " +
				
				"isRead integer , " +
				"is_group integer" + " NOT NULL, " +
				
				"chat_title text" + " , " +
				"draft_body text" + ", " +
				"groupType integer NOT NULL , " +
				"chat_status text , " +
				"is_name_modified text , " +
				
				"login_user_id text NOT NULL ," +
				"enterprise_number text NOT NULL ," +
				
				"draft_date text , " +
				"constraint chat_key primary key(group_id,login_user_id,"
				+"enterprise_number" +
				")"+

				" )" );


		// 公告聊天表
		db.execSQL("CREATE TABLE if not exists notice_chat (" +
				"group_id text NOT NULL PRIMARY KEY," +
				"message_count INTEGER NOT NULL," +
				"date text NOT NULL," +
				"new_msg_count INTEGER NOT NULL," +
				"snippet text NOT NULL," +
				"isRead INTEGER  NOT NULL ," +
				"type INTEGER NOT NULL ," +
				"chat_title TEXT not null," +
				"user_id TEXT NOT NULL" +
				
				");"
				
				);


		// 消息表
		db.execSQL("create table IF NOT EXISTS message ("  +


				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"message_body text NOT NULL, " +
				
				"group_id text NOT NULL, " +
				"message_date text NOT NULL, " +
				"has_attachment integer NOT NULL, " +
				
				"message_id text NOT NULL unique, " +
				"is_read integer NOT NULL, " +
				"message_sender text NOT NULL, " +
				
				"message_status integer NOT NULL," +
				"message_type integer NOT NULL, " +
				"enterprise_number text NOT NULL, " +
				
				"login_user_id text NOT NULL, " +
				"is_reply integer, " +
				"unreceipt_count integer" +

				")");

		
		// 附件信息表
		db.execSQL("create table IF NOT EXISTS attachment ("+
				"group_id text  NOT NULL ," +
				"file_name text ," +
				"file_size text ," +
				"attachment_id text NOT NULL PRIMARY KEY," +
				"local_file_path text ," +
				"msg_id text NOT NULL, " +
				"net_file_path text ," +
				"send_time text NOT NULL ," +
				"user_id text NOT NULL , " +
				"status integer NOT NULL, " +
				"type integer NOT NULL ," +
				
				"file_type integer ," +
				"suffixname text ," +
				
				
				"cloud_user_id text " +
				")");


		// 权限信息表
		db.execSQL("create table IF NOT EXISTS competence ("+
				"contact_id text NOT NULL ," +
				"phonepermissions text ," +
				
				"last_update text ," +
				"status text " +
				");"
				);
		
		
		// 通话记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS calllog (" +
				
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"enterprise_id TEXT  NOT NULL," +
				"person_id TEXT  NOT NULL ," +
						
				"name TEXT," +
				"number TEXT  NOT NULL ," +
						
				"call_date LONG  NOT NULL ," +
				"duration INTEGER," +
						
				"come_from_type INTEGER NOT NULL ," +
				"number_type INTEGER," +
				
				"call_type INTEGER  NOT NULL, " +
				"login_user_id text NOT NULL ," +
				
				"call_state TEXT ," +
				"depart TEXT " +
						
				");"
				
				);

		
		// 公告表
		db.execSQL("CREATE TABLE IF NOT EXISTS notice (" +
				"group_id text NOT NULL ," +
				"notice_id text NOT NULL PRIMARY KEY," +
				"user_id text NOT NULL," +
				
				"date text NOT NULL ," +
				"isRead INTEGER ," +
				"status INTEGER," +
					
				"body TEXT not null," +
				"type INTEGER," +
				"has_attachment INTEGER," +
				
				"sender TEXT NOT NULL," +
				"receiver TEXT NOT NULL," +
				
				"is_sender INTEGER NOT NULL" +
				");"
						
				);
		
		// 会议表
		db.execSQL("create table IF NOT EXISTS conference ("+
		"conference_id text PRIMARY key not null ," +
		"type integer not null," +
		"theme text not null," +
		"expect_contact_count integer," +
		"expect_time long," +
		"start_time long   ," +
		
		"end_time long," +
		"create_time long  not null  default 0," +
		"total_time integer   default 0 ," +
		
		"state integer  not null," +
		"send_message integer  not null default 0," +
		"auto_call text  not null default 0 ," +
		"conference_note text," +
		
		"login_user_id text not null ," +
		"enterprise_id text not null ," +
		"remark1 text," +
		"remark2 text" +
				
		")" 
	);
		
		
		
		
		// 会议成员表
		db.execSQL("create table IF NOT EXISTS conference_member (" +
		"_id integer PRIMARY key AUTOINCREMENT," +
		"conference_id text not null ," +
		"member_id text not null ," +
		"member_number text not null ," +
		"come_from_type integer not null," +
		"role integer not null ," +
				
		"remark1 text," +
		"remark2 text" +
		         ", FOREIGN KEY(conference_id) REFERENCES " +
		 			"conference(conference_id)" +
		")"  ); 
		
		// Indexes conference_member by conference_id, the column that links members to a
		// conference row. It has no IF NOT EXISTS, so running onCreate against a database that
		// already has this index throws.
		db.execSQL("CREATE INDEX conferenceindex ON conference_member(" +
				"conference_id)");
		// From here the statements run in order: message_group, feedback, then the contactInfo
		// view. The view LEFT JOINs department, extnum, email, phone and competence onto contact.
		// A contact with no detail rows still appears, with nulls in those columns, while a
		// contact with, say, two email rows appears twice. remote_photo_url is exposed under the
		// name remote_photo_uri. The closing onUpgrade(db, 2, VERSION) call makes 2 < 3 true, so a
		// new database also gets the version-3 columns and the rebuilt view.
		db.execSQL("create table IF NOT EXISTS message_group ("  +
		  "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		  "body text  NOT NULL ," +
		  "group_id text NOT NULL ," +
		  "date text NOT NULL," +
		  "has_attachment integer NOT NULL ," +
		  "msg_id text NOT NULL ,"+
		  "isRead integer NOT NULL ,"+
		  "sender text NOT NULL, "   +
		  "receiver text NOT NULL, " +
		  "is_sender integer NOT NULL, "  +
		  "status integer NOT NULL ,"+
		  "type integer NOT NULL ,"+
		  "user_id text NOT NULL "+
		")"
		);
		
		
		// 用户反馈信息表
		db.execSQL("create table IF NOT EXISTS feedback ("+	

		"_id integer PRIMARY key AUTOINCREMENT,"+
		"phoneNumber text,"+
		"cnumber text,"+
		"ServerVersion text,"+
		"phoneType text,"+
		"appVersion text,"+
		"deviceid text,"+
		"googleX text,"+
		"googleY text,"+
		"hwv text,"+
		"swv text,"+
		"sms text,"+
		"content text,"+
		"companyName text,"+
		"userName text,"+

		"remark1 text,"+
		"remark2 text"+
			")");
		
		// 联系人信息视图
		db.execSQL(" CREATE VIEW IF NOT EXISTS  contactInfo AS " + 
					" SELECT "+
					"contact.[last_update] AS date ," + 
					"contact.[display_name] AS display_name, " + 
					"contact.[enterprise_id] AS  enterprise_id, " +
					"contact.[logname] AS logname, " +
					"contact.[pinyin] AS pinyin," +
					
					"contact.[header] AS header, " +
					
					"contact.[nickname]  AS nickname, " +
					"contact.[sex] AS sex, " +
					"contact.[signature] AS signature, " +
					"contact.[address] AS address, " +
					"contact.[type] AS type, " +
					"contact.[isadmin] AS isadmin, " +
					"contact.[isdesk] AS isdesk, " +
					"contact.[department_id] AS department_id, " +
					"contact.[is_vnet] AS is_vnet," +

					"contact.[contact_id] AS contact_id, " +
					"contact.[mobile_phone] AS mobile_phone," +
					"contact.[login_user_id] AS login_user_id, " +
					"contact.[remote_photo_url] AS remote_photo_uri, " +
					"contact.[state] AS state, " +
					"contact.[local_photo_path] AS local_photo_path, " +
					"contact.[duty] AS duty, " +
					"contact.[department_node] AS department_node, " +

					"department.[department_name] AS department_name, " +

					
					"extnum.[pattern] AS pattern, " +
					"extnum.[freemeal] AS freemeal, " +
					
					"extnum.[direct_number] AS direct_number, " +
					
					"extnum.[ext_number] AS ext_number, " +


					"email.[email] AS email , " +
					
					"phone.[voip_accounts] AS voip_accounts ," +
					"phone.[voip_ip] AS voip_ip , " +
					"phone.[voip_password] AS voip_password , " +
					"phone.[voip_port] AS voip_port ," +
					"phone.[phone] AS phone , " +

					"competence.[phonepermissions] AS phonepermissions " +

					"FROM contact" +
				
					" LEFT JOIN department ON " +
					"contact.[department_id] = department.[department_id]" +
					" LEFT  JOIN extnum ON " +
					"contact.[contact_id] = extnum.[contact_id]" +
					
					"    LEFT  JOIN email  ON " +
					"contact.[contact_id] = email.[contact_id]" +
					
					"    LEFT  JOIN phone  ON " +
					"contact.[contact_id] = phone.[contact_id]" +
					
					"  LEFT  JOIN competence  ON " +
					"contact.[contact_id] = competence.[contact_id]"
					
				);
		// 新建数据库时同样执行升级到当前版本的改动
		onUpgrade(db, 2, VERSION);
		
		
	}

	/**
	 * Handles only versions below 3, and never reads newVersion. For example, onCreate calls it
	 * with 2 and 3, and an installed version-2 database arrives with the same pair. In both cases
	 * the branch adds two contact columns and one department column, then rebuilds contactInfo.
	 * For oldVersion 3, nothing runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 3) {
			// ALTER TABLE ADD with a default gives every existing row a sortNumber of 0. These
			// ALTER statements throw if the column is already there, so this branch must run at
			// most once per database.
			String sql = "alter table contact add sortNumber Integer default 0";
			db.execSQL(sql);
			// specials has no default, so existing rows get NULL.
			sql = "alter table contact add specials text";
			db.execSQL(sql);
			
			sql = "alter table department add sortNumber Integer default 0";
			db.execSQL(sql);
			
			// The view must be rebuilt because its SELECT lists columns one by one and cannot pick
			// up the new ones. There is no IF EXISTS here, so the view must already exist, which
			// onCreate ensures by creating it before it calls this method.
			sql = "DROP VIEW  contactInfo";
			db.execSQL(sql);
			// Same query as onCreate's view, plus contact.sortnumber and contact.specials. SQLite
			// matches identifiers without regard to case, so [sortnumber] finds the sortNumber
			// column added above.
			db.execSQL(" CREATE VIEW IF NOT EXISTS  contactInfo AS " + 
					" SELECT "+
					"contact.[last_update] AS date ," + 
					"contact.[display_name] AS display_name, " + 
					"contact.[enterprise_id] AS  enterprise_id, " +
					"contact.[logname] AS logname, " +
					"contact.[pinyin] AS pinyin," +
					
					"contact.[header] AS header, " +
					
					"contact.[nickname]  AS nickname, " +
					"contact.[sex] AS sex, " +
					"contact.[signature] AS signature, " +
					"contact.[address] AS address, " +
					"contact.[type] AS type, " +
					"contact.[isadmin] AS isadmin, " +
					"contact.[isdesk] AS isdesk, " +
					"contact.[department_id] AS department_id, " +
					"contact.[is_vnet] AS is_vnet," +

					"contact.[contact_id] AS contact_id, " +
					"contact.[mobile_phone] AS mobile_phone," +
					"contact.[login_user_id] AS login_user_id, " +
					"contact.[remote_photo_url] AS remote_photo_uri, " +
					"contact.[state] AS state, " +
					"contact.[local_photo_path] AS local_photo_path, " +
					"contact.[duty] AS duty, " +
					"contact.[department_node] AS department_node, " +
					
					"contact.[sortnumber] AS sortnumber, " +
					"contact.[specials] AS specials,  " +
					"department.[department_name] AS department_name, " +
					
					"extnum.[pattern] AS pattern, " +
					"extnum.[freemeal] AS freemeal, " +
					
					"extnum.[direct_number] AS direct_number, " +
					
					"extnum.[ext_number] AS ext_number, " +
					
					
					"email.[email] AS email , " +
					
					"phone.[voip_accounts] AS voip_accounts ," +
					"phone.[voip_ip] AS voip_ip , " +
					"phone.[voip_password] AS voip_password , " +
					"phone.[voip_port] AS voip_port ," +
					"phone.[phone] AS phone , " +
					
					"competence.[phonepermissions] AS phonepermissions " +
					
					"FROM contact" +
					
					" LEFT JOIN department ON " +
					"contact.[department_id] = department.[department_id]" +
					" LEFT  JOIN extnum ON " +
					"contact.[contact_id] = extnum.[contact_id]" +
					
					"    LEFT  JOIN email  ON " +
					"contact.[contact_id] = email.[contact_id]" +
					
					"    LEFT  JOIN phone  ON " +
					"contact.[contact_id] = phone.[contact_id]" +
					
					"  LEFT  JOIN competence  ON " +
					"contact.[contact_id] = competence.[contact_id]"
					
			); 
			
			
		}
	}

}
