/*
 * Stand-in for the app's servers (the ECG server, the update server and the web pages): one small HTTPS server on
 * this machine. The app's host names reach it through the JVM's https.proxyHost/https.proxyPort, a tunnel (CONNECT)
 * that this class answers, so no URL in the app changes; the JVM trusts the certificate that keytool makes once for
 * those hosts (javax.net.ssl.trustStore). Plain http requests reach it through http.proxyHost/http.proxyPort. Each
 * call is answered by path, from in-memory state.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EcgServer {
    /** the newest app version the update call offers, and where it is downloaded */
    public volatile String appVersion = "1.0";
    public volatile String appUrl = "https://data03.heartapp.example/download/xinmi.apk";

    /** what follows the session id in Set-Cookie */
    public volatile String cookieAttributes = "; Path=/; HttpOnly";
    /** how long an SMS code and a session stay valid */
    public volatile long codeSeconds = 300;
    public volatile long sessionSeconds = 1800;
    /** the SMS codes sent, by phone: what the phone would receive */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** the feedback received: "phone: text" */
    public final List<String> feedbacks = new CopyOnWriteArrayList<>();
    /** the doctors' diagnoses, by ecgDataId; a record without one is still pending */
    public final Map<String, String> diagnoses = new ConcurrentHashMap<>();
    /** when set, the doctor diagnoses each record with it as soon as it is sent for a doctor report (flag 0) */
    public volatile String doctorDiagnosis;
    /** doctor service cards by QR code: the doctor's service deadline (ms), and who bound the card */
    public final Map<String, Long> doctorCodes = new ConcurrentHashMap<>();
    public final Map<String, String> boundCodes = new ConcurrentHashMap<>();
    /** the measurement records, by ecgDataId */
    public final Map<String, Record> records = new ConcurrentHashMap<>();

    public static class Record {
        public final String id;
        public final String phoneNo;
        /** the summary fields of saveMeasureInfo */
        public final Map<String, String> summary;
        /** the uploaded files by name (ecg.hea, ecg.dat, ecg.xml, ecg.qrs) and the flag they came with */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        public volatile String flag;
        /** 1 summary only, 2 files uploaded, 3 deleted, 4 sent to a doctor */
        public volatile String taskStatus = "1";

        Record(String id, String phoneNo, Map<String, String> summary) {
            this.id = id;
            this.phoneNo = phoneNo;
            this.summary = summary;
        }
    }

    /** WeChat and Alipay sign-ins still without a phone, by appaccountId */
    public final Map<String, Account> thirdParty = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger lastId = new java.util.concurrent.atomic.AtomicInteger(1000);
    private final Map<String, Long> codeExpiry = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final HttpsServer secure;
    /** where the JVM's https proxy points: each CONNECT becomes a tunnel to one of the https servers */
    private final ServerSocket front;

    /** the https hosts of this machine's stand-ins, all on one certificate */
    private static final String[] HOSTS = {"ecg-api.example", "data03.heartapp.example", "mobile.clinic.example",
            "mobile.report.example", "portal.example", WeChatServer.HOST};
    private static final String PASSWORD = "stand-in";
    /** other https stand-ins by host (WeChat's token server): the port their TLS server listens on */
    static final Map<String, Integer> tunnels = new ConcurrentHashMap<>();

    public static class Account {
        public String phoneNo;
        public String password;
        public String appuserId;
        public String appaccountId;
        public String createTime;
        public boolean isRtm;
        public String communityId = "1";
        /** points for doctor reports (isCanConsult) and doctor-service times left (getRelatedTimes) */
        public int points = 10;
        public int leftTimes = 3;
        public final JSONObject profile = new JSONObject();
        /** the WeChat unionid and the Alipay user id bound to the account, null when none */
        public String weChatId;
        public String alipayId;

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            for (String key : new String[]{"name", "birthday", "height", "weight", "gender", "smoke",
                    "emergencyName", "emergencyPhone", "illness"}) {
                json.put(key, profile.getString(key) == null ? "" : profile.getString(key));
            }
            json.put("phoneNo", phoneNo);
            json.put("appuserId", appuserId);
            json.put("appaccountId", appaccountId);
            json.put("createTime", createTime);
            json.put("communityId", communityId);
            json.put("serialNumber", "");
            json.put("type", "1");
            json.put("isRtm", isRtm);
            return json;
        }
    }

    private static class Session {
        final Account account;
        final long expiry;

        Session(Account account, long expiry) {
            this.account = account;
            this.expiry = expiry;
        }
    }

    public interface Handler {
        String handle(Map<String, String> query, HttpExchange exchange) throws IOException;
    }

    private final Map<String, Handler> handlers = new HashMap<>();

    public EcgServer() throws IOException {
        com.sun.net.httpserver.HttpHandler calls = new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", calls);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", calls);
        front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        on("/EcgService/appuser_person/getAndroidNewVersion", new Handler() {
            @Override
            public String handle(Map<String, String> query, HttpExchange exchange) {
                JSONObject data = new JSONObject();
                data.put("version", appVersion);
                data.put("url", appUrl);
                return result(0, "", data);
            }
        });
        accountCalls();
        userCalls();
        on("/download/xinmi.apk", new Handler() {
            @Override
            public String handle(Map<String, String> query, HttpExchange exchange) {
                // Answers the text "apk", not an installable package file.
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
        secure.start();
        acceptEach(front, "ecg-tunnel", this::tunnel);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(front.getLocalPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
    }

    /**
     * The TLS context of the https stand-ins: one key and certificate for all HOSTS, made by keytool once for the
     * JVM (its file is kept in the property stubs.keystore), which the JVM then trusts.
     */
    static synchronized SSLContext tls() throws IOException {
        try {
            String path = System.getProperty("stubs.keystore");
            if (path == null || !new File(path).exists()) {
                File keyStore = File.createTempFile("stand-in", ".p12");
                keyStore.delete();
                keyStore.deleteOnExit();
                StringBuilder names = new StringBuilder("SAN=");
                for (String host : HOSTS) {
                    names.append(names.length() > 4 ? ",dns:" : "dns:").append(host);
                }
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                        "-dname", "CN=" + HOSTS[0], "-ext", names.toString(), "-keystore", keyStore.getPath(),
                        "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                path = keyStore.getPath();
                System.setProperty("stubs.keystore", path);
            }
            System.setProperty("javax.net.ssl.trustStore", path);
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(path)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            return tls;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** until the socket closes, serves each connection on a thread of its own (daemons, as the accepting one) */
    static void acceptEach(ServerSocket socket, String name, java.util.function.Consumer<Socket> serve) {
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve.accept(client), name).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, name + "-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** one CONNECT: a tunnel to the https server, or to the stand-in in tunnels that serves the host */
    private void tunnel(Socket client) {
        try (Socket app = client) {
            InputStream from = app.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = from.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String host = head.toString("ISO-8859-1").split(" ")[1].split(":")[0];
            Integer other = tunnels.get(host);
            try (Socket target = new Socket(InetAddress.getLoopbackAddress(), other != null ? other : secure.getAddress().getPort())) {
                app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Thread back = new Thread(() -> copy(target, app), "ecg-tunnel-back");
                back.start();
                copy(app, target);
                back.join();
            }
        } catch (Exception e) {
            System.err.println("[tunnel] " + e);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException closed) {
            // one side closed the connection
        }
    }

    public static String result(int result, String msg, Object data) {
        return answer(result, msg, data).toJSONString();
    }

    private static JSONObject answer(int result, String msg, Object data) {
        JSONObject json = new JSONObject();
        json.put("result", result);
        json.put("msg", msg);
        json.put("data", data);
        return json;
    }

    private static final String ACCOUNT = "/EcgServer/appaccount_person/";

    private void accountCalls() {
        on(ACCOUNT + "phoneNoWhetherRegist", (q, x) -> {
            Account account = accounts.get(q.getOrDefault("phoneNo", ""));
            JSONObject data = new JSONObject();
            data.put("isRegistered", account != null);
            data.put("isWeChat", account != null && account.weChatId != null);
            data.put("isWchat", account != null && account.weChatId != null);
            data.put("isAliPay", account != null && account.alipayId != null);
            return result(0, account != null ? "手机号已注册" : "手机号未注册", data);
        });
        on(ACCOUNT + "getVericode", (q, x) -> {
            String phone = decrypt(q.get("en_phoneNo")).replaceFirst("^ExampleVendor_", "");
            if (!phone.matches("\\d{11}")) {
                return result(1, "手机号码格式错误", null);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            sms.put(phone, code);
            codeExpiry.put(phone, System.currentTimeMillis() + codeSeconds * 1000);
            System.out.println("[sms] " + phone + " 验证码 " + code);
            return result(0, "", AESUtils.getInstance().encrypt(code));
        });
        on(ACCOUNT + "create", (q, x) -> {
            String phone = q.getOrDefault("phoneNo", "");
            String refused = checkCode(phone, q.get("en_veriCode"));
            if (refused != null) {
                return refused;
            }
            if (accounts.containsKey(phone)) {
                return result(1, "手机号已注册", null);
            }
            addAccount(phone, decrypt(q.get("en_loginPassword")));
            return result(0, "注册成功", null);
        });
        on(ACCOUNT + "login", (q, x) -> {
            Account account = accounts.get(q.getOrDefault("phoneNo", ""));
            if (account == null || !account.password.equals(decrypt(q.get("en_loginPassword")))) {
                return result(1, "手机号或密码错误", null);
            }
            newSession(x, account);
            return result(0, "", account.toJson());
        });
        on(ACCOUNT + "logout", (q, x) -> {
            sessions.remove(cookie(x));
            return result(0, "已退出登录", null);
        });
        on(ACCOUNT + "changePassword", (q, x) -> {
            Account account = session(x);
            if (account == null) {
                return result(2, "登录已过期", null);
            }
            if (!account.password.equals(decrypt(q.get("en_oldPassword")))) {
                return result(1, "原密码错误", null);
            }
            account.password = decrypt(q.get("en_newPassword"));
            return result(0, "", null);
        });
        on(ACCOUNT + "resetPassword", (q, x) -> {
            String phone = q.getOrDefault("phoneNo", "");
            Account account = accounts.get(phone);
            if (account == null) {
                return result(1, "手机号未注册", null);
            }
            String refused = checkCode(phone, q.get("en_veriCode"));
            if (refused != null) {
                return refused;
            }
            account.password = decrypt(q.get("en_loginPassword"));
            return result(0, "", null);
        });
        on(ACCOUNT + "weChatLogin", (q, x) -> thirdPartyLogin(0, decrypt(q.get("en_unionId")), x).toJSONString());
        on(ACCOUNT + "alipayloginAuth", (q, x) -> result(0, "", alipayAuthInfo()));
        on(ACCOUNT + "alipayLogin", (q, x) -> {
            JSONObject answer = thirdPartyLogin(1, decrypt(q.get("en_alipayUserid")), x);
            JSONObject data = answer.getJSONObject("data");
            answer.put("appuserId", data == null ? "" : data.getString("appuserId"));
            return answer.toJSONString();
        });
        on(ACCOUNT + "thirdPartyBindPhoneNo", (q, x) -> {
            Account signIn = thirdParty.get(q.getOrDefault("id", ""));
            if (signIn == null) {
                return result(2, "授权已过期", null);
            }
            String phone = q.getOrDefault("phoneNo", "");
            String refused = checkCode(phone, q.get("en_veriCode"));
            if (refused != null) {
                return refused;
            }
            boolean weChat = "0".equals(q.get("type"));
            Account account = accounts.get(phone);
            if (account == null) {                  // a new account: the sign-in's, with this phone and password
                if (decrypt(q.get("en_loginPassword")).isEmpty()) {
                    return result(1, "请设置登录密码", null);
                }
                account = signIn;
                account.phoneNo = phone;
                account.password = decrypt(q.get("en_loginPassword"));
                accounts.put(phone, account);
            } else if ((weChat ? account.weChatId : account.alipayId) != null) {
                return result(11, weChat ? "该手机号已绑定其他微信" : "该手机号已绑定其他支付宝", null);
            } else {                                // the registered account takes the sign-in and its sessions
                for (Map.Entry<String, Session> session : sessions.entrySet()) {
                    if (session.getValue().account == signIn) {
                        session.setValue(new Session(account, session.getValue().expiry));
                    }
                }
            }
            if (weChat) {
                account.weChatId = signIn.weChatId;
            } else {
                account.alipayId = signIn.alipayId;
            }
            thirdParty.remove(signIn.appaccountId);
            return result(0, "", account.toJson());
        });
        on(ACCOUNT + "extendSession", (q, x) -> {
            String id = q.getOrDefault("appaccountId", "");
            for (Account account : accounts.values()) {
                if (id.equals(account.appaccountId) || id.equals(account.appuserId)) {
                    newSession(x, account);
                    return result(0, "", null);
                }
            }
            return result(1, "账号不存在", null);
        });
    }

    private static long startTime(Record record) {
        return com.zenletro.utils.TimeUtils.dateToStamp(record.summary.getOrDefault("measureStartTime", ""));
    }

    /** a new account, as registering makes it */
    public Account addAccount(String phone, String password) {
        Account account = newAccount(phone, password);
        accounts.put(phone, account);
        return account;
    }

    /** an account with ids of its own, kept nowhere yet */
    private Account newAccount(String phone, String password) {
        Account account = new Account();
        account.phoneNo = phone;
        account.password = password;
        account.appuserId = String.valueOf(lastId.incrementAndGet());
        account.appaccountId = "A" + account.appuserId;
        account.createTime = String.valueOf(System.currentTimeMillis());
        return account;
    }

    /**
     * a WeChat (type 0) or Alipay (type 1) sign-in: the account bound to that id, or else a sign-in without a phone
     * that thirdPartyBindPhoneNo completes; both get a session
     */
    private JSONObject thirdPartyLogin(int type, String id, HttpExchange exchange) {
        if (id.isEmpty()) {
            return answer(1, "授权信息无效", null);
        }
        Account signIn = java.util.stream.Stream.concat(accounts.values().stream(), thirdParty.values().stream())
                .filter(account -> id.equals(type == 0 ? account.weChatId : account.alipayId))
                .findFirst().orElse(null);
        if (signIn == null) {
            signIn = newAccount("", null);
            signIn.weChatId = type == 0 ? id : null;
            signIn.alipayId = type == 1 ? id : null;
            thirdParty.put(signIn.appaccountId, signIn);
        }
        newSession(exchange, signIn);
        return answer(0, "", signIn.toJson());
    }

    /** the app's Alipay id and the RSA key that signs its auth strings */
    public volatile String alipayAppId = "2021000000000001";
    public volatile String alipayPid = "2088000000000001";
    private java.security.KeyPair alipayKey;

    /** an Alipay fast-login auth string: its fields in key order, signed with SHA256withRSA */
    private synchronized String alipayAuthInfo() {
        try {
            if (alipayKey == null) {
                java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                alipayKey = generator.generateKeyPair();
            }
            java.util.TreeMap<String, String> fields = new java.util.TreeMap<>();
            fields.put("apiname", "com.alipay.account.auth");
            fields.put("app_id", alipayAppId);
            fields.put("app_name", "mc");
            fields.put("auth_type", "AUTHACCOUNT");
            fields.put("biz_type", "openservice");
            fields.put("method", "alipay.open.auth.sdk.code.get");
            fields.put("pid", alipayPid);
            fields.put("product_id", "APP_FAST_LOGIN");
            fields.put("scope", "kuaijie");
            fields.put("sign_type", "RSA2");
            fields.put("target_id", Long.toHexString(random.nextLong()));
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            }
            java.security.Signature signer = java.security.Signature.getInstance("SHA256withRSA");
            signer.initSign(alipayKey.getPrivate());
            signer.update(text.toString().getBytes(StandardCharsets.UTF_8));
            String sign = java.util.Base64.getEncoder().encodeToString(signer.sign());
            return text + "&sign=" + java.net.URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String USER = "/EcgServer/appuser_person/";

    /** answers a call that needs a live session: result 2 without one */
    private void onSession(String path, final Handler handler) {
        on(path, (q, x) -> session(x) == null ? result(2, "登录已过期", null) : handler.handle(q, x));
    }

    private void userCalls() {
        onSession(USER + "saveFeedback", (q, x) -> {
            feedbacks.add(session(x).phoneNo + ": " + q.getOrDefault("feedbackText", ""));
            return result(0, "感谢您的反馈！", null);
        });
        onSession(USER + "update", (q, x) -> {
            Account account = session(x);
            for (String key : new String[]{"name", "gender", "birthday", "height", "weight", "smoke", "illness",
                    "emergencyName", "emergencyPhone"}) {
                account.profile.put(key, q.getOrDefault(key, ""));
            }
            return result(0, "", null);
        });
        onSession(USER + "saveMeasureInfo", (q, x) -> {
            String id = "ECG" + (records.size() + 1001);
            records.put(id, new Record(id, session(x).phoneNo, q));
            return result(0, "", id);
        });
        onSession(USER + "ecgfile", (q, x) -> {
            Record record = records.get(q.getOrDefault("ecgDataId", ""));
            if (record == null) {
                return result(9, "记录不存在", null);
            }
            if (!record.files.isEmpty() && q.getOrDefault("flag", "").equals(record.flag)) {
                return result(5, "文件已上传", null);
            }
            Map<String, byte[]> files = Multipart.files(x);
            for (String name : new String[]{"ecg.hea", "ecg.dat", "ecg.xml", "ecg.qrs"}) {
                byte[] file = files.get(name);
                if (file == null || file.length == 0 || name.equals("ecg.dat") && file.length % 2 != 0) {
                    return result(9, "文件不完整：" + name, null);
                }
            }
            record.files.putAll(files);
            record.flag = q.get("flag");
            record.taskStatus = "2";
            if (doctorDiagnosis != null && "0".equals(record.flag)) {
                diagnoses.put(record.id, doctorDiagnosis);
            }
            return result(0, "", null);
        });
        onSession(USER + "updateMeasureInfoStatus", (q, x) -> {
            Record record = records.get(q.getOrDefault("ecgDataId", ""));
            if (record == null) {
                return result(9, "记录不存在", null);
            }
            record.taskStatus = q.getOrDefault("taskStatus", "");
            return result(0, "", null);
        });
        onSession(USER + "member/isCanConsult", (q, x) ->
                session(x).points > 0 ? result(0, "", null) : result(4, "积分不足", null));
        onSession(USER + "getRelatedTimes", (q, x) -> {
            JSONObject data = new JSONObject();
            data.put("leftTimes", session(x).leftTimes);
            return result(0, "", data);
        });
        onSession(USER + "getEcgDataId", (q, x) -> {
            String start = q.getOrDefault("measureStartTime", "");
            for (Record record : records.values()) {
                String sent = record.summary.getOrDefault("measureStartTime", "");
                if (record.phoneNo.equals(session(x).phoneNo) && !start.isEmpty()
                        && String.valueOf(com.zenletro.utils.TimeUtils.dateToStamp(sent)).equals(start)) {
                    return result(0, "", record.id);
                }
            }
            return result(1, "没有该记录", null);
        });
        onSession(USER + "listMeasureInfo", (q, x) -> {
            com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
            for (Record record : records.values()) {
                if (record.phoneNo.equals(session(x).phoneNo) && !"3".equals(record.taskStatus)) {
                    JSONObject item = new JSONObject();
                    item.put("ecgDataId", record.id);
                    item.put("measureStartTime", startTime(record));
                    item.put("taskStatus", diagnoses.containsKey(record.id) ? 0 : Integer.parseInt(record.taskStatus));
                    list.add(item);
                }
            }
            return result(0, "", list);
        });
        onSession(USER + "healthyData", (q, x) -> {
            long end = Long.parseLong(q.getOrDefault("endDate", "0"));
            java.util.Calendar first = java.util.Calendar.getInstance();
            first.setTimeInMillis(Long.parseLong(q.getOrDefault("startDate", "0")));
            first.set(java.util.Calendar.HOUR_OF_DAY, 0);
            first.set(java.util.Calendar.MINUTE, 0);
            first.set(java.util.Calendar.SECOND, 0);
            first.set(java.util.Calendar.MILLISECOND, 0);
            com.alibaba.fastjson.JSONArray days = new com.alibaba.fastjson.JSONArray();
            for (long day = first.getTimeInMillis(); day <= end; day += 24 * 3600 * 1000L) {   // calendar days
                com.alibaba.fastjson.JSONArray measured = new com.alibaba.fastjson.JSONArray();
                for (Record record : records.values()) {
                    long at = startTime(record);
                    if (record.phoneNo.equals(session(x).phoneNo) && at >= day && at < day + 24 * 3600 * 1000L) {
                        JSONObject item = new JSONObject();
                        for (String key : new String[]{"hrOverallAvg", "measureSecondLength", "chiefComplaint_symptom",
                                "chiefComplaint_diet", "chiefComplaint_activity"}) {
                            item.put(key, record.summary.getOrDefault(key, ""));
                        }
                        measured.add(item);
                    }
                }
                JSONObject entry = new JSONObject();
                entry.put(String.valueOf(day), measured);
                days.add(entry);
            }
            return result(0, "", days);
        });
        onSession(USER + "getDiagnosisCodeInfo", (q, x) -> {
            Long deadline = doctorCodes.get(q.getOrDefault("code", ""));
            if (deadline == null) {
                return result(3, "二维码无效", null);
            }
            JSONObject data = new JSONObject();
            data.put("disabledTime", deadline);
            for (String key : new String[]{"totalEcgTimes", "totalDirectTimes", "totalTelCounselTimes",
                    "totalOutpatientTimes", "totalOperationTimes", "totalHeartEvalueTimes"}) {
                data.put(key, "12");
            }
            return result(0, "", data);
        });
        onSession(USER + "appuserRelateDoctor", (q, x) -> {
            String code = q.getOrDefault("code", "");
            if (!doctorCodes.containsKey(code)) {
                return result(9, "二维码无效", null);
            }
            if (boundCodes.containsKey(code)) {
                return result(1, "已关联，不能重复关联", null);
            }
            boundCodes.put(code, session(x).phoneNo);
            return result(0, "", null);
        });
        onSession(USER + "getdiagnos", (q, x) -> {
            String diagnosis = diagnoses.get(q.getOrDefault("ecgDataId", ""));
            return diagnosis == null ? result(1, "医生尚未诊断", null) : result(0, "", diagnosis);
        });
    }

    /** ends every session, as their expiry would */
    public void expireSessions() {
        sessions.clear();
    }

    /** the account of the request's session, or null when it has none or it expired */
    public Account session(HttpExchange exchange) {
        Session session = sessions.get(cookie(exchange));
        return session == null || session.expiry < System.currentTimeMillis() ? null : session.account;
    }

    private void newSession(HttpExchange exchange, Account account) {
        String id = Long.toHexString(random.nextLong());
        sessions.put("JSESSIONID=" + id, new Session(account, System.currentTimeMillis() + sessionSeconds * 1000));
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + cookieAttributes);
    }

    private static String cookie(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("cookie");
        return cookie == null ? "" : cookie.split(";")[0].trim();
    }

    /** null when the code is the one sent to the phone and still valid, else the refusal */
    private String checkCode(String phone, String encryptedCode) {
        String code = sms.get(phone);
        if (code == null || !code.equals(decrypt(encryptedCode))) {
            return result(1, "验证码错误", null);
        }
        if (codeExpiry.get(phone) < System.currentTimeMillis()) {
            return result(4, "验证码已过期", null);
        }
        return null;
    }

    private static String decrypt(String value) {
        return value == null ? "" : AESUtils.getInstance().decrypt(value);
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
        } else if (type != null && type.startsWith("multipart/form-data")) {
            Map<String, byte[]> files = new HashMap<>();
            Multipart.parse(type, exchange.getRequestBody().readAllBytes(), fields, files);
            exchange.setAttribute("files", files);
        }
        return fields;
    }

    /** multipart/form-data bodies: text parts become fields, file parts are kept by file name */
    static class Multipart {
        @SuppressWarnings("unchecked")
        static Map<String, byte[]> files(HttpExchange exchange) {
            Object files = exchange.getAttribute("files");
            return files == null ? new HashMap<>() : (Map<String, byte[]>) files;
        }

        static void parse(String type, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, boundary, 0);
            while (at >= 0) {
                int start = at + boundary.length + 2;               // past the boundary and its CRLF
                int next = indexOf(body, boundary, start);
                if (next < 0 || start >= body.length) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    files.put(fileName, content);
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static String attribute(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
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
