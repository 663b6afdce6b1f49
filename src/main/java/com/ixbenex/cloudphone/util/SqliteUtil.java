/*
 * Reads the app's local directory tables (contacts, departments, enterprise, extension numbers,
 * phones, emails, work groups, login rows) through ContentResolver URIs, plus the device phone
 * book, and turns rows into Depart, ChatInfo and CallerInfo objects. Most queries are scoped by
 * the login_User_Id, enterprise_id or factory_num values read from PreferencesManager on each
 * call. Number lookups such as getContactInfo, getCallerInfoDatas, queryMobile, isVnetContact and
 * getCallerInfo first scan the in-memory PackageData lists allUsers and personUsres, and query the
 * database only when a list is empty or holds no match. queryUsers, queryChildDept and
 * queryFactory write into PackageData maps as they read, which fills the shared state that those
 * lookups later use.
 */
package com.ixbenex.cloudphone.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.model.CallerInfo;
import com.ixbenex.cloudphone.model.ChatInfo;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.ContactViewMetaData;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.DepartMetaData;
import com.ixbenex.cloudphone.model.EmailMetaData;
import com.ixbenex.cloudphone.model.EnterpriseMetaData;
import com.ixbenex.cloudphone.model.ExtNumMetaData;
import com.ixbenex.cloudphone.model.GroupMetaData;
import com.ixbenex.cloudphone.model.LoginMetaData;
import com.ixbenex.cloudphone.model.PhoneMetaData;
import com.ixbenex.cloudphone.model.WorkGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no state of its own: every member is static, and each call reads its scope keys from
 * preferences again, so results follow whatever login is stored at that moment.
 */
public class SqliteUtil {
    private static final String TAG = "SqliteUtil";

