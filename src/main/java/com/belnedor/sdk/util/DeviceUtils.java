/*
 * Reads the platform API level and the display size from the application context's display
 * metrics, and derives a scale factor from the shorter screen side against a 640-pixel base.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtils {
    public static int getSdkVersion(Context context) {
        // Falls back to the KitKat level if the parse below throws.
        int sdkVersion = Build.VERSION_CODES.KITKAT;
        try {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK_INT + "");
        } catch (Exception e) {
        }

        return sdkVersion;
    }

    public static float getScale(Context context) {
        int dw = DeviceUtils.getDisplayWidth(context);
        int dh = DeviceUtils.getDisplayHeight(context);
        // Divides the shorter side by 640: a 1080x1920 screen gives 1080/640 = 1.6875.
        float scale = dw < dh ? (dw / 640f) : (dh / 640f);
        return scale;
    }


    public static int getDisplayWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        return width;
    }

    public static int getDisplayHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        return height;
    }
}
