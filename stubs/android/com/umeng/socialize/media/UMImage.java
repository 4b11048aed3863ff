/*
 * Stand-in for Umeng share (com.umeng.socialize 6.x), which is not served here. There is no share
 * SDK: ShareAction hands the link to Android's own ACTION_SEND chooser. Called members only.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * A share thumbnail. The plain-text share sends no picture, so nothing is kept.
 */
public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
