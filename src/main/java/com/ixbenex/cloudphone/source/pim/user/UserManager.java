/*
 * Keeps the local user tables in step with user records that arrive from sync. add inserts a
 * contact row plus extension, phone, email and competence rows in one provider batch. update
 * rewrites those rows by contact_id, and delete removes the contact row. add and update both call
 * exists first, which limits the lookup to the login user id and enterprise number stored in
 * preferences, and each hands off to the other when the row is or is not there. A state of 2 on
 * the logged-in user quits the app instead of writing anything. The create*Values helpers build
 * the column maps and mark each row with a status of N, U or D.
 */
package com.ixbenex.cloudphone.source.pim.user;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.util.log.Logger;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.ChatMetaData;
import com.ixbenex.cloudphone.model.CompetenceMetaData;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.EmailMetaData;
import com.ixbenex.cloudphone.model.ExtNumMetaData;
import com.ixbenex.cloudphone.model.PhoneMetaData;
import com.ixbenex.cloudphone.sync.model.UserSyncBean;
import com.ixbenex.cloudphone.util.CloudQuitUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.util.SqliteUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible of reading and writing user information on the
 * device
 * 
 */
public class UserManager {

    private static final String TAG = "UserManager";

    private ContentResolver resolver = null;

    /**
     * Used for every preferences lookup, so login id, account and enterprise values are read fresh
     * on each call rather than cached at construction.
     */
    private Context context = null;

    public UserManager(Context c) {
        context = c;
        resolver = c.getContentResolver();
    }

    /**
     * Returns cuser.getId() on every path that does not throw, including the quit and skip paths,
     * so callers always get the server id back rather than a provider-generated one.
     */
    public long add(UserSyncBean cuser) throws IOException {
        Logger.trace(TAG, "add cuser......Deptnode()=" + cuser.getDeptnode());

        // Check if this cuser is in the database
        if (exists(cuser.getId())) {
            // An existing row is handed to update, which checks exists again and then rewrites all
            // five tables for this contact_id.
            update(cuser.getId(),cuser);
        } else {
            String login_user_id = PreferencesManager.getInstance(context)
                    .getLoginInfo("login_User_Id", "");
            // Integer.valueOf throws NumberFormatException for a null or non-numeric state; that
            // is not an IOException, so it leaves this method unconverted.
            int state = Integer.valueOf(cuser.getState());
            // state 2 marks a deleted user; if that is the logged-in user, quit the app
            if (state == 2
                    && TextUtils.equals(login_user_id, String.valueOf(cuser.getId()))) {
                Log.d(TAG, "add() : Deleted user");
                Log.d("WHL-quit", "UserManager add logout");
                // In this path nothing is inserted, no preference is written, and the id is still
                // returned to the caller.
                CloudQuitUtil.quitApp(context, "USER", state, true);
            } else {
                if (TextUtils.equals(login_user_id, String.valueOf(cuser.getId()))) {
                    // The admin flag is stored before the batch runs, so it stays changed even if
                    // applyBatch later fails.
                    PreferencesManager.getInstance(context).putString("login_info",
                            "isadmin", cuser.getIsadmin());
                }
                // A deleted user matching the stored account name and number is not written
                String logname = PreferencesManager.getInstance(context).getString(
                        "account", "name", "");
                String lognumber = PreferencesManager.getInstance(context).getString(
                        "account", "number", "");
                if (state == 2 && TextUtils.equals(logname, cuser.getLogname())
                        && TextUtils.equals(lognumber, cuser.getNumber())) {
                    return cuser.getId();
                }

                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // With isAdd true, PackageData.addUser runs while the operations are being built,
                // so the in-memory list gains the user before, and regardless of, the outcome of
                // the batch.
                prepareAllFields(cuser, true, ops);
                try {
                    // The five inserts run in list order: contact, extension, phone, email,
                    // competence. Both checked exceptions become IOException, so callers handle
                    // one failure type.
                    ContentProviderResult[] results = resolver.applyBatch(
                            "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", ops);
                    // results[0] belongs to the contact insert because prepareAllFields always
                    // adds that operation first; the parsed id is not used for the return value.
                    ContentUris.parseId(results[0].uri);
                    Log.d(TAG, "[ADD] The new user has id: " + cuser.getId());

                } catch (OperationApplicationException e) {
                    Logger.error(TAG, "Cannot create contact ", e);
                    throw new IOException("Cannot create contact in db");
                } catch (RemoteException e) {
                    Logger.error(TAG, "Cannot create contact ", e);
                    throw new IOException("Cannot create contact in db");
                }
            }
        }
        return cuser.getId();
    }

