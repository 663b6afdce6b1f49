/*
 * Converts JSON text into model objects with Gson, configured to serialize nulls, either as a
 * single object or as an ArrayList built from a JSON array.
 */
package com.ixvono.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;

public class ParseJson {
    
    /**
     * Returns null for empty input, for the literal text "null", or when any element fails to
     * parse; otherwise each array element is fetched as a string and parsed by Gson on its own.
     */
    public static  <T> ArrayList<T> parseJson2List(String result, Class<T> clazz){
        ArrayList<T> list=null;
        if(TextUtils.isEmpty(result)||TextUtils.equals(result, "null")){
            return null;
        }
        try {
            list= new ArrayList<T>();
            JSONArray jay = new JSONArray(result);
            Gson gson = new GsonBuilder().serializeNulls().create();// 序列化null
            for (int i = 0; i < jay.length(); i++) {
                T object=gson.fromJson(jay.getString(i),clazz);
                list.add(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list=null;
        }
        return list;
    }
    
    /**
     * Has no try/catch, so malformed JSON makes Gson's exception reach the caller.
     */
    public static <T> T parseJson2Object(String json,Class<T> clazz){
        Gson gson = new GsonBuilder().serializeNulls().create();// 序列化null
        T t=gson.fromJson(json, clazz);
        return t;
    }

}
