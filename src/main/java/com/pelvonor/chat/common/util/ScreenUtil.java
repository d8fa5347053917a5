/*
 * Caches screen sizes from the application context when the class first loads. If that context is
 * still null at that point, the fields stay 0 and dip2px reads the density each time it runs.
 */
package com.pelvonor.chat.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.pelvonor.chat.MyApplication;

/**
 * Screen sizes. screenWidth / screenHeight are read from the application's display on first use
 * of this class.
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    static {
        init(MyApplication.applicationContext);
    }

    private static void init(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The shorter side is the width and the longer side the height, so a 1920x1080 landscape
        // display still gives 1080 and 1920.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
    }

    public static int dip2px(float dipValue) {
        float d = density > 0 ? density : MyApplication.applicationContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5 is 28.
        return (int) (dipValue * d + 0.5f);
    }

    /**
     * Current width of the display (changes with the orientation).
     */
    public static int getDisplayWidth() {
        return MyApplication.applicationContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        // When the system has no status_bar_height dimension, 24dp converted to pixels is used.
        return dip2px(24);
    }
}
