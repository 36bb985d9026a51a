/*
 * Stand-in for com.google.android.exoplayer2.trackselection.TrackSelection (ExoPlayer 2.8/2.9 API,
 * not served here): only its Factory is named; a progressive file played by android.media.MediaPlayer
 * has no tracks to choose between.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
