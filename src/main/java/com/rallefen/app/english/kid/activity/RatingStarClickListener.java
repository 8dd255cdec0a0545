/*
 * Forwards a click to the activity's handleRatingStarSeven together with the five star images
 * given at construction and the view that was clicked, so one instance can be shared by every star
 * in a group.
 */
package com.rallefen.app.english.kid.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public final class RatingStarClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public final AppCompatImageView star1;
    public final AppCompatImageView star2;
    public final AppCompatImageView star3;
    public final AppCompatImageView star4;
    public final AppCompatImageView star5;

    public RatingStarClickListener(BaseActivity activity, AppCompatImageView star1, AppCompatImageView star2, AppCompatImageView star3, AppCompatImageView star4, AppCompatImageView star5) {
        this.activity = activity;
        this.star1 = star1;
        this.star2 = star2;
        this.star3 = star3;
        this.star4 = star4;
        this.star5 = star5;
    }

    @Override
    public final void onClick(View v) {
        // Passes the stored stars in order one to five, then the clicked view.
        activity.handleRatingStarSeven(this.star1, this.star2, this.star3, this.star4, this.star5, v);
    }
}
