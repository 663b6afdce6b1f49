/*
 * Posts an approval body to Constants.AGREE_APPLY_URL and reports the outcome through
 * INetJSONObjectCallback. Success is judged only by resultCode equal to 0, in which case
 * onComplete receives the whole reply and a null second argument; other codes call onFailed with
 * errMsg, and parse or network errors call onError.
 */
package com.ixvono.net.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvono.net.base.INetJSONObjectCallback;
import com.ixvono.net.base.JsonCryptObjectRequest;
import com.ixvono.net.base.ResultCode;
import com.ixvono.utils.StringUtil;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreeApplyManager {
	public static void agreeApply(String body, final INetJSONObjectCallback callback) {
		final String reqBody = StringUtil.getRequestBody(body);
		JsonCryptObjectRequest jsonRequest = new JsonCryptObjectRequest(Request.Method.POST,
				Constants.AGREE_APPLY_URL, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jResult) {
				try {
					int resultCode = jResult.getInt("resultCode");				
					if (resultCode == ResultCode.SUCCESS_0) {
						//成功
						if (null != callback) {
							// The second argument is always null here, so callers must read any
							// payload from jResult itself.
							callback.onComplete(jResult, null);
						}
					} else {
						// If errMsg is missing, getString throws and the JSONException branch
						// calls onError instead.
						String errMsg = jResult.getString("errMsg");
						//访问失败
						if (null != callback) {
							callback.onFailed(jResult, errMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (null != callback) {
						callback.onError(e);
					}
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (null != callback) {
					callback.onError(error);
				}
			}}) {
            @Override
            public byte[] getBody() {
                return reqBody.getBytes();
            }
        };
        
        RequestManager.addRequest(jsonRequest, Constants.CANCLE_FLOW_URL);
	}
}
