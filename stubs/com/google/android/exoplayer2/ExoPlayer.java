package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * A Player that is prepared with a MediaSource.
 */
public interface ExoPlayer extends Player {
    /** Starts loading the source from position 0; the state goes to BUFFERING and then READY. */
    void prepare(MediaSource mediaSource);
}
