/*
 * Stand-in for com.google.android.exoplayer2.ui.SimpleExoPlayerView (ExoPlayer 2.8/2.9 API, which
 * no registry here serves): shows the player's video on a SurfaceView that fills the view and, while
 * the controller is in use, shows a play/pause and seek bar (android.widget.MediaController) when
 * the view is touched.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private SimpleExoPlayer player;
    private boolean useController = true;
    private MediaController controller;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub reads no XML attributes, unlike ExoPlayer's view, which reads ones such as
     * use_controller; here the controller stays on until setUseController(false).
     */
    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.setVideoSurfaceHolder(null);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceHolder(surfaceView.getHolder());
        }
        if (controller != null) {
            controller.hide();
        }
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController && controller != null) {
            controller.hide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || player == null) {
            return false;
        }
        // Instead of ExoPlayer's own control view, this stub shows the platform MediaController,
        // built on the first touch down and anchored to this view.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (controller == null) {
                controller = new MediaController(getContext());
                controller.setMediaPlayer(new PlayerControl());
                controller.setAnchorView(this);
            }
            controller.show();
        }
        return true;
    }

    /** The controller's buttons and seek bar work on the current player. */
    private class PlayerControl implements MediaController.MediaPlayerControl {
        @Override
        public void start() {
            player.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            player.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return (int) Math.max(0, player.getDuration());
        }

        @Override
        public int getCurrentPosition() {
            return (int) player.getCurrentPosition();
        }

        @Override
        public void seekTo(int position) {
            player.seekTo(position);
        }

        @Override
        public boolean isPlaying() {
            return player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }
}
