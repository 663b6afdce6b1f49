/*
 * Exposes the app's SQLite tables to content-URI callers. A static UriMatcher turns each path
 * under one authority into an int code, and query, insert, update, delete and getType switch on
 * that code to choose a table, a raw SQL join or a merged search cursor. The write methods open
 * the shared db field lazily while holding a lock on the helper object, and after each write they
 * call notifyChange on a table, row or contact URI so registered observers can reload. insert,
 * update, bulkInsert and applyBatch run inside SQLite transactions. onCreate must run first,
 * because it sets the helper and the department projection map.
 */
package com.ixbenex.cloudphone.contentprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.db.metadata.NoticeChatMetaData;
import com.ixbenex.cloudphone.db.metadata.NoticeMetaData;
import com.ixbenex.cloudphone.model.AttachmentMetaData;
import com.ixbenex.cloudphone.model.CallLogMetaData;
import com.ixbenex.cloudphone.model.ChatMetaData;
import com.ixbenex.cloudphone.model.CompetenceMetaData;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.ContactViewMetaData;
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
import com.ixbenex.cloudphone.sqlite.MySqliteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * ContentProvider给不同的应用程序数据共享。
 */
public class DBContentProvider extends ContentProvider {

    /**
     * Log tag taken from the simple class name. It is an instance field, so it is computed once
     * for each provider instance, and the insert, delete, update and query branches log under it.
     */
    private final String TAG = DBContentProvider.class.getSimpleName();

    /**
     * Match codes returned by uriMatcher.match and used as the case labels in every switch below.
     * They only have to differ from one another and from UriMatcher.NO_MATCH (-1). The sequence
     * skips 33; no constant here has that value.
     */
    public static final int INCOMING_FACTORY_COLLECTION = 1;
    public static final int INCOMING_DEPART_COLLECTION = 2;
    public static final int INCOMING_USER_COLLECTION = 3;
    public static final int INCOMING_LOGIN_COLLECTION = 4;
    public static final int INCOMING_GROUP_COLLECTION = 5;
    public static final int INCOMING_CHAT_COLLECTION = 6;
    public static final int INCOMING_MSG_COLLECTION = 7;
    public static final int INCOMING_ATTACHMENT_COLLECTION = 8;
    /**
     * The codes marked 单条, and the other *_SINGLE codes, are registered with a trailing '#'
     * segment. They match only paths such as contact/42 whose last segment is all digits, while
     * the collection codes match the bare table path.
     */
    public static final int INCOMING_USER_SINGLE = 9;// 单条
    public static final int INCOMING_FACTORY_SINGLE = 10;// 单条
    public static final int DEPART_ITEM = 11;// 单条
    public static final int INCOMING_EXT_NUM_COLLECTION = 12;
    public static final int INCOMING_PHONE_COLLECTION = 13;
    public static final int INCOMING_EMAIL_COLLECTION = 14;
    public static final int INCOMING_COMPETENCE_COLLECTION = 15;
    public static final int INCOMING_CALL_COLLECTION = 16;
    public static final int CONTACT_DELETE = 17;
    public static final int INCOMING_GROUP_MEMBER_COLLECTION = 18;
    public static final int INCOMING_CALLLOG_DETAIL_COLLECTION = 19;

    /**
     * The notice_chat and notice paths have branches in all four data methods and an entry in
     * getType, the same as the older collection codes above them.
     */
    public static final int INCOMING_NOTICE_CHAT_COLLECTION = 20;

    public static final int INCOMING_NOTICE_COLLECTION = 21;

    public static final int INCOMING_LOGIN_SINGLE = 22;
    public static final int INCOMING_USER_DEPART_VIEW_COLLECTION = 23;
    public static final int INCOMING_USER_DEPART_VIEW_SINGLE = 24;

    /**
     * From here on, most codes serve only query, which builds a joined SQL statement or a merged
     * cursor for them. CONFERENCE, CONFERENCE_MEMBER, FEEDBACK and
     * INCOMING_MESSAGE_GROUP_COLLECTION are the exceptions that also have insert, update and
     * delete branches.
     */
    public static final int SEARCH_CONTACTS = 25;
    public static final int CONFERENCE = 26;
    public static final int CONFERENCE_MEMBER = 27;
    public static final int QUERY_FIRST_DEPART = 28;
    public static final int QUERY_USERINFO = 29;
    public static final int USER_FILETER = 30;
    public static final int GET_USERS = 31;
    public static final int FEEDBACK = 32;
    public static final int INCOMING_MESSAGE_GROUP_COLLECTION = 34;
    public static final int GROUP_MEMBER_INFO = 35;
    public static final int ATTACHMENT_INFO = 36;
    public static final int MESSAGEGROUP_INFO = 37;
    public static final int MESSAGEGROUP_MULTI = 38;
    public static final int MESSAGE_MULTI = 39;
    public static final int CHAT_INFO = 40;
    public static final int CHAT_MSG_COUNT = 41;
    public static final int SEARCH_CONTACTS_EQUAL = 42;

    /**
     * Shared database handle. The write methods open it lazily and reopen it when it is closed,
     * always while holding the dh lock. query replaces it with the result of getReadableDatabase.
     * For an SQLiteOpenHelper, that call normally returns the same writable database object.
     */
    private SQLiteDatabase db;
    /**
     * Public and static, so other classes can match URIs against the same path table. It is filled
     * once in the static initializer below.
     */
    public static final UriMatcher uriMatcher;

