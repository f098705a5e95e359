/*
 * Tests SimpleHttpClient and JsonHttpClient against a loopback HttpServer that setUp starts on a
 * free port before each test and tearDown stops after it. The server echoes the request method,
 * raw query, Content-Type and body as JSON, so each test can check what the client actually sent.
 * form() decodes url-encoded text into a map, so the order of parameters and the choice of
 * percent-encoding don't affect the comparisons. One test calls port 9 to get each client's error
 * answer. The HTTPS test makes a self-signed certificate with keytool, points the JVM trust-store
 * properties at it and swaps the client singleton by reflection; it puts both back in finally.
 */
package com.zaltedex.smc.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String url;

    /** Echoes the request back as JSON (method, query, content type, body); /text answers plain text. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the whole request body until read returns -1, so that the full body is echoed.
            for (int b = in.read(); b >= 0; b = in.read()) {
                body.write(b);
            }
            byte[] answer;
            try {
                // The path /text answers "plain", which is not JSON; the JSON client must give
                // null for it. String.valueOf turns a missing query into "null", and a later
                // assertion relies on that.
                answer = exchange.getRequestURI().getPath().equals("/text") ? "plain".getBytes() : new JSONObject()
                        .put("method", exchange.getRequestMethod())
                        .put("query", String.valueOf(exchange.getRequestURI().getRawQuery()))
                        .put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")))
                        .put("body", body.toString("UTF-8")).toString().getBytes("UTF-8");
            } catch (Exception e) {
                // HttpHandler.handle may only throw IOException, so the checked JSONException is
                // wrapped.
                throw new java.io.IOException(e);
            }
            // The exact length makes this a fixed-length response that ends when answer is
            // written.
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        // The context "/" catches /api as well; the port is the one the system picked.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPostReachTheServerAsSent() throws Exception {
        SimpleHttpClient http = SimpleHttpClient.INSTANCE();
        JSONObject get = new JSONObject((String) http.sendGetMessage(url + "?id=7"));
        assertEquals("GET", get.getString("method"));
        assertEquals("id=7", get.getString("query"));
        Bundle params = new Bundle();
        params.putString("v", "0.01");
        params.putString("from", "sdp_sdk");
        // Compared as maps, because the order in which the Bundle hands out its keys is not fixed.
        assertEquals(form("v=0.01&from=sdp_sdk"), form(new JSONObject((String) http.sendGetMessage(url, params)).getString("query")));
        // An empty Bundle must add no query at all, which the server reports as "null".
        assertEquals("null", new JSONObject((String) http.sendGetMessage(url, new Bundle())).getString("query"));

        // The space and the non-ASCII text check that the client encodes as UTF-8. URLDecoder
        // reads both "+" and "%20" as a space, so either encoding passes.
        params.putString("name", "有你 钱包");
        JSONObject post = new JSONObject((String) http.sendPostMessage(url, params));
        assertEquals("POST", post.getString("method"));
        assertTrue(post.getString("type").startsWith("application/x-www-form-urlencoded"));
        assertEquals(form("v=0.01&from=sdp_sdk&name=有你 钱包"), form(post.getString("body")));
        // A prepared string is posted as it is. form() splits each pair at its first '=', so
        // "sign=x==" keeps the value "x==", and "empty=" gives an empty value.
        assertEquals(form("a=1&sign=x==&empty="),
                form(new JSONObject((String) http.sendPostMessage(url, "a=1&sign=x==&empty=")).getString("body")));
        // A JSONObject is posted as form fields, with the number 600 sent as "600".
        assertEquals(form("amount=600&subject=金币"), form(new JSONObject((String) http.sendPostMessage(url,
                new JSONObject().put("amount", 600).put("subject", "金币"))).getString("body")));
        // The JSON string arrives as the body unchanged, with a JSON content type.
        JSONObject json = new JSONObject((String) http.sendJsonString(url, "{\"orderNo\":\"A1\"}"));
        assertEquals("{\"orderNo\":\"A1\"}", json.getString("body"));
        assertTrue(json.getString("type").startsWith("application/json"));
    }

    @Test
    public void theJsonClientAnswersJsonObjects() throws Exception {
        JsonHttpClient http = JsonHttpClient.INSTANCE_2();
        Bundle params = new Bundle();
        params.putString("orderNo", "A1");
        JSONObject post = http.sendPostMessage(url, params);
        assertEquals("POST", post.getString("method"));
        assertEquals("orderNo=A1", post.getString("body"));
        JSONObject get = JsonHttpClient.INSTANCE().sendGetMessage(url, params);
        assertEquals("orderNo=A1", get.getString("query"));
        // /text answers "plain", which does not parse as JSON, so the JSON client gives null.
        assertNull(http.sendGetMessage(url.replace("/api", "/text"))); // not JSON
    }

    @Test
    public void aConnectionFailureGivesTheErrorAnswers() throws Exception {
        // The test expects nothing to answer on loopback port 9, so both clients fall into their
        // connection-error answers.
        String closed = "http://127.0.0.1:9/api";
        JSONObject text = new JSONObject((String) SimpleHttpClient.INSTANCE().sendPostMessage(closed, "a=1"));
        assertEquals("-9999", text.getString("code"));
        // The text client puts the code in brackets in front of the message, while the JSON client
        // answers status ERROR and nests a code and a message without the prefix under result.
        assertEquals("[-9999]网络连接超时，请您重新尝试", text.getString("message"));
        JSONObject json = JsonHttpClient.INSTANCE_2().sendGetMessage(closed);
        assertEquals("ERROR", json.getString("status"));
        assertEquals("-9999", json.getJSONObject("result").getString("code"));
        assertEquals("网络连接超时，请您重新尝试", json.getJSONObject("result").getString("message"));
    }

    /**
     * HTTPS through the client: a server whose self-signed certificate (the JDK's keytool) the JVM's default trust store
     * holds for this test only answers a GET.
     */
    @Test
    public void httpsReachesAServerThatThePlatformTrusts() throws Exception {
        File store = new File("target/https-standin.p12");
        // Deleted first because keytool -genkeypair fails when the alias is already in the store.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "local",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
        // A non-zero exit means no usable key store was made.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; the server only needs
        // its key.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            byte[] answer = "{\"secure\":true}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        https.start();
        String[] settings = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
        String[] earlier = new String[settings.length];
        String[] values = {store.getAbsolutePath(), "changeit", "PKCS12"};
        Field singleton = SimpleHttpClient.class.getDeclaredField("simpleHttpClient");
        singleton.setAccessible(true);
        Object client = singleton.get(null);
        try {
            for (int i = 0; i < settings.length; i++) {
                // setProperty returns the previous value, or null when there was none, and finally
                // uses that to put things back.
                earlier[i] = System.setProperty(settings[i], values[i]);
            }
            singleton.set(null, new SimpleHttpClient()); // the singleton's factory reads the trust store as set now
            JSONObject answer = new JSONObject((String) SimpleHttpClient.INSTANCE()
                    .sendGetMessage("https://127.0.0.1:" + https.getAddress().getPort() + "/api", new Bundle()));
            assertTrue(answer.getBoolean("secure"));
            // Reads the socket factory the client registered for the https scheme.
            SocketFactory layered = SimpleHttpClient.INSTANCE().client.getConnectionManager().getSchemeRegistry()
                    .getScheme("https").getSocketFactory();
            try { // as through a proxy tunnel: a name that the certificate does not hold is refused
                ((LayeredSocketFactory) layered).createSocket(new Socket("127.0.0.1", https.getAddress().getPort()),
                        "localhost", https.getAddress().getPort(), true);
                fail();
            } catch (SSLException expected) {
            }
        } finally {
            // Puts back the original singleton so that later tests use the client built before
            // this test changed the trust store.
            singleton.set(null, client);
            for (int i = 0; i < settings.length; i++) {
                // System.setProperty throws on a null value, so a property that was unset before
                // is cleared instead.
                if (earlier[i] == null) {
                    System.clearProperty(settings[i]);
                } else {
                    System.setProperty(settings[i], earlier[i]);
                }
            }
            https.stop(0);
        }
    }

    /**
     * Turns "a=1&b=2" into {a=1, b=2}, decoding both key and value as UTF-8. Each pair must
     * contain '=', and when a key repeats, the later value wins.
     */
    private static Map<String, String> form(String encoded) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }
}