    /**
     * The row checked and rewritten is chosen by cuser.getId(). When no row exists for the current
     * login user and enterprise, the call turns into add, which inserts fresh rows with status N.
     */
    public void update(long rawCUsertId, UserSyncBean cuser) throws IOException {
        int rawCUserId = cuser.getId();
        Logger.trace(TAG, "Updating cuser: " + rawCUserId);
        Log.d("SHLF-UserManager", "Updating cuser: " + rawCUserId);
        // Check if this cuser is in the database
        if (!exists(rawCUserId)) {
            Logger.info(TAG, "Tried to update a non existing cuser. Creating a new one ");
            add(cuser);
        } else {
            String login_user_id = PreferencesManager.getInstance(context)
                    .getLoginInfo("login_User_Id", "");
            // The enterprise number defaults to "0" here; it scopes only the chat title update
            // further down.
            String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo(
                    "factory_num", "0");
            int state = Integer.valueOf(cuser.getState());
            // state 2 marks a deleted user; if that is the logged-in user, quit the app
            if (state == 2
                    && TextUtils.equals(login_user_id, String.valueOf(cuser.getId()))) {
                Log.d(TAG, "update() : Deleted user");
                Log.d("WHL-quit", "UserManager update logout");
                CloudQuitUtil.quitApp(context, "USER", state, true);
            } else {
                // Current user: refresh the admin flag and VoIP settings
                if (TextUtils.equals(login_user_id, String.valueOf(cuser.getId()))) {
                    // For the logged-in user, the admin flag and the VoIP account, password,
                    // server ip and port are mirrored into login_info. The same VoIP values also
                    // go into the phone table through createPhoneValues.
                    PreferencesManager
                            .getInstance(context)
                            .putString("login_info", "isadmin",
                                    cuser.getIsadmin());
                    PreferencesManager
                            .getInstance(context)
                            .putString("login_info", "voipaccounts",
                                    cuser.getAccounts());
                    PreferencesManager.getInstance(context).putString("login_info",
                            "voippassword", cuser.getVoippassword());
                    PreferencesManager.getInstance(context).putString("login_info",
                            "voipServerIp", cuser.getVoipip());
                    PreferencesManager.getInstance(context).putString("login_info",
                            "voipport", cuser.getVoipport());
                }
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // With isAdd false, PackageData.updateUser and MessageCenter.updateChatByUser run
                // while the operations are built, before the chat title and batch writes below.
                prepareAllFields(cuser, false, ops);

                // Renames the chat whose group_id equals the user's mobile phone, within this
                // login user and enterprise, to the user's current name. It goes straight through
                // the resolver and is not part of the batch, so it stays applied if the batch
                // fails.
                ContentValues valueChat = new ContentValues();
                valueChat.put("chat_title", cuser.getName());
                String where = "group_id=? and login_user_id= ? and enterprise_number= ? ";
                context.getContentResolver().update(ChatMetaData.ChatTableMetaData.CONTENT_URI, valueChat,
                        where,
                        new String[] {
                                cuser.getMobilephone(), login_user_id, enterprise_num
                        });

                try {
                    // The update operations select on contact_id alone, unlike exists and delete,
                    // which also filter by login user and enterprise. An update matching zero rows
                    // does not make applyBatch throw, because no expected count is set.
                    resolver.applyBatch("com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider", ops);
                } catch (OperationApplicationException e) {
                    Logger.error(TAG, "Cannot create contact ", e);
                    throw new IOException("Cannot create contact in db");
                } catch (RemoteException e) {
                    Logger.error(TAG, "Cannot create contact ", e);
                    throw new IOException("Cannot create contact in db");
                }
            }
        }
    }

    /**
     * Removes only the contact row, and the user from PackageData's lists. The contact_delete
     * trigger removes the phone, email, extension and competence rows with the same contact_id.
     */
    public void delete(long rawCUsertId) throws IOException {
        Logger.trace(TAG, "Deleting user: " + rawCUsertId);
        Log.d("SHLF-UserManager", "Deleting user: " + rawCUsertId);
        String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo(
                "factory_num", null);
        String login_user_id = PreferencesManager.getInstance(context).getLoginInfo(
                "login_User_Id", "0");
        // The delete is limited to the current login user and enterprise, so a row with the same
        // contact_id stored under another account is left alone.
        int count = resolver.delete(ContactMetaData.ContactTableMetaData.CONTENT_URI,
                "contact_id=? and login_user_id= ? and enterprise_number= ?", new String[] {
                        String.valueOf(rawCUsertId), login_user_id, enterprise_num
                });
        Logger.debug(TAG, "Deleted user count: " + count);
        // With no matching row the method throws before touching PackageData. For example,
        // deleting id 42 twice removes one row the first time, then finds a count of 0 and throws
        // on the second call.
        if (count < 1) {
            Logger.error(TAG, "Cannot delete contact: " + rawCUsertId);
            throw new IOException("Cannot delete contact: " + rawCUsertId);
        }
        PackageData.deleteUser(rawCUsertId);
    }

