/*
 * Posts a body string built by the caller to the JSON service URL with action sendOrderMessage,
 * using JsonCryptObjectRequest. The body is Base64-encoded in getBody when Volley writes the
 * request, and the request is queued under the Ctp tag so it can be cancelled with that group.
 * Responses and errors reach the callback if one was given; onFailed is never called here.
 */
package com.ixbenex.cloudphone.net.ctp;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixbenex.cloudphone.net.JsonCryptObjectRequest;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.Base64;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.NetConfig;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;

import org.json.JSONObject;

public class CtpRequestManager {
	public static void sendOrderMessage(final String body,final INetJSONObjectCallback callback){
		StringBuffer param = new StringBuffer();
		param.append("?action=sendOrderMessage");//定单消息
		param.append("&ver=1");
		JsonCryptObjectRequest jsonCryptObjectRequest = new JsonCryptObjectRequest(
				JsonCryptObjectRequest.Method.POST, ServerUrlUtil.getJsonUrl() + param.toString(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (callback != null) {
							callback.onComplete(response);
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
						// getBytes uses the platform default charset, so any non-ASCII text is
						// encoded by that charset before the Base64 step.
						return Base64.encode(body.getBytes());
					}
				};
		RequestManager.addRequest(jsonCryptObjectRequest, NetConfig.REQUEST_TAG_CTP);
	}
}
