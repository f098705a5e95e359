/*
 * Checks the dialogs the SDK shows right after a successful login, each switched on by a server
 * config key: the notice web page, the real-name identity form, and the login tip that leads to
 * binding a phone. The long test reuses one account across three game starts. Between starts,
 * restart logs out, waits until the server shows the account signed out, resets the program and
 * applies the new config pairs.
 */
package com.belnedor.sdk.dialog;

import static com.belnedor.sdk.dialog.Player.await;
import static com.belnedor.sdk.dialog.Player.press;
import static com.belnedor.sdk.dialog.Player.shown;
import static com.belnedor.sdk.dialog.Player.text;
import static com.belnedor.sdk.dialog.Player.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.belnedor.sdk.data.PreferenceStore;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;
import com.quicksdk.apiadapter.niguangshouyou.UserAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the player sees right after logging in: the notice, the real-name check, the login tip that binds a phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginPromptsTest {

    @Rule
    public final Player player = new Player();

    @Test
    public void noticeRealNameCheckAndPhoneBinding() throws Exception {
        player.server.newAccount("alice_01", "secret1");
        // With gonggaostatus at 1 a notice opens and loads the server's gonggaourl into its
        // WebView; dismissing it finishes the login page.
        player.server.config.put("gonggaostatus", 1);
        MainActivity main = player.startGame();
        Activity page = player.logIn(main, "alice_01", "secret1");
        NoticeDialog notice = shown(page, NoticeDialog.class);
        WebView web = (WebView) notice.getView().findViewById(R.id.web_view);
        assertEquals(player.server.config.get("gonggaourl"), shadowOf(web).getLastLoadedUrl());
        press(notice, R.id.iv_dismiss);
        assertTrue(page.isFinishing());

        main = restart(main, "gonggaostatus", 0, "isopenshiming", 2);
        player.logIn(main, "alice_01", "secret1");
        IdentityAuthDialog identity = shown(main, IdentityAuthDialog.class);
        type(identity, R.id.et_name, "Zhang San");
        // The first ID number is refused with the sfzinfo toast; the one ending in X is accepted
        // and the server sets realName to 1.
        type(identity, R.id.et_id_number, "110105194912310021");
        press(identity, R.id.btn_identity_auth);
        await(text(R.string.game_sdk_win_account_sfzinfo));
        type(identity, R.id.et_id_number, "11010519491231002X");
        press(identity, R.id.btn_identity_auth);
        await(text(R.string.game_sdk_win_shiming_success));
        assertEquals(1, player.server.account("alice_01").realName);

        // isCheck on the server is set to 0 before the start that turns on phone binding.
        player.server.isCheck = 0;
        main = restart(main, "isopenshiming", 1, "isbandingphone", 2);
        player.logIn(main, "alice_01", "secret1");
        press(shown(main, LoginTipDialog.class), R.id.btn_bind_tel);
        BindTelDialog bind = shown(main, BindTelDialog.class);
        type(bind, R.id.et_phone, "13700137000");
        press(bind, R.id.btn_get_code);
        await(text(R.string.game_sdk_win_account_sendsuc) + "13700137000");
        // The code typed is the one the server recorded as sent to that phone number, and binding
        // stores the number on the account.
        type(bind, R.id.et_code, player.server.sentCode("13700137000"));
        press(bind, R.id.btn_bind);
        await(text(R.string.game_sdk_win_bind_tel_success));
        assertEquals("13700137000", player.server.account("alice_01").phone);
    }

    @Test
    public void tappingTheBoxOfTheOptionalRealNameCheckTicksIt() throws Exception {
        player.server.newAccount("alice_01", "secret1");
        player.server.config.put("isopenshiming", 3);
        MainActivity main = player.startGame();
        player.logIn(main, "alice_01", "secret1");
        // With isopenshiming at 3, tapping the box on the identity dialog sets the identity-auth
        // flag in preferences.
        press(shown(main, IdentityAuthDialog.class), R.id.iv_is_notice);
        assertTrue(PreferenceStore.isIdentityAuthOpen(main));
    }

    /** The game logs out and is started again under the operator's new settings. */
    private MainActivity restart(MainActivity main, Object... settings) throws Exception {
        // Settings are alternating key and value pairs read two at a time, with each key cast to
        // String; an odd count makes settings[i + 1] throw ArrayIndexOutOfBoundsException on the
        // last key.
        UserAdapter.getInstance().logout(main);
        Program.idleUntil(() -> !player.server.isSignedIn("alice_01"));
        Program.reset();
        for (int i = 0; i < settings.length; i += 2) {
            player.server.config.put((String) settings[i], settings[i + 1]);
        }
        return player.startGame();
    }
}
