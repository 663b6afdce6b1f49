/*
 * Queues a POST that sends a group message. The caller's prepared string goes into the request
 * body, Base64-encoded, and the query string only names the action and version. The request is
 * handed to RequestManager under the tag "Group_send", and its outcome reaches the callback, which
 * may be null.
 */
package com.ixbenex.cloudphone.net.im;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixbenex.cloudphone.net.JsonCryptObjectRequest;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.Base64;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;

import org.json.JSONObject;

/**
 * 发送群组消息
 */
public class GroupSendingRequestManager {
	/**
	 * 
	 * @param body
	 *            群发的jsonstring
	 * @param callback
	 *            结果回调
	 */
	public static void sendMessageGroup(final String body,
			final INetJSONObjectCallback callback) {
		StringBuffer param = new StringBuffer();
		param.append("?action=sendMessageGroup");
		param.append("&ver=1");

		JsonCryptObjectRequest sendMessageGroupRequest = new JsonCryptObjectRequest(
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
			@Override
			public byte[] getBody() {
				// Encoding happens here, when Volley writes the request, from the string captured
				// when the request was built; getBytes uses the platform default charset.
				return Base64.encode(body.getBytes());
			}
		};

		RequestManager.addRequest(sendMessageGroupRequest, "Group_send");
	}

}
