/*
 * Queues requests for a group's shared files: one page of the file list, and a file count. Both
 * put their arguments in a JSONObject, encrypt it with MD5_OA.encrypt and setFromBASE64, and
 * append it to the query string of a plain JsonObjectRequest tagged "IM_share". Results go to the
 * optional callback, and a JSONException calls onFailed without queueing.
 */
package com.ixbenex.cloudphone.net.im;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedFileRequestManager {

	/**
	 * Requests one page of the group's file list from the JSON endpoint, identified by groupid,
	 * pages and rowpage.
	 */
	public static void getGroupFile(String groupId, String pages,
			String rowpage, final INetJSONObjectCallback callback) {
		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("groupid", groupId);
			// Both values are sent as strings; String.valueOf turns a null argument into the text
			// "null" instead of dropping the key.
			jsonStr.put("pages", String.valueOf(pages));
			jsonStr.put("rowpage", String.valueOf(rowpage));
			String json = jsonStr.toString();
			MD5_OA md5 = new MD5_OA();

			StringBuffer param = new StringBuffer();
			param.append("?action=GroupFile");
			param.append("&gFileParameters="
					+ md5.setFromBASE64(md5.encrypt(json, "")));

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
					});

			RequestManager.addRequest(sendMessageReplyRequest, "IM_share");
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}
	}

	/**
	 * Deprecated variant that posts to a caller-given url, not ServerUrlUtil. It also prints the
	 * Volley error's stack trace before passing the error to the callback.
	 */
	@Deprecated
	public static void getGroupFileCounts(String groupId, final String url,
			final INetJSONObjectCallback callback) {
		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("groupid", groupId);
			String json = jsonStr.toString();
			MD5_OA md5 = new MD5_OA();

			StringBuffer param = new StringBuffer();
			param.append("?action=GroupFileCounts");
			param.append("&gFileCountsParameters="
					+ md5.setFromBASE64(md5.encrypt(json, "")));

			JsonObjectRequest sendMessageReplyRequest = new JsonObjectRequest(
					Request.Method.POST, url + param.toString(),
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
							error.printStackTrace();
							if (callback != null) {
								callback.onError(error);
							}
						}
					});

			RequestManager.addRequest(sendMessageReplyRequest, "IM_share");
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}
	}

}
