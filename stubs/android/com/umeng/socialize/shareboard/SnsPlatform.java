/*
 * Stand-in for Umeng share (com.umeng.socialize 6.x), which is not served here. There is no share
 * SDK: ShareAction hands the link to Android's own ACTION_SEND chooser. Called members only.
 */
package com.umeng.socialize.shareboard;

/**
 * A button of the share board.
 */
public class SnsPlatform {

    /** The button's text. */
    public String mShowWord;

    public SnsPlatform(String showWord) {
        mShowWord = showWord;
    }
}
