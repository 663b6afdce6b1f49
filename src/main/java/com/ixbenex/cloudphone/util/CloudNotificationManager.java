/*
 * Posts and removes two ongoing status-bar notifications: one marking the app as active and one
 * showing the current SIP registration result. Each is built the same way, cannot be swiped away,
 * and opens the Splash activity on tap with a NOTIFICATION extra set to true. Each has its own
 * fixed id, so posting again replaces the earlier notification with that id, and the matching
 * cancel method removes it.
 */
package com.ixbenex.cloudphone.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ixbenex.cloudphone.R;

public class CloudNotificationManager {
    /**
     * The two ids must differ so both notifications can be shown at once; each cancel method
     * passes the same id as its notify method.
     */
    public final static int NOTIFY_CODE_ACTIVITY = 1;

    private final static int NOTIFY_STATE_SIP = 12;

    public static void notifyAppActive(Context contex) {
        NotificationManager notificationManager = (NotificationManager) contex.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Uses the NotificationCompat.Builder constructor that takes only a Context, without a
        // channel id.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(contex);
        nb.setSmallIcon(R.drawable.app_logo);
        nb.setTicker(contex.getString(R.string.app_name));
        nb.setWhen(System.currentTimeMillis());
        // setOngoing together with FLAG_NO_CLEAR below keeps the notification visible until
        // cancelAppActive removes it in code.
        nb.setOngoing(true);
        // With only-alert-once, posting again under the same id updates the notification without
        // sounding or vibrating a second time.
        nb.setOnlyAlertOnce(true);

        nb.setContentTitle(contex.getString(R.string.app_name));
        nb.setContentText("正在运行......");

        Intent notificationIntent = new Intent();
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The target activity is named by a class-name string, so renaming or moving that activity
        // class breaks the tap action without any compile error.
        notificationIntent.setComponent(new ComponentName(contex.getPackageName(), "com.ixbenex.cloudphone.activity.Splash"));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notificationIntent.putExtra("NOTIFICATION", true);

        // Both methods use request code 0 and an intent with the same component and category, so
        // the system treats them as one PendingIntent; FLAG_UPDATE_CURRENT replaces its extras
        // rather than making a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(contex, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(contentIntent);

        Notification notification = nb.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFY_CODE_ACTIVITY, notification);
    }

    public static void cancelAppActive(Context contex) {
        NotificationManager notificationManager = (NotificationManager) contex.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_CODE_ACTIVITY);
    }

    public static void notifySipState(Context contex, boolean sipState) {
        NotificationManager notificationManager = (NotificationManager) contex.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Unlike notifyAppActive, this builder sets no ticker and no timestamp; the small icon is
        // picked by the state below.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(contex);
        nb.setOngoing(true);
        nb.setOnlyAlertOnce(true);

        nb.setContentTitle(contex.getString(R.string.app_name));
        // True shows the success text and icon, false the failure text and icon; because the id is
        // fixed, each call replaces the previous state notification.
        if (sipState) {
            nb.setContentText(contex.getString(R.string.sip_success));
            nb.setSmallIcon(R.drawable.sip_chenggong);
        } else {
            nb.setContentText(contex.getString(R.string.sip_fail));
            nb.setSmallIcon(R.drawable.sip_shibai);
        }

        Intent notificationIntent = new Intent();
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setComponent(new ComponentName(contex.getPackageName(), "com.ixbenex.cloudphone.activity.Splash"));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notificationIntent.putExtra("NOTIFICATION", true);

        PendingIntent contentIntent = PendingIntent.getActivity(contex, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(contentIntent);

        Notification notification = nb.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFY_STATE_SIP, notification);
    }

    public static void cancelSipState(Context contex) {
        NotificationManager notificationManager = (NotificationManager) contex.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_STATE_SIP);
    }
}
