/*
 * Converts JSON text into plain Java collections. It uses org.json to turn an object into a map
 * and an array into a list of maps, and Gson to build a flat string map. getList parses an array
 * and hands each element object to getMap, so both follow getMap's rule: values are stored exactly
 * as org.json returns them. Nested JSONObject or JSONArray instances and JSONObject.NULL are not
 * unwrapped.
 */
package com.welvalix.work.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json字符串解析类
 *
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * json转map
     * @param jsonObject 待转换的json串
     */
    public static Map<String, Object> getMap(JSONObject jsonObject)
    {
        Map<String, Object> map = null;
        try
        {
            Iterator keyIter = jsonObject.keys();
            String key;
            Object value;
            map = new HashMap<String, Object>();
            while (keyIter.hasNext())
            {
                key = (String) keyIter.next();
                value = jsonObject.get(key);
                map.put(key, value);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A JSONException throws away any partly filled map, so the caller gets null.
            map = null;
        }

        return map;
    }

    /**
     * json转list
     * @param jsonString 待转换json串
     */
    public static List<Map<String, Object>> getList(String jsonString)
    {
        // Stays null if the text is not a JSON array. If a later element fails, for example a
        // third element that is a number rather than an object, the list already holding the first
        // two maps is returned.
        List<Map<String, Object>> list = null;
        try
        {
            JSONArray jsonArray = new JSONArray(jsonString);
            JSONObject jsonObject;
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                jsonObject = jsonArray.getJSONObject(i);
                list.add(getMap(jsonObject));
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "getList exception : ", e);
        }

        return list;

    }

    /**
     * json转map，key与value都是String型
     */
    public static Map<String, String> getMapByGson(String data) {
        GsonBuilder gb = new GsonBuilder();
        Gson g = gb.create();
        // Every value must be a JSON string or a primitive Gson can read as one. A nested object
        // or array makes Gson throw, and nothing here catches it.
        Map<String, String> map = g.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
        return map;
    }
}
