/*
 * Defines the call-log table and wraps its content-provider access. The nested class holds the
 * schema, URIs, column names and type codes, plus static helpers that insert one or many rows and
 * change a row's duration. isCalllogExist checks whether a row exists. The update and the
 * existence check scope rows to the logged-in user and enterprise read from PreferencesManager,
 * and identify a row by call date, number and person id. So they only find rows stored with the
 * same values.
 */
package com.ixbenex.cloudphone.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.util.preferences.PreferencesManager;

public class CallLogMetaData {

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "calllog";

	/**
	 * 内容提供者的URI
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider");

	public static final String FILTER = "filter";

	/**
	 * 通话记录表的中的列名
	 */
	public static class CallLogTableMetaData implements BaseColumns {

		/**
		 * 创建表格的语句
		 */
		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CallLogTableMetaData.ENTERPRISE_ID + " TEXT  NOT NULL,"
				+ CallLogTableMetaData.PERSON_ID + " TEXT  NOT NULL ,"
				+ CallLogTableMetaData.NAME + " TEXT,"
				+ CallLogTableMetaData.NUMBER + " TEXT  NOT NULL ,"
				+ CallLogTableMetaData.CALL_DATE + " LONG  NOT NULL ,"
				+ CallLogTableMetaData.DURATION + " INTEGER,"
				+ CallLogTableMetaData.COME_FROM_TYPE + " INTEGER NOT NULL ,"
				+ CallLogTableMetaData.NUMBER_TYPE + " INTEGER,"
				+ CallLogTableMetaData.CALL_TYPE + " INTEGER  NOT NULL, "
				+ CallLogTableMetaData.LOGIN_USER_ID + " text NOT NULL ,"
				+ CallLogTableMetaData.CALL_STATE + " TEXT ,"
				+ CallLogTableMetaData.DEPART + " TEXT " + ");";
		/**
		 * 默认的排序方式为按照日期的降序排序
		 */
		public static final String DEFAULT_SORT_ORDER = "date DESC";

		/**
		 * Inside this class, this field hides the outer CONTENT_URI of the same name. The
		 * unqualified uses below therefore resolve to this /calllog URI, not the bare authority.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://" + "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider"
						+ "/" + TABLE_NAME);

		public static final Uri CONTENT_FILTER_URI = Uri.parse("content://"
				+ "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider" + "/" + FILTER);

		public static final String LOGIN_USER_ID = "login_user_id";

		/**
		 * 外网手机号发起的
		 */
		public static final String CALL_LOG_FROM_PHONE = "phone";

		/**
		 * 应用内发起的
		 */
		public static final String CALL_LOG_FROM_QIYOU = "app";

		/**
		 * mime 类型的目录
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/calllog";

		/**
		 * mime 类型单条记录
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/calllog";

		/**
		 * 呼入
		 */
		public static final int INCOMING_TYPE = 1;

		/**
		 * 呼出
		 */
		public static final int OUTGOING_TYPE = 2;

		/**
		 * 未接
		 */
		public static final int MISSED_TYPE = 3;
		
		public static final String DEPART = "depart";

		/**
		 * 分机号
		 */
		public static final int EXT_TYPE = 0;

		/**
		 * 手机号
		 */
		public static final int MOBILE_TYPE = 1;

		/**
		 * 通话时间
		 */
		public static final String CALL_DATE = "call_date";

		public static final String NUMBER = "number";

		public static final String NAME = "name";

		/**
		 * 通话时长
		 */
		public static final String DURATION = "duration";

		/**
		 * 来源的类型APP or Phone
		 */
		public static final String COME_FROM_TYPE = "come_from_type";

		public static final String NUMBER_TYPE = "number_type";

		public static final String CALL_TYPE = "call_type";

		public static final String CALL_STATE = "call_state";

		/**
		 * 联系人id
		 */
		public static final String PERSON_ID = "person_id";

		/**
		 * 企业id
		 */
		public static final String ENTERPRISE_ID = "enterprise_id";

