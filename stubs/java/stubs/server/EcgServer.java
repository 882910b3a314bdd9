/*
 * Stand-in for the app's servers (the ECG server, the update server and the web pages): one small HTTP server on
 * this machine. The app's host names reach it through the JVM's http.proxyHost/http.proxyPort, so no URL in the
 * app changes. Each call is answered by path, from in-memory state.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class EcgServer {
    /** the newest app version the update call offers, and where it is downloaded */
    public volatile String appVersion = "1.0";
    public volatile String appUrl = "http://data03.heartapp.example/download/xinmi.apk";

    private final HttpServer server;

    public interface Handler {
        String handle(Map<String, String> query, HttpExchange exchange) throws IOException;
    }

    private final Map<String, Handler> handlers = new HashMap<>();

    public EcgServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        on("/EcgService/appuser_person/getAndroidNewVersion", new Handler() {
            @Override
            public String handle(Map<String, String> query, HttpExchange exchange) {
                JSONObject data = new JSONObject();
                data.put("version", appVersion);
                data.put("url", appUrl);
                return result(0, "", data);
            }
        });
        on("/download/xinmi.apk", new Handler() {
            @Override
            public String handle(Map<String, String> query, HttpExchange exchange) {
                return "apk";
            }
        });
    }

    /** answers requests for this path */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it */
    public EcgServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static String result(int result, String msg, Object data) {
        JSONObject json = new JSONObject();
        json.put("result", result);
        json.put("msg", msg);
        json.put("data", data);
        return json.toJSONString();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Handler handler = handlers.get(path);
        byte[] body;
        int status = 200;
        try {
            if (handler == null) {
                status = 404;
                body = ("no such call: " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                body = handler.handle(query(exchange), exchange).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** the query string's and the url-encoded form body's fields */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), fields);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            parse(new String(bytes, StandardCharsets.UTF_8), fields);
        }
        return fields;
    }

    private static void parse(String raw, Map<String, String> fields) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(java.net.URLDecoder.decode(key, StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
