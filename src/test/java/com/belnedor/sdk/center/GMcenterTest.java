/*
 * Robolectric tests of GMcenter against the fake server that the Player rule provides. Init copies
 * the server's config into the AccountInfo that getConfigInfo returns. A rejected answer, or no
 * reachable server, leaves the defaults but still reports init success. A saved session logs in
 * without the login page, unless auto-login is off or the password has changed. The listener given
 * to login is the one told of logout.
 */
package com.belnedor.sdk.center;

import static com.belnedor.sdk.dialog.Player.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belnedor.sdk.data.AccountInfo;
import com.belnedor.sdk.data.PreferenceStore;
import com.belnedor.sdk.dialog.Player;
import com.belnedor.sdk.listener.LoginListener;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.quicksdk.apiadapter.niguangshouyou.UserAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GMcenterTest {

    @Rule
    public final Player player = new Player();

    @Test
    public void initAppliesTheServersConfigAndTellsTheGame() throws Exception {
        // Each key maps to one getter checked below: kefu to customer service, oneregister to the
        // tourist switch, phoneregister to phone register, closereg to close register, weixinlogin
        // to the WeChat switch, and isopenshiming to the auth mode.
        player.server.config.put("kefu", "QQ 123456");
        player.server.config.put("oneregister", 0);
        player.server.config.put("phoneregister", 1);
        player.server.config.put("closereg", 1);
        player.server.config.put("weixinlogin", 0);
        player.server.config.put("isopenshiming", 2);
        player.startGame();

        assertTrue(ShadowToast.showedToast("init success"));
        AccountInfo config = GMcenter.getConfigInfo();
        assertEquals("QQ 123456", config.getCustomerService());
        assertEquals(0, config.getTouristLoginSwitch());
        assertEquals(1, config.getPhoneRegisterSwitch());
        assertEquals(1, config.getCloseRegister());
        assertEquals(0, config.getWechatLoginSwitch());
        // This test puts no QQ key, yet the QQ switch is expected to read 1.
        assertEquals(1, config.getQqLoginSwitch());
        assertEquals(2, config.getAuthMode());
    }

    @Test
    public void aBadAnswerOrNoServerLeavesTheDefaults() throws Exception {
        // This answer lacks isShowCustomerServiceCenter and is expected to be ignored as a whole:
        // phoneregister stays at its default 1 although the server sends 0.
        player.server.config.put("oneregister", 0);
        player.server.config.put("phoneregister", 0);
        player.server.config.remove("isShowCustomerServiceCenter");
        assertDefaultsAfterInit();

        Program.reset();
        // Second run: state is reset and the server is stopped, so init gets no answer and must
        // end with the same defaults.
        Program.stop(player.server);
        assertDefaultsAfterInit();
    }

    private static void assertDefaultsAfterInit() throws Exception {
        // Cleared so that the init-success check below sees only the toasts from this start.
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the phone register switch reads 1 before checking the other defaults.
        Program.idleUntil(() -> GMcenter.getConfigInfo().getPhoneRegisterSwitch() == 1);
        AccountInfo config = GMcenter.getConfigInfo();
        assertEquals(1, config.getTouristLoginSwitch());
        assertEquals(1, config.getManageSwitch());
        assertEquals(1, config.getPayLogSwitch());
        assertTrue(ShadowToast.showedToast("init success"));
    }

    @Test
    public void aSavedSessionLogsInWithoutTheLoginPage() throws Exception {
        player.server.newAccount("alice_01", "secret1");
        player.logIn(player.startGame(), "alice_01", "secret1");

        // After Program.reset the game starts again, and the awaited toast must carry the uid the
        // server holds for alice_01.
        Program.reset();
        ShadowToast.reset();
        MainActivity main = player.startGame();
        await("login success: uid=" + player.server.account("alice_01").uid + " user=alice_01");
        // No started activity means the login page never opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void autoLoginOffOrAChangedPasswordNeedTheLoginPage() throws Exception {
        player.server.newAccount("alice_01", "secret1");
        Activity page = player.logIn(player.startGame(), "alice_01", "secret1");
        PreferenceStore.saveAutoLogin(page, false);
        Program.reset();
        Player.loginScreen(player.startGame());

        PreferenceStore.saveAutoLogin(page, true);
        // The saved session now fails. The test expects the failure toast with code -1 and the
        // stored session id cleared to the empty string.
        player.server.account("alice_01").password = "changed1";
        Program.reset();
        ShadowToast.reset();
        MainActivity main = player.startGame();
        await("login failed: code=-1");
        assertEquals("", PreferenceStore.getSessionId(main));
        // After a 600 ms pause, an explicit login call through UserAdapter must bring up the login
        // page.
        Thread.sleep(600);
        UserAdapter.getInstance().login(main);
        Player.loginScreen(main);
    }

    @Test
    public void loginKeepsTheListenerItIsGiven() throws Exception {
        MainActivity main = player.startGame();
        // A one-element array lets the anonymous listener store a value that the test can read
        // afterwards.
        String[] heard = {null};
        GMcenter.getInstance(main).login(main, new LoginListener() {
            public void loginSuccessed(String result) {
            }

            public void logcancelSuccessed(String result) {
            }

            public void logoutSuccessed(String result) {
                heard[0] = result;
            }
        });
        GMcenter.getInstance(main).logout();
        // Logout reports "1" to the listener that was given to login, so GMcenter must have kept
        // that listener.
        assertEquals("1", heard[0]);
    }
}
