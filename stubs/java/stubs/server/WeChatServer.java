/*
 * Stand-in for WeChat's sign-in token server (https://api.weixin.qq.com/sns/oauth2/access_token) on this machine.
 * start() has the running EcgServer's https tunnels hand it the connections for api.weixin.qq.com, so the app's URL
 * stays. Each tunnel ends in a TLS server with the stand-ins' certificate (EcgServer.tls()).
 * WeChat users authorize the app with authorize(unionId), which gives the code that WeChat would hand the app; the
 * token call turns a code into openid and unionid once.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class WeChatServer {
    public static final String HOST = "api.weixin.qq.com";
    /** the app registered with WeChat */
    public final String appId;
    private final String secret;
    /** codes not yet used, with the unionid of the user who gave them */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SSLContext tls;
    private final ServerSocket socket;

    public WeChatServer(String appId, String secret) throws Exception {
        this.appId = appId;
        this.secret = secret;
        tls = EcgServer.tls();
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** the code WeChat hands the app once this user agrees to sign in */
    public String authorize(String unionId) {
        String code = Long.toHexString(random.nextLong());
        // Codes here last until used; WeChat also lets an unused code lapse after five minutes.
        codes.put(code, unionId);
        return code;
    }

    public WeChatServer start() {
        EcgServer.acceptEach(socket, "wechat-token", this::serve);
        EcgServer.tunnels.put(HOST, socket.getLocalPort());
        return this;
    }

    public void stop() throws Exception {
        socket.close();
        EcgServer.tunnels.remove(HOST);
    }

    /** one tunnel to api.weixin.qq.com, opened by EcgServer: HTTPS requests on it */
    private void serve(Socket client) {
        try (Socket plain = client;
             SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, HOST, 443, false)) {
            secure.setUseClientMode(false);
            BufferedReader request = new BufferedReader(new InputStreamReader(secure.getInputStream(), StandardCharsets.UTF_8));
            String line = request.readLine();
            while (!request.readLine().isEmpty()) {
                // the request's headers
            }
            String target = line.split(" ")[1];
            // Only the token path is served; WeChat also answers the refresh and user-info calls,
            // which get errcode 40066 here.
            String body = target.startsWith("/sns/oauth2/access_token?") ? token(query(target)) : error(40066, "invalid url");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream reply = secure.getOutputStream();
            reply.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; encoding=utf-8\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            reply.write(bytes);
            reply.flush();
        } catch (Exception e) {
            System.err.println("[wechat] " + e);
        }
    }

    /** the access token for a code the app's user gave, or WeChat's error */
    private String token(Map<String, String> query) throws Exception {
        if (!appId.equals(query.get("appid"))) {
            return error(40013, "invalid appid");
        }
        if (!secret.equals(query.get("secret"))) {
            return error(40125, "invalid appsecret");
        }
        if (!"authorization_code".equals(query.get("grant_type"))) {
            return error(40002, "invalid grant_type");
        }
        String unionId = codes.remove(String.valueOf(query.get("code")));
        if (unionId == null) {
            return error(40029, "invalid code");
        }
        JSONObject json = new JSONObject(true);
        json.put("access_token", Long.toHexString(random.nextLong()));
        json.put("expires_in", 7200);
        json.put("refresh_token", Long.toHexString(random.nextLong()));
        json.put("openid", openId(unionId));
        json.put("scope", "snsapi_userinfo");
        // Every token carries the unionid here; WeChat sends it only when the app is bound to an
        // open-platform account.
        json.put("unionid", unionId);
        return json.toJSONString();
    }

    /** the user's id for this app: the same user has one openid per app, and one unionid */
    private String openId(String unionId) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((appId + unionId).getBytes(StandardCharsets.UTF_8));
        StringBuilder id = new StringBuilder("o");
        for (int i = 0; i < 13; i++) {
            id.append(String.format("%02x", digest[i]));
        }
        return id.toString();
    }

    private static String error(int code, String message) {
        JSONObject json = new JSONObject(true);
        json.put("errcode", code);
        json.put("errmsg", message);
        return json.toJSONString();
    }

    private static Map<String, String> query(String target) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
