/*
 * Callback contract letting a component react when the back button is pressed.
 */
package com.rallefen.app.english.kid.interfaces;

public interface BackPressedListener {
    public void onBackPressed();
}
