/*
 * Carries the code and message parsed from a JSON object, sorts the code into a Response value,
 * and keeps a flag saying whether the key should be reloaded.
 */
package com.welvalix.work.http;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public final static String Success = "0";


    private String code;

    private String message;

    /**
     * True by default, so a reload is requested unless setNeedReloadKey(false) is called.
     */
    private boolean needReloadKey = true;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * is success responses
     *
     * @return
     */
    public Response isSuccessRespon() {
        // Empty or null gives HttpFail, "0" gives HttpSuccess, "1000" gives HttpKeyFail, and any
        // other code, such as "914", gives HttpFail.
        return TextUtils.isEmpty(code) ? Response.HttpFail : code
                .equalsIgnoreCase(HttpResponse.Success) ? Response.HttpSuccess
                : code.equalsIgnoreCase("1000") ? Response.HttpKeyFail
                : Response.HttpFail;
    }

    /**
     * Determine whether the create secret key request
     *
     * @return
     */
    public boolean isNeedReloadKey() {
        return needReloadKey;
    }

    /**
     * Settings create secret key request
     *
     * @param needReloadKey
     */
    public void setNeedReloadKey(boolean needReloadKey) {
        this.needReloadKey = needReloadKey;
    }

    /**
     * optString returns an empty string for missing keys, so a reply without a code is later rated
     * HttpFail; a null object leaves both fields unchanged.
     */
    public void paserHttpResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            code = jsonObject.optString("code");
            message = jsonObject.optString("message");
        }
    }

    /**
     * Returns false for a null array or when its text is empty, "{}" or "null" in any letter case.
     */
    public static boolean isUseful(JSONArray jsonArray) {
        return jsonArray != null && !"".equals(jsonArray.toString())
                && !"{}".equals(jsonArray.toString())
                && !jsonArray.toString().equalsIgnoreCase("null");
    }

    /**
     * 响应状态
     */
    public enum Response {
        HttpSuccess, HttpKeyFail, HttpFail
    }

}
