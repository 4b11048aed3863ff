/*
 * Keeps a small play state in CURRENT_STATE, which both taps and MediaPlayer callbacks move. A
 * start tap loads the url and enters preparing, onPrepared moves to playing, taps pause and
 * resume, and completion or an error ends the cycle. The static current field is shared by every
 * instance, so starting one player first stops any other player that holds a video.
 * setCURRENT_STATE also shows the spinner or the start button for the new state, so state changes
 * go through it.
 */
package com.welvalix.work.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.welvalix.work.R;

/**
 * The skill-video player: a VideoView with a title bar, a back button and a start button. Tapping
 * the picture pauses; the start button plays or resumes. Only one player plays at a time.
 */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * These are the state values, and only STATE_NORMAL is public for callers to compare against.
     */
    private static final int STATE_PREPARING = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_OVER = 3;
    public static final int STATE_NORMAL = 4;

    /** The player whose video is loaded, released by releaseAllVideos. */
    private static JCVideoPlayer current;

    public ImageView ivStart;
    private VideoView videoView;
    private ProgressBar loading;
    private TextView tvTitle;

    private String url;
    /**
     * The value -1 matches no case in onClick, so taps do nothing until setUp or setCURRENT_STATE
     * sets a state.
     */
    private int CURRENT_STATE = -1;
    private JCVideoPlayerOnBackListener onBackListener;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.jc_video_player, this);
        videoView = (VideoView) findViewById(R.id.jc_video);
        loading = (ProgressBar) findViewById(R.id.jc_loading);
        ivStart = (ImageView) findViewById(R.id.jc_start);
        tvTitle = (TextView) findViewById(R.id.jc_title);
        ivStart.setOnClickListener(this);
        videoView.setOnClickListener(this);
        findViewById(R.id.jc_back).setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
    }

    /**
     * thumb and extra are not used: no thumbnail is shown.
     */
    public void setUp(String url, String thumb, String title, boolean ifShowTitle, Object extra) {
        this.url = url;
        tvTitle.setText(title);
        tvTitle.setVisibility(ifShowTitle ? View.VISIBLE : View.INVISIBLE);
        setCURRENT_STATE(STATE_NORMAL);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCURRENT_STATE() {
        return CURRENT_STATE;
    }

    public void setCURRENT_STATE(int state) {
        CURRENT_STATE = state;
        loading.setVisibility(state == STATE_PREPARING ? View.VISIBLE : View.GONE);
        // The start button is hidden while preparing and playing, so in those states only taps on
        // the picture arrive.
        ivStart.setVisibility(state == STATE_PREPARING || state == STATE_PLAYING ? View.GONE : View.VISIBLE);
    }

    public void setOnBackListener(JCVideoPlayerOnBackListener listener) {
        onBackListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jc_back) {
            if (onBackListener != null) {
                onBackListener.onBack();
            }
            return;
        }
        // No case handles STATE_PREPARING, so taps are ignored until the video is ready.
        switch (CURRENT_STATE) {
            case STATE_NORMAL:
            case STATE_OVER:
                // In NORMAL or OVER only the start button starts playback, and a tap on the
                // picture is ignored.
                if (v != ivStart) {
                    break;
                }
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(getContext(), "视频地址为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Stops the other player first, so two videos never play at once.
                if (current != null && current != this) {
                    releaseAllVideos();
                }
                current = this;
                videoView.setVideoPath(url);
                // Calling start() before preparation only records the wish to play. VideoView
                // begins once the media is prepared, and onPrepared then switches the state to
                // playing.
                videoView.start();
                setCURRENT_STATE(STATE_PREPARING);
                break;
            case STATE_PLAYING:
                videoView.pause();
                setCURRENT_STATE(STATE_PAUSE);
                break;
            case STATE_PAUSE:
                if (v == ivStart) {
                    videoView.start();
                    setCURRENT_STATE(STATE_PLAYING);
                }
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The check leaves the state alone if it changed while the video was loading.
        if (CURRENT_STATE == STATE_PREPARING) {
            setCURRENT_STATE(STATE_PLAYING);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setCURRENT_STATE(STATE_OVER);
        // onPlayFinish goes to the same listener as the back button.
        if (onBackListener != null) {
            onBackListener.onPlayFinish();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setCURRENT_STATE(STATE_NORMAL);
        Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // calls no completion listener.
        return true;
    }

    /**
     * Stops the video that is loaded, whichever player holds it.
     */
    public static void releaseAllVideos() {
        if (current != null) {
            current.videoView.stopPlayback();
            current.setCURRENT_STATE(STATE_NORMAL);
            current = null;
        }
    }

    /**
     * Lets go of this player's media player and surface; called when the screen is destroyed.
     */
    public void releaseVideoPlayerSurfaceHolder() {
        videoView.stopPlayback();
        // The listeners are cleared so a late callback cannot change this view after its screen is
        // gone.
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        videoView.setOnErrorListener(null);
        // current is cleared only when it is this player, so another player's playback stays
        // registered.
        if (current == this) {
            current = null;
        }
    }
}
