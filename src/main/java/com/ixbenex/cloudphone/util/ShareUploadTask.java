/*
 * Uploads one chat file per AsyncTask through FileUpload, shows progress in a status-bar
 * notification and reports each stage with HandlerManager message codes 502 to 505. Running tasks
 * live in the static uploadTasks map, keyed by group and then by message. onCancelled and
 * onPostExecute both take the task out of that map. doInBackground retries failed uploads, writes
 * the message status through IMDataUtil, and returns a finishInfo error code that onPostExecute
 * turns into a toast or a "done" notification. Cancelling sets a flag that is checked before and
 * during the upload and also tells FileUpload to stop.
 */
package com.ixbenex.cloudphone.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.teldaria.handmessage.HandlerManager;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.sync.FileUpload;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/***
 * 文件上传任务的异步类
 */

public class ShareUploadTask extends
        AsyncTask<UploadFileInfo, UploadProgressEntity, ShareUploadTask.finishInfo> {
    private Context mContext;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private String filenameString;
    private int mChatType;
    private Bundle mBundle;
    /**
     * Static, so it holds the message of whichever task most recently began doInBackground, across
     * all tasks.
     */
    private static String currentMsg = "";
    private String msgString = "";
    private String group = "";
    int retry = 0;
    String local_path = "";
    public static List<String> pathsList = new ArrayList<String>();
    /**
     * Maps group to a map of message to task; put, get, remove and the cancel methods all work on
     * this shared structure.
     */
    public static HashMap<String, HashMap<String, ShareUploadTask>> uploadTasks = new HashMap<String, HashMap<String, ShareUploadTask>>();
    private boolean interrupt;
    /**
     * Starts at -1 so that a first reported progress of 0 is still published.
     */
    private int tempProgress = -1;
    private int id = 111;

    private long mLength = -1;

    FileUpload fileUpload;

    /**
     * Tasks are gathered into a list before any is cancelled, because onCancelled calls remove and
     * changes these maps. Cancelling while iterating the maps directly would throw
     * ConcurrentModificationException.
     */
    public static void cancelAll() {
        List<ShareUploadTask> tasks = new ArrayList<ShareUploadTask>();
        HashMap<String, ShareUploadTask> temp;
        for (Iterator<?> it = uploadTasks.keySet().iterator(); it.hasNext(); ) {
            temp = uploadTasks.get(it.next());
            for (Iterator<?> itMsg = temp.keySet().iterator(); itMsg.hasNext(); ) {
                tasks.add(temp.get(itMsg.next()));
            }
        }
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).onCancelled();
        }
    }

    public static void cancelAll(String group) {
        List<ShareUploadTask> tasks = new ArrayList<ShareUploadTask>();
        HashMap<String, ShareUploadTask> temp;
        temp = uploadTasks.get(group);
        if (temp != null) {
            for (Iterator<?> itMsg = temp.keySet().iterator(); itMsg.hasNext(); ) {
                tasks.add(temp.get(itMsg.next()));
            }
        }
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).onCancelled();
        }
    }


    /**
     * An emptied group is dropped, so checkUploadTask is true only while a group still holds a
     * task.
     */
    public static void remove(String group, String msg) {
        HashMap<String, ShareUploadTask> temp;
        if (null == (temp = uploadTasks.get(group))) {
            return;
        }
        temp.remove(msg);
        if (temp.isEmpty()) {
            uploadTasks.remove(group);
        }
    }

    public static void cancel(String group, String msg) {
        HashMap<String, ShareUploadTask> temp;
        if ((temp = uploadTasks.get(group)) != null) {
            ShareUploadTask downloadTask = temp.get(msg);
            if (downloadTask != null) {
                downloadTask.onCancelled();
            }
        }

    }


    /**
     * A second task for the same group and message replaces the first in the map.
     */
    public static void put(String group, String msg,
                           ShareUploadTask downloadTask) {
        HashMap<String, ShareUploadTask> temp;
        if (uploadTasks.containsKey(group)) {
            temp = uploadTasks.get(group);
            temp.put(msg, downloadTask);
        } else {
            temp = new HashMap<String, ShareUploadTask>();
            temp.put(msg, downloadTask);
            uploadTasks.put(group, temp);
        }
    }

    public static ShareUploadTask get(String group, String msg) {
        HashMap<String, ShareUploadTask> temp;
        temp = uploadTasks.get(group);
        if (temp != null) {
            return temp.get(msg);
        }

        return null;
    }

    public static boolean checkUploadTask(String group) {
        return uploadTasks.containsKey(group);
    }


    public static String getCurrentMsg() {
        return currentMsg;
    }

    public ShareUploadTask(Context context, int chatType,
                           Bundle bundle, String filename, String msg,
                           String group, long length) {

        this.mContext = context;
        mChatType = chatType;
        mBundle = bundle;
        filenameString = filename;
        msgString = msg;
        this.group = group;
        this.mLength = length;

        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        Intent i = new Intent(mContext, ChatRoomActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(mBundle);
        // Every task uses request code 0 with FLAG_UPDATE_CURRENT, so the latest task's bundle
        // replaces the extras of the shared pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentText("上传")
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
    }

    @Override
    protected void onProgressUpdate(UploadProgressEntity... values) {
        HandlerManager.getInstance().notifyAsync(
                503, values[0]);
        // Treated as a percentage, matching the maximum of 100 given to setProgress.
        int progress = values[0].progress;
        mBuilder.setContentText("");
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
        mBuilder.setProgress(100, progress, false);
        // Every task posts under the same notification id 111, so concurrent uploads share one
        // notification.
        mNotifyManager.notify(111, mBuilder.build());
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // The flag makes doInBackground and the progress callback stop at their next check;
        // setCancel asks FileUpload itself to stop.
        interrupt = true;
        if (fileUpload != null) {
            fileUpload.setCancel();
        }

        mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        mBuilder.setContentText("已暂停").setProgress(0, 0, false);
        mNotifyManager.notify(111, mBuilder.build());
        HandlerManager.getInstance().notifyAsync(
                504, msgString);
        remove(group, msgString);
    }

    @Override
    protected finishInfo doInBackground(
            UploadFileInfo... params) {
        // Returns null if the task was cancelled before it started; onPostExecute ignores a null
        // result.
        if (interrupt) {
            return null;
        }
        currentMsg = msgString;
        HandlerManager.getInstance().notifyAsync(
                502, new String[]{msgString, filenameString});
        mBuilder.setContentTitle(filenameString);
        final UploadFileInfo item = params[0];

        File file = new File(item.pathString);
        fileUpload = new FileUpload(mContext, new FileUpload.UpdateProgress() {

            @Override
            public void pubProgress(double curLength) {
                if (interrupt) {
                    return;
                }
                UploadProgressEntity value = new UploadProgressEntity();
                value.msgString = item.msgString;
                value.progress = (int) curLength;
                // Publishes only when the integer percentage changes; for example, 41.2 and then
                // 41.7 both become 41 and produce one update.
                if (tempProgress != value.progress) {
                    tempProgress = value.progress;
                    publishProgress(value);
                }

                // Marks the message with status 2 as soon as 100% is reported, before uploadFile
                // returns.
                if (curLength == 100) {//100%直接更新状态。
                    IMDataUtil.updateMsgStatus(item.msgString, 2);
                }
            }
        });

        if (interrupt) {
            return null;
        }
        fileUpload.setOnCancel(new FileUpload.OnCancel() {

            @Override
            public void cancel() {
                HandlerManager.getInstance().notifyAsync(
                        504, msgString);
            }
        });
        retry = 0;
        // Lets FileUpload reset the retry counter to zero, which gives the loop below a fresh set
        // of five attempts.
        fileUpload.setReset(new FileUpload.Reset() {

            @Override
            public void resetRetry() {

                retry = 0;
            }
        });

        boolean isUpload = false;
        boolean noConnect = false;
        finishInfo info = new finishInfo();
        // Up to five attempts. A return from uploadFile, whether true or false, ends the loop. Any
        // other exception sleeps 5 s and counts one try. After the fifth failure the counter
        // reaches 5, the status is set to 3 and the loop exits.
        while (retry < 5) {

            try {
                if (interrupt) {
                    return null;
                }
                isUpload = fileUpload.uploadFile(file, item,
                        mChatType, mLength);
                info.error = 0;
                break;

            } catch (Exception e) {
                // A ConnectException sets the counter straight to 5, so there is no sleep and no
                // further attempt.
                if (e instanceof ConnectException) {
                    noConnect = true;
                    retry = 5;
                }
                if (retry < 5) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    retry++;
                }
                if (retry == 5) {
                    IMDataUtil.updateMsgStatus(item.msgString, 3);
                }
            }
        }
        // Outcome codes: 0 means success or interrupted, 2 means no connection, and 1 means
        // uploadFile returned false or every attempt failed. The failure cases also set the
        // message status to 3.
        if (interrupt) {
            info.error = 0;
        } else if (noConnect) {
            info.error = 2;
            IMDataUtil.updateMsgStatus(item.msgString, 3);
        } else if (!isUpload) {
            IMDataUtil.updateMsgStatus(item.msgString, 3);
            info.error = 1;
        }
        info.resultString = item.pathString;
        return info;
    }

    @Override
    protected void onPostExecute(finishInfo result) {
        // Null means cancelled before or during the upload; onCancelled already removed the task
        // and updated the notification.
        if (result == null) {
            return;
        }
        if (result.error == 1) {
            Toast.makeText(mContext, "服务器拒绝上传该文件", Toast.LENGTH_SHORT).show();
        } else if (result.error == 2) {
            Toast.makeText(mContext, "网络连接不可用", Toast.LENGTH_SHORT).show();
        } else if (result.error == 0 && !interrupt) {
            HandlerManager.getInstance().notifyAsync(
                    505, msgString);
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
            mBuilder.setContentText("上传完成").setProgress(0, 0, false);
            mNotifyManager.notify(111, mBuilder.build());
        }

        remove(group, msgString);
        String pathString = result.resultString;
        // Drops the finished file's path from the shared list, whatever the result.
        if (pathsList.contains(pathString)) {
            pathsList.remove(pathString);
        }
    }

    /**
     * The error code and uploaded path handed from doInBackground to onPostExecute.
     */
    class finishInfo {
        int error;
        String resultString;
    }

}
