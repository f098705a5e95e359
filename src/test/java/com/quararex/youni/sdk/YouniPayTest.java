/*
 * Tests YouniPay's payment flow against a local UpdateServer, which serves the version switch and
 * the wallet download, and a YouniWallet service that Robolectric hands out when the wallet's
 * PayService is bound. setUp clears YouniHelper's static downloader, starts the server, and routes
 * both JVM HTTP and SimpleHttpClient's own client to it as a proxy. It then publishes a switch
 * with version 3, the wallet package, and digests of the test signer certificate. Each result
 * reaches a main-looper handler as "what obj" in answers, so tests wait with Program.idleUntil and
 * parse the JSON after the prefix. Helpers install fake wallet packages, bind other services, find
 * views and wait for alerts.
 */
package com.quararex.youni.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qk.plugin.js.shell.Program;
import com.quararex.youni.wallet.YouniWallet;
import com.zaltedex.smc.sdk.http.SimpleHttpClient;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import walletserver.UpdateServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class YouniPayTest {

    /**
     * Package name used both in the published switch and in every fake install and binding.
     */
    private static final String WALLET = "com.quararex.youni.wallet";
    /**
     * Order JSON that must reach the wallet unchanged; tests compare wallet.lastOrder with this
     * exact string.
     */
    private static final String ORDER = "{\"orderNo\":\"A1001\",\"amount\":\"6.00\"}";
    /**
     * Copy-on-write, so reads in polling conditions cannot meet a concurrent modification from the
     * handler.
     */
    private final List<String> answers = new CopyOnWriteArrayList<String>();
    /**
     * Filled with bytes from seed 7 in setUp. It is served as the downloaded wallet and also used
     * as a certificate that matches no published digest.
     */
    private final byte[] walletApk = new byte[20000];
    private UpdateServer server;
    private YouniWallet wallet;
    private Activity activity;
    private Handler handler;
    /**
     * DER encoding of the test signer certificate; its MD5 and SHA1 go into the switch, and
     * install signs packages with it.
     */
    private byte[] signer;

    @Before
    public void setUp() throws Exception {
        // Clears the static downloader so one test's download state does not carry into the next.
        Field helper = YouniHelper.class.getDeclaredField("downloader");
        helper.setAccessible(true);
        helper.set(null, null);
        server = new UpdateServer();
        int port = server.start();
        // After each test, tearDown sets the port to 9, where nothing is expected to listen, so
        // these properties cannot reach a later test's server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // DefaultHttpClient ignores the JVM proxy settings: its own default-proxy setting points the switch host here
        clientParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", port));
        signer = CertificateFactory.getInstance("X.509").generateCertificate(getClass().getResourceAsStream("/signer.pem")).getEncoded();
        // Digests are colon-separated upper-case hex from digest, and msg and url are left empty.
        server.switches.put("sdp_sdk_jdw_ver_chk", new JSONObject().put("version", 3).put("pkg", WALLET)
                .put("md5", digest("MD5", signer)).put("sha1", digest("SHA1", signer)).put("msg", "").put("url", ""));
        new java.util.Random(7).nextBytes(walletApk);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wallet = new YouniWallet();
        // From here on, binding the wallet's PayService component connects to this YouniWallet.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(WALLET, "com.quararex.youni.sdk.PayService"), wallet);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // For example, what 7 with a JSON obj is recorded as "7 {...}", which is why
                // parsing later skips two characters.
                answers.add(msg.what + " " + msg.obj);
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        // SimpleHttpClient is a shared singleton, so its proxy is removed to keep it from pointing
        // at a stopped server in later tests.
        clientParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        server.stop();
        System.setProperty("http.proxyPort", "9");
    }

    @Test
    public void paysThroughTheInstalledWallet() throws Exception {
        // Version 3 signed by the signer matches the published switch, so pay goes straight to the
        // wallet.
        install(3, signer);
        YouniWallet.setNextTransStatus("01");
        new YouniPay(activity).pay(ORDER, 7, handler);
        // Waits for the answer and also for wallet.callbacks to be empty again.
        Program.idleUntil(() -> !answers.isEmpty() && wallet.callbacks.isEmpty());
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith("7 "));
        JSONObject result = new JSONObject(answers.get(0).substring(2));
        assertEquals("01", result.getString("transStatus"));
        assertEquals("A1001", result.getString("orderNo"));
        assertEquals(ORDER, wallet.lastOrder);
        assertEquals(activity.getPackageName(), wallet.lastPackage);
    }

    @Test
    public void oneYouniPayPaysAgainAfterEachWayAPaymentEnds() throws Exception {
        // With automatic disconnects off, only the explicit onServiceDisconnected call below marks
        // the wallet as gone.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false); // as Android does
        install(3, signer);
        YouniPay pay = new YouniPay(activity);
        pay.pay(ORDER, 1, handler);
        Program.idleUntil(() -> answers.size() == 1 && wallet.callbacks.isEmpty());
        // the unbound wallet has gone; the next binding reaches a new one
        YouniWallet next = bind(new YouniWallet());
        pay.pay(ORDER, 2, handler);
        Program.idleUntil(() -> answers.size() == 2 && next.callbacks.isEmpty());
        assertEquals(ORDER, next.lastOrder);
        // the wallet exits while the player pays in it
        YouniWallet exiting = bind(new YouniWallet() {
            @Override
            public void pay(String orderJson, String packageName) {
                lastOrder = orderJson;
            }
        });
        pay.pay(ORDER, 3, handler);
        Program.idleUntil(() -> exiting.lastOrder != null);
        // Disconnects the first bound connection. Payment 3 must then answer with the message
        // checked at answers.get(2).
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        // Rebinding the working wallet shows the same YouniPay can pay again after a disconnect.
        bind(next);
        pay.pay(ORDER, 4, handler);
        Program.idleUntil(() -> answers.size() == 4);
        // the wallet has died when it is called
        bind(new IYouniPayApi.Stub() {
            public long registerCallback(IBizCallback callback) throws RemoteException {
                throw new DeadObjectException();
            }
            public void pay(String orderJson, String packageName) {
            }
            public void unregisterCallback(long callbackId) {
            }
        });
        pay.pay(ORDER, 5, handler);
        Program.idleUntil(() -> answers.size() == 5);
        // Answers arrive in payment order, so index 2 is payment 3 and index 4 is payment 5.
        assertEquals("3 {\"transStatus\":\"00\",\"msg\":\"有你客户端已退出\"}", answers.get(2));
        assertTrue(answers.get(3).startsWith("4 {"));
        assertEquals("5 {\"transStatus\":\"00\",\"msg\":\"无法呼出有你支付服务\"}", answers.get(4));
    }

    @Test
    public void withoutTheWalletThePageDownloadsItAndPaysOnceInstalled() throws Exception {
        // No wallet is installed, so pay opens the download page; the served bytes are what the
        // cached file is compared with.
        server.files.put("/download/android", walletApk);
        new YouniPay(activity).pay(ORDER, 7, handler);
        Program.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DownloadWebPage);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        WebView web = (WebView) find(page.getWindow().getDecorView(), WebView.class, null);
        assertEquals(YouniPay.guideUrl, shadowOf(web).getLastLoadedUrl());

        // find matches the TextView whose text equals the label exactly.
        find(page.getWindow().getDecorView(), TextView.class, "下载有你客户端").performClick();
        AlertDialog confirm = alert("点击确定，立即安装！");
        // The install prompt only appears after the download ends, so the cached file must already
        // hold every served byte.
        assertArrayEquals(walletApk, Files.readAllBytes(new File(activity.getCacheDir(), "jdw_tmp.apk").toPath()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Program.idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(activity.getCacheDir(), "jdw_tmp.apk").getAbsolutePath(), install.getData().getPath());

        // Installing a matching wallet and then broadcasting PACKAGE_ADDED for its package must
        // close the page and complete the pending payment.
        install(3, signer);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WALLET)));
        Program.idleUntil(() -> !answers.isEmpty() && wallet.callbacks.isEmpty());
        assertFalse(page.isShowing());
        assertEquals(1, answers.size());
        assertEquals("00", new JSONObject(answers.get(0).substring(2)).getString("transStatus"));
    }

    @Test
    public void aFailedVersionCheckAnswersTheGame() throws Exception {
        // With no switch published, the version check fails; the second attempt points the client
        // at port 9 so the request cannot connect, and both give the same answer.
        server.switches.clear();
        new YouniPay(activity).pay(ORDER, 7, handler);
        Program.idleUntil(() -> answers.size() == 1);
        clientParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 9));
        new YouniPay(activity).pay(ORDER, 8, handler);
        Program.idleUntil(() -> answers.size() == 2);
        assertEquals("7 {\"transStatus\":\"00\",\"msg\":\"检测版本失败\"}", answers.get(0));
        assertEquals("8 {\"transStatus\":\"00\",\"msg\":\"检测版本失败\"}", answers.get(1));
    }

    @Test
    public void aFailedDownloadTellsThePlayerAndClosingThePageCancels() throws Exception {
        // An installed version 2 is below the published 3, so the download page opens anyway.
        install(2, signer);
        new YouniPay(activity).pay(ORDER, 7, handler);
        Program.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DownloadWebPage);
        Dialog page = ShadowDialog.getLatestDialog();
        find(page.getWindow().getDecorView(), TextView.class, "下载有你客户端").performClick();
        // Nothing is served for the download, so it fails. Dismissing the failure alert must not
        // answer the game; only closing the page does.
        alert("下载Youni失败,请检查手机联网状态是否良好").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(answers.isEmpty());
        find(page.getWindow().getDecorView(), TextView.class, "关闭").performClick();
        Program.idleUntil(() -> !answers.isEmpty());
        assertEquals("7 {\"transStatus\":\"00\",\"msg\":\"用户已取消\"}", answers.get(0));
    }

    @Test
    public void theWalletMustBeRecentAndSignedAsPublished() throws Exception {
        // checkIsYouniInstalled records why it failed in apkHelper.appCheckResult, which each step
        // checks after the boolean.
        YouniHelper helper = YouniHelper.getInstance(activity);
        Version v = new Version();
        v.setPkg(WALLET);
        v.setExpectedVersion(3);
        v.setMd5(digest("MD5", signer));
        v.setSha1(digest("SHA1", signer));
        assertFalse(helper.checkIsYouniInstalled(v, false));
        assertEquals(ApkHelper.AppCheckResult.NOT_INSTALLED, helper.apkHelper.appCheckResult);
        install(2, signer);
        assertFalse(helper.checkIsYouniInstalled(v, false));
        assertEquals(ApkHelper.AppCheckResult.VERSION_TOO_LOW, helper.apkHelper.appCheckResult);
        install(3, signer);
        assertTrue(helper.checkIsYouniInstalled(v, false));
        assertEquals(ApkHelper.AppCheckResult.OK, helper.apkHelper.appCheckResult);
        // The SHA1 of the random bytes matches no installed certificate, so the signed version 3
        // now fails on the signature.
        v.setSha1(digest("SHA1", walletApk));
        assertFalse(helper.checkIsYouniInstalled(v, false));
        assertEquals(ApkHelper.AppCheckResult.SIGNATURE_MISMATCH, helper.apkHelper.appCheckResult);
        assertTrue(helper.checkIsYouniInstalled(v, true)); // the test environment skips the signature
        install(3, walletApk);
        v.setMd5("");
        v.setSha1(""); // no published digests: the vendor's own
        // With both digests empty, a package signed with the random bytes is still reported as a
        // signature mismatch.
        assertFalse(helper.checkIsYouniInstalled(v, false));
        assertEquals(ApkHelper.AppCheckResult.SIGNATURE_MISMATCH, helper.apkHelper.appCheckResult);
    }

    /**
     * Generic so callers keep the concrete type, such as an anonymous YouniWallet whose fields
     * they read later.
     */
    private <T extends IYouniPayApi.Stub> T bind(T service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(WALLET, "com.quararex.youni.sdk.PayService"), service);
        return service;
    }

    private void install(int versionCode, byte[] cert) {
        PackageInfo info = new PackageInfo();
        info.packageName = WALLET;
        info.versionCode = versionCode;
        info.signatures = new Signature[] {new Signature(cert)};
        // Installing again with the same package name replaces the earlier version and signature.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Waits for the latest showing AlertDialog with exactly this message. ProgressDialog is a
     * subclass of AlertDialog, so it is excluded explicitly.
     */
    private AlertDialog alert(final String message) throws Exception {
        Program.idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing()
                    && message.equals(shadowOf(d).getMessage().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Depth-first search that returns the first match or null. When text is given, a matching view
     * is cast to TextView, so type must be TextView or a subclass.
     */
    static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Upper-case hex bytes joined by colons: bytes 0x0A, 0xFF give "0A:FF".
     */
    static String digest(String algorithm, byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * Reads the private client field of the SimpleHttpClient singleton so tests can change its
     * parameters directly.
     */
    private static HttpParams clientParams() throws Exception {
        Field client = SimpleHttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        return ((HttpClient) client.get(SimpleHttpClient.INSTANCE())).getParams();
    }

}
