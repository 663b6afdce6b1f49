/*
 * Shows one download's state in a single status-bar notification, reusing one builder and one
 * notification id for its whole life. The constructor sets up a tap action that opens the given
 * activity with the bundle as extras. notificationStart sets the title, and notificationProgress
 * posts progress-bar updates. Cancel, finish and fail each replace the bar with a status text and
 * post again.
 */
package com.ixbenex.cloudphone.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class DownLoadNotification {

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private int id = 0;
    private int tempProgress = 0;

    public DownLoadNotification(Context context, Class<?> cls, int ids, Bundle bundle) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);

        Intent resultIntent = new Intent(context, cls);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtras(bundle);
        // ids serves as both the notification id and the PendingIntent request code. With
        // FLAG_UPDATE_CURRENT, a second instance with the same ids reuses the existing
        // PendingIntent and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ids, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentText("下载").setSmallIcon(android.R.drawable.stat_sys_download).setContentIntent(pendingIntent).setAutoCancel(true).build();

        this.id = ids;
    }

    /**
     * Only updates the builder, so the title appears once notificationProgress or one of the
     * finishing methods posts.
     */
    public void notificationStart(String title) {
        mBuilder.setContentTitle(title).setContentText("下载").setSmallIcon(android.R.drawable.stat_sys_download);
    }

    public void notificationProgress(int progress) {
        // 只在进度变化时刷新通知
        if (progress != tempProgress) {
            // Progress is drawn against a maximum of 100. Repeating a value posts nothing. Because
            // the finishing methods reset tempProgress to 0, a following progress of 0 is also
            // skipped, while 1 posts.
            tempProgress = progress;
            mBuilder.setProgress(100, progress, false);
            mNotificationManager.notify(this.id, mBuilder.build());
        }
    }

    public void notificationCancel() {
        tempProgress = 0;
        mBuilder.setContentText("暂停").setProgress(0, 0, false);// 清除进度条
        mNotificationManager.notify(this.id, mBuilder.build());
    }

    public void notificationFinish() {
        tempProgress = 0;
        mBuilder.setContentText("下载完成").setProgress(0, 0, false);// 清除进度条
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        mNotificationManager.notify(this.id, mBuilder.build());
    }

    public void notificationFail() {
        tempProgress = 0;
        mBuilder.setContentText("下载失败").setProgress(0, 0, false);// 清除进度条
        mNotificationManager.notify(this.id, mBuilder.build());
    }
}
