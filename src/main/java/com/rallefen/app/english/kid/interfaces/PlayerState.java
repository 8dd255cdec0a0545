/*
 * Shared string constants naming the states a media player can be in.
 */
package com.rallefen.app.english.kid.interfaces;

public interface PlayerState {
    String PLAYING = "PLAYING";
    String PAUSED = "PAUSED";
    String STOPPED = "STOPPED";
    String LOADING = "LOADING";
    String IDLE = "IDLE";
}
