/*
 * Holds public string constants used as broadcast action names; a sender and a receiver match only
 * when both use the same exact string.
 */
package com.welvalix.work.common;

/**
 * 广播常量类
 */
public class BroadCastConfig {
    public static final String netWork = "com.welvalix.network";
    public static final String changeTab = "com.welvalix.ChangTab";
    //展示dialog的广播
    public static final String showDialog = "com.welvalix.showDialog";
    //消失dialog的广播
    public static final String dissMissDialog = "com.welvalix.dismisDialog";
    public static final String showGuid = "com.welvalix.showGuid";
    public static final String refreshOrder = "com.baiyin.refreshOrder";
}