    /**
     * Clears all five tables with no selection, so rows of every login user and enterprise go, in
     * the order email, phone, contact, extension, competence; PackageData is not changed here.
     */
    public void deleteAll() throws IOException {
        Logger.trace(TAG, "Deleting all users");
        Log.d("SHLF-UserManager", "Deleting all users");
        int ed = resolver.delete(EmailMetaData.EmailTableMetaData.CONTENT_URI, null, null);
        int pd = resolver.delete(PhoneMetaData.PhoneTableMetaData.CONTENT_URI, null, null);
        int ud = resolver.delete(ContactMetaData.ContactTableMetaData.CONTENT_URI, null, null);
        int exd = resolver.delete(ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, null, null);
        int cpd = resolver.delete(CompetenceMetaData.CompetenceTableMetaData.CONTENT_URI, null, null);
        Log.i(TAG, "hard delete result: email result=" + ed + " phone result=" + pd + " user result=" + ud + " ext result=" + exd + " comp result=" + cpd);
        if ((ed + pd + ud) < 0) {
            Logger.error(TAG, "Cannot delete all user");
            throw new IOException("Cannot delete user");
        }
    }

    /**
     * A row counts only if contact_id, login_user_id and enterprise_number all match, with the
     * last two read from login preferences on each call. A null cursor or any exception gives
     * false, which makes add insert and update fall back to add. The cursor is closed in finally
     * on every path.
     */
    public boolean exists(long id) {
        Cursor cur = null;
        String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo(
                "factory_num", null);
        String login_user_id = PreferencesManager.getInstance(context).getLoginInfo(
                "login_User_Id", "0");
        try {
            cur = resolver.query(ContactMetaData.ContactTableMetaData.CONTENT_URI, null,
                    "contact_id=? and login_user_id= ? and enterprise_number= ?", new String[] {
                            String.valueOf(id), login_user_id, enterprise_num
                    }, null);

            if (cur == null) {
                return false;
            }
            return cur.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Acts only when the user is absent. The delete then throws IOException if no scoped row
     * matched; it is caught and printed here, so this method never throws.
     */
    public void finalizeCommand(long userId) {
        Logger.trace(TAG, "Finalizing command for user: " + userId);
        if (exists(userId)) {
            Logger.trace(TAG, "The user exists, setting source_id attribute");
        } else {
            Logger.trace(TAG, "The contact doesn't exist, performing hard delete");
            try {
                delete(userId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Both branches build all five operations, so ops always gains five entries in the order
     * contact, extension, phone, email, competence. Inserts use status code 0 (N) and updates use
     * 1 (U). The in-memory and chat side effects happen here, before any database write.
     */
    private void prepareAllFields(UserSyncBean cuser, boolean isAdd,
            List<ContentProviderOperation> ops) {
        ContentProviderOperation userOp = null;
        ContentProviderOperation extOp = null;
        ContentProviderOperation phoneOp = null;
        ContentProviderOperation emailOp = null;
        ContentProviderOperation comOp = null;
        if (isAdd) {
            // PackageData.addUser receives the context and bean before the insert operations are
            // built.
            PackageData.addUser(context, cuser);

            userOp = ContentProviderOperation.newInsert(ContactMetaData.ContactTableMetaData.CONTENT_URI)
                    .withValues(createCUserValues(cuser, 0)).build();
            extOp = ContentProviderOperation.newInsert(ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI)
                    .withValues(createExtNumValues(cuser, 0)).build();
            phoneOp = ContentProviderOperation.newInsert(PhoneMetaData.PhoneTableMetaData.CONTENT_URI)
                    .withValues(createPhoneValues(cuser, 0)).build();
            emailOp = ContentProviderOperation.newInsert(EmailMetaData.EmailTableMetaData.CONTENT_URI)
                    .withValues(createEmailValues(cuser, 0)).build();
            comOp = ContentProviderOperation.newInsert(CompetenceMetaData.CompetenceTableMetaData.CONTENT_URI)
                    .withValues(createCompetenceValues(cuser, 0)).build();
        } else {
            PackageData.updateUser(context, cuser);
            MessageCenter.getInstance().updateChatByUser(cuser);

            // Each update matches rows by contact_id equal to the bean id, with no login user or
            // enterprise filter.
            userOp = ContentProviderOperation
                    .newUpdate(ContactMetaData.ContactTableMetaData.CONTENT_URI)
                    .withValues(createCUserValues(cuser, 1))
                    .withSelection("contact_id=?",
                            new String[] {
                                String.valueOf(cuser.getId())
                            }).build();
            extOp = ContentProviderOperation
                    .newUpdate(ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI)
                    .withValues(createExtNumValues(cuser, 1))
                    .withSelection("contact_id=?",
                            new String[] {
                                String.valueOf(cuser.getId())
                            }).build();
            phoneOp = ContentProviderOperation
                    .newUpdate(PhoneMetaData.PhoneTableMetaData.CONTENT_URI)
                    .withValues(createPhoneValues(cuser, 1))
                    .withSelection("contact_id=?",
                            new String[] {
                                String.valueOf(cuser.getId())
                            }).build();
            emailOp = ContentProviderOperation
                    .newUpdate(EmailMetaData.EmailTableMetaData.CONTENT_URI)
                    .withValues(createEmailValues(cuser, 1))
                    .withSelection("contact_id=?",
                            new String[] {
                                String.valueOf(cuser.getId())
                            }).build();
            comOp = ContentProviderOperation
                    .newUpdate(CompetenceMetaData.CompetenceTableMetaData.CONTENT_URI)
                    .withValues(createCompetenceValues(cuser, 1))
                    .withSelection("contact_id=?",
                            new String[] {
                                String.valueOf(cuser.getId())
                            }).build();
        }

        if (userOp != null) {
            ops.add(userOp);
        }
        if (extOp != null) {
            ops.add(extOp);
        }
        if (phoneOp != null) {
            ops.add(phoneOp);
        }
        if (emailOp != null) {
            ops.add(emailOp);
        }
        if (comOp != null) {
            ops.add(comOp);
        }
    }

    /**
     * Builds the contact row. Login account, login user id and enterprise id come from preferences
     * on every call, and enterprise_number is taken from the bean's number. For the logged-in user
     * whose photo URL is empty, it also deletes the local avatar file.
     */
    private ContentValues createCUserValues(UserSyncBean cuser, int status) {

        final String login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
        final String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
        final String enterprise_id = PreferencesManager.getInstance(context).getLoginInfo("enterprise_id", "");
        final ContentValues values = new ContentValues();
        values.put("contact_id", cuser.getId());
        values.put("display_name", cuser.getName());
        values.put("mobile_phone", cuser.getMobilephone());
        values.put("address", cuser.getAddress());
        values.put("remote_photo_url", cuser.getPhotourl());
        values.put("signature", cuser.getSignature());
        values.put("sex", cuser.getSex());
        values.put("enterprise_number", cuser.getNumber());
        values.put("enterprise_id", enterprise_id);
        values.put("logname", cuser.getLogname());
        values.put("nickname", cuser.getNickname());
        values.put("state",cuser.getState());
        values.put("department_id", cuser.getDeptid());
        values.put("duty", cuser.getDuty());
        // A null header throws NullPointerException here, before any operation is built, so
        // neither add nor update writes anything. toUpperCase uses the default locale.
        values.put("header", cuser.getHeader().toUpperCase());
        values.put("logname", cuser.getLogname());
        values.put("login_user_id", login_user_id);
        values.put("department_node", cuser.getDeptnode());
        values.put("pinyin", cuser.getPinyin());
        values.put("isadmin", cuser.getIsadmin());
        values.put("isdesk", cuser.getIsdesk());
        values.put("specials", cuser.getSpecials());
        values.put("sortNumber", cuser.getSortnumber());
        String isVnet = cuser.getIsvnetwork();
        // For example, a null value or "2" both end up stored as "0".
        if(!"0".equals(isVnet) && !"1".equals(isVnet)) {
            isVnet = "0";//不是0和1一律默认为0
        }
        values.put("is_vnet", isVnet);
        values.put("type", cuser.getType());
        values.put("last_update", MethodUtil.getCurrentTime());

        final String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo(
                "factory_num", null);
        // 当前用户头像被删，则清除当前用户本地头像路径
        if (cuser.getMobilephone().equals(login_account)) {
            if (TextUtils.isEmpty(cuser.getPhotourl())) {
                final String userWhere = "contact_id= ? and login_user_id= ? and enterprise_number= ? ";
                final String[] selection = new String[] {
                        String.valueOf(login_user_id),
                        String.valueOf(login_user_id),
                        enterprise_num
                };
                final String localPath = SqliteUtil.getUserImagePath(context, userWhere, selection);
                Log.d(TAG, "hailing ---login_localPath=" + localPath);
                // Paths containing "http" are remote URLs, not files, so only a non-empty local
                // path is deleted from disk.
                if (!TextUtils.isEmpty(localPath) && !localPath.contains("http")) {
                    File file = new File(localPath);
                    if (file != null && file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
                // The column is cleared whether or not a file existed or the delete succeeded.
                values.put("local_photo_path", "");
            }
        }
        // Maps status code 1 to U, 2 to D and anything else to N; the four other helpers use the
        // same mapping, and callers pass only 0 or 1.
        if (status == 1) {
            values.put("status", "U");
        } else if (status == 2) {
            values.put("status", "D");
        } else {
            values.put("status", "N");
        }

        return values;
    }

    /**
     * Builds the extension row from the bean. As a side effect, for the logged-in user it stores
     * the direct number in login_info while building values, so that preference changes even if
     * the batch later fails.
     */
    private ContentValues createExtNumValues(UserSyncBean cuser, int status) {
        ContentValues values = new ContentValues();
        values.put("contact_id", cuser.getId());
        values.put("ext_number", cuser.getExtnumber());
        if (status == 1) {
            values.put("status", "U");
        } else if (status == 2) {
            values.put("status", "D");
        } else {
            values.put("status", "N");
        }
        values.put("direct_number", cuser.getDirectnumber());
        String login_user_id = PreferencesManager.getInstance(context).getLoginInfo(
                "login_User_Id", "");
        if (TextUtils.equals(login_user_id, String.valueOf(cuser.getId()))) {
            PreferencesManager.getInstance(context).putString("login_info",
                    "directnumber", cuser.getDirectnumber());
        }
        values.put("validitystart", cuser.getValiditystart());
        values.put("validityend", cuser.getValidityend());
        values.put("pattern", cuser.getPattern());
        values.put("freemeal", cuser.getFreemeal());
        values.put("callrestrict", cuser.getCallrestrict());
        values.put("outsiderestrict", cuser.getOutsiderestrict());
        values.put("outsidestarthour", cuser.getOutsidestarthour());
        values.put("outsidestartminute", cuser.getOutsidestartminute());
        values.put("outsideendminute", cuser.getOutsideendminute());
        values.put("outsideendhour", cuser.getOutsideendhour());
        values.put("outsidetimerestrict", cuser.getOutsidetimerestrict());
        values.put("outsideminute", cuser.getOutsideminute());
        values.put("last_update", MethodUtil.getCurrentTime());
        return values;
    }

    /**
     * Builds the phone row, which carries the user's phone plus VoIP account, password, ip and
     * port; only update, not add, also copies these VoIP values into preferences.
     */
    private ContentValues createPhoneValues(UserSyncBean cuser, int status) {
        ContentValues values = new ContentValues();
        values.put("contact_id", cuser.getId());
        values.put("phone", cuser.getPhone());
        values.put("last_update",
                MethodUtil.getCurrentTime());
        values.put("voip_accounts", cuser.getAccounts());
        values.put("voip_password", cuser.getVoippassword());
        values.put("voip_ip", cuser.getVoipip());
        values.put("voip_port", cuser.getVoipport());
        if (status == 1) {
            values.put("status", "U");
        } else if (status == 2) {
            values.put("status", "D");
        } else {
            values.put("status", "N");
        }
        return values;
    }

    /**
     * Builds the email row, which holds only contact_id, email, last_update and status.
     */
    private ContentValues createEmailValues(UserSyncBean cuser, int status) {
        ContentValues values = new ContentValues();
        values.put("contact_id", cuser.getId());
        values.put("email", cuser.getEmail());
        values.put("last_update",
                MethodUtil.getCurrentTime());
        if (status == 1) {
            values.put("status", "U");
        } else if (status == 2) {
            values.put("status", "D");
        } else {
            values.put("status", "N");
        }
        return values;
    }

    /**
     * Builds the competence row, which holds contact_id, last_update, status and the bean's phone
     * permissions value.
     */
    private ContentValues createCompetenceValues(UserSyncBean cuser, int status) {
        ContentValues values = new ContentValues();
        values.put("contact_id", cuser.getId());
        values.put("last_update",
                MethodUtil.getCurrentTime());
        if (status == 1) {
            values.put("status", "U");
        } else if (status == 2) {
            values.put("status", "D");
        } else {
            values.put("status", "N");
        }
        values.put("phonepermissions", cuser.getPhonepermissions());
        return values;
    }

}
