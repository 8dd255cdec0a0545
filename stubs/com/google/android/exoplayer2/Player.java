package com.google.android.exoplayer2;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * The player calls the app makes, its playback states and the listener told of their changes.
 */
public interface Player {
    /** No media prepared, or stopped. */
    int STATE_IDLE = 1;
    /** Prepared, but not able to play from the current position yet. */
    int STATE_BUFFERING = 2;
    /** Able to play from the current position; plays while play-when-ready is set. */
    int STATE_READY = 3;
    /** Played to the end of the media. */
    int STATE_ENDED = 4;

    /** Told on the main thread of each change of play-when-ready or playback state. */
    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }

    /** An EventListener to extend, overriding only the calls wanted. */
    abstract class DefaultEventListener implements EventListener {
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    void stop();

    void release();
}
