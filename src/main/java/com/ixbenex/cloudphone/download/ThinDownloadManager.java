/*
 * Routes download requests to DownloadRequestQueue instances: one default queue, used by the
 * downloadId-based methods, and a map of per-procId queues built on demand by add and
 * addWithNotify. The default queue is created and started only by the constructor that takes a
 * pool size, so the shared instance from getInstance has no default queue. Only the per-procId
 * methods can be used with that shared instance. Every read or change of the map happens while
 * holding the map's own lock.
 */
package com.ixbenex.cloudphone.download;

import com.ixbenex.cloudphone.util.DownLoadNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DownloadRequest 下载任务队列
 */
public class ThinDownloadManager implements DownloadManager {

    /**
     * Default queue, set only by the pool-size constructor and cleared by release().
     */
    private DownloadRequestQueue mRequestQueue;
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile ThinDownloadManager Instance = null;
    /**
     * Per-procId queues, guarded by synchronizing on this map itself; entries stay until
     * releaseAll.
     */
    private HashMap<String, DownloadRequestQueue> mRequestQueueHashMap = new HashMap<String, DownloadRequestQueue>();


    /**
     * 单例获取，双检锁，保证安全
     *
     * @return ThinDownloadManager
     */
    public static ThinDownloadManager getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each building one.
        if (Instance == null) {
            synchronized (ThinDownloadManager.class) {
                if (Instance == null) {
                    Instance = new ThinDownloadManager();
                }
            }
        }
        return Instance;
    }


    public ThinDownloadManager() {
    }

    public ThinDownloadManager(int threadPoolSize) {
        mRequestQueue = new DownloadRequestQueue(threadPoolSize);
        // Started at once so that requests added later get processed.
        mRequestQueue.start();
    }

    /**
     * add 加入任务队列
     *
     * @param request 下载请求
     * @return int
     */
    @Override
    public int add(DownloadRequest request) throws IllegalArgumentException {
        if (request == null) {
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        }
        return mRequestQueue.add(request);
    }

    public int add(String procId, DownloadRequest request) throws IllegalArgumentException {
        if (request == null) {
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        }
        DownloadRequestQueue requestQueue;
        // Lookup-or-create runs under one lock so two callers with the same new procId end up
        // sharing a single queue.
        synchronized (mRequestQueueHashMap) {
            if (mRequestQueueHashMap.containsKey(procId)) {
                requestQueue = mRequestQueueHashMap.get(procId);
            } else {
                requestQueue = new DownloadRequestQueue();
                mRequestQueueHashMap.put(procId, requestQueue);
            }
        }
        // start is called on every add, whether the queue was just created or already existed, and
        // outside the map lock.
        requestQueue.start();
        return requestQueue.add(request);
    }

    public int addWithNotify(String procId, DownloadRequest request, DownLoadNotification downLoadNotification) throws IllegalArgumentException {
        if (request == null) {
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        }
        DownloadRequestQueue requestQueue;
        synchronized (mRequestQueueHashMap) {
            if (mRequestQueueHashMap.containsKey(procId)) {
                requestQueue = mRequestQueueHashMap.get(procId);
            } else {
                requestQueue = new DownloadRequestQueue();
                mRequestQueueHashMap.put(procId, requestQueue);
            }
        }
        // Same as add(procId, request), except the queue is started with the given notification.
        requestQueue.startWithNotify(downLoadNotification);
        return requestQueue.add(request);
    }

    /**
     * 取消任务
     *
     * @param downloadId 下载id
     */
    @Override
    public int cancel(int downloadId) {
        return mRequestQueue.cancel(downloadId);
    }


    public int cancelByUniqueId(String procId, String uniqueId) {
        DownloadRequestQueue requestQueue;
        synchronized (mRequestQueueHashMap) {
            requestQueue = mRequestQueueHashMap.get(procId);
        }
        if (requestQueue == null) {
            // An unknown procId cancels nothing and reports 0.
            return 0;
        } else {
            return requestQueue.cancelByUniqueId(uniqueId);
        }
    }

    /**
     * 取消所有任务
     */
    @Override
    public void cancelAll() {
        mRequestQueue.cancelAll();
    }

    /**
     * 查看任务状态
     *
     * @param downloadId 任务id
     * @return int
     */
    @Override
    public int query(int downloadId) {
        return mRequestQueue.query(downloadId);
    }

    public boolean queryIsRunning(String procId) {
        synchronized (mRequestQueueHashMap) {
            if (mRequestQueueHashMap.containsKey(procId)) {
                DownloadRequestQueue requestQueue = mRequestQueueHashMap.get(procId);
                // A procId counts as running only while its queue reports at least one running
                // request; an unknown procId gives false.
                return requestQueue.getRunningSize() > 0;
            }
        }
        return false;
    }

    public void stop(String procId){
        synchronized (mRequestQueueHashMap) {
            if (mRequestQueueHashMap.containsKey(procId)) {
                DownloadRequestQueue requestQueue = mRequestQueueHashMap.get(procId);
                // The stopped queue stays in the map, so a later add with this procId reuses it
                // and calls start on it again.
                requestQueue.stop();
            }
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        if (mRequestQueue != null) {
            mRequestQueue.release();
            // Cleared so that a second release does nothing.
            mRequestQueue = null;
        }
    }

    public void release(String procId) {
        synchronized (mRequestQueueHashMap) {
            DownloadRequestQueue requestQueue = mRequestQueueHashMap.get(procId);
            if (requestQueue != null) {
                // The queue is released but stays mapped; only releaseAll removes entries.
                requestQueue.release();
            }
        }
    }

    public void releaseAll(){
        synchronized (mRequestQueueHashMap){
            Iterator<Map.Entry<String, DownloadRequestQueue>> iter = mRequestQueueHashMap.entrySet().iterator();
            // Keys are copied first because removing from the map while iterating its entrySet
            // would throw ConcurrentModificationException.
            List<String> keysList = new ArrayList<>();
            while (iter.hasNext()) {
                Map.Entry<String, DownloadRequestQueue> entry = iter.next();
                String key = entry.getKey();
                keysList.add(key);
            }

            for (int i =0 ; i< keysList.size() ; i ++) {
                DownloadRequestQueue val = mRequestQueueHashMap.remove(keysList.get(i));
                val.release();
            }
        }
    }

}
