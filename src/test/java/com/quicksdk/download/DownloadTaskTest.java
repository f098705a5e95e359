/*
 * Tests DownloadTask against an HttpServer on loopback that serves 64 KB of seeded random bytes.
 * The task reports to a main-looper handler: every what code goes into messages, and the obj of
 * code 4 also goes into failures. Tests cover a full download, a cancel while the server holds the
 * rest of a transfer, and failures followed by retries on the same task. The resume latch holds
 * /slow.apk, and tearDown releases it so the server thread is not left waiting before stop.
 */
package com.quicksdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qk.plugin.js.shell.Program;
import com.quicksdk.utility.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /**
     * 64 KB, which the task reports as 64 in its size getters.
     */
    private final byte[] apk = new byte[64 * 1024];
    /**
     * Counted down by the cancel test and again by tearDown; extra countDown calls have no effect.
     */
    private final CountDownLatch resume = new CountDownLatch(1);
    private final List<Integer> messages = new CopyOnWriteArrayList<Integer>();
    private final List<Object> failures = new CopyOnWriteArrayList<Object>();
    private HttpServer server;
    private String url;
    private DownloadTask task;

    /** Serves the package at /game.apk; /slow.apk sends 8 KB, then waits for the test before the rest. */
    @Before
    public void setUp() throws Exception {
        new Random(5).nextBytes(apk);
        // Port 0 picks a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!path.equals("/game.apk") && !path.equals("/slow.apk")) {
                // Length -1 sends headers with no body, so a missing path gets a bare 404.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The declared length is always the whole package, so a held /slow.apk transfer looks
            // unfinished to the client.
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            try {
                out.write(apk, 0, 8192);
                out.flush();
                if (path.equals("/slow.apk")) {
                    // Waits at most 20 seconds, so the handler still ends if no test releases it.
                    resume.await(20, TimeUnit.SECONDS);
                }
                out.write(apk, 8192, apk.length - 8192);
            } catch (Exception e) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Mounts external storage in Robolectric, since downloads are saved there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        task = new DownloadTask(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
                // Only code 4's obj is kept; the retry test reads its text.
                if (msg.what == 4) {
                    failures.add(msg.obj);
                }
            }
        });
    }

    @After
    public void tearDown() {
        resume.countDown();
        server.stop(0);
    }

    private File saved(String name) {
        // The task's save folder: gameApk, then the product code, under external storage.
        return new File(Environment.getExternalStorageDirectory() + "/gameApk/" + AppConfig.getInstance().getProductCode(), name);
    }

    @Test
    public void downloadsThePackageReportingProgress() throws Exception {
        task.startDownload(url + "/game.apk", "game_2.apk");
        // Waiting for 4 as well means a failure ends the wait, and the assertions below then
        // report it.
        Program.idleUntil(() -> messages.contains(5) || messages.contains(4));
        // Expected order: 2 first, then 3, with 5 as the last message.
        assertEquals(2, (int) messages.get(0));
        assertEquals(3, (int) messages.get(1));
        assertEquals(5, (int) messages.get(messages.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(saved("game_2.apk").toPath()));
        assertEquals(64, task.getTotalSize());
        assertEquals(64, task.getDownloadedSize());
    }

    @Test
    public void cancelStopsTheDownloadAndDeletesTheFile() throws Exception {
        task.startDownload(url + "/slow.apk", "game_2.apk");
        // Code 3 follows the first 8 KB, while the server still holds the rest.
        Program.idleUntil(() -> messages.contains(3));
        task.cancel();
        // Releases the held transfer so the task reaches its end after the cancel.
        resume.countDown();
        // Code 6 must arrive and 5 must not, and neither task.fileName nor the final name may
        // remain on disk.
        Program.idleUntil(() -> messages.contains(6));
        assertFalse(messages.contains(5));
        assertFalse(saved(task.fileName).exists());
        assertFalse(saved("game_2.apk").exists());
    }

    @Test
    public void failuresSendTheErrorAndTheTaskCanRetry() throws Exception {
        task.startDownload(url + "/missing.apk", "game_2.apk");
        Program.idleUntil(() -> messages.contains(4));
        assertEquals(2, (int) messages.get(0)); // the server answered, without the package
        // saved("") is the save folder itself; an empty listing means no partial file was left.
        assertEquals(0, saved("").list().length);
        // Waits for the task to clear its downloading flag before the next startDownload on the
        // same task.
        finished();
        task.startDownload("http://127.0.0.1:9/game.apk", "game_2.apk");
        Program.idleUntil(() -> messages.contains(4));
        // Only code 4 arrives, so no earlier message is sent before a connection is made.
        assertEquals(1, messages.size()); // no connection: not started
        // Index 1, because the 404 attempt left the first failure at index 0.
        assertTrue(String.valueOf(failures.get(1)).contains("Connection refused"));
        finished();
        task.startDownload(url + "/game.apk", "game_2.apk");
        Program.idleUntil(() -> messages.contains(5) || messages.contains(4));
        assertTrue(saved("game_2.apk").exists());
    }

    /** Waits until the task's thread has ended (it sends its last message just before), then forgets the messages. */
    private void finished() throws Exception {
        // isDownloading is private, so it is read by reflection; the task clears it as its thread
        // ends.
        final Field downloading = DownloadTask.class.getDeclaredField("isDownloading");
        downloading.setAccessible(true);
        Program.idleUntil(() -> !downloading.getBoolean(task));
        messages.clear();
    }
}
