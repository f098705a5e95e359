// Stand-in for the payment wallets' update hosts (not the vendors' code): a plain HTTP server on 127.0.0.1 that answers
// Youni's switch list (/services/switch/list?key=K: the switch kept under K, resultCode "1" for an unknown key) and serves
// the files it holds by path (SMC's /smc/smc_version.json, the wallet packages); 404 for any other path. The fixed hosts
// reach it as an HTTP proxy (URLConnection: http.proxyHost/http.proxyPort; Apache DefaultHttpClient: its default proxy).
package walletserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer implements HttpHandler {
    /** Switches by key (Youni's "sdp_sdk_jdw_ver_chk": version, pkg, md5, sha1, url, msg). */
    public final Map<String, JSONObject> switches = new ConcurrentHashMap<String, JSONObject>();
    /** Files by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private HttpServer server;

    /** Starts on 127.0.0.1 at a free port and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = files.get(path);
        try {
            if ("/services/switch/list".equals(path)) {
                String key = null;
                for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                    if (pair.startsWith("key=")) {
                        key = URLDecoder.decode(pair.substring(4), "UTF-8");
                    }
                }
                JSONObject answer = key != null && switches.containsKey(key)
                        ? new JSONObject().put("resultCode", "0").put("result", new JSONObject().put(key, switches.get(key)))
                        : new JSONObject().put("resultCode", "1").put("resultMsg", "unknown key " + key);
                body = answer.toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }
}
