/*
 * Bound service whose binder returns the service itself, so the binding side can call show, hide
 * and remove on the float view directly.
 */
package com.belnedor.sdk.util;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belnedor.sdk.dialog.FloatView;

/**
 * 悬浮窗服务，由GMcenter绑定，负责显示、隐藏和移除悬浮窗
 */
public class FloatViewService extends Service {

    private final FloatViewBinder binder = new FloatViewBinder();
    private FloatView floatView;

    public class FloatViewBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 把悬浮窗挂到游戏的Activity窗口上（先隐藏）
     */
    public void attachActivity(Activity activity) {
        if (activity != null) {
            // A null activity keeps the previous float view.
            floatView = FloatView.getInstance(activity);
        }
    }

    public void showFloatView(Activity activity) {
        attachActivity(activity);
        // Needs a float view from this call or an earlier attach.
        floatView.show();
    }

    public void hideFloatView(Activity activity) {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public void removeFloatView(Activity activity) {
        if (floatView != null) {
            floatView.destroy();
            // Cleared so a later show fetches an instance again through FloatView.getInstance.
            floatView = null;
        }
    }
}
