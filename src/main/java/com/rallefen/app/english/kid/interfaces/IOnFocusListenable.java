/*
 * Lets a component receive window focus changes as a boolean flag.
 */
package com.rallefen.app.english.kid.interfaces;

public interface IOnFocusListenable {
    void onWindowFocusChanged(boolean hasFocus);
}
