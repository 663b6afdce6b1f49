/*
 * Uploads one chat attachment per task in the background, on Utilities.UPLOAD_EXECUTOR rather than
 * AsyncTask's default executor. start registers the task in a static map keyed by the message
 * string so that cancelUpload can find and stop it, and onPostExecute unregisters it.
 * doInBackground prepares the file according to its type and builds a FileUpload whose progress
 * callback publishes updates. It then runs a retrying upload loop. Through IMDataUtil, message
 * status 2 is written at 100 percent and status 3 on failure.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.elravo.audioconverter.AudioContainerType;
import com.elravo.audioconverter.AudioConverterEngine;
import com.elravo.audioconverter.AudioConverterHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.sync.FileUpload;

import java.io.File;
import java.net.ConnectException;
import java.util.HashMap;

public class FileUploadTask extends AsyncTask<UploadFileInfo, UploadProgressEntity, String> {

    /**
     * Keyed by msgString. A second task with the same key replaces the earlier entry. A finished
     * task removes its own entry.
     */
    private static HashMap<String, FileUploadTask> fileUploads = new HashMap<String, FileUploadTask>();
    /**
     * volatile because setCancel may run on a different thread from doInBackground, which assigns
     * this field; interrupt is volatile for the same reason.
     */
    private volatile FileUpload mFileUpload;
    private Context mContext;
    private int mChatType;
    private FileType mFileType;
    /**
     * Counts failed attempts in upload, which stops at 5. FileUpload's Reset callback can set it
     * back to 0, which grants another five attempts.
     */
    private int retry = 0;
    private String local_path = "";
    private volatile boolean interrupt = false;

    public static void cancelUpload(String msg) {
        FileUploadTask fileUpload = fileUploads.get(msg);
        if (fileUpload != null) {
            fileUpload.setCancel();
        }
    }

    /**
     * Sets the flag before touching mFileUpload. doInBackground checks the flag at its start and
     * again after creating the upload object, so a cancel that arrives before the object exists
     * still reaches it.
     */
    private void setCancel() {
        interrupt = true;
        if (mFileUpload != null) {
            mFileUpload.setCancel();
        }
    }

    public FileUploadTask(Context context, int chattype, FileType fileType) {
        mContext = context;
        mChatType = chattype;
        mFileType = fileType;
    }

    public void start(UploadFileInfo uploadFileInfo) {
        fileUploads.put(uploadFileInfo.msgString, this);
        executeOnExecutor(Utilities.UPLOAD_EXECUTOR, uploadFileInfo);
    }

    @Override
    protected void onProgressUpdate(UploadProgressEntity... values) {
        // Audio uploads publish no progress event; for the other types, the first entity goes out
        // as message 506.
        if (mFileType != FileType.AUDIO) {
            HandlerManager.getInstance().notifyAsync(506, values[0]);
        }
    }

    public static enum FileType {
        CARMER, PICTURE, AUDIO
    }

    @Override
    protected String doInBackground(final UploadFileInfo... params) {
        if (interrupt) {
            return null;
        }
        String yasuoPath = "";
        final UploadFileInfo item = params[0];
        local_path = item.pathString;
        File file = null;
        if (mFileType == FileType.CARMER) {
            local_path = BitmapUtil.getRoatePicPath(mContext, local_path);
            file = new File(local_path);
            // Size in KB: a 400 KB file gives 409600 / 1024 = 400, which is over 300, so the
            // returned path is empty. At 300 KB or less, the rotated path itself is returned.
            // Either way, the rotated file is the one uploaded.
            if (((float) file.length()) * 1.0f / (1024.0f) > 300) {
                yasuoPath = "";
            } else {
                yasuoPath = local_path;
            }
        } else if (mFileType == FileType.PICTURE) {
            if (!TextUtils.isEmpty(local_path)) {
                File file_local = new File(local_path);
                if (file_local != null && file_local.exists() && file_local.isFile()) {
                    final String IMAGE_PHOTO_NAME = local_path.substring(local_path.lastIndexOf("/") + 1,
                            local_path.length());
                    try {
                        // Writes a sampled copy, with 1280 and 1280 as the size arguments, to the
                        // saved cache_file_path plus the original file name, and uploads that
                        // copy. On OutOfMemoryError it falls back to the original file and empties
                        // both ImageLoader caches.
                        yasuoPath = BitmapUtil.decodeSampledBitmapFromResource(1280, 1280, local_path,
                                PreferencesManager.getInstance(mContext).getLoginInfo(
                                        "cache_file_path", "")
                                        + File.separator + IMAGE_PHOTO_NAME);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        yasuoPath = local_path;
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                    }
                    file = new File(yasuoPath);
                } else {// 由于本地文件找不到, 导致图片发送失败
                    Log.d("", "photoLocalPath is not a effical file");
                }
            }
        } else if (mFileType == FileType.AUDIO) {
            file = new File(local_path);
        }
        mFileUpload = new FileUpload(mContext, new FileUpload.UpdateProgress() {
            @Override
            public void pubProgress(double l) {
                UploadProgressEntity uProgressEntity = new UploadProgressEntity();
                uProgressEntity.msgString = item.msgString;
                // The cast truncates, so 99.7 is reported as 99. The message status moves to 2
                // only when the reported value is exactly 100.0.
                uProgressEntity.progress = (int) l;
                publishProgress(uProgressEntity);

                if (l == 100.0) {
                    IMDataUtil.updateMsgStatus(item.msgString, 2);
                }
            }
        });

        retry = 0;

        mFileUpload.setReset(new FileUpload.Reset() {
            @Override
            public void resetRetry() {
                retry = 0;
            }
        });

        if (interrupt) {
            mFileUpload.setCancel();
        }

        // 类型4的文件先转换为AMR再上传
        if (item.fileType == 4) {
            // The upload runs inside the conversion callback with the converted file, using the
            // same FileUpload and the same retry counter.
            AudioConverterEngine _audioConverterEngine = AudioConverterEngine.getInstance();
            _audioConverterEngine.audioConvert(file, AudioContainerType.AUDIO_AMR,
                    new AudioConverterHandler.IAudioConverterDataHandler() {
                public void onAudioConvertCompletion(Integer convertAudioProgress, Error exception, File converterAudioFile) {

                    upload(mFileUpload, converterAudioFile, item);
                }
            });
        } else {
            upload(mFileUpload, file, item);
        }

        // Returns the prepared path, which is empty for a large camera photo; onPostExecute does
        // not use it.
        return yasuoPath;
    }

    private void upload(FileUpload fileUpload, File file, UploadFileInfo item) {
        boolean uploadSuccess = false;

        // A ConnectException marks status 3 and ends the loop at once, without retrying. Any other
        // exception waits 5 seconds and retries, so five straight failures take about 25 seconds
        // of waiting before status 3. A normal return, true or false, ends the loop after that
        // single attempt.
        while (retry < 5) {
            try {
                uploadSuccess = fileUpload.uploadFile(file, item, mChatType, file.length());
            } catch (Exception e) {
                if (e instanceof ConnectException) {

                    IMDataUtil.updateMsgStatus(item.msgString, 3);
                } else {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    retry++;
                    if (retry == 5) {

                        IMDataUtil.updateMsgStatus(item.msgString, 3);

                    } else {
                        continue;
                    }
                }
            }
            break;
        }

        // Catches every path that ended without success, including a false return. After a
        // ConnectException or the fifth failure, status 3 is written a second time.
        if (!uploadSuccess) {

            IMDataUtil.updateMsgStatus(item.msgString, 3);
        }


    }

    @Override
    protected void onPostExecute(String result) {
        // values().remove scans for an entry whose value equals this task. With no equals
        // override, that means this very instance.
        fileUploads.values().remove(this);
    }

}
