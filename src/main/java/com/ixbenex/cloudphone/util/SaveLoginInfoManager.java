/*
 * Saves the logged-in user's profile from a MobileUserLoginBean into five content-provider tables
 * through the ContentResolver: extension, contact, competence, email and phone. insertUserInfo
 * drives the whole flow. For each table it builds ContentValues with a create*Values helper,
 * queries for an existing row by contact id, and updates that row if one is found or inserts a new
 * one otherwise. The contact step also narrows the match by the login user id and enterprise
 * number kept in PreferencesManager, and only on a fresh insert adds the user to the address book.
 * getInstance shares one instance through a static field.
 */
package com.ixbenex.cloudphone.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.util.log.Logger;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.model.CompetenceMetaData;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.EmailMetaData;
import com.ixbenex.cloudphone.model.ExtNumMetaData;
import com.ixbenex.cloudphone.model.PhoneMetaData;
import com.ixbenex.cloudphone.sync.model.MobileUserLoginBean;
import com.ixbenex.cloudphone.sync.model.UserSyncBean;

import java.io.File;

public class SaveLoginInfoManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final String TAG = SaveLoginInfoManager.class.getSimpleName();
    /**
     * Taken from the constructor's context; every query, update and insert in this class goes
     * through it.
     */
    protected ContentResolver resolver;
    private static SaveLoginInfoManager manager;
    private Context context;

    public SaveLoginInfoManager(Context context) {
        this.resolver = context.getContentResolver();
        this.context = context;
    }

    /**
     * The context given on the first call is the one the shared instance keeps; later calls return
     * that instance and ignore their argument.
     */
    public static SaveLoginInfoManager getInstance(Context context) {
        if (manager != null) {
            return manager;
        }
        manager = new SaveLoginInfoManager(context);
        return manager;
    }

    /**
     * @param item login 的时候插入用户信息
     */
    public void insertUserInfo(MobileUserLoginBean item) {

        // ====================================存储扩展信息 ===========================
        ContentValues values = createExtValues(item, 0);
        // createExtValues returns null only for a null item, so this guard turns the whole method
        // into a no-op for null; the later null checks on the other helpers' results then always
        // pass.
        if (values != null) {
            int uid = item.getId();
            Cursor cur = null;
            try {
                // Each table follows the same upsert pattern: the cursor is used only for its row
                // count, and a count above zero chooses update over insert.
                cur = resolver.query(
                        ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, null,
                        "contact_id=?",
                        new String[]{String.valueOf(uid)}, null);
                if (cur != null && cur.getCount() > 0) {
                    Uri uri = ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI;
                    resolver.update(uri, values, "contact_id=?", new String[]{
                            String.valueOf(uid)});
                } else {
                    resolver.insert(ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, values);
                }
            } finally {
                if (null != cur) {
                    cur.close();
                }
            }
            Logger.info(TAG, "user add new of the id is :" + uid);

            // =========================== 存储用戶信息 ===========================
            ContentValues uvalues = createUserValues(item, 0);
            String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", null);
            // Falls back to "0" when no login user id is stored; enterprise_num has no fallback
            // and stays null if absent.
            String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "0");
            if (uvalues != null) {
                Cursor cur_user = null;
                try {
                    // Unlike the other tables, the contact row is matched on three columns, so the
                    // same contact id under another login user or enterprise counts as absent and
                    // gets a new row.
                    cur_user = resolver.query(
                            ContactMetaData.ContactTableMetaData.CONTENT_URI, null,
                            "contact_id=? and login_user_id= ? and enterprise_number= ?",
                            new String[]{String.valueOf(uid), login_user_id, enterprise_num}, null);
                    // Built before the branch, but only the insert branch uses it.
                    UserSyncBean bean = convertToUserSyncBean(item);
                    if (cur_user != null && cur_user.getCount() > 0) {
                        // The update binds the item id to both login_user_id and contact_id, the
                        // same value createUserValues writes into both columns.
                        resolver.update(ContactMetaData.ContactTableMetaData.CONTENT_URI, uvalues,
                                "login_user_id=? and contact_id=? and enterprise_number= ?",
                                new String[]{String.valueOf(item.getId()), String.valueOf(item.getId()), enterprise_num});
                        Log.d(TAG, "user update of the id is :" + item.getId() + "--name=" + item.getName());
                    } else {
                        // Only a newly inserted contact is also passed to PackageData.addUser; an
                        // update leaves the address book as it is.
                        resolver.insert(ContactMetaData.ContactTableMetaData.CONTENT_URI, uvalues);
                        Log.d(TAG, "user add new of the id is :" + item.getId() + "--name=" + item.getName());
                        //========添加用户到通信录=======
                        PackageData.addUser(context, bean);
                    }
                } finally {
                    if (cur_user != null) {
                        cur_user.close();
                    }
                }
            }
            // =========================== 设备管理 信息 ===========================
            ContentValues pValues = createCompValues(item, 0);
            // Declared outside the block because the email step below reuses this variable for its
            // own cursor.
            Cursor cur_competence;
            if (pValues != null) {
                cur_competence = null;
                try {

                    cur_competence = resolver.query(
                            CompetenceMetaData.CompetenceTableMetaData.CONTENT_URI, null,
                            "contact_id=?",
                            new String[]{String.valueOf(uid)}, null);
                    if (cur_competence != null && cur_competence.getCount() > 0) {
                        // The returned row count is only logged.
                        int updatedRows = resolver.update(
                                CompetenceMetaData.CompetenceTableMetaData.CONTENT_URI, pValues,
                                "contact_id=?",
                                new String[]{String.valueOf(item.getId())});
                        Logger.info(TAG, "competence add new of the id is :" + updatedRows);
                    } else {
                        resolver.insert(CompetenceMetaData.CompetenceTableMetaData.CONTENT_URI,
                                pValues);
                    }
                } finally {
                    if (cur_competence != null) {
                        cur_competence.close();
                    }
                }
            }
            // =========================== 插入email ===========================
            ContentValues emailValues = createEmailValues(item, 0);
            if (emailValues != null) {
                cur_competence = null;
                try {

                    cur_competence = resolver.query(
                            EmailMetaData.EmailTableMetaData.CONTENT_URI, null,
                            "contact_id=?",
                            new String[]{String.valueOf(uid)}, null);
                    if (cur_competence != null && cur_competence.getCount() > 0) {
                        int updatedRows = resolver.update(
                                EmailMetaData.EmailTableMetaData.CONTENT_URI, emailValues,
                                "contact_id=?",
                                new String[]{String.valueOf(item.getId())});
                        Logger.info(TAG, "email add new of the id is :" + updatedRows);
                    } else {
                        resolver.insert(EmailMetaData.EmailTableMetaData.CONTENT_URI,
                                emailValues);
                    }
                } finally {
                    if (cur_competence != null) {
                        cur_competence.close();
                    }
                }
            }
            // ============================ 插入phone =========================
            ContentValues phoneValues = createPhoneValues(item, 0);
            if (phoneValues != null) {
                Cursor cur_phone = null;
                try {
                    cur_phone = resolver.query(PhoneMetaData.PhoneTableMetaData.CONTENT_URI,
                            null, "contact_id=?",
                            new String[]{String.valueOf(uid)}, null);
                    if (cur_phone != null && cur_phone.getCount() > 0) {
                        int updatedRows = resolver.update(
                                PhoneMetaData.PhoneTableMetaData.CONTENT_URI, phoneValues,
                                "contact_id=?",
                                new String[]{String.valueOf(item.getId())});
                        Logger.info(TAG, "phone add new of the id is :" + updatedRows);
                    } else {
                        resolver.insert(PhoneMetaData.PhoneTableMetaData.CONTENT_URI,
                                phoneValues);
                    }
                } finally {
                    if (cur_phone != null) {
                        cur_phone.close();
                    }
                }
            }
            // Logged at error level to mark the end of all five table writes.
            Log.e(TAG, "source info add new end----------");
        }
    }

    /**
     * Copies the login bean field by field for PackageData.addUser. Some names differ between the
     * two beans: getVoipaccounts feeds setAccounts and getVoipipadress feeds setVoip ip. There are
     * no setter calls for companyid, deptnode, isvnetwork, the outside start hour and minute,
     * outsidetimerestrict or filesavepath.
     */
    private UserSyncBean convertToUserSyncBean(MobileUserLoginBean item) {
        UserSyncBean userBean = new UserSyncBean();
        userBean.setAccounts(item.getVoipaccounts());
        userBean.setAddress(item.getAddress());
        userBean.setCallrestrict(item.getCallrestrict());
        userBean.setDeptid(item.getDeptid());
        userBean.setDirectnumber(item.getDirectnumber());
        userBean.setDuty(item.getDuty());
        userBean.setEmail(item.getEmail());
        userBean.setExtnumber(item.getExtnumber());
        userBean.setFreemeal(item.getFreemeal());
        userBean.setHeader(item.getHeader());
        userBean.setId(item.getId());
        userBean.setIsadmin(item.getIsadmin());
        userBean.setIsdesk(item.getIsdesk());
        userBean.setLogname(item.getLogname());
        userBean.setMobilephone(item.getMobilephone());
        userBean.setName(item.getName());
        userBean.setNickname(item.getNickname());
        userBean.setNumber(item.getNumber());
        userBean.setOutsideendhour(item.getOutsideendhour());
        userBean.setOutsideendminute(item.getOutsideendminute());
        userBean.setOutsideminute(item.getOutsideminute());
        userBean.setOutsiderestrict(item.getOutsiderestrict());
        userBean.setPattern(item.getPattern());
        userBean.setPhone(item.getPhone());
        userBean.setPhonepermissions(item.getPhonepermissions());
        userBean.setPhotourl(item.getPhotourl());
        userBean.setPinyin(item.getPinyin());
        userBean.setSex(item.getSex());
        userBean.setSignature(item.getSignature());
        userBean.setState(item.getState());
        userBean.setType(item.getType());
        userBean.setValidityend(item.getValidityend());
        userBean.setValiditystart(item.getValiditystart());
        userBean.setVoipip(item.getVoipipadress());
        userBean.setVoippassword(item.getVoippassword());
        userBean.setVoipport(item.getVoipport());
        userBean.setSpecials(item.getSpecials());
        userBean.setSortnumber(item.getSortnumber());
        return userBean;
    }

    /***
     * 创建 附件表 数据
     *
     * @param item
     * @return
     */
    private ContentValues createAttachValues(MobileUserLoginBean item, int status) {
        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            values.put("net_file_path", item.getFilesavepath());
            // This status value is replaced by the branch below, because put on an existing key
            // overwrites it; the stored status is always a single letter.
            values.put("status", item.getFilesavepath());
            values.put("user_id", item.getId());
            // Status mapping shared by every helper: 1 becomes "U", 2 becomes "D", and any other
            // value becomes "N". insertUserInfo always passes 0, so rows it writes get "N".
            if (status == 1) {
                values.put("status", "U");
            } else if (status == 2) {
                values.put("status", "D");
            } else {
                values.put("status", "N");
            }
        }
        return values;
    }

    /****
     * 创建 联系方式 数据
     *
     * @param item
     * @return
     */
    private ContentValues createPhoneValues(MobileUserLoginBean item, int status) {
        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            // Each helper reads the current time on its own, so the five tables can get slightly
            // different last_update values for one login.
            values.put("last_update", MethodUtil.getCurrentTime());
            values.put("phone", item.getPhone());
            values.put("contact_id", item.getId());
            // The phone row also carries the VoIP account, password, IP and port.
            values.put("voip_accounts", item.getVoipaccounts());
            values.put("voip_password", item.getVoippassword());
            values.put("voip_ip", item.getVoipipadress());
            values.put("voip_port", item.getVoipport());

            if (status == 1) {
                values.put("status", "U");
            } else if (status == 2) {
                values.put("status", "D");
            } else {
                values.put("status", "N");
            }
        }
        return values;
    }

    /****
     * 创建 email 数据
     *
     * @param item
     * @return
     */
    private ContentValues createEmailValues(MobileUserLoginBean item, int status) {
        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            values.put("email", item.getEmail());
            values.put("last_update", MethodUtil.getCurrentTime());
            values.put("contact_id", item.getId());
            if (status == 1) {
                values.put("status", "U");
            } else if (status == 2) {
                values.put("status", "D");
            } else {
                values.put("status", "N");
            }
        }
        return values;
    }

    /***
     * 创建 扩展 数据
     *
     * @param item
     * @return
     */
    private ContentValues createExtValues(MobileUserLoginBean item, int status) {
        // Holds the call-restriction settings, including outside start and end hour and minute,
        // which the contact and sync beans do not receive.
        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            values.put("contact_id", item.getId());
            values.put("direct_number", item.getDirectnumber());
            values.put("validitystart", item.getValiditystart());
            values.put("validityend", item.getValidityend());
            values.put("pattern", item.getPattern());
            values.put("freemeal", item.getFreemeal());
            values.put("callrestrict", item.getCallrestrict());
            values.put("outsiderestrict", item.getOutsiderestrict());
            values.put("outsidestarthour", item.getOutsidestarthour());
            values.put("outsidestartminute", item.getOutsidestartminute());
            values.put("outsideendminute", item.getOutsideendminute());
            values.put("outsideendhour", item.getOutsideendhour());
            values.put("outsidetimerestrict", item.getOutsidetimerestrict());
            values.put("outsideminute", item.getOutsideminute());
            values.put("last_update", MethodUtil.getCurrentTime());
            values.put("ext_number", item.getExtnumber());

            if (status == 1) {
                values.put("status", "U");
            } else if (status == 2) {
                values.put("status", "D");
            } else {
                values.put("status", "N");
            }
        }

        return values;
    }

    /***
     * 创建 设备信息 数据
     *
     * @param item
     * @return
     */
    private ContentValues createCompValues(MobileUserLoginBean item, int status) {
        // Only phonepermissions is stored besides the key, timestamp and status.
        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            values.put("contact_id", item.getId());
            values.put("phonepermissions", item.getPhonepermissions());
            values.put("last_update", MethodUtil.getCurrentTime());

            if (status == 1) {
                values.put("status", "U");
            } else if (status == 2) {
                values.put("status", "D");
            } else {
                values.put("status", "N");
            }
        }
        return values;
    }

    /**
     * ************************** 创建 联系人 **********************
     *
     * @param item
     */
    private ContentValues createUserValues(MobileUserLoginBean item, int status) {
        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            values.put("address", item.getAddress());
            values.put("department_id", item.getDeptid());
            values.put("duty", item.getDuty());
            // enterprise_number comes from the item's number, while the lookup in insertUserInfo
            // binds the factory_num preference.
            values.put("enterprise_number", item.getNumber());
            values.put("header", item.getHeader());
            values.put("contact_id", item.getId());
            values.put("logname", item.getLogname());
            // login_user_id gets the item's own id, the same value as contact_id.
            values.put("login_user_id", item.getId());
            values.put("mobile_phone", item.getMobilephone());
            values.put("display_name", item.getName());
            values.put("nickname", item.getNickname());
            values.put("remote_photo_url", item.getPhotourl());
            values.put("sex", item.getSex());
            values.put("state", item.getState());
            values.put("pinyin", item.getPinyin());
            values.put("signature", item.getSignature());
            values.put("enterprise_id", item.getCompanyid());
            values.put("department_node", item.getDeptnode());
            values.put("isadmin", item.getIsadmin());
            values.put("isdesk", item.getIsdesk());

            values.put("specials", item.getSpecials());
            values.put("sortNumber", item.getSortnumber());

            // Any value other than "0" or "1", including null, is stored as "0"; for example "2"
            // becomes "0".
            String isvnet = item.getIsvnetwork();
            if (!"0".equals(isvnet) && !"1".equals(isvnet)) {
                isvnet = "0";
            }
            values.put("is_vnet", isvnet);
            values.put("type", item.getType());
            values.put("last_update", MethodUtil.getCurrentTime());

            if (status == 1) {
                values.put("status", "U");
            } else if (status == 2) {
                values.put("status", "D");
            } else {
                values.put("status", "N");
            }

            // Defaults to an empty string when no login account is stored.
            String login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
            String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", null);
            // Applies when the item is the logged-in account itself and carries no photo URL. The
            // stored local avatar path for that user is then looked up, the file is deleted, and
            // local_photo_path is blanked. For example, mobile phone equal to login_account with
            // an empty photo URL clears the avatar.
            if (item.getMobilephone().equals(login_account) && TextUtils.isEmpty(item.getPhotourl())) {//云会用户 列表置空图片
                String userWhere = "contact_id= ? and login_user_id= ? and enterprise_number= ? ";
                String[] selectionArgs = new String[]{String.valueOf(item.getId()), String.valueOf(item.getId()), enterprise_num};
                // The where clause binds the item id to both contact_id and login_user_id,
                // together with the stored enterprise number.
                String localPath = SqliteUtil.getUserImagePath(context, userWhere, selectionArgs);
                // 删除本地头像信息
                Log.d(TAG, "hailing ---222--login_localPath=" + localPath);
                if (!TextUtils.isEmpty(localPath)) {
                    // A path containing "http" is treated as remote and no file is deleted, though
                    // local_photo_path is still cleared below.
                    if (!localPath.contains("http")) {//删除本地头像
                        File file = new File(localPath);
                        if (file != null && file.exists() && file.isFile()) {
                            file.delete();
                        }
                    }

                }
                // Set only in this branch; otherwise local_photo_path is left out of the values,
                // so an update keeps the existing column.
                values.put("local_photo_path", "");//清除本地头像地址
            }
        }
        return values;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

    }

}
