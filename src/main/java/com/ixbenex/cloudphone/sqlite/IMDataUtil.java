/*
 * Static helpers that read and write the IM content-provider tables for groups, group members,
 * messages, recent chats, attachments and contacts, most rows scoped by the login user id and
 * enterprise number that are read from PreferencesManager on each call. Every method is static
 * synchronized on the class, so calls from different threads run one at a time. The Runnables that
 * the addChatTable, addChatTableByDraft, addSingleChat and addSingleChatByDraft methods post to
 * CPApplication.applicationHandler run later, outside that lock, and hand an IMListBean to
 * MessageCenter. A message row goes in through addMessage or addPeopleChatMsgTable via
 * createValue. The recent-chat row is then added or refreshed by addChatTable, addSingleChat or
 * updateChatTable, and unread counts are recomputed from the message table by getUnReadChatMsg.
 */
package com.ixbenex.cloudphone.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.gallavio.ctp.core.IM;
import com.gallavio.ctp.core.MESSAGEGROUP;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.im.model.TImGroup;
import com.ixbenex.cloudphone.im.model.TImGroupMember;
import com.ixbenex.cloudphone.im.model.TImGroups;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.AttachmentMetaData;
import com.ixbenex.cloudphone.model.ChatMetaData;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.GroupMemberMetaData;
import com.ixbenex.cloudphone.model.GroupMetaData;
import com.ixbenex.cloudphone.model.IMListBean;
import com.ixbenex.cloudphone.model.MessageGroupMetaData;
import com.ixbenex.cloudphone.model.MessageMetaData;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.util.ImUtil;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.MethodUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天相关的数据库操作
 */
public class IMDataUtil {

	/**
	 * Log tag for most log lines in this class; a few calls pass literal tags instead.
	 */
	private static String TAG = IMDataUtil.class.getSimpleName();

	/**
	 * 创建workgroup群表
	 * @param group
	 * @param context
	 */
	public synchronized static void insertGroupTbale(TImGroups group,Context context, int status) {
		// Only the first group of the response is read, so the group list must be non-empty. If a
		// row already exists, its names are left as they are and only its status changes.
		TImGroup tImGroup = group.getGroup().get(0);
		String groupId = tImGroup.getId();
		// The lookup matches group id, login user and enterprise number, so the same group id
		// under another login or enterprise gets its own row.
		if(isGroupExist(groupId, context)){//如果group表已经存在
			//更新状态
			updateGroupTable(tImGroup.getId(), status, context);
		}else{//如果group表不存在,则创建
			//没有群名时用成员名拼接作为群名
			if(TextUtils.isEmpty(tImGroup.getName())){
				// With no server name, the title is built from the members: each phone is looked
				// up in the contact table, and the phone itself is used when no display name is
				// found.
				List<TImGroupMember> groupMember = group.getGroupMember();
				StringBuffer members = new StringBuffer("");
				for(int i = 0; i < groupMember.size(); i++){
					String temp = queryUserName(groupMember.get(i).getUserphone(), context);
                    if (TextUtils.isEmpty(temp)) {
                        temp = groupMember.get(i).getUserphone();
                    }
                    members.append(temp);
					// Every entry is followed by the one-character separator, and the last one is
					// removed below. For example, members named Li and Wang give "Li、Wang". With
					// no members the buffer stays empty and the length check skips the delete.
					members.append("、");
				}
				if(members.length() > 0){
					members.deleteCharAt(members.length() - 1);
				}
				//存base group
				saveGroupTable(tImGroup, context, status, members.toString());
			}else{
				// A named group stores an empty group_name, so querygroupInfo reports its
				// modify_name and marks it as modified.
				saveGroupTable(tImGroup, context, status, "");
			}
		}
	}
	
	/**
	 * save group table
	 */