    static {
        // Starts from NO_MATCH, so any URI not registered below makes match return -1. That value
        // falls to the default branch of each switch, which throws IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Every pattern uses the same authority. A '#' segment matches exactly one all-digit
        // segment, so enterprise/abc or enterprise/5/x matches neither enterprise nor
        // enterprise/#.
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "enterprise", INCOMING_FACTORY_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "enterprise/#", INCOMING_FACTORY_SINGLE);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "department", INCOMING_DEPART_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "department/#", DEPART_ITEM);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "contact", INCOMING_USER_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "contact/#", INCOMING_USER_SINGLE);
        // update also sends notifications on contactDelete/<phone> and contactUpdate/<phone>.
        // Those URIs need no matcher entry, because notifyChange does not consult the matcher;
        // only resolver calls into this provider are matched.
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "contactDelete", CONTACT_DELETE);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "login", INCOMING_LOGIN_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "login/#", INCOMING_LOGIN_SINGLE);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "contactInfo", INCOMING_USER_DEPART_VIEW_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "contactInfo/#", INCOMING_USER_DEPART_VIEW_SINGLE);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "groups", INCOMING_GROUP_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "chat", INCOMING_CHAT_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "group_member", INCOMING_GROUP_MEMBER_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "message", INCOMING_MSG_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "message_group", INCOMING_MESSAGE_GROUP_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "attachment", INCOMING_ATTACHMENT_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "extnum", INCOMING_EXT_NUM_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "phone", INCOMING_PHONE_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "email", INCOMING_EMAIL_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "competence", INCOMING_COMPETENCE_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "calllog", INCOMING_CALLLOG_DETAIL_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "notice_chat", INCOMING_NOTICE_CHAT_COLLECTION);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "notice", INCOMING_NOTICE_COLLECTION);
        // contact_join and contact_join_equal select the two search branches of query. Each merges
        // rows from the contact view URI with rows read from the device address book.
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "contact_join", SEARCH_CONTACTS);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "contact_join_equal", SEARCH_CONTACTS_EQUAL);
        // firstdept, contact_info, contact_all and filter each run a fixed raw SQL join in query.
        // No write method and no getType case handles them.
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "firstdept", QUERY_FIRST_DEPART);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "contact_info", QUERY_USERINFO);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "contact_all", GET_USERS);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "filter", USER_FILETER);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "conference", CONFERENCE);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "conference_member", CONFERENCE_MEMBER);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "feedback", FEEDBACK);
        // group_member_info through chat_msg_count are also read-only. Their SQL is built in query
        // by pasting the caller's selection, and for most of them the sortOrder, into a fixed
        // join.
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "group_member_info", GROUP_MEMBER_INFO);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "attachment_info",ATTACHMENT_INFO);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "message_group_info",MESSAGEGROUP_INFO);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "message_group_multi",MESSAGEGROUP_MULTI);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "message_info",MESSAGE_MULTI);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "chat_info",CHAT_INFO);
        uriMatcher.addURI("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", "chat_msg_count",CHAT_MSG_COUNT);

    }

    /**
     * Helper returned by MySqliteOpenHelper.getInstance. The instance is also the monitor that
     * delete, insert, update, bulkInsert and applyBatch synchronize on. It is null until onCreate
     * has run.
     */
    private MySqliteOpenHelper dh;

    /**
     * Only fetches the helper; the database itself is opened later by the first read or write. The
     * framework treats the true return value as a successful start, and all other methods rely on
     * dh and departHashMap set here.
     */
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        dh = MySqliteOpenHelper.getInstance(getContext());
        // Identity projection map for the DEPART_ITEM query. With a projection map set,
        // SQLiteQueryBuilder rejects any requested column that is not a key, so DEPART_ITEM can
        // return only these seven columns. A null projection selects all seven.
        departHashMap = new HashMap<String, String>();
        departHashMap.put("department_node",
                "department_node");
        departHashMap.put("enterprise_id",
                "enterprise_id");
        departHashMap.put("department_id",
                "department_id");
        departHashMap.put("last_update",
                "last_update");
        departHashMap.put("department_name",
                "department_name");
        departHashMap.put("superior_id",
                "superior_id");
        departHashMap.put("status",
                "status");

        return true;
    }

    /**
     * Filled in onCreate and read only by the DEPART_ITEM branch of query.
     */
    private HashMap<String, String> departHashMap;

    /**
     * Picks the table from the match code and deletes with the caller's where and whereArgs, then
     * notifies observers. It opens no transaction of its own, so rows are gone as soon as
     * db.delete returns unless applyBatch wraps the call. Returns the number of rows SQLite
     * reports deleted.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        synchronized (dh) {
            // Opens or reopens the handle under the lock. The handle may never have been opened
            // yet, or may have been closed since the last write.
            if (db == null || !db.isOpen()) {
                db = dh.getWritableDatabase();
            }
            int count;
            switch (uriMatcher.match(uri)) {
                // Collection branches pass where and whereArgs straight to SQLiteDatabase.delete,
                // so a null where empties the whole table. The notification is sent even when
                // count is 0.
                case INCOMING_FACTORY_COLLECTION:
                    count = db.delete("enterprise",
                            where, whereArgs);
                    getContext()
                            .getContentResolver()
                            .notifyChange(
                                    EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI,
                                    null);
                    break;
                case INCOMING_DEPART_COLLECTION:
                    count = db.delete("department", where,
                            whereArgs);
                    // Sends a notification only when both a where and at least one argument are
                    // given. The URI is built from the first argument: whereArgs {"12"} notifies
                    // .../department/12. A delete with a null where sends no notification at all.
                    if (!TextUtils.isEmpty(where) && whereArgs != null
                            && whereArgs.length > 0)
                        getContext().getContentResolver().notifyChange(
                                Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/department/"
                                        + whereArgs[0]), null);
                    break;
                case INCOMING_USER_COLLECTION:
                    count = db.delete("contact", where,
                            whereArgs);
                    getContext()
                            .getContentResolver()
                            .notifyChange(
                                    ContactMetaData.ContactTableMetaData.CONTENT_URI,
                                    null);
                    break;
                case INCOMING_LOGIN_COLLECTION:
                    count = db.delete("login", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            LoginMetaData.LoginTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_GROUP_COLLECTION:
                    count = db.delete("groups", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_CHAT_COLLECTION:
                    count = db.delete("chat", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_MSG_COLLECTION:
                    Log.i(TAG, "delete: INCOMING_MSG_COLLECTION");
                    count = db.delete("message", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            MessageMetaData.MessageTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_ATTACHMENT_COLLECTION:
                    count = db.delete("attachment", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, null);
                    break;
                // The numeric id in the path is not added to the where; the caller's where alone
                // decides which contact rows are deleted.
                case INCOMING_USER_SINGLE:
                    count = db.delete("contact", where,
                            whereArgs);
                    // The notification URI comes from whereArgs[0], e.g. {"123"} gives
                    // .../contact/123. A null or empty whereArgs throws here, after the rows have
                    // already been deleted.
                    Uri mUri1 = Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/contact/" + whereArgs[0]); // 需要修改的Uri
                    getContext().getContentResolver().notifyChange(mUri1, null);
                    break;
                // Like the enterprise collection branch: the path id is ignored, and the table URI
                // is notified rather than a per-row URI.
                case INCOMING_FACTORY_SINGLE:
                    count = db.delete("enterprise",
                            where, whereArgs);
                    getContext()
                            .getContentResolver()
                            .notifyChange(
                                    EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI,
                                    null);
                    break;
                // The id is the second path segment, e.g. department/7 gives "department_id = 7".
                // The '#' pattern guarantees digits, so the concatenation always forms a numeric
                // literal.
                case DEPART_ITEM:
                    String dept_Id = uri.getPathSegments().get(1);
                    String finalWhere = "department_id"
                            + " = " + dept_Id;
                    // A caller where is joined to the id filter with AND, and whereArgs bind only
                    // to the caller's own placeholders. With a null where, only the id filter
                    // applies.
                    if (where != null) {
                        finalWhere = finalWhere + " AND " + where;
                    }
                    count = db.delete("department",
                            finalWhere, whereArgs);
                    // Notifies the department table URI, not the department/<id> form used by the
                    // collection branch.
                    getContext().getContentResolver().notifyChange(
                            DepartMetaData.DepartTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_EXT_NUM_COLLECTION:
                    count = db.delete("extnum", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_PHONE_COLLECTION:
                    count = db.delete("phone", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            PhoneMetaData.PhoneTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_EMAIL_COLLECTION:
                    count = db.delete("email", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            EmailMetaData.EmailTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_COMPETENCE_COLLECTION:
                    count = db.delete("competence", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            CompetenceMetaData.CompetenceTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_GROUP_MEMBER_COLLECTION:
                    count = db.delete("group_member", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_CALLLOG_DETAIL_COLLECTION:
                    count = db.delete("calllog", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            CallLogMetaData.CallLogTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_NOTICE_CHAT_COLLECTION:
                    count = db.delete("notice_chat", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            NoticeChatMetaData.NoticeChatTableMetaData.CONTENT_URI, null);
                    break;
                case INCOMING_NOTICE_COLLECTION:
                    count = db.delete("notice", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            NoticeMetaData.NoticeMetaTableData.CONTENT_URI, null);
                    break;
                // The conference, conference member, feedback and message group branches follow
                // the same pattern: a plain delete with the caller's where, then a notification on
                // that table's URI.
                case CONFERENCE:
                    count = db.delete("conference", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            ConferenceData.ConferenceMetaData.CONTENT_URI, null);
                    break;
                case CONFERENCE_MEMBER:
                    count = db.delete("conference_member", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, null);
                    break;
                case FEEDBACK:
                    count = db.delete("feedback", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            FeedBackData.CONTENT_URI, null);
                    break;
                case INCOMING_MESSAGE_GROUP_COLLECTION:
                    count = db.delete("message_group", where,
                            whereArgs);
                    getContext().getContentResolver().notifyChange(
                            MessageGroupMetaData.MessageGroupTableMetaData.CONTENT_URI, null);
                    break;


                default:
                    // Unmatched codes throw here, and so do the query-only join and search codes;
                    // no rows are touched.
                    throw new IllegalArgumentException("Unknown Uri:" + uri);
            }
            return count;
        }
    }

    /**
     * Maps a match code to a MIME type: "vnd.android.cursor.dir/..." for collection paths and
     * "vnd.android.cursor.item/..." for the '#' paths. Codes not listed, such as CONFERENCE,
     * FEEDBACK or the join codes, throw IllegalArgumentException.
     */
    public String getType(Uri uri) {
        System.out.println("getType");// 根据uri来识别出不同的type
        switch (uriMatcher.match(uri)) {
            case INCOMING_FACTORY_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.enterprise";
            case INCOMING_DEPART_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.department";
            case INCOMING_USER_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.contact";
            case INCOMING_LOGIN_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.login";
            case INCOMING_GROUP_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.groups";
            case INCOMING_CHAT_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.chat";
            case INCOMING_GROUP_MEMBER_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.group_member";
            case INCOMING_MSG_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.message";
            case INCOMING_ATTACHMENT_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.attachment";
            case INCOMING_USER_SINGLE:
                return "vnd.android.cursor.item/vnd.myprovider.contact";
            case INCOMING_LOGIN_SINGLE:
                return "vnd.android.cursor.item/vnd.myprovider.login";
            case INCOMING_FACTORY_SINGLE:
                return "vnd.android.cursor.item/vnd.myprovider.factoryenterprise";
            case DEPART_ITEM:
                return "vnd.android.cursor.item/vnd.myprovider.department";
            case INCOMING_EXT_NUM_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.extnum";
            case INCOMING_PHONE_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.phone";
            case INCOMING_EMAIL_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.email";
            case INCOMING_COMPETENCE_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.competence";
            case INCOMING_CALLLOG_DETAIL_COLLECTION:
                return "vnd.android.cursor.dir/calllog";

            case INCOMING_USER_DEPART_VIEW_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.contactInfo";
            case INCOMING_USER_DEPART_VIEW_SINGLE:
                return "vnd.android.cursor.item/vnd.myprovider.contactInfo";
            case INCOMING_NOTICE_CHAT_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.nchat";
            case INCOMING_NOTICE_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.notice_msg";
            case INCOMING_MESSAGE_GROUP_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.message_group";

            // Reached for -1 as well as for every registered code that has no case above.
            default:
                throw new IllegalArgumentException("UnKnown URI" + uri);
        }
    }

    /**
     * 插入数据
     */
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts one row into the table chosen by the match code and returns the table URI with
        // the new row id appended. Everything runs in one transaction under the dh lock. An
        // unknown code throws out of the switch, so setTransactionSuccessful is skipped and the
        // finally block rolls the transaction back.
        synchronized (dh) {
            if (db == null || !db.isOpen()) {
                db = dh.getWritableDatabase();
            }
            // rowId stays 0 and insertUri stays null only if a branch never assigns them, which
            // happens only when the message_group insert throws.
            long rowId = 0;
            Uri insertUri = null;
            // Begins before the switch, so the notifyChange calls inside the branches run while
            // the transaction is still open. The commit happens in setTransactionSuccessful
            // followed by endTransaction.
            db.beginTransaction();
            try {
                switch (uriMatcher.match(uri)) {
                    case INCOMING_FACTORY_COLLECTION:
                        // The second argument is SQLite's null-column hack: if values is empty,
                        // that column is set to NULL so a row can still be written. On failure
                        // insert returns -1, and withAppendedId then yields e.g. .../enterprise/-1
                        // instead of null.
                        rowId = db.insert("enterprise",
                                "enterprise_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext()
                                .getContentResolver()
                                .notifyChange(
                                        EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI,
                                        null);
                        break;
                    case INCOMING_DEPART_COLLECTION:
                        rowId = db.insert("department",
                                "department_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        // The notification URI uses the department_id from values. Values holding
                        // department_id 7 notify .../department/7; values without that key produce
                        // the literal path .../department/null.
                        getContext().getContentResolver().notifyChange(
                                Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/department/"
                                        + values.get("department_id")), null);
                        break;
                    case INCOMING_USER_COLLECTION:
                        rowId = db.insert("contact",
                                "contact_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        // When mobile_phone is supplied, only the per-phone URI is notified
                        // (mobile_phone "123" gives .../contact/123). Otherwise the whole contact
                        // table URI is notified.
                        if (values.containsKey("mobile_phone")) {
                            getContext().getContentResolver().notifyChange(
                                    Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/contact/"
                                            + values.getAsString("mobile_phone")), null);
                        } else {
                            getContext()
                                    .getContentResolver()
                                    .notifyChange(
                                            ContactMetaData.ContactTableMetaData.CONTENT_URI,
                                            null);
                        }
                        // Logs the complete ContentValues, every column included, on each contact
                        // insert.
                        Log.i("sql", "INCOMING_USER_COLLECTION--insert record...values:" + values.toString());
                        break;
                    case INCOMING_LOGIN_COLLECTION:
                        rowId = db.insert("login",
                                "login_user_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                LoginMetaData.LoginTableMetaData.CONTENT_URI, null);
                        break;
                    // This branch sends no change notification; observers of the groups URI hear
                    // about inserted rows only through later update or delete calls.
                    case INCOMING_GROUP_COLLECTION:
                        rowId = db.insert("groups",
                                "group_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        break;
                    case INCOMING_CHAT_COLLECTION:
                        // chat, group_member and notice_chat all use group_id as the null-column
                        // hack, so an empty ContentValues creates a row whose group_id is NULL.
                        rowId = db.insert("chat",
                                "group_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_GROUP_MEMBER_COLLECTION:
                        rowId = db.insert("group_member",
                                "group_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, null);
                        break;

                    case INCOMING_MSG_COLLECTION:

                        Log.i(TAG, "insert: INCOMING_MSG_COLLECTION");
                        rowId = db.insert("message",
                                "message_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                MessageMetaData.MessageTableMetaData.CONTENT_URI, null);

                        break;
                    case INCOMING_ATTACHMENT_COLLECTION:
                        rowId = db.insert("attachment",
                                "attachment_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_EXT_NUM_COLLECTION:
                        rowId = db.insert("extnum",
                                "contact_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, null);
                        break;

                    case INCOMING_PHONE_COLLECTION:
                        rowId = db.insert("phone",
                                "contact_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                PhoneMetaData.PhoneTableMetaData.CONTENT_URI, null);
                        break;

                    case INCOMING_EMAIL_COLLECTION:
                        rowId = db.insert("email",
                                "contact_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                EmailMetaData.EmailTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_COMPETENCE_COLLECTION:
                        rowId = db.insert("competence",
                                "contact_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                CompetenceMetaData.CompetenceTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_CALLLOG_DETAIL_COLLECTION:
                        // calllog, conference_member and feedback name _id as the null-column
                        // hack.
                        rowId = db.insert("calllog",
                                "_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                CallLogMetaData.CallLogTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_NOTICE_CHAT_COLLECTION:
                        rowId = db.insert("notice_chat",
                                "group_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                NoticeChatMetaData.NoticeChatTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_NOTICE_COLLECTION:
                        rowId = db.insert("notice",
                                "notice_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                NoticeMetaData.NoticeMetaTableData.CONTENT_URI, null);
                        break;
                    case CONFERENCE:
                        rowId = db.insert("conference", "conference_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(ConferenceData.ConferenceMetaData.CONTENT_URI, null);
                        break;
                    case CONFERENCE_MEMBER:
                        rowId = db.insert("conference_member",
                                "_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, null);
                        break;
                    case FEEDBACK:
                        rowId = db.insert("feedback",
                                "_id", values);
                        insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(
                                FeedBackData.CONTENT_URI, null);
                        break;
                    case INCOMING_MESSAGE_GROUP_COLLECTION:
                        // insertOrThrow raises SQLException instead of returning -1. The catch
                        // logs the error and falls through to break, so the transaction is still
                        // marked successful and the method returns null with no notification.
                        try {
                            rowId = db.insertOrThrow("message_group",
                                    "msg_id", values);
                            insertUri = ContentUris.withAppendedId(uri, rowId);
                            getContext().getContentResolver().notifyChange(
                                    MessageGroupMetaData.MessageGroupTableMetaData.CONTENT_URI, null);
                        } catch (SQLException e) {
                            Log.d("999", e.getMessage());
                        }
                        break;
                    // Thrown inside the try, so the finally block ends the transaction without it
                    // ever being marked successful.
                    default:
                        throw new IllegalArgumentException("Unkwon Uri:"
                                + uri.toString());
                }
                // Reached only when no exception escaped the switch. Only then does endTransaction
                // commit rather than roll back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Null only after a caught message_group failure. Every other branch returns a URI,
            // which ends in -1 if SQLite reported a failure.
            return insertUri;
        }
    }

    /**
     * DEPART_ITEM 定义一个SQLiteQueryBuilder对象并设置该对象的表名和投影映射
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Returns a cursor for the match code. Simple table codes pass projection, selection,
        // selectionArgs and sortOrder straight to db.query, and the join, aggregate and search
        // codes return early with their own cursors. This method takes no lock and no branch sets
        // a notification URI on the returned cursor, so the notifyChange calls in the write
        // methods reach only observers registered directly with the ContentResolver.
        Cursor mCursor = null;
        // Assigned on every call, outside the dh lock, replacing whatever handle the write methods
        // last opened.
        db = dh.getReadableDatabase();

        switch (uriMatcher.match(uri)) {
            // Pass-through branches: db.query with null groupBy and having, so the caller controls
            // the columns, filter and order. A null projection returns every column of the table.
            case INCOMING_FACTORY_COLLECTION:
                mCursor = db.query("enterprise",
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case INCOMING_DEPART_COLLECTION:
                mCursor = db.query("department", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_USER_COLLECTION:
                mCursor = db.query("contact", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_LOGIN_COLLECTION:
                mCursor = db.query("login", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_GROUP_COLLECTION:
                mCursor = db.query("groups",
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case INCOMING_CHAT_COLLECTION:
                mCursor = db.query("chat", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_GROUP_MEMBER_COLLECTION:
                mCursor = db.query("group_member", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;

            case INCOMING_MSG_COLLECTION:
                mCursor = db.query("message", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_ATTACHMENT_COLLECTION:
                mCursor = db.query("attachment",
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            // The numeric id in the path is not used; the caller's selection and selectionArgs
            // alone pick the contact rows. The enterprise single-row branch below behaves the same
            // way.
            case INCOMING_USER_SINGLE:
                mCursor = db.query("contact", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_FACTORY_SINGLE:
                mCursor = db.query("enterprise",
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            // SQLiteQueryBuilder combines the path id with the caller's selection. department/7
            // with selection "status=?" queries department where department_id=7 AND the status
            // test holds. Requested columns are checked against departHashMap.
            case DEPART_ITEM:
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("department");
                qb.setProjectionMap(departHashMap);
                qb.appendWhere("department_id" + "="
                        + uri.getPathSegments().get(1));
                mCursor = qb.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case INCOMING_EXT_NUM_COLLECTION:
                mCursor = db.query("extnum", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_PHONE_COLLECTION:
                mCursor = db.query("phone", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_EMAIL_COLLECTION:
                mCursor = db.query("email", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_COMPETENCE_COLLECTION:
                mCursor = db.query("competence", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_CALLLOG_DETAIL_COLLECTION:
                mCursor = db.query("calllog", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_NOTICE_CHAT_COLLECTION:
                mCursor = db.query("notice_chat", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_NOTICE_COLLECTION:
                mCursor = db.query("notice", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            // contactInfo is queried by name like a table. The single-row code below runs the
            // identical query, also ignoring the id in the path.
            case INCOMING_USER_DEPART_VIEW_COLLECTION:
                mCursor = db.query("contactInfo", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case INCOMING_USER_DEPART_VIEW_SINGLE:
                mCursor = db.query("contactInfo", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            // Search that returns one cursor built from two sources: rows from the contact view
            // URI filtered by the caller's selection, followed by device address-book phone rows
            // matching selectionArgs[0]. Both sources expose the same eleven column names, so
            // MergeCursor can present them as one list.
            case SEARCH_CONTACTS:
                Log.d(TAG, "query() uri=" + uri);
                // selectionArgs[0] is both the device search term and an argument for the caller's
                // selection, so this code needs a non-null, non-empty selectionArgs.
                String mConditions = selectionArgs[0];
                Cursor mCursor1 = null;
                try {
                    // Goes through the ContentResolver instead of db, so the contact view URI is
                    // answered by whichever provider owns it. Any exception is printed and leaves
                    // mCursor1 null.
                    mCursor1 = getContext().getContentResolver().query(
                            ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
                            new String[]{
                                    "is_vnet",
                                    "state",
                                    "display_name",
                                    "mobile_phone",
                                    "ext_number",
                                    "department_name",
                                    "contact_id",
                                    "direct_number",
                                    "voip_accounts",
                                    "specials",
                                    "phone",
                            }, selection, selectionArgs, sortOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Cursor phoneCursor = null;
                try {
                    // When Build.BRAND equals the brand string checked here, the phone table is
                    // searched with LIKE on display name or number. A term "li" becomes "%li%" for
                    // both placeholders, and results are sorted by the primary sort key with
                    // localized collation.
                    if (Build.BRAND.equals("Meizu")) {
                        phoneCursor = getContext().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        ContactsContract.CommonDataKinds.Phone.TYPE,
                                },
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                                        + " like ? or "
                                        + ContactsContract.CommonDataKinds.Phone.NUMBER
                                        + " like ? ", new String[]{"%" + mConditions + "%",
                                "%" + mConditions + "%"},
                                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
                                        + " COLLATE LOCALIZED ASC");
                    } else {
                        // On every other device the term is appended, URI-encoded, to the phone
                        // CONTENT_FILTER_URI. The contacts provider then applies its own name and
                        // number matching, so no selection is passed.
                        Uri baseUri = Uri.withAppendedPath(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                                Uri.encode(mConditions));
                        phoneCursor = getContext().getContentResolver().query(baseUri,
                                new String[]{
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        ContactsContract.CommonDataKinds.Phone.TYPE,
                                }, null, null,
                                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
                                        + "  COLLATE LOCALIZED asc");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Must list the same names, in the same order, as the projection of the contact
                // view query. MergeCursor reports the column names of whichever cursor it is
                // currently reading, so matching names keep getColumnIndex stable across the
                // boundary between the two parts.
                String[] mClums = new String[]{"is_vnet",
                        "state",
                        "display_name", // 姓名
                        "mobile_phone", // 手机号
                        "ext_number",
                        "department_name",
                        "contact_id",
                        "direct_number",
                        "voip_accounts",
                        "specials",
                        "phone"};

                // In-memory cursor that receives copies of the device rows, so the address-book
                // cursor can be closed before returning.
                MatrixCursor maCursor = new MatrixCursor(mClums);

                if (phoneCursor != null) {
                    if (phoneCursor.getCount() > 0) {
                        while (phoneCursor.moveToNext()) {
                            HashSet<Integer> hashSet = new HashSet<Integer>();
                            String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            int contact_id = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            if (!hashSet.contains(contact_id)) {
                                // Device rows get is_vnet "0" and state 1, the device name and
                                // number, and the contacts provider id in contact_id.
                                // department_name holds the fixed text "from_phone", which marks
                                // the row as coming from the address book; the other columns are
                                // empty strings.
                                Object[] row = new Object[]{
                                        "0",
                                        1,
                                        name,
                                        number,
                                        "",
                                        "from_phone",
                                        contact_id,
                                        "",
                                        "",
                                        "",
                                        ""};

                                hashSet.add(contact_id);
                                maCursor.addRow(row);
                            }
                        }
                    }
                    // Closed only when the query succeeded; its values have been copied into
                    // maCursor by this point.
                    phoneCursor.close();
                }

                // App contacts come first, then device rows. MergeCursor skips a null entry, so if
                // the contact view query failed the result holds only device rows.
                Cursor[] mCursors = new Cursor[]{mCursor1, maCursor};
                return new MergeCursor(mCursors);
            case CONFERENCE:
                mCursor = db.query("conference",
                        projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case CONFERENCE_MEMBER:
                mCursor = db.query(
                        "conference_member", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case QUERY_FIRST_DEPART:
                Log.d(TAG, "QUERY_FIRST_DEPART---query() uri=" + uri );
                // Reads enterprise_id from the saved login info, defaulting to "0". This branch
                // ignores the caller's projection, selection and sortOrder entirely.
                String enterprise_id = PreferencesManager.getInstance(CPApplication.applicationContext)
                        .getLoginInfo("enterprise_id", "0");
                // Returns every column of both tables for top-level departments (superior_id bound
                // to "0") in the saved enterprise, and only where the joined enterprise row
                // belongs to the login user in selectionArgs[0]. Both tables contribute an
                // enterprise_id column to the result.
                String deptWhere = "select a.* ,b.* from department a  left join enterprise  b  on a.enterprise_id=b.enterprise_id where b.login_user_id = ? and a.superior_id=  ? and  a.enterprise_id= ? ";
                Cursor cursor = db.rawQuery(deptWhere,
                        new String[]{selectionArgs[0], "0", enterprise_id});
                return cursor;
            case QUERY_USERINFO:
                // Needs exactly three selectionArgs, in this order: login user id, department id
                // and enterprise number. Only contacts with state 1 are returned. A contact with
                // two email rows appears once per email, because of the left join.
                String query = "  select a.*,c.[department_name],f.[ext_number],g.[email] from  contact a   left join department c on a.department_id = c.department_id left join extnum f on f.contact_id = a.contact_id left join email g  on g.contact_id = a.contact_id  where  a.login_user_id= ? and a.department_id= ? and a.state=1 and a.enterprise_number = ?";
                Cursor cursor2 = db.rawQuery(query,
                        new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[2]});
                return cursor2;

            case USER_FILETER:
                // The one term in selectionArgs[0] is wrapped as "%term%" and bound to all three
                // placeholders, so it matches phone, name or extension. sortOrder is pasted after
                // "order by" as text rather than bound.
                String msql = "select a.*,b.[ext_number],c.[department_name]  from contact a left  join extnum b on a.contact_id = b.contact_id  left join  department c on  a.[department_id] = c.[department_id] where a.[mobile_phone] like ?  or a.[display_name] like ?  or b.[ext_number] like ?  order by "
                        + sortOrder;

                Cursor filterCursor = db.rawQuery(
                        msql,
                        new String[]{"%" + selectionArgs[0] + "%",
                                "%" + selectionArgs[0] + "%",
                                "%" + selectionArgs[0] + "%"});
                return filterCursor;
            case GET_USERS:
                // selection and sortOrder are pasted into the SQL text and only selectionArgs are
                // bound. Selection "a.state=?", args {"1"} and sortOrder "a.display_name" give
                // "... where a.state=? order by a.display_name".
                String whereQuery = "select a.*,b.[ext_number] ,c.[department_name] from contact a left  join extnum b  on a.contact_id = b.contact_id  left join  department c on  a.[department_id] = c.[department_id]  where "
                        + selection + " order by " + sortOrder;
                return db.rawQuery(whereQuery, selectionArgs);

            case INCOMING_MESSAGE_GROUP_COLLECTION:
                mCursor = db.query(
                        "message_group", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case FEEDBACK:
                mCursor = db.query(
                        "feedback", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;

            case ATTACHMENT_INFO:
                // Each attachment row carries the uploader's name and photo columns, taken from
                // the contact whose contact_id equals attachment.user_id; attachments without such
                // a contact keep NULLs there. The selection must be written against the
                // table-qualified column names.
                String sql1 = "select contact.[display_name] , contact.[contact_id] , contact.[local_photo_path] , contact.[remote_photo_url] , attachment.[status] , attachment.[local_file_path] , attachment.[attachment_id] , attachment.[file_size] , attachment.[net_file_path] , attachment.[msg_id] , attachment.[file_name] from attachment left join contact on attachment.[user_id] = contact.[contact_id]   where " +
                        selection + " order by " + sortOrder;
                return db.rawQuery(sql1, selectionArgs);

            case GROUP_MEMBER_INFO:
                // Members are matched to contacts by phone number (user_phone against
                // mobile_phone). This statement has no order-by clause, so sortOrder is ignored.
                String sql = "select group_member.* ,contact.[display_name] , contact.[department_id] , contact.[contact_id] , contact.[is_vnet] , contact.[local_photo_path] , contact.[remote_photo_url]  from group_member left join contact on group_member.[user_phone] = contact.[mobile_phone]  where " + selection;
                return db.rawQuery(sql, selectionArgs);

            case MESSAGEGROUP_INFO:
                // The contact is joined only when its state is 1, so a sender with no such contact
                // still appears, with NULL name and photo columns.
                String sql3 = "select message_group.* , contact.[display_name] , contact.[contact_id] , contact.[local_photo_path] , contact.[remote_photo_url] from message_group left join contact on (message_group.[sender] = contact.[mobile_phone] and contact.[state]=1) where "+
                                selection + " order by " + sortOrder;
                return db.rawQuery(sql3, selectionArgs);

            case MESSAGEGROUP_MULTI:
                // The receiver join has its own placeholder for b.state, and it comes before any
                // placeholder in selection. selectionArgs[0] must therefore be that state value.
                // For example, selection "message_group.group_id=?" needs args {"1","g1"}. The
                // receiver's name is returned as receive_name.
                String sql4 = "select message_group.* , contact.[display_name] , contact.[contact_id] , contact.[local_photo_path] , b.[display_name] receive_name,contact.[remote_photo_url] from message_group left join contact on (message_group.[sender] = contact.[mobile_phone] and contact.[state]=1) " +
                        "left join contact b on (message_group.[receiver] = b.[mobile_phone] and b.[state]= ?) where " + selection + " order by " + sortOrder;
                return db.rawQuery(sql4, selectionArgs);

            case MESSAGE_MULTI:
                // The sender contact must match both phone and login user and have state 1. The
                // attachment left join repeats a message once for each attachment whose msg_id
                // equals its message_id.
                String sql5 = "select message.* , contact.[display_name] , contact.[contact_id] , contact.[local_photo_path] , contact.[remote_photo_url] , attachment.[local_file_path] , attachment.[attachment_id] , attachment.[file_name] , attachment.[file_size] , attachment.[net_file_path] from message left join contact on (message.[message_sender] = contact.[mobile_phone] and message.[login_user_id] = contact.[login_user_id] and contact.[state]=1) left join attachment on message.[message_id]=attachment.[msg_id] where "+
                        selection + " order by " + sortOrder;
                return db.rawQuery(sql5, selectionArgs);

            case CHAT_INFO:
                // chatdate equals last_message_date, except that rows with groupType 8 get a fixed
                // year-2999 string. Sorting by chatdate descending therefore puts those rows above
                // any date stored in the same year-first text form. The chat joins to contact,
                // department, extnum and groups also require matching login user and enterprise
                // fields where written.
                String sql6 = "select chat.[group_id] , chat.[chat_title] , chat.[login_user_id] , chat.[last_message_date] , chat.[draft_body] , chat.[last_message_body] , chat.[isRead] , chat.[chat_status] , chat.[is_group] , chat.[groupType] , chat.[is_name_modified] , groups.[isservice] , contact.[state] , contact.[local_photo_path] , contact.[remote_photo_url] , contact.[specials] ,extnum.[ext_number] , department.[department_name] , chat.[unread_count] , case when chat.[groupType] = 8 then '2999-01-11 11:11:11' else chat.[last_message_date] end as chatdate from chat " +
                        "left join contact on (chat.[group_id] = contact.[mobile_phone] and contact.[state]=1 and contact.[login_user_id] = chat.[login_user_id]  and contact.[enterprise_number]= chat.[enterprise_number] ) left join department on department.[department_id] = contact.[department_id] and department.[enterprise_id] = contact.[enterprise_id] " +
                        "left join extnum on contact.[contact_id] = extnum.[contact_id]  left join groups on chat.[group_id] = groups.[group_id] and chat.[login_user_id] = groups.[login_user_id] and chat.[enterprise_number] = groups.[enterprise_number] where "+
                         selection + " order by " + sortOrder;
                return db.rawQuery(sql6, selectionArgs);

            case CHAT_MSG_COUNT:
                // One row with one column: the sum of unread_count over matching chats, e.g. 2 and
                // 3 give 5. With no matching rows, SQLite's SUM yields NULL rather than 0.
                String sql7 = "select sum(unread_count) from chat where " + selection;
                return db.rawQuery(sql7, selectionArgs);
            case SEARCH_CONTACTS_EQUAL:
                // Same merge as SEARCH_CONTACTS, with the same need for selectionArgs[0]. The
                // device query differs: it does not depend on the brand and matches only the phone
                // number.
                String mConditions2 = selectionArgs[0];
                Cursor MCursor1_ = null;
                try {
                    MCursor1_ = getContext().getContentResolver().query(
                            ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
                            new String[]{
                                    "is_vnet",
                                    "state",
                                    "display_name",
                                    "mobile_phone",
                                    "ext_number",
                                    "department_name",
                                    "contact_id",
                                    "direct_number",
                                    "voip_accounts",
                                    "specials",
                                    "phone",
                            }, selection, selectionArgs, sortOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Cursor mCursor_ = null;
                try {
                    // The number is matched with LIKE "%term%", so a term "123" also finds numbers
                    // that merely contain it.
                    mCursor_ = getContext().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                            },
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                                    + " like ? ", new String[]{"%" + mConditions2 + "%"},
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
                                    + " COLLATE LOCALIZED ASC");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String[] mClums_ = new String[]{"is_vnet",
                        "state",
                        "display_name", // 姓名
                        "mobile_phone", // 手机号
                        "ext_number",
                        "department_name",
                        "contact_id",
                        "direct_number",
                        "voip_accounts",
                        "specials",
                        "phone"};

                MatrixCursor maCursor_ = new MatrixCursor(mClums_);

                if (mCursor_ != null) {
                    if (mCursor_.getCount() > 0) {
                        while (mCursor_.moveToNext()) {
                            HashSet<Integer> hashSet = new HashSet<Integer>();
                            String name = mCursor_.getString(mCursor_.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String number = mCursor_.getString(mCursor_.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            int contact_id = mCursor_.getInt(mCursor_.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            if (!hashSet.contains(contact_id)) {
                                Object[] row = {
                                        "0",
                                        1,
                                        name,
                                        number,
                                        "",
                                        "from_phone",
                                        contact_id,
                                        "",
                                        "",
                                        "",
                                        ""};

                                hashSet.add(contact_id);
                                maCursor_.addRow(row);
                            }
                        }
                    }
                    mCursor_.close();
                }

                // App contact view rows first, then device rows; a null first cursor is skipped by
                // MergeCursor.
                Cursor[] mCursors_ = new Cursor[]{MCursor1_, maCursor_};
                return new MergeCursor(mCursors_);

            default:
                throw new IllegalArgumentException("Unknown Uri:" + uri);
        }

        // Reached only by the pass-through branches; every join and search branch has already
        // returned its own cursor.
        return mCursor;
    }

    /**
     * Updates rows in the table chosen by the match code, inside one transaction under the dh
     * lock, and returns the number of rows changed. Notification rules differ between branches, as
     * the contact and message cases show.
     */
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        synchronized (dh) {
            if (db == null || !db.isOpen()) {
                db = dh.getWritableDatabase();
            }
            // count starts at 0, so a branch that throws leaves nothing to return. The finally
            // block then rolls back without setTransactionSuccessful.
            db.beginTransaction();
            int count = 0;
            try {
                switch (uriMatcher.match(uri)) {
                    case INCOMING_FACTORY_COLLECTION:
                        // Plain branches pass values, where and whereArgs to SQLiteDatabase.update
                        // and notify the table URI even when no row changed.
                        count = db.update("enterprise",
                                values, where, whereArgs);
                        getContext()
                                .getContentResolver()
                                .notifyChange(
                                        EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI,
                                        null);
                        break;
                    case INCOMING_DEPART_COLLECTION:
                        count = db.update("department", values,
                                where, whereArgs);
                        // Unlike delete, this branch reads whereArgs[0] unconditionally, so it
                        // needs a non-empty whereArgs. The contact view URI is also notified,
                        // because that view shows department names.
                        getContext().getContentResolver().notifyChange(
                                Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/department/"
                                        + whereArgs[0]), null);
                        getContext().getContentResolver().notifyChange(
                                ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_USER_COLLECTION:
                        count = db.update("contact", values,
                                where, whereArgs);
                        // With mobile_phone in values, notifications are per phone. For example,
                        // {mobile_phone "123", state 2} sends contactDelete/123, then contact/123,
                        // then the contact view URI. Any other state sends contactUpdate/123 in
                        // place of contactDelete. Without a state key, only contact/123 and the
                        // view URI are notified.
                        if (values.containsKey("mobile_phone")) {
                            if (values.containsKey("state")) {
                                // getAsInteger returns null for a null or unparsable state value,
                                // and unboxing that null into int throws a NullPointerException.
                                int mState = values.getAsInteger("state");
                                // state 2 marks a deleted contact
                                if (mState == 2) {
                                    getContext().getContentResolver().notifyChange(
                                            Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/contactDelete/"
                                                    + values.getAsString("mobile_phone")), null);
                                } else {
                                    getContext().getContentResolver().notifyChange(
                                            Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/contactUpdate/"
                                                    + values.getAsString("mobile_phone")), null);
                                }
                            }
                            getContext().getContentResolver().notifyChange(
                                    Uri.parse("content://com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider/contact/"
                                            + values.getAsString("mobile_phone")), null);
                        } else {
                            getContext()
                                    .getContentResolver()
                                    .notifyChange(
                                            ContactMetaData.ContactTableMetaData.CONTENT_URI,
                                            null);
                        }
                        getContext().getContentResolver().notifyChange(
                                ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_LOGIN_COLLECTION:
                        count = db.update("login", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                LoginMetaData.LoginTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_GROUP_COLLECTION:
                        count = db.update("groups",
                                values, where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_CHAT_COLLECTION:
                        count = db.update("chat", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_MSG_COLLECTION:
                        Log.i(TAG, "update: INCOMING_MSG_COLLECTION");
                        count = db.update("message",values, where, whereArgs);

                        // Message notifications depend on what changed. An update touching only
                        // is_reply or is_read notifies nobody. Any other single-column update, or
                        // any multi-column update, notifies only if count > 0. So {is_read 1}
                        // stays silent, {status 2} matching 3 rows notifies, and the same update
                        // matching 0 rows does not.
                        if (values.size() == 1) {
                            if (!values.containsKey("is_reply") && !values.containsKey("is_read")) {
                                if (count > 0) {
                                    getContext().getContentResolver().notifyChange(MessageMetaData.MessageTableMetaData.CONTENT_URI, null);
                                    Log.d(TAG, "update: INCOMING_MSG_COLLECTION");
                                }
                            }
                        } else {
                            if (count > 0) {
                                getContext().getContentResolver().notifyChange(MessageMetaData.MessageTableMetaData.CONTENT_URI, null);
                                Log.d(TAG, "update: INCOMING_MSG_COLLECTION2222");
                            }
                        }
                        break;
                    case INCOMING_ATTACHMENT_COLLECTION:
                        count = db.update("attachment",
                                values, where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, null);
                        break;
                    // The path id is ignored here as well, and the whole contact table URI is
                    // notified rather than a per-phone URI.
                    case INCOMING_USER_SINGLE:
                        count = db.update("contact", values,
                                where, whereArgs);
                        getContext()
                                .getContentResolver()
                                .notifyChange(
                                        ContactMetaData.ContactTableMetaData.CONTENT_URI,
                                        null);
                        break;
                    case INCOMING_FACTORY_SINGLE:
                        count = db.update("enterprise",
                                values, where, whereArgs);
                        getContext()
                                .getContentResolver()
                                .notifyChange(
                                        EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI,
                                        null);
                        break;
                    // The filter is built as in delete: "department_id = <id>", ANDed with the
                    // caller's where. This branch sends no notification.
                    case DEPART_ITEM:
                        String dept_Id = uri.getPathSegments().get(1);
                        String finalWhere = "department_id"
                                + " = " + dept_Id;
                        if (where != null) {
                            finalWhere = finalWhere + " AND " + where;
                        }
                        count = db.update("department", values,
                                finalWhere, whereArgs);
                        break;
                    // Extension numbers appear in the contact view, so its URI is notified along
                    // with the extnum table.
                    case INCOMING_EXT_NUM_COLLECTION:
                        count = db.update("extnum", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, null);
                        getContext().getContentResolver().notifyChange(
                                ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_PHONE_COLLECTION:
                        count = db.update("phone", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                PhoneMetaData.PhoneTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_EMAIL_COLLECTION:
                        count = db.update("email", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                EmailMetaData.EmailTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_COMPETENCE_COLLECTION:
                        count = db.update("competence", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                CompetenceMetaData.CompetenceTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_GROUP_MEMBER_COLLECTION:
                        count = db.update("group_member", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_CALLLOG_DETAIL_COLLECTION:
                        count = db.update("calllog", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                CallLogMetaData.CallLogTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_NOTICE_CHAT_COLLECTION:
                        count = db.update("notice_chat", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                NoticeChatMetaData.NoticeChatTableMetaData.CONTENT_URI, null);
                        break;
                    case INCOMING_NOTICE_COLLECTION:
                        count = db.update("notice", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                NoticeMetaData.NoticeMetaTableData.CONTENT_URI, null);
                        break;
                    // login/<id> updates use the caller's where only, and notify the login table
                    // URI just as the collection branch does.
                    case INCOMING_LOGIN_SINGLE:
                        count = db.update("login", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                LoginMetaData.LoginTableMetaData.CONTENT_URI, null);
                        break;
                    case CONFERENCE:
                        count = db.update("conference", values,
                                where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                ConferenceData.ConferenceMetaData.CONTENT_URI, null);
                        break;
                    case CONFERENCE_MEMBER:
                        count = db.update(
                                "conference_member",
                                values, where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, null);
                        break;
                    case FEEDBACK:
                        count = db.update(
                                "feedback",
                                values, where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                FeedBackData.CONTENT_URI, null);
                        break;

                    case INCOMING_MESSAGE_GROUP_COLLECTION:
                        count = db.update(
                                "message_group",
                                values, where, whereArgs);
                        getContext().getContentResolver().notifyChange(
                                MessageGroupMetaData.MessageGroupTableMetaData.CONTENT_URI, null);
                        break;

                    default:
                        throw new IllegalArgumentException("Unknow Uri" + uri);
                }
                // Reached only when the switch finished without throwing; endTransaction in the
                // finally block then commits.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }
    }

    /**
     * Writes every ContentValues into calllog, whatever the URI, in one transaction under the dh
     * lock. With 5 rows where the 3rd insert returns -1, the method returns 0 and the finally
     * block rolls back rows 1 and 2, so nothing is stored. If every row succeeds, it returns
     * values.length; an empty array commits nothing and returns 0.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (dh) {
            if (db == null || !db.isOpen()) {
                db = dh.getWritableDatabase();
            }
            db.beginTransaction();
            try {
                // The null-column hack is null here, so an empty ContentValues element makes
                // insert fail, which aborts the whole batch.
                int count = values.length;
                for (int i = 0; i < count; i++) {
                    long rowid = db.insert("calllog", null,
                            values[i]);
                    // Returning here skips setTransactionSuccessful, so the rollback in finally
                    // discards every row inserted so far.
                    if (rowid < 0) {
                        return 0;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return values.length;
        }
    }

    /**
     * Wraps the default applyBatch in one outer transaction. The default implementation calls this
     * provider's insert, update and delete on the same thread. They re-enter the dh monitor, which
     * Java allows, and their own begin and end calls nest inside the outer transaction on the same
     * handle. An operation that throws skips setTransactionSuccessful, so the whole batch rolls
     * back.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        synchronized (dh) {
            if (db == null || !db.isOpen()) {
                db = dh.getWritableDatabase();
            }
            db.beginTransaction();
            try {
                // Runs every operation in order, resolving back-references to earlier results.
                // Each nested write that ends without being marked successful makes the outer
                // endTransaction roll back, even if this line returns normally.
                ContentProviderResult[] result = super.applyBatch(operations);
                db.setTransactionSuccessful();
                return result;
            } finally {
                db.endTransaction();
            }
        }
    }
}
