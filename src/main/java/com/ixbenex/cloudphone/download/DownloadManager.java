/*
 * Contract for a download queue: add returns an id that cancel and query take, and query answers
 * with one of the status constants.
 */
package com.ixbenex.cloudphone.download;

/**
 * 下载管理接口，ThinDownloadManager 实现
 */
public interface DownloadManager {

    /** 不在队列中 */
    int STATUS_NOT_FOUND = 0;
    /** 等待下载 */
    int STATUS_PENDING = 1;
    /** 正在下载 */
    int STATUS_RUNNING = 2;

    int add(DownloadRequest request) throws IllegalArgumentException;

    int cancel(int downloadId);

    void cancelAll();

    int query(int downloadId);

    void release();
}
