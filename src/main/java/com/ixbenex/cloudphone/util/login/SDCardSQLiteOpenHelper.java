/*
 * Imports a downloaded SQLite file into the app's own database. The file is attached under the
 * alias "sync", and its rows are stamped with the login user and enterprise values read from
 * preferences. Its tables are then copied one by one into the local enterprise, department,
 * contact, extnum, phone, email and competence tables, all in one transaction. A single
 * process-wide instance holds the Context: init must run before getInstance returns anything but
 * null, and every mappingStore call shares one lock. openDatabase separately opens any path
 * read-only.
 */
package com.ixbenex.cloudphone.util.login;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.util.Log;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.sqlite.MySqliteOpenHelper;

import java.io.IOException;

/**  
 * SDCard数据库存储操作
 *
 */
public class SDCardSQLiteOpenHelper {

	/**
	 * Besides tagging log lines, this constant is the monitor that mappingStore synchronizes on,
	 * so imports from different threads run one at a time.
	 */
	private static final String TAG = SDCardSQLiteOpenHelper.class.getName();

	/**
	 * Stays null until init is called; getInstance hands back whatever is stored here.
	 */
	private static SDCardSQLiteOpenHelper sInstance;

	private Context mContext;

	private SDCardSQLiteOpenHelper(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * Only the first call stores a Context; later calls with a different Context leave the
	 * existing instance unchanged.
	 */
	public static void init(Context ctx) {
		if (sInstance == null) {
			sInstance = new SDCardSQLiteOpenHelper(ctx);
		}
	}

	public static SDCardSQLiteOpenHelper getInstance() {
		return sInstance;
	}

	/**
	 * 
	 * <p>
	 * 功能描述：获取SQLite数据库
	 * </p>
	 */
	public SQLiteDatabase openDatabase(String path) {
		// Opens with no cursor factory and read-only flags, so writes through the returned handle
		// fail; the handle is not closed here and is left to the caller.
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		return sqLiteDatabase;
	}

	/**
	 * 
	 * <p>
	 * 功能描述：存储到数据库中。
	 * </p>
	 * 
	 * @param syncLocalDbPath
	 *            数据库路径。
	 * @throws IOException when a statement fails and the import is rolled back
	 */
	public void mappingStore(String syncLocalDbPath) throws IOException {
		// Because TAG is a static final constant, every instance and thread locks the same object.
		synchronized (TAG) {
			String aliasSuffix = "sync";

			MySqliteOpenHelper sqlHelper = MySqliteOpenHelper
					.getInstance(mContext);

			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			boolean attached = false;
			try {
				// The file path is bound as a parameter, while the alias is concatenated into the
				// SQL. After this, tables in the file are reachable as sync.<table>. attached is
				// set only after ATTACH succeeds, so finally runs DETACH only for a database that
				// was actually attached.
				db.execSQL("ATTACH DATABASE ? AS " + aliasSuffix,
						new String[] { syncLocalDbPath });
				attached = true;
				// The transaction begins after ATTACH and ends before DETACH, because SQLite
				// refuses both commands inside an open transaction.
				db.beginTransaction();
				// 更新company表记录
				String companyAliasTableName = aliasSuffix + "."
						+ "enterprise";
				// A missing preference yields "" for the user id and "0" for the factory number
				// and enterprise id, and these defaults are written into the rows.
				String loginUserId = PreferencesManager.getInstance(mContext)
						.getLoginInfo("login_User_Id", "");
				String factoryNumber = PreferencesManager.getInstance(mContext)
						.getLoginInfo("factory_num", "0");
				String factoryId = PreferencesManager.getInstance(mContext)
						.getLoginInfo("enterprise_id", "0");
				// With no WHERE clause, every row of the attached enterprise table is restamped,
				// so all copied rows carry the current login's ids. The change is made in the
				// attached file inside the same transaction, so a rollback undoes it too.
				String upSql = "update " + companyAliasTableName + " set "
						+ "login_user_id" + "=? , "
						+ "enterprise_id" + "= ? , "
						+ "enterprise_number" + "= ?";
				db.execSQL(upSql, new Object[] { loginUserId, factoryId,
						factoryNumber });

				String companyArges = companyAliasTableName + "."
						+ "enterprise_id" + ","
						+ companyAliasTableName + "." + "full_name" + ","
						+ companyAliasTableName + "." + "short_name" + ","
						+ companyAliasTableName + "." + "open_time" + ","
						+ companyAliasTableName + "." + "open_state" + ","
						+ companyAliasTableName + "." + "last_update" + ","
						+ companyAliasTableName + "." + "status" + ","
						+ companyAliasTableName + "." + "login_user_id"
						+ "," + companyAliasTableName + "."
						+ "enterprise_number" + ","
						+ companyAliasTableName + "." + "switchboard" + ","
						+ companyAliasTableName + "."
						+ "enterprise_description";

				// No column list is given, so the selected columns must match the local table's
				// column order. Rows that conflict on a unique key of the local table are deleted
				// and reinserted; all other rows are simply added.
				String sql = "replace into enterprise select " + companyArges
						+ " from " + companyAliasTableName;
				db.execSQL(sql);

				String departmentAliasTableName = aliasSuffix + "."
						+ "department";
				String part_upSql = "update " + departmentAliasTableName + " set "
						+ "enterprise_id" + "= ?  ";
				// Department rows get only enterprise_id restamped, with the same preference value
				// used for enterprise and contact.
				db.execSQL(part_upSql, new Object[] { factoryId });

				String departmentArges = departmentAliasTableName + "."
						+ "department_id" + ","
						+ departmentAliasTableName + "."
						+ "enterprise_id" + ","
						+ departmentAliasTableName + "."
						+ "department_name" + ","
						+ departmentAliasTableName + "."
						+ "superior_id" + ","
						+ departmentAliasTableName + "."
						+ "last_update" + ","
						+ departmentAliasTableName + "." + "status" + ","
						+ departmentAliasTableName + "."
						+ "department_node" + ","
						+ departmentAliasTableName + "." + "sortNumber";

				sql = "replace into department select " + departmentArges
						+ " from " + departmentAliasTableName;
				db.execSQL(sql);

				String userAliasTableName = aliasSuffix + "."
						+ "contact";
				String user_upSql = "update " + userAliasTableName + " set "
						+ "login_user_id" + " = ? , "
						+ "enterprise_id" + "= ? , "
						+ "enterprise_number" + "= ?";
				// Contacts are stamped with the same three values as the enterprise rows before
				// they are copied.
				db.execSQL(user_upSql, new Object[] { loginUserId, factoryId,
						factoryNumber });
				String userArges = userAliasTableName + "." + "contact_id"
						+ "," + userAliasTableName + "." + "enterprise_id" + ","
						+ userAliasTableName + "." + "enterprise_number" + ","
						+ userAliasTableName + "." + "department_id" + ","
						+ userAliasTableName + "." + "department_node" + ","
						+ userAliasTableName + "." + "header" + ","
						+ userAliasTableName + "." + "display_name" + ","
						+ userAliasTableName + "." + "pinyin" + ","
						+ userAliasTableName + "." + "nickname" + ","
						+ userAliasTableName + "." + "mobile_phone" + ","
						+ userAliasTableName + "." + "address" + ","
						+ userAliasTableName + "." + "last_update" + ","
						+ userAliasTableName + "." + "status" + ","
						+ userAliasTableName + "." + "remote_photo_url" + ","
						+ userAliasTableName + "." + "local_photo_path" + ","
						+ userAliasTableName + "." + "sex" + ","
						+ userAliasTableName + "." + "duty" + ","
						+ userAliasTableName + "." + "login_user_id" + ","
						+ userAliasTableName + "." + "state" + ","
						+ userAliasTableName + "." + "logname" + ","
						+ userAliasTableName + "." + "type" + ","
						+ userAliasTableName + "." + "is_vnet" + ","
						+ userAliasTableName + "." + "isadmin" + ","
						+ userAliasTableName + "." + "isdesk" + ","
						+ userAliasTableName + "." + "signature" + ", "
						+ userAliasTableName + "." + "sortNumber" + ", "
						+ userAliasTableName + "." + "specials";
				sql = "replace into contact select  " + userArges + " from "
						+ userAliasTableName;
				db.execSQL(sql);

				// extnum分机表
				String extnumAliasTableName = aliasSuffix + "."
						+ "extnum";
				// extnum 表
				String extnumArges = extnumAliasTableName + "."
						+ "contact_id" + "," + extnumAliasTableName + "."
						+ "callrestrict" + "," + extnumAliasTableName + "."
						+ "pattern" + "," + extnumAliasTableName + "."
						+ "outsiderestrict" + "," + extnumAliasTableName
						+ "." + "outsidetimerestrict" + ","
						+ extnumAliasTableName + "." + "last_update" + ","
						+ extnumAliasTableName + "." + "status" + ","
						+ extnumAliasTableName + "." + "outsidestarthour"
						+ "," + extnumAliasTableName + "."
						+ "outsidestartminute" + ","
						+ extnumAliasTableName + "." + "outsideendhour" + ","
						+ extnumAliasTableName + "." + "outsideendminute"
						+ "," + extnumAliasTableName + "."
						+ "validitystart" + ","
						+ extnumAliasTableName + "." + "validityend" + ","
						+ extnumAliasTableName + "." + "outsideminute" + ","
						+ extnumAliasTableName + "." + "freemeal" + ","
						+ extnumAliasTableName + "." + "direct_number" + ","
						+ extnumAliasTableName + "." + "ext_number";
				// For the per-contact child tables, local rows of every contact present in the
				// file are deleted before the copy. REPLACE alone would only overwrite matching
				// keys. For example, if contact 7 has local rows A and B and the file holds only
				// A, then after the delete and the replace only A remains.
				String ext_sql = "delete  from extnum where extnum.contact_id in "
						+ " (select contact_id from " + extnumAliasTableName + ")";
				db.execSQL(ext_sql);
				sql = "replace into extnum select   " + extnumArges + " from "
						+ extnumAliasTableName;
				db.execSQL(sql);

				String phoneAliasTableName = aliasSuffix + "."
						+ "phone";
				String phoneArges = phoneAliasTableName + "." + "contact_id"
						+ "," + phoneAliasTableName + "."
						+ "voip_accounts" + ","
						+ phoneAliasTableName + "." + "voip_password" + ","
						+ phoneAliasTableName + "." + "voip_ip" + ","
						+ phoneAliasTableName + "." + "voip_port" + ","
						+ phoneAliasTableName + "." + "last_update" + ","
						+ phoneAliasTableName + "." + "status" + ","
						+ phoneAliasTableName + "." + "phone";
				sql = "delete  from phone where phone.contact_id in "
						+ " (select contact_id from " + phoneAliasTableName + ")";
				db.execSQL(sql);
				sql = "replace into phone select " + phoneArges + " from "
						+ phoneAliasTableName;
				db.execSQL(sql);

				String emailAliasTableName = aliasSuffix + "."
						+ "email";
				String emailArges = emailAliasTableName + "." + "contact_id"
						+ "," + emailAliasTableName + "." + "last_update" + ","
						+ emailAliasTableName + "." + "status" + ","
						+ emailAliasTableName + "." + "email";
				sql = "delete  from email where email.contact_id in "
						+ " (select contact_id from " + emailAliasTableName + ")";
				db.execSQL(sql);
				sql = "replace into email select " + emailArges + " from "
						+ emailAliasTableName;
				db.execSQL(sql);

				String competenceAliasTableName = aliasSuffix + "."
						+ "competence";
				String competenceArges = competenceAliasTableName + "."
						+ "contact_id" + ","
						+ competenceAliasTableName + "."
						+ "phonepermissions" + ","
						+ competenceAliasTableName + "." + "last_update"
						+ "," + competenceAliasTableName + "." + "status";
				sql = "delete  from competence where competence.contact_id in "
						+ " (select contact_id from " + competenceAliasTableName
						+ ")";
				db.execSQL(sql);
				sql = "replace into competence select  " + competenceArges
						+ " from " + competenceAliasTableName;
				db.execSQL(sql);

				// Without this mark, endTransaction in finally rolls back every statement above,
				// including the updates to the attached file.
				db.setTransactionSuccessful();
			} catch (SQLiteDiskIOException sdioe) {
				// A disk I/O error, such as a full disk, is logged and rethrown as IOException;
				// finally still rolls back and detaches.
				Log.e(TAG, "Error!! - onDisconnect() Disk Full!");
				sdioe.printStackTrace();
				throw new IOException(sdioe);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new IOException(e);
			} finally {
				// inTransaction is false when ATTACH fails before beginTransaction, so
				// endTransaction runs only for a transaction that was begun.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (attached) {
					// DETACH runs after the transaction has ended, so the alias is free for the
					// next import.
					db.execSQL("DETACH DATABASE " + aliasSuffix);
				}
			}
		}
	}
}
