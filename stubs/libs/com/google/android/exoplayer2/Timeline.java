/*
 * Stand-in for com.google.android.exoplayer2.Timeline (ExoPlayer 2.8/2.9 API, not served here):
 * named by the listener interface only; this stand-in's player plays one item and reports no
 * timeline.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
