package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * Creates players.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** A new player; this stand-in has no tracks to select, so the selector is not consulted. */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
