package com.ixbenex.cloudphone.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * <br>功能简述:请求体由调用方编码的JSON请求
 * <br>功能详细描述:the body is whatever the caller's getBody (or getParams) gives, usually Base64
 * of the JSON, sometimes MD5_OA-encrypted first; by default there is none. The server replies
 * with plain JSON text (charset from the Content-Type, else UTF-8), delivered as a JSONObject.
 */
public class JsonCryptObjectRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> mListener;

	public JsonCryptObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
