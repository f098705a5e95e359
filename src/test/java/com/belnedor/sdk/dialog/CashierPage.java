package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.util.SharedPrefs;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: a signed-in player, and the cashier page's part (the X5 WebView loads nothing under Robolectric). */
public final class CashierPage {

    private CashierPage() {
    }

    /** SharedPrefs caches the SharedPreferences of a test's app in a static map that Program.reset leaves: forget them. */
    public static void forgetPrefs() throws Exception {
        Field prefs = SharedPrefs.class.getDeclaredField("instances");
        prefs.setAccessible(true);
        ((Map<?, ?>) prefs.get(null)).clear();
    }

    /** Registers the account on the stand-in (as the SDK's register request does), then logs in through the login dialog. */
    public static MainActivity signedIn(final SdkServer server, String name, String password) throws Exception {
        forgetPrefs();
        JSONObject user = new JSONObject().put("username", name).put("password", password);
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.sdkhost.example/sdkapi.php").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(("params=" + URLEncoder.encode(SdkServer.encode(new JSONObject().put("ac", "reg").put("userInfo", user)),
                "UTF-8")).getBytes("UTF-8"));
        out.close();
        conn.getResponseCode();
        MainActivity main = Program.launch();
        Program.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.config.get("kefu").equals(GMcenter.getConfigInfo().getRemark());
            }
        });
        Activity login = Program.startNext(main);
        View view = Program.dialog(login, LoginDialog.class).getView();
        ((EditText) view.findViewById(R.id.et_account)).setText(name);
        ((EditText) view.findViewById(R.id.et_password)).setText(password);
        view.findViewById(R.id.btn_login).performClick();
        Program.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("login success");
            }
        });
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
