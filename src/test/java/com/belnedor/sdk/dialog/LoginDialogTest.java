/*
 * Drives the SDK's login page end to end under Robolectric. A Player rule holds a test server with
 * accounts and config and starts the game's MainActivity. Each test types into and presses views
 * of the LoginDialog fragment, then checks the server's sign-in state, the toasts and the stored
 * preferences. Accounts and config are put on player.server before startGame in each test. The
 * private helpers at the end read the dialog's input fields and the rows its account-list adapter
 * builds.
 */
package com.belnedor.sdk.dialog;

import static com.belnedor.sdk.dialog.Player.await;
import static com.belnedor.sdk.dialog.Player.press;
import static com.belnedor.sdk.dialog.Player.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.data.PreferenceStore;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;
import com.quicksdk.apiadapter.niguangshouyou.UserAdapter;
import com.quicksdk.entity.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Rule
    public final Player player = new Player();

    @Test
    public void accountAndPasswordLogInAndTheGameGetsTheUser() throws Exception {
        player.server.newAccount("alice_01", "secret1");
        MainActivity main = player.startGame();

        Activity page = player.logIn(main, "alice_01", "secret1");

        // The user the game gets back from the adapter must match the server account: the name,
        // the uid turned into a string, and the session id stored in preferences as the token.
        UserInfo user = UserAdapter.getInstance().getUserInfo(main);
        assertEquals("alice_01", user.getUserName());
        assertEquals(String.valueOf(player.server.account("alice_01").uid), user.getUID());
        assertEquals(PreferenceStore.getSessionId(main), user.getToken());
        assertTrue(player.server.isSignedIn("alice_01"));
        // A successful login finishes the login activity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void theLoginPageRebuiltAfterARotationShowsOneLoginScreenThatLogsIn() throws Exception {
        player.server.newAccount("alice_01", "secret1");
        MainActivity main = player.startGame();
        // Builds LoginActivity from the intent that main started, and recreate() destroys and
        // rebuilds it as a rotation would; Program.idle lets pending work run before the fragments
        // are counted, so a count of exactly one shows the rebuilt page did not stack a second
        // login screen over the restored one.
        Activity page = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().recreate().get();
        Program.idle();
        assertEquals(1, page.getFragmentManager().getFragments().size());
        LoginDialog login = Player.shown(page, LoginDialog.class);
        type(login, R.id.et_account, "alice_01");
        type(login, R.id.et_password, "secret1");
        press(login, R.id.btn_login);
        await("login success: uid=" + player.server.account("alice_01").uid + " user=alice_01");
    }

    @Test
    public void savedAccountsArePickedDeletedAndClearedAndThePasswordAndAutoLoginToggle() throws Exception {
        player.server.newAccount("alice_01", "secret1");
        player.server.newAccount("bob_0002", "secret2");
        MainActivity main = player.startGame();
        // Logging in as alice and then bob, switching account after each, leaves both in the saved
        // list with bob, the last one used, prefilled.
        player.logIn(main, "alice_01", "secret1");
        switchAccount(main);
        player.logIn(main, "bob_0002", "secret2");
        switchAccount(main);

        LoginDialog login = Player.loginScreen(main);
        assertEquals("bob_0002", input(login, R.id.et_account).getText().toString());
        press(login, R.id.iv_account_list);
        // The rows are the saved names, alice then bob, followed by one last row that holds the
        // clear-list label.
        assertEquals(Arrays.asList("alice_01", "bob_0002", Player.text(R.string.game_sdk_win_dialog_clear_account_list)),
                rows(login));
        // Picking a row fills both the account and its stored password.
        row(login, 0, R.id.tv_name).performClick();
        Program.idle();
        assertEquals("alice_01", input(login, R.id.et_account).getText().toString());
        assertEquals("secret1", input(login, R.id.et_password).getText().toString());

        press(login, R.id.iv_account_list);
        // Deleting the row of the account currently shown empties the account field, and bob moves
        // up to row 0.
        row(login, 0, R.id.iv_delete).performClick();
        assertEquals("", input(login, R.id.et_account).getText().toString());
        press(login, R.id.iv_account_list);
        assertEquals("bob_0002", rows(login).get(0));
        row(login, 0, R.id.tv_name).performClick();
        Program.idle();
        assertEquals("secret2", input(login, R.id.et_password).getText().toString());

        press(login, R.id.iv_account_list);
        // The list is now bob plus the clear row, so row 1 is the clear entry; tapping it empties
        // the account field and leaves only that one row.
        row(login, 1, R.id.tv_name).performClick();
        assertEquals("", input(login, R.id.et_account).getText().toString());
        press(login, R.id.iv_account_list);
        assertEquals(1, rows(login).size());

        EditText password = input(login, R.id.et_password);
        press(login, R.id.iv_show_password);
        // Each press of the eye icon switches the field between the visible-password variation and
        // the masked class-text-plus-password pair.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        press(login, R.id.iv_show_password);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // Auto-login starts on here, and each press of the row flips the stored preference.
        assertTrue(PreferenceStore.isAutoLogin(main));
        press(login, R.id.ll_auto_login);
        assertFalse(PreferenceStore.isAutoLogin(main));
        press(login, R.id.ll_auto_login);
        assertTrue(PreferenceStore.isAutoLogin(main));
    }

    @Test
    public void wrongPasswordEmptyFieldAndClosedLoginAreRefused() throws Exception {
        player.server.newAccount("alice_01", "secret1");
        LoginDialog login = Player.loginScreen(player.startGame());
        type(login, R.id.et_account, "alice_01");
        type(login, R.id.et_password, "wrong1");
        press(login, R.id.btn_login);
        // A wrong password shows the fail string, then the failure message with code -1, and the
        // server records no sign-in.
        await(Player.text(R.string.game_sdk_win_login_fail));
        await("login failed: code=-1");
        assertFalse(player.server.isSignedIn("alice_01"));

        // An empty password is refused with the error-info toast.
        type(login, R.id.et_password, "");
        press(login, R.id.btn_login);
        assertTrue(ShadowToast.showedToast(Player.text(R.string.game_sdk_win_account_loginerrorinfo)));

        // The game is reset and started again after closelogin is set to 1, and then even correct
        // credentials get the closed-login toast and no sign-in.
        Program.reset();
        player.server.config.put("closelogin", 1);
        login = Player.loginScreen(player.startGame());
        type(login, R.id.et_account, "alice_01");
        type(login, R.id.et_password, "secret1");
        press(login, R.id.btn_login);
        assertTrue(ShadowToast.showedToast(Player.text(R.string.game_sdk_win_account_closelogin)));
        assertFalse(player.server.isSignedIn("alice_01"));
    }

    /** The game logs the player out and opens the login page again (another account). */
    static void switchAccount(MainActivity main) throws Exception {
        // Logs out and waits for its message; the 600 ms sleep lets real time pass before login is
        // called again, and Program.idle runs the queued work so the login page is open for the
        // next step.
        UserAdapter.getInstance().logout(main);
        await("logout success");
        Thread.sleep(600);
        UserAdapter.getInstance().login(main);
        Program.idle();
    }

    private static EditText input(LoginDialog login, int id) {
        return (EditText) login.getView().findViewById(id);
    }

    /**
     * Asks the adapter for a new row view with no recycled view, so it is built from the adapter's
     * current data and clicking it runs that row's listener, although it is not the view attached
     * to the ListView.
     */
    private static View row(LoginDialog login, int position, int id) {
        ListView list = (ListView) login.getView().findViewById(R.id.lv_account_list);
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /**
     * Fails first if the dropdown is not visible, then reads the name of every row, the clear row
     * included.
     */
    private static List<String> rows(LoginDialog login) {
        ListView list = (ListView) login.getView().findViewById(R.id.lv_account_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(login, i, R.id.tv_name)).getText().toString());
        }
        return names;
    }
}
