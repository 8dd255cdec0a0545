package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * The choice among a media's tracks; this stand-in has a single nominal track.
 */
public interface TrackSelection {
    /** Makes selections for a track selector. */
    interface Factory {
    }
}
