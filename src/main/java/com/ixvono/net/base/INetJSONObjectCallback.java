package com.ixvono.net.base;

import org.json.JSONObject;

/**
 * The managers call exactly one of these per request; onError also covers replies that cannot be
 * read.
 */
public interface INetJSONObjectCallback {
	/**
	 * 请求成功
	 * @param jResult 全部返回数据
	 * @param jObject dataMap数据
	 */
	void onComplete(JSONObject jResult, JSONObject jObject);
	
	/**
	 * 请求失败
	 * @param jResult
	 * @param msg
	 */
	void onFailed(JSONObject jResult, String msg);

	/**
	 * 请求连接失败
	 */
	void onError(Exception exception);
}
