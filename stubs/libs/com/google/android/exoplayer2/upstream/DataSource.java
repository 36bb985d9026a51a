/*
 * Stand-in for com.google.android.exoplayer2.upstream.DataSource (ExoPlayer 2.8/2.9 API, not served
 * here): only its Factory is named, by ExtractorMediaSource. getUserAgent is this stand-in's own:
 * the user agent of the HTTP requests that android.media.MediaPlayer makes.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
        String getUserAgent();
    }
}
