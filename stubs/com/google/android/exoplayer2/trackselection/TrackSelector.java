package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * Picks the tracks a player renders.
 */
public abstract class TrackSelector {
}
