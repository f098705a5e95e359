/*
 * Runs the app's startup in Robolectric against a local SdkServer, going from the splash screen to
 * the main activity, then the login activity and its dialog. setUp resets Program's state and
 * starts the server before each test, and tearDown stops that same server. The test polls the
 * splash screen's first content child and records each new background drawable state until the
 * splash finishes. It then moves from one activity to the next through Program.startNext and
 * checks the init toast and the login form's fields.
 */
package com.qk.plugin.js.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.dialog.LoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Server returned by Program.serve, kept so tearDown can stop the same instance.
     */
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        Program.reset();
        server = Program.serve();
    }

    @After
    public void tearDown() {
        Program.stop(server);
    }

    @Test
    public void splashImagesThenMainActivityInitsAndOpensTheLoginDialog() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        List<Drawable.ConstantState> shown = new ArrayList<Drawable.ConstantState>();
        // Polling ends when the splash finishes or after 20 seconds, so a splash that never
        // finishes fails on the count below instead of hanging the run.
        long deadline = System.currentTimeMillis() + 20000;
        while (!splash.isFinishing() && System.currentTimeMillis() < deadline) {
            // Runs the queued main-looper work, such as a scheduled image change, before the
            // background is read.
            shadowOf(Looper.getMainLooper()).idle();
            View content = splash.findViewById(android.R.id.content);
            Drawable background = ((android.view.ViewGroup) content).getChildAt(0).getBackground();
            // A state is added only when it is not the same object as the last one recorded, so
            // repeated polls of one image count once: img0, img0, img1 gives two entries.
            if (background != null && (shown.isEmpty() || shown.get(shown.size() - 1) != background.getConstantState())) {
                shown.add(background.getConstantState());
            }
            // The short sleep lets real time pass between polls, for delays measured by the wall
            // clock.
            Thread.sleep(10);
        }
        assertEquals(2, shown.size());
        // These identity checks rely on drawables loaded from the same resource sharing one
        // ConstantState, which is what the comparison in the loop records.
        assertTrue(shown.get(0) == splash.getResources().getDrawable(R.drawable.splash_img_0).getConstantState());
        assertTrue(shown.get(1) == splash.getResources().getDrawable(R.drawable.splash_img_1).getConstantState());

        MainActivity main = Program.startNext(splash);
        // The main activity must receive the last splash image's resource id as its "id" extra;
        // the default 0 would fail this check.
        assertEquals(R.drawable.splash_img_1, main.getIntent().getIntExtra("id", 0));
        assertTrue(ShadowToast.showedToast("init success"));

        LoginActivity login = Program.startNext(main);
        LoginDialog dialog = Program.dialog(login, LoginDialog.class);
        assertNotNull(dialog);
        View view = dialog.getView();
        assertNotNull((EditText) view.findViewById(R.id.et_account));
        assertNotNull((EditText) view.findViewById(R.id.et_password));
        assertNotNull((Button) view.findViewById(R.id.btn_login));
    }
}
