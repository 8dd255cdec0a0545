package com.google.android.exoplayer2.source;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * Media a player is prepared with. This stand-in loads nothing from it.
 */
public interface MediaSource {
}
