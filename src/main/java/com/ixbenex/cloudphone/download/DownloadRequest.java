/*
 * Carries one download's source, destination, labels and listener, plus an id, status and cancel
 * flag that only the queue in this package writes.
 */
package com.ixbenex.cloudphone.download;

import android.net.Uri;

/**
 * 一个下载任务：源地址、本地目标路径和状态回调。setter 返回自身，便于链式构造。
 * 目标文件已存在时接着它的长度续传(Range)。
 */
public class DownloadRequest {

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    private Uri mUri;
    /**
     * The queue uses only its path; an existing file there makes the download resume from that
     * file's length.
     */
    private Uri mDestinationURI;
    private String mName;
    private String mUniqueId;
    private Priority mPriority = Priority.NORMAL;
    private DownloadStatusListener mListener;

    /** 由 DownloadRequestQueue.add 分配 */
    int mDownloadId;
    /**
     * Reset to pending by add and set to running when a worker starts it.
     */
    int mStatus = DownloadManager.STATUS_PENDING;
    /**
     * Volatile because cancel sets it under the queue's lock while the worker reads it between
     * chunks without that lock.
     */
    volatile boolean mCancelled = false;

    public DownloadRequest(Uri uri) {
        mUri = uri;
    }

    public DownloadRequest setName(String name) {
        mName = name;
        return this;
    }

    public DownloadRequest setUniqueId(String uniqueId) {
        mUniqueId = uniqueId;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        mDestinationURI = destinationURI;
        return this;
    }

    /** 只记录，队列按加入顺序执行 */
    public DownloadRequest setPriority(Priority priority) {
        mPriority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        mListener = listener;
        return this;
    }

    Uri getUri() {
        return mUri;
    }

    Uri getDestinationURI() {
        return mDestinationURI;
    }

    String getName() {
        return mName;
    }

    String getUniqueId() {
        return mUniqueId;
    }

    DownloadStatusListener getDownloadListener() {
        return mListener;
    }
}
