package com.galroza.backgrounderaser.tools;

import android.content.Context;

public class ImageUtils {

    /**
     * Converts dp to pixels at the display's density, rounded: 135 dp at density 3 is 405 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
