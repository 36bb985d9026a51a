/*
 * Stand-in for com.google.android.exoplayer2.trackselection.TrackSelector (ExoPlayer 2.8/2.9 API,
 * not served here): handed to ExoPlayerFactory; see TrackSelection.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
