/*
 * Updates one profile field per call. Each public method picks the JSON key and delegates to
 * uploadUserinfo, which encodes userid and that key with its value into the uUserParameters query
 * field of an UpdateUserInfo POST. The result or Volley error goes to an optional callback.
 */
package com.ixbenex.cloudphone.net.userinfo;

import android.text.TextUtils;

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

public class UserinfoRequestManager {
	/**
	 * For example, uploadUserName("42", "x") builds {"userid":"42","name":"x"} before encoding.
	 */
	public static void uploadUserName(String userid, String name, final INetJSONObjectCallback callback) {
		uploadUserinfo(userid, "name", name, callback); 
	}
	public static void uploadUserPhone(String userid, String phone, final INetJSONObjectCallback callback) {
		uploadUserinfo(userid, "phone", phone, callback); 
	}
	public static void uploadUserEmail(String userid, String email, final INetJSONObjectCallback callback) {
		uploadUserinfo(userid, "email", email, callback); 
	}
	public static void uploadUserAddress(String userid, String address, final INetJSONObjectCallback callback) {
		uploadUserinfo(userid, "address", address, callback);
	}
	private static void uploadUserinfo(String userid, String lable,String lableValue, final INetJSONObjectCallback callback) {
		try {
			// An empty or null userid returns at once without calling any callback method, so a
			// caller waiting on the callback gets no signal.
			if (TextUtils.isEmpty(userid)) {
				return;
			}
			JSONObject json = new JSONObject();
			json.put("userid", userid);
			// A null lableValue removes the key, so only userid is sent.
			json.put(lable, lableValue);
			StringBuffer urlBuffer = new StringBuffer();
			MD5_OA md5 = new MD5_OA();
			urlBuffer.append("?action=UpdateUserInfo");
			urlBuffer.append("&uUserParameters=" + md5.setFromBASE64(md5.encrypt(json.toString(), "")));
			JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
					ServerUrlUtil.getJsonUrl() + urlBuffer,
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
			RequestManager.addRequest(jr, "Userinfo");
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}
	}

}
