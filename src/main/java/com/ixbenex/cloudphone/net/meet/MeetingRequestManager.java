/*
 * Runs three meeting lookups against the endpoint from ServerUrlUtil.getJsonUrl(), each chosen by
 * its action query value and keyed by a user id or a meeting id. Each method wraps its one id in a
 * JSON object, passes the JSON text through MD5_OA's encrypt and then setFromBASE64, and appends
 * the result to the query. The requests are POSTs queued through RequestManager.addRequest with
 * "Meet". A JSON reply reaches onComplete, a Volley error reaches onError, and a failure to build
 * the JSON reaches onFailed.
 */
package com.ixbenex.cloudphone.net.meet;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRequestManager {
	


	/**
	 * 获取新会议
	 * @param userId
	 * @param callback
	 */
	public static void getNoStartOrStartMeeting(String userId, final INetJSONObjectCallback callback) {

		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("userid", userId);
			String vinfo = jsonStr.toString();

			MD5_OA md5 = new MD5_OA();
			StringBuffer param = new StringBuffer();
			param.append("?action=getNoStartOrStartMeeting");
			// The JSON text, such as {"userid":"42"} for id "42", is encrypted and then passed
			// through setFromBASE64, and the result is appended without URL encoding.
			param.append("&gnosmParameters=" + md5.setFromBASE64(md5.encrypt(vinfo, "")));

			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, ServerUrlUtil.getJsonUrl() + param,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject json) {
							// A null callback is allowed, and both the reply and any error are
							// then dropped.
							if (callback != null) {
								callback.onComplete(json);
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null) {
								callback.onError(error);
							}
						}
					});
			
			// Timeout is 60000 ms with one retry and a multiplier of 1.0; Volley grows the timeout
			// by itself times the multiplier, so the retry waits 60000 + 60000 × 1.0 = 120000 ms.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
	                60*1000, 1, 1.0f));

			RequestManager.addRequest(jsObjRequest, "Meet");

		} catch (JSONException e) {
			e.printStackTrace();

			// Only building the JSON can fail here, so no request is queued and onFailed is called
			// in place of onError.
			if (callback != null) {
				callback.onFailed();
			}

		}
	}
	
	/**
	 * 获取会议详情
	 * @param meetingid
	 * @param callback
	 */
	public static void getMeetingDetail(String meetingid, final INetJSONObjectCallback callback) {
		
		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("meetingid", meetingid);
			String vinfo = jsonStr.toString();

			MD5_OA md5 = new MD5_OA();
			StringBuffer param = new StringBuffer();
			param.append("?action=getMeetingDetail");
			// This action reuses the parameter name gnosmParameters, the same one
			// getNoStartOrStartMeeting sends; only the action value tells the two requests apart.
			param.append("&gnosmParameters=" + md5.setFromBASE64(md5.encrypt(vinfo, "")));

			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, ServerUrlUtil.getJsonUrl() + param,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject json) {
							if (callback != null) {
								callback.onComplete(json);
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null) {
								callback.onError(error);
							}
						}
					});
			
			

			// Unlike getNoStartOrStartMeeting, no retry policy is set on this request here.
			RequestManager.addRequest(jsObjRequest, "Meet");

		} catch (JSONException e) {
			e.printStackTrace();

			if (callback != null) {
				callback.onFailed();
			}

		}
	}
	
	/**
	 * 获取历史会议成员
	 * @param meetingid
	 * @param callback
	 */
	public static void getHistoryMeetingMember(String meetingid, final INetJSONObjectCallback callback) {
		
		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("meetingid", meetingid);
			String vinfo = jsonStr.toString();

			MD5_OA md5 = new MD5_OA();
			StringBuffer param = new StringBuffer();
			param.append("?action=getHistoryMeetingMember");
			// This action has its own parameter name, while its JSON has the same meetingid shape
			// as getMeetingDetail.
			param.append("&ghmmParameters=" + md5.setFromBASE64(md5.encrypt(vinfo, "")));

			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, ServerUrlUtil.getJsonUrl() + param,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject json) {
							if (callback != null) {
								callback.onComplete(json);
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null) {
								callback.onError(error);
							}
						}
					});
			
			

			// No retry policy is set here either, as in getMeetingDetail.
			RequestManager.addRequest(jsObjRequest, "Meet");

		} catch (JSONException e) {
			e.printStackTrace();

			if (callback != null) {
				callback.onFailed();
			}

		}
	}
}
