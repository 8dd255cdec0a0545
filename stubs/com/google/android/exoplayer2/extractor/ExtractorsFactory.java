package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * Names the container formats a source may read; this stand-in reads none.
 */
public interface ExtractorsFactory {
}
