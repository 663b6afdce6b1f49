/*
 * Builds and queues the Volley POST requests for login: a verification code, phone-and-password
 * login, cloud login, and login against a server address the caller gives. Each method turns its
 * inputs into one field by passing them through MD5_OA's encrypt and setFromBASE64. It puts that
 * field in the URL query or, through FormRequest, in a form-encoded body, then hands the request
 * to RequestManager.addRequest with "Login". A JSON reply goes to onComplete and a Volley error to
 * onError, and a null callback drops both; methods share no state.
 */
package com.ixbenex.cloudphone.net.login;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestManager {
	
	/**
	 * 获取验证码
	 * @param operate
	 * @param telphone
	 * @param callback
	 */
	@Deprecated
	public static void httpGetVerificationCode( String operate, final String telphone, final INetJSONObjectCallback callback) {

		MD5_OA md5 = new MD5_OA();
		// Only info carries the phone number: operate "reg" with telphone "138" yields the input
		// "reg+138" to encrypt.
		String info = md5.encrypt(operate + "+" + telphone, "");
		// p is built from md5.getRandom() alone and depends on none of the inputs.
		String p = md5.setFromBASE64(md5.getRandom() + "");

		// The query starts with '?', so getVerCodeUrl() must return a URL with no query of its
		// own, and the values are appended without URL encoding.
		StringBuffer param = new StringBuffer();
		param.append("?l=" + operate);
		param.append("&p=" + p);
		param.append("&vc_test=" + md5.setFromBASE64(info));

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, ServerUrlUtil.getVerCodeUrl() + param,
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

		RequestManager.addRequest(jsObjRequest, "Login");

	}
	
	/**
	 * 登录
	 * 
	 * @param telphone
	 * @param pwd
	 * @param callback
	 */
	public static void httpLoginUser(String telphone, String pwd, final INetJSONObjectCallback callback) {

		MD5_OA md5 = new MD5_OA();
		String vc_test = null;
		// The password goes through encrypt on its own, is joined to the phone with '+', and the
		// joined string goes through encrypt again before setFromBASE64.
		String info = telphone + "+" + md5.encrypt(pwd, "");
		vc_test = md5.setFromBASE64(md5.encrypt(info, ""));

		// This one field is the whole form body; FormRequest keeps it out of the URL.
		String str = "vc_test=" + vc_test;

		JsonObjectRequest jsObjRequest = new FormRequest(ServerUrlUtil.getLoginUrl(), str,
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

		RequestManager.addRequest(jsObjRequest, "Login");
	}
	
	
	/**
	 * 云端登录
	 * @param telPhone
	 * @param pwd
	 * @param provinceCode
	 * @param operatorType
	 * @param callback
	 */
	public static void httpCloudLoginUser(String telPhone, String pwd, String provinceCode,
		String operatorType, final INetJSONObjectCallback callback) {

		try {
			MD5_OA md5 = new MD5_OA();
			// Here the raw password sits in the JSON, and only the whole JSON text passes once
			// through encrypt.
			JSONObject testJson = new JSONObject();
			testJson.put("loginName", telPhone);
			testJson.put("loginPass", pwd);
			testJson.put("provinceCode", provinceCode);
			testJson.put("operatorType", operatorType);
			String testStr = testJson.toString();
	
			String testCrypted = md5.setFromBASE64(md5.encrypt(testStr, ""));
	
			// l and p are fresh random UUIDs on every call and carry nothing from the inputs; only
			// test holds the login data.
			String param = "l=" + UUID.randomUUID().toString() + "&p=" + UUID.randomUUID().toString() + "&test=" + testCrypted;
			JsonObjectRequest jsObjRequest = new FormRequest(ServerUrlUtil.getCloudLoginUrl(), param,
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
			RequestManager.addRequest(jsObjRequest, "Login");
		} catch (JSONException e) {
			// Building the JSON failed, so no request is queued and the callback gets onFailed
			// rather than onError.
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}
	}
	
	/**
	 * 本地登陆
	 * @param telPhone
	 * @param pwd
	 * @param securityCode 用户输入的验证码
	 * @param serverAddr 本地服务器的地址
	 * @param callback
	 */
	public static void httpHomeLoginUser(final String telPhone, final String pwd, String securityCode, String serverAddr,
		final INetJSONObjectCallback callback) {
		
		MD5_OA md5 = new MD5_OA();
		String loginInfo = telPhone + "+" + md5.encrypt(pwd, "");
		// Built exactly as in httpLoginUser, so the same phone and password give the same vc_test
		// at both endpoints.
		String vc_test = md5.setFromBASE64(md5.encrypt(loginInfo, ""));
		String param2 = "vc_test=" + vc_test + "&securitycode=" + securityCode;

		// serverAddr is prepended with no separator, so it must end where the path from
		// getCloudHomeLoginUrl begins.
		JsonObjectRequest jsObjRequest = new FormRequest(serverAddr + ServerUrlUtil.getCloudHomeLoginUrl(), param2,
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
		RequestManager.addRequest(jsObjRequest, "Login");
	}

	/** A POST whose fields, the credentials among them, travel form-encoded in the body instead of the URL. */
	private static class FormRequest extends JsonObjectRequest {
		FormRequest(String url, String form, Response.Listener<JSONObject> listener,
				Response.ErrorListener errorListener) {
			super(Method.POST, url, form, listener, errorListener);
		}

		@Override
		public String getBodyContentType() {
			// Replaces the JSON content type so the server reads the body as form fields; the
			// charset follows getParamsEncoding, which Volley sets to UTF-8 unless it is
			// overridden.
			return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
		}
	}
}
