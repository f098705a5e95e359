package com.belnedor.sdk.dialog;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;

import com.belnedor.sdk.center.GMcenter;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * Test helper (a JUnit rule): the player at the game's screens under Robolectric, with the SDK server stand-in running.
 * Starts the game's MainActivity, types into fields, presses views and waits for what the screens show.
 */
public class Player extends ExternalResource {

    public SdkServer server;

    @Override
    protected void before() throws Throwable {
        Program.reset();
        server = Program.serve();
    }

    @Override
    protected void after() {
        Program.stop(server);
    }

    /** Starts the game (MainActivity inits the SDK and asks to log in) and waits until the server's config is applied. */
    public MainActivity startGame() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Program.idleUntil(() -> server.config.get("kefu").equals(GMcenter.getConfigInfo().getCustomerService()));
        return main;
    }

    /** The login screen of the login page that the game opened last. */
    public static LoginDialog loginScreen(Activity main) throws Exception {
        return shown(Program.startNext(main), LoginDialog.class);
    }

    /** Opens the login page, types the account and password, presses login and waits for the game's login notifier. */
    public Activity logIn(MainActivity main, String name, String password) throws Exception {
        Activity page = Program.startNext(main);
        LoginDialog login = shown(page, LoginDialog.class);
        type(login, R.id.et_account, name);
        type(login, R.id.et_password, password);
        press(login, R.id.btn_login);
        await("login success: uid=" + server.account(name).uid + " user=" + name);
        return page;
    }

    public static <T extends DialogFragment> T shown(Activity activity, Class<T> type) {
        T dialog = Program.dialog(activity, type);
        assertNotNull(type.getSimpleName() + " shown", dialog);
        return dialog;
    }

    public static void type(DialogFragment screen, int field, String text) {
        ((EditText) screen.getView().findViewById(field)).setText(text);
    }

    /** Clicks the view; the toasts awaited after this are the ones it brings. */
    public static void press(DialogFragment screen, int view) {
        ShadowToast.reset();
        screen.getView().findViewById(view).performClick();
        Program.idle();
    }

    public static void await(String toast) throws Exception {
        Program.idleUntil(() -> ShadowToast.showedToast(toast));
    }

    /** A string of the SDK's resources, as the screens show it. */
    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
