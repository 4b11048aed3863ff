/*
 * Stand-in for Umeng share (com.umeng.socialize 6.x), which is not served here. There is no share
 * SDK: ShareAction hands the link to Android's own ACTION_SEND chooser. Called members only.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
