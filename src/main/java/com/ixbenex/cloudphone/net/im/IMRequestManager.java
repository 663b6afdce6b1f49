/*
 * Builds and queues the instant-messaging requests: replies, read receipts, receipt lookups,
 * sending and forwarding messages, history, and unread lists. Most calls use one of two payload
 * styles. In the first, parameters are put in a JSONObject, run through MD5_OA.encrypt and
 * setFromBASE64, and appended to the query string. In the second, a prepared string is
 * Base64-encoded into the POST body from an overridden getBody. Every request goes to
 * RequestManager.addRequest with a tag, and results go to the optional callback's onComplete or
 * onError. If building the JSON throws JSONException, onFailed is called and nothing is queued.
 */
package com.ixbenex.cloudphone.net.im;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixbenex.cloudphone.net.JsonCryptObjectRequest;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.Base64;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.INetStringCallback;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and return right after queueing; results arrive later through the
 * callback, not as return values.
 */
public class IMRequestManager {

	/**
	 * Sends messageid and imtype as the encrypted mrParameters query value on a plain
	 * JsonObjectRequest; no JSON body is passed to the request.
	 */
	public static void sendMessageReply(String messageid, String imtype,
			final INetJSONObjectCallback callback) {
		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("messageid", messageid);
			jsonStr.put("imtype", imtype);
			String json = jsonStr.toString();
			MD5_OA md5 = new MD5_OA();

			StringBuffer param = new StringBuffer();
			param.append("?action=MessageReply");
			// Every encrypted parameter in these managers uses this same
			// encrypt-then-setFromBASE64 sequence on the JSON text.
			param.append("&mrParameters="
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

			RequestManager.addRequest(sendMessageReplyRequest, "IM_reply");
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}
	}

