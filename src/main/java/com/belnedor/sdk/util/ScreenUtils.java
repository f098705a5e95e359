/*
 * Reads the screen width and height in pixels from the application context's display metrics and
 * derives a scale factor against a 1024x768 base.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    public static float getScaleFactor(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Portrait (width < height) divides the width by 1024, otherwise the height by 768:
        // 768x1024 gives 0.75, and 1920x1080 gives 1080/768 = 1.40625.
        float factor = width < height ? (width / 1024f) : (height / 768f);
        return factor;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        return width;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        return height;
    }
}
