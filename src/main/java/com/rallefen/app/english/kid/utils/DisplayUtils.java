package com.rallefen.app.english.kid.utils;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen density of the given context.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
