/*
 * Stand-in for com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer 2.8/2.9 API, which no
 * registry here serves): creates the stand-in SimpleExoPlayer, which plays through
 * android.media.MediaPlayer; the track selector has nothing to choose there.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
