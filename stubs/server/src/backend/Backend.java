/*
 * Replaces the app's backend, which can't be had, for running the app and its tests here.
 * A JDK HTTP server on 127.0.0.1 that does the real work on its own data: it loads the seed from
 * data.json (next to server.properties, which gives the port) and keeps every change in memory
 * for the run.
 *
 * Run: java -cp <test classes>:<gson jar> backend.Backend [port]   (from the project root or
 * from stubs/server; -Dbackend.dir=<dir of data.json> points elsewhere).
 * Tests: Backend b = Backend.start(port); ... b.stop();  each start loads the seed afresh.
 *
 * Core only: routing, request parsing, the envelope, sessions with the RSA/AES key exchange, the
 * file store, and the signed Alipay and WeChat pay orders that the deposit and the order-deposit
 * payments share. The endpoints live in one class per area (AccountApi, ...), each registering its
 * routes in the constructor below and keeping its seed under its own top-level key of data.json.
 *
 * Protocol, as the client does it:
 * - every request is POST <base>/<dir>/<name>.do; the route is the last two path segments;
 * - body: JSON {"head":{"sessionId","time","loginName",...},"body":{params}}, or multipart/form-data
 *   (uploads), or for a keyed session base64(AES(that JSON)) (com.cylalix.interfaces);
 * - reply: {"result":{"code":"0","message":"..."},"data":...}; errors carry other codes;
 * - a business request whose session_id header has no AES key yet gets a plain code 914; the client
 *   then calls auth/startApp.do, auth/getPublicKey.do and auth/setPrivateKey.do; replies to a keyed
 *   session are base64(AES/ECB/PKCS5Padding(utf-8 JSON)) with header need_decrypt: true, all
 *   others are plain with need_decrypt: false. Requests without a session_id header (the uploads
 *   send none) are served plain.
 * - GET <base>/files/<id> serves a stored file (seed files and uploads).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Backend {

    /** One endpoint: returns the reply's data (a JsonElement, a Reply or anything Gson writes). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A business error, sent as result.code and result.message. Codes never end in 911/913/914. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A success reply with its own message. */
    public static class Reply {
        final String message;
        final Object data;

        public Reply(String message, Object data) {
            this.message = message;
            this.data = data;
        }
    }

    public static final String PARAM = "10001";
    public static final String NOT_LOGGED_IN = "10002";
    static final String NO_KEY = "914";

    static class Session {
        SecretKey key;
        String phone;
        /** SMS purpose ("02" register, "04" reset) -> phone that passed checkSmsCode. */
        final Map<String, String> verified = new HashMap<>();
    }

    static class StoredFile {
        final String type;
        final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** An uploaded file part. */
    public static class Upload {
        public String field, name, type;
        public byte[] bytes;
    }

    public final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /** The seed, changed in memory by the endpoints. */
    final JsonObject data;
    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final KeyPair rsa;
    private int fileSeq = 1000;
    private HttpServer server;
    private ExecutorService pool;

    Backend(JsonObject seed) {
        data = seed;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            rsa = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, JsonElement> f : obj("files").entrySet()) {
            JsonObject o = f.getValue().getAsJsonObject();
            byte[] bytes = o.has("text") ? o.get("text").getAsString().getBytes(StandardCharsets.UTF_8)
                    : Base64.getMimeDecoder().decode(o.get("base64").getAsString());
            files.put(f.getKey(), new StoredFile(o.get("type").getAsString(), bytes));
        }
        AccountApi.register(this);
        OrderApi.register(this);
        CircleApi.register(this);
        DepositApi.register(this);
        UserApi.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(new File(dir(), "server.properties"))) {
                p.load(in);
            }
            port = Integer.parseInt(p.getProperty("port").trim());
        }
        start(port);
        System.out.println("backend: listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed freshly loaded. */
    public static Backend start(int port) {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir(), "data.json")), StandardCharsets.UTF_8)) {
            Backend b = new Backend(JsonParser.parseReader(in).getAsJsonObject());
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            b.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            b.server.setExecutor(b.pool);
            b.server.createContext("/", b::serve);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Whether the session has finished the key exchange. */
    public synchronized boolean keyed(String sessionId) {
        Session s = sessions.get(sessionId);
        return s != null && s.key != null;
    }

    /** The live data (the seed plus the run's changes). Lock on the Backend to change it. */
    public JsonObject data() {
        return data;
    }

    static File dir() {
        String d = System.getProperty("backend.dir");
        if (d != null) return new File(d);
        return new File("stubs/server/data.json").exists() ? new File("stubs/server") : new File(".");
    }

    /** Registers an endpoint, e.g. route("login/loginApp.do", r -> ...). */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** A top-level object of the data, e.g. obj("account"). */
    public JsonObject obj(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public JsonArray workers() {
        return data.getAsJsonArray("workers");
    }

    public JsonObject worker(String phone) {
        if (phone == null) return null;
        for (JsonElement e : workers()) {
            if (phone.equals(e.getAsJsonObject().get("telephone").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** Keeps a file and returns its id; it is served at files/<id>. */
    public synchronized String storeFile(String name, String type, byte[] bytes) {
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
        String id = "f" + (++fileSeq) + ext.replaceAll("[^.A-Za-z0-9]", "");
        files.put(id, new StoredFile(type != null ? type : "application/octet-stream", bytes));
        return id;
    }

    public synchronized byte[] file(String id) {
        StoredFile f = files.get(id);
        return f == null ? null : f.bytes;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getPath().split("/");
            if (seg.length >= 2 && "files".equals(seg[seg.length - 2])) {
                StoredFile f;
                synchronized (this) {
                    f = files.get(seg[seg.length - 1]);
                }
                ex.getResponseHeaders().set("Content-Type", f == null ? "text/plain" : f.type);
                byte[] out = f == null ? "not found".getBytes(StandardCharsets.UTF_8) : f.bytes;
                ex.sendResponseHeaders(f == null ? 404 : 200, out.length);
                ex.getResponseBody().write(out);
                return;
            }
            String path = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : "";
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                dispatch(ex, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void dispatch(HttpExchange ex, String path, byte[] body) throws Exception {
        String sid = ex.getRequestHeaders().getFirst("session_id");
        if (sid != null && sid.isEmpty()) sid = null;
        Session s = sid == null ? null : sessions.get(sid);
        if (path.equals("auth/startApp.do")) {
            send(ex, 200, envelope("0", "成功", true), null);
        } else if (path.equals("auth/getPublicKey.do")) {
            send(ex, 200, envelope("0", "成功", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded())), null);
        } else if (path.equals("auth/setPrivateKey.do")) {
            String json;
            try {
                json = setPrivateKey(ex, sid, body);
            } catch (Exception e) {
                log(path, "key exchange failed: " + e);
                json = envelope("10003", "密钥交换失败：" + e.getMessage(), null);
            }
            send(ex, 200, json, null);
        } else if (!routes.containsKey(path)) {
            log(path, "no such endpoint");
            send(ex, 404, envelope("10404", "接口不存在：" + path, null), null);
        } else if (sid != null && (s == null || s.key == null)) {
            log(path, "914 (session " + sid + " has no key)");
            send(ex, 200, envelope(NO_KEY, "会话密钥不存在，请重新获取", null), null);
        } else {
            String json;
            try {
                Req r = new Req(this, path, ex, s, body);
                Object out = routes.get(path).handle(r);
                json = out instanceof Reply ? envelope("0", ((Reply) out).message, ((Reply) out).data)
                        : envelope("0", "成功", out);
                log(path, "0 " + r.params);
            } catch (Fail f) {
                log(path, f.code + " " + f.getMessage());
                json = envelope(f.code, f.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                json = envelope("10000", "服务器错误：" + e, null);
            }
            send(ex, 200, json, s != null ? s.key : null);
        }
    }

    private static void log(String path, String what) {
        System.out.println("backend: " + path + " -> " + what);
    }

    String envelope(String code, String message, Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("result", result);
        o.add("data", gson.toJsonTree(data));
        return gson.toJson(o);
    }

    private void send(HttpExchange ex, int status, String json, SecretKey key) throws Exception {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        if (key != null) out = Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, key, out));
        ex.getResponseHeaders().set("need_decrypt", String.valueOf(key != null));
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
    }

    static byte[] aes(int mode, SecretKey key, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, key);
        return c.doFinal(in);
    }

    /** Body: base64 of RSA blocks holding {"head":{"sessionId"},"body":{"key":base64 AES key}}. */
    private String setPrivateKey(HttpExchange ex, String sid, byte[] body) throws Exception {
        String t = ex.getRequestHeaders().getFirst("transformation");
        if (t == null || t.isEmpty()) t = "RSA/ECB/PKCS1Padding";
        String provider = ex.getRequestHeaders().getFirst("provider_Name");
        Cipher c = provider != null && Security.getProvider(provider) != null
                ? Cipher.getInstance(t, provider) : Cipher.getInstance(t);
        c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] in = Base64.getMimeDecoder().decode(new String(body, StandardCharsets.UTF_8).trim());
        int n = (((RSAPrivateKey) rsa.getPrivate()).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += n) {
            byte[] block = c.doFinal(in, i, Math.min(n, in.length - i));
            int from = 0;
            while (t.contains("NoPadding") && from < block.length && block[from] == 0) from++;
            plain.write(block, from, block.length - from);
        }
        JsonObject req = JsonParser.parseString(new String(plain.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (sid == null) sid = req.getAsJsonObject("head").get("sessionId").getAsString();
        byte[] key = Base64.getMimeDecoder().decode(req.getAsJsonObject("body").get("key").getAsString());
        if (key.length != 16 && key.length != 24 && key.length != 32) throw new IllegalArgumentException("AES key of " + key.length + " bytes");
        Session s = new Session();
        s.key = new SecretKeySpec(key, "AES");
        sessions.put(sid, s);
        log("auth/setPrivateKey.do", "key set for session " + sid);
        return envelope("0", "成功", null);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- pay orders

    /**
     * The order string of an Alipay app payment for a trade ({out_trade_no, amount}): the parameters
     * in key order, signed SHA256withRSA (RSA2) with the server's key. notifyUrl may be null (none sent).
     */
    String alipayOrder(String appId, JsonObject trade, String subject, String notifyUrl) throws Exception {
        JsonObject biz = new JsonObject();
        biz.add("out_trade_no", trade.get("out_trade_no"));
        biz.add("total_amount", trade.get("amount"));
        biz.addProperty("subject", subject);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        biz.addProperty("timeout_express", "30m");
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", appId);
        p.put("biz_content", biz.toString());
        p.put("charset", "utf-8");
        p.put("format", "json");
        p.put("method", "alipay.trade.app.pay");
        if (notifyUrl != null) p.put("notify_url", notifyUrl);
        p.put("sign_type", "RSA2");
        p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        p.put("version", "1.0");
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(rsa.getPrivate());
        sig.update(join(p, false).getBytes(StandardCharsets.UTF_8));
        return join(p, true) + "&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(sig.sign()), "UTF-8");
    }

    /** The parameters of a WeChat app payment for a trade ({out_trade_no}), signed MD5 with the merchant's key. */
    JsonElement wechatPay(String appId, String mchId, String key, JsonObject trade) throws Exception {
        Map<String, String> p = new TreeMap<>();
        p.put("appid", appId);
        p.put("partnerid", mchId);
        p.put("prepayid", "wx" + trade.get("out_trade_no").getAsString());
        p.put("package", "Sign=WXPay");
        p.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("sign", md5(join(p, false) + "&key=" + key));
        return gson.toJsonTree(p);
    }

    /** k=v&k=v in key order, the values URL-encoded or not. */
    private static String join(Map<String, String> p, boolean encode) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
        }
        return sb.toString();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- requests

    /** A parsed business request. */
    public static class Req {
        public final Backend b;
        public final String path;
        /** Null when the request carried no session_id header. */
        final Session session;
        public final JsonObject head;
        public final JsonObject params;
        public final List<Upload> uploads = new ArrayList<>();
        final String host;

        Req(Backend b, String path, HttpExchange ex, Session session, byte[] body) throws Exception {
            this.b = b;
            this.path = path;
            this.session = session;
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + b.port();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonObject json = new JsonObject();
            String boundary = type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim() : null;
            if (boundary != null && text.startsWith("--" + boundary)) {
                JsonObject fields = new JsonObject();
                multipart(body, boundary, fields);
                json.add("body", fields);
            } else if (text.startsWith("{")) {
                json = JsonParser.parseString(text).getAsJsonObject();
            } else if (type.contains("x-www-form-urlencoded")) {
                JsonObject fields = new JsonObject();
                for (String kv : text.split("&")) {
                    String[] p = kv.split("=", 2);
                    fields.addProperty(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
                json.add("body", fields);
            } else if (!text.isEmpty() && session != null && session.key != null) {
                byte[] plain;
                try {
                    plain = aes(Cipher.DECRYPT_MODE, session.key, Base64.getMimeDecoder().decode(text));
                } catch (Exception e) {
                    throw new Fail(PARAM, "请求解码失败");
                }
                json = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            head = json.has("head") && json.get("head").isJsonObject() ? json.getAsJsonObject("head") : new JsonObject();
            params = json.has("body") && json.get("body").isJsonObject() ? json.getAsJsonObject("body") : json;
        }

        private void multipart(byte[] body, String boundary, JsonObject fields) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int i = indexOf(body, delim, 0);
            while (i >= 0) {
                int start = i + delim.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                start += 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, crlf2, start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                String partHead = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(partHead, "name"), fileName = attr(partHead, "filename");
                if (fileName == null) {
                    fields.addProperty(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    Upload u = new Upload();
                    u.field = name;
                    u.name = fileName;
                    for (String line : partHead.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) u.type = line.substring(13).trim();
                    }
                    u.bytes = content;
                    uploads.add(u);
                }
                i = next;
            }
        }

        private static String attr(String partHead, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(partHead);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] p, int from) {
            outer:
            for (int i = from; i <= a.length - p.length; i++) {
                for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** A parameter as text (objects and arrays as their JSON), or null. */
        public String str(String key) {
            JsonElement e = params.get(key);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A required, non-blank parameter. */
        public String need(String key, String what) {
            String v = str(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(PARAM, "请填写" + what);
            return v.trim();
        }

        /** The worker bound to the session at login, else the one whose phone is head.loginName. */
        public JsonObject workerOrNull() {
            JsonObject w = session != null ? b.worker(session.phone) : null;
            if (w == null && head.has("loginName") && !head.get("loginName").isJsonNull()) {
                w = b.worker(head.get("loginName").getAsString());
            }
            return w;
        }

        public JsonObject worker() {
            JsonObject w = workerOrNull();
            if (w == null) throw new Fail(NOT_LOGGED_IN, "请先登录");
            return w;
        }

        public void bind(String phone) {
            if (session != null) session.phone = phone;
        }

        /** Remembers (per session) that this phone passed the SMS check for the purpose. */
        public void verified(String purpose, String phone) {
            if (session != null) session.verified.put(purpose, phone);
        }

        public boolean isVerified(String purpose, String phone) {
            return session != null && phone.equals(session.verified.get(purpose));
        }

        /** The URL that serves a stored file, on the host the client used; "" for no file. */
        public String url(String fileId) {
            return fileId == null || fileId.isEmpty() ? "" : "http://" + host + "/files/" + fileId;
        }
    }
}
