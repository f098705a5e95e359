/*
 * Shows one shared full-screen loading dialog with a spinning image and an optional title. show()
 * and dismiss() only record state and post messages to a handler on the main looper, so whatever
 * thread calls them, the dialog is built and removed on the main thread in posting order. The
 * dialog, title view and context are static, so one dialog is tracked at a time and each show
 * replaces the last.
 */
package com.belnedor.sdk.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.center.ResourceHelper;

public class LoadingDialog {
    private static AlertDialog loadingDialog = null;
    private static TextView titleView = null;
    /**
     * Set by show() and read later on the main thread to build the dialog and resolve resources.
     */
    private static Context dialogContext = null;

    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0: an empty title falls back to a string resource, and any earlier
                // dialog is dismissed first. After creation both cancel flags are set true,
                // overriding the outside-touch setting made in createDialog.
                case 0: {
                    String loadingTitle = (String) msg.obj;

                    if (StringUtils.isEmpty(loadingTitle)) {
                        loadingTitle = ResourceHelper.getString(dialogContext, "game_sdk_data_loading");
                    }


                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    createDialog(loadingTitle);

                    setCanceledOnTouchOutside(true);
                    setCancelable(true);
                    break;
                }
                // Message 1: an empty title hides a visible title view, while a non-empty one sets
                // the text and shows the view if it was hidden. It needs the titleView set by an
                // earlier message 0.
                case 1: {

                    String updateTitle = (String) msg.obj;

                    if (titleView.getVisibility() == View.VISIBLE) {
                        if (StringUtils.isEmpty(updateTitle)) {
                            titleView.setVisibility(View.GONE);
                        } else {
                            titleView.setText(updateTitle);
                        }

                    } else {
                        if (!StringUtils.isEmpty(updateTitle)) {
                            titleView.setText(updateTitle);
                            titleView.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                }
                // Message 2: dismisses and cancels, then drops both references so the next show
                // builds a fresh dialog; it does nothing when no dialog exists.
                case 2: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                        loadingDialog = null;
                        titleView = null;
                    }
                    break;
                }
            }
        }
    };

    /**
     * Does nothing until show() has supplied a non-null context.
     */
    @SuppressLint("InflateParams")
    private static void createDialog(String title) {
        // create the dialog and set content
        if (dialogContext != null) {
            // inflate the view
            View dialogView = LayoutInflater.from(dialogContext)
                    .inflate(ResourceHelper.getIdByName(
                            dialogContext, "layout", "game_sdk_progress_dialog"), null);


            loadingDialog = new AlertDialog.Builder(
                    dialogContext,
                    ResourceHelper.getStyleId(dialogContext, "game_sdk_processDialog"))
                    .create();
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);


            try {
                // A failed show() is only logged. The content view is set after show() so it
                // replaces the layout that AlertDialog installs when shown.
                loadingDialog.show();
            } catch (Exception e) {
                Utils.E("Loading Dialog Error = " + e.getMessage());
            }

            ImageView loadingImage = (ImageView) dialogView.findViewById(ResourceHelper.getIdByName(dialogContext, "id", "game_sdk_loading_animato"));
            titleView = (TextView) dialogView.findViewById(ResourceHelper.getIdByName(dialogContext, "id", "game_sdk_loading_title"));
            View loadingGroup = dialogView.findViewById(ResourceHelper.getIdByName(dialogContext, "id", "game_sdk_loading_group"));

            if (StringUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
                loadingGroup.setBackgroundColor(ResourceHelper.getIdByName(dialogContext, "", ""));
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            // start animation
            loadingImage.startAnimation(AnimationUtils.loadAnimation(
                    dialogContext,
                    ResourceHelper.getIdByName(dialogContext, "anim", "game_sdk_loading_rotate")));

            Window dialogWindow = loadingDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 设置宽度
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Both dimensions match the parent, so the window fills the screen.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            lp.gravity = Gravity.CENTER;

            dialogWindow.setAttributes(lp);

            loadingDialog.getWindow().setContentView(dialogView);
        }
    }


    public static void show(Context ctx, String title) {
        dialogContext = ctx;

        Message msg = new Message();
        msg.what = 0;
        msg.obj = title;
        handler.sendMessage(msg);
    }


    /**
     * Acts at once on the current dialog from the calling thread, not through the handler, and
     * does nothing when there is no dialog. Called right after show(), it runs before the queued
     * message 0, which then sets both flags back to true.
     */
    public static void setCancelable(boolean cancelable) {
        if (loadingDialog != null)
            loadingDialog.setCancelable(cancelable);
    }

    public static void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        if (loadingDialog != null)
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public static void dismiss() {
        handler.sendEmptyMessage(2);
    }

}
