package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * Estimates the bandwidth while media loads.
 */
public interface BandwidthMeter {
}
