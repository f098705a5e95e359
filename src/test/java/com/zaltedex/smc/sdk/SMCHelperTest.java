/*
 * Tests SMCHelper's detection, download and install prompt for the service package, along with its
 * certificate thumbprint and MD5 helpers. setUp clears the static singleton, starts UpdateServer
 * and routes JVM HTTP through it as a proxy, so the update host named in the version JSON is
 * served from server.files. detectSmcExist reports a missing package, and the version JSON and
 * package are then fetched into the cache and offered for install. A failure at any step shows the
 * failure alert instead. tearDown restores the production stage that one test changes.
 */
package com.zaltedex.smc.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.qk.plugin.js.shell.Program;
import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.common.enums.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import walletserver.UpdateServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

@RunWith(RobolectricTestRunner.class)
public class SMCHelperTest {

    /**
     * Both messages are compared with the alert text exactly, including the line breaks.
     */
    private static final String INSTALL = "为保证您的交易安全，需要您安装盛付通安全支付服务，才能进行付款。\n\n点击确定，立即安装。";
    private static final String FAILED = "安装盛付通安全支付服务失败,请检查手机联网状态是否良好";
    /**
     * Bytes from seed 3, served as the package and also used as the installed package's
     * certificate.
     */
    private final byte[] smcApk = new byte[30000];
    private UpdateServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Field helper = SMCHelper.class.getDeclaredField("smcHelper");
        helper.setAccessible(true);
        // A null singleton makes getInstance create a fresh helper bound to this test's activity.
        helper.set(null, null);
        server = new UpdateServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // server.start returns the port it listens on, which becomes the proxy port.
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        new java.util.Random(3).nextBytes(smcApk);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // certificateThumbprintsAndDigests switches to the test stage; restoring production keeps
        // later tests checking the certificate.
        Constant.setTargetStage(Stage.PROD);
        server.stop();
        System.setProperty("http.proxyPort", "9");
    }

    @Test
    public void aMissingServiceIsFetchedAndOfferedForInstall() throws Exception {
        // The url-release field names the package URL; through the proxy, its path /smc/smc-2.apk
        // is looked up in server.files.
        server.files.put("/smc/smc_version.json", "{\"url-release\":\"http://update.gateway.example/smc/smc-2.apk\"}".getBytes());
        server.files.put("/smc/smc-2.apk", smcApk);
        // The false result comes before the download, which is then awaited through the install
        // alert.
        assertFalse(SMCHelper.getInstance(activity).detectSmcExist());
        AlertDialog confirm = alert(INSTALL);
        File apk = new File(activity.getCacheDir(), "temp.apk");
        assertArrayEquals(smcApk, Files.readAllBytes(apk.toPath()));
        // The cached package must be readable by others, rw-r--r--.
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Program.idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());

        // Once a package with that name is installed, detectSmcExist returns true and starts no
        // new download.
        install(2, smcApk);
        assertTrue(SMCHelper.getInstance(activity).detectSmcExist());
        Program.idle();
        // An identity check: the latest alert is still the earlier confirm, so no new prompt was
        // created.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == confirm); // nothing more fetched
    }

    @Test
    public void aFailedCheckOrDownloadShowsTheFailureDialog() throws Exception {
        assertFalse(SMCHelper.getInstance(activity).detectSmcExist()); // no version JSON
        alert(FAILED).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The version JSON now names a package that the server does not hold, so the check passes
        // and the download fails.
        server.files.put("/smc/smc_version.json", "{\"url-release\":\"http://update.gateway.example/smc/gone.apk\"}".getBytes());
        assertFalse(SMCHelper.getInstance(activity).detectSmcExist());
        alert(FAILED);
        boolean downloading = false;
        // Looks through every dialog shown so far for the download ProgressDialog with this exact
        // title.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            downloading |= shown instanceof ProgressDialog && "下载安装包".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()));
        }
        assertTrue(downloading);
        // A failed download leaves no temp.apk in the cache.
        assertFalse(new File(activity.getCacheDir(), "temp.apk").exists());
    }

    @Test
    public void certificateThumbprintsAndDigests() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(getClass().getResourceAsStream("/signer.pem"));
        assertEquals(hex("MD5", cert.getEncoded(), ":"), SMCHelper.getThumbprint(cert, "MD5", ":"));
        // A null delimiter joins the bytes with nothing, the same as "".
        assertEquals(hex("SHA1", cert.getEncoded(), ""), SMCHelper.getThumbprint(cert, "SHA1", null));
        // An unknown algorithm gives an empty string, while a null certificate gives null.
        assertEquals("", SMCHelper.getThumbprint(cert, "NO-SUCH-ALG", ":"));
        assertNull(SMCHelper.getThumbprint(null, "MD5", ":"));
        // The standard MD5 of "abc", as upper-case hex with no separators.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", SMCHelper.encryptMD5("abc"));
        assertEquals(hex("MD5", "盛付通".getBytes("UTF-8"), ""), SMCHelper.encryptMD5("盛付通"));
        // Empty input gives an empty string, not the MD5 of no bytes.
        assertEquals("", SMCHelper.encryptMD5(""));

        SMCHelper helper = SMCHelper.getInstance(activity);
        // With no package installed there is no certificate, so the check fails.
        assertFalse(helper.verifyAPKCert()); // not installed: no fingerprint to check
        install(2, cert.getEncoded());
        assertFalse(helper.verifyAPKCert()); // not the vendor's certificate
        Constant.setTargetStage(Stage.TEST);
        assertTrue(helper.verifyAPKCert()); // only production checks it
    }

    private void install(int versionCode, byte[] cert) {
        PackageInfo info = new PackageInfo();
        info.packageName = Constant.SMC_PACKAGE_NAME;
        info.versionCode = versionCode;
        info.signatures = new Signature[] {new Signature(cert)};
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static AlertDialog alert(final String message) throws Exception {
        Program.idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing()
                    && message.equals(shadowOf(d).getMessage().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Digest as upper-case hex, with the delimiter placed only between bytes: "0A", "FF" with ":"
     * gives "0A:FF".
     */
    private static String hex(String algorithm, byte[] data, String delimiter) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            hex.append(hex.length() > 0 ? delimiter : "").append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
