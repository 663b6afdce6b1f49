/*
 * Validates TextView input and wraps a workflow parameter in the JSON body sent with the current
 * user's mobile, a timestamp and the device id.
 */
package com.ixvono.utils;

import android.widget.TextView;

import com.ixvono.base.Constants;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.util.MethodUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

	/**
	 * Returns true when the text is empty or only whitespace; a null view throws instead of
	 * counting as empty.
	 */
	public static boolean textViewIsEmpty(TextView text) {
		if (text == null) {
			throw new NullPointerException();
		} else {
			return (!(text.getText().toString() != null
					&& !"".equals(text.getText().toString().trim()) && true));
		}
	}

    /**
     * Treats text as an empty number when it is blank, starts or ends with a dot, or starts with 0
     * and has no dot: "05" and "0" give true, while "0.5" and "12" give false.
     */
    public static boolean numberIsEmpty(TextView text) {
        if (text == null) {
            throw new NullPointerException();
        } else {
            String temp = text.getText().toString();
            return !(temp != null
                    && !"".equals(temp.trim()) && !temp.startsWith(".") && !temp.endsWith(".") && (temp.contains(".") || !temp.startsWith("0")));

        }
    }

    /**
     * Returns an empty string if building the JSON throws; the timestamp is the current time in
     * milliseconds, sent as a string.
     */
    public static String getRequestBody(String param) {
        String requestBody = "";
        JSONObject temp = new JSONObject();
        try {
            temp.put("wfParam", param);
            temp.put("operatorMobile", Constants.user.getMobile());
            temp.put("timestamp", String.valueOf(System.currentTimeMillis()));
            temp.put("deviceid", MethodUtil
                    .getImieStatus(CPApplication.applicationContext));
            requestBody = temp.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody;
    }
}
