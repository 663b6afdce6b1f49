/*
 * The same three outcomes as the JSON callback, but the success result is a String.
 */
package com.ixbenex.cloudphone.net.base;

import com.android.volley.VolleyError;

public interface INetStringCallback {
	/**
	 * <br>功能详细描述:请求完成回调
	 * @param response
	 */
	public void onComplete(String response);
	public void onError(VolleyError e);
	public void onFailed();
}
