package com.belnedor.sdk.dialog;

import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: a signed-in player, and the cashier page's part (the X5 WebView loads nothing under Robolectric). */
public final class CashierPage {

    private CashierPage() {
    }

    /** The game starts and the player logs in with an account the server has; then the game may pay. */
    public static MainActivity signedIn(Player player, String name, String password) throws Exception {
        player.server.newAccount(name, password);
        MainActivity main = player.startGame();
        player.logIn(main, name, password);
        Thread.sleep(600); // GMcenter.pay ignores calls within 500 ms of the last checkLogin
        return main;
    }

    private static WebView webView(PayWebDialog dialog) throws Exception {
        Field field = PayWebDialog.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(dialog);
    }

    /** The page the cashier loaded, as the server answers it. */
    public static String page(PayWebDialog dialog) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(webView(dialog).getUrl()).openConnection();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            bytes.write(b);
        }
        return bytes.toString("UTF-8");
    }

    /** The page's link that starts with the prefix. */
    public static String link(String page, String prefix) {
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    /** The page navigates to the url: the dialog's WebViewClient sees it. */
    public static boolean navigate(PayWebDialog dialog, String url) throws Exception {
        WebView webView = webView(dialog);
        boolean handled = webView.getWebViewClient().shouldOverrideUrlLoading(webView, url);
        Program.idle();
        return handled;
    }
}
