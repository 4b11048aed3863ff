/*
 * Empty subclass that inherits all its WeChat callback handling from the Umeng library's
 * WXCallbackActivity.
 */
package com.welvalix.work.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
