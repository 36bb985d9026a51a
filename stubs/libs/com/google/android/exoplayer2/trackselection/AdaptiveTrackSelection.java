/*
 * Stand-in for com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection (ExoPlayer
 * 2.8/2.9 API, not served here): only its Factory is named (see TrackSelection).
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
