/*
 * Reports a request's parsed JSON result, its Volley error, or a failure raised before the request
 * is queued.
 */
package com.ixbenex.cloudphone.net.base;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface INetJSONObjectCallback {
	/**
	 * <br>功能详细描述:请求完成回调
	 * @param response
	 */
	public void onComplete(JSONObject response);
	public void onError(VolleyError e);

	public void onFailed();
}
