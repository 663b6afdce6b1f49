package com.ixvono.net.base;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Workflow requests: the caller's getBody gives the JSON envelope as plain text and the server
 * replies with plain JSON, which is the behaviour of the cloudphone request it extends.
 */
public class JsonCryptObjectRequest extends com.ixbenex.cloudphone.net.JsonCryptObjectRequest {

	public JsonCryptObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
}
