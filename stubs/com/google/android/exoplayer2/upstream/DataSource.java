package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * Where media data is read from; this stand-in reads none.
 */
public interface DataSource {
    /** Makes data sources. */
    interface Factory {
    }
}
