package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * The default set of container formats.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
