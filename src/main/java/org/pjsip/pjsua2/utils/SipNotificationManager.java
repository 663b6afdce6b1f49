/*
 * Shows one ongoing, non-clearable notification for an active call that reopens IncallScreen when
 * tapped, and removes it again. Both methods use the same fixed id, so posting again replaces the
 * existing notification instead of adding a second one.
 */
package org.pjsip.pjsua2.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.pjsip.pjsua2.app.R;

public class SipNotificationManager {

    private static final int NOTIFY_CODE_SIP = 11;

    public static void notifySipActive(Context context, String name) {
        // 获取NotificationManager实例
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 实例化NotificationCompat.Builder并设置相关属性
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        // 设置小图标
        nb.setSmallIcon(R.drawable.dialing);
        // 设置状态栏提示文字
        nb.setTicker(context.getString(R.string.app_name));
        // 设置通知时间
        nb.setWhen(System.currentTimeMillis());
        // 设置为正在进行的通知
        nb.setOngoing(true);
        // 只提醒一次
        nb.setOnlyAlertOnce(true);

        // 设置通知内容的标题
        nb.setContentTitle(context.getString(R.string.app_name));
        // 设置通知内容
        nb.setContentText(name + " 正在通话中...");

        // 点击通知后的动作，这里是转回通话界面
        Intent notificationIntent = new Intent();
        // The activity is named by a class-name string inside the app's own package, not by a
        // class reference.
        notificationIntent.setComponent(new ComponentName(
                context.getPackageName(),
                "org.pjsip.pjsua2.app.IncallScreen"));
        // CLEAR_TOP closes any activities above an IncallScreen that is already running in the
        // task, so the tap brings that call screen back to the front.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 before this one
        // is created.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        nb.setContentIntent(contentIntent);

        Notification notification = nb.build();
        // 通知不能被清除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFY_CODE_SIP, notification);
    }

    public static void cancelSipActive(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 参数对应 NotificationManager.notify(int id, Notification notification)中的id
        notificationManager.cancel(NOTIFY_CODE_SIP);
    }
}
