/*
 * Runs downloads on a fixed thread pool that start or add creates lazily, keeping every pending
 * and running request in one list guarded by the queue's lock. Each task opens an HTTP connection,
 * appends to an existing destination file when the server answers 206, and streams the body in 8
 * KB chunks. Cancelling only sets a flag, which the worker checks before it starts and between
 * chunks. Every listener and notification callback is posted to a main-looper Handler, so
 * callbacks arrive in the order the worker posted them. A request leaves the list when its task
 * ends, after which query reports it as not found.
 */
package com.ixbenex.cloudphone.download;

import android.os.Handler;
import android.os.Looper;

import com.ixbenex.cloudphone.util.DownLoadNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载队列：按加入顺序用 HTTP GET 下载，线程数由构造参数决定（默认1个）。
 * 回调和通知都在主线程发出。stop 取消所有任务但队列仍可用，release 还会结束线程。
 */
public class DownloadRequestQueue {

    private static final int DEFAULT_THREAD_POOL_SIZE = 1;

    /**
     * Fixed at construction; start uses it each time it rebuilds the pool after release.
     */
    private final int mThreadPoolSize;
    /**
     * Null until start or add, and null again after release; every access is under the queue's
     * lock.
     */
    private ExecutorService mExecutor;
    /** 等待中和下载中的任务 */
    private final List<DownloadRequest> mRequests = new ArrayList<DownloadRequest>();
    /**
     * Last id handed out; ids start at 1 and are not reused within one queue.
     */
    private int mSequence = 0;
    /**
     * Read per request at add time, so startWithNotify affects only requests added after it.
     */
    private DownLoadNotification mNotification;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker posts them.
     */
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    public DownloadRequestQueue() {
        this(DEFAULT_THREAD_POOL_SIZE);
    }

    public DownloadRequestQueue(int threadPoolSize) {
        mThreadPoolSize = threadPoolSize;
    }

