package com.belnedor.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

import java.io.File;
import java.nio.file.Files;


/** WeChat login through the mediator app com.cy.sdk.nig52, whose result reaches GMcenter through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    @Rule
    public final Player player = new Player();

    static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** The login page that the game opened, once the SDK has the server's config. */
    static Activity loginPage(SdkServer server, Activity main) throws Exception {
        Program.idleUntil(() -> server.config.get("kefu").equals(GMcenter.getConfigInfo().getCustomerService()));
        return Program.startNext(main);
    }

    /** Presses the entry (shown) of the login page. */
    static void press(Activity login, int entry) {
        ShadowToast.reset();
        View view = Program.dialog(login, LoginDialog.class).getView().findViewById(entry);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        Program.idle();
    }

    private static void pressWechat(Activity login) {
        press(login, R.id.ll_wechat_login);
    }

    /**
     * Logs in with WeChat (the mediator app installed): the mediator app answers with the player's WeChat uid and the game
     * is told of the login of account wx_ + the uid's first 12 characters. Returns the intent that started the mediator app.
     */
    static Intent logInWithWechat(SdkServer server, Activity login, String uid) throws Exception {
        pressWechat(login);
        Intent mediator = shadowOf(login).getNextStartedActivityForResult().intent;
        Thread.sleep(600); // checkLogin takes one call in 500 ms
        shadowOf(login).receiveResult(mediator, Activity.RESULT_OK,
                new Intent().putExtra("action", "onComplete").putExtra("uid", uid));
        String name = "wx_" + uid.substring(0, 12);
        Program.idleUntil(() -> server.isSignedIn(name));
        Program.idleUntil(() -> ShadowToast.showedToast("login success: uid=" + server.account(name).uid + " user=" + name));
        return mediator;
    }

    @Test
    public void wechatLoginThroughTheMediatorApp() throws Exception {
        install("com.tencent.mm", "com.cy.sdk.nig52");
        Activity login = Program.startNext(player.startGame());
        Intent mediator = logInWithWechat(player.server, login, "oX1e2d3c4b5a6978");
        assertTrue(login.isFinishing()); // no empty login page left over the game
        assertEquals("com.cy.sdk.nig52/.MainActivity", mediator.getComponent().flattenToShortString());
        assertEquals("weixin", mediator.getStringExtra("way"));
        assertEquals("eXlqaWFzZGs=", mediator.getStringExtra("sign")); // Base64 of "yyjiasdk"
    }

    @Test
    public void withoutWechatWithoutTheMediatorAppAndCancelled() throws Exception {
        Activity login = Program.startNext(player.startGame());
        pressWechat(login);
        assertTrue(ShadowToast.showedToast(login.getString(R.string.game_sdk_win_uninstalled_weixin)));

        install("com.tencent.mm");
        pressWechat(login);
        Intent setup = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, setup.getAction());
        assertEquals("application/vnd.android.package-archive", setup.getType());
        File apk = new File(login.getFilesDir(), "MediatorSDK.apk");
        assertEquals(apk.getPath(), setup.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/MediatorSDK.apk").toPath()), Files.readAllBytes(apk.toPath()));

        install("com.cy.sdk.nig52"); // the player backs out of the mediator app: the login page again, no login
        pressWechat(login);
        Intent mediator = shadowOf(login).getNextStartedActivityForResult().intent;
        Thread.sleep(600);
        shadowOf(login).receiveResult(mediator, Activity.RESULT_CANCELED, null);
        Program.idle();
        assertFalse(ShadowToast.showedToast("login success"));
        assertTrue(login.isFinishing());
        assertNull(Program.dialog(login, LoginDialog.class));
        Activity again = Program.startNext(login);
        assertEquals(LoginActivity.class, again.getClass());
        assertNotNull(Program.dialog(again, LoginDialog.class));
    }
}
