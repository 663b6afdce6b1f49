/*
 * Keeps one static Volley RequestQueue for the whole process, so init must run first:
 * getRequestQueue throws until then, and addRequest and cancelAll use the field directly. init
 * builds the queue over a 16 MB disk cache and a HurlStack network, then starts it. The tags that
 * addRequest sets let cancelAll drop a whole group of requests at once.
 */
package com.ixbenex.cloudphone.net;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * <br>功能简述:Volley管理类
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;
	private RequestManager() {}
	
	/**
	 * volley初始化
	 * <br>功能详细描述:在cachePath下创建volley缓存目录并启动请求队列
	 * @param context
	 * @param cachePath
	 */
	public static void init(Context context,String cachePath){
		File cacheDir = new File(cachePath+"/"+"volley");
        if(!cacheDir.exists()) {
            // mkdir creates only the last folder, so cachePath itself must already exist; its
            // boolean result is not checked.
            cacheDir.mkdir();
        }
        DiskBasedCache cache = new DiskBasedCache(cacheDir, 16*1024*1024);
        Network network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network); 
		mRequestQueue.start();
	}
	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}
	/**
	 * 添加到请求队列
	 * @param request
	 * @param tag
	 */
	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
	}
	
	/**
	 * 取消
	 * @param tag
	 */
	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}
}
