/*
 * Stand-in for com.google.android.exoplayer2.upstream.BandwidthMeter (ExoPlayer 2.8/2.9 API, not
 * served here): named by AdaptiveTrackSelection.Factory only; this stand-in's player plays one
 * progressive stream and measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
