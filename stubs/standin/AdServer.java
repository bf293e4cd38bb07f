/*
 * Stand-in for the ad server, not the real one: a small HTTP server on loopback that the JVM uses as
 * its HTTP proxy (http.proxyHost/http.proxyPort), so the hosts in the code stay as they are. It answers
 * the config request (AdConfigManager) and the s2s request (AdRequest) from the placement data a test
 * gives it, with the same Crypto as the SDK; it records every request and serves images (PNG, or GIF
 * for a path ending in .gif), click answers (any path containing "click") and download files (.apk).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yd.config.util.Crypto;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class AdServer {
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> s2s = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts the server on a free loopback port and makes it the JVM's HTTP proxy. */
    public AdServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The config answer (the JSON AdRationParser reads: ret, uuid, adInfos, advertiser...) for a placement key. */
    public AdServer put(String key, JSONObject answer) {
        configs.put(key, answer);
        return this;
    }

    /** The s2s answer (same JSON shape, its adInfos) for a placement key, whatever the type asked. */
    public AdServer putS2s(String key, JSONObject answer) {
        s2s.put(key, answer);
        return this;
    }

    /** Every request's full URL, in arrival order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** How many requests had a URL containing the given text. */
    public int hits(String part) {
        int n = 0;
        for (String url : requests) {
            if (url.contains(part)) n++;
        }
        return n;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String url = ex.getRequestURI().isAbsolute() ? ex.getRequestURI().toString()
                    : "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
            requests.add(url);
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/mediaconfig/v/3")) {
                answer(ex, configs, body);
            } else if (path.endsWith("/s2s/v/3")) {
                answer(ex, s2s, body);
            } else if (path.endsWith(".gif")) {
                send(ex, image("gif"));
            } else if (path.endsWith(".apk")) {
                send(ex, new byte[2048]);
            } else if (path.contains("click")) {
                String host = url.substring(0, url.indexOf('/', "http://".length()));
                send(ex, ("{\"data\":{\"dstlink\":\"" + host + "/app.apk\",\"clickid\":\"click-1\"}}")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, image("png"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Decrypts the form field "data", looks its "mid" up, and answers {"data": encrypt(answer)}; ret -1 when unknown. */
    private void answer(HttpExchange ex, Map<String, JSONObject> answers, byte[] body) throws Exception {
        String data = "";
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("data=")) data = URLDecoder.decode(pair.substring(5), "UTF-8");
        }
        String key = new JSONObject(Crypto.getInstance().decrypt(data)).optString("mid");
        JSONObject found = answers.get(key);
        String plain = found != null ? found.toString() : "{\"ret\":-1}";
        JSONObject response = new JSONObject().put("data", Crypto.getInstance().encrypt(plain));
        send(ex, response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] image(String format) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, 0x3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
