package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for outside code not served here (a star rating view, which the registry does not
 * serve). A view keeping a rating out of five stars, drawn as five plain circles in a row: the
 * rated ones filled amber, the others outlined grey.
 */
public class ScaleRatingBar extends View {
    private static final int NUM_STARS = 5;

    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public ScaleRatingBar(Context context) {
        this(context, null);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        empty.setColor(Color.GRAY);
        empty.setStyle(Paint.Style.STROKE);
        empty.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Keeps the rating within 0 to five stars and redraws. */
    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(rating, NUM_STARS));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = Math.round(16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * NUM_STARS, widthMeasureSpec),
                resolveSize(star, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / NUM_STARS;
        float radius = Math.min(cell, getHeight()) / 2 - empty.getStrokeWidth();
        for (int i = 0; i < NUM_STARS; i++) {
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius,
                    i < Math.round(rating) ? filled : empty);
        }
    }
}
