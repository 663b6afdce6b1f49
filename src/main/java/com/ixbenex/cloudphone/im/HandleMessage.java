/*
 * Dispatches server push commands. handleOrder routes an ORDER by module and order type to group
 * create, rename and dissolve, member add and remove, message status updates, upgrade prompts and
 * forced logout. handleMeeting routes a MEETING by module and meet type to meeting reloads, local
 * meeting store changes and async HandlerManager notifications with codes 400 to 407. Order bodies
 * are decrypted with Utils.Decrypt and meeting bodies are Base64-decoded before parsing.
 * MessageCenter updates are posted to CPApplication.applicationHandler, while database writes run
 * on the calling thread. The group handlers marked synchronized serialize on the class lock.
 */
package com.ixbenex.cloudphone.im;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.gallavio.ctp.core.IM;
import com.gallavio.ctp.core.MEETING;
import com.gallavio.ctp.core.ORDER;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.MeetingActivity;
import com.ixbenex.cloudphone.activity.UpgradeActivity;
import com.ixbenex.cloudphone.im.model.TImGroup;
import com.ixbenex.cloudphone.im.model.TImGroupMember;
import com.ixbenex.cloudphone.im.model.TImGroups;
import com.ixbenex.cloudphone.im.model.TMobileVersion;
import com.ixbenex.cloudphone.meeting.core.MeetHttpRequest;
import com.ixbenex.cloudphone.meeting.core.MeetSaveUtils;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.ConferenceMember;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.sqlite.IMTransaction;
import com.ixbenex.cloudphone.sync.GroupParser;
import com.ixbenex.cloudphone.util.CloudQuitUtil;
import com.ixbenex.cloudphone.util.Jackson;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.VeDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleMessage {
	private static String TAG = HandleMessage.class.getSimpleName();

	/**
	 * 处理升级通知
	 * 
	 * @param tMobileVersion
	 */
	private static void handleUpgrade(TMobileVersion tMobileVersion) {
		// The installed version name is compared against the server's version; if the server sends
		// no version, nothing happens.
		String currentVersion = MethodUtil
				.getAPKVersion(CPApplication.applicationContext);

		String newVersion = tMobileVersion.getVersion();
		if (newVersion != null) {
			// Versions compare segment by segment, numerically where both segments are numbers.
			// The upgrade screen opens only when the server's version sorts after the installed one.
			if (compareVersion(currentVersion, newVersion) < 0) {
				Intent i = new Intent(CPApplication.applicationContext,
						UpgradeActivity.class);

				// NEW_TASK is needed because the activity is started from the application context
				// rather than from an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("data", tMobileVersion);
				i.putExtra("from", "ctp");
				CPApplication.applicationContext.startActivity(i);
			}
		}

	}

	/**
	 * Returns a negative, zero or positive value like compareTo, and missing segments count as
	 * "0", so "1.2" equals "1.2.0". Example: "1.9" vs "1.10" compares 9 with 10 at the second
	 * segment and returns negative. If only one segment is numeric, the strings are compared as
	 * text: "10" vs "9a" returns negative because '1' sorts before '9'.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].trim() : "0";
			String q = i < y.length ? y[i].trim() : "0";
			int c;
			try {
				// Long.valueOf throws NumberFormatException for any non-numeric segment, including
				// an empty one from "1..2", which sends the comparison to the string branch.
				c = Long.valueOf(p).compareTo(Long.valueOf(q));
			} catch (NumberFormatException e) {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * 通用接口处理
	 * 
	 * @param order
	 */
	public static void handleOrder(ORDER order) {

		int module = order.getModule();// 哪个模块
		int orderType = order.getOrdertype();// 操作类型 创建 更新 删除
		switch (module) {
		// Group module: type 2 dissolves, type 0 stores a new group, type 1 renames it, and any
		// other type is ignored.
		case 0:
			if (2 == orderType) {
				deleteGroup(order);
			} else if (orderType == 0) {
				handleUncommGroup(order);
			} else if (1 == orderType) {
				handleUpdateGroup(order);
			}

			break;
		case 1:
			// 创建组成员
			if (orderType == 0) {
				handleInsertGroupMemberOrder(order);
			} else if (2 == orderType) {
				handleDeleteMemberOrder(order);
			}
			break;
		case 10:// 点对点
			updatePeopleMsg(order, 0);

			break;
		case 12:// 回执
			// Type 3 sets the group's stored status to 2 and builds the group message from the
			// message id; type 16 takes the same dissolve path as module 0 type 2.
			if (3 == orderType) {
				IMDataUtil.updateGroupTable(order.getMessageid(),
						2,
						CPApplication.applicationContext);
				IMTransaction.makeGroupMessage(CPApplication.applicationContext,
						order.getMessageid());
			} else if (16 == orderType) { // 群管理员已解散该群
				deleteGroup(order);
			}
			break;
		case 13:// 广播
			// Only type 3 is handled, and it uses the member-insert path.
			if (3 == orderType) {
				handleInsertGroupMemberOrder(order);
			}

			break;
		case 15:// 广播回执
			// Uses the same status update as module 10, with group flag 1 instead of 0.
			updatePeopleMsg(order, 1);

			break;
		case 16:
			if (orderType == 3) {
				// Here the message id is the group id, and the group is deleted directly, with no
				// chat notice, unlike deleteGroup.
				String groupId = order.getMessageid();
				IMTransaction.deleteGroup(groupId,
						CPApplication.applicationContext);
			}

			break;
		case 17:
			if (orderType == 3) { // 从用户群删除成员
				handleDeleteMemberOrder(order);
			}
			break;
		case 20:
			if (order.getOrdertype() == 6) {
				// Decryption or parse failures are swallowed, and a null result is ignored, so no
				// upgrade screen appears.
				String json = Utils.Decrypt(order.getBody());
				TMobileVersion tMobileVersion = null;
				try {
					tMobileVersion = (TMobileVersion) Jackson.JsonToObject(json,
							TMobileVersion.class);
					if (tMobileVersion != null) {
						handleUpgrade(tMobileVersion);
					}
				} catch (Exception e) {
				}
			}
			break;

		case 40:
			if (orderType == 10) {
				// The decrypted body must contain "logoutMsg"; if it is missing, getString throws,
				// the exception is printed and the app does not quit.
				String json = Utils.Decrypt(order.getBody());
				try {
					if (!TextUtils.isEmpty(json)) {
						JSONObject mJsonObject = new JSONObject(json);
						String msg = mJsonObject.getString("logoutMsg");
						Log.d("WHL-quit", "ORDERParameter.ORDER_MODULE_USER_CONTROL");
						// 账号在其他手机登录,退出云手机
						CloudQuitUtil.quitApp(CPApplication.applicationContext, "UNKNOW",
								-1, false, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		default:
			break;
		}
	}

	/**
	 * Renames a group. The UI rename is posted to the main handler while the database rename runs
	 * immediately on the calling thread, so the two may finish in either order.
	 */
	private static void handleUpdateGroup(ORDER order) {
		String json = Utils.Decrypt(order.getBody());
		final TImGroup group = GroupParser.parserGrop(json);
		if (group != null) {
			CPApplication.applicationHandler.post(new Runnable() {

				@Override
				public void run() {
					MessageCenter.getInstance().renameChat(group.getId(),
							group.getName());
				}
			});
			IMDataUtil.renameGroup(group.getId(), group.getName(),
					group.getUpdateuser(), CPApplication.applicationContext);

		}
	}

	/**
	 * 处理创建未提交的群(保存组成数据库，创建消息) 发送一对多消息
	 * 
	 * @param order
	 */
	private static void handleUncommGroup(ORDER order) {

		// Writes the group row first, then its members (both with status 2), then builds the group
		// message from the parsed group; a null parse result skips all three.
		String json = Utils.Decrypt(order.getBody());

		TImGroups group = GroupParser.parserGrops(json);
		if (group != null) {
			IMDataUtil.insertGroupTbale(group, CPApplication.applicationContext,
					2);

			IMDataUtil.insertToGroupMember(group.getGroupMember(),
					CPApplication.applicationContext, 2);
			IMTransaction.makeGroupMessage(CPApplication.applicationContext,
					group);
		}

	}

	/**
	 * 处理组成员删除
	 * 
	 * @param order
	 */
	private static synchronized void handleDeleteMemberOrder(ORDER order) {
		String json;
		final TImGroupMember member;
		// An unset login account reads as "", which no real phone number is expected to equal.
		String login_account = PreferencesManager.getInstance(
				CPApplication.applicationContext).getLoginInfo("login_account",
				"");
		try {
			json = Utils.Decrypt(order.getBody());
			// Any exception here, including one from a null parse result, is printed and ends the
			// handler with nothing changed.
			member = (TImGroupMember) Jackson.JsonToObject(json, TImGroupMember.class);

			boolean isExist = IMDataUtil.isGroupExist(member.getGroupid(),
					CPApplication.applicationContext);
			// If the group is unknown locally, the command is dropped with no broadcast.
			if (isExist) {
				// 是否存在该群
				List<TImGroupMember> members = new ArrayList<TImGroupMember>();
				members.add(member);

				boolean isMe = member.getUserphone().equals(login_account);
				// The "chat_count" broadcast with size -1 and the group id goes out before any
				// table changes, whether the removed member is the current user or not.
				Intent intent = new Intent("chat_count");
				intent.putExtra("size", -1);
				intent.putExtra("groupid", member.getGroupid());
				LocalBroadcastManager lm = LocalBroadcastManager
						.getInstance(CPApplication.applicationContext);
				lm.sendBroadcast(intent);

				final IM im = IMTransaction.createGroupIMMsg(members, order, "",
						2, CPApplication.applicationContext,
						isMe);
				// For another member, only that member's row is removed, the chat is updated on
				// the main thread, and the title is refreshed if group info exists.
				if (!isMe) {
					IMDataUtil.deleteMember(member,
							CPApplication.applicationContext);
					CPApplication.applicationHandler.post(new Runnable() {

						@Override
						public void run() {
							MessageCenter.getInstance().updateChatByIm(im,
									member.getGroupid(), false);
						}
					});
					Map<String, String> map = IMDataUtil.querygroupInfo(
							member.getGroupid(),
							CPApplication.applicationContext);
					if (map != null) {
						IMTransaction.updateGroupTitle(member.getGroupid(),
								CPApplication.applicationContext,
								map.containsKey("modify"));
					}

				} else {
					// When the current user is removed, the chat is cancelled in the UI and all
					// member rows and the group itself are deleted locally, with the same
					// chat-table update (-1, 9) that deleteGroup uses.
					CPApplication.applicationHandler.post(new Runnable() {

						@Override
						public void run() {
							MessageCenter.getInstance().cancelChat(im,
									member.getGroupid());
						}

					});
					IMDataUtil.deleteMemberByGroup(member.getGroupid(),
							CPApplication.applicationContext);
					IMDataUtil.deleteGroup(member.getGroupid(),
							CPApplication.applicationContext);
					IMDataUtil.updateChatTable(
							CPApplication.applicationContext, im,
							member.getGroupid(), -1, 9);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static synchronized void handleInsertGroupMemberOrder(ORDER order) {
		String json;
		List<TImGroupMember> members;
		try {

			json = Utils.Decrypt(order.getBody());
			members = GroupParser.parserAddGrops(json);
			// All parsed members are treated as belonging to the first member's group; a null or
			// empty list does nothing.
			if (members != null && members.size() > 0) {

				Map<String, String> map = IMDataUtil.querygroupInfo(
						members.get(0).getGroupid(),
						CPApplication.applicationContext);
				// A group with no local info gets no broadcast and no members. Like the delete
				// path, this broadcast carries the count and the group id.
				if (map != null) {
					Intent intent = new Intent(
							"chat_count");
					intent.putExtra("size", members.size());
					intent.putExtra("groupid", members.get(0).getGroupid());
					LocalBroadcastManager lm = LocalBroadcastManager
							.getInstance(CPApplication.applicationContext);
					lm.sendBroadcast(intent);

					IMTransaction.addGroupMembers(members,
							CPApplication.applicationContext, 2, 2, order);
					IMTransaction.updateGroupTitle(members.get(0).getGroupid(),
							CPApplication.applicationContext,
							map.containsKey("modify"));
				}

			}

		} catch (Exception e) {
			// Errors are only logged, so a failed insert leaves no partial broadcast beyond what
			// ran before the exception.
			Log.e("", "创建组成员异常" + e.getMessage());
		}

	}

	/**
	 * 处理解散群的消息
	 * 
	 * @param order
	 */
	private synchronized static void deleteGroup(ORDER order) {
		// The creator name is looked up from the order's sender; the group row is deleted before
		// the notice IM is built, and the chat table is then marked with -1 and 9.
		String json = Utils.Decrypt(order.getBody());
		final TImGroup group = GroupParser.parserGrop(json);
		if (group != null) {
			String createName = IMDataUtil.queryUserName(order.getFromuser(),
					CPApplication.applicationContext);
			final String groupId = group.getId();
			IMDataUtil.deleteGroup(groupId, CPApplication.applicationContext);
			final IM im = IMTransaction.createGroupDeleteIm(
					CPApplication.applicationContext, groupId, createName);
			CPApplication.applicationHandler.post(new Runnable() {

				@Override
				public void run() {
					MessageCenter.getInstance().cancelChat(im, groupId);
				}
			});
			IMDataUtil.updateChatTable(CPApplication.applicationContext, im,
					groupId, -1, 9);
		}

	}

	/**
	 * 更新已发的点对点、点播消息的状态
	 * 
	 * @param order
	 * @param imIsgroupGroup
	 */
	private synchronized static void updatePeopleMsg(ORDER order,
			int imIsgroupGroup) {
		// Type 3 stores status 2 and every other type stores status 3; the raw order body is
		// passed through unchanged.
		if (order.getOrdertype() == 3) {
			IMDataUtil.updateMsgStatus(order.getMessageid(), imIsgroupGroup,
					CPApplication.applicationContext, 2,
					order.getBody());
		} else {
			IMDataUtil.updateMsgStatus(order.getMessageid(), imIsgroupGroup,
					CPApplication.applicationContext,
					3, order.getBody());
		}

	}

	/**
	 * 判断操作的时候 是否是自己
	 * 
	 * @param user
	 * @return
	 */
	private static boolean checkUser(String user) {
		String login = PreferencesManager.getInstance(
				CPApplication.applicationContext).getLoginInfo("login_account",
				"");
		// TextUtils.equals treats two nulls as equal, so a null user matches only a null login,
		// which cannot occur here because the default is "".
		return TextUtils.equals(user, login);
	}

	public static void handleMeeting(final MEETING meeting) {
		Log.d("66666","meeting.getModule()="+meeting.getModule());
		Log.d("66666","meeting.getMeettype()="+meeting.getMeettype());
		// Module 1 is meeting lifecycle: 11 loads a new meeting, 12 reloads one, 13 deletes it
		// locally, 15 stores the count from the body, and 16 stores the end time parsed from the
		// body.
		if (meeting.getModule() == 1) {
			switch (meeting.getMeettype()) {
			case 11:
				MeetHttpRequest.loadNewMeetByMeetId(
						CPApplication.applicationContext, meeting.getConfid());
				Log.d(TAG, "MEETING_TYPE_OPERATION_NEW");
				break;
			case 12:

				MeetHttpRequest.loadMeetByMeetId(
						CPApplication.applicationContext, meeting.getConfid());
				Log.d(TAG, "MEETING_TYPE_OPERATION_UPDATE");
				break;
			case 13:
				MeetSaveUtils.deleteMeeting(meeting.getConfid());
				break;
			case 15:
				// Code 406 is sent before the count is saved, whereas code 407 below is sent after
				// the end time is saved.
				HandlerManager.getInstance().notifyAsync(406, meeting);
				MeetSaveUtils.updateMeetExcCount(
						CPApplication.applicationContext, meeting.getConfid(),
						Integer.valueOf(meeting.getBody()));
				break;
			case 16:
				Date d2 = VeDate.strToDateMeeting(meeting.getBody());

				MeetSaveUtils.updateMeetExcEndTime(
						CPApplication.applicationContext, meeting.getConfid(),
						d2);
				HandlerManager.getInstance().notifyAsync(407, meeting);
				break;

			default:
				break;
			}
		} else if (meeting.getModule() == 3) {
			// Module 3 maps types 31 to 35 onto states 0 to 4 and type 36 onto 9; an unlisted type
			// leaves state 0. Example: 33 stores state 2 through updateMeetState.
			int temp = 0;
			switch (meeting.getMeettype()) {
			case 31:
				temp = 0;
				break;
			case 32:
				temp = 1;
				break;
			case 33:
				temp = 2;
				break;
			case 36:
				temp = 9;
				break;
			case 34:
				temp = 3;

				ConferenceMember changeMember = new ConferenceMember();
				changeMember.setConferenceId(meeting.getConfid());
				// Code 402 carries only the conference id, with no member number.
				HandlerManager.getInstance().notifyAsync(402, changeMember);
				break;
			case 35:
				temp = 4;
				break;
			default:
				break;
			}
			// Types 34 and 35 delete the meeting instead of storing their state, and 36 cancels
			// it.
			if (meeting.getMeettype() == 34
					|| meeting.getMeettype() == 35) {

				MeetSaveUtils.deleteMeeting(meeting.getConfid());
			} else if(meeting.getMeettype() == 36) {
				Log.d(TAG, "MEETING_TYPE_MEET_STATE_CANCEL");
				MeetSaveUtils.cancelMeeting(meeting.getConfid());
			}else {
				MeetSaveUtils.updateMeetState(CPApplication.applicationContext,
						meeting.getConfid(), temp);
			}

		} else if (meeting.getModule() == 4) {
			// Module 4 maps types 41 to 45 onto states 0 to 4 for the sending user and only
			// notifies listeners through meetingMemberUpdate; nothing is written to storage.
			int temp = 0;
			switch (meeting.getMeettype()) {
			case 41:
				temp = 0;
				break;
			case 42:
				temp = 1;
				break;
			case 43:
				temp = 2;
				break;
			case 44:
				temp = 3;
				break;
			case 45:
				temp = 4;
				break;
			default:
				break;
			}
			meetingMemberUpdate(meeting.getConfid(), meeting.getSenduser(),
					0, temp);
		} else if (meeting.getModule() == 2) {
			switch (meeting.getMeettype()) {
			case 21:
				try {
					// The decoded body is a JSON array of member objects, each with meetingid,
					// userphone, user, usertype and userrole.
					String str = MD5_OA.getFromBASE64(meeting.getBody());
					JSONArray arr = new JSONArray(str);
					// Once any entry's meeting exists locally, isExist stays true and every later
					// entry is notified with code 404. If an entry's meeting is unknown first, the
					// meeting is reloaded from the server and the loop stops.
					boolean isExist = false;
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);

						if (isExist
								|| MeetSaveUtils.meetingExists(obj
										.getString("meetingid"))) {
							isExist = true;
							ConferenceMember addMember = new ConferenceMember();
							addMember.setMemberNumber(obj
									.getString("userphone"));
							addMember.setConferenceId(obj
									.getString("meetingid"));
							addMember.setUserId(obj.getString("user"));
							addMember.setUserFrom(obj.getInt("usertype"));
							addMember.setAutor(obj.getInt("userrole"));
							HandlerManager.getInstance().notifyAsync(404,
									addMember);
							MeetSaveUtils.insertMeetingMember(MD5_OA
									.getFromBASE64(meeting.getBody()));
						} else {
							MeetHttpRequest.loadMeetByMeetId(
									CPApplication.applicationContext,
									obj.getString("meetingid"));
							Log.d(TAG, "MEETING_TYPE_CONTROL_ADDPERSON");
							// This break leaves only the for loop; the case ends at the break
							// after the catch.
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 22:
				// Code 403 is sent first; if the removed number is the current login, the whole
				// meeting is deleted locally, otherwise only that member.
				String deleteUser = MD5_OA.getFromBASE64(meeting.getBody());

				ConferenceMember deleteMember = new ConferenceMember();
				deleteMember.setMemberNumber(deleteUser);
				deleteMember.setConferenceId(meeting.getConfid());
				HandlerManager.getInstance().notifyAsync(403, deleteMember);

				if (checkUser(deleteUser)) {
					MeetSaveUtils.deleteMeeting(meeting.getConfid());
				} else {
					MeetSaveUtils.deleteMeetingMember(deleteUser,
							meeting.getConfid());
				}
				break;
			// Types 23 and 24 set member state 5 and 2; types 25 and 26 set member role 1 and 2.
			case 23:
				meetingMemberUpdate(meeting.getConfid(),
						MD5_OA.getFromBASE64(meeting.getBody()),
						0,
						5);
				break;
			case 24:
				meetingMemberUpdate(meeting.getConfid(),
						MD5_OA.getFromBASE64(meeting.getBody()),
						0,
						2);
				break;
			case 25:
				meetingMemberUpdate(meeting.getConfid(),
						MD5_OA.getFromBASE64(meeting.getBody()),
						1,
						1);
				break;
			case 26:
				meetingMemberUpdate(meeting.getConfid(),
						MD5_OA.getFromBASE64(meeting.getBody()),
						1,
						2);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Only notifies listeners: type 0 sets state and sends code 400, type 1 sets role and sends
	 * code 405, and any other type sends code 0 with neither set. An empty member number sends
	 * nothing.
	 */
	private static void meetingMemberUpdate(String conferenceId,
			String memberNumber, int type, int value) {
		if (!TextUtils.isEmpty(memberNumber)) {
			ConferenceMember changeMember = new ConferenceMember();
			changeMember.setMemberNumber(memberNumber);
			changeMember.setConferenceId(conferenceId);
			int notifyType = 0;
			// type 0: 成员状态, 1: 成员权限
			if (type == 0) {
				notifyType = 400;
				changeMember.setState(value);
			} else if (type == 1) {
				notifyType = 405;
				changeMember.setAutor(value);
			}
			HandlerManager.getInstance().notifyAsync(notifyType, changeMember);
		}

	}

	/**
	 * 显示会议通知
	 */
	public static void showMeetingNotification(String theme, int meetType, String conferenceId, int number, String startTime, int durn) {

		NotificationManager mNotificationManager = (NotificationManager) CPApplication.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// CLEAR_TOP with NEW_TASK reuses an existing MeetingActivity in the task and closes
		// activities above it, instead of stacking another copy.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(CPApplication.applicationContext, MeetingActivity.class);
		intent.putExtra("conference_id", conferenceId);
		intent.putExtra("theme", theme);
		intent.putExtra("type", meetType);
		intent.putExtra("expect_contact_count", number);
		intent.putExtra("orderdate", startTime);
		intent.putExtra("durn", durn);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
		// only the latest extras reach MeetingActivity.
		PendingIntent pIntent = PendingIntent.getActivity(CPApplication.applicationContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CPApplication.applicationContext).setContentTitle("会议").setTicker("会议").setSmallIcon(R.drawable.notify_icon).setAutoCancel(true)
				.setContentIntent(pIntent).setContentText(theme);
		
		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION);
		mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

       // The fixed id 2457 means each call replaces the meeting notification already shown instead
       // of adding another.
       mNotificationManager.notify(2457, mBuilder.build());
	}
}
