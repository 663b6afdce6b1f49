package com.ixbenex.cloudphone.download;

/**
 * Callbacks for one or more download tasks. Each call carries the task's downloadId so that a
 * single listener can tell downloads apart. Progress is given as a percentage of totalBytes.
 */
public interface DownloadStatusListener {
    /**
     * 当开始下载时调用
     *
     * @param downloadId
     * 当前下载任务的downloadId，方便区分不同下载，可以不处理
     */
    void onDownloadStart(int downloadId);

    /**
     * 下载进度发生变化时调用
     *
     * @param downloadId
     * 当前下载任务的downloadId，方便区分不同下载，可以不处理
     * @param totalBytes
     * 文件总长度
     * @param downloadedBytes
     * 已下载的数据长度
     * @param progress
     * 下载进度的百分比
     */
    void onProgress(int downloadId, long totalBytes, long downloadedBytes,
                    int progress);

    /**
     * 下载完成时调用
     *
     * @param downloadId
     * 当前下载任务的downloadId，方便区分不同下载，可以不处理
     */
    void onDownloadComplete(int downloadId);

    /**
     * 下载失败时调用
     *
     * @param downloadId
     * 当前下载任务的downloadId，方便区分不同下载，可以不处理
     * @param errorCode
     * 下载失败时的错误码，
     * @param errorMsg
     * 下载失败时的错误信息
     */
    void onDownloadFailed(int downloadId, int errorCode, String errorMsg);

    /**
     * 下载被取消时调用
     * @param downloadId
     */
    void onDownloadCancel(int downloadId);
}
