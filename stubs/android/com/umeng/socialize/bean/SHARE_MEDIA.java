/*
 * Stand-in for Umeng share (com.umeng.socialize 6.x), which is not served here. There is no share
 * SDK: ShareAction hands the link to Android's own ACTION_SEND chooser. Called members only.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA, QQ, QZONE, SMS, EMAIL, TENCENT, MORE,
    FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM, GOOGLEPLUS, YNOTE, EVERNOTE
}
