/*
 * Keeps the local IM database in step with chat, message, group and group-member events: it marks
 * messages read or replied, deletes messages, chats and groups, syncs group lists from the server,
 * and writes local system notices when members join, leave or a group is created. Most writers
 * open the shared static database handle lazily, do their work inside one SQLite transaction under
 * a lock on the TAG string, and call notifyChange on the chat, message or group content URIs so
 * observers reload. Every row is scoped by the login user id and enterprise number, read from
 * PreferencesManager on each call. Notice builders join member display names, insert a message row
 * and, where needed, a chat row through the private ContentValues helpers, then post in-memory
 * updates to MessageCenter on CPApplication.applicationHandler. updateGroupNameByUser and
 * makeGroupMessageUserDelete call updateGroupTitle only after leaving their own lock block.
 */
package com.ixbenex.cloudphone.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.gallavio.ctp.core.IM;
import com.gallavio.ctp.core.ORDER;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.im.PushCTPMsgImpl;
import com.ixbenex.cloudphone.im.model.ImGroupBean;
import com.ixbenex.cloudphone.im.model.ImGroupMemberBean;
import com.ixbenex.cloudphone.im.model.TImGroup;
import com.ixbenex.cloudphone.im.model.TImGroupMember;
import com.ixbenex.cloudphone.im.model.TImGroups;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.ChatMetaData;
import com.ixbenex.cloudphone.model.ContactViewMetaData;
import com.ixbenex.cloudphone.model.GroupMemberMetaData;
import com.ixbenex.cloudphone.model.GroupMetaData;
import com.ixbenex.cloudphone.model.IMListBean;
import com.ixbenex.cloudphone.model.MessageMetaData;
import com.ixbenex.cloudphone.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class IMTransaction {

	/**
	 * Serves both as the log tag and as the monitor that every database block synchronizes on.
	 * Because it is a string literal, any other code that locks the same interned literal shares
	 * this lock. The synchronized static methods also hold the class lock, so they take the class
	 * lock first and then TAG, while deleteMsg and the makeGroupMessage variants take only TAG.
	 */
	private static final String TAG = "transaction";
	/**
	 * Single writable handle shared by all methods. Each block opens it from MySqliteOpenHelper on
	 * first use, or reopens it when it is found closed, and it is only touched while TAG is held.
	 */
	private static SQLiteDatabase db;

	/**
	 * Recomputes a chat's unread_count from the message table in a single UPDATE with a correlated
	 * subquery, so the stored count always equals the number of that chat's messages whose is_read
	 * is 1 for this user and enterprise.
	 */
	public synchronized static void updateChatMsgCount(Context context, String chatId) {
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				String where = "login_user_id=? and group_id=? and "
						+ "is_read=1" + " and enterprise_number= ?";
				// The subquery's three placeholders come before the outer WHERE's three in the SQL
				// text, so the argument array repeats the same user, chat, enterprise triple twice
				// in that order.
				String sql = "select count(1) from message where " + where;
				String cSql = "update chat set unread_count=(" + sql + ") where login_user_id"
						+ "=? and group_id=?"
				        + " and enterprise_number=?";
				db.execSQL(cSql, new Object[] { login_user_id, chatId, enterprise_num, login_user_id, chatId, enterprise_num });
				// The chat URI is notified inside the transaction, before endTransaction commits
				// the new count.
				context.getContentResolver().notifyChange(ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "更新个人阅读状态异常" + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Shortest form of the chain: it passes updateAll 1, the next overload adds global 0, and the
	 * final overload writes 0 into is_read.
	 */
	public synchronized static void updateReadStatus(Context context, String msgid) {
		updateReadStatus(context, msgid, 1);
	}

	public synchronized static void updateReadStatus(Context context, String msgid, int updateAll) {
		updateReadStatus(context, msgid, updateAll, 0);
	}
	/**
	 * Goes through the content resolver instead of the shared handle, so it opens no transaction
	 * of its own. The TAG lock still serializes it with the other writers.
	 */
	public synchronized static void updateReadStatus(Context context, String msgid, int updateAll, int global) {
		Log.i(TAG, "whl2016 updateReadStatus111: ");
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");

		synchronized (TAG) {
			try {
				String where = "login_user_id= ? and message_id= ? and "
						+ "enterprise_number= ?";
				ContentValues values = new ContentValues();
				// The value stored in is_read is global. With the shorter overloads that value is
				// 0, the same value updateReadStatueAndChat uses for messages it has cleared.
				values.put("is_read", global);
				context.getContentResolver().update(MessageMetaData.MessageTableMetaData.CONTENT_URI, values, where, new String[] { login_user_id, msgid,
						enterprise_num });
			} catch (Exception e) {
				Log.e(TAG, "更新个人阅读状态异常" + e.getMessage());
			}
		}
	}
	/**
	 * Writes updateAll into the is_reply column of the one message that matches msgid for this
	 * user and enterprise. Any exception is logged and swallowed.
	 */
	public synchronized static void updateReplyStatus(Context context, String msgid, int updateAll) {
		Log.i(TAG, "whl2016  updateReplyStatus222: msgId="+msgid);
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");

		synchronized (TAG) {
			try {
				String where = "login_user_id= ? and message_id= ? and "
						+ "enterprise_number= ?";
				ContentValues values = new ContentValues();
				values.put("is_reply", updateAll);
				// update returns the number of rows changed. A message id that does not exist for
				// this user gives 0, which is only logged.
				int result = context.getContentResolver().update(MessageMetaData.MessageTableMetaData.CONTENT_URI, values, where, new String[] { login_user_id, msgid,
						enterprise_num });
				Log.d(TAG, "updateReplyStatus: result="+result);
			} catch (Exception e) {
				Log.e(TAG, "更新个人阅读状态异常" + e.getMessage());
			}
		}
	}

	/**
	 * Marks every unread message in one chat as read and sets the chat's unread_count to 0 in the
	 * same transaction, so the two tables cannot disagree after a failure. It reads preferences
	 * through CPApplication.applicationContext because no Context is passed in.
	 */
	public synchronized static void updateReadStatueAndChat(String chatId, int updateAll) {
		Log.i(TAG, "whl2016 updateReadStatueAndChat: ");
		String login_user_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("factory_num", "");
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(CPApplication.applicationContext);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				String where = "login_user_id=? and group_id=? and "
						+ "is_read=1" + " and enterprise_number= ?";
				// Only rows still carrying is_read=1 are touched. In this table 1 counts as
				// unread, matching the count query in updateChatMsgCount.
				String sql = "update message set is_read=0 where " + where;
				String cwhere = "login_user_id=? and group_id=? " + " and "
						+ "login_user_id= ?"
						+ " and enterprise_number= ?";
				String cSql = "update chat set unread_count=0 where " + cwhere;
				// Both statements run in one transaction. If either throws,
				// setTransactionSuccessful is skipped and endTransaction rolls both back.
				db.execSQL(sql, new Object[] { login_user_id, chatId, enterprise_num });
				db.execSQL(cSql, new Object[] { login_user_id, chatId, login_user_id, enterprise_num });
				CPApplication.applicationContext.getContentResolver().notifyChange(ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "更新群组阅读状态异常" + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Removes a group and everything tied to it: the groups row, its members, its chat, its
	 * messages and its attachments. All five deletes run in one transaction, so any failure leaves
	 * all of them in place.
	 */
	public synchronized static void deleteGroup(String groupid, Context context) {
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// 删除群组表中数据
				String wgwhere = "login_user_id=? and group_id=? and "
						+ "enterprise_number= ?";
				String wgSql = "delete from groups  where " + wgwhere;
				// groups, chat and message rows are scoped by user, group and enterprise.
				// group_member is deleted by group id alone, and attachment is keyed on user_id
				// and group_id.
				db.execSQL(wgSql, new Object[] { login_user_id, groupid, enterprise_num });

				// 删除组成员
				String gmwhere = "group_id=? ";
				String gmSql = "delete from group_member where " + gmwhere;
				db.execSQL(gmSql, new Object[] { groupid });

				// 删除会话表中数据
				String cwhere = "login_user_id=? and group_id=?" + " and enterprise_number= ?";
				String cwSql = "delete from chat where " + cwhere;
				db.execSQL(cwSql, new Object[] { login_user_id, groupid, enterprise_num });

				// 删除该会话对应的消息表中的数据
				String gwhere = "login_user_id=? and group_id=? and "
						+ "enterprise_number=?";
				String gwSql = "delete from message where " + gwhere;
				db.execSQL(gwSql, new Object[] { login_user_id, groupid, enterprise_num });

				// 删除附件表
				String awhere = "user_id=? and group_id=?";
				String awSql = "delete from attachment where " + awhere;
				db.execSQL(awSql, new Object[] { login_user_id, groupid });

				// Both the chat list and the work-group list observers are told to reload. They
				// are notified before endTransaction commits the deletes.
				context.getContentResolver().notifyChange(ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
				context.getContentResolver().notifyChange(GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "删除工作组异常" + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Deletes one message, then repoints the chat's last_message_body to the newest message left
	 * in that chat, or to an empty string when none remain. Attachment rows are removed only when
	 * has_attach is 1.
	 */
	public synchronized static void deleteMsgByMsgId(String msgid, Context context, String groupId, int has_attach) {
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			db.beginTransaction();
			Cursor cursor = null;
			try {
				String where = "login_user_id=? and message_id=? and "
						+ "enterprise_number= ?";
				String sql = "delete from message where " + where;
				// The delete must run first so that the following query can no longer return the
				// message being removed as the newest one.
				db.execSQL(sql, new Object[] { login_user_id, msgid, enterprise_num });
				// 查询该会话剩余消息中最新的一条

				String gwhere = "login_user_id=? and group_id=?";
				// Picks the single row with the greatest message_date for this user and chat. The
				// enterprise number is not part of this filter.
				String gSql = "select message_body from message where " + gwhere + " order by "
						+ "message_date desc limit 1";
				cursor = db.rawQuery(gSql, new String[] { login_user_id, groupId });
				// 更新会话表该会话的最新一条消息为上一条消息
				String cwhere = "login_user_id=? and group_id=?"
						+ "  and enterprise_number= ?";
				// For example, deleting the only message in a chat finds no row here, so the else
				// branch stores an empty last_message_body.
				if (cursor != null && cursor.moveToNext()) {
					String body = cursor.getString(0);
					String cSql = "update chat set last_message_body=? where " + cwhere;
					db.execSQL(cSql, new Object[] { body, login_user_id, groupId, enterprise_num });
				} else {
					String cSql = "update chat set last_message_body='' where " + cwhere;
					db.execSQL(cSql, new Object[] { login_user_id, groupId, enterprise_num });
				}
				if (has_attach == 1) {
					// 删除附件表中该消息的附件
					String tw = "user_id=? and msg_id=?";
					String aSql = "delete from attachment where " + tw;
					db.execSQL(aSql, new Object[] { login_user_id, msgid });
				}
				context.getContentResolver().notifyChange(MessageMetaData.MessageTableMetaData.CONTENT_URI, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "删除个人会话一条消息异常" + e.getMessage());
			} finally {
				// The cursor is closed before endTransaction so that no open cursor outlives the
				// transaction.
				if (cursor != null)
					cursor.close();
				db.endTransaction();
			}
		}
	}

	/**
	 * Deletes one message row through the content resolver under the TAG lock only. It opens no
	 * transaction and does not touch the chat's last_message_body.
	 */
	public static void deleteMsg(Context context, String msgid, int status) {
		synchronized (TAG) {
			try {
				String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
				String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
				String where = "message_id= ?  and login_user_id= ? and "
						+ "enterprise_number= ?";
				context.getContentResolver().delete(MessageMetaData.MessageTableMetaData.CONTENT_URI, where,
						new String[] { msgid, login_user_id, enterprise_num });
			} catch (Exception e) {
				Log.e(TAG, "删除个人会话一条消息异常" + e.getMessage());
			}
		}
	}

	/**
	 * Removes one chat together with its messages and attachments in one transaction, leaving any
	 * groups and group_member rows alone. Only the chat URI is notified.
	 */
	public synchronized static void deleteChat(Context context, String groupId, boolean isgroup) {
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// 删除会话表中数据
				String cw = "group_id=? and login_user_id=?"
						+ " and enterprise_number=?";
				String cSql = "delete from chat where " + cw;
				db.execSQL(cSql, new Object[] { groupId, login_user_id, enterprise_num });

				// 删除该会话对应的消息表中的数据
				String pw = "group_id=? and login_user_id =? and "
						+ "enterprise_number= ?";
				String pSql = "delete from message where " + pw;
				db.execSQL(pSql, new Object[] { groupId, login_user_id, enterprise_num });

				// 删除附件表
				String aw = "user_id =? and group_id=?";
				String aSql = "delete from attachment where " + aw;
				db.execSQL(aSql, new Object[] { login_user_id, groupId });

				context.getContentResolver().notifyChange(ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "删除单条个人会话异常" + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Builds a chat row from an IM. group_id comes from the IM's touser, and the enterprise number
	 * comes from the IM itself rather than from preferences. The title, unread count, group type
	 * and name-modified flag are taken from the arguments.
	 */
	private static ContentValues getChatValues(Context context, IM im, String title, int isRead, int unreadCount, int imType, int nameIsModiy) {
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		ContentValues values = new ContentValues();
		values.put("group_id", im.getTouser());
		values.put("login_user_id", login_user_id);
		values.put("last_message_date", im.getTime());
		values.put("last_message_body", im.getBody());
		values.put("isRead", 0);
		values.put("unread_count", unreadCount);
		values.put("is_group", im.getIsgroup());
		values.put("groupType", imType);
		values.put("chat_title", title);
		values.put("is_name_modified", nameIsModiy);
		values.put("enterprise_number", im.getCnumber());
		values.put("login_user_id", PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", ""));
		return values;
	}

	/**
	 * Rebuilds a group's default title from its members' contact names and writes it to both
	 * groups.group_name and chat.chat_title. When modify is true the method returns at once, so
	 * titles that the group carries as its own name are left untouched.
	 */
	public synchronized static void updateGroupTitle(String groupID, Context context, boolean modify) {
		if (modify)
			return;
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			db.beginTransaction();
			Cursor cursor1 = null, cursor2 = null;
			Vector<String> vecMember = new Vector<String>();
			StringBuffer groupNameB = new StringBuffer("");
			boolean isSuccess=false;
			String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", null);
			String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "0");
			try {
				String groupMemberSql = "select user_phone from group_member where "
						+ "group_id = ?";
				// Collects every member phone for the group first. This cursor stays open until
				// the finally block.
				cursor1 = db.rawQuery(groupMemberSql, new String[] { String.valueOf(groupID) });
				if (cursor1 != null && cursor1.getCount() > 0) {
					while (cursor1.moveToNext()) {
						vecMember.add(cursor1.getString(cursor1.getColumnIndex("user_phone")));
					}
				}

				// Runs one contact lookup per member, and only contacts with state 1 match. A
				// member with no matching contact adds nothing to the title. A contact with an
				// empty display_name adds its phone instead.
				for (int i = 0; i < vecMember.size(); i++) {
					String groupSql = "select display_name from contact where "
							+ "mobile_phone = ?  and login_user_id= ?"
							+ " and enterprise_number= ?"
							+ " and state= 1";
					cursor2 = db.rawQuery(groupSql, new String[] { String.valueOf(vecMember.get(i)),
							String.valueOf(login_user_id), String.valueOf(enterprise_num) });
					if (cursor2 != null && cursor2.getCount() > 0) {
						while (cursor2.moveToNext()) {
							String name = cursor2.getString(cursor2.getColumnIndex("display_name"));
							if (!TextUtils.isEmpty(name))
								groupNameB.append(name);
							else
								groupNameB.append(vecMember.get(i));
							groupNameB.append("、");
						}
					}
					// The per-member cursor is closed and nulled on each pass, so the finally
					// block only closes one that was left open by an exception.
					if (cursor2 != null) {
						cursor2.close();
						cursor2=null;
					}
				}
				// Drops the trailing separator. For example, two members named A and B build
				// "A、B、", which becomes "A、B". If no member matched a contact the buffer stays
				// empty, isSuccess stays false and nothing is updated.
				if(groupNameB.length()>0){
					isSuccess=true;
					groupNameB.deleteCharAt(groupNameB.length() - 1);
				}

				if(isSuccess){
					ContentValues values = new ContentValues();
					values.put("group_name", groupNameB.toString());
					db.update("groups", values, "group_id=? and login_user_id"
							+ "= ? and enterprise_number= ? ", new String[] {groupID, login_user_id, enterprise_num });
					context.getContentResolver().notifyChange(GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null);

					values.clear();
					values.put("chat_title", groupNameB.toString());
					db.update("chat", values, "group_id=? and login_user_id"
							+ "= ? and enterprise_number= ?", new String[] { groupID,
									login_user_id, enterprise_num });
					context.getContentResolver().notifyChange(ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
				}
				// The transaction is marked successful even when isSuccess is false, in which case
				// it commits no changes.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Update group title exception:" + e.getMessage());
			} finally {
				db.endTransaction();
				if (cursor2 != null)
					cursor2.close();
				if (cursor1 != null)
					cursor1.close();
				// MessageCenter's in-memory title is renamed only after endTransaction, and only
				// when a new title was built.
				if(isSuccess){
					MessageCenter.getInstance().renameChatTitle(groupID, groupNameB.toString());
				}

			}
		}
	}


	/**
	 * Upserts each member by deleting any existing row with the same group id and phone and then
	 * inserting a fresh one, so repeated calls never duplicate a member. It then writes a join
	 * notice for the group. The member URI is notified only when the transaction completed without
	 * an exception.
	 */
	public synchronized static void addGroupMembers(List<TImGroupMember> groupMember, Context context, int status, int isReaded,
													ORDER order) {
		boolean flag = true;
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			db.beginTransaction();
			Cursor cursor = null;
			String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
			int i = 0;
			try {
				// groupMember must be non-empty. createGroupIM reads its first element to find the
				// group id.
				for (i = 0; i < groupMember.size(); i++) {
					TImGroupMember member = groupMember.get(i);
					db.delete("group_member", "group_id = ? and user_phone"
							+ " = ?  ", new String[] { member.getGroupid(), member.getUserphone() });
					db.insert("group_member", null, createGroupMemberValues(context, member, status, login_user_id));
				}
				String localnumber = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_account", "");
				// remarkName is true when the logged-in account is the order's sender, which makes
				// createGroupIMMsg use the fixed second-person label instead of looking up the
				// sender's name.
				createGroupIM(groupMember, order, "", "", 0, 1, context,localnumber.equals(order.getFromuser()));

				db.setTransactionSuccessful();
			} catch (Exception e) {
				flag = false;
				Log.e(TAG, "插入成員表异常:" + e.getMessage());
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();
				if (flag)
					context.getContentResolver().notifyChange(GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI, null);
			}
		}
	}
	/**
	 * Inserts one groups row and then every member row with plain inserts. Unlike addGroupMembers
	 * it does not delete existing rows first. modifyString is stored as the group's modify_name.
	 */
	public synchronized static void addGroupLocal(TImGroup group, List<TImGroupMember> groupMember, Context context, int status, int isReaded,String modifyString) {
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();

			Cursor cursor = null;
			db.beginTransaction();
			String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
			try {
				// 插入群组表
				db.insert("groups", null, createGroupValues(context, group, isReaded,modifyString));
				for (int i = 0; i < groupMember.size(); i++) {
					TImGroupMember member1 = groupMember.get(i);
					db.insert("group_member", null, createGroupMemberValues(context, member1, status, login_user_id));
				}
				context.getContentResolver().notifyChange(GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "插入成員表异常:" + e.getMessage());
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();

			}
		}
	}
	/**
	 * Bulk sync of the server's group list. It inserts groups, members of new groups and, for
	 * group types 8, 3 and 9, a chat row and an in-memory chat entry, all with pre-compiled
	 * statements inside one transaction.
	 */
	public synchronized static void addGroups(List<ImGroupBean> groups, Context context, int status, int isReaded) throws RemoteException, OperationApplicationException {
		Log.d("666", "同步群组开始");
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			// 预插入组成员信息
			String INSERT_SQL = "INSERT INTO group_member (group_id, "
					+ "user_phone) VALUES (?,?)";
			// The three statements are compiled once before the transaction and rebound for every
			// row, which avoids re-parsing SQL for each insert. They are closed in the final
			// finally block after endTransaction.
			SQLiteStatement insertChatMemberStatement = db.compileStatement(INSERT_SQL);
			String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
			String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
			// 预插入群组表
			INSERT_SQL = "INSERT INTO groups (modify_name, group_name"
					+ ", group_id, create_user, create_date, "
					+ "login_user_id, group_type, status, "
					+ "isservice, enterprise_number) VALUES (?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement insertWorkGroupStatement = db.compileStatement(INSERT_SQL);
			// 预插入会话表
			INSERT_SQL = "INSERT INTO chat (group_id, login_user_id, last_message_date, "
					+ "last_message_body, isRead, unread_count, is_group"
					+ ", chat_title, groupType, is_name_modified, "
					+ "enterprise_number) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement insertChatStatement = db.compileStatement(INSERT_SQL);

			db.beginTransaction();
			Cursor c = null;
			Vector<String> vecGroupID = new Vector<String>();// 已有成员记录的群组
			try {
				// 查询成员表中所有不重复的群组id
				String sql = "select distinct(group_id) from group_member";
				c = db.rawQuery(sql, null);
				if (c != null && c.getCount() > 0) {
					while (c.moveToNext()) {
						vecGroupID.add(c.getString(c.getColumnIndex("group_id")));
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			try {
				// Counts every list entry visited, groups and members alike, including null
				// entries that are skipped. For example, two groups with three members each log 8.
				int savedCount = 0;
				for (int i = 0; i < groups.size(); i++) {
					savedCount++;
					// 群组信息
					ImGroupBean temp = groups.get(i);
					if (temp == null)
						continue;
					int type = temp.getGrouptype();
					boolean isExistsGroup = false;
					// Member rows are skipped only for a group that already has members and is not
					// of type 8, 3 or 9. Groups of those three types always get their members
					// inserted again.
					if (type != 8 && type != 3 && type != 9 && vecGroupID.contains(temp.getId()))
						isExistsGroup = true;
					// 这个是群组里面的人员列表
					List<ImGroupMemberBean> members = temp.getList();
					String groupName = TextUtils.isEmpty(temp.getName()) ? "" : temp.getName();
					// 用于组织默认的群组名称
					StringBuffer groupMemberSb = new StringBuffer("");
					// 在人员列表不为空的情况下
					if (members != null) {
						// isModified is true when the server supplied a name. In that case no
						// member names are looked up for a default title.
						boolean isModified = TextUtils.isEmpty(groupName) ? false : true;
						// 开始遍历群组中人员列表中的人员，填充数据库中的表格对应人员
						for (int j = 0; j < members.size(); j++) {
							savedCount++;
							ImGroupMemberBean member = members.get(j);
							if (member == null)
								continue;

							if (!isExistsGroup) {
								insertChatMemberStatement.bindString(1, temp.getId());
								insertChatMemberStatement.bindString(2, member.getUserphone());
								insertChatMemberStatement.executeInsert();
							}

							// The length check runs before appending, so the default title can
							// grow past 20 characters. For example, at 18 characters one more
							// 10-character name still goes in, giving 29 including its separator,
							// and no further names are added after that.
							if (!isModified && groupMemberSb.length() <= 20) {// 如果没有群组名称，则查询成员信息
								String displayname = IMDataUtil.queryUserName(member.getUserphone(), context);// 查询对应人员信息
								if (displayname == null)
									displayname = member.getUserphone();
								groupMemberSb.append(displayname);// 将人员的名称组合成默认的群组名称
								groupMemberSb.append("、");
							}
						}
						if (groupMemberSb.length() > 0)
							groupMemberSb.deleteCharAt(groupMemberSb.length() - 1);
					}
					// The server-given name goes into modify_name and the member-derived name into
					// group_name. Both are non-null at this point because empty values were
					// replaced by empty strings.
					insertWorkGroupStatement.bindString(1, groupName);
					insertWorkGroupStatement.bindString(2, groupMemberSb.toString());
					insertWorkGroupStatement.bindString(3, temp.getId());
					// bindString rejects a null value with an exception. A null creator, time or
					// enterprise number on any group therefore lands in the catch, and the whole
					// sync is rolled back.
					insertWorkGroupStatement.bindString(4, temp.getCreateuser());
					insertWorkGroupStatement.bindString(5, temp.getCreatetime());
					insertWorkGroupStatement.bindString(6, login_user_id);
					insertWorkGroupStatement.bindLong(7, temp.getGrouptype());
					insertWorkGroupStatement.bindLong(8, isReaded);
					insertWorkGroupStatement.bindLong(9, temp.getIsservice());
					insertWorkGroupStatement.bindString(10, temp.getCnumber());
					insertWorkGroupStatement.executeInsert();

					// Only these three group types get a chat row at sync time. The chat is marked
					// as named (is_name_modified 1), has no snippet, has zero unread messages and
					// takes the group's create time as its date.
					if (type == 8 || type == 3|| type == 9) {
						insertChatStatement.bindString(1, temp.getId());
						insertChatStatement.bindString(2, login_user_id);
						insertChatStatement.bindString(3, temp.getCreatetime());
						insertChatStatement.bindString(4, "");
						insertChatStatement.bindLong(5, 0);
						insertChatStatement.bindLong(6, 0);
						insertChatStatement.bindLong(7, 1);
						insertChatStatement.bindString(8, groupName);
						insertChatStatement.bindLong(9, temp.getGrouptype());
						insertChatStatement.bindLong(10, 1);
						insertChatStatement.bindString(11, enterprise_num);
						insertChatStatement.executeInsert();
						// The in-memory chat list is updated on the application handler's thread.
						// The runnable captures temp and groupName from this loop pass.
						CPApplication.applicationHandler.post(new Runnable() {

							@Override
							public void run() {
								IMListBean imListBean = new IMListBean();
								imListBean.setNameIsModify(1);
								imListBean.setGroupType(temp.getGrouptype());
								imListBean.setIsservice(temp.getIsservice());
								imListBean.setMsg_count(0);
								imListBean.setDate(temp.getCreatetime());
								imListBean.setChatTitle(groupName);
								imListBean.setUnRead(0);
								imListBean.setType(1);
								imListBean.setUser_id(Integer.valueOf(login_user_id));
								imListBean.setChatId(temp.getId());
								imListBean.setSnippet("");
								MessageCenter.getInstance().addChatByGroupType(imListBean, true);
							}
						});

					}
				}
				Log.d("666", "同步群组完成 " + savedCount);
				context.getContentResolver().notifyChange(GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "插入表异常:" + e.getMessage());
			} finally {
				db.endTransaction();
				insertChatMemberStatement.close();
				insertWorkGroupStatement.close();
				insertChatStatement.close();
			}
		}
	}

	/**
	 * Builds a local join or leave notice for the group of the first listed member and stores it
	 * through IMDataUtil.addMessage. type 0 gives a join text that names the actor, type 2 gives a
	 * leave or removal text, and any other type leaves the body unset.
	 */
	public synchronized static IM createGroupIMMsg(List<TImGroupMember> tImGroupMembers, ORDER order, String phone, int type, Context context, boolean remarkName) {
		String group = "";
		String company_Number = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		IM im = new IM();
		im.setCnumber(company_Number);
		im.setImtype(0);
		im.setIsgroup(1);
		im.setMessageid(MethodUtil.getMyUUID(context));
		im.setTime(order.getSendtime());
		// Precondition: the list must be non-empty. get(0) here and the deleteCharAt below both
		// throw on an empty list.
		group = tImGroupMembers.get(0).getGroupid();
		im.setTouser(group);
		im.setSenduser("local");

		StringBuffer groupMemberSb = new StringBuffer();
		for (int i = 0; i < tImGroupMembers.size(); i++) {
			String displayname = IMDataUtil.queryUserName(tImGroupMembers.get(i).getUserphone(), context);// 查询对应人员信息
			if (TextUtils.isEmpty(displayname))
				displayname = tImGroupMembers.get(i).getUserphone();

			groupMemberSb.append(displayname);
			groupMemberSb.append("、");
		}
		groupMemberSb.deleteCharAt(groupMemberSb.length() - 1);

		if (type == 0) {
			// When remarkName is set the actor is shown as the fixed second-person label.
			// Otherwise the order sender's name is looked up.
			String mobile = remarkName ? "你" : IMDataUtil.queryUserName(order.getFromuser(), context);
			String body = String.format(context.getString(R.string.some_join_members), mobile, groupMemberSb);
			im.setBody(body);
		} else if (type == 2) {
			String body = "";
			// remarkName selects the removal text that addresses the local user. Otherwise the
			// joined member names are followed by the leave text.
			if (remarkName) {
				body = "你 被请出工作组";
			} else {
				body = groupMemberSb + "退出工作组";
			}
			im.setBody(body);
		}
		IMDataUtil.addMessage(im, context, 1, 2, 1, 1);
		return im;
	}

	/**
	 * Stores a local notice that the named creator dissolved the group, stamped with the current
	 * time and a fresh message id, and returns it.
	 */
	public synchronized static IM createGroupDeleteIm(Context context, String group, String createName) {
		String time = MethodUtil.getCurrentTime();
		String company_Number = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		IM im = new IM();
		im.setCnumber(company_Number);
		im.setImtype(0);
		im.setIsgroup(1);
		im.setMessageid(MethodUtil.getMyUUID(context));
		im.setTime(time);
		im.setTouser(group);
		im.setSenduser("local");
		im.setBody(String.format("工作组已被%1$s解散", createName));
		IMDataUtil.addMessage(im, context, 1, 2, 1, 1);
		return im;
	}

	/**
	 * Creates and stores the notice and then posts updateChatByIm on the application handler. The
	 * readed argument is what selects the notice kind in createGroupIMMsg; addGroupMembers passes
	 * 0, giving the join text.
	 */
	private static void createGroupIM(List<TImGroupMember> tImGroupMembers, ORDER order, String phone, String displayname, int readed, int type, Context context, boolean remarkName) {
		final IM im = createGroupIMMsg(tImGroupMembers, order, phone, readed, context, remarkName);
		CPApplication.applicationHandler.post(new Runnable() {

			@Override
			public void run() {
				MessageCenter.getInstance().updateChatByIm(im, im.getTouser(), false);
			}
		});

	}

	/**
	 * Same as the three-argument form, stamped with the current time.
	 */
	public static void makeGroupMessage(Context context, TImGroups g) {
		makeGroupMessage(context, g, MethodUtil.getCurrentTime());
	}

	/**
	 * 创建含有群组对应的msg和session
	 */
	public static void createGroupChatMsg(Context context, TImGroups g, String time) {
		// Saves a newly received group locally, adding any missing member rows and the groups row,
		// and then writes a join notice and a chat row in one transaction. Unlike makeGroupMessage
		// it always inserts the chat row, without checking for an existing one.
		String company_Number = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		String localnumber = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
		String loginUserID = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		TImGroup group = g.getGroup().get(0);
		List<TImGroupMember> members = g.getGroupMember();
		String groupID = group.getId();
		StringBuffer memberName = new StringBuffer("");
		StringBuffer memberNameB = new StringBuffer("");
		String mobile = "";
		boolean isfromuser = false;
		// When the logged-in account created the group, the actor is the fixed second-person label
		// and every member, the creator included, is listed in memberNameB.
		if (localnumber.equals(group.getCreateuser())) {
			mobile = "你";
			isfromuser = true;
		}
		for (int i = 0; i < members.size(); i++) {
			TImGroupMember member = members.get(i);
			Map<String,String> contact = IMDataUtil.queryUserInfo(member.getUserphone(), context);// 查询对应人员信息
			String displayname=contact.get("name");
			if (TextUtils.isEmpty(displayname))
				displayname = member.getUserphone();
			// memberName feeds the default title. It stops growing once it passes 20 characters,
			// checked before each append, while memberNameB keeps every name.
			if (memberName.length() <= 20) {
				memberName.append(displayname);
				memberName.append("、");
			}
			// When someone else created the group, the creator's name becomes the actor and is
			// left out of the member list. A creator who is not a member leaves the actor as an
			// empty string.
			if (!isfromuser && member.getUserphone().equals(group.getCreateuser()))
				mobile = displayname;
			else {
				memberNameB.append(displayname);
				memberNameB.append("、");
			}
			if (!IMDataUtil.isMemberExistGroup(member, context)) {
				IMDataUtil.addToGroupMemberTable(context, member, loginUserID);
			}
		}
		if (memberName.length() > 0)
			memberName.deleteCharAt(memberName.length() - 1);
		if (memberNameB.length() > 0)
			memberNameB.deleteCharAt(memberNameB.length() - 1);

		// A group with no name of its own has the member-derived title saved as its modify_name
		// value, and a named group has an empty string stored there.
		if (TextUtils.isEmpty(group.getName()))
			IMDataUtil.saveGroupTable(group, context, 2, memberName.toString());
		else
			IMDataUtil.saveGroupTable(group, context, 2, "");
		// Member and group rows are written above, outside this lock and transaction, so a failure
		// below leaves them in place.
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			db.beginTransaction();

			try {
				String body = String.format(context.getString(R.string.join_members_second), mobile, memberNameB.toString());
				// Returning here skips setTransactionSuccessful, so endTransaction rolls back and
				// neither the message nor the chat row is written.
				if (TextUtils.isEmpty(body))
					return;
				IM im = new IM();
				im.setCnumber(company_Number);
				im.setImtype(0);
				im.setIsgroup(1);
				im.setMessageid(MethodUtil.getMyUUID(context));
				im.setTime(time);
				im.setTouser(groupID);
				im.setSenduser("local");
				im.setBody(body);

				db.insert("message", null, createGroupMsgValue(context, im, 1, 2,
						1, 1));
				// isname records whether the chat title came from the group's own name (1) or from
				// the member list (0).
				int isname = 1;
				String title = g.getGroup().get(0).getName();
				if (TextUtils.isEmpty(title)) {
					title = memberName.toString();
					isname = 0;
				}
				// For group types 8, 3 and 9 the in-memory chat is added on the handler thread
				// with the group's own name, separately from the database chat row inserted below.
				if(group.getGrouptype() == 8 || group.getGrouptype() == 3 || group.getGrouptype() == 9){
					CPApplication.applicationHandler.post(new Runnable() {

						@Override
						public void run() {
							IMListBean imListBean = new IMListBean();
							imListBean.setNameIsModify(1);
							imListBean.setGroupType(group.getGrouptype());
							imListBean.setIsservice(group.getIsservice());
							imListBean.setMsg_count(0);
							imListBean.setDate(group.getCreatetime());
							imListBean.setChatTitle(group.getName());
							imListBean.setUnRead(0);
							imListBean.setType(1);
							imListBean.setUser_id(Integer.valueOf(loginUserID));
							imListBean.setChatId(groupID);
							imListBean.setSnippet("");
							MessageCenter.getInstance().addChatByGroupType(imListBean, true);
						}
					});

				}
                db.insert("chat", null, getChatValues(context, im, title, 1, 1, g.getGroup().get(0).getGrouptype(), isname));
                context.getContentResolver().notifyChange(ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
                db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "插入成員表异常:" + e.getMessage());
			} finally {
				db.endTransaction();
			}

		}
	}

	/**
	 * Writes a join notice for a group and inserts a chat row only when this user has none for
	 * that group yet. Nothing is written when the member list is empty, because the body stays
	 * empty and the method returns before any insert.
	 */
	public static void makeGroupMessage(Context context, TImGroups g, String time) {
		String company_Number = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		String localnumber = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
		String loginUserID = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			Cursor cursor = null;
			db.beginTransaction();

			TImGroup group = g.getGroup().get(0);
			try {

				String body = "";
				List<TImGroupMember> memberlist = g.getGroupMember();
				StringBuffer memberName = new StringBuffer("");
				if (memberlist.size() > 0) {
					String mobile = "";
					boolean isfromuser = false;
					if (localnumber.equals(group.getCreateuser())) {
						mobile = "你";
						isfromuser = true;
					}
					for (int i = 0; i < memberlist.size(); i++) {
						String phone = memberlist.get(i).getUserphone();
						// The looked-up name is used as the actor when this member is the creator.
						// Only non-creator names fall back to the phone number.
						String displayname = IMDataUtil.queryUserName(phone, context);
						if (!isfromuser && phone.equals(group.getCreateuser()))
							mobile = displayname;
						else {
							if (TextUtils.isEmpty(displayname))
								displayname = memberlist.get(i).getUserphone().toString();
							memberName.append(displayname);
							memberName.append("、");
						}
					}
					// Runs only when at least one name was appended. If the single member were
					// also the creator, nothing is appended and this call would throw.
					memberName.deleteCharAt(memberName.length() - 1);
					body = String.format(context.getString(R.string.join_members_second), mobile, memberName.toString());
				}
				if (TextUtils.isEmpty(body))
					return;
				String groupID = g.getGroup().get(0).getId();
				IM im = new IM();
				im.setCnumber(company_Number);
				im.setImtype(0);
				im.setIsgroup(1);
				im.setMessageid(MethodUtil.getMyUUID(context));
				im.setTime(time);
				im.setTouser(groupID);
				im.setSenduser("local");
				im.setBody(body);
				db.insert("message", null, createGroupMsgValue(context, im, 1, 2,
						1, 1));
				// The existence check goes through the content resolver while this thread holds
				// the open transaction. It uses the same user, chat and enterprise keys as
				// getIMBean.
				cursor = context.getContentResolver()
						.query(ChatMetaData.ChatTableMetaData.CONTENT_URI, null, "group_id=? and login_user_id" +
								"=? and enterprise_number= ?", new String[] { im.getTouser(), loginUserID, company_Number }, null);
				// 只有在会话不存在的情况下才插入会话
				if (cursor.getCount() == 0) {
					// For example, an unnamed group gets the joined member names as its title,
					// with isname 0.
					int isname = 1;
					String title = g.getGroup().get(0).getName();
					if (TextUtils.isEmpty(title)) {
						title = memberName.toString();
						isname = 0;
					}
					db.insert("chat", null,
							getChatValues(context, im, title, 1, 1, g.getGroup().get(0).getGrouptype(), isname));
				}
				context.getContentResolver().notifyChange(ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "插入成員表异常:" + e.getMessage());
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();
			}

		}
	}

	/**
	 * Finds every group of this user that contains the given phone and recomputes each one's
	 * default title. It is used when that member's contact details change.
	 */
	public static void updateGroupNameByUser(Context context, String mobilePhone) {
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		ArrayList<String> arrayGroupID = new ArrayList<String>();

		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			db.beginTransaction();

			Cursor cursor = null;
			String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", null);
			String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "0");
			try {
				// The LEFT JOIN acts as an inner join because the WHERE clause tests a
				// group_member column, so only groups that actually list the phone are returned.
				String groupidSql = "select groups.[group_id] as group_id"
						+ " from groups left join group_member on "
						+ "group_member.[group_id] = groups.[group_id] where group_member.[user_phone] = ?"
						+ " and groups.[login_user_id] = ? and "
						+ "groups.[enterprise_number] = ?";
				cursor = db.rawQuery(groupidSql, new String[] { String.valueOf(mobilePhone),
						String.valueOf(login_user_id), String.valueOf(enterprise_num) });
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						arrayGroupID.add(cursor.getString(cursor.getColumnIndex("group_id")));
					}
				}
				// The transaction wraps a read only. It is committed so that endTransaction does
				// not report a rollback.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "updateGroupNameByUser exception:" + e.getMessage());
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();
			}
		}
		// Titles are recomputed after leaving the TAG block. updateGroupTitle takes TAG itself and
		// skips groups whose info map contains a "modify" key.
		for (int i = 0; i < arrayGroupID.size(); i++) {
			Map<String, String> map = IMDataUtil.querygroupInfo(arrayGroupID.get(i), CPApplication.applicationContext);
			if (map != null)
				updateGroupTitle(arrayGroupID.get(i), CPApplication.applicationContext, map.containsKey("modify"));
		}
	}

	/**
	 * Handles a member leaving every group. It records the affected groups, writes a leave notice
	 * into each active chat that has that member, posts chat updates, removes the member rows, and
	 * finally recomputes default titles outside the lock.
	 */
	public static void makeGroupMessageUserDelete(Context context, String mobilePhone) {
		String company_Number = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		final String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		final String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		ArrayList<String> arrayGroupID = new ArrayList<String>();
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			Cursor cursor = null;
			db.beginTransaction();

			try {
				String groupidSql = "select groups.[group_id] as group_id"
						+ " from groups left join group_member on "
						+ "group_member.[group_id] = groups.[group_id] where group_member.[user_phone] = ?"
						+ " and groups.[login_user_id] = ? and "
						+ "groups.[enterprise_number] = ?";
				cursor = db.rawQuery(groupidSql, new String[] { String.valueOf(mobilePhone),
						String.valueOf(login_user_id), String.valueOf(enterprise_num) });
				// Group ids are gathered before any member is removed, because deleteMember below
				// would make this same query return nothing afterwards.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						arrayGroupID.add(cursor.getString(cursor.getColumnIndex("group_id")));
					}
				}
				if (cursor != null)
					cursor.close();
				// Chats whose chat_status is 9 are skipped, and no notice is written for them. One
				// row is produced per matching contact, so a phone with two contact rows yields
				// two notices in that chat.
				String sql = "select chat.[group_id], contact.[display_name], group_member.[user_phone]"
						+ " from chat left join group_member on "
						+ "chat.[group_id] = group_member.[group_id] left join contact on "
						+ "group_member.[user_phone]=contact.[mobile_phone] where "
						+ "group_member.[user_phone] = ? and chat.[chat_status]"
						+ "<>9 and chat.[login_user_id]= ?"
						+ " and chat.[enterprise_number]= ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(mobilePhone),
						String.valueOf(login_user_id), String.valueOf(enterprise_num) });
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String body = String.format("%1$s 退出工作组", cursor.getString(cursor.getColumnIndex("display_name")));
						IM im = new IM();
						final String groupID = cursor.getString(cursor.getColumnIndex("group_id"));
						im.setCnumber(company_Number);
						im.setImtype(0);
						im.setIsgroup(1);
						im.setMessageid(MethodUtil.getMyUUID(context));
						im.setTime(MethodUtil.getCurrentTime());
						im.setTouser(groupID);
						im.setSenduser("local");
						im.setBody(body);
						// The notice is inserted through the shared handle inside this
						// transaction, while the chat refresh is deferred to the handler thread.
						db.insert("message", null, createGroupMsgValue(context, im, 1, 2, 1, 1));

						CPApplication.applicationHandler.post(new Runnable() {

							@Override
							public void run() {
								MessageCenter.getInstance().updateChatByIm(im, groupID, false);
							}
						});
						// Removal runs through IMDataUtil with the application context inside this
						// loop, while the notice inserts for later chats are still pending in the
						// transaction.
						IMDataUtil.deleteMember(CPApplication.applicationContext, groupID, mobilePhone);

					}
				}
				context.getContentResolver().notifyChange(ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "插入成員表异常:" + e.getMessage());
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();
			}
		}
		for (int i = 0; i < arrayGroupID.size(); i++) {
			Map<String, String> map = IMDataUtil.querygroupInfo(arrayGroupID.get(i), CPApplication.applicationContext);
			if (map != null)
				updateGroupTitle(arrayGroupID.get(i), CPApplication.applicationContext, map.containsKey("modify"));
		}
	}

	/**
	 * After the local user creates a group, writes a join notice listing the other members, adds a
	 * chat row built from the stored groups row, commits, and opens ChatRoomActivity for that chat
	 * as a new task.
	 */
	public static void makeGroupMessage(Context context, String groupID) {
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String company_Number = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			Cursor cursor = null;
			db.beginTransaction();

			try {

				// The WHERE test on contact.state turns the LEFT JOIN into an inner join, so
				// members without a state-1 contact are left out, and the contact whose contact_id
				// equals the login user id is excluded. If no row remains the body stays empty,
				// yet the message is still inserted.
				String sql = "select contact.[display_name], contact.[mobile_phone] from "
						+ "group_member left join contact on "
						+ "group_member.[user_phone] = contact.[mobile_phone] where group_member.[group_id]"
						+ " = ? and contact.[state] = 1 and contact.[contact_id] != ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(groupID), String.valueOf(login_user_id) });
				String body = "";
				if (cursor != null && cursor.getCount() > 0) {
					StringBuffer memberBuffer = new StringBuffer("");
					while (cursor.moveToNext()) {
						String mobile = cursor.getString(cursor.getColumnIndex("display_name"));
						if (TextUtils.isEmpty(mobile))
							mobile = cursor.getString(cursor.getColumnIndex("mobile_phone"));
						memberBuffer.append(mobile);
						memberBuffer.append("、");
					}
					memberBuffer.deleteCharAt(memberBuffer.length() - 1);
					body = String.format(context.getString(R.string.join_members_second), "你", memberBuffer.toString());
				}
				if (cursor != null)
					cursor.close();
				IM im = new IM();
				im.setCnumber(company_Number);
				im.setImtype(0);
				im.setIsgroup(1);
				im.setMessageid(MethodUtil.getMyUUID(context));
				im.setTime(MethodUtil.getCurrentTime());
				im.setTouser(groupID);
				im.setSenduser("local");
				im.setBody(body);
				db.insert("message", null, createGroupMsgValue(context, im, 1, 2,
						1, 1));
				String cwhere = "login_user_id=? and group_id=? "
						+ " and enterprise_number= ?";
				cursor = db.query("groups", new String[] {
						"group_name", "group_type",
						"modify_name" }, cwhere, new String[] { String.valueOf(login_user_id),
						String.valueOf(groupID), String.valueOf(company_Number) }, null, null, null);
				// A chat row is added only if a groups row exists. An empty group_name falls back
				// to the group id as title, and a non-empty modify_name sets is_name_modified to
				// 1.
				if (cursor.moveToNext()) {
					int isModify = 0;
					String name = cursor.getString(0);
					if (!TextUtils.isEmpty(cursor.getString(2))) {
						isModify = 1;
					}
					if (!TextUtils.isEmpty(name)) {
						// 插入会话
						db.insert("chat", null, getChatValues(context, im, name, 1, 1, cursor.getInt(1), isModify));
					} else {
						db.insert("chat", null, getChatValues(context, im, groupID, 1, 1, cursor.getInt(1), isModify));
					}
				}
				context.getContentResolver().notifyChange(ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
				// Marked successful before the activity is started, so an exception from getIMBean
				// or startActivity is logged while endTransaction still commits the inserts.
				db.setTransactionSuccessful();

				IMListBean item = getIMBean(context, im.getTouser());
				if (item != null) {
					item.setChatId(im.getTouser());
					Intent intent = new Intent(context, ChatRoomActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("type", 1);
					intent.putExtra("groupId", item.getChatId());
					// When the chat's name was not modified an empty title is passed, so the
					// activity receives no title text from here.
					if (item.getNameIsModify() == 0)
						intent.putExtra("title", "");
					else
						intent.putExtra("title", item.getChatTitle());
					context.startActivity(intent);
				}
			} catch (Exception e) {
				Log.e(TAG, "插入成員表异常:" + e.getMessage());
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();
			}
		}
	}

	/**
	 * Looks up a contact by mobile phone in the contact view, filtered by state 1, user and
	 * enterprise_id (not factory_num). It never returns null: with no match the bean comes back
	 * empty, and with several matches the last row's values win.
	 */
	public synchronized static IMListBean queryIM(String phone){
		Cursor cursor = null;
		String enterprise_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("enterprise_id", null);
		String login_user_id = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("login_User_Id", "0");

		IMListBean bean=new IMListBean();
		try {
			cursor = CPApplication.applicationContext.getContentResolver().query(
					ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
					new String[] {
							"ext_number",
							"department_name",
							"display_name",
							"local_photo_path",
							"remote_photo_uri",
							"specials"
					},
					"mobile_phone= ? and "
							+ "state= ? and "
							+ "login_user_id= ? and "
							+ "enterprise_id= ? ",
					new String[] { phone, String.valueOf(1) ,login_user_id, enterprise_id}, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					bean.setVoip(cursor.getString(cursor.getColumnIndex("ext_number")));
					bean.setDepart(cursor.getString(cursor.getColumnIndex("department_name")));
					bean.setChatTitle(cursor.getString(cursor.getColumnIndex("display_name")));
					bean.setLocalPhotoPath(cursor.getString(cursor.getColumnIndex("local_photo_path")));
					bean.setNetPhotoPath(cursor.getString(cursor.getColumnIndex("remote_photo_uri")));
					String specials=cursor.getString(cursor.getColumnIndex("specials"));
					// Normalizes missing specials to "0" and keeps only the last character. For
					// example, "102" yields "2", while "" and "null" both yield "0".
					if(TextUtils.isEmpty(specials)||TextUtils.equals(specials, "null"))
						specials=String.valueOf(0);
					bean.setSpecials(String.valueOf(specials.charAt(specials.length()-1)));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "查询个人消息异常:" + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bean;
	}
	/**
	 * Builds a groups row from a server group. The hasRead argument is stored in the status
	 * column, and the user and enterprise come from preferences.
	 */
	private synchronized static ContentValues createGroupValues(Context context, TImGroup group, int hasRead, String groupModifyName) {
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		ContentValues values = new ContentValues();
		values.put("group_name", group.getName());
		values.put("modify_name", groupModifyName);
		values.put("group_id", group.getId());
		values.put("create_user", group.getCreateuser());
		values.put("create_date", group.getCreatetime());
		values.put("login_user_id", login_user_id);
		values.put("enterprise_number", enterprise_num);
		values.put("isservice", group.getIsservice());
		values.put("group_type", group.getGrouptype());
		values.put("status", hasRead);
		return values;
	}

	/**
	 * Member rows carry only group_id and user_phone. The user id and read flag are not stored,
	 * which is why group_member deletes elsewhere filter by group id and phone only.
	 */
	private static ContentValues createGroupMemberValues(Context context, TImGroupMember member, int isreaded, String login_user_id) {
		ContentValues values = new ContentValues();
		values.put("group_id", member.getGroupid());
		values.put("user_phone", member.getUserphone());
		return values;
	}

	/**
	 * Builds a message row, choosing group_id as the chat key. For a one-to-one IM (isgroup 0)
	 * received from another user, the key is the sender's id. For one sent by the login account,
	 * and for every group IM, it is touser.
	 */
	private static ContentValues createGroupMsgValue(Context context, IM im, int isReaded, int msgType, int isSender, int hasAttachment) {
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String user_mobile = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
		ContentValues values = new ContentValues();
		values.put("message_id", im.getMessageid());
		// Worked case: with isgroup 0, a sender different from the login account and a touser
		// equal to the login account, the key is the sender, so the message lands in that
		// contact's chat.
		if (im.getIsgroup() == 0){
			if(!TextUtils.equals(im.getSenduser(), user_mobile)){
				values.put("group_id", im.getSenduser());
			}else{
				values.put("group_id", im.getTouser());
			}
		}else
			values.put("group_id", im.getTouser());
		values.put("login_user_id", login_user_id);
		values.put("message_date", im.getTime());
		values.put("is_read", isReaded);
		values.put("message_status", msgType);
		values.put("message_body", im.getBody());
		values.put("message_type", im.getImtype());
		values.put("has_attachment", hasAttachment);
		values.put("message_sender", im.getSenduser());
		values.put("enterprise_number", im.getCnumber());
		values.put("login_user_id", PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", ""));
		return values;
	}

	/**
	 * Reads the chat row for this user, enterprise and chat id into an IMListBean. It returns null
	 * when there is no row or when reading fails.
	 */
	private static IMListBean getIMBean(Context context, String id) {
		Cursor cursor = null;
		String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "0");
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "0");
		IMListBean bean = null;
		try {
			String where = "group_id=? and login_user_id" +
					"=  ? and enterprise_number= ? ";
			cursor = context.getContentResolver().query(ChatMetaData.ChatTableMetaData.CONTENT_URI, null, where,
					new String[] { id, login_user_id, enterprise_num }, null);
			if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToNext())
				return null;
			bean = new IMListBean();
			bean.setChatId(cursor.getString(cursor.getColumnIndex("group_id")));
			bean.setChatTitle(cursor.getString(cursor.getColumnIndex("chat_title")));
			bean.setUser_id(cursor.getInt(cursor.getColumnIndex("login_user_id")));
			bean.setDate(cursor.getString(cursor.getColumnIndex("last_message_date")));
			// msg_count is always set to 1 here and is not read from the table.
			bean.setMsg_count(1);
			bean.setSnippet(cursor.getString(cursor.getColumnIndex("last_message_body")));
			bean.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			bean.setUnRead(cursor.getInt(cursor.getColumnIndex("unread_count")));
			bean.setType(cursor.getInt(cursor.getColumnIndex("is_group")));
			int type = cursor.getInt(cursor.getColumnIndex("groupType"));
			bean.setGroupType(type);
			bean.setNameIsModify(cursor.getInt(cursor.getColumnIndex("is_name_modified")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bean;
	}

	/**
	 * Same flow as makeGroupMessage(Context, String), but it reports the outcome through the
	 * optional response callback on the handler thread instead of starting the activity itself,
	 * and its contact join also filters on login user and enterprise.
	 */
	public static void makeCreateGroupMessage(Context context, String groupID, PushCTPMsgImpl.Response response) {
		String login_user_id = PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		String company_Number = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		MySqliteOpenHelper myHelper = MySqliteOpenHelper.getInstance(context);
		synchronized (TAG) {
			if (db == null || !db.isOpen())
				db = myHelper.getWritableDatabase();
			Cursor cursor = null;
			db.beginTransaction();
			try {
				String sql = "select contact.[display_name], contact.[mobile_phone] from "
						+ "group_member left join contact on "
						+ "group_member.[user_phone] = contact.[mobile_phone] where group_member.[group_id]"
						+ " = ? and contact.[state] = 1 and contact.[contact_id] != ?"
						+ " and contact.[login_user_id] = ? and contact.[enterprise_number] = ?";
				// The login user id fills two placeholders: once to exclude the matching
				// contact_id and once to scope contacts to this user.
				cursor = db.rawQuery(sql, new String[] { String.valueOf(groupID), String.valueOf(login_user_id),
						String.valueOf(login_user_id), String.valueOf(company_Number) });
				String body = "";
				if (cursor != null && cursor.getCount() > 0) {
					StringBuffer memberBuffer = new StringBuffer("");
					while (cursor.moveToNext()) {
						String mobile = cursor.getString(cursor.getColumnIndex("display_name"));
						if (TextUtils.isEmpty(mobile))
							mobile = cursor.getString(cursor.getColumnIndex("mobile_phone"));
						memberBuffer.append(mobile);
						memberBuffer.append("、");
					}
					memberBuffer.deleteCharAt(memberBuffer.length() - 1);
					body = String.format(context.getString(R.string.join_members_second), "你", memberBuffer.toString());
				}
				if (cursor != null)
					cursor.close();
				IM im = new IM();
				im.setCnumber(company_Number);
				im.setImtype(0);
				im.setIsgroup(1);
				im.setMessageid(MethodUtil.getMyUUID(context));
				im.setTime(MethodUtil.getCurrentTime());
				im.setTouser(groupID);
				im.setSenduser("local");
				im.setBody(body);
				db.insert("message", null, createGroupMsgValue(context, im, 1, 2,
						1, 1));
				String cwhere = "login_user_id=? and group_id=?"
						+ " and enterprise_number= ?";
				cursor = db.query("groups", new String[] { "group_name", "group_type",
						"modify_name" }, cwhere, new String[] { String.valueOf(login_user_id),
						String.valueOf(groupID), String.valueOf(company_Number) }, null, null, null);
				// When no groups row exists, no chat row is inserted. getIMBean below then returns
				// null and the error callback fires.
				if (cursor.moveToNext()) {
					int isModify = 0;
					String name = cursor.getString(0);
					if (!TextUtils.isEmpty(cursor.getString(2)))
						isModify = 1;
					if (!TextUtils.isEmpty(name)) {
						// 插入会话
						db.insert("chat", null, getChatValues(context, im, name, 1, 1, cursor.getInt(1), isModify));
					} else {
						db.insert("chat", null, getChatValues(context, im, groupID, 1, 1, cursor.getInt(1), isModify));
					}
				}
				context.getContentResolver().notifyChange(ChatMetaData.ChatTableMetaData.CONTENT_URI, null);
				// Marked successful before the callbacks are prepared, so the early return and any
				// later exception still commit the message and chat inserts.
				db.setTransactionSuccessful();

				final IMListBean item = getIMBean(context, im.getTouser());
				if (item == null) {
					CPApplication.applicationHandler.post(new Runnable() {

						@Override
						public void run() {
							if(response!=null)
								response.onErrorResponse();
						}
					});

					// Returning inside the try still runs the finally block, which closes the
					// cursor and ends the transaction.
					return;
				}
				item.setChatId(im.getTouser());
				final Intent intent = new Intent(context, ChatRoomActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("type", 1);
				intent.putExtra("groupId", item.getChatId());
				if (item.getNameIsModify() == 0)
					intent.putExtra("title", "");
				else
					intent.putExtra("title", item.getChatTitle());
				// The in-memory chat is added before the success callback runs on the same handler
				// thread, so the listener receives the intent for a chat already in the chat list.
				CPApplication.applicationHandler.post(new Runnable() {

					@Override
					public void run() {
						MessageCenter.getInstance().addChat(item, false);
						if(response!=null)
							response.onResponse(null, intent);
					}
				});

			} catch (Exception e) {
				// Reached by exceptions thrown before or after setTransactionSuccessful. In both
				// cases the caller hears only onErrorResponse.
				CPApplication.applicationHandler.post(new Runnable() {

					@Override
					public void run() {
						if(response!=null)
							response.onErrorResponse();
					}
				});

				Log.e(TAG, "插入成員表异常:" + e.getMessage());
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();
			}
		}
	}

}
