/*
 * Tests UserAdapter through a Player rule that supplies a server holding accounts and helpers to
 * start the game and log in. Each test creates an account, starts the main activity and logs in,
 * then calls UserAdapter and waits for the effect on the server. Role fields must arrive under the
 * server's own key names. Logout must empty the stored session, hide the float view and sign the
 * account out.
 */
package com.quicksdk.apiadapter.niguangshouyou;

import static com.belnedor.sdk.dialog.Player.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belnedor.sdk.data.PreferenceStore;
import com.belnedor.sdk.dialog.FloatView;
import com.belnedor.sdk.dialog.Player;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.quicksdk.entity.GameRoleInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserAdapterTest {

    @Rule
    public final Player player = new Player();

    @Test
    public void theGamesRoleReachesTheServer() throws Exception {
        player.server.newAccount("alice_01", "secret1");
        MainActivity main = player.startGame();
        player.logIn(main, "alice_01", "secret1");

        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s7");
        role.setServerName("Seven Seas");
        role.setGameRoleID("r42");
        role.setGameRoleName("Captain");
        role.setGameRoleLevel("33");
        role.setRoleCreateTime("1700000000");
        UserAdapter.getInstance().setGameRoleInfo(main, role, true);

        // Keeps the current role map so the wait below can detect a replacement by identity; a
        // change inside the same map object would not end it.
        Map<String, String> sent = player.server.account("alice_01").role;
        Program.idleUntil(() -> sent != player.server.account("alice_01").role);
        Map<String, String> got = player.server.account("alice_01").role;
        // Each setter's value must arrive under the server key, for example setServerID "s7" as
        // "serverid".
        assertEquals("s7", got.get("serverid"));
        assertEquals("Seven Seas", got.get("servername"));
        assertEquals("r42", got.get("roleid"));
        assertEquals("Captain", got.get("rolename"));
        assertEquals("33", got.get("rolelevel"));
        assertEquals("1700000000", got.get("rolectime"));
    }

    @Test
    public void logoutClearsTheSessionTellsTheServerAndHidesTheFloatView() throws Exception {
        player.server.newAccount("alice_01", "secret1");
        MainActivity main = player.startGame();
        player.logIn(main, "alice_01", "secret1");
        FloatView floatView = FloatView.getInstance(main);
        // The float view is visible after login, so the GONE check below shows that logout changed
        // it.
        assertEquals(View.VISIBLE, floatView.getVisibility());

        UserAdapter.getInstance().logout(main);

        await("logout success");
        // An empty string, not null, is what the stored session reads after logout.
        assertEquals("", PreferenceStore.getSessionId(main));
        assertEquals(View.GONE, floatView.getVisibility());
        // The server's sign-out may land after the toast, so it is polled rather than checked
        // once.
        Program.idleUntil(() -> !player.server.isSignedIn("alice_01"));
    }
}
