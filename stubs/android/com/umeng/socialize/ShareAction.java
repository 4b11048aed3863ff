/*
 * Stand-in for Umeng share (com.umeng.socialize 6.x), which is not served here. There is no share
 * SDK: ShareAction hands the link to Android's own ACTION_SEND chooser. Called members only.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * open() shows the display list as a plain chooser dialog and passes the pick to the board
 * listener (or shares to it). share() sends the web link through Android's chooser and reports
 * onStart, then onResult or onError.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMWeb web;
    private SHARE_MEDIA platform = SHARE_MEDIA.MORE;
    private UMShareListener listener;
    private AlertDialog board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        final String[] words = new String[displayList.length];
        for (int i = 0; i < words.length; i++) {
            words[i] = word(displayList[i]);
        }
        // A plain list dialog of platform names takes the place of Umeng's share board; picking a
        // row calls the board listener or shares through Android's chooser, never through a
        // platform SDK.
        board = new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(words, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener != null) {
                            boardListener.onclick(new SnsPlatform(words[which]), displayList[which]);
                        } else {
                            setPlatform(displayList[which]).share();
                        }
                    }
                })
                .show();
    }

    public void close() {
        if (board != null && board.isShowing()) {
            board.dismiss();
        }
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String title = web == null ? null : web.getTitle();
        String text = web == null ? "" : join(web.getDescription(), web.getUrl());
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, join(title, text));
        try {
            activity.startActivity(Intent.createChooser(send, word(platform)));
            // onResult is reported as soon as the chooser opens, whether or not anything is sent,
            // and onCancel is never called; Umeng reports the outcome after the platform answers.
            if (listener != null) {
                listener.onResult(platform);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }

    private static String join(String a, String b) {
        if (a == null || a.isEmpty()) {
            return b == null ? "" : b;
        }
        return b == null || b.isEmpty() ? a : a + "\n" + b;
    }

    private static String word(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN: return "微信";
            case WEIXIN_CIRCLE: return "微信朋友圈";
            case WEIXIN_FAVORITE: return "微信收藏";
            case SINA: return "新浪微博";
            case QQ: return "QQ";
            case QZONE: return "QQ空间";
            case SMS: return "短信";
            case EMAIL: return "邮件";
            case TENCENT: return "腾讯微博";
            case MORE: return "更多";
            default: return media.name();
        }
    }
}
