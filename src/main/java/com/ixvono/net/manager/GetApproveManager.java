/*
 * Four static methods each post a prepared body to a fixed URL from Constants and map the JSON
 * reply onto INetJSONObjectCallback. Every one passes the reply's dataMap object to onComplete
 * when resultCode is 0, passes errMsg to onFailed otherwise, and sends JSONException and
 * VolleyError to onError, skipping each call when callback is null. getApprover and getWorkFlow
 * log each reply and each error under TAG, while getApplyList and getFlowDetail log only errors.
 */
package com.ixvono.net.manager;

import android.util.Log;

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

public class GetApproveManager {
	
	/**
	 * Log tag shared by the logging calls in all four methods.
	 */
	private static String TAG = "GetApprovermanager";
	/**
	 * Posts body to Constants.GET_APPROVER_URL; on resultCode 0 the callback gets the full reply
	 * plus its dataMap object.
	 */
	public static void getApprover(String body, final INetJSONObjectCallback callback) {
		final String reqBody = StringUtil.getRequestBody(body);
		JsonCryptObjectRequest jsonRequest = new JsonCryptObjectRequest(Request.Method.POST,
				Constants.GET_APPROVER_URL, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jResult) {
				// Logs the full reply before parsing, so even replies that later fail to parse
				// appear in the log.
				Log.i(TAG, "onResponse: " + jResult.toString());
				try {
					int resultCode = jResult.getInt("resultCode");				
					if (resultCode == ResultCode.SUCCESS_0) {
						//成功
						if (null != callback) {
							// getJSONObject throws when dataMap is missing or not an object, which
							// sends the caller to onError rather than onComplete even though
							// resultCode was 0.
							callback.onComplete(jResult, jResult.getJSONObject("dataMap"));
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
				// String concatenation turns a null message into the text null, so this line does
				// not throw on an error without a message; callback still receives the whole error
				// object.
				Log.i(TAG, "onErrorResponse: " + error.getMessage());
				if (null != callback) {
					callback.onError(error);
				}
			}}) {
            @Override
            public byte[] getBody() {
                // Volley reads the POST payload from getBody, so this returns the text prepared
                // before the request was built rather than anything the superclass would produce.
                return reqBody.getBytes();
            }
        };
        
        RequestManager.addRequest(jsonRequest, Constants.GET_APPROVER_URL);
		
	}
	
	/**
	 * Same reply handling as getApprover, against Constants.GET_WORKFLOW_URL, including logging of
	 * successful replies.
	 */
	public static void getWorkFlow(String body, final INetJSONObjectCallback callback) {
		final String reqBody = StringUtil.getRequestBody(body);
		JsonCryptObjectRequest jsonRequest = new JsonCryptObjectRequest(Request.Method.POST,
				Constants.GET_WORKFLOW_URL, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jResult) {
				Log.i(TAG, "onResponse: " + jResult.toString());
				try {
					int resultCode = jResult.getInt("resultCode");				
					if (resultCode == ResultCode.SUCCESS_0) {
						//成功
						if (null != callback) {
							callback.onComplete(jResult, jResult.getJSONObject("dataMap"));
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
				Log.i(TAG, "onErrorResponse: " + error.getMessage());
				if (null != callback) {
					callback.onError(error);
				}
			}}) {
            @Override
            public byte[] getBody() {
                return reqBody.getBytes();
            }
        };
        
        RequestManager.addRequest(jsonRequest, Constants.GET_WORKFLOW_URL);
		
	}
	
	/**
	 * Posts to Constants.GET_APPLY_URL; unlike the first two methods it does not log successful
	 * replies, only Volley errors.
	 */
	public static void getApplyList(String body, final INetJSONObjectCallback callback) {
		final String reqBody = StringUtil.getRequestBody(body);
		JsonCryptObjectRequest jsonRequest = new JsonCryptObjectRequest(Request.Method.POST,
				Constants.GET_APPLY_URL, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jResult) {
				try {
					int resultCode = jResult.getInt("resultCode");				
					if (resultCode == ResultCode.SUCCESS_0) {
						//成功
						if (null != callback) {
							callback.onComplete(jResult, jResult.getJSONObject("dataMap"));
						}
					} else {
						String errMsg = jResult.getString("errMsg");
						//访问失败
						if (null != callback) {
							callback.onFailed(jResult, errMsg);
						}
					}
				} catch (JSONException e) {
					// A missing resultCode, errMsg or dataMap all end here, so onError covers both
					// transport failures and malformed replies.
					e.printStackTrace();
					if (null != callback) {
						callback.onError(e);
					}
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "onErrorResponse: " + error.getMessage());
				if (null != callback) {
					callback.onError(error);
				}
			}}) {
            @Override
            public byte[] getBody() {
                return reqBody.getBytes();
            }
        };
        
        RequestManager.addRequest(jsonRequest, Constants.GET_APPLY_URL);
		
	}
	
	/**
	 * Posts to Constants.GET_APPLY_RESULT_URL, a constant not named after flow detail, with the
	 * same dataMap handling as getApplyList.
	 */
	public static void getFlowDetail(String body, final INetJSONObjectCallback callback) {
		final String reqBody = StringUtil.getRequestBody(body);
		JsonCryptObjectRequest jsonRequest = new JsonCryptObjectRequest(Request.Method.POST,
				Constants.GET_APPLY_RESULT_URL, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jResult) {
				try {
					int resultCode = jResult.getInt("resultCode");				
					if (resultCode == ResultCode.SUCCESS_0) {
						//成功
						if (null != callback) {
							callback.onComplete(jResult, jResult.getJSONObject("dataMap"));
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
				Log.i(TAG, "onErrorResponse: " + error.getMessage());
				if (null != callback) {
					callback.onError(error);
				}
			}}) {
            @Override
            public byte[] getBody() {
                return reqBody.getBytes();
            }
        };
        
        // Each method passes its own request URL as the second argument to addRequest.
        RequestManager.addRequest(jsonRequest, Constants.GET_APPLY_RESULT_URL);
		
	}
}