    /**
     * Creates the pool only when none exists, so repeated calls have no effect.
     */
    public synchronized void start() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(mThreadPoolSize);
        }
    }

    public synchronized void startWithNotify(DownLoadNotification notification) {
        mNotification = notification;
        start();
    }

    /**
     * The id and status are set and the request is listed under the lock before submission, so
     * query and cancel can find it before a worker picks it up.
     */
    public synchronized int add(final DownloadRequest request) {
        start();
        final int downloadId = ++mSequence;
        request.mDownloadId = downloadId;
        request.mStatus = DownloadManager.STATUS_PENDING;
        mRequests.add(request);
        final DownLoadNotification notification = mNotification;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(request, notification);
            }
        });
        return downloadId;
    }

    /**
     * Returns 1 when a listed request with this id was flagged and 0 otherwise; the cancel
     * callback comes later from the worker, not from this method.
     */
    public synchronized int cancel(int downloadId) {
        for (DownloadRequest request : mRequests) {
            if (request.mDownloadId == downloadId) {
                request.mCancelled = true;
                return 1;
            }
        }
        return 0;
    }

    public synchronized int cancelByUniqueId(String uniqueId) {
        int count = 0;
        for (DownloadRequest request : mRequests) {
            // A null uniqueId matches nothing, so the count is 0.
            if (uniqueId != null && uniqueId.equals(request.getUniqueId())) {
                request.mCancelled = true;
                count++;
            }
        }
        return count;
    }

    public synchronized void cancelAll() {
        for (DownloadRequest request : mRequests) {
            request.mCancelled = true;
        }
    }

    /**
     * Pending until a worker starts it, running while it downloads, then STATUS_NOT_FOUND once the
     * task has removed it.
     */
    public synchronized int query(int downloadId) {
        for (DownloadRequest request : mRequests) {
            if (request.mDownloadId == downloadId) {
                return request.mStatus;
            }
        }
        return DownloadManager.STATUS_NOT_FOUND;
    }

    /**
     * Counts waiting and downloading requests together.
     */
    public synchronized int getRunningSize() {
        return mRequests.size();
    }

    /**
     * Unlike release, leaves the pool in place, so later add calls still run.
     */
    public void stop() {
        cancelAll();
    }

    /**
     * 取消所有任务并结束线程；之后再 start 会重新建立线程
     */
    public synchronized void release() {
        cancelAll();
        if (mExecutor != null) {
            // shutdown still runs tasks already submitted; each sees its cancel flag first and
            // reports a cancel instead of downloading.
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    /**
     * Synchronized because workers call it while other threads iterate the same list under this
     * lock.
     */
    private synchronized void remove(DownloadRequest request) {
        mRequests.remove(request);
    }

    private static HttpURLConnection openConnection(DownloadRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        // Both timeouts are 20 seconds; a stalled read ends in an IOException, which is reported
        // as a failure.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        return conn;
    }

    private void download(final DownloadRequest request, final DownLoadNotification notification) {
        final DownloadStatusListener listener = request.getDownloadListener();
        final int id = request.mDownloadId;
        // Cancelled before a worker reached it: this path returns before the try, so it removes
        // the request itself and reports the cancel without touching the network or the file.
        if (request.mCancelled) {
            remove(request);
            deliverCancel(listener, id, notification);
            return;
        }
        request.mStatus = DownloadManager.STATUS_RUNNING;
        // The start callback is posted before any progress post, and the handler keeps that order.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (notification != null) {
                    notification.notificationStart(request.getName());
                }
                if (listener != null) {
                    listener.onDownloadStart(id);
                }
            }
        });

        // Only the path part of the destination URI is used as the local file name.
        File dest = new File(request.getDestinationURI().getPath());
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // 目标文件已有部分内容时续传
            long downloaded = dest.exists() ? dest.length() : 0;
            conn = openConnection(request);
            if (downloaded > 0) {
                conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int code = conn.getResponseCode();
            // Only a resumed request retries, and only once, without a Range header.
            if (code == 416 && downloaded > 0) {
                // 续传范围无效（文件已完整或已变化）时重新完整下载
                conn.disconnect();
                conn = openConnection(request);
                code = conn.getResponseCode();
            }
            // Any 4xx or 5xx, including a second 416, is reported with the HTTP code and message;
            // the finally block still removes the request.
            if (code >= 400) {
                deliverFail(listener, id, code, conn.getResponseMessage(), notification);
                return;
            }
            // Only 206 appends; any other success rewrites the file from the start, and the byte
            // count restarts at 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                downloaded = 0;
            }
            long length = conn.getContentLength();
            // The content length of a 206 covers only the rest of the file, so the bytes already
            // on disk are added back; an unknown length gives -1, and progress then stays 0.
            // Example: 1,000 bytes on disk plus 3,000 remaining gives a total of 4,000.
            final long total = length < 0 ? -1 : length + downloaded;
            in = conn.getInputStream();
            out = new FileOutputStream(dest, append);
            byte[] buffer = new byte[8192];
            int lastProgress = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Checked before each write, so a cancel discards at most the chunk just read, and
                // the partial file is left for a later resume.
                if (request.mCancelled) {
                    deliverCancel(listener, id, notification);
                    return;
                }
                out.write(buffer, 0, len);
                downloaded += len;
                // Example: after another 1,000 bytes, downloaded is 2,000 of 4,000, so progress is
                // 50; the multiply is done in long before the divide.
                final int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                // Posts only when the percentage changes, so a download of known size posts at
                // most 101 progress callbacks whatever its byte count.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    final long done = downloaded;
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            if (notification != null) {
                                notification.notificationProgress(progress);
                            }
                            if (listener != null) {
                                listener.onProgress(id, total, done, progress);
                            }
                        }
                    });
                }
            }
            out.flush();
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    if (notification != null) {
                        notification.notificationFinish();
                    }
                    if (listener != null) {
                        listener.onDownloadComplete(id);
                    }
                }
            });
        } catch (IOException e) {
            // An I/O error after a cancel is reported as a cancel; otherwise it is a failure with
            // code -1 and the exception text.
            if (request.mCancelled) {
                deliverCancel(listener, id, notification);
            } else {
                deliverFail(listener, id, -1, e.toString(), notification);
            }
        } finally {
            // Runs on every exit from the try, so query reports STATUS_NOT_FOUND once the task
            // finishes, fails or is cancelled.
            remove(request);
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Notification first, then listener, both on the main thread; deliverFail below keeps the same
     * order.
     */
    private void deliverCancel(final DownloadStatusListener listener, final int id,
                               final DownLoadNotification notification) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (notification != null) {
                    notification.notificationCancel();
                }
                if (listener != null) {
                    listener.onDownloadCancel(id);
                }
            }
        });
    }

    private void deliverFail(final DownloadStatusListener listener, final int id, final int code,
                             final String msg, final DownLoadNotification notification) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (notification != null) {
                    notification.notificationFail();
                }
                if (listener != null) {
                    listener.onDownloadFailed(id, code, msg);
                }
            }
        });
    }
}
