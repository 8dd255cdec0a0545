package com.google.android.exoplayer2;

import android.media.MediaCodec;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * Constants the app uses.
 */
public final class C {
    /** Scales the video to fit the surface, as MediaCodec does. */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    private C() {
    }
}
