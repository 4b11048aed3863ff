package com.welvalix.work.http;

import android.content.Context;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.R;
import com.welvalix.work.utils.GetVersionUtil;
import com.welvalix.work.utils.PhoneInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Server address and the request body builder.
 */
public class RequesterUtil {

    /** Base URL ending in "/", from res/values/config.xml (set by swichEnv). */
    public static String httpUrl;
    /** Replies may be AES-encrypted; set by auth/startApp.do. */
    public static boolean isEncry = false;
    /** true: the internal-network server (http_url_neiwang), false: http_url. */
    public static boolean isNeiWang = false;

    private static final RequesterUtil requesterUtil = new RequesterUtil();

    private final Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .serializeNulls()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    private final PhoneInfo phoneInfo = new PhoneInfo();

    public static RequesterUtil getInstance() {
        return requesterUtil;
    }

    public static void swichEnv() {
        httpUrl = BaseApplication.getBaseApplication().getString(isNeiWang ? R.string.http_url_neiwang : R.string.http_url);
    }

    /** A header with the client info only. */
    public HttpHeader getHttpHeader() {
        Context context = BaseApplication.getBaseApplication();
        HttpHeader header = new HttpHeader();
        header.setVersion(GetVersionUtil.getVersionTj(context));
        header.setDeviceId(phoneInfo.getDeviceid(context));
        return header;
    }

    /** JSON of {head, body}, not encrypted. */
    public String encodeParameterNoEncrip(Map<String, String> params, String loginName) {
        HttpHeader header = getHttpHeader();
        header.setSessionId(BaseApplication.SESSIONID);
        header.setTime(new Date());
        header.setLoginName(loginName);
        HttpRequest request = new HttpRequest();
        request.setHead(header);
        request.setBody(params != null ? params : new HashMap<String, String>());
        return gson.toJson(request);
    }
}
