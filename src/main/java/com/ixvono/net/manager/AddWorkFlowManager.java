/*
 * Posts a caller-supplied body to a caller-supplied URL and maps the JSON reply onto one callback
 * method. A reply with resultCode 0 reaches onComplete with its dataMap object, any other code
 * reaches onFailed with errMsg, and unreadable fields or a Volley error reach onError.
 */
package com.ixvono.net.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvono.net.base.INetJSONObjectCallback;
import com.ixvono.net.base.JsonCryptObjectRequest;
import com.ixvono.net.base.ResultCode;
import com.ixvono.utils.StringUtil;
import com.ixbenex.cloudphone.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkFlowManager {

	/**
	 * 发起申请
	 * @param url
	 * @param body
	 * @param callback
	 */
	public static void addApplyFlow(String url, String body, final INetJSONObjectCallback callback) {
		// Prepared before the listeners are built and held final so the anonymous getBody override
		// can capture it.
		final String reqBody = StringUtil.getRequestBody(body);
		JsonCryptObjectRequest jsonRequest = new JsonCryptObjectRequest(Request.Method.POST,
				url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jResult) {
				try {
					int resultCode = jResult.getInt("resultCode");				
					if (resultCode == ResultCode.SUCCESS_0) {
						//成功
						if (null != callback) {
							// If dataMap is absent, getJSONObject throws and the caller gets
							// onError instead of onComplete.
							callback.onComplete(jResult, jResult.getJSONObject("dataMap"));
						}
					} else {
						// A failure reply without errMsg also ends in onError rather than
						// onFailed.
						String errMsg = jResult.getString("errMsg");
						//访问失败
						if (null != callback) {
							callback.onFailed(jResult, errMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (null != callback) {
						callback.onError(e);
					}
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (null != callback) {
					callback.onError(error);
				}
			}}) {
            @Override
            public byte[] getBody() {
                return reqBody.getBytes();
            }
        };
        
        RequestManager.addRequest(jsonRequest, url);
	}
}
