/*
 * Two static methods post a prepared body to fixed URLs, one to Constants.CANCLE_FLOW_URL and one
 * to Constants.REJECT_APPLY_URL, and share the same reply handling. Each reply is classified by
 * its integer resultCode: 0 calls onComplete with a null second argument, any other value calls
 * onFailed with errMsg, and a JSONException or VolleyError calls onError. Every callback call is
 * skipped when callback is null, so passing null sends the request but discards the outcome.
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
import com.ixbenex.cloudphone.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelFlowManager {
	/**
	 * Returns without a result; the outcome reaches the caller only through callback.
	 */
	public static void cancelFlow(String body, final INetJSONObjectCallback callback) {
		final String reqBody = StringUtil.getRequestBody(body);
		JsonCryptObjectRequest jsonRequest = new JsonCryptObjectRequest(Request.Method.POST,
				Constants.CANCLE_FLOW_URL, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jResult) {
				try {
					int resultCode = jResult.getInt("resultCode");				
					if (resultCode == ResultCode.SUCCESS_0) {
						//成功
						if (null != callback) {
							callback.onComplete(jResult, null);
						}
					} else {
						String errMsg = jResult.getString("errMsg");
						//访问失败
						if (null != callback) {
							callback.onFailed(jResult, errMsg);
						}
					}
				} catch (JSONException e) {
					// Covers a reply lacking resultCode, or a non-zero reply lacking errMsg; the
					// stack trace is printed and then onError receives the JSONException.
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
        
        RequestManager.addRequest(jsonRequest, Constants.CANCLE_FLOW_URL);
	}
	
	/**
	 * Same flow as cancelFlow, differing only in the URL the request is built with.
	 */
	public static void rejectApply(String body, final INetJSONObjectCallback callback) {
		final String reqBody = StringUtil.getRequestBody(body);
		JsonCryptObjectRequest jsonRequest = new JsonCryptObjectRequest(Request.Method.POST,
				Constants.REJECT_APPLY_URL, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jResult) {
				try {
					int resultCode = jResult.getInt("resultCode");				
					if (resultCode == ResultCode.SUCCESS_0) {
						//成功
						if (null != callback) {
							callback.onComplete(jResult, null);
						}
					} else {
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
        
        RequestManager.addRequest(jsonRequest, Constants.CANCLE_FLOW_URL);
	}
}
