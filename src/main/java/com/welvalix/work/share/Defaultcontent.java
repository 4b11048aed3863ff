package com.welvalix.work.share;

import com.welvalix.work.http.RequesterUtil;

/**
 * Content of the test console's share.
 */
public class Defaultcontent {

    // The share link points at the app's server.
    public static String url = RequesterUtil.httpUrl;
}
