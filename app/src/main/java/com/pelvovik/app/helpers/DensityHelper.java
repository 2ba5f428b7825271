package com.pelvovik.app.helpers;

import android.content.Context;

/**
 * Screen measures the layouts need at run time.
 */
public final class DensityHelper {

    private DensityHelper() {
    }

    /**
     * The height of the system status bar in pixels, or 0 when the platform names none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
