/*
 * Ties the player's life to the visible screen. onStart builds and prepares a new player for the
 * intent's address, and onStop saves its window, position and play state and releases it. The next
 * onStart seeks the new player to what was saved, so playback resumes where it stopped.
 */
package ir.lanveto.kowsarnet.app;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import ir.lanveto.kowsarnet.R;

/**
 * Plays the video whose address MediaAttachmentView passes in "post_video_uri" over the whole
 * screen, with the player's controls. The position is kept while the screen is in the
 * background.
 */
public class FullPostVideoActivity extends BaseActivity {

    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private String videoUri;
    private long playbackPosition;
    private int currentWindow;
    /**
     * True at first so the first start plays by itself; after that it holds whatever play state
     * the player had when stopped.
     */
    private boolean playing = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_full_post_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.setUseController(true);
        videoUri = getIntent().getStringExtra("post_video_uri");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without an address no player is made and the view stays empty; releasePlayer then finds
        // player null and does nothing.
        if (videoUri != null) {
            preparePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    private void preparePlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        playerView.setPlayer(player);
        player.setPlayWhenReady(playing);
        // The seek is set before prepare. On the first start window and position are both 0, so
        // playback starts at the beginning.
        player.seekTo(currentWindow, playbackPosition);

        // The same user agent as the inline player in MediaAttachmentView.
        MediaSource source = new ExtractorMediaSource.Factory(
                new DefaultDataSourceFactory(this, "ir.lanveto.kowsarnet")).createMediaSource(Uri.parse(videoUri));
        // With resetPosition false, prepare keeps the seek above instead of going back to the
        // start.
        player.prepare(source, false, false);
    }

    private void releasePlayer() {
        if (player != null) {
            // Read before release, because the released player is dropped and set to null just
            // after.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playing = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }
}
