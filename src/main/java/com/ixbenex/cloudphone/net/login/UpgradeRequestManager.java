/*
 * Sends the two upgrade calls to the endpoint from ServerUrlUtil.getJsonUrl(), choosing the server
 * action with an action query value. checkMobileUpdate packs an UpgradeParam into JSON, passes it
 * through MD5_OA's encrypt and then setFromBASE64, and sends it as mVersionParameters.
 * sendIsUpdateVersion applies only setFromBASE64 to a string the caller has already built. Both
 * queue a POST through RequestManager.addRequest with "Upgrade". A JSON reply reaches onComplete
 * and a Volley error onError, and a failure to build the JSON reaches onFailed.
 */
package com.ixbenex.cloudphone.net.login;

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

public class UpgradeRequestManager {

	/**
	 * 是否需要更新
	 * 
	 * @param upgradeParam
	 * @param callback
	 */
	public static void checkMobileUpdate(UpgradeParam upgradeParam, final INetJSONObjectCallback callback) {
		try {
			JSONObject jsonStr = new JSONObject();
			// The device id gets the fixed prefix, so "123" is sent as "fac-123".
			jsonStr.put("deviceid", "fac-" + upgradeParam.getDeviceid());
			jsonStr.put("softwareversion", upgradeParam.getSoftwareversion());
			String telphone = upgradeParam.getMobilephone();
			// Android's JSONObject.put removes the key when the value is null, so a null phone
			// becomes "" to keep mobilephone present; softwareversion and lookVersion get no such
			// default, and a null there leaves its key out.
			if(TextUtils.isEmpty(telphone)){
				telphone = "";
			}
			jsonStr.put("mobilephone", telphone);
			jsonStr.put("lookVersion", upgradeParam.getLookVersion());
			String vinfo = jsonStr.toString();

			MD5_OA md5 = new MD5_OA();
			StringBuffer param = new StringBuffer();
			// The query starts with '?', so getJsonUrl() must return a URL with no query of its
			// own, and the encoded value is appended without URL encoding.
			param.append("?action=CheckMobileUpdate");
			param.append("&mVersionParameters=" + md5.setFromBASE64(md5.encrypt(vinfo, "")));

			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, ServerUrlUtil.getJsonUrl() + param,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject json) {
							// A null callback is allowed, and the reply is then dropped.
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

			RequestManager.addRequest(jsObjRequest, "Upgrade");

		} catch (JSONException e) {
			e.printStackTrace();

			// Only building the JSON can land here: nothing is queued, and onFailed takes the
			// place of onError.
			if (callback != null) {
				callback.onFailed();
			}

		}
	}
	
	/**
	 * 确认是否更新版本
	 * @param object
	 * @param callback
	 */
	public static void sendIsUpdateVersion(String object, final INetJSONObjectCallback callback) {
		MD5_OA md5 = new MD5_OA();
		StringBuffer param = new StringBuffer();
		param.append("?action=IsUpdateVersion");
		// Unlike checkMobileUpdate, object skips encrypt: the caller's string goes straight
		// through setFromBASE64 and becomes body.
		param.append("&body=" + md5.setFromBASE64(object));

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

		RequestManager.addRequest(jsObjRequest, "Upgrade");
	}
	
	/**
	 * Holds the four values checkMobileUpdate reads; the no-argument constructor leaves them all
	 * null until the setters fill them.
	 */
	public static class UpgradeParam {
		private String deviceid;
		private String softwareversion;
		private String mobilephone;
		private String lookVersion;
		
		public UpgradeParam() {
		}

		public UpgradeParam(String deviceid, String softwareversion, String mobilephone, String lookVersion) {
			super();
			this.deviceid = deviceid;
			this.softwareversion = softwareversion;
			this.mobilephone = mobilephone;
			this.lookVersion = lookVersion;
		}

		public String getDeviceid() {
			return deviceid;
		}

		public void setDeviceid(String deviceid) {
			this.deviceid = deviceid;
		}

		public String getSoftwareversion() {
			return softwareversion;
		}

		public void setSoftwareversion(String softwareversion) {
			this.softwareversion = softwareversion;
		}

		public String getMobilephone() {
			return mobilephone;
		}

		public void setMobilephone(String mobilephone) {
			this.mobilephone = mobilephone;
		}

		public String getLookVersion() {
			return lookVersion;
		}

		public void setLookVersion(String lookVersion) {
			this.lookVersion = lookVersion;
		}
		
	}
}
