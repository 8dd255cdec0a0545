/*
 * Click callbacks for scheduled or published video items, identified by list position.
 */
package com.rallefen.app.english.kid.interfaces;

public interface OnInteractVideo {
    void clickOnScheduleVideo(int position);
    void clickOnPublishedVideo(int position);
}
