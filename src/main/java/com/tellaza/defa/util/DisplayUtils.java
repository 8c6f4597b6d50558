package com.tellaza.defa.util;

import android.content.Context;

public final class DisplayUtils {
    /** Density-independent pixels to whole pixels for this context's screen. */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
