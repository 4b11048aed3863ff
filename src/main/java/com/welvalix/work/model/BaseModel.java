/*
 * Base for response models: it holds the shared result status and converts between JSON and model
 * objects. fromJson parses into the runtime subclass, isEffectiveData checks result.code, and
 * message reads result.message.
 */
package com.welvalix.work.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class BaseModel implements Serializable{
    public Result result;


    /**
     * 将json字符串转为BaseModel
     */
    public BaseModel fromJson(String jsonString) {
        // Parses into this.getClass(), so calling it on an AppVersionModel yields an
        // AppVersionModel. On success a new object is returned and this is left unchanged.
        BaseModel resultsModel;
        try {
            resultsModel = ReplyGson.genGson().fromJson(jsonString, this.getClass());
        } catch (JsonSyntaxException e) {
            // On malformed JSON the caller gets this object back, carrying the error.
            resultsModel = this;
            // Code "-1" makes isEffectiveData() false for the returned object.
            result = new Result();
            result.message = "网络错误";
            result.code = "-1";
        }
        return resultsModel;
    }

    /**
     * Falls back to "" when result or its message is null.
     */
    public String message() {
        if (result != null) {
            if (result.message != null) {
                return result.message;
            }
        }
        return "";
    }

    /**
     * 将json字符串转为BaseModel列表
     */
    public ArrayList<BaseModel> fromJsonArray(String jsonString) {
        // Elements are plain BaseModel objects, not subclasses, because the element type is fixed;
        // on a syntax error this stays null.
        ArrayList<BaseModel> result = null;
        try {
            Type type = new TypeToken<ArrayList<BaseModel>>() {
            }.getType();
            result = ReplyGson.genGson().fromJson(jsonString, type);
        } catch (JsonSyntaxException e) {

        }
        return result;
    }

    /**
     * 将BaseModel转为json字符串
     */
    public String toJson() {
        // Uses a default Gson, not ReplyGson.genGson(), so nothing registered there applies to
        // output.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * True only when result.code is "0", case ignored; a null result or empty code gives false.
     */
    public boolean isEffectiveData() {
        return result != null &&
                !TextUtils.isEmpty(result.code)
                && result.code.equalsIgnoreCase("0");
    }

    /**
     * Same check against acode; a null acode never matches.
     */
    public boolean isEffectiveData(String acode) {

        return result != null &&
                !TextUtils.isEmpty(result.code)
                && result.code.equalsIgnoreCase(acode);
    }

    /**
     * Null, length 0, or a string form of "", "{}" or "null" count as not useful; e.g. new
     * JSONArray() prints "[]" but fails the length test.
     */
    public static boolean isUseful(JSONArray array) {
        boolean isUseful = true;
        if (array == null || "".equals(array.toString()) || "{}".equals(array.toString())
                || array.toString().equalsIgnoreCase("null") || array.length() == 0) {
            isUseful = false;
        }
        return isUseful;
    }

}
