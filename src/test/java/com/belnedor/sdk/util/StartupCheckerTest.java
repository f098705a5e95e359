/*
 * Checks startup behaviour around the SDK: the update offer and its chunked download, download
 * failures, the LoadingDialog singleton, and building the phone register request without the
 * phone-state permission. The update tests set the server's latestVersion one above the installed
 * versionCode before startGame, so the SDK shows an AlertDialog offering the update. Pressing its
 * positive button starts a download into the download folder of external storage, which ends
 * either in an install intent for the saved file or in a network-error toast with the progress
 * dialog closed.
 */
package com.belnedor.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.belnedor.sdk.data.AccountInfo;
import com.belnedor.sdk.dialog.Player;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartupCheckerTest {

    @Rule
    public final Player player = new Player();

    @Test
    public void aNewerVersionIsDownloadedInChunksAndOfferedForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // For example, an installed versionCode of 1 gives 2, so the server reports a newer
        // version.
        int latest = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + 1;
        player.server.latestVersion = latest;
        File downloads = new File(Environment.getExternalStorageDirectory(), "download");
        // The downloader writes game_<version>.apk into this folder, so it is created before the
        // game starts.
        downloads.mkdirs();
        MainActivity main = player.startGame();

        // The update prompt appears only once the server's version answer reaches the main looper.
        Program.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Player.text(R.string.game_sdk_soft_update_info), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] install = new Intent[1];
        // getNextStartedActivity consumes each intent it returns, so other started activities are
        // skipped and polling goes on until the ACTION_VIEW install intent; the one-element array
        // lets the lambda keep it.
        Program.idleUntil(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install[0] = started;
            }
            return install[0] != null;
        });
        // With latest 2 the expected file is game_2.apk.
        File apk = new File(downloads, "game_" + latest + ".apk");
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getPath(), install[0].getData().getPath());
        // Equal bytes show the chunks were joined whole and in order.
        assertArrayEquals(player.server.updatePackage, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aDownloadWithoutALengthOrWithFailingChunksClosesItsDialogAndTellsThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        player.server.latestVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + 1;
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        // the update host: the whole file answered chunked (no length), or with a length but each range answered 500
        int[] rangeStatus = {0};
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Without Range, the 206 round answers 200 with length 0, which HttpServer sends chunked
        // with no length, while the 500 round answers 200 with length 4 and four bytes. A Range
        // request gets the round's status and no body, since -1 means none.
        host.createContext("/", exchange -> {
            boolean range = exchange.getRequestHeaders().containsKey("Range");
            int length = rangeStatus[0] == 500 ? 4 : 0;
            exchange.sendResponseHeaders(range ? rangeStatus[0] : 200, range ? -1 : length);
            exchange.getResponseBody().write(new byte[range ? 0 : length]);
            exchange.close();
        });
        host.start();
        try {
            // The SDK server's port is kept to restore the proxy after each round.
            String sdkServer = System.getProperty("http.proxyPort");
            for (int status : new int[] {206, 500}) {
                rangeStatus[0] = status;
                Program.reset();
                // Resetting the SDK and the dialog shadow makes getLatestAlertDialog see only this
                // round's prompt.
                ShadowAlertDialog.reset();
                MainActivity main = player.startGame();
                Program.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
                // The proxy is switched only after the prompt shows, so the version check still
                // reaches the SDK server and only the download goes to this host.
                System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
                ShadowToast.reset();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                Program.idle();
                // After the press, the latest alert dialog is the download progress one.
                AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
                Player.await(Player.text(R.string.game_sdk_win_net_error));
                assertFalse(status + " progress shown", progress.isShowing());
                // Drains every started intent; none may be the install view.
                for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
                    assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
                }
                System.setProperty("http.proxyPort", sdkServer);
            }
        } finally {
            // A delay of 0 stops the host without waiting for open exchanges.
            host.stop(0);
        }
    }

    @Test
    public void aSecondLoadingDialogReplacesTheFirst() throws Exception {
        // A plain Activity is enough, since only LoadingDialog's own handling of two calls is
        // checked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog.show(activity, "first");
        Program.idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        LoadingDialog.show(activity, "second");
        Program.idle();
        // Showing the second dialog must dismiss the first.
        assertFalse(first.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void thePhoneRegisterRequestIsBuiltWithoutThePhoneStatePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The telephony shadow reports the phone-state permission as denied while the request is
        // built.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        JSONObject request = new JSONObject(Utils.getPhoneJsonInfo("phonereg", app,
                "13800138000", "secret5", "1234", "86", new AccountInfo("", 1, 1)));
        // The built request parses as JSON, and the phone number is its userInfo username.
        assertEquals("13800138000", request.getJSONObject("userInfo").getString("username"));
    }
}
