/*
 * Version-check payload; because it extends BaseModel, it also carries the result code and
 * message.
 */
package com.welvalix.work.model;

public class AppVersion extends BaseModel{

    public String bundleVersion;
    public String content;
    public String errorUrl;
    public String targetUrl;
    public String title;
    public int updateType;
    public int versionCode;
}
