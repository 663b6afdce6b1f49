package com.ixbenex.cloudphone.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * <br>功能简述:下载文件, the reply body delivered as raw bytes
 * <br>功能详细描述:params (may be null) are sent as the form-encoded body. The reply is not put in
 * Volley's cache, so a file downloaded again from the same url is fetched anew.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
	private final Response.Listener<byte[]> mListener;
	private HashMap<String, String> mParams;

	public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener, HashMap<String, String> params) {
		super(method, url, errorListener);
		setShouldCache(false);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}
}
