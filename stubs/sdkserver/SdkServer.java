// Stand-in for the channel's SDK server (not the channel's code): a plain HTTP server on 127.0.0.1 that answers what the SDK
// sends to sdkapi.php (api.sdkhost.example, gateway.example, api.gamehub.example). It keeps accounts, sessions, bound phones
// and verification codes in memory, answers XOR-123+Base64 encoded where the SDK runs Utils.jsonDecoder, and serves the
// update package with Range support. The SDK's fixed hosts reach it as an HTTP proxy (http.proxyHost/http.proxyPort).
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the SDK's sdkapi.php actions by their ac from in-memory accounts, sessions and
 * verification codes. Params sent XOR+Base64 encoded are decoded, and the login, register and
 * checkcode answers are encoded the same way. Any ac it does not know falls through to the
 * Cashier, which shares the sessions map for its cashier page. Unlike a real server, nothing here
 * persists past the process.
 */
public class SdkServer implements HttpHandler {

    /** The operator's settings, answered to getloginkey. */
    public final Map<String, Object> config = new ConcurrentHashMap<String, Object>();
    /** "ischeck" of the login answer (0: show the post-login prompts). */
    public int isCheck = 1;
    /** versionCode of the latest game package; older clients are told to update. */
    public int latestVersion = 0;
    /** The update package served under /download/. */
    public byte[] updatePackage = new byte[100 * 1024];

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Random random = new Random();
    /** The pay side: orders opened on the cashier page. */
    public final Cashier cashier = new Cashier(sessions);
    private HttpServer server;
    private int nextUid = 10001;

    public static class Account {
        public final int uid;
        public String password;
        public String phone = "";
        public int realName;
        public Map<String, String> role = new HashMap<String, String>();

        Account(int uid, String password) {
            this.uid = uid;
            this.password = password;
        }
    }

