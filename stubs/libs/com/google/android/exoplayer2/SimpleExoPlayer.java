/*
 * Stand-in for com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer 2.8/2.9 API, which no
 * registry here serves). Playing media is a device's work: this player hands it on to
 * android.media.MediaPlayer and reports the ExoPlayer states to its listeners on the main thread:
 * BUFFERING while the media is prepared, READY once it can play (it plays while playWhenReady is
 * set), ENDED at its end, IDLE after stop() or an error (reported to onPlayerError). Positions are
 * in milliseconds; a seek before the media is ready applies once it is. One window only.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    /** ExoPlayer's C.TIME_UNSET: the duration while it is not known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final MediaPlayer mediaPlayer;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private volatile boolean prepared;
    private volatile long pendingPositionMs;
    private SurfaceHolder surfaceHolder;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mediaPlayer.setDisplay(null);
        }
    };

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
        // created on the calling (main) thread, so its callbacks come on the main thread
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingPositionMs > 0) {
                    mediaPlayer.seekTo((int) pendingPositionMs);
                }
                if (playWhenReady) {
                    mediaPlayer.start();
                }
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(false);
                }
                setPlaybackState(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlaybackState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (playbackState == STATE_ENDED && prepared) {
                    if (playWhenReady) {
                        mediaPlayer.start();
                    }
                    setPlaybackState(STATE_READY);
                }
                for (EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new IOException("MediaPlayer error " + what + " (" + extra + ")"));
                return true;
            }
        });
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Only an ExtractorMediaSource is accepted here, and any other MediaSource throws
     * ClassCastException, where ExoPlayer takes any source; resetState is ignored in this stub.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        if (resetPosition) {
            pendingPositionMs = 0;
        }
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, source.getUri(),
                    Collections.singletonMap("User-Agent", source.getDataSourceFactory().getUserAgent()));
            if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            fail(e);
            return;
        } catch (RuntimeException e) {
            fail(new IOException(e));
            return;
        }
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        setPlaybackState(STATE_BUFFERING);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Fixed at 0 in this stub, which plays a single item; ExoPlayer reports the index of the
     * window actually playing.
     */
    public int getCurrentWindowIndex() {
        return 0;
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingPositionMs = positionMs;
        }
    }

    /**
     * The window index is ignored in this stub, unlike ExoPlayer, which seeks within the given
     * window.
     */
    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    /** Stops playing and lets go of the media; prepare plays it again. The position is kept. */
    public void stop() {
        if (prepared) {
            pendingPositionMs = mediaPlayer.getCurrentPosition();
        }
        prepared = false;
        mediaPlayer.reset();
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        prepared = false;
        listeners.clear();
        mediaPlayer.release();
    }

    /** Where the video is shown (SimpleExoPlayerView passes its surface); null shows it nowhere. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = holder;
        if (holder == null) {
            mediaPlayer.setDisplay(null);
            return;
        }
        holder.addCallback(surfaceCallback);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            mediaPlayer.setDisplay(holder);
        }
    }

    private void fail(IOException cause) {
        prepared = false;
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setPlaybackState(STATE_IDLE);
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
