/*
 * Helpers for IM group work: shortening display strings, creating a group and adding members. Both
 * group operations read the login account and company number from saved login info. Each builds an
 * ORDER whose body is group data turned into JSON and passed through Utils.Encryption, then sends
 * it with PushCTPMsgImpl. addMemberFromChatRoomDetail chooses between the two by whether a group
 * id already exists, and errors are shown as a toast with the exception message.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.gallavio.ctp.core.ORDER;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.im.PushCTPMsgImpl;
import com.ixbenex.cloudphone.im.model.TImGroup;
import com.ixbenex.cloudphone.im.model.TImGroupMember;
import com.ixbenex.cloudphone.im.model.TImGroups;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * IM公用类方法
 */
public class ImUtil {

    private static final int STR_MAX_CHAR_COUNT = 20;

    public static String formatString(String stringToFormat) {
        if (TextUtils.isEmpty(stringToFormat)) {
            stringToFormat = "";
        } else {
            // Strings over 20 characters are cut to 20 plus "...", so 25 characters become 23.
            // Exactly 20 characters are returned unchanged, and null or empty input becomes "".
            if (stringToFormat.length() > STR_MAX_CHAR_COUNT) {
                stringToFormat = stringToFormat.substring(0, STR_MAX_CHAR_COUNT) + "...";
            }
        }
        return stringToFormat;
    }

    public static void createGroup(final Context context, String groupid,
                                   final String name, final String modifyString,
                                   ArrayList<String> selectDeparts,
                                   final PushCTPMsgImpl.Response response) {
        String login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");

        // An empty id gets a new UUID. That same id goes into the group, each member, the ORDER
        // message id and, on failure, the group-table update.
        if (TextUtils.isEmpty(groupid)) {
            groupid = MethodUtil.getMyUUID(context);
        }
        try {
            String companyNum = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
            final TImGroup group = new TImGroup();
            group.setCnumber(companyNum);
            group.setCreatetime(MethodUtil.getCurrentTime());
            group.setCreateuser(login_account);
            group.setGrouptype(0);
            group.setId(groupid);
            group.setIsservice(0);
            // modifyString is only the fallback name: a non-empty name replaces it further down,
            // before the JSON is built.
            group.setName(modifyString);
            group.setStatus(3);
            group.setUpdatetime("");
            group.setUpdateuser("");

            List<TImGroupMember> groupMembers = new ArrayList<TImGroupMember>();
            for (int i = 0; i < selectDeparts.size(); i++) {
                TImGroupMember groupMember = new TImGroupMember();
                groupMember.setGroupid(groupid);
                groupMember.setStatus(3);
                // This value is overwritten on the next line, so each member's phone number comes
                // from selectDeparts.
                groupMember.setUserphone("404");

                groupMember.setUserphone(selectDeparts.get(i));
                groupMembers.add(groupMember);
            }

            TImGroups tImGroups = new TImGroups();
            List<TImGroup> Groups = new ArrayList<TImGroup>();
            Groups.add(group);
            tImGroups.setGroup(Groups);
            tImGroups.setGroupMember(groupMembers);
            ORDER order = new ORDER();
            order.setCnumber(companyNum);
            order.setMessageid(groupid);
            order.setOrdertype(0);
            order.setSenduser(login_account);
            PushCTPMsgImpl push = new PushCTPMsgImpl(context);

            if (!TextUtils.isEmpty(name))
            {
                // Names longer than 20 characters are cut to their first 20, with no "..." added,
                // unlike formatString.
                if (name.length() > 20)
                {
                    group.setName(name.substring(0, 20));
                } else {
                    group.setName(name);
                }
            }
            // Serialised after the name override, so the server gets the typed name.
            String json = Jackson.toJSONString(tImGroups);
            order.setBody(Utils.Encryption(json));
            // Passes the group, its members and modifyString along with the caller's response;
            // addMemberFromChatRoomDetail supplies null for that response.
            push.requestCreateGroup(order, response, group,
                    groupMembers, modifyString);

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            // Marks the group row with status 3 under the possibly generated id.
            IMDataUtil.updateGroupTable(groupid, 3, context);
        }
    }
    public static void addMemberFromChatRoomDetail(final Context context , String groupid,String groupName,ArrayList<String> selectDeparts) {

        if (TextUtils.isEmpty(groupid)) {
            // With no group id yet, a new group is created from the selected members, with
            // groupName as its name, an empty modifyString and no response callback.
            createGroup(context, groupid, groupName, "", selectDeparts,null);
        } else {
            addGroupMember(context, groupid , selectDeparts);
        }
    }

    public static void addGroupMember(Context context, String groupid
            , ArrayList<String> selectDeparts) {

        try {
            // The dialog opens before any work is done and is closed only by the send callbacks
            // below.
            final CustomeProgressDialog progressDialog = CustomeProgressDialog.show(context, "添加成员", "稍等", true, false);

            String login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
            String companyNum = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
            List<TImGroupMember> groupMembers = new ArrayList<TImGroupMember>();
            for (int i = 0; i < selectDeparts.size(); i++) {
                TImGroupMember groupMember = new TImGroupMember();
                groupMember.setGroupid(groupid);
                groupMember.setStatus(3);
                groupMember.setUserphone(selectDeparts.get(i));
                groupMembers.add(groupMember);
            }
            // Here the body is the bare member list, not wrapped in TImGroups as in createGroup.
            // The message gets a fresh UUID rather than the group id, and module is set to 1.
            String json = Jackson.toJSONString(groupMembers);
            ORDER order = new ORDER();
            order.setBody(Utils.Encryption(json));
            order.setCnumber(companyNum);
            order.setMessageid(MethodUtil.getMyUUID(context));
            order.setModule(1);
            order.setOrdertype(0);
            order.setSenduser(login_account);
            order.setFromuser(login_account);
            PushCTPMsgImpl push = new PushCTPMsgImpl(context);
            // Both the success callback and the error callback close the progress dialog.
            push.sendOrder(order, new PushCTPMsgImpl.Response() {
                @Override
                public void onResponse(String result, Intent intent) {
                    progressDialog.dismiss();
                }

                @Override
                public void onErrorResponse() {
                    progressDialog.dismiss();
                }
            });

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
