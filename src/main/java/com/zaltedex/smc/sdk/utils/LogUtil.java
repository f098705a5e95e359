/*
 * Thin wrappers over android.util.Log. String.valueOf logs a null message as "null", and the
 * Throwable form logs the exception's toString together with its stack trace.
 */
package com.zaltedex.smc.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
