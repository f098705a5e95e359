package com.belnedor.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.belnedor.sdk.dialog.Player;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartupCheckerTest {

    @Rule
    public final Player player = new Player();

    @Test
    public void aNewerVersionIsDownloadedInChunksAndOfferedForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int latest = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + 1;
        player.server.latestVersion = latest;
        File downloads = new File(Environment.getExternalStorageDirectory(), "download");
        downloads.mkdirs();
        MainActivity main = player.startGame();

        Program.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Player.text(R.string.game_sdk_soft_update_info), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] install = new Intent[1];
        Program.idleUntil(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install[0] = started;
            }
            return install[0] != null;
        });
        File apk = new File(downloads, "game_" + latest + ".apk");
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getPath(), install[0].getData().getPath());
        assertArrayEquals(player.server.updatePackage, Files.readAllBytes(apk.toPath()));
    }
}
