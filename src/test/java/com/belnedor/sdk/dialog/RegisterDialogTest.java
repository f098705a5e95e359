/*
 * Drives the SDK's register screens end to end under Robolectric against the local SDK server,
 * through the Player rule. Each test starts the game, opens the login page, presses into a
 * register screen, types and presses, then waits for the toast that the server's answer brings.
 * Two tests rebuild the page activity mid-flow as a rotation would, and one checks the server's
 * refusals. Server accounts and config set before startGame take effect on that start, and
 * Program.reset between starts clears the SDK singletons so that a second start reads the new
 * config.
 */
package com.belnedor.sdk.dialog;

import static com.belnedor.sdk.dialog.Player.await;
import static com.belnedor.sdk.dialog.Player.press;
import static com.belnedor.sdk.dialog.Player.shown;
import static com.belnedor.sdk.dialog.Player.text;
import static com.belnedor.sdk.dialog.Player.type;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.belnedor.sdk.LoginActivity;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;
import com.quicksdk.apiadapter.niguangshouyou.UserAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterDialogTest {

    /**
     * Before each test the rule resets the SDK and starts the server, and after it stops the
     * server, so player.server is live for the whole test body.
     */
    @Rule
    public final Player player = new Player();

    @Test
    public void anAccountAOneClickAccountAndAPhoneRegisterThenLogIn() throws Exception {
        MainActivity main = player.startGame();
        LoginDialog login = Player.loginScreen(main);
        Activity page = login.getActivity();
        press(login, R.id.tv_register_now);
        RegisterDialog register = shown(page, RegisterDialog.class);
        type(register, R.id.et_account, "carol_03");
        type(register, R.id.et_password, "secret3");
        type(register, R.id.et_repeat_password, "secret3");
        // press clears earlier toasts first, so the await below only matches the toast that this
        // register press brings.
        press(register, R.id.btn_register);
        await(text(R.string.game_sdk_win_register_success));
        // After registering, the same page shows a LoginDialog again; pressing login without
        // typing proves the new account and password were filled in.
        logInAsFilledIn(shown(page, LoginDialog.class), "carol_03");

        // loginScreen then opens the activity that main or the application started last, so the
        // switch must have started a new login page.
        LoginDialogTest.switchAccount(main);
        login = Player.loginScreen(main);
        page = login.getActivity();
        press(login, R.id.ll_tourist_login);
        RegisterDialog2 oneClick = shown(page, RegisterDialog2.class);
        // The one-click screen comes with a generated user name, which is read from the field so
        // the later login can be checked under that name.
        String name = ((EditText) oneClick.getView().findViewById(R.id.et_user_name)).getText().toString();
        type(oneClick, R.id.et_password, "secret4");
        Thread.sleep(600);
        press(oneClick, R.id.btn_register);
        await(text(R.string.game_sdk_win_register_success));
        // This flow ends with a freshly started login page rather than the same one, hence
        // loginScreen(main) instead of shown(page, ...).
        logInAsFilledIn(Player.loginScreen(main), name);

        UserAdapter.getInstance().logout(main);
        Program.reset();
        // The config is set after reset and before startGame, so the new SDK instance loads it and
        // "register now" opens PhoneRegisterDialog instead of RegisterDialog.
        player.server.config.put("phoneregister", 1);
        main = player.startGame();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login = Player.loginScreen(main);
        page = login.getActivity();
        press(login, R.id.tv_register_now);
        registerByPhone(shown(page, PhoneRegisterDialog.class));
        logInAsFilledIn(Player.loginScreen(main), "13800138000");
    }

    @Test
    public void theOneClickAccountScreenRebuiltAfterARotationStillRegisters() throws Exception {
        RegisterDialog2 oneClick = shown(rebuiltAfterPressing(R.id.ll_tourist_login), RegisterDialog2.class);
        type(oneClick, R.id.et_password, "secret4");
        press(oneClick, R.id.btn_register);
        await(text(R.string.game_sdk_win_register_success));
    }

    @Test
    public void thePhoneRegisterScreenRebuiltAfterARotationStillRegisters() throws Exception {
        player.server.config.put("phoneregister", 1);
        // The config must be in place before rebuiltAfterPressing calls startGame.
        registerByPhone(shown(rebuiltAfterPressing(R.id.tv_register_now), PhoneRegisterDialog.class));
    }

    @Test
    public void aTakenNameAndClosedRegistrationAreRefused() throws Exception {
        // The account exists before the game starts, so registering the same name gets the
        // account-exists toast.
        player.server.newAccount("carol_03", "secret3");
        LoginDialog login = Player.loginScreen(player.startGame());
        Activity page = login.getActivity();
        press(login, R.id.tv_register_now);
        RegisterDialog register = shown(page, RegisterDialog.class);
        type(register, R.id.et_account, "carol_03");
        type(register, R.id.et_password, "secret9");
        type(register, R.id.et_repeat_password, "secret9");
        press(register, R.id.btn_register);
        await(text(R.string.game_sdk_win_register_accountexist));

        Program.reset();
        player.server.config.put("closereg", 1);
        login = Player.loginScreen(player.startGame());
        page = login.getActivity();
        press(login, R.id.tv_register_now);
        // No await is needed here: the closed-registration toast is already there after press's
        // idle, with no server round trip.
        assertTrue(ShadowToast.showedToast(text(R.string.game_sdk_win_account_closereg)));
        press(login, R.id.ll_tourist_login);
        assertTrue(ShadowToast.showedToast(text(R.string.game_sdk_win_account_closereg)));
        // With registration closed, neither register entry opens its screen, while the login
        // screen stays.
        assertNull(Program.dialog(page, RegisterDialog.class));
        assertNull(Program.dialog(page, RegisterDialog2.class));
        assertNotNull("the player can still log in", Program.dialog(page, LoginDialog.class));
    }

    /** The login page, with the screen that the button opens, rebuilt as after a rotation. */
    private Activity rebuiltAfterPressing(int button) throws Exception {
        MainActivity main = player.startGame();
        // Built through an ActivityController rather than startNext so that the test keeps the
        // controller and can recreate the activity.
        ActivityController<LoginActivity> page =
                Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Program.idle();
        press(shown(page.get(), LoginDialog.class), button);
        // recreate replaces the activity instance, so the returned page is read with page.get()
        // afterwards; the idle lets the restored dialog fragments show.
        page.recreate();
        Program.idle();
        return page.get();
    }

    private void registerByPhone(PhoneRegisterDialog phone) throws Exception {
        type(phone, R.id.et_phone, "13800138000");
        press(phone, R.id.btn_get_code);
        // The success toast carries the phone number appended to the resource string.
        await(text(R.string.game_sdk_win_account_sendsuc) + "13800138000");
        // The server records the code it sent to the number, and sentCode reads it back as the
        // player would from the message.
        type(phone, R.id.et_code, player.server.sentCode("13800138000"));
        type(phone, R.id.et_password, "secret5");
        Thread.sleep(600);
        press(phone, R.id.btn_register);
        await(text(R.string.game_sdk_win_register_success));
    }

    private void logInAsFilledIn(LoginDialog login, String name) throws Exception {
        press(login, R.id.btn_login);
        // The uid comes from the server's record for that name, matching the notifier's result
        // that MainActivity shows as a toast.
        await("login success: uid=" + player.server.account(name).uid + " user=" + name);
    }
}