	/**
	 * Reports read receipts for a batch of messages, with each map key a message id and each value
	 * its sender; the payload travels encrypted in the body rather than in the query string.
	 */
	public static void sendReceipt(String toUser, String groupid,
			String cnumber, HashMap<String, String> unReadMsgList,
			final INetJSONObjectCallback callback) {
		// An empty map calls onFailed and returns without queueing a request.
		if (unReadMsgList.isEmpty()) {
			if (callback != null) {
				callback.onFailed();
			}
			return;
		}
		try {
			// Declared final so the getBody override below can read it when the request is sent.
			final JSONObject jsonStr = new JSONObject();
			jsonStr.put("toUser", toUser);
			jsonStr.put("groupid", groupid);
			jsonStr.put("cnumber", cnumber);

			// Each map entry becomes one object. For example, the map {"m1" -> "u7"} yields
			// msgList [{"Messageid":"m1","sendUser":"u7"}]. The key is spelled Messageid with a
			// capital M, and the order follows HashMap iteration, so it is unspecified.
			JSONArray msgList = new JSONArray();
			Iterator<Map.Entry<String, String>> iter = unReadMsgList.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				JSONObject tempJsonObject = new JSONObject();
				tempJsonObject.put("Messageid", key);
				tempJsonObject.put("sendUser", val);
				msgList.put(tempJsonObject);
			}
			jsonStr.put("msgList", msgList);

			StringBuffer param = new StringBuffer();
			param.append("?action=sendReceipt");
			param.append("&ver=1");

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
					}) {
				@Override
				public byte[] getBody() {
					// Unlike the other body overrides, this one encrypts the JSON before
					// Base64-encoding it, and repeats the encryption each time getBody is called.
					MD5_OA md5 = new MD5_OA();
					String info = md5.encrypt(jsonStr.toString(), "");
					return Base64.encode(info.getBytes());
				}
			};

			RequestManager.addRequest(sendMessageReplyRequest, "IM_reply");
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}

	}

	/**
	 * Looks up receipt status for one message; the parameters travel encrypted in the query
	 * string, so the JsonCryptObjectRequest is used without a getBody override.
	 */
	public static void getViewReceipt(String messageid, String sendUser,
			final INetJSONObjectCallback callback) {
		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("messageid", messageid);
			jsonStr.put("sendUser", sendUser);
			String json = jsonStr.toString();
			MD5_OA md5 = new MD5_OA();

			StringBuffer param = new StringBuffer();
			param.append("?action=viewReceipt");
			param.append("&Parameters="
					+ md5.setFromBASE64(md5.encrypt(json, "")));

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

			// Uses the tag "IM_msgstate", shared with sendIMMessage, while the other methods here
			// use "IM_reply".
			RequestManager.addRequest(sendMessageReplyRequest, "IM_msgstate");
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}
	}

	/**
	 * msgBody is sent as given, only Base64-encoded in getBody. No JSON is built here, so there is
	 * no JSONException path and onFailed is never called.
	 */
	public static void sendIMMessage(final String msgBody,
			final INetJSONObjectCallback callback) {
		StringBuffer param = new StringBuffer();
		param.append("?action=sendIMMessage");
		param.append("&ver=1");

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
				}) {
			@Override
			public byte[] getBody() {
				return Base64.encode(msgBody.getBytes());
			}
		};

		RequestManager.addRequest(sendMessageReplyRequest, "IM_msgstate");

	}

	/**
	 * Plain holder whose public fields are copied into the history request JSON under the same
	 * lowercase names.
	 */
	public static class HistoryMsgParam {
		public String companycode;
		public String isgroup;
		public String senduser;
		public String touser;
		public String messageid;
		private String showrecordcount;
	}

	/**
	 * Posts to the caller-supplied url instead of ServerUrlUtil, sending form parameters and
	 * delivering a String response to an INetStringCallback.
	 */
	@Deprecated
	public static void getHistoryImMsg(HistoryMsgParam params,
			final String url, final INetStringCallback callback) {
		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("companycode", params.companycode);
			jsonStr.put("isgroup", params.isgroup);
			jsonStr.put("senduser", params.senduser);
			jsonStr.put("touser", params.touser);
			jsonStr.put("messageid", params.messageid);
			// The record count is fixed at 10, whatever the holder contains.
			jsonStr.put("showrecordcount", 10);
			String json = jsonStr.toString();
			MD5_OA md5 = new MD5_OA();

			// Final so the getParams override can return it; Volley form-encodes these pairs into
			// the POST body.
			final Map<String, String> param = new HashMap<String, String>();
			param.put("action", "HistoryImMsg");
			param.put("hIMParameters",
					md5.setFromBASE64(md5.encrypt(json, "")));

			StringRequest sendMessageReplyRequest = new StringRequest(
					Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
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
				protected Map<String, String> getParams()
						throws AuthFailureError {
					return param;
				}
			};

			RequestManager.addRequest(sendMessageReplyRequest, "IM_reply");
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}

	}

	/**
	 * Fetches unread messages; companycode and touser travel as the encrypted gUMParameters query
	 * value, and this request gets its own retry policy below.
	 */
	public static void getUnreadMsg(String companycode, String touser,
			final INetJSONObjectCallback callback) {
		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("companycode", companycode);
			jsonStr.put("touser", touser);
			MD5_OA md5 = new MD5_OA();

			StringBuffer param = new StringBuffer();
			param.append("?action=getUnreadMsg");
			param.append("&gUMParameters="
					+ md5.setFromBASE64(md5.encrypt(jsonStr.toString(), "")));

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
			// Timeout is 40000 ms with 2 retries, so up to 3 attempts. With DEFAULT_BACKOFF_MULT
			// of 1, each retry doubles the timeout: 40000, then 80000, then 160000 ms.
			sendMessageReplyRequest.setRetryPolicy(new DefaultRetryPolicy(
					40000, 2,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestManager.addRequest(sendMessageReplyRequest, "IM_reply");
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}
	}

	/**
	 * Same shape as sendIMMessage: the caller's string is Base64-encoded into the body, with
	 * action forwardIMMessage and tag "IM_reply".
	 */
	public static void forwardIMMessage(final String body,
			final INetJSONObjectCallback callback) {
		StringBuffer param = new StringBuffer();
		param.append("?action=forwardIMMessage");
		param.append("&ver=1");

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
				}) {
			@Override
			public byte[] getBody() {
				return Base64.encode(body.getBytes());
			}
		};

		RequestManager.addRequest(sendMessageReplyRequest, "IM_reply");
	}

}
