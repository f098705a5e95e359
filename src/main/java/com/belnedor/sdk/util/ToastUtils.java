/*
 * Shows short or long toasts through one cached Toast and view, both built from the application
 * context on first use. Each call resets the text and duration and shows the toast, logging any
 * exception instead of throwing it.
 */
package com.belnedor.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;
    private static View toastView;


    @SuppressLint("ShowToast")
    private static void initToast(final Context context) {
        if (toast == null) {
            toast = new Toast(context);
        }

        if (toastView == null) {
            // Borrows the view from a makeText toast because Toast.setText works only when the
            // toast's view holds makeText's message text view.
            toastView = Toast.makeText(context, "", Toast.LENGTH_SHORT).getView();
        }

        toast.setView(toastView);
    }


    public static void show(Context context, CharSequence text) {
        Context applicationContext = context.getApplicationContext();
        showToast(applicationContext, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        Context applicationContext = context.getApplicationContext();
        showToast(applicationContext, text, Toast.LENGTH_LONG);
    }

    private static void showToast(final Context context, final CharSequence text, final int duration) {
        try {
            initToast(context);
            toast.setText(text);
            toast.setDuration(duration);
            toast.show();
        } catch (Exception e) {
            Utils.E(e.getMessage());
        }
    }

}
