package com.elravo.conferencedriver.external;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers that return null (or an empty array) instead of throwing.
 */
public class JSONUtils {
    private static final String LOG_TAG = JSONUtils.class.getCanonicalName();

    /**
     * @param jsonObject JSONObject 目标对象
     * @param key String 键
     * @param value Object 值, null removes the key
     * @description 设置值
     */
    public static void setValue2JSONObject(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "can't set the value of " + key + ", exception = " + e.getMessage());
        }
    }

    /**
     * @param jsonString String JSON文本
     * @return JSONObject null when the text is null or not a JSON object
     * @description 解析JSON对象
     */
    public static JSONObject toJSONObject(String jsonString) {
        JSONObject _jsonObject = null;
        if (jsonString != null) {
            try {
                _jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "can't parse the json object, exception = " + e.getMessage());
            }
        }
        return _jsonObject;
    }

    /**
     * @param jsonString String JSON文本
     * @return JSONArray an empty array when the text is null or not a JSON array
     * @description 解析JSON数组
     */
    public static JSONArray toJSONArray(String jsonString) {
        JSONArray _jsonArray = new JSONArray();
        if (jsonString != null) {
            try {
                _jsonArray = new JSONArray(jsonString);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "can't parse the json array, exception = " + e.getMessage());
            }
        }
        return _jsonArray;
    }

    /**
     * @return Integer the value as an integer (numbers and numeric strings), null if absent or
     *         not a number
     */
    public static Integer getIntegerFromJSONObject(JSONObject jsonObject, String key) {
        Integer _value = null;
        try {
            _value = jsonObject.getInt(key);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "can't get the integer of " + key + ", exception = " + e.getMessage());
        }
        return _value;
    }

    /**
     * @return String the value as text (numbers, objects and arrays are written out), null if
     *         absent
     */
    public static String getStringFromJSONObject(JSONObject jsonObject, String key) {
        String _value = null;
        try {
            _value = jsonObject.getString(key);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "can't get the string of " + key + ", exception = " + e.getMessage());
        }
        return _value;
    }

    /**
     * @return Object the raw value (String, Integer, Long, Double, Boolean, JSONObject,
     *         JSONArray), null if absent
     */
    public static Object getObjectFromJSONObject(JSONObject jsonObject, String key) {
        return jsonObject.opt(key);
    }

    /**
     * @return JSONObject the element at index, null if it is absent or not an object
     */
    public static JSONObject getJSONObjectFromJSONArray(JSONArray jsonArray, int index) {
        return jsonArray.optJSONObject(index);
    }
}
