package com.welvalix.work.http;

import com.cylalix.interfaces.entity.InterfaceHead;

/**
 * The "head" of every request: sessionId and time (from InterfaceHead), the logged-in phone
 * ("" before login) and the client's version and device id.
 */
public class HttpHeader extends InterfaceHead {

    private String loginName;
    private String version;
    private String deviceId;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
