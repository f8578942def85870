/*
 * Returns the full screen size in pixels from the system display metrics; the example uses it as
 * the save size.
 */
package com.mm.mediasdk.utils;

import android.content.res.Resources;

public class UIUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
