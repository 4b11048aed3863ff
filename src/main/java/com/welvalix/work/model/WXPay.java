/*
 * WeChat Pay request parameters, optionally nested under data; the package field is renamed
 * because package is a Java keyword.
 */
package com.welvalix.work.model;

import com.google.gson.annotations.SerializedName;

public class WXPay {

    public WXPay data ;

    public String appid;

    @SerializedName("package")
    public String packageStr;

    public String timestamp;

    public String sign;

    public String partnerid;

    public String noncestr;

    public String prepayid;

}
