/*
 * Sends two account requests through RequestManager under the tag Userinfo, each answering an
 * optional callback with the server's JSON or a Volley error. getUserState wraps the user id in
 * JSON and encodes it like the other JSON actions. reSetPwd builds its query from separately
 * encoded values and posts it to the reset-password URL.
 */
package com.ixbenex.cloudphone.net.userinfo;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;
import com.ixbenex.cloudphone.net.base.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRequestManager {
	public static void getUserState(String userid, final INetJSONObjectCallback callback) {
		try {
			JSONObject json = new JSONObject();
			json.put("userid", userid);
			MD5_OA md5 = new MD5_OA();
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append("?action=getUserState");
			// The encoded JSON goes in a field named gusParameters, not the Parameters or
			// uUserParameters names used by the sync and profile-update actions.
			urlBuffer.append("&gusParameters=" + md5.setFromBASE64(md5.encrypt(json.toString(), "")));
			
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
	
	public static void reSetPwd(String userid, String newPasswords,String oldPasswords, final INetJSONObjectCallback callback) {
		MD5_OA md5 = new MD5_OA();
		String vc_test = md5.encrypt(newPasswords, "");
		// The check value chains two encrypt calls: one over the new password, then one over
		// userid, a plus sign and that first result; String.valueOf turns a null userid into the
		// text null.
		String test = md5.encrypt(new StringBuilder(String.valueOf(userid))
				.append("+").append(vc_test).toString(), "");
		String baseTest = md5.setFromBASE64(test);

		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("?npass=" + md5.encrypt(Utils.getNo(2), "1"));
		urlBuffer.append("&opass=" + md5.encrypt(oldPasswords, ""));
		urlBuffer.append("&vc_test=" + baseTest);
		// No JSONObject is built here, so there is no try/catch and onFailed is never called;
		// failures reach the caller only through onError.
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
				ServerUrlUtil.getResetPwdUrl() + urlBuffer,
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
	}
}
