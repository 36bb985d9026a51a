/*
 * Stand-in for com.google.android.exoplayer2.source.MediaSource (ExoPlayer 2.8/2.9 API, not served
 * here): what SimpleExoPlayer.prepare plays (see ExtractorMediaSource).
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
