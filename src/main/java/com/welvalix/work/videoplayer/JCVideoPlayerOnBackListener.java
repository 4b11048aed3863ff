/*
 * Callbacks a listener receives for a back action and for the end of playback.
 */
package com.welvalix.work.videoplayer;

public interface JCVideoPlayerOnBackListener {

    void onBack();

    void onPlayFinish();
}