	public synchronized static void saveGroupTable(TImGroup group ,Context context, int status, String members) {
		// Inserts without checking for an existing row; insertGroupTbale calls isGroupExist first
		// for that reason.
		ContentValues values = new ContentValues();
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"");
		values.put("group_name", members);
		values.put("modify_name", group.getName());
		values.put("group_id", group.getId());
		values.put("create_user", group.getCreateuser());
		values.put("create_date", group.getCreatetime());
		values.put("login_user_id", login_user_id);
		values.put("group_type", group.getGrouptype());
		values.put("status", status);
		values.put("isservice", group.getIsservice());
		values.put("enterprise_number",
				enterprise_num);
		context.getContentResolver().insert(
				GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, values);
		// The explicit notifyChange lets observers of the work-group URI reload after the insert.
		context.getContentResolver().notifyChange(GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null);
	}

	/**
	 * 更新群组的状态
	 */
	public synchronized static void updateGroupTable(String groupId,int status,Context context){
		// Only the status column changes. No notifyChange is sent here, unlike saveGroupTable and
		// renameGroup.
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"");
		ContentValues values = new ContentValues();
		values.put("status", status);
		String where = "group_id=? and "
				+ "login_user_id=? and "
				+ "enterprise_number= ? ";
		context.getContentResolver().update(
				GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, values, where,
				new String[] { groupId, String.valueOf(login_user_id),enterprise_num });
				
	}
	
	/**
	 * 修改群组名称
	 */
	public synchronized static void renameGroup(String groupId, final String name,String updateUser,Context context){
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "0");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		//1,更改group表title字段,并将group表名字设置为空
		ContentValues values = new ContentValues();
		// The new name goes to modify_name and group_name is cleared, so querygroupInfo returns
		// the new name and flags it as modified.
		values.put("modify_name", name);
		values.put("group_name", "");
		String where = "group_id=? and "
				+ "login_user_id=? and "
				+ "enterprise_number= ? ";
		context.getContentResolver().update(
				GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, values, where,
				new String[] { groupId, String.valueOf(login_user_id), enterprise_num });
		context.getContentResolver().notifyChange(GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null);
		//2,更改chat表
		ContentValues valueChat = new ContentValues();
		// The chat row gets the same title and is_name_modified 1. An update changes nothing when
		// no chat row exists yet for this group.
		valueChat.put("chat_title", name);
		valueChat.put("is_name_modified", 1);
		where = "group_id=? and "
				+ "login_user_id=? and "
				+ "enterprise_number= ? ";
		context.getContentResolver().update(
				ChatMetaData.ChatTableMetaData.CONTENT_URI, valueChat, where,
				new String[] { groupId, String.valueOf(login_user_id), enterprise_num });
		//3,写入一条本地提示消息
		String userName = "你";
		if (!TextUtils.isEmpty(updateUser)) {
			userName = queryUserName(updateUser, context);
		}
		// The rename_workgroup string is formatted with the actor name first and the new group
		// name second.
		String body = String.format(context.getString(R.string.rename_workgroup), userName, name);
		String company_Number = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"");
		final IM im = new IM();
		im.setCnumber(company_Number);
		im.setImtype(0);// 文本消息
		im.setIsgroup(1);// 群聊
		im.setMessageid(MethodUtil.getMyUUID(context));
		im.setTime(MethodUtil.getCurrentTime());// 时间
		im.setTouser(groupId);
		// Sender "local" marks a device-made notice: getUnReadChatMsg excludes this sender, so the
		// notice never raises the unread count, even though it is stored with is_read 1.
		im.setSenduser("local");
		im.setBody(body);
		// The call passes isRead 1, status 2 and has_attach 1. Because isgroup is 1, createValue
		// files the notice under group_id equal to groupId, in the same conversation as the
		// group's messages.
		addMessage(im, context, 1, 2, 
				1, 1);// 先写到数据库
	}
	/**
	 * 判断群是否存在
	 * @param groupId
	 * @return
	 */
	public synchronized static boolean isGroupExist(String groupId,
			Context context) {
		Cursor cur = null;
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"");
		try {
			String where = "group_id=? and "
					+ " login_user_id= ? and "
					+ "enterprise_number=? ";
			 // A true result needs a non-null cursor with at least one row; a null cursor, no rows
			 // or any exception all give false.
			 cur = context.getContentResolver().query(
					GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null,
					where,new String[]{groupId, login_user_id,enterprise_num}, null);
			if (cur == null) {
				return false;
			}
			if (cur.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "group is exist error:" + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}


	/**
	 * 查询Group的Title
	 */
	public synchronized static String querygroupTitle(String groupId,Context context){
		String userId = PreferencesManager.getInstance(context).getLoginInfo(
				"login_User_Id", "");
		Cursor cursor = null;
		try {
			String where = "login_user_id"
					+ "=? and " + "group_id"
					+ "=? and "
					+ "enterprise_number"
					+ "= ?";
			String enterprise_num = PreferencesManager
					.getInstance(context).getLoginInfo("factory_num",
							"");
			cursor = context.getContentResolver().query(
					GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null, where,
					new String[] { String.valueOf(userId),groupId,enterprise_num}, null);
			// Returns only modify_name, with no fallback to group_name, so a group stored without
			// a server name yields that empty or null value. The result is "" when no row matches
			// or on error.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					String groupName = cursor.getString(cursor.getColumnIndex("modify_name"));
					return groupName;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "group is exist error:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
	
	/**
	 * 查询Group的信息
	 */
	public synchronized static Map<String,String> querygroupInfo(final String groupId, Context context){
		String userId = PreferencesManager.getInstance(context).getLoginInfo(
				"login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"");
		Cursor cursor = null;
		Map<String,String> map;
		try {
			String where = "login_user_id"
					+ "=? and " + "group_id"
					+ "=? and "
					+ "enterprise_number"
					+ "= ? ";
			cursor = context.getContentResolver().query(
					GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null, where,
					new String[] { String.valueOf(userId),groupId,enterprise_num}, null);
			// The map is created only after the query succeeds, and it is returned only when a row
			// was read.
			map = new HashMap<String, String>();
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					String titleString = cursor.getString(cursor.getColumnIndex("modify_name"));
					if (TextUtils.isEmpty(titleString)) {
						titleString = cursor.getString(cursor.getColumnIndex("group_name"));
					}else {
						// The "modify" key is stored with a null value. Callers test it with
						// containsKey, so its presence, not its value, signals that modify_name
						// was set.
						map.put("modify", null);
					}
					// Numeric columns are stored as decimal strings; addGroupChat parses groupType
					// back with Integer.valueOf.
					map.put("status", cursor.getInt(cursor.getColumnIndex("status")) + "");
					map.put("title", titleString);
					map.put("groupType", cursor.getInt(cursor.getColumnIndex("group_type")) + "");
					return map;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "querygroupInfo:" + e.getMessage());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Returns null, not an empty map, when no row matches or the query fails; addGroupChat
		// checks for null before reading the keys.
		return null;
	}
	
	/**
	 * 查询群的创建者
	 */
	public synchronized static String queryGroupCreater(String groupId,Context context){
		String userId = PreferencesManager.getInstance(context).getLoginInfo(
				"login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"");
		Cursor cursor = null;
		try {
			String where = "login_user_id"
					+ "=? and " + "group_id"
					+ "=? and "
					+ "enterprise_number"
					+ "= ? ";
			cursor = context.getContentResolver().query(
					GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null, where,
					new String[] { String.valueOf(userId),groupId,enterprise_num}, null);
			// Returns create_user from the first matching row, or "" when there is none or the
			// query fails.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					return cursor.getString(cursor.getColumnIndex("create_user"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "queryGroupCreater:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
	
	/**
	 * 删除group表 -- 通过群ID与user ID 删除该群的group数据
	 * @param group_id
	 * @param context
	 */
	public synchronized static void deleteGroup(String group_id, Context context) {
		String userId = PreferencesManager.getInstance(context).getLoginInfo(
				"login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num", "");
		String where = "login_user_id"
				+ "=? and " + "group_id" + "=? and "
				+ "enterprise_number" + "= ? ";
		// Removes only the group table row for this login and enterprise. Members, messages, chat
		// rows and attachments are removed separately by deleteMemberByGroup, deleteGroupMsg,
		// deleteChat and deleteAttach. The number of deleted rows is logged.
		int id = context.getContentResolver().delete(
				GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, where,
				new String[] { String.valueOf(userId), group_id, enterprise_num });
		Log.e(TAG, "delete group " + id);
	}

	/**
	 * 插入数据到group member表
	 * 
	 * @param items
	 * @param context
	 */
	public synchronized static void insertToGroupMember(List<TImGroupMember> items,
			Context context, int status) {
		Log.d("12345", "insertToGroupMember");
		// Members are checked one by one, and each check runs after the previous insert, so a
		// phone repeated in the list is inserted only once.
		for (int i = 0; i < items.size(); i++) {
			TImGroupMember item = items.get(i);
			if (!isMemberExistGroup(item, context)) {//如果群成员不存在,则添加群成员表
				addToGroupMemberTable(item,context, status);
			}
		}
	}

	/**
	 * 存储群成员信息
	 * 
	 * @param item
	 * @param context
	 */
	public synchronized static void addToGroupMemberTable(TImGroupMember item,
			Context context, int status) {
		PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		try {
			ContentValues values = new ContentValues();
			// Only group id and phone are stored. Provider errors are logged and swallowed, so the
			// caller cannot tell whether the row was written.
			values.put("group_id", item.getGroupid());
			values.put("user_phone",item.getUserphone());
			context.getContentResolver().insert(GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, values);
		} catch (Exception e) {
			Log.e("IM", "insert member error:" + e.getMessage());
		}
	}
	
	/**
	 * 存储群成员信息
	 * @param item
	 */
	public static synchronized void addToGroupMemberTable(Context ctx,final TImGroupMember item, final String loginUser){
		// Writes the same two columns as the other overload, and it also logs and swallows
		// provider errors.
		try {
			ContentValues values = new ContentValues();
			values.put("group_id", item.getGroupid());
			values.put("user_phone",item.getUserphone());
			ctx.getContentResolver().insert(GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, values);
		} catch (Exception e) {
			Log.e("IM", "insert member error:" + e.getMessage());
		}
	}

	/**
	 * 判断群成员是否存在
	 * 
	 * @param item
	 * @param context
	 * @return
	 */
	public synchronized static boolean isMemberExistGroup(TImGroupMember item,
			Context context) {
		Cursor cur = null;
		try {
			// Member rows are matched on group id and phone only, without the login-user or
			// enterprise filter that the group table uses.
			String where = "group_id=? and "
					+ "user_phone"
					+ "=?";
			cur = context.getContentResolver().query(
					GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, null, where,
					new String[]{item.getGroupid(), item.getUserphone()}, null);
			if(cur == null){
				return false;
			}
			if (cur.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			// On error the stack trace is printed and false is returned, so insertToGroupMember
			// then tries the insert anyway.
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}
	
	/**
	 * 判断群成员是否存在
	 */
	public static synchronized boolean isMemberAllExistGroup(TImGroupMember memberItem, Context context){
		// Runs the same query as isMemberExistGroup, but exceptions are dropped without logging
		// and give false.
		Cursor cur = null;
		try {
			String where = "group_id"
					+ "=? and "
					+ "user_phone"
					+ "=?";
			cur = context.getContentResolver().query(
					GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI,
					null,
					where,
					new String[] { memberItem.getGroupid(), memberItem.getUserphone() },
					null);
			if (cur != null && cur.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}

	/**
	 * 删除群成员
	 * 
	 * @param member
	 * @param context
	 */
	public synchronized static void deleteMember(TImGroupMember member,
			Context context) {
		// Delegates with the member's group id and phone.
		deleteMember(context, member.getGroupid(), member.getUserphone());

	}

	/**
	 * 删除群成员
	 * 
	 * @param context
	 * @param group_id
	 * @param account
	 */
	public synchronized static void deleteMember(Context context,
			String group_id, String account) {
		// Deletes every member row with this group and phone; nothing happens when no row matches.
		String where = "group_id" + "=? and "
				+ "user_phone" + "=?";
		context.getContentResolver().delete(
				GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, where,
				new String[] { group_id, account });
	}

	/**
	 * 根据群删除群成员
	 * 
	 * @param group_id
	 * @param context
	 */
	public synchronized static void deleteMemberByGroup(String group_id,
			Context context) {
		// Clears all member rows of the group, for every login, because no user filter is applied.
		String where = "group_id" + "=?";
		context.getContentResolver().delete(
				GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, where,
				new String[] { group_id });
	}

	/**
	 * 为消息表添加一条数据
	 * 
	 * @param im
	 * @param context
	 */
	public synchronized static void addMessage(IM im, Context context,
			int isRead, int status, int is_sender, int has_attach) {
		// The five-argument createValue turns image, file and voice bodies into placeholders and
		// writes no unreceipt_count.
		context.getContentResolver().insert(
				MessageMetaData.MessageTableMetaData.CONTENT_URI,
				createValue(context, im, isRead, status, has_attach));
	}

	/**
	 * 为消息表添加一条数据
	 * 
	 * @param im
	 * @param context
	 * @param isRead
	 * @param status
	 * @param is_sender
	 * @param has_attach
	 * @param unreadCount
	 */
	public synchronized static void addMessage(IM im, Context context,
			int isRead, int status, int is_sender, int has_attach,int unreadCount) {
		// The seven-argument createValue stores the raw body for every type and also writes
		// unreceipt_count.
		context.getContentResolver().insert(
				MessageMetaData.MessageTableMetaData.CONTENT_URI,
				createValue(context, im, isRead, status, is_sender, has_attach,unreadCount));
	}
	
	/**
	 * 添加一个服务消息
	 * @param im
	 * @param context
	 * @param isRead
	 * @param status
	 * @param is_sender
	 * @param has_attach
	 * @param unreadCount
	 */
	public synchronized static void addMessageGroup(MESSAGEGROUP im, Context context,
			int isRead, int status, int is_sender, int has_attach,int unreadCount) {
		// Service messages go to their own table, whose column names differ from the message
		// table's (msg_id, user_id, date, body, sender, receiver).
		context.getContentResolver().insert(
				MessageGroupMetaData.MessageGroupTableMetaData.CONTENT_URI,
				createMessageGroupValue(context, im, isRead, status, is_sender, has_attach,unreadCount));
	}

	/**
	 * 创建消息表数据
	 * 
	 * @param context
	 * @param im
	 * @param isRead
	 * @param status
	 * @param has_attach
	 * @return
	 */
	public synchronized static ContentValues createValue(Context context, IM im,
			int isRead, int status, int has_attach) {
		// The login account is compared with the sender below to decide which party names the
		// conversation.
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo(
				"login_User_Id", "");
		String login_user_mobile = PreferencesManager.getInstance(context)
				.getLoginInfo("login_account", "");
		ContentValues values = new ContentValues();
		values.put("message_id",
				im.getMessageid());
		// In a single chat the conversation id is the other party. With login account A, a message
		// from B to A and a message from A to B are both filed under group_id B, so both
		// directions share one conversation.
		if (im.getIsgroup() == 0) { // 单聊
			if (!TextUtils.equals(im.getSenduser(), login_user_mobile)) {
				values.put("group_id",
						im.getSenduser());
			} else {
				values.put("group_id",
						im.getTouser());
			}
		} else { // 群聊
			// In a group chat the receiver is the group id, whoever sent the message.
			values.put("group_id",
					im.getTouser());
		}
		values.put("login_user_id", login_user_id);
		values.put("message_date",
				im.getTime());
		values.put("is_read", isRead);
		values.put("message_status", status);
		// Types 1, 6 and 4 store a fixed placeholder instead of the body, so the attachment data
		// is not kept in this row; insertAttachTableByIM reads it from the IM object instead.
		if (im.getImtype() == 1) { // 图片
			values.put("message_body", "[图片]");
		}else if (im.getImtype() == 6) {//文件
			values.put("message_body", "[文件]");
		} else if (im.getImtype() == 4) {//语音
			values.put("message_body", "[语音]");
		} else {
			values.put("message_body",
					im.getBody());
		}
		// message_type keeps the real type, so readers can tell a placeholder body from ordinary
		// text.
		values.put("message_type",
				im.getImtype());
		values.put("has_attachment",
				has_attach);
		values.put("message_sender",
				im.getSenduser());
		values.put("enterprise_number",
				im.getCnumber());
		values.put("login_user_id", PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", ""));
		return values;
	}
	
	/**
	 * 服务消息的值
	 * @param context
	 * @param im
	 * @param isRead
	 * @param status
	 * @param is_sender
	 * @param has_attach
	 * @param unreadCount
	 * @return
	 */
	public synchronized static ContentValues createMessageGroupValue(Context context,MESSAGEGROUP im,
			int isRead, int status, int is_sender, int has_attach,int unreadCount){
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo(
				"login_User_Id", "");
		ContentValues values = new ContentValues();
		// Besides the different column names, this row records is_sender, and receiver comes from
		// getTousers rather than a single receiver.
		values.put("msg_id", im.getMessageid());
		values.put("group_id", im.getGroupid());
		values.put("user_id", login_user_id);
		values.put("date",
				im.getTime());
		values.put("isRead", isRead);
		values.put("status", status);
		values.put("body",
				im.getBody());
		values.put("type",
				im.getMessagetype());
		values.put("has_attachment",
				has_attach);
		values.put("sender",
				im.getSenduser());
		values.put("receiver",
				im.getTousers());
		values.put("is_sender",is_sender);
		return values;
	}

	/**
	 * 创建消息表数据
	 * 
	 * @param context
	 * @param im
	 * @param isRead
	 * @param status
	 * @param has_attach
	 * @param unreadCount
	 * @return
	 */
	public synchronized static ContentValues createValue(Context context, IM im,
			int isRead, int status, int is_sender, int has_attach,int unreadCount) {
		String login_user_Id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		String login_user_mobile = PreferencesManager.getInstance(context)
				.getLoginInfo("login_account", "");
		ContentValues values = new ContentValues();
		values.put("message_id",
				im.getMessageid());
		// Uses the same conversation-id rule as the five-argument createValue.
		if (im.getIsgroup() == 0) { // 单聊
			if (!TextUtils.equals(im.getSenduser(), login_user_mobile)) {
				values.put("group_id",
						im.getSenduser());
			} else {
				values.put("group_id",
						im.getTouser());
			}
		} else { // 群聊
			values.put("group_id",
					im.getTouser());
		}
		values.put("login_user_id", login_user_Id);
		values.put("message_date",
				im.getTime());
		values.put("is_read", isRead);
		values.put("message_status", status);
			// Unlike the five-argument variant, the body is stored as it is for every type.
			values.put("message_body",
					im.getBody());
		values.put("message_type",
				im.getImtype());
		values.put("has_attachment",
				has_attach);
		values.put("message_sender",
				im.getSenduser());
		// unreceipt_count starts at the caller's value; updateMsgUnreadCount later overwrites it,
		// matching by message id.
		values.put("unreceipt_count", unreadCount);
		values.put("enterprise_number",
				im.getCnumber());
		values.put("login_user_id", PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", ""));
		return values;
	}

	/**
	 * query message if is exist
	 * 
	 * @param msg_id
	 * @param context
	 * @return
	 */
	public synchronized static boolean isMsgExist(String msg_id, Context context) {
		Cursor cur = null;
		String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num" , null);
        String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", null);
		try {
			String selection = "message_id" + "=? and "
					+ "login_user_id" + "= ? and "
			        + "enterprise_number" +"= ?";
			// Matches message id, login user and enterprise. Any exception is logged and reads as
			// "not present".
			cur = context.getContentResolver().query(
					MessageMetaData.MessageTableMetaData.CONTENT_URI, null, selection,
					new String[] { msg_id, login_user_id, enterprise_num }, null);
			
			if (cur == null) {
				return false;
			}
			if (cur.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			Log.e("Msg", "msg is exist error:" + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}

	/**
	 * 修改发送消息状态
	 * 
	 * @param msgid
	 * @param status
	 */
	public synchronized static void updateMsgStatus(String msgid, final int status) {
		Log.d(TAG, "whl2016 updateMsgStatus:11 ");
		ContentValues values = new ContentValues();
		values.put("message_status", status);
		// Matches on message id alone, for any login user, and writes through the application
		// context rather than a passed one.
		CPApplication.applicationContext.getContentResolver().update(MessageMetaData.MessageTableMetaData.CONTENT_URI, values,
				"message_id" + "=?", new String[] { msgid });
	}

	/**
	 * 修改消息发送时间
	 */
	public synchronized static void updateMsgStatus(String msgid, int type, Context ctx, final int status, String time){
		Log.d(TAG, "whl2016 updateMsgStatus: ");
		Cursor cur = null;
		// The query asks whether the row already has the target status.
		String[] selectionArgs = new String[] { msgid, String.valueOf(status)};
		try {
			cur = ctx.getContentResolver().query(MessageMetaData.MessageTableMetaData.CONTENT_URI, null,
					"message_id" + "=? and "
							+ "message_status" + "=?",
							selectionArgs, null);
			// A null cursor makes getCount throw; the catch block logs it, and nothing is updated.
			int count = cur.getCount();
			// Example: a row at status 1 that receives status 2 has no match, so status and date
			// are both written. A row already at 2 that receives 2 again counts 1, so only
			// message_date changes. Only that second path also filters by login user and
			// enterprise.
			if (count == 0) {// 状态不同时同时更新状态和时间
				  ContentValues values = new ContentValues();
				  values.put("message_status", status);
				  values.put("message_date", time);
					    ctx.getContentResolver().update(MessageMetaData.MessageTableMetaData.CONTENT_URI, values,
						"message_id" + "=?", new String[] { msgid });
			}else {
				ContentValues values = new ContentValues();
		        values.put("message_date", time);
				updateMsgWithoutNotify(type, msgid, ctx, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	public synchronized static void updateMsgWithoutNotify(int type, String msgid, Context ctx, ContentValues values) {
		String cloud_user_id = PreferencesManager.getInstance(ctx).getLoginInfo("login_User_Id", "");
			String enterprise_num = PreferencesManager
					.getInstance(ctx).getLoginInfo("factory_num",
							"");
			// Applies the given values to the row that matches message id, login user and
			// enterprise number.
			ctx.getContentResolver().update(MessageMetaData.MessageTableMetaData.CONTENT_URI, values,
					"message_id"+"=? and "
	                + "login_user_id"+"= ? and "
	                + "enterprise_number"+"= ?", 
					new String[] { msgid, cloud_user_id, enterprise_num });
	}
	
	/**
	 * 更新未发送完成的文件信息的状态
	 * @param context
	 * @param groupType
	 * @param group
	 * @param isUpload
	 */
	public synchronized static void updateUnFinishFileMsg(Context context,int groupType,
			String group,boolean isUpload) {
		// With no login user the sender filter compares against "".
		String login_mobile = "";
		if (LoginUserUtil.getLoginUser(context) != null) {
			login_mobile = LoginUserUtil.getLoginUser(context).getUser_mobile();
		}
		String condition;
		// For uploads the filter keeps the user's own sent files (sender equals the login mobile);
		// otherwise it keeps received files.
		if (isUpload) {
			condition = "message_sender" + " = ? ";
		}else {
			condition = "message_sender" + " != ? ";
		}
		ContentValues values = new ContentValues();
		// Within the group, rows of type 6 (the type createValue stores with the file placeholder)
		// whose status is 0 or 1 are moved to 4. Only the number of changed rows is logged.
		values.put("message_status", 4);
		String where = "group_id" + "=?"+ " and "
	+ condition + " and " +"message_type" + "= ?" 
	+ " and ("+ "message_status" + "= ? or "
				+"message_status" + "= ?)";
		int result = context.getContentResolver().update(
				MessageMetaData.MessageTableMetaData.CONTENT_URI, values, where,
				new String[] { group, login_mobile,String.valueOf(6),
						String.valueOf(0),String.valueOf(1)});
		Log.d(TAG, "updateUnFinishFileMsg: " + "result=" + result);

	}

	/**
	 * 查看正在发送过程中APP是否被杀掉的消息是否有成功的
	 * 
	 * @param msgId
	 * @param context
	 */
	public synchronized static void CheckMsg(String msgId, int type, Context context) {
		Cursor cur = null;
		try {
			// Looks for the row at status 2. When none exists, the row is set to 3; if the message
			// id itself is missing, that update matches nothing.
			String[] selectionArgs = new String[] { msgId, String.valueOf(2)};
			cur = context.getContentResolver().query(
					MessageMetaData.MessageTableMetaData.CONTENT_URI, null,
					"message_id" + "=? and "
							+ "message_status" + "=?",
					selectionArgs, null);
			int count = cur.getCount();
			if (count == 0) {// 如果已设置成发送成功则不做处理
				Log.d("CTPService", "fail MsgId=" + msgId);
				ContentValues values = new ContentValues();
				// Rows left at status 3 are the ones getAllSendUnsucessMsg later collects for the
				// current login.
				values.put("message_status", 3);
				context.getContentResolver().update(
						MessageMetaData.MessageTableMetaData.CONTENT_URI, values,
						"message_id" + "=?",
						new String[] { msgId });
			}
		} catch (Exception e) {
			Log.e("CTPService", "CheckMsg:" + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 删除群聊数据
	 * 
	 * @param group_id
	 * @param context
	 */
	public synchronized static void deleteGroupMsg(String group_id, Context context) {
		String cloud_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		// Deletes by login user and group only, across enterprise numbers. Chat and attachment
		// rows are left in place.
		String where = "login_user_id" + "=" + "? and "
				+ "group_id" + "=?";
		context.getContentResolver().delete(
				MessageMetaData.MessageTableMetaData.CONTENT_URI, where,
				new String[] { String.valueOf(cloud_user_id), group_id });
	}

	/**
	 * 修改群聊未读消息的状态
	 * @param group_id
	 * @param context
	 */
	public synchronized static void setSateRead(String group_id, Context context) {
		String cloud_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		// Every row of the group with is_read 1 becomes 0, so getUnReadChatMsg then counts zero
		// for it. The chat row's unread_count is not touched here; updateUnReadCount or
		// updateChatTableNewCount recompute it.
		String where = "login_user_id" + "=" + "? and "
				+ "group_id"	+ "=? and "
				+ "is_read" + "=?";
		ContentValues values = new ContentValues();
		values.put("is_read", 0);
		context.getContentResolver().update(
				MessageMetaData.MessageTableMetaData.CONTENT_URI, values, where,
				new String[] { String.valueOf(cloud_user_id), group_id,
						String.valueOf(1) });
	}

	/**
	 * 修改单条未读消息的状态
	 * @param msgid
	 * @param context
	 */
	public synchronized static void setMsgRead(String msgid, Context context) {
		String cloud_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		// Same change for one message, and only when that row is at is_read 1.
		String where = "login_user_id" + "=" + "? and "
				+ "message_id" + "=? and "
				+ "is_read" + "=?";
		ContentValues values = new ContentValues();
		values.put("is_read", 0);
		context.getContentResolver().update(
				MessageMetaData.MessageTableMetaData.CONTENT_URI, values, where,
				new String[] { String.valueOf(cloud_user_id), msgid,
						String.valueOf(1) });
	}

	
	/**
	 * 修改消息状态，未读重置为已读
	 * @param msgId
	 * @param context
	 */
	public static synchronized void updateMsgStatus(String msgId, Context context) {
		Log.d(TAG, "whl2016 updateMsgStatus:222 ");
		String cloud_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		String where = "login_user_id" + "=" + "? and "
				+ "message_id" + "=?";
		// values只包含已经更新过的数据
		ContentValues values = new ContentValues();
		// Sets is_read to 0 whatever the row held before, scoped by login user and message id.
		values.put("is_read", 0);
		Uri uri = MessageMetaData.MessageTableMetaData.CONTENT_URI;
		context.getContentResolver().update(
				uri, values, where,
				new String[] { String.valueOf(cloud_user_id), msgId });
	}

	/**
	 *  修改消息发送状态
	 * @param msgId
	 * @param i
	 * @param context
	 */
	public static synchronized void updateMsgSendStatus(final String msgId, int i, Context context) {
		Log.d(TAG, "whl2016 updateMsgSendStatus:333 ");
		// The passed context is used only to read the login id; the update itself goes through the
		// application context.
		String cloud_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		String where = "login_user_id" + "=" + "? and "
				+ "message_id" + "=?";
		// values只包含已经更新过的数据
		ContentValues values = new ContentValues();
		values.put("message_status", i);
		Uri uri = MessageMetaData.MessageTableMetaData.CONTENT_URI;
			CPApplication.applicationContext.getContentResolver().update(
					uri, values, where,
					new String[] { String.valueOf(cloud_user_id), msgId });
    }
	
	

	public synchronized static void updateMsgSendStatusTime(Context context, final String msgId, int i, String time) {
		Log.d(TAG, "whl2016 updateMsgSendStatusTime: ");
		String cloud_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		String where = "login_user_id" + "=" + "? and "
				+ "message_id" + "=?";
		// values只包含已经更新过的数据
		ContentValues values = new ContentValues();
		// Status and date change together for the row that matches login user and message id.
		values.put("message_status", i);
		values.put("message_date", time);
		CPApplication.applicationContext.getContentResolver().update(
				MessageMetaData.MessageTableMetaData.CONTENT_URI, values, where,
				new String[] { String.valueOf(cloud_user_id), msgId });
	}

	/**
	 * 获取所有未发送成功的个人消息
	 * 
	 * @param ctx
	 *            当前界面
	 * @return 返回一个集合
	 */
	public synchronized static List<IM> getAllSendUnsucessMsg(Context ctx) {
		String cloudUserID = PreferencesManager.getInstance(ctx).getLoginInfo(
				"login_User_Id", "");
		String company_Number = PreferencesManager
				.getInstance(ctx).getLoginInfo("factory_num", "");
		String where = "login_user_id"
		        + "=" + "? and "
				+ "message_status" + "=?";

		Cursor cur = null;
		try {
			// Collects every row of the login user at status 3, across all enterprises and
			// conversations.
			cur = ctx.getContentResolver()
					.query(MessageMetaData.MessageTableMetaData.CONTENT_URI, null,
							where,
							new String[] { String.valueOf(cloudUserID), String.valueOf(3)},
							null);
			if (cur != null && cur.getCount() > 0) {
				List<IM> items = new ArrayList<IM>();
				while (cur.moveToNext()) {
					String toUser = cur.getString(cur
							.getColumnIndex("group_id"));
					// Each IM is rebuilt for resending: isgroup is always 0, the receiver is the
					// stored group_id, and the enterprise number comes from preferences rather
					// than from the row.
					IM im = new IM();
					im.setBody(cur.getString(cur.getColumnIndex("message_body")));
					im.setCnumber(company_Number);
					im.setImtype(cur.getInt(cur.getColumnIndex("message_type")));
					im.setIsgroup(0);
					im.setMessageid(cur.getString(cur.getColumnIndex("message_id")));
					im.setSenduser(cur
							.getString(cur.getColumnIndex("message_sender")));
					im.setTime(cur
							.getString(cur.getColumnIndex("message_date")));
					im.setTouser(toUser);
					items.add(im);
				}
				// Returns a new list in every case: filled when rows exist, and empty when there
				// are none, the cursor is null, or the query throws. It never returns null.
				return items;
			} else {
				return new ArrayList<IM>();
			}
		} catch (Exception e) {
			Log.e(TAG, "所有未发送成功的个人消息异常" + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return new ArrayList<IM>();
	}

	/**
	 * 插入单人聊天表  返回插入是否成功
	 * @param im
	 * @param context
	 * @param is_read
	 * @param status
	 * @param has_attach
	 * @return
	 */
	public synchronized static boolean addPeopleChatMsgTable(IM im,
			Context context, int is_read, int status, int has_attach) {
		Uri uri = null ;
		try {
			// An insert that throws is swallowed, leaving uri null.
			uri = context.getContentResolver().insert(
					MessageMetaData.MessageTableMetaData.CONTENT_URI,
					createValue(context, im, is_read, status, has_attach));
		} catch (Exception e) {
		}
		// True only when the provider returned a row URI.
		if(uri != null){
			return true;
		}
		return false;
	}
	
	/**
	 * 存储单聊消息
	 * @param im
	 * @param context
	 * @param is_read
	 * @param status
	 * @param is_sender
	 * @param has_attach
	 * @param unreadCount
	 */
	public synchronized static void addPeopleChatMsgTable(IM im,
			Context context,String groupId, int is_read, int status,int is_sender, int has_attach,int unreadCount) {
	    // group_id is derived inside createValue from the IM's sender and receiver.
	    context.getContentResolver().insert(
	            MessageMetaData.MessageTableMetaData.CONTENT_URI,
	            createValue(context, im, is_read, status, is_sender,has_attach,unreadCount));
	}



	/**
	 * 获取chat表中该群的记录数
	 * 
	 * @param group_id
	 *            --群聊ID
	 * @param context
	 * @return 记录数
	 */
	private synchronized static int getChatMsgCount(String group_id, Context context) {
		String cloud_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		Cursor cursor = null;
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		try {
			String where = "login_user_id"
					+ "=? and " + "group_id" + "=? and "
					+ "enterprise_number" + "= ? ";
			// Counts chat rows for this group, login and enterprise. A null cursor or an error
			// gives 0.
			cursor = context.getContentResolver().query(
					ChatMetaData.ChatTableMetaData.CONTENT_URI, null,
					where,
					new String[] { String.valueOf(cloud_user_id), group_id ,enterprise_num},
					null);
			int count = 0;
			if (cursor != null) {
				count = cursor.getCount();
			}
			return count;
		} catch (Exception e) {
			Log.e(TAG, "getChatMsgCount:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 0;
	}
	
	/**
	 * 添加一条群聊数据
	 * @param im  消息实体
	 * @param context
	 * @param name 群聊标题
	 * @param groupType 群聊类型
	 */
	public synchronized static void addGroupChat(IM im, Context context,
			String name, int groupType, boolean isReceive) {
		// A message to the fixed receiver "gzd" skips the group lookup and gets a fixed title,
		// group type 20, is_name_modified 1 and an unread count of 1. The receiver must be
		// non-null, since equals is called on it.
		if (im.getTouser().equals("gzd")) {
			addChatTable(im, context,
					"工资单",
					20, 1, 1,isReceive);
		} else {
			// A chat row is added only when the group exists in the group table; otherwise neither
			// the table nor MessageCenter is updated.
			Map<String,String> map =  querygroupInfo(im.getTouser(), context);
			if (map != null &&  map.size()>0) {
					String titleString = map.get("title").toString();
					// The chat's group type comes from the stored group_type, parsed back from the
					// string form that querygroupInfo returns.
					int temp = Integer.valueOf(map.get("groupType").toString());
					int nameIsModify = 0;
					if (map.containsKey("modify")) {
						nameIsModify = 1;
					}
					addChatTable(im, context, titleString, temp, 
							nameIsModify, 1,isReceive);
			}
		}
	}
	/**
	 * 草稿
	 * @param im
	 * @param context
	 * @param groupType
	 */
	public synchronized static void addGroupChatByDraft(IM im, Context context,
			int groupType) {
		String cloud_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		// The same group lookup gives the title; here the group type comes from the caller.
		Map<String,String> map =  querygroupInfo(im.getTouser(), context);
		if (map != null &&  map.size() > 0) {//如果群聊存在插入chat表
			String titleString = map.get("title").toString();
			Integer.valueOf(map.get("groupType").toString());
			int nameIsModify = 0;
			if (map.containsKey("modify")) {
				nameIsModify = 1;
			}
			// The title passes through ImUtil.formatString before it is stored.
			addChatTableByDraft(im, context, ImUtil.formatString(titleString), groupType,
					nameIsModify, cloud_user_id);
		}
	}
	
	/**
	 * 添加一条数据到Chat表
	 * @param im  消息实体
	 * @param context
	 * @param name  聊天标题
	 * @param groupType  群聊类型
	 * @param chatname_is_modify
	 * @param unReadCount
	 * @param isReceive
	 */
	public synchronized static void addChatTable(IM im, Context context,
			String name, int groupType, int chatname_is_modify, int unReadCount, boolean isReceive) {
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		int newCount = 1;
		// The body is converted by MessageCenter.convertBody before it is used as the chat
		// snippet.
		String messageBody = MessageCenter.convertBody(im.getImtype(), im.getBody());
		// The caller's unReadCount reaches the unread_count column through the second overload's
		// newCount parameter; the local value 1 goes to its count parameter.
		addChatTable(im, newCount, messageBody, unReadCount, context,
				ImUtil.formatString(name), groupType, chatname_is_modify, cloud_user_id,
				isReceive);
	}
	/**
	 * snipet must already be the converted body, since it is stored as it is.
	 */
	public synchronized static void addChatTable(final IM im, int count,
			String snipet, int newCount, Context context, String name,
			final int groupType, int chatname_is_modify, final String login_user_id, final boolean isReceive) {
		ContentValues values = new ContentValues();
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		values.put("group_id", im.getTouser());
		values.put("login_user_id", login_user_id);
		values.put("last_message_date", im.getTime());
		values.put("last_message_body", snipet);
		values.put("isRead", 0);
		values.put("unread_count", newCount);
		values.put("is_group", im.getIsgroup());
		values.put("chat_title", name);
		values.put("groupType", groupType);
		values.put("is_name_modified", chatname_is_modify);
		values.put("enterprise_number", enterprise_num);
		
		// The snippet and title are read back into final locals so that the anonymous Runnable
		// below can capture them.
		final String messageBody = values
				.getAsString("last_message_body");
		final String groupTitle = values
				.getAsString("chat_title");
		final int nameIsModify = chatname_is_modify;
		// The MessageCenter update runs later on the application handler's thread. It may run
		// before or after the delete and insert below, so it takes its data from the bean rather
		// than from the table.
		CPApplication.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				// 通知MessageCenter 添加最近会话项或更新最近会话项
				final IMListBean imListBean = new IMListBean();

				imListBean.setNameIsModify(nameIsModify);
				imListBean.setGroupType(groupType);
				// A sender equal to the fixed number gets isservice 2; every other sender gets 0.
				if (TextUtils.equals(im.getSenduser(), "4000000000")) {
					imListBean.setIsservice(2);
				} else {
					imListBean.setIsservice(0);
				}
				// The bean always carries msg_count 1 and unRead 1, whatever unread_count holds in
				// the table.
				imListBean.setMsg_count(1);
				imListBean.setDate(im.getTime());
				imListBean.setChatTitle(groupTitle);
				imListBean.setUnRead(1);
				imListBean.setType(im.getIsgroup());
				// login_user_id must be a decimal integer string, because Integer.valueOf parses
				// it inside the posted task.
				imListBean.setUser_id(Integer.valueOf(login_user_id));
				imListBean.setChatId(im.getTouser());
				imListBean.setSnippet(messageBody);
				MessageCenter.getInstance().addChat(imListBean, isReceive);
			}
		});

		// Deleting before inserting keeps one chat row per group, login and enterprise. The
		// replaced row's draft_body and draft_date are not copied into the new values.
		context.getContentResolver()
				.delete(ChatMetaData.ChatTableMetaData.CONTENT_URI,
						"group_id"+" = ? and "
				                +"login_user_id"+"= ? and "
						        +"enterprise_number"+"= ? ", 
						new String[] { im.getTouser(),login_user_id,enterprise_num });// 每次更新删除旧的数据
		// The new row carries the message date, snippet, unread count and title set above.
		context.getContentResolver().insert(
				ChatMetaData.ChatTableMetaData.CONTENT_URI, values);

	}
	
	/**
	 * 草稿 添加一条数据到Chat表
	 * @param im
	 * @param context
	 * @param name
	 * @param groupType
	 * @param chatname_is_modify
	 * @param login_user_id
	 */
	public synchronized static void addChatTableByDraft(final IM im, Context context,
			String name, int groupType, int chatname_is_modify, final String login_user_id) {
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		// A draft never adds unread messages, so the count is 0 both in the row and in the bean.
		int newCount = 0;
		ContentValues values = new ContentValues();
		values.put("group_id", im.getTouser()); // 群组id
		values.put("login_user_id", login_user_id); // 用户id
		values.put("last_message_date", im.getTime());// 最后一条消息时间
		values.put("draft_body", im.getBody());// 最后一条草稿内容
		values.put("draft_date", im.getTime());// 草稿的时间
		values.put("isRead", 0);// 是否阅读
		values.put("unread_count", newCount); // 未读消息数
		values.put("is_group", im.getIsgroup());// 0-人聊天1-群聊
		values.put("chat_title", name);// 聊天title
		values.put("groupType", groupType);
		values.put("enterprise_number", enterprise_num);
		values.put("is_name_modified", chatname_is_modify);
		
	    final String atString = values.getAsString("draft_body");
		// As in addChatTable, MessageCenter is told on the handler thread. isReceive is false, and
		// the bean carries the draft instead of a snippet.
		CPApplication.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				// 更新最近会话
				final IMListBean imListBean = new IMListBean();

				imListBean.setMsg_count(1);
				imListBean.setDate(im.getTime());
				imListBean.setChatTitle(name);
				imListBean.setUnRead(0);
				imListBean.setType(im.getIsgroup());
				imListBean.setUser_id(Integer.valueOf(login_user_id));
				imListBean.setChatId(im.getTouser());
				imListBean.setDraft(atString);
				imListBean.setNameIsModify(chatname_is_modify);
				imListBean.setGroupType(groupType);
				MessageCenter.getInstance().addChat(imListBean, false);
			}
		});
		// Unlike addChatTable, no earlier row is deleted before this insert.
		context.getContentResolver().insert(
				ChatMetaData.ChatTableMetaData.CONTENT_URI,
				values);
	}
	
	public synchronized static int queryChatType(Context context,String group_id) {
		String userId = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		Cursor cursor = null;
		
		try {
			// Only the is_group column is read, from the first matching chat row.
			cursor = context.getContentResolver().query(
					ChatMetaData.ChatTableMetaData.CONTENT_URI,
					new String[] { "is_group" },
					"group_id"+"=? and "
			        + "login_user_id" + "=? and "
			    	+ "enterprise_number"+ "= ? ",
					new String[] { group_id, String.valueOf(userId),enterprise_num },
					null);
			// -1 means no chat row, a null cursor or a failed query; callers cannot tell these
			// cases apart.
			if (cursor == null) {
				return -1;
			}
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getInt(cursor
						.getColumnIndex("is_group"));
			}
		} catch (Exception e) {
			Log.e(TAG, "queryChatType:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * 修改chat表中未读消息个数
	 * @param context
	 * @param group
	 */
	public synchronized static void updateChatTableNewCount(Context context, String group) {
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		String login_user_id = PreferencesManager
				.getInstance(context).getLoginInfo("login_User_Id", "0");
		ContentValues values = new ContentValues();
		// The count is recomputed from the message table rather than adjusted in steps. For
		// example, five rows with is_read 1 where one has sender "local" give 4.
		int newCount = getUnReadChatMsg(group, context);
		values.put("unread_count", newCount);
		context.getContentResolver().update(
				ChatMetaData.ChatTableMetaData.CONTENT_URI, values,
				"group_id"+"=? and "
			    +"login_user_id" + "= ? and "
				+ "enterprise_number" + "= ? " , 
				new String[] { group ,login_user_id,enterprise_num});
	}

	/**
	 * 存储消息时，更新Chat表中该会话的最后一条消息
	 * @param context
	 * @param im     消息实体
	 * @param group   群组ID
	 * @param newCount 未读消息数，-1 表示不更新
	 * @param chatStatus
	 */
	public synchronized static void updateChatTable(Context context, IM im,
			String group, int newCount, int chatStatus) {
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		String login_user_id = PreferencesManager
				.getInstance(context).getLoginInfo("login_User_Id", "0");
		ContentValues values = new ContentValues();
		values.put("last_message_date", im.getTime());
		String messageBody = MessageCenter.convertBody(im.getImtype(), im.getBody());
		values.put("last_message_body", messageBody);
		values.put("isRead", 0);
		// chat_status is written on every call, unlike updateChatTableByPMsg.
		values.put("chat_status", chatStatus);
		// -1 is a sentinel that leaves unread_count as it is; any other value overwrites it. The
		// update only touches an existing chat row; with no row nothing changes.
		if(newCount != -1){
			values.put("unread_count", newCount);
		}
		context.getContentResolver().update(
				ChatMetaData.ChatTableMetaData.CONTENT_URI,
				values,
				"group_id"+"=? and "
	            +"login_user_id" + "= ? and "
				+ "enterprise_number" + "= ? " , 
				new String[] { group ,login_user_id,enterprise_num});
	}

	/**
	 * 存储消息时，更新Chat表中该会话的最后一条消息
	 * @param context
	 * @param time
	 * @param imType
	 * @param body
	 * @param group   群组ID
	 * @param newCount 未读消息数，-1 表示不更新
	 * @param chatStatus
	 */
	public synchronized static void updateChatTable(Context context, String time, int imType, String body,
			String group, int newCount, int chatStatus) {
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		String login_user_id = PreferencesManager
				.getInstance(context).getLoginInfo("login_User_Id", "0");
		ContentValues values = new ContentValues();
		values.put("last_message_date", time);
		// Same as the IM-based overload, built from the time, type and body passed separately.
		String messageBody = MessageCenter.convertBody(imType, body);
		values.put("last_message_body", messageBody);
		values.put("isRead", 0);
		values.put("chat_status", chatStatus);
		if(newCount != -1){
			values.put("unread_count", newCount);
		}
		context.getContentResolver().update(
				ChatMetaData.ChatTableMetaData.CONTENT_URI,
				values,
				"group_id"+"=? and "
	            +"login_user_id" + "= ? and "
				+ "enterprise_number" + "= ? " , 
				new String[] { group ,login_user_id,enterprise_num});
	}

	/**
	 * 更新chat表中的命名标识符
	 * @param context
	 * @param id
	 * @param nameIsModify
	 */
	public static synchronized void updateChatIsModifyName(Context context,		String id,
			int nameIsModify) {
		String enterprise_num = PreferencesManager.getInstance(context)
				.getLoginInfo("factory_num", "0");
		String login_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "0");
		ContentValues values = new ContentValues();
		// Only the name-modified flag changes, for the row of this group, login and enterprise.
		values.put("is_name_modified", nameIsModify);
		context.getContentResolver().update(
				ChatMetaData.ChatTableMetaData.CONTENT_URI,
				values,
				"group_id" + "=? and "
		            +"login_user_id" + "= ? and " 
		            + "enterprise_number" + "= ? " , 
		            new String[] { id ,login_user_id,enterprise_num});
	}
	/**
	 * 更新消息未读数
	 * @param ctx
	 * @param isGroup
	 * @param id
	 * @param unreadCount
	 */
	public synchronized static void updateMsgUnreadCount(Context ctx, Boolean isGroup, String id, int unreadCount) {
		Log.d(TAG, "updateMsgUnreadCount: ");
		ContentValues values = new ContentValues();
		values.put("unreceipt_count", unreadCount);
		// Matches on message id alone, for any login user.
		ctx.getContentResolver().update(
				MessageMetaData.MessageTableMetaData.CONTENT_URI,
				values,"message_id"+"=?", 
				new String[] { id });
		// The in-process broadcast carries the message id so that receivers can refresh that
		// message; it is sent even when no row matched.
		final Intent intent = new Intent("READ_REFRESH");
		intent.putExtra("id", id);
		LocalBroadcastManager.getInstance(CPApplication.applicationContext).sendBroadcast(intent);
	}

	/**
	 * 草稿更新
	 * @param group
	 * @param draft
	 * @param context
	 */
	public synchronized static void updateChatTableDraft(String group, String draft,
			Context context) {
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		String login_user_id = PreferencesManager
				.getInstance(context).getLoginInfo("login_User_Id", "0");
		ContentValues values = new ContentValues();
		// Only draft_body is replaced; draft_date and the rest of the row stay unchanged.
		values.put("draft_body", draft);
		context.getContentResolver().update(
				ChatMetaData.ChatTableMetaData.CONTENT_URI,
				values,
				"group_id"+"=? and "
			    +"login_user_id" + "= ? and "
			    + "enterprise_number" + "= ? " , 
				new String[] { group ,login_user_id,enterprise_num});
	}

	/**
	 * 获取消息草稿
	 * @param group
	 * @param context
	 * @return
	 */
	public synchronized static String getChatTableDraft(String group, Context context) {
		String cloud_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "0");
		Cursor cur = null;
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		try {
			String where = "login_user_id"
					+ "=? and " + "group_id" + "=? and "
					+ "enterprise_number" + "= ? ";
			// Only the draft_body column is selected, so index 0 is the draft.
			cur = context.getContentResolver().query(
					ChatMetaData.ChatTableMetaData.CONTENT_URI, new String[] { "draft_body" },
					where,
					new String[] { String.valueOf(cloud_user_id), group ,enterprise_num},
					null);
	
			// The first row's draft is returned, which is null when the column is NULL. The result
			// is "" when there is no row or on any exception, including a null cursor.
			if (cur.moveToNext()) {
				return cur.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "getChatTableDraft:" + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return "";

	}
	
	/**
	 * 添加单人聊天最近会话
	 * @param im
	 * @param context
	 * @param groupId
	 * @param unReadCount
	 * @param isReceive
	 */
	public synchronized static void addSingleChat(final IM im, Context context,
			final String groupId, final int unReadCount, final boolean isReceive) {
		final String login_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		
		ContentValues values = new ContentValues();
		values.put("group_id", groupId); // 群组id
		values.put("login_user_id", login_user_id); // 用户id
		values.put("last_message_date", im.getTime());// 最后一条消息时间
		String body = MessageCenter.convertBody(im.getImtype(), im.getBody());
		values.put("last_message_body", body);// 最后一条消息内容
		values.put("isRead", 0);// 是否阅读
		values.put("unread_count", unReadCount); // 未读消息数
		values.put("is_group", im.getIsgroup());// 0-人聊天1-群聊
		// Title and group type come from IMTransaction.queryIM, whose result is dereferenced right
		// away, so it must be non-null for this group id.
		final IMListBean imListBean = IMTransaction.queryIM(groupId);
		values.put("chat_title", imListBean.getChatTitle());
		values.put("groupType", imListBean.getGroupType());
		values.put("enterprise_number", enterprise_num);
        final String snippet = values.getAsString("last_message_body");
        // The bean returned by queryIM is filled in on the handler thread and passed to
        // MessageCenter with the caller's unread count.
        CPApplication.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				imListBean.setMsg_count(1);
				imListBean.setDate(im.getTime());
				imListBean.setUnRead(unReadCount);
				imListBean.setType(im.getIsgroup());
				imListBean.setUser_id(Integer.valueOf(login_user_id));
				imListBean.setChatId(groupId);
				imListBean.setSnippet(snippet);
				MessageCenter.getInstance().addChat(imListBean, isReceive);
			}
		});
				
		// Inserted without deleting an earlier row for the same group, login and enterprise.
		context.getContentResolver().insert(
				ChatMetaData.ChatTableMetaData.CONTENT_URI,
				values);
	}

	public synchronized static void addSingleChatByDraft(final IM im, Context context,
			final String groupId) {
		final String login_user_id = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		
		ContentValues values = new ContentValues();
		values.put("group_id", groupId); // 群组id
		values.put("login_user_id", login_user_id); // 用户id
		values.put("last_message_date", im.getTime());// 最后一条消息时间
		values.put("draft_body", im.getBody());// 最后一条草稿内容
		values.put("draft_date", im.getTime());// 草稿的时间
		values.put("isRead", 0);// 是否阅读
		values.put("unread_count", 0); // 未读消息数
		values.put("is_group", im.getIsgroup());// 0-人聊天1-群聊
		// As in addSingleChat, the queried bean supplies title and type and is then reused for the
		// MessageCenter update.
		final IMListBean imListBean = IMTransaction.queryIM(groupId);
		values.put("chat_title", imListBean.getChatTitle());
		values.put("groupType", imListBean.getGroupType());
		values.put("enterprise_number", enterprise_num);
        final String draft = values.
        		getAsString("draft_body");
        CPApplication.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				imListBean.setMsg_count(1);
				imListBean.setDate(im.getTime());
				imListBean.setUnRead(0);
				imListBean.setType(im.getIsgroup());
				imListBean.setUser_id(Integer.valueOf(login_user_id));
				imListBean.setChatId(groupId);
				imListBean.setDraft(draft);
				// Drafts are reported with isReceive false and an unread count of 0.
				MessageCenter.getInstance().addChat(imListBean, false);
			}
		});
		context.getContentResolver().insert(
				ChatMetaData.ChatTableMetaData.CONTENT_URI,
				values);
	}
	/**
	 * 更新Chat表中单人会话的最后一条消息与未读数
	 * @param im    消息实体
	 * @param context
	 * @param group  单人聊天群组ID
	 * @param newCount  未读消息数
	 */
	public synchronized static void updateChatTableByPMsg(IM im, Context context,
			String group, int newCount) {
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		String login_user_id = PreferencesManager
				.getInstance(context).getLoginInfo("login_User_Id", "0");
		ContentValues values = new ContentValues();
		values.put("last_message_date", im.getTime());
		String messageBody = MessageCenter.convertBody(im.getImtype(), im.getBody());
		values.put("last_message_body", messageBody);
		values.put("isRead", 0);
		// unread_count is always written here: there is no -1 sentinel, and chat_status is not
		// touched.
		values.put("unread_count", newCount);

		context.getContentResolver().update(
				ChatMetaData.ChatTableMetaData.CONTENT_URI,
				values,
				"group_id"+"=? and " + 
			    "login_user_id" + "= ? and " 
				+ "enterprise_number" + "= ? " , 
				new String[] { group ,login_user_id,enterprise_num});

	}
	
	/**
	 * 获取群消息的个数
	 * @param group_id --群聊ID
	 * @param context
	 * @return
	 */
	private synchronized static int getGroupMsgCount(String group_id, Context context) {
		String userId = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		Cursor cursor = null;
		try {
			
			// Single quotes are stripped from the id before the query. For example, "a'b" is
			// looked up as "ab".
			group_id = group_id.replace("'", "");
			String where = "login_user_id"
					+ "=? and " + "group_id" + "=?";
			// Counts message rows for the login user and group, across enterprises. A null cursor
			// or an error gives 0.
			cursor = context.getContentResolver().query(
					MessageMetaData.MessageTableMetaData.CONTENT_URI, null, where,
					new String[] { String.valueOf(userId), group_id }, null);
			int count = 0;
			if (cursor != null) {
				count = cursor.getCount();
			}
			return count;
		} catch (Exception e) {
			Log.e(TAG, "getGroupMsgCount error:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 0;
	}
    
	/**
	 * 删除最近会话
	 * @param group_id
	 * @param context
	 */
	public synchronized static void deleteChat(String group_id, Context context) {
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo("login_User_Id", "0");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		String where = "login_user_id"+"=? and "
				+ "group_id"+"=? and "
				+ "enterprise_number"+"= ? ";
		// Removes only the recent-chat row; the conversation's messages stay in the message table.
		context.getContentResolver().delete(
				ChatMetaData.ChatTableMetaData.CONTENT_URI, where,
				new String[] { String.valueOf(cloud_user_id), group_id,enterprise_num });

	}

	/**
	 * 删除消息
	 * @param mid
	 * @param context
	 */
	public synchronized static void deleteMsg(String mid, Context context) {
		String cloud_user_id = PreferencesManager.getInstance(context)
				.getLoginInfo("login_User_Id", "");
		String where = "login_user_id"+"=? and "
				+ "message_id"+"=?";
		// Deletes one message of the login user; any attachment row for it stays.
		context.getContentResolver().delete(
				MessageMetaData.MessageTableMetaData.CONTENT_URI, where,
				new String[] { String.valueOf(cloud_user_id), mid });
	}

	/**
	 * 更新最近会话未读消息数
	 * @param group_id
	 * @param context
	 * @param type
	 */
	public synchronized static void updateUnReadCount(String group_id, Context context,
			int type) {
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		String where = "login_user_id" + "=" + "? and "
				+ "group_id" + "=? and "
				+ "enterprise_number" + "= ? ";
		ContentValues values = new ContentValues();
		// Same recompute as updateChatTableNewCount: the unread count is rebuilt from the message
		// table, not adjusted in steps.
		int newCount = getUnReadChatMsg(group_id, context);
		values.put("unread_count", newCount);
		context.getContentResolver().update(
				ChatMetaData.ChatTableMetaData.CONTENT_URI, values, where,
				new String[] { String.valueOf(cloud_user_id), group_id, enterprise_num });


	}

	
	/**
	 * 获取会话总的未读消息个数
	 * 
	 * @param group_id
	 * @param context
	 * @return
	 */
	private synchronized static int getUnReadChatMsg(String group_id, Context context) {
		String userId = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		Cursor cursor = null;
		try {
			// Single quotes are stripped from the id here too, so it matches the ids that
			// getGroupMsgCount uses.
			group_id = group_id.replace("'", "");
			// Rows with sender 'local', written as a literal in the SQL, are left out, so device
			// notices never count as unread. Only rows with is_read 1 are counted.
			String where = "login_user_id"
					+ "=? and "
					+ "message_sender"
					+ "<> 'local' and "
					+ "group_id" + "=?"
					+ " and " + "is_read"
					+ "=?";
			cursor = context.getContentResolver().query(
					MessageMetaData.MessageTableMetaData.CONTENT_URI, null, where,
					new String[] { String.valueOf(userId), group_id,
							String.valueOf(1) },
					null);
			int count = 0;
			if (cursor != null) {
				count = cursor.getCount();
			}
			return count;
		} catch (Exception e) {
			Log.e(TAG, "getUnReadChatMsg:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	public synchronized static int queryIsGroup(String group_id, Context context) {
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		Cursor cur = null;
		try {
			String where = "group_id" + "=? and "
					+ "login_user_id"+ "=?";
			// Like queryChatType, but without the enterprise filter, so a row from another
			// enterprise with the same group id can match.
			cur = context.getContentResolver().query(
					ChatMetaData.ChatTableMetaData.CONTENT_URI, null, where,
					new String[] { group_id, String.valueOf(cloud_user_id) },
					null);
			if (cur != null & cur.getCount() > 0) {
				cur.moveToFirst();
				int ret = cur.getInt(cur
						.getColumnIndex("is_group"));
				return ret;
			}
		} catch (Exception e) {
			Log.e(TAG, "queryIsGroup" + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return -1;
	}
	
	
	
	/**
	 * 获取未读消息数(all)
	 * @param context
	 * @return
	 */
	public synchronized static int getNewMsgCount(Context context) {
        String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
        String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		Cursor cur = null;
		try {
			// The selection uses SQLite bracket-quoted names qualified by chat, so the provider's
			// query for CONTENT_URI_MSG_COUNT must expose the chat table under that name.
			cur = context.getContentResolver().query(
					ChatMetaData.ChatTableMetaData.CONTENT_URI_MSG_COUNT,
					null,
					"chat.[login_user_id]"+ "=? and "
			        +"chat.[enterprise_number]"+ "= ?",
					new String[]{String.valueOf(login_user_id), enterprise_num}, null);
			if (cur == null) {
				return 0;
			}
			if (cur.getCount() > 0) {
				// The loop returns on its first row, giving the first column of the first row; an
				// empty or null result gives 0.
				while (cur.moveToNext()) {
					int ret = cur.getInt(0);
					return ret;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur != null) {
				cur.close();
			}
		}
		return 0;
	}

	/**
	 * 获取有未读消息的会话条数
	 * @param context
	 * @return
	 */
	public synchronized static int getNewMsgChatCount(Context context) {
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo("factory_num",
						"0");
		// Counts chat rows whose unread_count is above zero, which is the number of conversations
		// with unread messages, not the number of messages.
		String where = "login_user_id" + "=? and " + "unread_count"
				+ ">0 and " + "enterprise_number"+"=?";
		Cursor cur = null;
		// There is no catch block here, so a provider exception reaches the caller, unlike the
		// other queries in this class.
		try {
			cur = context.getContentResolver().query(
					ChatMetaData.ChatTableMetaData.CONTENT_URI, null, where,
					new String[] { cloud_user_id, enterprise_num },
					null);

			if (cur == null) {
				return 0;
			}
			if (cur.getCount() > 0) {
				return cur.getCount();
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return 0;
	}
	
	/**
	 * 新增一条附件数据，使用给定的网络路径和时间
	 * @param context
	 * @param fileName
	 * @param fileLength  文件长度
	 * @param attachString  附件ID
	 * @param localSourcePath  本地文件路径
	 * @param netPath  网络文件路径
	 * @param groupId  群组ID
	 * @param type  0-单聊，其他-群聊
	 * @param file_type
	 * @param msgid  消息ID
	 * @param userId
	 * @param time
	 */
	public synchronized static void insertAttachTable(Context context, String fileName, Long fileLength,
			String attachString, String localSourcePath, String netPath, String groupId, int type, int file_type,
			String msgid, String userId, String time){
		ContentValues values = new ContentValues();
		values.put("attachment_id", attachString);
		values.put("group_id", groupId);
		values.put("user_id",userId);
		values.put("msg_id", msgid);
		values.put("file_name", fileName);
		values.put("file_size", fileLength);
		values.put("local_file_path", localSourcePath);
		values.put("send_time", time);
		// New rows from this overload start at status 8; the overload that builds the remote path
		// uses 5 instead.
		values.put("status", 8);
		values.put("file_type", file_type);
		values.put("cloud_user_id", userId);
		// The suffix is the text after the last dot. For example, "report.final.pdf" gives "pdf".
		// With no dot, lastIndexOf returns -1, so substring(0) keeps the whole name.
		String prefix = fileName.substring(fileName.lastIndexOf(".")+1);
		values.put("suffixname", prefix);
		values.put("net_file_path", netPath);
		// Session type 0 (single chat) is stored as 1, and any other value as 2.
		if (type == 0) {
			values.put("type", 1);
		}else {
			values.put("type", 2);
		}
		context.getContentResolver().insert(
				AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, values);

	}

	/**
	 * 转发附件
	 * @param context
	 * @param fileName
	 * @param fileLength
	 * @param prefix
	 * @param attachString
	 * @param localSourcePath
	 * @param netPath
	 * @param groupId
	 * @param type
	 * @param file_type
	 * @param msgid
	 * @param userId
	 */
	public synchronized static void insertAttachTable(Context context, String fileName, Long fileLength, String prefix, String attachString,
			String localSourcePath, String netPath, String groupId, int type,int file_type,String msgid,String userId){
		ContentValues values = new ContentValues();
		values.put("attachment_id", attachString);
		values.put("group_id", groupId);
		values.put("user_id",userId);
		values.put("msg_id", msgid);
		values.put("file_name", fileName);
		values.put("file_size", fileLength);
		values.put("local_file_path", localSourcePath);
		// The forward variant takes the suffix from the caller and stamps the current time.
		values.put("send_time", MethodUtil.getCurrentTime());
		values.put("status", 8);
		values.put("file_type", file_type);
		values.put("cloud_user_id", userId);
		values.put("suffixname", prefix);

		values.put("net_file_path", netPath);
		if (type == 0) {
			values.put("type", 1);
		}else {
			values.put("type", 2);
		}
		context.getContentResolver().insert(
				AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, values);

	}
	
	/**
	 * 新增一条附件数据(生成真实URL放进入库URL)
	 * @param fileName
	 * @param fileLength
	 * @param attachment_id
	 * @param filePath
	 * @param groupId
	 * @param type
	 * @param file_type
	 * @param msgid
	 * @param userId
	 * @param context
	 */
	public synchronized static void insertAttachTable(String fileName,
			Long fileLength, String attachment_id, String filePath,
			String groupId, int type, int file_type, String msgid, String userId, Context context) {
		String companyNum = PreferencesManager.getInstance(context)
				.getLoginInfo("factory_num", "");
		// The base address comes from the net_head_address login preference and is joined to the
		// enterprise number without a separator.
		String savepath = PreferencesManager.getInstance(context)
				.getLoginInfo("net_head_address", "");
		ContentValues values = new ContentValues();
		values.put("attachment_id", attachment_id);
		values.put("group_id", groupId);
		values.put("user_id",userId);
		values.put("msg_id", msgid);
		values.put("file_name", fileName);
		values.put("file_size", fileLength);
		values.put("local_file_path", filePath);
		values.put("send_time", MethodUtil.getCurrentTime());
		values.put("status", 5);
		values.put("file_type", file_type);
		values.put("cloud_user_id", userId);
		String prefix = fileName.substring(fileName.lastIndexOf(".")+1);
		values.put("suffixname", prefix);
		String path;
		
		if (type == 0) {
			values.put("type", 1);
			// Example: base "S/", enterprise "C", user "U", message "M" and suffix "jpg" give
			// "S/C/user//U//M.jpg". Group messages use "/group//" with the group id instead.
			path = savepath + companyNum + "/user//" + userId + "//" + msgid +"."
					+ prefix;
			values.put("net_file_path", path);
		}else {
			values.put("type", 2);
			path = savepath + companyNum + "/group//" + groupId + "//" + msgid + "."
					+ prefix;
			values.put("net_file_path", path);
		}

		context.getContentResolver().insert(
				AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, values);

	}

	/**
	 * 新增一条附件数据
	 * 
	 * @param fileName
	 *            文件名
	 * @param fileLength
	 *            文件长度
	 * @param attachment_id
	 *            附件id
	 * @param filePath
	 *            我的文件路径
	 * @param groupId  群ID
	 * @param type
	 *            会话类型
	 * @param file_type
	 *            文件类型
	 * @param msgid
	 *            消息id
	 * @param context
	 */
	public synchronized static void insertAttachTable(String fileName,
			Long fileLength, String attachment_id, String filePath,
			String groupId, int type, int file_type, String msgid, Context context) {
		// Uses the login user id as the owner and delegates to the overload that builds the remote
		// path.
		String userId = PreferencesManager
				.getInstance(context).getLoginInfo("login_User_Id", "");
		insertAttachTable(fileName, fileLength, attachment_id, filePath,
				groupId, type, file_type, msgid,userId,context);
	}

	/**
	 * 新增一条附件数据，使用给定的网络路径
	 * @param fileName
	 * @param fileLength
	 * @param attachString
	 * @param localSourcePath
	 * @param netPath
	 * @param groupId
	 * @param type
	 * @param file_type
	 * @param msgid
	 * @param context
	 */
	public synchronized static void insertAttachTable(String fileName, Long fileLength, String attachString,
			String localSourcePath, String netPath, String groupId, int type, int file_type, String msgid,
			Context context) {
		String userId = PreferencesManager
				.getInstance(context).getLoginInfo("login_User_Id", "");
		// Fills in the login user id and the current time, and keeps the caller's remote path.
		insertAttachTable(context, fileName, fileLength, attachString, localSourcePath, netPath, groupId, type,
				file_type, msgid, userId, MethodUtil.getCurrentTime());
	}

	/**
	 * 新增一条附件数据
	 * @param file
	 * @param attachment_id
	 * @param filePath
	 * @param group_id
	 * @param type
	 * @param file_type
	 * @param msgid
	 * @param context
	 */
	public synchronized static void insertAttachTable(File file,
			String attachment_id, String filePath, String group_id, int type,
			int file_type, String msgid, Context context) {
		// Name and length come from the File; File.length() is 0 for a file that does not exist.
		insertAttachTable(file.getName(), file.length(), attachment_id,
				filePath, group_id, type, file_type, msgid, context);

	}

	/**
	 * query attach table msg id if if is exist
	 * @param msgId --
	 * @param context 
	 */
	public synchronized static boolean attachExist(String msgId, Context context) {
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		Cursor cur = null;
		
		try {
			// Matches attachment rows on user_id equal to the login id and on the message id.
			String where = "user_id"+"=? and "
			               +"msg_id"+"=?";
			cur = context.getContentResolver().query(
					AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, null,
					where,
					new String[] { String.valueOf(cloud_user_id), msgId },
					null);
			if (cur == null) {
				return false;
			}
			if (cur.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "query atatch msg count error:" + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}

	/**
	 * 从消息里面提取附件相关信息放进附件表
	 * 
	 * @param mSendMsg
	 * @param context
	 */
	public synchronized static void insertAttachTableByIM(IM mSendMsg, Context context) {
		ContentValues values = new ContentValues();

		String body = mSendMsg.getBody();
		if (body != null) {
			int imType = mSendMsg.getImtype();
			if (imType == 1
					|| imType == 4) {//图片或语音
				// The split regex "[+]" matches a literal plus. For example, "ID+URL" gives
				// attachment_id "ID" and net_file_path "URL"; a body with fewer than two parts
				// adds neither.
				String[] bodys = body.split("[+]");
				if (bodys.length >= 2) {
					values.put(
							"attachment_id",
							bodys[0]);
					values.put(
							"net_file_path",
							bodys[1]);

				}
			} else if (imType == 6) {//文件
				try {
					// File bodies go through MD5_OA.getFromBASE64 and are then parsed as JSON with
					// the keys fileId, fileRemoteUrl, fileContentLength and fileName. A
					// JSONException leaves only the keys that were read before it.
					body = MD5_OA.getFromBASE64(mSendMsg.getBody());
					JSONObject jsonObject = new JSONObject(body);
					values.put(
							"attachment_id",
							jsonObject.getString("fileId"));
					values.put(
							"net_file_path",
							jsonObject.getString("fileRemoteUrl"));
					values.put(
							"file_size",
							jsonObject.getString("fileContentLength"));
					values.put(
							"file_name",
							jsonObject.getString("fileName"));
					values.put(
							"file_type",
							6);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		// Because this put comes after the body parsing, the stored attachment_id is always the
		// message id, whatever the body held.
		values.put("attachment_id",
				mSendMsg.getMessageid());
		// user_id is the sender's contact_id from the contact table, which is null when the sender
		// is not a known contact.
		String userid = queryUserId(mSendMsg.getSenduser(), context);
		values.put("group_id",
				mSendMsg.getTouser());
		// The type column gets the raw isgroup value here, not the 1 or 2 mapping that the
		// insertAttachTable overloads store.
		values.put("type",
				mSendMsg.getIsgroup());
		values.put("user_id",
				userid);
		values.put("msg_id",
				mSendMsg.getMessageid());
		values.put("send_time",
				MethodUtil.getCurrentTime());
		values.put("status",
				8);

		context.getContentResolver().insert(
				AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, values);

	}

	/**
	 * update a attatch msg status
	 * @param context
	 * @param msgString
	 * @param status
	 * @param path
	 */
	public synchronized static void updateAttachStatusPath(Context context,
			String msgString, int status,String path) {
		// Matches on msg_id alone and sets status and local path together.
		String where = "msg_id"+"=?";
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("local_file_path", path);
		context.getContentResolver().update(
				AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, values,
				where, new String[] { msgString });
		
	}
	/**
	 * 更新附件消息状态
	 * @param msgString
	 * @param status
	 */
	public synchronized static void updateAttachStatus( String msgString,
														int status) {

		// Matches on msg_id alone. When the application context is null, the update is skipped
		// silently.
		String where = "msg_id"+"=?";
		ContentValues values = new ContentValues();
		values.put("status", status);
		//CPApplication.applicationContext有可能为Null
		if (CPApplication.applicationContext != null ){
            CPApplication.applicationContext.getContentResolver().update(
                    AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, values,
                    where, new String[] { msgString });
        }


	}
	/**
	 * 语音文件更新
	 * @param ctx
	 * @param msgId
	 * @param path
	 * @param duration
	 */
	public synchronized static void updateAttach(Context ctx, String msgId,String path, int duration){
		// The duration argument is the value written to file_size, next to the new local path.
		String where = "msg_id"+"=?";
		ContentValues values = new ContentValues();
		values.put("local_file_path", path);
		// For voice the file_size column holds the clip file's length in bytes, as the sender stores it; the chat shows its seconds.
		values.put("file_size", duration);
		ctx.getContentResolver().update(
				AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, values,
				where, new String[] { msgId });
		// The notification goes to the message URI, not the attachment URI, so observers of the
		// message list reload.
		ctx.getContentResolver().notifyChange(MessageMetaData.MessageTableMetaData.CONTENT_URI, null);
	}
	/**
	 * 更新文件本地路径
	 * @param ctx
	 * @param msgId
	 * @param path
	 */
	public synchronized static void updateAttach(Context ctx, String msgId,String path){
		String where = "msg_id"+"=?";
		ContentValues values = new ContentValues();
		values.put("local_file_path", path);
		// Setting the local path also moves the attachment to status 11.
		values.put("status", 11);
		ctx.getContentResolver().update(
				AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, values,
                where, new String[] { msgId });
        ctx.getContentResolver().notifyChange(MessageMetaData.MessageTableMetaData.CONTENT_URI, null);
        // An extra-free local broadcast tells in-process receivers that a file changed.
        Intent intent = new Intent("FILECHANGE");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}
	/**
	 * 根据群组ID删除附件
	 */
	public synchronized static void deleteAttach(String groupid,
			Context context) {
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		// Removes the group's attachments whose user_id equals the login id.
		String where = "user_id"+"=? and "
				+ "group_id"+"=?";
		context.getContentResolver().delete(
				AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, where,
				new String[] { String.valueOf(cloud_user_id), groupid });
	}
	
	/**
	 * 保存服务消息里的附件信息
	 */
	public synchronized static void insertAttachTableByIMLink(IM im, Context context,int type, String url,String time){
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		ContentValues values = new ContentValues();
		values.put("attachment_id",
				im.getMessageid());
		values.put("net_file_path",
				url);
		values.put("group_id",
				im.getTouser());
		// The type is stored as the caller gives it, without the 0-to-1 mapping used by
		// insertAttachTable.
		values.put("type", type);
		values.put("user_id",
				cloud_user_id);
		values.put("msg_id",
				im.getMessageid());
		values.put("send_time",
				time);
		// Link attachments start at status 2, with both attachment_id and msg_id set to the
		// message id.
		values.put("status",
				2);

		context.getContentResolver().insert(
				AttachmentMetaData.AttachmentTableMetaData.CONTENT_URI, values);

	}

	public synchronized static Map<String, String> queryUserInfo(String cloudUserTel, Context context) {
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo(
						"factory_num", null);
		Cursor cursor = null;
		Map<String, String> maps = new HashMap<String, String>();
		try {
			String where = "login_user_id"
					+ "=? and "
					+ "mobile_phone" + "=? and "
					+ "enterprise_number" + "= ?";
			// Looks up the contact by login user, phone and enterprise number.
			cursor = context.getContentResolver().query(
					ContactMetaData.ContactTableMetaData.CONTENT_URI, null, where,
					new String[] { String.valueOf(cloud_user_id), cloudUserTel, enterprise_num }, null);
			if (cursor != null && cursor.getCount() > 0) {
				// If several rows match, the last row's values win. The map is empty, never null,
				// when nothing matches or the query fails.
				while (cursor.moveToNext()) {
					maps.put("name", cursor.getString(cursor.getColumnIndex(
							"display_name")));
					maps.put("local", cursor.getString(cursor.getColumnIndex(
							"local_photo_path")));
					maps.put("net", cursor.getString(cursor.getColumnIndex(
							"remote_photo_url")));
					maps.put("mobile", cloudUserTel);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "queryUserInfo error:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return maps;
	}
	
	/**
	 * 根据手机号获取联系人的名字
	 * @param cloudUserTel
	 * @param context
	 * @return
	 */
	public synchronized static String queryUserName(String cloudUserTel, Context context){
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo(
						"factory_num", null);
		Cursor cursor = null;
		String name = null;
		try {
			String where = "login_user_id"
					+ "=? and "
					+ "mobile_phone" + "=? and "
					+ "enterprise_number" + "= ?";
			cursor = context.getContentResolver().query(
					ContactMetaData.ContactTableMetaData.CONTENT_URI, null, where,
					new String[] { String.valueOf(cloud_user_id), cloudUserTel, enterprise_num }, null);
			// If several rows match, the last display name wins. The result is null when no
			// contact matches, which insertGroupTbale replaces with the phone.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					name = cursor.getString(cursor.getColumnIndex(
							"display_name"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "queryUserInfo error:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}
	
	/**
	 * 获取用户ID
	 */
	public synchronized static String queryUserId(String cloudUserMobile, Context context){
		String cloud_user_id = PreferencesManager
				.getInstance(context).getLoginInfo(
						"login_User_Id", "");
		String enterprise_num = PreferencesManager
				.getInstance(context).getLoginInfo(
						"factory_num", null);
		Cursor cursor = null;
		String userId = null;
		try {
			String where = "login_user_id"
					+ "=? and "
					+ "mobile_phone" + "=? and "
					+ "enterprise_number" + "= ?";
			cursor = context.getContentResolver().query(
					ContactMetaData.ContactTableMetaData.CONTENT_URI, null, where,
					new String[] { String.valueOf(cloud_user_id), cloudUserMobile, enterprise_num }, null);
			// Returns the last matching row's contact_id, or null when the phone is not a known
			// contact.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					userId = cursor.getString(cursor.getColumnIndex(
							"contact_id"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "queryUserInfo error:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userId;
	}
}
