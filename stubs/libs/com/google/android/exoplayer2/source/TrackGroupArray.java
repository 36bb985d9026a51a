/*
 * Stand-in for com.google.android.exoplayer2.source.TrackGroupArray (ExoPlayer 2.8/2.9 API, not
 * served here): named by the listener interface only; this stand-in's player reports no tracks.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
