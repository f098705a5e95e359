/*
 * Tests QQ and Weibo login through a WebDialogFragment on the service's authorize URL. An
 * OAuthServer issues an authorization code, the test hands the redirect URL to the page's
 * WebViewClient, and then it waits for the SDK server to record the sign-in. A keystore is
 * generated once for the class. Each test installs a default HTTPS socket factory built from that
 * keystore and points the HTTPS proxy port at the OAuthServer, and tearDown restores both.
 */
package com.belnedor.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.OAuthServer;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** QQ and Weibo login through their OAuth pages, against the sign-in services' stand-in (trusted for this test only). */
@RunWith(RobolectricTestRunner.class)
public class OAuthLoginTest {

    /**
     * One password serves both the keystore file and the OAuthServer's private key.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final File STORE = new File("target/oauth-standin.p12");
    @Rule
    public final Player player = new Player();
    private OAuthServer oauth;
    private SSLSocketFactory systemTls;

    /** A fresh self-signed certificate for the services' host names (the JDK's keytool). */
    @BeforeClass
    public static void certificate() throws Exception {
        // The old file is deleted first because keytool -genkeypair stops when the alias already
        // exists in the store; the certificate names both hosts in its SAN, lasts two days, and
        // keytool must exit with 0.
        STORE.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", STORE.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD), "-alias", "oauth",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=graph.qq.com",
                "-ext", "SAN=dns:graph.qq.com,dns:api.weibo.com").inheritIO().start();
        assertEquals(0, keytool.waitFor());
    }

    @Before
    public void setUp() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(STORE)) {
            keys.load(in, PASSWORD);
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The TLS context checks servers against the certificate in the generated keystore only.
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Keeps the JVM's default factory so tearDown can put it back; otherwise later test
        // classes would keep this test's factory.
        systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        oauth = new OAuthServer(keys, PASSWORD);
        // Registers the QQ and Weibo app id and secret pairs from the SDK config, so the
        // OAuthServer accepts the same pairs the SDK sends.
        oauth.apps.put((String) player.server.config.get("qq_appid"), (String) player.server.config.get("qq_appsecret"));
        oauth.apps.put((String) player.server.config.get("sina_appid"), (String) player.server.config.get("sina_appsecret"));
        // start returns the server's port, which becomes the HTTPS proxy port.
        System.setProperty("https.proxyPort", String.valueOf(oauth.start())); // https.proxyHost is 127.0.0.1 (pom)
    }

    @After
    public void tearDown() throws Exception {
        // The proxy port is set to 9 rather than cleared.
        System.setProperty("https.proxyPort", "9");
        HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
        oauth.stop();
    }

    /** Opens the game's login page and presses the QQ or Weibo entry: the OAuth page it opens. */
    private WebDialogFragment openPage(int entry) throws Exception {
        // startNext gives the login page the game started, and after the wait Program.dialog
        // returns the OAuth WebDialogFragment shown on it.
        Activity login = Program.startNext(player.startGame());
        WechatLoginTest.press(login, entry);
        Thread.sleep(600); // checkLogin takes one call in 500 ms
        return Program.dialog(login, WebDialogFragment.class);
    }

    static String loaded(WebDialogFragment page) {
        // getView on the Tencent WebView gives the platform WebView, whose shadow records the last
        // URL loaded.
        return shadowOf((android.webkit.WebView) webView(page).getView()).getLastLoadedUrl();
    }

    private static WebView webView(WebDialogFragment page) {
        return (WebView) page.getView().findViewById(R.id.web_view);
    }

    /** The page navigates to the url (the service's redirect after the player signed in). */
    static void navigate(WebDialogFragment page, String url) {
        // Calls the client's shouldOverrideUrlLoading directly, as the WebView would on a
        // redirect, so the SDK's redirect handling runs without loading any page.
        webView(page).getWebViewClient().shouldOverrideUrlLoading(webView(page), url);
    }

    private static void await(String toast) throws Exception {
        Program.idleUntil(() -> ShadowToast.showedToast(toast));
    }

    @Test
    public void qqLogin() throws Exception {
        WebDialogFragment page = openPage(R.id.ll_qq_login);
        Uri authorize = Uri.parse(loaded(page));
        // state is read back from the loaded URL rather than fixed, and here the redirect_uri is
        // URL-encoded, unlike the Weibo URL, which has no state at all.
        assertEquals("https://graph.qq.com/oauth2.0/authorize?client_id=101010101&response_type=code&redirect_uri="
                + "http%3A%2F%2Fapi.gamehub.example%2Fsdkapi.php&state=" + authorize.getQueryParameter("state"), authorize.toString());

        String openId = "9C3F0A7E5B21D4C68F0E1A2B3C4D5E6F";
        String code = oauth.signIn("101010101", openId, "Xiaoming");
        navigate(page, "http://api.gamehub.example/sdkapi.php?code=" + code + "&state=" + authorize.getQueryParameter("state"));
        // The expected SDK name is qq_ plus the first 12 characters of the openId, 9C3F0A7E5B21;
        // Weibo uses sina_ plus the whole uid.
        String name = "qq_9C3F0A7E5B21";
        Program.idleUntil(() -> player.server.isSignedIn(name));
        await("login success: uid=" + player.server.account(name).uid + " user=" + name);
        // The page's activity may already be gone or may still be finishing.
        assertTrue(page.getActivity() == null || page.getActivity().isFinishing());
    }

    @Test
    public void weiboLogin() throws Exception {
        WebDialogFragment page = openPage(R.id.ll_sina_login);
        assertEquals("https://api.weibo.com/oauth2/authorize?client_id=2020202020&response_type=code&redirect_uri="
                + "http://api.gamehub.example/sdkapi.php?sdkversion=5.4&", loaded(page));

        String code = oauth.signIn("2020202020", "5829104736", "Weibo player");
        navigate(page, "http://api.gamehub.example/sdkapi.php?sdkversion=5.4&code=" + code);
        Program.idleUntil(() -> player.server.isSignedIn("sina_5829104736"));
        await("login success: uid=" + player.server.account("sina_5829104736").uid + " user=sina_5829104736");
    }

    @Test
    public void refusedCodeGivesLoginFailed() throws Exception {
        WebDialogFragment page = openPage(R.id.ll_qq_login);
        String state = Uri.parse(loaded(page)).getQueryParameter("state");
        Activity login = page.getActivity();
        // The state matches but the code was never issued by the OAuthServer, so the SDK shows the
        // login-fail toast, closes the web page and shows no success toast.
        navigate(page, "http://api.gamehub.example/sdkapi.php?code=0123456789ABCDEF0123456789ABCDEF&state=" + state);
        await(RuntimeEnvironment.getApplication().getString(R.string.game_sdk_win_account_loginfail));
        assertNull(Program.dialog(login, WebDialogFragment.class));
        assertFalse(ShadowToast.showedToast("login success"));
    }
}
