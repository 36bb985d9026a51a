/*
 * Stand-in for com.google.android.exoplayer2.trackselection.TrackSelectionArray (ExoPlayer 2.8/2.9
 * API, not served here): named by the listener interface only (see TrackSelection).
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
