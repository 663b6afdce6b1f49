/*
 * Queues workgroup lookups against the JSON endpoint: the groups and members for a company and
 * phone number, and the details of one group. getGroupAndMember encrypts its JSON parameters into
 * the query string of a JsonObjectRequest. getGroupInfo appends groupid unchanged to a
 * JsonCryptObjectRequest that has no body override. Both use the tag "IM_workgroup" and report to
 * the optional callback.
 */
package com.ixbenex.cloudphone.net.im;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixbenex.cloudphone.net.JsonCryptObjectRequest;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkgroupRequestManager {

	public static void getGroupAndMember(String companycode, String mobilephone,
			final INetJSONObjectCallback callback) {
		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("companycode", companycode);
			jsonStr.put("mobilephone", mobilephone);
			String json = jsonStr.toString();
			MD5_OA md5 = new MD5_OA();

			StringBuffer param = new StringBuffer();
			param.append("?action=GroupAndMember");
			param.append("&gAndmParameters="
					+ md5.setFromBASE64(md5.encrypt(json, "")));

			// The empty anonymous subclass overrides nothing, so this request behaves as a plain
			// JsonObjectRequest.
			JsonObjectRequest sendMessageReplyRequest = new JsonObjectRequest(
					Request.Method.POST,
					ServerUrlUtil.getJsonUrl() + param.toString(),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject result) {
							if (callback != null) {
								callback.onComplete(result);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null) {
								callback.onError(error);
							}
						}
					}) {
			};

			RequestManager.addRequest(sendMessageReplyRequest, "IM_workgroup");
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}
	}

	/**
	 * No JSON is built, so there is no JSONException path and onFailed is never called; a null
	 * groupid is appended as the text "null".
	 */
	public static void getGroupInfo(String groupid, final INetJSONObjectCallback callback) {
		StringBuffer param = new StringBuffer();
		param.append("?action=getGroupInfo");
		param.append("&groupid=" + groupid);

		JsonCryptObjectRequest sendMessageReplyRequest = new JsonCryptObjectRequest(
				Request.Method.POST,
				ServerUrlUtil.getJsonUrl() + param.toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						if (callback != null) {
							callback.onComplete(result);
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

		RequestManager.addRequest(sendMessageReplyRequest, "IM_workgroup");
	}

}