    public SdkServer() {
        Object[] defaults = {"bbs", 1, "kefu", "QQ 800800800", "oneregister", 1, "phoneregister", 0, "manage", 1,
                "moreapp", 1, "pack", 1, "paylog", 1, "qq_appid", "101010101", "qq_appsecret", "qqsecret",
                "sina_appid", "2020202020", "sina_appsecret", "sinasecret", "thirdstatus", 1, "qqlogin", 1,
                "weibologin", 1, "weixinlogin", 1, "closelogin", 0, "closepay", 0, "closereg", 0, "isshiming", 0,
                "isopenshiming", 1, "gonggaostatus", 0, "gonggaourl", "http://api.sdkhost.example/notice.html",
                "isbandingphone", 1, "isShowCustomerServiceCenter", true};
        for (int i = 0; i < defaults.length; i += 2) {
            config.put((String) defaults[i], defaults[i + 1]);
        }
        // The update package is random bytes, not an APK, though sendPackage serves it as
        // application/vnd.android.package-archive.
        random.nextBytes(updatePackage);
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Account account(String username) {
        return accounts.get(username);
    }

    /** The verification code last sent to this e-mail address or phone (what the player reads on the phone). */
    public String sentCode(String address) {
        return codes.get(address);
    }

    public boolean isSignedIn(String username) {
        return sessions.containsValue(username);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/download/")) {
                sendPackage(exchange);
                return;
            }
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            form.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            JSONObject request = form.containsKey("params") ? new JSONObject(decode(form.get("params"))) : new JSONObject(form);
            send(exchange, 200, answer(request.optString("ac", form.get("ac")), request, form));
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        }
    }

    private String answer(String ac, JSONObject request, Map<String, String> form) throws JSONException {
        JSONObject user = request.optJSONObject("userInfo");
        if ("getloginkey".equals(ac)) {
            return new JSONObject(config).toString();
        } else if ("version".equals(ac)) {
            return new JSONObject().put("isupdate", Integer.parseInt(form.get("version")) < latestVersion ? 1 : 0)
                    .put("downurl", "http://api.sdkhost.example/download/game_" + latestVersion + ".apk")
                    .put("packagename", "game_" + latestVersion + ".apk").toString();
        } else if ("login".equals(ac) || "qqlogin".equals(ac) || "sinalogin".equals(ac) || "wxlogin".equals(ac)) {
            return encode(login(ac, user.getString("username"), user.getString("password")));
        } else if ("reg".equals(ac) || "phonereg".equals(ac)) {
            return encode(register(ac, user));
        } else if ("checkcode".equals(ac)) {
            return encode(code(sendCode(request)));
        } else if ("reset".equals(ac)) {
            Account account = accountByAddress(form.get("email"));
            boolean ok = account != null && takeCode(form.get("email"), form.get("checkcode"))
                    && form.get("password").equals(form.get("password2"));
            if (ok) {
                account.password = form.get("password");
            }
            return encode(code(ok ? 1 : 0));
        } else if ("bindaccount".equals(ac)) {
            Account account = accountBySession(form.get("sessionid"));
            boolean ok = account != null && takeCode(form.get("email"), form.get("code"));
            if (ok) {
                account.phone = form.get("email");
            }
            return code(ok ? 1 : 0).toString();
        } else if ("shiming".equals(ac)) {
            return code(realName(request)).toString();
        } else if ("roleinfo".equals(ac)) {
            Account account = accountBySession(form.get("sessionid"));
            if (account != null) {
                account.role = form;
            }
            return code(account != null ? 1 : 0).toString();
        } else if ("logout".equals(ac)) {
            sessions.values().removeAll(Arrays.asList(form.get("username")));
            return code(1).toString();
        }
        String payAnswer = cashier.answer(ac, form);
        return payAnswer != null ? payAnswer : code(0).put("msg", "unknown ac " + ac).toString();
    }

    private JSONObject login(String ac, String username, String password) throws JSONException {
        Account account = accounts.get(username);
        if (!"login".equals(ac)) {
            // third-party accounts: the platform has checked the player; the first login creates the account
            if (account == null) {
                account = newAccount(username, password);
            }
            account.password = password;
        }
        if (account == null || !account.password.equals(password)) {
            return code(0);
        }
        return code(1).put("uid", account.uid).put("username", username).put("sessionid", newSession(username))
                .put("ischeck", isCheck).put("isshiming", account.realName);
    }

    private JSONObject register(String ac, JSONObject user) throws JSONException {
        String username = user.getString("username");
        if (Integer.valueOf(1).equals(config.get("closereg"))) {
            return code(0);
        }
        if (accounts.containsKey(username) || accountByAddress(username) != null) {
            return code(-3);
        }
        if ("phonereg".equals(ac) && !takeCode(username, user.getString("code"))) {
            return code(0);
        }
        Account account = newAccount(username, user.getString("password"));
        if ("phonereg".equals(ac)) {
            account.phone = username;
        }
        return code(1).put("uid", account.uid).put("sessionid", newSession(username));
    }

    /** checkcode: type 1 registers a new phone, type 2 binds a phone to the session's account, no type resets a password. */
    private int sendCode(JSONObject request) {
        String address = request.optString("email");
        String type = request.optString("type");
        boolean ok;
        if ("1".equals(type)) {
            ok = address.length() > 0 && accountByAddress(address) == null && !accounts.containsKey(address);
        } else if ("2".equals(type)) {
            ok = address.length() > 0 && accountBySession(request.optString("sessionid")) != null && accountByAddress(address) == null;
        } else {
            ok = accountByAddress(address) != null;
        }
        if (ok) {
            // The code is only stored, for sentCode to read back. No SMS or e-mail goes out, as a
            // real server's would.
            codes.put(address, String.valueOf(100000 + random.nextInt(900000)));
        }
        return ok ? 1 : 0;
    }

    private int realName(JSONObject request) {
        Account account = accountBySession(request.optString("sessionid"));
        String name = request.optString("name");
        String idCard = request.optString("sfz");
        if (account == null) {
            return 0;
        } else if (name.length() == 0) {
            return 4;
        } else if (!idCard.matches("\\d{17}[0-9Xx]")) {
            return 5;
        }
        account.realName = 1;
        return 1;
    }

    /** Opens an account (also what a test uses for a player who registered before). */
    public Account newAccount(String username, String password) {
        Account account = new Account(nextUid++, password);
        accounts.put(username, account);
        return account;
    }

    private String newSession(String username) {
        String session = Long.toHexString(random.nextLong());
        sessions.put(session, username);
        return session;
    }

    private Account accountBySession(String session) {
        String username = session == null ? null : sessions.get(session);
        return username == null ? null : accounts.get(username);
    }

    /** The account whose name, or bound phone, is this e-mail address or phone number. */
    private Account accountByAddress(String address) {
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (entry.getKey().equals(address) || entry.getValue().phone.equals(address)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private boolean takeCode(String address, String code) {
        return code != null && code.equals(codes.get(address)) && codes.remove(address) != null;
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    /** Base64, then XOR every byte with 123: what Utils.jsonDecoder undoes. */
    public static String encode(Object json) {
        byte[] bytes = json.toString().getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 123;
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String decode(String text) {
        byte[] bytes = Base64.getMimeDecoder().decode(text);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 123;
        }
        return new String(bytes);
    }

    private void sendPackage(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = updatePackage.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-");
            from = Integer.parseInt(bounds[0]);
            if (bounds.length > 1 && bounds[1].length() > 0) {
                to = Math.min(to, Integer.parseInt(bounds[1]));
            }
        }
        byte[] body = Arrays.copyOfRange(updatePackage, from, to + 1);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + updatePackage.length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null && text.length() > 0) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
