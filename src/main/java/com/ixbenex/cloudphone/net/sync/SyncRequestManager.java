/*
 * Queues Volley requests for database sync: getSyncUserDB posts the fields of a SyncDBPathParam as
 * an encoded JSON query parameter and hands back the server's JSON reply, while downloadSyncDb
 * fetches raw bytes from a URL the caller supplies. Both tag their request "Sync" when handing it
 * to RequestManager. Both pass the outcome to a callback that may be null, in which case the call
 * gets no reply. The caller fills SyncDBPathParam before calling getSyncUserDB.
 */
package com.ixbenex.cloudphone.net.sync;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixbenex.cloudphone.net.InputStreamVolleyRequest;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.INetByteCallback;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.ServerUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRequestManager {
	/**
	 * A null field in param is not sent, because JSONObject.put removes the key when the value is
	 * null.
	 */
	public static void getSyncUserDB(SyncDBPathParam param,final INetJSONObjectCallback callback) {
		String url = null;
		try {
			JSONObject json = new JSONObject();
			json.put("phoneNumber", param.getPhoneNumber());
			json.put("loginUserId", param.getLoginUserId());
			json.put("cnumber", param.getCnumber());
			json.put("phone", "android");
			json.put("clientlastSyncTime", param.getClientlastSyncTime());
			// The device id always gets a fixed prefix, so a deviceid of 123 is sent as fac-123.
			json.put("deviceid", "fac-" + param.getDeviceid());
			json.put("v", "2"); 
			MD5_OA md5 = new MD5_OA();
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append("?action=getSyncUserDB");
			// The JSON is serialized only here, after every field is put, then passed through
			// MD5_OA encrypt and setFromBASE64 and appended to the URL, so all parameters travel
			// in the query string.
			urlBuffer.append("&Parameters=" + md5.setFromBASE64(md5.encrypt(json.toString(), "")));
			url = ServerUrlUtil.getJsonUrl() + urlBuffer;
			JsonObjectRequest jr = new JsonObjectRequest(Method.POST,url,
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
			// This sets an initial timeout of 40000 ms, 2 retries and a backoff multiplier of 1.0.
			// After each failure Volley adds the timeout times the multiplier, so the three
			// attempts wait 40 s, 80 s and 160 s before onError fires.
			jr.setRetryPolicy(new DefaultRetryPolicy(40000, 2, 1.0f));
			RequestManager.addRequest(jr, "Sync");
		} catch (JSONException e) {
			// A JSON build failure reports onFailed rather than onError, and no request is queued.
			e.printStackTrace();
			if (callback != null) {
				callback.onFailed();
			}
		}
	}
	
	/**
	 * The url is requested as given with a GET, and onComplete receives the byte array that
	 * InputStreamVolleyRequest delivers.
	 */
	public static void downloadSyncDb(String url,final INetByteCallback callback){
		RequestManager.addRequest(new InputStreamVolleyRequest(Method.GET, url,new Response.Listener<byte[]>() {
					@Override
					public void onResponse(byte[] response) {
						if (callback != null) {
							callback.onComplete(response);
						}						
					}
				}, 
				new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	if (callback != null) {
							callback.onError(error);
						}
                    }
                }, null), "Sync");
	}
	/**
	 * Holds the values for getSyncUserDB, which reads all five fields once, when the request is
	 * built.
	 */
	public static class SyncDBPathParam {
		private String phoneNumber;
		private String loginUserId;
		private String cnumber;
		private String clientlastSyncTime;
		private String deviceid;

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getLoginUserId() {
			return loginUserId;
		}

		public void setLoginUserId(String loginUserId) {
			this.loginUserId = loginUserId;
		}

		public String getCnumber() {
			return cnumber;
		}

		public void setCnumber(String cnumber) {
			this.cnumber = cnumber;
		}

		public String getClientlastSyncTime() {
			return clientlastSyncTime;
		}

		public void setClientlastSyncTime(String clientlastSyncTime) {
			this.clientlastSyncTime = clientlastSyncTime;
		}

		public String getDeviceid() {
			return deviceid;
		}

		public void setDeviceid(String deviceid) {
			this.deviceid = deviceid;
		}
	}
}
