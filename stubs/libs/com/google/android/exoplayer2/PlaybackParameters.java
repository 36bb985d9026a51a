/*
 * Stand-in for com.google.android.exoplayer2.PlaybackParameters (ExoPlayer 2.8/2.9 API, not served
 * here): named by the listener interface only; this stand-in's player always plays at normal speed.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