		/**
		 * 添加通话记录，返回插入行URI的最后一段
		 */
		public static String addCall(Context context, CallerInfo ci) {
			// Every call field is read from ci; only the login user id and enterprise id come from
			// the stored login info instead.
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(CallLogMetaData.CallLogTableMetaData.NUMBER, ci.getPhoneNumber());
			values.put(CallLogMetaData.CallLogTableMetaData.NAME, ci.getName());
			values.put(CallLogMetaData.CallLogTableMetaData.DEPART, ci.getDepart());
			values.put(CallLogMetaData.CallLogTableMetaData.CALL_TYPE, ci.getCallType());
			values.put(CallLogMetaData.CallLogTableMetaData.CALL_DATE, ci.getDate());
			values.put(CallLogMetaData.CallLogTableMetaData.DURATION, ci.getDuration());
			values.put(CallLogMetaData.CallLogTableMetaData.PERSON_ID, ci.getPerson_id());
			values.put(CallLogMetaData.CallLogTableMetaData.NUMBER_TYPE, ci.getNumberType());
			values.put(CallLogTableMetaData.COME_FROM_TYPE, ci.getFrom());
			values.put(CallLogMetaData.CallLogTableMetaData.CALL_STATE, ci.getCallState());
			// The stored login id is parsed with Integer.valueOf, so a missing value falls back to
			// 0 and a non-numeric one throws NumberFormatException before anything is inserted.
			// The column has TEXT affinity, so SQLite stores 42 as "42", and string comparisons
			// such as the ones below still match it.
			values.put(CallLogTableMetaData.LOGIN_USER_ID,
					Integer.valueOf(PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "0")));
			String enterprise_id = PreferencesManager.getInstance(context).getLoginInfo("enterprise_id", "");
			values.put(CallLogTableMetaData.ENTERPRISE_ID, enterprise_id);
			// The last path segment of the returned URI is the return value, such as 17 for a URI
			// ending in calllog/17.
			Uri uri = resolver.insert(CONTENT_URI, values);
			return uri.getLastPathSegment();
		}
		
		public static void addCall(ContentValues[] values,Context context){
			ContentResolver resolver = context.getContentResolver();
			// All rows go in through one bulkInsert call. Each ContentValues must already carry
			// the NOT NULL columns, including login_user_id and enterprise_id, because nothing is
			// added here.
			resolver.bulkInsert(CONTENT_URI, values);
		}
		
		public static void updateCallDuration(Context context,String number,int duration,int personId,String calldate,boolean isIncomming,boolean isMiss){
			ContentValues values = new ContentValues();
			values.put(CallLogMetaData.CallLogTableMetaData.DURATION, duration);
			// call_type changes only for incoming calls: 3 (MISSED_TYPE) when isMiss is true, else
			// 1 (INCOMING_TYPE). Other rows keep their stored type.
			if(isIncomming){
				values.put(CallLogMetaData.CallLogTableMetaData.CALL_TYPE, isMiss?3:1);
			}
			String login_user_id = PreferencesManager
					.getInstance(context).getLoginInfo("login_User_Id", "0");
			String enterprise_id = PreferencesManager
					.getInstance(context).getLoginInfo("enterprise_id", "");
			ContentResolver resolver = context.getContentResolver();
			// Looks up the contact with this personId under the same user and enterprise, fetching
			// its extension and voip account.
			Cursor cursor = resolver
					.query(ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI, new String[] {
							"ext_number",
							"voip_accounts" },
							"login_user_id= ? and "
									+ "enterprise_id= ? and "
									+ "contact_id= ? ",
							new String[] { login_user_id, enterprise_id, String.valueOf(personId) }, null);
			try {
				// 号码为联系人的voip账号时，换成其分机号
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String voipAccount = cursor.getString(cursor
							.getColumnIndex("voip_accounts"));
					String ext_num = cursor.getString(cursor
							.getColumnIndex("ext_number"));
					if (TextUtils.equals(number, voipAccount)) {
						number = ext_num;
					}
				}
			} catch (Exception e) {
				// A failure during the lookup is printed and swallowed, and the update below still
				// runs with the original number.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// All five key columns must match. If no row does, the update changes zero rows and
			// the method gives no sign of it.
			resolver.update(CONTENT_URI,
					values,
					CallLogTableMetaData.CALL_DATE + "=? and "
							+ CallLogTableMetaData.NUMBER + "=? and "
							+ CallLogTableMetaData.PERSON_ID + "=? and "
							+ CallLogTableMetaData.LOGIN_USER_ID + "=? and "
							+ CallLogTableMetaData.ENTERPRISE_ID + "=?",
					new String[] { calldate, number, String.valueOf(personId), login_user_id, enterprise_id });
		}
	}
	
	/**
	 * Returns true when at least one row matches calldate, number, personId and the current user
	 * and enterprise. A null cursor or any exception gives false.
	 */
	public static boolean isCalllogExist(Context context,String calldate,String number,int personId,boolean isMiss){
		boolean isExist = false;
		
		Cursor cursor = null;
		try {
			String login_user_id = PreferencesManager
					.getInstance(context).getLoginInfo("login_User_Id", "0");
			String enterprise_id = PreferencesManager
					.getInstance(context).getLoginInfo("enterprise_id", "");
			cursor = context.getContentResolver().query(CallLogTableMetaData.CONTENT_URI, new String[]{CallLogTableMetaData.CALL_DATE}, CallLogTableMetaData.CALL_DATE+"=? and "
			+ CallLogTableMetaData.NUMBER+"=? and "
			+ CallLogTableMetaData.PERSON_ID+"=? and "
			+ CallLogTableMetaData.LOGIN_USER_ID+"=? and "
			+ CallLogTableMetaData.ENTERPRISE_ID + "=?",new String[] { calldate, number, String.valueOf(personId), login_user_id, enterprise_id}, null);
			if(cursor != null && cursor.getCount() > 0){
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return isExist;
	}

}
