/*
 * Process-wide singleton that shows messages as toasts through the application context.
 */
package com.belnedor.sdk.report;

import android.content.Context;

import com.belnedor.sdk.util.ToastUtils;

/**
 * 向玩家提示事件（如“欢迎回来”）
 */
public class EventReporter {

    private static EventReporter instance;
    private Context context;

    private EventReporter(Context context) {
        // Keeping the application context avoids holding whichever activity first asked for the
        // instance.
        this.context = context.getApplicationContext();
    }

    public static EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter(context);
        }
        return instance;
    }

    public void report(String message) {
        ToastUtils.show(context, message);
    }
}
