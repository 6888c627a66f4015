/*
 * Converts dp to pixels and reports the screen size from the system display metrics.
 */
package com.melvilor.reader.util;

import android.content.res.Resources;

/**
 * 屏幕尺寸与 dp 换算
 */
public class DisplayUtil {

    public static int dp2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 is 4.5, which
        // becomes 5 px.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