    /**
     * 获取登录用户信息
     */
    public static Depart queryLoginUser(Context ctx) {
        // Returns null when no row matches. The selection binds login_User_Id twice, once as
        // login_user_id and once as contact_id, so it finds the logged-in user's own active (state
        // 1) row in the current enterprise and reads only the first row.
        Depart u = null;
        String selection;
        String login_user_id = PreferencesManager.getInstance(ctx).getLoginInfo("login_User_Id", "");
        String enterprise_id = PreferencesManager.getInstance(ctx).getLoginInfo("enterprise_id", null);
        selection = "login_user_id= ? and enterprise_id= ? and state= ? and  contact_id=? ";
        Cursor cursor = ctx.getContentResolver().query(ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
                null, selection, new String[]{String.valueOf(login_user_id), enterprise_id,
                        String.valueOf(1), login_user_id}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                u = new Depart();


                // The index letter comes from the header column when pinyin is empty. Otherwise it
                // is the first character of pinyin with spaces removed, passed through getSortKey:
                // pinyin "zhang san" becomes "zhangsan", then "z", then "Z". A pinyin made only of
                // spaces makes substring throw, and the catch then returns the Depart created
                // above with no fields set.
                if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("pinyin")))) {
                    u.setUser_header(getSortKey(cursor.getString(cursor.getColumnIndex("header"))));
                } else {
                    u.setUser_header(getSortKey(cursor.getString(cursor
                            .getColumnIndex("pinyin")).toString()
                            .replaceAll(" ", "").substring(0, 1)));

                }
                // The factory name comes from the shared PackageData.nodeDept and is left unset
                // when that is null.
                if (PackageData.nodeDept != null) {
                    u.setFactory_full_name(PackageData.nodeDept.getDepart_name());
                }
                u.setUser_id(cursor.getInt(cursor.getColumnIndex("contact_id")));
                u.setUser_mobile(cursor.getString(cursor.getColumnIndex("mobile_phone")));
                u.setUser_name(cursor.getString(cursor.getColumnIndex("display_name")));
                u.setDepart_name(cursor.getString(cursor.getColumnIndex("department_name")));
                u.setExt_ext_num(cursor.getString(cursor.getColumnIndex("ext_number")));
                u.setUser_localPath(cursor.getString(cursor.getColumnIndex("local_photo_path")));
                u.setUser_photourl(cursor.getString(cursor.getColumnIndex("remote_photo_uri")));
                u.setNode_id(cursor.getString(cursor.getColumnIndex("department_node")));
                u.setDept_id(cursor.getInt(cursor.getColumnIndex("department_id")));
                u.setUser_duty(cursor.getString(cursor.getColumnIndex("duty")));
                String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                u.setUser_pinyin(pinyin);
                u.setUser_state(cursor.getInt(cursor.getColumnIndex("state")));
                u.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                // A from value of 1 marks a directory entry. convertUserToCallerInfo maps 1 to
                // "app" and any other value to "phone".
                u.setFrom(1);
                String login_account = PreferencesManager.getInstance(ctx).getLoginInfo("login_account", "");
                // Marks the entry whose mobile equals the stored login_account. If the mobile
                // column is null, this call throws and the catch returns u as filled so far.
                if (u.getUser_mobile().equals(login_account)) {
                    u.setChecked(true);
                }
                u.setDepart(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return u;
    }

    /**
     * 获取登录用户的企业信息
     */

    public static void queryUserInfo(Context context, Depart obj) {
        // Fills the passed Depart in place through six queries that run in order: enterprise,
        // contact, department, extension, phone and email. The caller must set user_id first,
        // because the contact, extension, phone and email queries bind it. The department query
        // binds the dept id that the contact query sets. Each query has its own try block, so a
        // failure in one, including a null cursor reaching moveToNext, leaves the fields of the
        // others intact.
        String enterprise_id = PreferencesManager.getInstance(context).getLoginInfo("enterprise_id", "");
        String login_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
// 查询用户所在企业信息
        String where = "login_user_id = ? and enterprise_id= ?";
        Cursor cursor = context.getContentResolver().query(
                EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI, null, where, new String[]{
                        String.valueOf(login_id), enterprise_id}, null);

        try {
            // Every matching row is read in turn, so when there are several rows the last one's
            // names and switchboard remain on obj.
            while (cursor.moveToNext()) {

                String factory_name = cursor.getString(cursor.getColumnIndex("full_name"));
                String short_name = cursor.getString(cursor.getColumnIndex("short_name"));
                String swithchBoard = cursor.getString(cursor.getColumnIndex("switchboard"));
                System.out.println("factory====" + factory_name);
                obj.setFactory_full_name(factory_name);
                obj.setFactory_switchboard(swithchBoard);
                obj.setFactory_short_name(short_name);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        //查询登录人当前员工的信息
        String where_user = "contact_id = ? and state =? and  login_user_id= ? and enterprise_number= ?";
        // The contact table is scoped by enterprise_number, which is taken from factory_num and
        // not from enterprise_id. If that preference is missing, null is passed as the bind value.
        String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", null);
        Cursor user_cursor = context.getContentResolver().query(
                ContactMetaData.ContactTableMetaData.CONTENT_URI, null, where_user, new String[]{String.valueOf(obj.getUser_id()),
                        String.valueOf(1), login_id, enterprise_num}, null);

        try {
            // contact_id and department_id are read as strings and parsed. A non-numeric value
            // throws NumberFormatException, and the empty catch then skips the rest of that row's
            // fields.
            while (user_cursor.moveToNext()) {

                String name = user_cursor.getString(user_cursor.getColumnIndex("display_name"));
                String user_id = user_cursor.getString(user_cursor.getColumnIndex("contact_id"));
                obj.setUser_name(name);
                obj.setUser_id(Integer.parseInt(user_id));
                obj.setUser_address(user_cursor.getString(user_cursor.getColumnIndex("address")));
                obj.setDept_id(Integer.parseInt(user_cursor.getString(user_cursor
                        .getColumnIndex("department_id"))));

                String duty = user_cursor.getString(user_cursor.getColumnIndex("duty"));
                obj.setUser_duty(duty);
                obj.setUser_photourl(user_cursor.getString(user_cursor.getColumnIndex("remote_photo_url")));
                obj.setUser_localPath(user_cursor.getString(user_cursor.getColumnIndex("local_photo_path")));
                obj.setUser_mobile(user_cursor.getString(user_cursor.getColumnIndex("mobile_phone")));
                String isvnet = user_cursor.getString(user_cursor.getColumnIndex("is_vnet"));
                // Any is_vnet value other than "0" or "1", including null, becomes "0", so
                // parseInt below always gets a valid digit. A stored "2", for example, gives 0.
                if (!"0".equals(isvnet) && !"1".equals(isvnet)) {
                    isvnet = "0";
                }
                obj.setUser_isvnet(Integer.parseInt(isvnet));
            }
        } catch (Exception e) {
        } finally {
            if (user_cursor != null) {
                user_cursor.close();
            }
        }

        // Binds obj.getDept_id(), so it sees the department id written by the contact query above,
        // or the caller's value if that query found nothing.
        String departWhere = "department_id=? and enterprise_id= ? ";
        Cursor cursorDepart = context.getContentResolver().query(
                DepartMetaData.DepartTableMetaData.CONTENT_URI, null, departWhere,
                new String[]{String.valueOf(obj.getDept_id()), enterprise_id}, null);
        try {
            while (cursorDepart.moveToNext()) {
                String depart_name = cursorDepart.getString(cursorDepart
                        .getColumnIndex("department_name"));
                obj.setDepart_name(depart_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorDepart != null) {
                cursorDepart.close();
            }
        }

        // 查询企业的ext表限制呼叫状态
        String extWhere = "contact_id = ?";
        // The extension table is keyed only by contact_id, so the ext number, direct number and
        // call restriction come from the last row stored for this user.
        Cursor extCursor = context.getContentResolver().query(
                ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, null, extWhere,
                new String[]{String.valueOf(obj.getUser_id())}, null);
        try {
            while (extCursor.moveToNext()) {

                obj.setExt_ext_num(extCursor.getString(extCursor
                        .getColumnIndex("ext_number")));
                // A stored direct number of "-1" becomes an empty string. If the column is null,
                // equals throws and the remaining fields of that row stay unset.
                if (extCursor.getString(extCursor
                        .getColumnIndex("direct_number")).equals("-1")) {
                    obj.setExt_direct_num("");
                } else {

                    obj.setExt_direct_num(extCursor.getString(extCursor
                            .getColumnIndex("direct_number")));
                }
                obj.setExt_callrestrict(extCursor.getInt(extCursor
                        .getColumnIndex("callrestrict")));
                extCursor.getInt(extCursor
                        .getColumnIndex("pattern"));
            }
        } catch (Exception e) {
        } finally {
            if (extCursor != null) {
                extCursor.close();
            }
        }

        // 查询企业的phone表限制呼叫状态
        String phoneWhere = "contact_id = ?";
        Cursor phoneCursor = context.getContentResolver().query(
                PhoneMetaData.PhoneTableMetaData.CONTENT_URI, null, phoneWhere,
                new String[]{String.valueOf(obj.getUser_id())}, null);
        try {
            while (phoneCursor.moveToNext()) {

                obj.setTel_office_num(phoneCursor.getString(phoneCursor
                        .getColumnIndex("phone")));
            }
        } catch (Exception e) {
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }

        String emailWhere = "contact_id = ?";
        // The email table may hold several rows per contact; the last one read is kept on obj.
        Cursor emailCursor = context.getContentResolver().query(
                EmailMetaData.EmailTableMetaData.CONTENT_URI, null, emailWhere,
                new String[]{String.valueOf(obj.getUser_id())}, null);
        try {

            while (emailCursor.moveToNext()) {

                obj.setEmail(emailCursor.getString(emailCursor
                        .getColumnIndex("email")));
            }
        } catch (Exception e) {
        } finally {
            if (emailCursor != null)
                emailCursor.close();
        }
    }

    /**
     * 获取企业名称
     */
    public static String queryFactoryName(Context ctx) {
        // Returns "" when nothing matches, otherwise the full_name of the last row. login_account
        // here holds the login_User_Id preference, and the enterprise table is filtered only by
        // that value.
        String factoryName = "";
        String selection;

        String login_account = PreferencesManager.getInstance(ctx).getLoginInfo("login_User_Id", "");

        selection = "login_user_id= ?";
        Cursor cursor = ctx.getContentResolver().query(
                EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI,
                new String[]{"full_name"}, selection,
                new String[]{login_account}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    factoryName = cursor.getString(cursor.getColumnIndex("full_name"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return factoryName;
    }

    /**
     * Builds a quoted SQL IN list from the special group ids, for example "('7','9')" for the ids
     * 7 and 9. Returns null when querySpecialGroup gives null or an empty list.
     */
    private static String getAllSpecialGoup(Context ctx) {
        List<WorkGroup> tmpGroupList = querySpecialGroup(ctx);
        String result = null;
        if (tmpGroupList != null && tmpGroupList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("(");
            for (int i = 0; i < tmpGroupList.size(); i++) {
                if (i == tmpGroupList.size() - 1) {
                    sb.append("'").append(tmpGroupList.get(i).getGroupId()).append("'");
                } else {
                    sb.append("'").append(tmpGroupList.get(i).getGroupId()).append("',");
                }

            }
            sb.append(")");
            result = sb.toString();
        }

        return result;
    }


    //查询呼入的ext
    public static String queryUserIdForVoip(Context ctx,
                                            String specialnumber) {
        // Matches the number against both the extension and the direct-dial column. Returns the
        // contact_id of the last matching row, or null when there is no match or the query fails.
        String contact_id = null;
        String selection;

        selection = "ext_number= ?  or direct_number=? ";
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, null, selection,
                    new String[]{specialnumber, specialnumber}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String str = cursor.getString(cursor
                            .getColumnIndex("contact_id"));
                    contact_id = str;
                }
            }
        } catch (Exception ex) {
            Log.e("", "query im error:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact_id;
    }

    //查询拨出的ext
    public static ChatInfo queryExtNumByMobile(Context ctx,
                                               String specialnumber) {
        // Always returns a ChatInfo, even when the mobile number matches nothing. In that case
        // depart and voip are null, person_id is -1 and special is "". Only the view columns named
        // in the projection are read, and the last matching row wins.
        String extNumber = null;
        String depart = null;
        int person_id = -1;
        String speical = "";
        String login_user_id = PreferencesManager.getInstance(ctx).getLoginInfo("login_User_Id", "");


        //根据手机号码获取contact_id
        String selection = "login_user_id= ? and mobile_phone= ? and enterprise_id= ?";
        Cursor cursor = null;
        try {
            String enterprise_id = PreferencesManager.getInstance(ctx).getLoginInfo("enterprise_id", "");

            cursor = ctx.getContentResolver().query(
                    ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI, new String[]{"ext_number", "department_name", "contact_id", "specials"}, selection,
                    new String[]{login_user_id, specialnumber, enterprise_id}, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String str = cursor.getString(cursor
                            .getColumnIndex("ext_number"));
                    extNumber = str;
                    depart = cursor.getString(cursor.getColumnIndex("department_name"));
                    person_id = cursor.getInt(cursor.getColumnIndex("contact_id"));
                    person_id = cursor.getInt(cursor.getColumnIndex("contact_id"));
                    speical = cursor.getString(cursor.getColumnIndex("specials"));
                    // An empty specials value or the literal text "null" is stored as "0", so
                    // callers always get some value once a row has been read.
                    if (TextUtils.isEmpty(speical) || TextUtils.equals(speical, "null")) {

                        speical = String.valueOf(0);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("", "query im error:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setDepart(depart);
        chatInfo.setVoip(extNumber);
        chatInfo.setPerson_id(person_id);
        chatInfo.setSpecial(speical);
        return chatInfo;
    }


    public static String queryVoipByUserid(Context mContext, String userid) {
        // Reads voip_accounts from the phone table by contact_id. Returns null when there is no
        // row, and the last row's value when there are several.
        String voip = null;
        String selection;

        //根据userid获取VOIP
        selection = "contact_id= ?";
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    PhoneMetaData.PhoneTableMetaData.CONTENT_URI, null, selection,
                    new String[]{String.valueOf(userid)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String str = cursor
                            .getString(cursor
                                    .getColumnIndex("voip_accounts"));
                    voip = str;
                }
            }
        } catch (Exception ex) {
            Log.e("", "query im error:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return voip;
    }


//查询拨出的ext

    public static String queryExtNumByUserid(Context mContext, String userid) {
        // Same pattern as queryVoipByUserid, but reads ext_number from the extension table.
        // Returns null when nothing matches.
        String extNum = null;
        String selection;

        //根据userid获取extNum
        selection = "contact_id= ?";
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, null,
                    selection,
                    new String[]{String.valueOf(userid)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String str = cursor
                            .getString(cursor
                                    .getColumnIndex("ext_number"));
                    extNum = str;
                }
            }
        } catch (Exception ex) {
            Log.e("", "query im error:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return extNum;
    }


    /**
     * 查询登录表中是否已有登录记录
     */
    public static boolean alreadyLogined(Context mContext, String userid) {
        // Counts every row of the login table. The userid argument is not part of the query, so
        // any stored login row makes this true.
        boolean bln = false;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(LoginMetaData.LoginTableMetaData.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    bln = true;
                }
            }
        } catch (Exception e) {
            Log.e("", "query im error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bln;
    }

    /**
     * 清除登录信息表数据
     */
    public static void clearLoginData(Context mContext) {
        // A null selection deletes every row of the login table, not just the current user's.
        mContext.getContentResolver().delete(LoginMetaData.LoginTableMetaData.CONTENT_URI, null, null);
    }

    /**
     * 遍历表login中与userid不同的登录记录
     */
    public static void updateOtherLoginInfo(Context mContext, String userid) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(LoginMetaData.LoginTableMetaData.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String tUserid = cursor.getString(cursor.getColumnIndex("contact_id"));
                        if (!userid.equals(tUserid)) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询特殊工作组
     */
    public static List<WorkGroup> querySpecialGroup(Context ctx) {

        // Returns a list holding only group ids. The list is empty when no rows match and null
        // when the query throws, so callers such as getAllSpecialGoup check for both.
        List<WorkGroup> tmpGroupList = null;
        String login_user_id = PreferencesManager.getInstance(ctx).getLoginInfo("login_User_Id", "");
        String enterprise_num = PreferencesManager.getInstance(ctx).getLoginInfo("factory_num", "");
        // The two comparisons with 0 select every group whose group_type is not zero.
        String where = "login_user_id= ? and ( group_type> ? or group_type< ? ) and enterprise_number= ? ";
        Cursor cursor = null;

        try {
            cursor = ctx.getContentResolver().query(
                    GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null, where,
                    new String[]{String.valueOf(login_user_id), String.valueOf(0), String.valueOf(0), enterprise_num},
                    null);
            // The list is created after the query, so the catch below can turn a failure into
            // null, separate from an empty result.
            tmpGroupList = new ArrayList<WorkGroup>();
            if (cursor != null && cursor.getCount() > 0) {
                WorkGroup tmpGroup = null;
                while (cursor.moveToNext()) {
                    // 构造WorkGroup对象
                    tmpGroup = new WorkGroup();
                    tmpGroup.setGroupId(cursor.getString(cursor
                            .getColumnIndex("group_id")));
                    tmpGroupList.add(tmpGroup);
                }
            }
        } catch (Exception ex) {
            Log.e("", "query im error:" + ex.getMessage());
            tmpGroupList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tmpGroupList;
    }

    /**
     * 读取用户
     */
    public static String queryPhoneDisplayName(Context ctx, String phone_number) {

        // Searches the device phone book, not the app tables, and returns "" when nothing matches.
        // If several rows match, the last display name is kept.
        String display_name = "";
        String selection;


        // data1 is the Phone.NUMBER column in ContactsContract, and the match is exact text. "100
        // 2000" does not find a number stored as "1002000".
        selection = "data1= ?";
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{"display_name"}, selection, new String[]{phone_number}, null);
            while (cursor.moveToNext()) {
                display_name = cursor.getString(cursor.getColumnIndex("display_name"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return display_name;
    }

    public static void saveUserPhotoModify(Context mContext, String filepath, String userid) {
        // Replaces the logged-in user's local photo. It first reads the old local_photo_path, then
        // removes it from the image loader caches, then deletes that file, and finally writes
        // filepath as the new path. Both the lookup and the update bind the login_User_Id
        // preference as contact_id.
        Cursor cursor = null;
        String where;
        String bitmap_path = null;
        String login_user_id = PreferencesManager.getInstance(mContext).getLoginInfo("login_User_Id", "");
        String enterprise_num = PreferencesManager.getInstance(mContext).getLoginInfo("factory_num", null);
        try {
            // 查询头像地址
            where = "contact_id=? and state=? and enterprise_number= ? ";
            cursor = mContext.getContentResolver().query(ContactMetaData.ContactTableMetaData.CONTENT_URI,
                    new String[]{"local_photo_path"}, where,
                    new String[]{String.valueOf(login_user_id), String.valueOf(1), enterprise_num}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bitmap_path = cursor.getString(cursor.getColumnIndex("local_photo_path"));
                if (!TextUtils.isEmpty(bitmap_path)) {
                    //从缓存中删除
                    ImageLoader.getInstance().getMemoryCache().remove("file://" + bitmap_path);
                    ImageLoader.getInstance().getDiskCache().remove("file://" + bitmap_path);
                }
                // The old file is deleted only after both caches have been cleared, and only when
                // it still exists on disk.
                if (!TextUtils.isEmpty(bitmap_path)) {
                    File file = new File(bitmap_path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The update runs even when the lookup above failed or found nothing. In that case it only
        // writes the new path if a matching row exists.
        ContentValues values = new ContentValues();
        values.put("local_photo_path", filepath);
        where = "contact_id= ? and login_user_id= ? and state= ? and enterprise_number= ? ";
        mContext.getContentResolver().update(ContactMetaData.ContactTableMetaData.CONTENT_URI, values, where,
                new String[]{String.valueOf(login_user_id), String.valueOf(login_user_id), String.valueOf(1), enterprise_num});
    }

    /**
     * Synchronized on the class, so two threads never run this lookup together. The query runs
     * outside the try block, so an exception from the resolver reaches the caller. The caller
     * supplies the whole selection and its arguments.
     */
    public static synchronized String getUserImagePath(Context mContext, String where, String[] selecton) {
        Cursor cursor = null;
        String bitmap_path = "";
        cursor = mContext.getContentResolver().query(ContactMetaData.ContactTableMetaData.CONTENT_URI,
                new String[]{"local_photo_path", "remote_photo_url"}, where, selecton, null);
        try {
            // Each row gives its local path when that is set, otherwise its remote URL. The last
            // row that has either value wins, and "" is returned when none do.
            while (cursor.moveToNext()) {
                String temp = cursor.getString(cursor.getColumnIndex("local_photo_path"));

                if (!TextUtils.isEmpty(temp)) {
                    bitmap_path = temp;
                } else {
                    temp = cursor.getString(cursor.getColumnIndex("remote_photo_url"));
                    if (!TextUtils.isEmpty(temp)) {
                        bitmap_path = temp;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bitmap_path;
    }

    /**
     * 读取用户
     */
    public static ArrayList<Depart> queryLoaderUsers(final Context ctx) {


        // Loads every phone row from the device phone book. A contact with two numbers comes back
        // as two rows, which are merged into one Depart through the hashmap keyed by contact_id.
        // Entries whose index letter is "#" are collected apart and appended at the end. Returns
        // an empty list when there are no rows or reading fails.
        ArrayList<Depart> lastArrayList = new ArrayList<Depart>();

        ArrayList<Depart> contactsList = new ArrayList<Depart>();

        Cursor cursor = null;
        try {
            // Rows come sorted by the phone book's localized sort key, and both output lists keep
            // that order.
            cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null,
                    "sort_key COLLATE LOCALIZED ASC  ");
            if (cursor != null && cursor.getCount() > 0) {


                contactsList = new ArrayList<Depart>();
                Depart u = null;
                HashMap<Integer, Depart> hashmap = new HashMap<Integer, Depart>();
                while (cursor.moveToNext()) {
                    long photo_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                    int contact_id = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String display_name = cursor.getString(cursor.getColumnIndex("display_name"));
                    String lookup_key = cursor.getString(cursor.getColumnIndex("lookup"));
                    String sort_keytemp = null;
                    // When the cursor has a phonebook_label_alt column, that label is used as the
                    // sort source; otherwise the sort_key column is used.
                    if (cursor.getColumnIndex("phonebook_label_alt") == -1) {
                        sort_keytemp = cursor.getString(cursor.getColumnIndex("sort_key"));
                    } else {
                        sort_keytemp = cursor.getString(cursor.getColumnIndex("phonebook_label_alt"));
                    }

                    u = new Depart();
                    String localPath = "";
                    // For device contacts, user_localPath holds the contact lookup URI as text,
                    // not a file path. It stays "" when contact_id is not positive.
                    if (contact_id > 0) {
                        Uri lookupUri = ContactsContract.Contacts.getLookupUri(contact_id, lookup_key);
                        localPath = lookupUri.toString();
                    }
                    u.setUser_name(display_name);
                    u.setUser_id(contact_id);
                    u.setPhoto_id(photo_id);
                    u.setUser_localPath(localPath);
                    // A from value of 3 marks a phone book entry. convertUserToCallerInfo turns it
                    // into "phone".
                    u.setFrom(3);
                    u.setDepart(false);

                    String sortKey = "";
                    // A name that starts with an ASCII letter uses that letter in upper case:
                    // "anna" gives "A". Any other first character falls back to getSortKey of the
                    // sort source. An empty or null display name makes charAt throw, which ends
                    // the whole scan.
                    if ((display_name.charAt(0) >= 'A' && display_name.charAt(0) <= 'Z')
                            || (display_name.charAt(0) >= 'a' && display_name.charAt(0) <= 'z')) {

                        sortKey = String.valueOf(
                                display_name.charAt(0)).toUpperCase();
                    } else {
                        sortKey = getSortKey(sort_keytemp);
                    }
                    u.setUser_header(sortKey);
                    String mobile = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // The first row of a contact that has a non-empty number creates the entry.
                    // Later rows with the same contact_id only append their number to its phones
                    // list. A contact whose first row has no number is dropped unless a later row
                    // of the same contact carries one.
                    if (!hashmap.containsKey(contact_id) && !TextUtils.isEmpty(mobile)) {
                        ArrayList<String> phones = new ArrayList<String>();
                        phones.add(mobile);
                        u.setPhones(phones);
                        u.setUser_mobile(mobile);
                        hashmap.put(contact_id, u);
                        // "#" entries are held back so that names filed under letters come first
                        // in the returned list.
                        if (u.getUser_header().equals("#")) {
                            lastArrayList.add(u);
                        } else {

                            contactsList.add(u);
                        }

                    } else {

                        if (hashmap.get(contact_id) != null && hashmap.get(contact_id).getPhones() != null) {

                            hashmap.get(contact_id).getPhones().add(mobile);
                        }

                    }

                }
                // Runs only after the loop finishes normally. If a row throws, the "#" entries
                // gathered so far are not added.
                contactsList.addAll(lastArrayList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A missing contacts permission shows up as a SecurityException and ends with an empty
            // or partial list.
            if (ex instanceof SecurityException) {

                Toast.makeText(ctx, "", Toast.LENGTH_SHORT).show();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactsList;
    }

    /**
     * Returns the upper-cased first character when it is a letter from A to Z, otherwise "#". For
     * example "li" gives "L", "3abc" gives "#", and null or "" gives "#".
     */
    public static String getSortKey(String sortKeyString) {
        String key = "#";
        if (!TextUtils.isEmpty(sortKeyString)) {
            String sKey = sortKeyString.substring(0, 1).toUpperCase();
            if (sKey.matches("[A-Z]")) {
                return sKey;
            }

        }
        return key;
    }

    /**
     * Loads the direct children of superNode, bound by its factory id and dept id, in descending
     * sortNumber order. Each child is registered in PackageData.getAllDeparts() under its dept id
     * and linked back to superNode. A null cursor throws inside the try, and the method then
     * returns an empty list.
     */
    public static ArrayList<Depart> queryChildDept(Context ctx, Depart superNode) {
        Cursor cursor = ctx.getContentResolver().query(DepartMetaData.DepartTableMetaData.CONTENT_URI,
                null, "enterprise_id=? and superior_id=?", new String[]{String.valueOf(superNode.getFactory_id()),
                        String.valueOf(superNode.getDept_id())}, "sortNumber DESC");
        ArrayList<Depart> depts = new ArrayList<Depart>();
        try {
            while (cursor.moveToNext()) {
                Depart itemDepart = new Depart();
                itemDepart.setFactory_id(cursor.getInt(cursor
                        .getColumnIndex("enterprise_id")));
                itemDepart.setDept_id(cursor.getInt(cursor
                        .getColumnIndex("department_id")));
                itemDepart.setDepart_name(cursor.getString(cursor
                        .getColumnIndex("department_name")));
                itemDepart.setDept_parent_id(cursor.getInt(cursor
                        .getColumnIndex("superior_id")));
                itemDepart.setNode_id(cursor.getString(cursor
                        .getColumnIndex("department_node")));
                itemDepart.setSortnumber(cursor.getInt(cursor
                        .getColumnIndex("sortNumber")));
                itemDepart.setDepart(true);
                // Runs one extra count query for each child department.
                itemDepart.setUserCount(getUserCount(ctx, itemDepart.getDept_id()));
                // Putting a child again under the same dept id replaces the earlier node held in
                // the shared map.
                PackageData.getAllDeparts().put(itemDepart.getDept_id(),
                        itemDepart);
                // 设置父节点
                itemDepart.setParent(superNode);
                depts.add(itemDepart);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return depts;
    }

    public static int getUserCount(Context mContext, int depart_id) {
        // Returns the number of active contacts in the current enterprise whose department_node
        // contains "@" followed by the id and "#". Returns 0 when the query yields no cursor.
        int userCount = 0;
        String enterprise_n_number = PreferencesManager.getInstance(mContext).getLoginInfo(
                "factory_num", null);
        String login_user_id = PreferencesManager.getInstance(mContext).getLoginInfo(
                "login_User_Id", "0");

        String selection = "department_node like ? and state= ? and login_user_id= ? and enterprise_number= ?";

        // For department 12 the pattern is "%@12#%". It does not match "@112#", because the "@"
        // must come directly before the digits.
        Cursor cursor = mContext.getContentResolver().query(ContactMetaData.ContactTableMetaData.CONTENT_URI,
                null, selection, new String[]{"%" + "@" + depart_id + "#%", String.valueOf(1), login_user_id, enterprise_n_number}, null);
        if (cursor != null) {
            try {
                userCount = cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return userCount;
    }

    public static ArrayList<Depart> queryUsers(final Context ctx, Depart node) {
        // Loads the active contacts of one department, sorted by pinyin. Each new contact is also
        // registered in two PackageData maps: getLightUsers, from user id to index letter, and
        // getGroupUsers, from index letter to a list of users. A contact whose id is already in
        // getLightUsers is left out of the returned list as well. A second call for the same
        // department therefore returns nothing until that map is cleared.
        String login_user_id = PreferencesManager.getInstance(ctx).getLoginInfo("login_User_Id", "");
        String enterprise_id = PreferencesManager.getInstance(ctx).getLoginInfo("enterprise_id", null);
        ArrayList<Depart> objs = new ArrayList<Depart>();
        String userSelection = "department_id= ? and login_user_id= ? and enterprise_id= ? and  state= ?";
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
                    null, userSelection,
                    new String[]{String.valueOf(node.getDept_id()), login_user_id, enterprise_id, String.valueOf(1)},
                    "pinyin ASC ");
            if (cursor != null && cursor.getCount() > 0) {
                Depart u = null;
                while (cursor.moveToNext()) {
                    u = new Depart();

                    if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("pinyin")))) {
                        u.setUser_header(getSortKey(cursor.getString(cursor.getColumnIndex("header"))));
                    } else {
                        u.setUser_header(getSortKey(cursor.getString(cursor
                                .getColumnIndex("pinyin")).toString()
                                .replaceAll(" ", "").substring(0, 1)));
                    }

                    // Requires PackageData.nodeDept to be set. If it is null, the exception ends
                    // the whole loop, and the contacts read so far are returned.
                    u.setFactory_full_name(PackageData.nodeDept.getDepart_name());
                    u.setUser_id(cursor.getInt(cursor
                            .getColumnIndex("contact_id")));
                    u.setUser_mobile(cursor.getString(cursor
                            .getColumnIndex("mobile_phone")));
                    u.setUser_name(cursor.getString(cursor
                            .getColumnIndex("display_name")));
                    u.setDepart_name(cursor.getString(cursor
                            .getColumnIndex("department_name")));
                    u.setExt_ext_num(cursor.getString(cursor
                            .getColumnIndex("ext_number")));
                    // A stored "-1" becomes "". getCallerInfoDatas runs contains on this field,
                    // and "" cannot match because that method returns early on empty input. A null
                    // direct_number throws here and ends the scan.
                    if (cursor.getString(cursor
                            .getColumnIndex("direct_number")).equals("-1")) {
                        u.setExt_direct_num("");
                    } else {

                        u.setExt_direct_num(cursor.getString(cursor
                                .getColumnIndex("direct_number")));
                    }
                    u.setUser_voip(cursor.getString(cursor
                            .getColumnIndex("voip_accounts")));
                    u.setUser_localPath(cursor.getString(cursor
                            .getColumnIndex("local_photo_path")));
                    u.setUser_photourl(cursor.getString(cursor
                            .getColumnIndex("remote_photo_uri")));

                    u.setNode_id(cursor.getString(cursor
                            .getColumnIndex("department_node")));
                    u.setDept_id(cursor.getInt(cursor
                            .getColumnIndex("department_id")));
                    u.setUser_duty(cursor.getString(cursor
                            .getColumnIndex("duty")));
                    u.setUser_sex(cursor.getString(cursor
                            .getColumnIndex("sex")));
                    u.setSortnumber(cursor.getInt((cursor
                            .getColumnIndex("sortnumber"))));
                    u.setTel_office_num(cursor.getString(cursor
                            .getColumnIndex("phone")));
                    String pinyin = cursor.getString(cursor
                            .getColumnIndex("pinyin"));
                    u.setUser_pinyin(pinyin);
                    u.setUser_state(cursor.getInt(cursor
                            .getColumnIndex("state")));
                    Integer istop = cursor.getInt(cursor.getColumnIndex("sortnumber"));
                    if (istop == null) {
                        istop = 0;
                    }
                    u.setSortnumber(istop);
                    // An empty specials value or the text "null" becomes "0". Only the last
                    // character is kept, so "0101" gives "1". getCallerInfoDatas compares that
                    // character with "1".
                    String specials = cursor.getString(cursor.getColumnIndex("specials"));
                    if (TextUtils.isEmpty(specials) || TextUtils.equals(specials, "null")) {

                        specials = String.valueOf(0);
                    }
                    u.setSpecials(String.valueOf(specials.charAt(specials.length() - 1)));

                    // Uses the same normalization as queryUserInfo: anything other than "0" or "1"
                    // counts as 0.
                    String isvnet = cursor.getString(cursor
                            .getColumnIndex("is_vnet"));
                    if (!"0".equals(isvnet) && !"1".equals(isvnet)) {
                        isvnet = "0";
                    }
                    u.setUser_isvnet(Integer.parseInt(isvnet));

                    u.setEmail(cursor.getString(cursor
                            .getColumnIndex("email")));

                    u.setFrom(1);
                    String login_account = PreferencesManager.getInstance(ctx).getLoginInfo("login_account", "");
                    if (u.getUser_mobile().equals(login_account)) {
                        u.setChecked(true);
                    }
                    u.setDepart(false);
                    u.setParent(node);
                    // The id check here keeps a contact from being added twice to the shared maps
                    // and to the result when several departments are loaded.
                    if (!PackageData.getLightUsers().containsKey(String.valueOf(u.getUser_id()))) {
                        PackageData.getLightUsers().put(String.valueOf(u.getUser_id()), u.getUser_header().toUpperCase());
                        objs.add(u);
                        // Upper-casing the letter keeps the grouping keys the same as the values
                        // stored in getLightUsers.
                        if (PackageData.getGroupUsers().containsKey(u.getUser_header().toUpperCase())) {
                            ArrayList<Depart> tmps = PackageData.getGroupUsers().get(u.getUser_header().toUpperCase());
                            tmps.add(u);
                        } else {
                            ArrayList<Depart> tmps = new ArrayList<Depart>();
                            tmps.add(u);
                            PackageData.getGroupUsers().put(u.getUser_header().toUpperCase(), tmps);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return objs;
    }

    /**
     * 获取企业节点
     */
    public static Depart queryFactory(Context context) {

        // Builds one department node from the first row the enterprise URI returns for the login
        // user, or returns null when there is none. The node carries the enterprise id and dept id
        // that queryChildDept binds, so it can be passed there as superNode.
        Depart cDepart = null;
        String selection;
        String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
        selection = "login_user_id=?  ";

        Cursor cursor = context.getContentResolver().query(
                EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_FirstDept_URI,
                null, selection, new String[]{String.valueOf(login_user_id)}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cDepart = new Depart();
                cDepart.setFactory_id(cursor.getInt(cursor
                        .getColumnIndex("enterprise_id")));
                String factoryName = cursor.getString(cursor
                        .getColumnIndex("department_name"));
                cDepart.setDepart_name(factoryName);
                cDepart.setDept_id(cursor.getInt(cursor
                        .getColumnIndex("department_id")));
                cDepart.setDept_parent_id(cursor.getInt(cursor
                        .getColumnIndex("superior_id")));
                cDepart.setNode_id(cursor.getString(cursor
                        .getColumnIndex("department_node")));
                cDepart.setUserCount(getUserCount(context, cDepart.getDept_id()));
                cDepart.setDepart(true);
                // Registers the top node in the same shared map that queryChildDept fills.
                PackageData.getAllDeparts().put(cDepart.getDept_id(), cDepart);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cDepart;
    }

    public static int isVnetContact(Context ctx, String comeFrom, String phone_number, String specialNumber) {
        // A comeFrom of "phone" always gives 0, and any value other than "app" also ends with 0.
        // For "app", the first allUsers entry that matches returns its is_vnet value. If no entry
        // matches, or the list is empty, the value comes from getContactIsVnet.
        int resultValue = 0;
        if (TextUtils.equals(comeFrom, "phone")) {
            return resultValue;
        }
        boolean isFromdbQuery = false;
        if (TextUtils.equals(comeFrom, "app")) {
            if (PackageData.allUsers.size() > 0) {
                for (Depart contact : PackageData.allUsers) {
                    // With no special number (empty or "-1"), matching uses mobile, extension,
                    // direct or office number, with spaces removed from the office number.
                    // Otherwise the special number is compared with the user id.
                    if (TextUtils.isEmpty(specialNumber) || TextUtils.equals(specialNumber, "-1")) {
                        if (TextUtils.equals(contact.getUser_mobile(), phone_number) ||
                                TextUtils.equals(contact.getExt_ext_num(), phone_number) ||
                                TextUtils.equals(contact.getExt_direct_num(), phone_number) ||
                                TextUtils.equals(contact.getTel_office_num().replace(" ", ""), phone_number)) {
                            resultValue = contact.getUser_isvnet();
                            isFromdbQuery = false;
                            return resultValue;
                        } else {
                            isFromdbQuery = true;
                        }
                    } else {
                        if (TextUtils.equals(String.valueOf(contact.getUser_id()), specialNumber)) {
                            resultValue = contact.getUser_isvnet();
                            isFromdbQuery = false;
                            return resultValue;
                        } else {
                            isFromdbQuery = true;
                        }
                    }
                }
            } else {
                isFromdbQuery = true;
            }

            // Reached only when no entry matched, since every match returns at once. The flag is
            // then true because at least one entry was checked, or because the list was empty.
            if (isFromdbQuery) {
                Log.d(TAG, "isVnetContact error query db");
                resultValue = getContactIsVnet(ctx, phone_number, specialNumber);
                return resultValue;

            }
        }
        return resultValue;
    }

    /**
     * Returns the first row's normalized is_vnet value, or 0 when there is no row or the query
     * fails.
     */
    private static int getContactIsVnet(Context ctx, String phone_number, String specialNumber) {
        Cursor cursor = null;
        String login_user_id = PreferencesManager.getInstance(ctx).getLoginInfo("login_User_Id", "");
        String enterprise_id = PreferencesManager.getInstance(ctx).getLoginInfo("enterprise_id", "");
        try {
            // One query tries specialNumber against contact_id and phone_number against five
            // number columns, all scoped to the current login and enterprise.
            cursor = ctx.getContentResolver().query(ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
                    new String[]{"is_vnet"},
                    "(contact_id= ? or mobile_phone= ? or ext_number= ? or direct_number= ? or phone = ? or voip_accounts= ? )and login_user_id= ? and enterprise_id= ?",
                    new String[]{specialNumber, phone_number, phone_number, phone_number, phone_number, phone_number, login_user_id, enterprise_id}, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String isvnet = cursor.getString(cursor
                        .getColumnIndex("is_vnet"));
                if (!"0".equals(isvnet) && !"1".equals(isvnet)) {
                    isvnet = "0";
                }
                return Integer.parseInt(isvnet);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * Copies the directory fields into a new CallerInfo. The Depart is not changed.
     */
    private static CallerInfo convertUserToCallerInfo(Depart dept) {
        CallerInfo callerInfo = new CallerInfo();
        callerInfo.setName(dept.getUser_name());
        callerInfo.setSpecials(dept.getSpecials());
        callerInfo.setFixed_line(dept.getTel_office_num());
        callerInfo.setIsVnet(dept.getUser_isvnet());
        callerInfo.setVoipNumber(dept.getUser_voip());
        callerInfo.setExtNumber(dept.getExt_ext_num());
        callerInfo.setDirect_num(dept.getExt_direct_num());
        callerInfo.setMobile(dept.getUser_mobile());
        callerInfo.setPerson_id(dept.getUser_id());
        callerInfo.setDepart(dept.getDepart_name());

        // phoneNumber starts out as the mobile. getCallerInfoDatas replaces it for phone book
        // contacts with several numbers, and getCallerInfo binds it in its database fallback.
        callerInfo.setPhoneNumber(dept.getUser_mobile());

        // Only from == 1 becomes "app". Phone book entries, which carry 3, become "phone", and
        // getCallerInfo and isVnetContact treat that as external.
        if (dept.getFrom() == 1) {
            callerInfo.setFrom("app");
        } else {
            callerInfo.setFrom("phone");
        }
        return callerInfo;

    }

    /**
     * 根据手机号码进行模糊匹配，从联系人和通讯录中进行查询
     */
    public static ArrayList<CallerInfo> getCallerInfoDatas(final String inputnumber) {
        // Substring search for a typed number. It scans the directory list, then the phone book
        // list, and queries the database only when both lists are empty. Returns an empty list for
        // empty input. A directory entry is added at most once, and a phone book contact may be
        // added once for each of its numbers that matches.
        ArrayList<CallerInfo> callerInfos = new ArrayList<CallerInfo>();
        if (TextUtils.isEmpty(inputnumber)) {
            return callerInfos;
        }

        //step1.先从分组中进行查询
        if (PackageData.allUsers.size() > 0) {
            for (Depart dept : PackageData.allUsers) {
                // Each of these four getters must return non-null for every scanned entry, because
                // contains is called on each of them.
                if (dept.getUser_mobile().contains(inputnumber)
                        || dept.getExt_ext_num().contains(inputnumber)
                        || dept.getExt_direct_num().contains(inputnumber)
                        || dept.getTel_office_num().contains(inputnumber)
                        ) {
                    //转换为CallerInfo
                    CallerInfo callerInfo = convertUserToCallerInfo(dept);
                    callerInfo.setInputNumber(inputnumber);

                    // A match on extension, office or direct number is always kept. continue then
                    // skips the mobile rule, so the entry is not added twice.
                    if (callerInfo.getExtNumber().contains(inputnumber) ||
                            callerInfo.getFixed_line().contains(inputnumber)
                            || callerInfo.getDirect_num().contains(inputnumber)) {

                        callerInfos.add(callerInfo);
                        continue;

                    }
                    // A match on mobile alone is dropped when specials is "1", the entry is not
                    // the logged-in user, and NumberUtil.isNumber accepts the input. The labeled
                    // break jumps past the add.
                    user_mobile:
                    if (callerInfo.getMobile().contains(inputnumber)) {
                        String login_mobile = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_account", "");
                        boolean isLogin = TextUtils.equals(login_mobile, dept.getUser_mobile());
                        if (TextUtils.equals(callerInfo.getSpecials(), String.valueOf(1)) && !isLogin) {
                            boolean isNumber = NumberUtil.isNumber(inputnumber);
                            if (isNumber) {
                                break user_mobile;
                            }
                        }
                        callerInfos.add(callerInfo);
                    }

                }

            }
        }
        inputnumber.replace(" ", "");
        // Phone book entries are matched against their numbers with spaces removed, so typing
        // "200" finds "100 2000".
        if (PackageData.personUsres.size() > 0) {
            for (Depart dept : PackageData.personUsres) {
                // A contact with more than one number gets one CallerInfo per matching number,
                // with mobile and phoneNumber set to that number. For phones ["100 2000", "300
                // 4000"] and input "200", only the first is added.
                if (dept.getPhones() != null && dept.getPhones().size() > 1) {
                    for (int i = 0; i < dept.getPhones().size(); i++) {
                        String mobile = dept.getPhones().get(i);
                        if (mobile.replace(" ", "").contains(inputnumber)) {
                            CallerInfo callerInfo = convertUserToCallerInfo(dept);
                            callerInfo.setInputNumber(inputnumber);
                            callerInfo.setMobile(mobile);
                            callerInfo.setPhoneNumber(mobile);
                            callerInfos.add(callerInfo);
                        }
                    }
                } else {

                    // A single-number contact is matched on its mobile with spaces removed.
                    if (dept.getUser_mobile().replace(" ", "").replace(" ", "").contains(inputnumber)) {
                        //转换为CallerInfo
                        CallerInfo callerInfo = convertUserToCallerInfo(dept);
                        callerInfo.setInputNumber(inputnumber);
                        callerInfos.add(callerInfo);
                    }
                }
            }

        }
        //step2.从数据库中进行匹配
        // The query answers from the directory and the phone book both, so it runs only when
        // neither list is in memory; else a caller found above would be listed twice.
        if (PackageData.allUsers.size() == 0 && PackageData.personUsres.size() == 0) {
            //从数据库中进行匹配
            Log.d(TAG, "getContactInfo error query db");
            callerInfos.addAll(queryContactInfoDatas(inputnumber));

        }
        return callerInfos;
    }

    /**
     * 根据手机号码进行查询，优先从联系人中进行查询，然后从通讯录中
     */
    public static Depart getContactInfo(String num) {
        // Finds one contact by exact number. It checks the directory list first, then the phone
        // book list, then the database. Returns an empty Depart, never null, when the input is
        // empty or nothing matches, so callers must check its fields.
        Depart contact = new Depart();
        if (TextUtils.isEmpty(num)) {
            return contact;
        }
        boolean isFromdbQuery = false;//是否到数据库中进行查询
        if (PackageData.allUsers.size() > 0) {
            // The first entry whose mobile, extension, direct, office or voip number equals num
            // wins. Office and voip numbers are compared with spaces removed.
            for (Depart dept : PackageData.allUsers) {
                if (TextUtils.equals(num, dept.getUser_mobile()) ||
                        TextUtils.equals(num, dept.getExt_ext_num()) ||
                        TextUtils.equals(num, dept.getExt_direct_num()) ||
                        TextUtils.equals(num, dept.getTel_office_num().replace(" ", "")) ||
                        TextUtils.equals(num, dept.getUser_voip().replace(" ", ""))
                        ) {
                    isFromdbQuery = false;
                    // The shared PackageData entry itself is returned, not a copy, so changes made
                    // by the caller reach the cache.
                    contact = dept;
                    break;
                } else {
                    isFromdbQuery = true;
                }
            }
        } else {
            isFromdbQuery = true;
        }

        if (isFromdbQuery) {

            //step1.如果联系人在内存中无数据，先从手机通讯录中进行匹配(如果无号码则进行数据库中查找)
            //step2.从数据库中进行匹配
            boolean isBreak = false;
            // Phone book numbers lose a leading "+86" and all spaces before the compare. For
            // example, "+86 100 2000" becomes "1002000", which equals the input "100 2000" once
            // its spaces are removed.
            String mobile1 = num.replace(" ", "");
            if (PackageData.personUsres.size() > 0) {
                for (Depart dept : PackageData.personUsres) {
                    // After a match inside a phones list, isBreak makes the outer loop skip every
                    // remaining contact. The labeled break only leaves that inner list.
                    if (!isBreak) {
                        mobile_loop:
                        if (dept.getPhones() != null) {
                            for (int i = 0; i < dept.getPhones().size(); i++) {
                                String mobile = dept.getPhones().get(i);
                                if (mobile.startsWith("+86")) {
                                    mobile = mobile.substring(3).replace(" ", "");

                                }
                                if (TextUtils.equals(mobile.replace(" ", ""), mobile1)) {
                                    isFromdbQuery = false;
                                    isBreak = true;
                                    contact = dept;
                                    break mobile_loop;

                                } else {
                                    isFromdbQuery = true;
                                    isBreak = false;
                                }
                            }
                        } else {
                            // Contacts without a phones list are compared through user_mobile. A
                            // match here leaves the outer loop directly.
                            String mobile = dept.getUser_mobile().replace(" ", "");
                            if (mobile.startsWith("+86")) {
                                mobile = mobile.substring(3);
                            }
                            if (TextUtils.equals(mobile, mobile1)) {
                                isFromdbQuery = false;
                                contact = dept;
                                break;

                            } else {
                                isFromdbQuery = true;
                            }
                        }
                    }
                }
            } else {
                isFromdbQuery = true;
            }

            // The database is asked only when neither list gave a match.
            if (isFromdbQuery) {
                //从数据库中进行匹配
                Log.d(TAG, "getContactInfo error query db");
                contact = queryContactInfo(num);
            }

        }

        return contact;

    }

    /**
     * 根据分机号码获取手机号码，本地没有时强制从数据库中进行查询
     */
    public static String queryMobile(String num) {
        // Maps an extension number to a mobile. It uses the first directory entry with that
        // extension, with spaces removed from the mobile, or falls back to the database. Returns
        // null for empty input or when nothing is found.
        String mobile = null;
        if (TextUtils.isEmpty(num)) {
            return mobile;
        }
        boolean isFromdbQuery = false;//是否到数据库中进行查询
        if (PackageData.allUsers.size() > 0) {
            for (Depart dept : PackageData.allUsers) {
                if (TextUtils.equals(num, dept.getExt_ext_num())) {
                    isFromdbQuery = false;
                    // The database path returns the mobile as stored, so spaces are removed only
                    // on this in-memory path.
                    mobile = dept.getUser_mobile().replace(" ", "");
                    break;
                } else {
                    isFromdbQuery = true;
                }
            }
        } else {
            isFromdbQuery = true;
        }

        if (isFromdbQuery) {
            //从数据库中进行匹配
            Log.d(TAG, "getContactInfo error query db");
            mobile = queryContactMobile(num);
        }

        return mobile;

    }

    /**
     * Returns the mobile_phone of the first view row with this extension in the current login and
     * enterprise. Returns null when there is none or the query fails.
     */
    private static String queryContactMobile(String num) {
        String mobile = null;
        if (TextUtils.isEmpty(num)) {
            return mobile;
        }
        Cursor cursor = null;
        try {
            String login_user_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_User_Id", "");
            String enterprise_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("enterprise_id", "");
            cursor = CPApplication.applicationContext.getContentResolver().query(ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
                    null,
                    "ext_number = ?  and login_user_id= ? and enterprise_id= ? ",
                    new String[]{num, login_user_id, enterprise_id}, null);

            if (cursor != null && cursor.getCount() > 0) {
                // The break makes this loop run once, reading only the first row.
                while (cursor.moveToFirst()) {
                    String mobile2 = cursor.getString(cursor.getColumnIndex("mobile_phone"));
                    mobile = mobile2;
                    break;
                }
            }

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (cursor != null) {

                cursor.close();
            }
        }
        return mobile;
    }

    /**
     * 从内部人员中进行查询，判断手机号码是否为内部联系人.
     */
    private static ArrayList<CallerInfo> queryContactInfoDatas(String num) {
        // Database form of getCallerInfoDatas: a LIKE match over five number columns in the joined
        // contact URI. After that, only rows whose mobile, with spaces removed, contains the input
        // with spaces removed are kept. A row matched only through its extension is therefore
        // dropped when its mobile differs. A null mobile throws and ends the scan with the rows
        // kept so far.
        ArrayList<CallerInfo> callerInfos = new ArrayList<>();
        if (TextUtils.isEmpty(num)) {
            return callerInfos;
        }
        Cursor cursor = null;
        try {
            String login_user_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_User_Id", "");
            String enterprise_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("enterprise_id", "");
            // Any number that contains the typed digits matches.
            String like = "%" + num + "%";
            cursor = CPApplication.applicationContext.getContentResolver().query(ContactMetaData.ContactTableMetaData.CONTENT_JOIN_EQUAL_URI,
                    null,
                    "(mobile_phone like ? or ext_number  like  ? or direct_number  like  ? or phone  like  ? or voip_accounts  like  ? ) and login_user_id= ? and enterprise_id= ? "
                    , new String[]{like, like, like, like, like, login_user_id, enterprise_id}, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    cursor.getString(cursor.getColumnIndex("specials"));

                    String mobile2 = cursor.getString(cursor.getColumnIndex("mobile_phone"));
                    // Spaces are removed from both sides, so the input "100 2" matches the stored
                    // "1002000".
                    if (mobile2.replace(" ", "").contains(num.replace(" ", ""))) {
                        CallerInfo callerInfo = new CallerInfo();
                        callerInfo.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                        callerInfo.setDepart(cursor.getString(cursor.getColumnIndex("department_name")));
                        callerInfo.setPerson_id(cursor.getInt(cursor
                                .getColumnIndex("contact_id")));
                        callerInfo.setExtNumber(cursor.getString(cursor.getColumnIndex("ext_number")));
                        callerInfo.setSpecials(cursor.getString(cursor
                                .getColumnIndex("specials")));
                        callerInfo.setFixed_line(cursor.getString(cursor
                                .getColumnIndex("phone")));
                        callerInfo.setVoipNumber(cursor.getString(cursor
                                .getColumnIndex("voip_accounts")));
                        callerInfo.setDirect_num(cursor.getString(cursor
                                .getColumnIndex("direct_number")));
                        callerInfo.setMobile((cursor
                                .getString(cursor
                                        .getColumnIndex("mobile_phone"))));
                        callerInfo.setPhoneNumber(cursor.getString(cursor
                                .getColumnIndex("mobile_phone")));
                        String isvnet = cursor.getString(cursor
                                .getColumnIndex("is_vnet"));
                        if (!"0".equals(isvnet) && !"1".equals(isvnet)) {
                            isvnet = "0";
                        }
                        callerInfo.setIsVnet(Integer.parseInt(isvnet));
                        callerInfo.setInputNumber(num);
                        //是否添加数据
                        boolean isAdd = true;
                        // Rows with a department follow the same rules as the in-memory scan. An
                        // extension, office or direct match is added at once, and a mobile match
                        // passes through the specials check below.
                        if (!TextUtils.isEmpty(callerInfo.getDepart())) {
                            if (callerInfo.getExtNumber().contains(num) ||
                                    callerInfo.getFixed_line().contains(num)
                                    || callerInfo.getDirect_num().contains(num)) {

                                callerInfos.add(callerInfo);
                                continue;

                            }
                            if (callerInfo.getMobile().contains(num)) {
                                mobile_number:

                                {
                                    String login_mobile = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_account", "");
                                    boolean isLogin = TextUtils.equals(login_mobile, callerInfo.getMobile());
                                    // isAdd turns false for a specials value of "1" on someone
                                    // other than the logged-in user when NumberUtil.isNumber
                                    // accepts the input. The labeled break then leaves the block.
                                    if (TextUtils.equals(callerInfo.getSpecials(), String.valueOf(1)) && isLogin == false) {
                                        if (NumberUtil.isNumber(num)) {
                                            isAdd = false;
                                            break mobile_number;
                                        }
                                    }
                                }

                                if (isAdd) {
                                    //添加
                                    callerInfos.add(callerInfo);
                                }
                            }

                        } else {

                            // Rows without a department name are added without the specials check.
                            callerInfos.add(callerInfo);
                        }

                    }
                }
            }

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callerInfos;

    }

    /**
     * 从内部人员中进行查询，判断手机号码是否为内部联系人.
     */
    private static Depart queryContactInfo(String num) {
        // Exact-match form of getContactInfo's database step. Among the rows matching any of five
        // number columns, it takes the first whose mobile equals the input once "+86" and spaces
        // are removed. Only name, department and id are filled, and the Depart stays empty when
        // nothing matches.
        Depart contact = new Depart();
        if (TextUtils.isEmpty(num)) {
            return contact;
        }
        Cursor cursor = null;
        try {
            String symbolStr = " = ";
            String login_user_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_User_Id", "");
            String enterprise_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("enterprise_id", "");
            cursor = CPApplication.applicationContext.getContentResolver().query(ContactMetaData.ContactTableMetaData.CONTENT_JOIN_EQUAL_URI,
                    null,
                    "(mobile_phone" + symbolStr + "  ? or "
                            + "ext_number" + symbolStr + "  ? or "
                            + "direct_number" + symbolStr + "  ? or "
                            + "phone" + symbolStr + "  ? or "
                            + "voip_accounts" + symbolStr + "  ? "
                            + ") and login_user_id= ? and enterprise_id= ? "
                    , new String[]{num, num, num, num, num, login_user_id, enterprise_id,}, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    cursor.getString(cursor.getColumnIndex("specials"));

                    String mobile2 = cursor.getString(cursor.getColumnIndex("mobile_phone"));
                    // Spaces are removed only from mobiles that carry the "+86" prefix. "+86 100
                    // 2000" becomes "1002000"; a mobile stored as "100 2000" keeps its space and
                    // does not equal "1002000".
                    if (mobile2.startsWith("+86")) {
                        mobile2 = mobile2.substring(3).replace(" ", "");

                    }
                    // A row found through its extension or another column is skipped unless its
                    // mobile also equals the input.
                    if (TextUtils.equals(mobile2, num.replace(" ", ""))) {
                        contact.setUser_name(cursor.getString(cursor.getColumnIndex("display_name")));
                        contact.setDepart_name(cursor.getString(cursor.getColumnIndex("department_name")));
                        contact.setUser_id(cursor.getInt(cursor
                                .getColumnIndex("contact_id")));
                        break;
                    }

                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;

    }

    /**
     * 获取联系人的voip帐号
     */
    public static String getContactVoipAccount(String phone_number) {
        // Returns the voip_accounts of the first row whose mobile, office, extension or direct
        // number equals the input. Returns "" for empty input, no row, or a failure, and may
        // return null when the column itself is null.
        if (TextUtils.isEmpty(phone_number)) {
            return "";
        }
        Cursor cursor = null;
        try {
            String login_user_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_User_Id", "");
            String enterprise_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("enterprise_id", "");
            cursor = CPApplication.applicationContext.getContentResolver().query(ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
                    new String[]{"voip_accounts"},
                    "(mobile_phone= ? or phone= ? or ext_number= ? or direct_number= ? ) and login_user_id= ? and enterprise_id =? "

                    , new String[]{phone_number, phone_number, phone_number, phone_number, login_user_id, enterprise_id}, null);

            if (cursor != null && cursor.getCount() > 0) {
                // The return inside the loop means only the first row is read.
                while (cursor.moveToFirst()) {
                    String voipaccount = cursor.getString(cursor.getColumnIndex("voip_accounts"));
                    return voipaccount;

                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return "";
    }

    /**
     * 获取联系人信息
     */
    public static CallerInfo getCallerInfo(CallerInfo callerInfo) {
        // Fills the numbers of a known internal contact into the passed object and returns that
        // same object. It returns the object untouched when person_id is -1 or from is "phone".
        // from must be non-null here.
        boolean isFromdbQuery = false;//是否从数据库中查询
        if (callerInfo.getPerson_id() == -1 || callerInfo.getFrom().equals("phone")) {
            return callerInfo;
        }

        if (PackageData.allUsers.size() > 0) {

            // Matching is by user id alone. The first equal id copies extension, mobile, office,
            // direct and voip numbers.
            for (Depart dept : PackageData.allUsers) {
                if (dept.getUser_id() == callerInfo.getPerson_id()) {
                    callerInfo.setExtNumber(dept.getExt_ext_num());
                    callerInfo.setMobile(dept.getUser_mobile());
                    callerInfo.setFixed_line(dept.getTel_office_num());
                    callerInfo.setDirect_num(dept.getExt_direct_num());
                    callerInfo.setVoipNumber(dept.getUser_voip());
                    isFromdbQuery = false;
                    break;
                } else {
                    isFromdbQuery = true;
                }
            }

        } else {
            isFromdbQuery = true;
        }

        if (isFromdbQuery) {
            //说明内存中没有值
            //先从内存中去取，如果无则从数据库中取
            String login_user_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_User_Id", "");
            String enterprise_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("enterprise_id", "");

            Cursor cursor = null;
            try {
                // The database fallback needs both the person id and a number in phoneNumber that
                // equals one of five columns. Only extension, mobile and office number are
                // refreshed from it, and the last matching row wins.
                cursor = CPApplication.applicationContext.getContentResolver().query(ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
                        new String[]{
                                "ext_number",
                                "mobile_phone",
                                "phone"

                        },
                        "(ext_number= ? or direct_number= ? or voip_accounts= ? or phone= ? or mobile_phone= ? ) and contact_id= ? and state= ? and login_user_id= ? and enterprise_id= ?"

                        , new String[]{
                                callerInfo.getPhoneNumber(),
                                callerInfo.getPhoneNumber(),
                                callerInfo.getPhoneNumber(),
                                callerInfo.getPhoneNumber(),
                                callerInfo.getPhoneNumber(),
                                String.valueOf(callerInfo.getPerson_id()),
                                String.valueOf(1),
                                login_user_id,
                                enterprise_id
                        }, null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        callerInfo.setExtNumber(cursor
                                .getString(cursor
                                        .getColumnIndex("ext_number")));
                        callerInfo.setMobile(cursor
                                .getString(cursor
                                        .getColumnIndex("mobile_phone")));
                        callerInfo.setFixed_line(cursor.getString(cursor
                                .getColumnIndex("phone")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        // Fields with no match in either source keep the values the caller passed in.
        return callerInfo;
    }
}
