/*
 * Callback notified with an integer mode code when the video mode changes.
 */
package com.rallefen.app.english.kid.interfaces;

public interface VideoModeChangeListener
{
    void onModeChange(int mode);
}
