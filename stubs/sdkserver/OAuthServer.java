// Stand-in for the QQ and Weibo sign-in services (graph.qq.com, api.weibo.com; not their code): a small HTTPS server on
// 127.0.0.1 that the SDK's fixed https URLs reach as an https proxy (https.proxyHost/https.proxyPort): it accepts CONNECT,
// ends TLS with the certificate of the key store it is given, and answers the OAuth requests that the SDK sends: code ->
// access token (for the app's id and secret), token -> QQ openid, token + id -> the player's nickname. It keeps the
// registered apps, the players, the codes and the tokens in memory.
package sdkserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Answers the QQ and Weibo OAuth calls from in-memory maps. signIn hands out a one-use code, the
 * token endpoints trade that code for a token stored with its {client id, user id}, and the
 * profile endpoints read that pair back. Unlike the real services, nothing outlives the process
 * and tokens never lapse, whatever expires_in says. Each connection carries exactly one CONNECT
 * tunnel and one request. The profile answers carry only a nickname, plus the id on Weibo, where
 * the real ones hold many more fields.
 */
public class OAuthServer {

    /** The apps registered with the services: client id (QQ appid, Weibo app key) -> secret. */
    public final Map<String, String> apps = new ConcurrentHashMap<String, String>();

    private final Map<String, String> names = new ConcurrentHashMap<String, String>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
    private final SSLContext tls;
    private ServerSocket socket;

    /** @param keys holds the key and certificate for graph.qq.com and api.weibo.com */
    public OAuthServer(KeyStore keys, char[] password) throws GeneralSecurityException {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
    }

    /** Starts on 127.0.0.1 (any free port) and returns the port. */
    public int start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = socket.accept();
                        new Thread() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }.start();
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The player signs in to the app on the service's authorize page: the code that the page redirects with. */
    public String signIn(String clientId, String userId, String nickname) {
        names.put(userId, nickname);
        String code = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        codes.put(code, new String[]{clientId, userId});
        return code;
    }

    private void serve(Socket client) {
        try {
            String[] connect = readLine(client.getInputStream()).split(" ");
            while (readLine(client.getInputStream()).length() > 0) {
                // proxy headers
            }
            OutputStream raw = client.getOutputStream();
            raw.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
            raw.flush();
            String host = connect[1].split(":")[0];
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, host, 443, true);
            ssl.setUseClientMode(false);
            InputStream in = ssl.getInputStream();
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String header; (header = readLine(in)).length() > 0; ) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int n = 0; n < length; ) {
                n += in.read(body, n, length - n);
            }
            int query = request[1].indexOf('?');
            Map<String, String> form = parse(query == -1 ? "" : request[1].substring(query + 1));
            form.putAll(parse(new String(body, "UTF-8")));
            String path = query == -1 ? request[1] : request[1].substring(0, query);
            String[] answer = answer(host + path, form);
            byte[] text = answer[1].getBytes("UTF-8");
            OutputStream out = ssl.getOutputStream();
            out.write(("HTTP/1.1 " + answer[0] + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                    + text.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(text);
            out.flush();
            ssl.close();
        } catch (Exception e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // gone
            }
        }
    }

    /** {status line, body} for the request to host + path. */
    private String[] answer(String url, Map<String, String> form) throws JSONException {
        String[] token = tokens.get(String.valueOf(form.get("access_token")));
        if ("graph.qq.com/oauth2.0/token".equals(url)) {
            String[] grant = grant(form);
            return grant == null ? ok("callback( {\"error\":100019,\"error_description\":\"code to access token error\"} );\n")
                    : ok("access_token=" + newToken(grant) + "&expires_in=7776000&refresh_token=" + UUID.randomUUID());
        } else if ("graph.qq.com/oauth2.0/me".equals(url)) {
            return token == null ? ok("callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );\n")
                    : ok("callback( " + new JSONObject().put("client_id", token[0]).put("openid", token[1]) + " );\n");
        } else if ("graph.qq.com/user/get_user_info".equals(url)) {
            boolean known = token != null && token[0].equals(form.get("oauth_consumer_key")) && token[1].equals(form.get("openid"));
            return ok((known ? new JSONObject().put("ret", 0).put("nickname", names.get(token[1]))
                    : new JSONObject().put("ret", 100016).put("msg", "access token check failed")).toString());
        } else if ("api.weibo.com/oauth2/access_token".equals(url)) {
            String[] grant = grant(form);
            return grant == null ? error(21325, "invalid_grant")
                    : ok(new JSONObject().put("access_token", newToken(grant)).put("expires_in", 157679999)
                    .put("uid", grant[1]).toString());
        } else if ("api.weibo.com/2/users/show.json".equals(url)) {
            // This answers only for the uid the token was issued to, where the real users/show
            // also returns the public profiles of other users.
            return token == null || !token[1].equals(form.get("uid")) ? error(21332, "invalid_access_token")
                    : ok(new JSONObject().put("id", Long.parseLong(token[1])).put("screen_name", names.get(token[1]))
                    .put("name", names.get(token[1])).toString());
        }
        return new String[]{"404 Not Found", "not found"};
    }

    /** The {client id, user id} that the code was given for, once, when the app's id and secret match. */
    private String[] grant(Map<String, String> form) {
        String[] grant = codes.remove(String.valueOf(form.get("code")));
        boolean app = grant != null && grant[0].equals(form.get("client_id"))
                && String.valueOf(apps.get(grant[0])).equals(form.get("client_secret"));
        // Only the code, the client id, the client secret and grant_type are checked here. The
        // real services also require redirect_uri to match the one sent to the authorize page, and
        // this grant ignores it.
        return app && "authorization_code".equals(form.get("grant_type")) ? grant : null;
    }

    private String newToken(String[] grant) {
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        tokens.put(token, grant);
        return token;
    }

    private static String[] ok(String body) {
        return new String[]{"200 OK", body};
    }

    private static String[] error(int code, String error) throws JSONException {
        return new String[]{"400 Bad Request", new JSONObject().put("error", error).put("error_code", code).toString()};
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                throw new IOException("closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
