/*
 * Builds an IMNotice from a JSON object carrying title, time and webshowpath.
 */
package com.ixbenex.cloudphone.sync;

import android.text.TextUtils;
import android.util.Log;

import com.ixbenex.cloudphone.im.model.IMNotice;

import org.json.JSONException;
import org.json.JSONObject;

public class IMParser {

	public static IMNotice parserImNotice(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				// All three keys are required; if one is missing the exception is logged and null
				// returned instead of a partial notice.
				JSONObject jsonObject = new JSONObject(result);
				IMNotice imNotice= new IMNotice();
				imNotice.setTitle(jsonObject.getString("title"));
				imNotice.setTime(jsonObject.getString("time"));
				imNotice.setWebshowpath(jsonObject.getString("webshowpath"));
				return  imNotice;
			} catch (JSONException e) {
				Log.e("", "parser im notice error :" + e.getMessage());
			}
		}
		return null;
	}

}
