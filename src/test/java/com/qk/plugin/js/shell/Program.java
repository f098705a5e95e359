package com.qk.plugin.js.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belnedor.sdk.util.FloatViewService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: runs the program the way its host does under Robolectric (launcher, started activities, bound service),
 * and clears the SDK's singletons between tests (Robolectric keeps static state across tests).
 */
public final class Program {

    /** Runs after each idle of the main looper (the Launcher prints what the program shows). */
    public static Runnable watcher;

    private Program() {
    }

    /** Forget the SDK singletons (and cached SharedPreferences) of an earlier test; let bindService reach the real FloatViewService. */
    public static void reset() throws Exception {
        clear("com.belnedor.sdk.center.GMcenter", "mCenter");
        clear("com.belnedor.sdk.dialog.FloatView", "instance");
        clear("com.belnedor.sdk.util.ToastUtils", "toast", "toastView");
        clear("com.belnedor.sdk.util.LoadingDialog", "loadingDialog", "titleView", "dialogContext");
        clear("com.belnedor.sdk.report.EventReporter", "instance");
        clear("com.belnedor.sdk.util.ApkDownloader", "instance");
        Field prefs = Class.forName("com.belnedor.sdk.util.SharedPrefs").getDeclaredField("instances");
        prefs.setAccessible(true);
        ((Map<?, ?>) prefs.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatViewService.class), service.onBind(null));
    }

    /** Starts the SDK server stand-in and points the SDK's fixed http hosts at it (the JVM's http proxy setting). */
    public static SdkServer serve() throws IOException {
        SdkServer server = new SdkServer();
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    /** Stops the stand-in; requests that no stand-in takes fail again on the closed port that the build sets. */
    public static void stop(SdkServer server) {
        server.stop();
        System.setProperty("http.proxyPort", "9");
    }

    private static void clear(String className, String... fields) throws Exception {
        for (String name : fields) {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (background requests post their answers to it). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (watcher != null) {
            watcher.run();
        }
    }

    /** Creates and shows the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Launcher to MainActivity: SplashActivity shows its images, then starts MainActivity, which inits the SDK. */
    public static MainActivity launch() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        return startNext(splash);
    }

    /** The dialog fragment of the given type that the activity shows, or null. */
    public static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
