/*
 * Tests the forgotten-password flow against the local SDK server. An account with a bound phone is
 * created before the game starts; the forget screen takes the phone number, the server sends a
 * code, and the reset screen takes the code and a new password. Success is checked by logging in
 * with the new password or by reading the password the server stores. The rebuild test recreates
 * the page between the code being sent and the new password being saved, and the refusal test
 * covers an unbound number and a wrong code.
 */
package com.belnedor.sdk.dialog;

import static com.belnedor.sdk.dialog.Player.await;
import static com.belnedor.sdk.dialog.Player.press;
import static com.belnedor.sdk.dialog.Player.shown;
import static com.belnedor.sdk.dialog.Player.text;
import static com.belnedor.sdk.dialog.Player.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belnedor.sdk.LoginActivity;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordDialogTest {

    @Rule
    public final Player player = new Player();

    @Test
    public void aCodeSentToTheBoundPhoneSetsANewPasswordThatLogsIn() throws Exception {
        // newAccount returns the server's account record; setting its phone binds the number that
        // the forget screen must match.
        player.server.newAccount("alice_01", "secret1").phone = "13900139000";
        MainActivity main = player.startGame();
        LoginDialog login = Player.loginScreen(main);
        Activity page = login.getActivity();
        press(login, R.id.tv_forget_password);
        ForgetPasswordDialog forget = shown(page, ForgetPasswordDialog.class);
        type(forget, R.id.et_bind_address, "13900139000");
        press(forget, R.id.btn_next);
        // The reset screen appears only after the server answers, so the looper is run until it
        // shows rather than checked at once.
        Program.idleUntil(() -> Program.dialog(page, ResetPasswordDialog.class) != null);
        setNewPassword(Program.dialog(page, ResetPasswordDialog.class));

        // logIn opens the next login page that the game started and fails unless the server
        // accepts the new password.
        player.logIn(main, "alice_01", "newpass1");
    }

    @Test
    public void theResetScreenRebuiltAfterARotationStillSetsTheNewPassword() throws Exception {
        player.server.newAccount("alice_01", "secret1").phone = "13900139000";
        MainActivity main = player.startGame();
        ActivityController<LoginActivity> page =
                Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Program.idle();
        press(shown(page.get(), LoginDialog.class), R.id.tv_forget_password);
        ForgetPasswordDialog forget = shown(page.get(), ForgetPasswordDialog.class);
        type(forget, R.id.et_bind_address, "13900139000");
        press(forget, R.id.btn_next);
        Program.idleUntil(() -> Program.dialog(page.get(), ResetPasswordDialog.class) != null);
        page.recreate();
        Program.idle();
        setNewPassword(shown(page.get(), ResetPasswordDialog.class));
        // The server's stored password proves that the rebuilt screen's save reached it.
        assertEquals("newpass1", player.server.account("alice_01").password);
    }

    @Test
    public void anUnboundPhoneOrAWrongCodeIsRefused() throws Exception {
        player.server.newAccount("alice_01", "secret1").phone = "13900139000";
        LoginDialog login = Player.loginScreen(player.startGame());
        Activity page = login.getActivity();
        press(login, R.id.tv_forget_password);
        ForgetPasswordDialog forget = shown(page, ForgetPasswordDialog.class);
        // No account has this number bound, so the server answers with the not-bound toast and no
        // reset screen opens.
        type(forget, R.id.et_bind_address, "13500135000");
        press(forget, R.id.btn_next);
        await(text(R.string.game_sdk_win_account_phonenobind));
        assertNull(Program.dialog(page, ResetPasswordDialog.class));

        // The same forget screen is reused with the bound number to reach the reset screen.
        type(forget, R.id.et_bind_address, "13900139000");
        press(forget, R.id.btn_next);
        Program.idleUntil(() -> Program.dialog(page, ResetPasswordDialog.class) != null);
        ResetPasswordDialog reset = Program.dialog(page, ResetPasswordDialog.class);
        // A code other than the one the server sent is refused, and the stored password stays the
        // old one.
        type(reset, R.id.et_identifying_code, "000000");
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_repeat_password, "newpass1");
        press(reset, R.id.btn_save);
        await(text(R.string.game_sdk_win_pass_reseterr));
        assertEquals("secret1", player.server.account("alice_01").password);
    }

    private void setNewPassword(ResetPasswordDialog reset) throws Exception {
        // The code is read from the server's record of what it sent to the bound number.
        type(reset, R.id.et_identifying_code, player.server.sentCode("13900139000"));
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_repeat_password, "newpass1");
        Thread.sleep(600);
        press(reset, R.id.btn_save);
        await(text(R.string.game_sdk_win_pass_resetsuc));
    }
}
