/*
 * Alerts the user to new chat messages and to meetings. One shared instance is built lazily and
 * keeps the time of the last in-app alert, so message sounds are throttled across calls.
 * messageNotification plays only a short sound while the app's process is visible, and otherwise
 * posts a status-bar notification built from unread counts. meetingNotification always posts a
 * notification that opens the meeting screen.
 */
package com.ixbenex.cloudphone.message;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.MeetingActivity;
import com.ixbenex.cloudphone.audio.AudioManager;
import com.ixbenex.cloudphone.model.ChatInfo;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.util.SqliteUtil;

import java.util.List;

public class NotificationCenter {

	/**
	 * Being volatile, a thread that reads a non-null Instance also sees the fully built object.
	 * getInstance copies the field into a local, so the fast path reads the volatile field only
	 * once.
	 */
	private volatile static NotificationCenter Instance = null;

	private long currenttime = 0;

	/**
	 * Time of the last message that arrived while the app was visible and no chat was open,
	 * whether or not a sound played for it. It starts at 0, so the first such message always
	 * sounds.
	 */
	private long pretime = 0;

	public static NotificationCenter getInstance() {
		NotificationCenter localInstance = Instance;
		if (localInstance == null) {
			// The lock is taken on MessageCenter.class. The second null check inside stops two
			// threads that both passed the first check from building two instances.
			synchronized (MessageCenter.class) {
				localInstance = Instance;
				if (localInstance == null) {
					Instance = localInstance = new NotificationCenter();
				}
			}
		}
		return localInstance;
	}

	/**
	 *  app是否在前台 
	 */
	private boolean isAppOnForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device

		String packageName = context.getPackageName();
		ActivityManager activityManager = null;
		activityManager = (ActivityManager) (context
				.getSystemService(Context.ACTIVITY_SERVICE));

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		// A process counts only if its name equals the package name exactly and its importance is
		// FOREGROUND or VISIBLE. A null process list, or only background processes, yields false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 消息提醒
	 * */
	public void messageNotification(Context context, String title,
			String groupId, int isGroup, int groupType) {
		// The time is kept in the shared field before branching because the foreground path
		// compares it with pretime.
		currenttime = System.currentTimeMillis();
		if (isAppOnForeground(context)) {
			if (!CPApplication.is_InChat) {
				// 距上次提示超过1秒才播放提示音
				if (currenttime - pretime > 1000) {
					AudioManager.getIntence().playBySetting();
				}
				// pretime advances on every qualifying message, even a silent one, so a steady
				// stream stays quiet. For example, messages at 0, 500 and 1200 ms sound only at 0,
				// because the 500 and 700 ms gaps are each under 1000.
				pretime = currenttime;
			}
		} else {
			// Nothing is posted unless both the unread message count and the number of chats with
			// unread messages are above zero.
			int count = IMDataUtil.getNewMsgCount(context);
			int chatCount = IMDataUtil.getNewMsgChatCount(context);
			if (count > 0 && chatCount > 0) {

				String msg = "";
				// With a count of 1 the sender is named from title; otherwise only the total is
				// shown, such as 您有5条新消息 for five messages.
				if (count == 1) {
					msg = title + "发来1条新消息";
				} else {
					msg = "您有" + count + "条新消息";
				}

				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// With exactly one unread chat, tapping opens that chat directly; with several it
				// opens the home screen at index 2.
				if (chatCount == 1) {
					intent.setClass(CPApplication.applicationContext,
							ChatRoomActivity.class);
					// An isGroup of 1 passes only groupType. Any other value treats groupId as a
					// phone number and adds the contact's voip, depart, person_id and special
					// extras.
					if (isGroup == 1) {
						intent.putExtra("groupType", groupType);
					} else {
						intent.putExtra("phone", groupId);
						ChatInfo chatInfo = null;
						// The database is queried only on a cache miss, and the result is then
						// cached, so later notifications for the same number skip the query.
						if (CPApplication.chatCache.containsKey(groupId)) {
							chatInfo = CPApplication.chatCache.get(groupId);
						} else {
							chatInfo = SqliteUtil.queryExtNumByMobile(context,
									groupId);
							CPApplication.chatCache.put(groupId, chatInfo);
						}
						intent.putExtra("voip", chatInfo.getVoip());
						intent.putExtra("depart", chatInfo.getDepart());
						intent.putExtra("person_id", chatInfo.getPerson_id());
						intent.putExtra("special", chatInfo.getSpecial());
					}
					intent.putExtra("type", isGroup);
					intent.putExtra("title", title);
					intent.putExtra("groupId", groupId);
				} else {
					intent.setClass(context, HomeActivity.class);
					intent.putExtra("index", 2);
				}

				String tickerText = context.getResources().getString(
						R.string.new_msg_tip);
				// 创建PendingIntent对象，在用户点击状态栏信息后，自动关闭状态栏，并回到本应用中
				// 以下是4个参数的含义：
				// 第一个是上下文对象；
				// 第二个是可选值，不使用默认即可；
				// 第三个是Intent对象，表示要开启的Activity；
				// 第四个可选值如下：
				// 1.如果有一个与 Intent 指定的 Intent 匹配的PendingIntent对象，则用该PendingIntent对象的
				// 设置覆盖前一个的Extra值；
				// 2. 否则就创建一个PendingIntent
				// 3.FLAG_CANCEL_CURRENT 如果有前一个PendingIntent，前一个会被取消，新建一个
				// 4.FLAG_NO_CREATE 如果没有PendingIntent对象，则返回null;
				// 5.FLAG_ONE_SHOT 该PendingIntent只能使用一次，随后使用都会失败
				// 6.FLAG_UPDATE_CURRENT 如果PendingIntent已经存在，保留他并替换它的Extra数据。
				PendingIntent pIntent = PendingIntent.getActivity(context, 0,
						intent, Intent.FLAG_ACTIVITY_NEW_TASK);

				// The badge number is chatCount, the number of chats, while the body text uses the
				// message count.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						CPApplication.applicationContext)
						// 设置标题
						.setContentTitle(tickerText)
						// 设置在手机状态栏上的提示（就是在头像左边弹出的短暂提示）
						.setTicker(tickerText)
						// 设置在手机状态栏上的图标
						.setSmallIcon(R.drawable.notify_icon)
						// 当用户点击后自动消失
						.setAutoCancel(true)
						// 设置显示数字
						.setNumber(chatCount)
						// 设置点开后的intent
						.setContentIntent(pIntent)
						// 设置内容
						.setContentText(msg);
				// 打开推送声音
				AudioManager.getIntence().playBySetting();

				// Id 2457 is also used by meetingNotification, which posts it under its own tag, so
				// a new message post replaces only an earlier message notification.
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 用mNotificationManager的notify方法通知用户生成标题栏消息通知
				notificationManager.notify(2457, mBuilder.build());
			}
		}
	}

