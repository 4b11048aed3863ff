/*
 * Stand-in for Umeng's com.umeng.weixin.callback.WXCallbackActivity, the screen WeChat calls back
 * after a share or login. No WeChat answers here: it just closes.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
