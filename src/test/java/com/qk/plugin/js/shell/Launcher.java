package com.qk.plugin.js.shell;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * Starts the program under Robolectric, its host here, with the SDK server stand-in on 127.0.0.1:
 * GameApplication, then the launcher SplashActivity, then MainActivity, up to the login dialog. Prints the screens
 * and dialogs it opens and the toasts it shows (MainActivity shows the QuickSDK notifiers' results as toasts).
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private int toasts;

    @Test
    public void run() throws Exception {
        Program.reset();
        SdkServer server = Program.serve();
        Program.watcher = new Runnable() {
            @Override
            public void run() {
                for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                    System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
                }
            }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                System.out.println("[screen] " + activity.getClass().getName());
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        Activity login = Program.startNext(Program.launch());
        for (Fragment fragment : login.getFragmentManager().getFragments()) {
            System.out.println("[dialog] " + fragment.getClass().getName());
        }
        Program.watcher = null;
        Program.stop(server);
    }
}