	/**
	 *  会议提醒
	 */
	public void meetingNotification(Context context, String conferenceId,
			String theme, int meetType, int number, String startTime, int durn) {

		// Each call builds a fresh intent from its arguments. The caller's context is used only to
		// reach the notification service, while the intent, PendingIntent and builder use the
		// application context.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.setClass(CPApplication.applicationContext, MeetingActivity.class);
		intent.putExtra("conference_id", conferenceId);
		intent.putExtra("theme",theme);
		intent.putExtra("type",meetType);
		intent.putExtra("expect_contact_count",number);		
		intent.putExtra("orderdate",startTime);
		intent.putExtra("durn",durn);

		// 创建PendingIntent对象，在用户点击状态栏信息后，自动关闭状态栏，并回到本应用中
		// 以下是4个参数的含义：
		// 第一个是上下文对象；
		// 第二个是可选值，不使用默认即可；
		// 第三个是Intent对象，表示要开启的Activity；
		// 第四个可选值如下：
		// 1.如果有一个与 Intent 指定的 Intent 匹配的PendingIntent对象，则用该PendingIntent对象的
		// 设置覆盖前一个的Extra值；
		// 2. 否则就创建一个PendingIntent
		// 3.FLAG_CANCEL_CURRENT 如果有前一个PendingIntent，前一个会被取消，新建一个
		// 4.FLAG_NO_CREATE 如果没有PendingIntent对象，则返回null;
		// 5.FLAG_ONE_SHOT 该PendingIntent只能使用一次，随后使用都会失败
		// 6.FLAG_UPDATE_CURRENT 如果PendingIntent已经存在，保留他并替换它的Extra数据。
		PendingIntent pIntent = PendingIntent.getActivity(
				CPApplication.applicationContext, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				CPApplication.applicationContext)
				// 设置标题
				.setContentTitle("会议")
				// 设置在手机状态栏上的提示（就是在头像左边弹出的短暂提示）
				.setTicker("电话会议正在进行，点击可进入")
				// 设置在手机状态栏上的图标
				.setSmallIcon(R.drawable.notify_icon)
				// 当用户点击后自动消失
				.setAutoCancel(true)
				// 设置点开后的intent
				.setContentIntent(pIntent)
				// 设置内容
				.setContentText(theme);
		// 打开推送声音
		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, 5);
		// 设置震动
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 用mNotificationManager的notify方法通知用户生成标题栏消息通知
		notificationManager.notify("meeting", 2457, mBuilder.build());
	}
}
