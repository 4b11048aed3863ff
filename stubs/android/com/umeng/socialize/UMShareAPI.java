/*
 * Stand-in for Umeng share (com.umeng.socialize 6.x), which is not served here. There is no share
 * SDK: ShareAction hands the link to Android's own ACTION_SEND chooser. Called members only.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * No platform app answers here, so results handed on are ignored.
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
