/*
 * Plays one video full screen. The URL and title come from the launching Intent. The player view
 * is set up and started by performing a click on its start button. The activity finishes itself in
 * three cases: the URL is null or empty, the player reports back, or the player reports the end of
 * playback. Stopping the activity calls the player's static release for all videos, and destroying
 * it releases the player's surface holder.
 */
package com.welvalix.work.ui.skillup;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.welvalix.work.R;
import com.welvalix.work.videoplayer.JCVideoPlayer;
import com.welvalix.work.videoplayer.JCVideoPlayerOnBackListener;

public class VideoPlayerActivity extends Activity {

    String url;
    String mtitle;
    JCVideoPlayer mJCVideoPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before setContentView, so the layout is inflated into a window that
        // already hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer_activity);
        initUI();
    }

    private void initUI() {
        url = getIntent().getStringExtra("url");
        mtitle = getIntent().getStringExtra("title");
        mJCVideoPlayer = (JCVideoPlayer) findViewById(R.id.videoplayer);
        // TextUtils.isEmpty is also true for null, so a missing or empty "url" extra takes the
        // finish branch. The back listener below is still attached in that case.
        if (url != null && !TextUtils.isEmpty(url)) {
            mJCVideoPlayer.setUp(url, "", mtitle, true, null);
            mJCVideoPlayer.setUrl(url);
            // The state is forced to STATE_NORMAL only when it reads -1, and this happens before
            // the start click that follows.
            if (mJCVideoPlayer.getCURRENT_STATE() == -1)
                mJCVideoPlayer.setCURRENT_STATE(JCVideoPlayer.STATE_NORMAL);
            // Starting through the button's click runs the same start path a user tap would. It
            // runs after setUp, setUrl and the state check, so the player already has its URL.
            mJCVideoPlayer.ivStart.performClick();
        } else {
            finish();
        }
        mJCVideoPlayer.setOnBackListener(new JCVideoPlayerOnBackListener() {
            // Both callbacks close the activity, so leaving the player and reaching the end of the
            // video behave the same.
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onPlayFinish() {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        // Called before super.onStop, so playback is released each time the activity leaves the
        // screen, not only when it is destroyed.
        JCVideoPlayer.releaseAllVideos();
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // The field is assigned in initUI from findViewById, so this guards only against that
        // lookup having returned null.
        if (mJCVideoPlayer != null) {
            mJCVideoPlayer.releaseVideoPlayerSurfaceHolder();
        }
        super.onDestroy();
    }

}
