/*
 * App update details: version, title, content, update type and URL, optionally nested under data.
 */
package com.welvalix.work.model;

public class UpdateBean {

    public String versionId;
    public String versionCode;
    public String updateContent;
    public String updateType;//更新类型
    public String updateTitle;
    public String uploadUrl;

    public UpdateBean data;

}
