// Replacement for the vendor's API server, which can't be had here: a small working server on
// 127.0.0.1, port 80 (JDK HttpServer) and port 443 (JDK HttpsServer, self-signed certificate
// stubs/server/server.p12 for the hosts the app asks over https; the test JVM trusts stubs/server/trust.p12,
// pom.xml) for the app's hosts (stubs/hosts), keeping its own state seeded from
// stubs/server/data.json and computing every answer from that state and the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The vendor's API server, replaced. API paths are routed the same under /api/ and /baotong/ on
 * every host; any other path is a static file stubs/server/files/&lt;Host&gt;/&lt;path&gt;, else 404.
 * Answers are {"result":"0"|"1"|"2","data":...}: 0 done, 1 refused (data = message), 2 no session.
 * <ul>
 * <li>POST getcode {"tel"}: issues a 6-digit code (printed as the SMS) - data "".</li>
 * <li>GET regist?phone&amp;code&amp;registrationid&amp;channel: the phone's last code (used once) signs
 * in, creating the user with a generated psw if new - data {uid, psw}, session.</li>
 * <li>POST (or GET) login phone&amp;pwd&amp;registrationid - data {uid}, session. GET logout ends the session.</li>
 * <li>GET user/bean, coupon/count: the session's user's balance / coupon count (numbers).</li>
 * <li>GET app_update?version&amp;appid - data {version, url, force (1 when version &lt; minVersion), info}.</li>
 * <li>GET laucher/splash - data {url}; laucher/info - data {button{show,text,action}, item[{img,link}]}.</li>
 * <li>GET goodsflow/updateShareNumber?discountcode - data: times shared; goodsflow/orderfail?buyorderid.</li>
 * </ul>
 * Sessions: the JSESSIONID cookie. A sign-in binds the user to a session the request names, else opens
 * a new one (Set-Cookie). The app's client sends as its Cookie header only the web pages' cookie
 * (TheApplication.set_jsessionid), which replaces any cookie it stored, so the pages' session (an id
 * this server takes as its own: the pages aren't served here) is the one that carries the user; a
 * test gives it with set_jsessionid("JSESSIONID=&lt;id&gt;").
 * Tests: start(), stop(), reset(), requests(pathPrefix), plainRequests(pathPrefix), codeFor(tel), and to set up or
 * read state: balance/setBalance, coupons/setCoupons, password(phone), sessionPhone(jsessionid),
 * setAppVersion(version, force), setAppUrl(url), setSplash(url), setLauncher(json), setRawAnswer(route, body), shares(),
 * failedOrders().
 * The same routes answer over http and https. WeChat Pay's unified order (https://api.mch.weixin.qq.com,
 * POST /pay/unifiedorder) is WxPayServer's: it resets with this server.
 */
public final class ApiServer {
    private static final Path ROOT = Paths.get("stubs/server");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ApiServer INSTANCE = new ApiServer();
    /** Named across class loaders (each Robolectric sandbox loads this class anew): holds the running server. */
    private static final Logger OWNER = Logger.getLogger("stubserver.ApiServer");
    private static HttpServer http;
    private static HttpsServer https;

    static class User { int uid; String phone, psw, registrationid, channel; double balance; int coupons; }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Integer> sessions = new HashMap<>();
    private static final List<String> shares = new ArrayList<>(), failedOrders = new ArrayList<>();
    private static final List<String[]> log = new ArrayList<>();
    private static JsonObject app, launcher;
    private static String splash;
    private static final Map<String, String> rawAnswers = new HashMap<>();

    private ApiServer() {}

    public static synchronized ApiServer start() throws IOException {
        if (http != null) return INSTANCE;
        for (Handler h : OWNER.getHandlers()) { OWNER.removeHandler(h); h.close(); }
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1")), 80), 50);
        http.createContext("/", ApiServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "ApiServer"); t.setDaemon(true); return t; }));
        http.start();
        try (InputStream in = Files.newInputStream(ROOT.resolve("server.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "stubserver".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "stubserver".toCharArray());
            // the first TLS provider: under Robolectric its Conscrypt (SunJSSE can't start while Conscrypt is first)
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(http.getAddress().getAddress(), 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stubs/server/server.p12: " + e, e);
        }
        https.createContext("/", ApiServer::handle);
        https.createContext("/pay/unifiedorder", WxPayServer::handle);
        https.setExecutor(http.getExecutor());
        https.start();
        OWNER.addHandler(new Handler() {
            public void publish(LogRecord r) {}
            public void flush() {}
            public void close() { stop(); }
        });
        return INSTANCE;
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = https = null;
    }

    /** Reseeds every piece of state from data.json and forgets codes, sessions and recorded requests. */
    public static synchronized void reset() {
        JsonObject seed;
        try (Reader in = Files.newBufferedReader(ROOT.resolve("data.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/data.json: " + e);
        }
        users.clear(); codes.clear(); sessions.clear(); shares.clear(); failedOrders.clear(); log.clear();
        rawAnswers.clear();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = GSON.fromJson(e, User.class);
            users.put(u.phone, u);
        }
        app = seed.getAsJsonObject("app");
        splash = seed.has("splash") ? seed.get("splash").getAsString() : null;
        launcher = seed.getAsJsonObject("launcher");
        WxPayServer.reset();
    }

    /** Requests whose path starts with the prefix: "METHOD path?query" (+ " " + body when there is one). */
    public static synchronized List<String> requests(String pathPrefix) {
        List<String> out = new ArrayList<>();
        for (String[] r : log) if (r[0].startsWith(pathPrefix)) out.add(r[1]);
        return out;
    }

    /** Of those, the ones that came over plain http. */
    public static synchronized List<String> plainRequests(String pathPrefix) {
        List<String> out = new ArrayList<>();
        for (String[] r : log) if (r[0].startsWith(pathPrefix) && r[2] == null) out.add(r[1]);
        return out;
    }

    public static synchronized String codeFor(String tel) { return codes.get(tel); }
    public static synchronized double balance(String phone) { return users.get(phone).balance; }
    public static synchronized void setBalance(String phone, double balance) { users.get(phone).balance = balance; }
    public static synchronized int coupons(String phone) { return users.get(phone).coupons; }
    public static synchronized void setCoupons(String phone, int count) { users.get(phone).coupons = count; }
    public static synchronized String password(String phone) { User u = users.get(phone); return u == null ? null : u.psw; }
    public static synchronized List<String> shares() { return new ArrayList<>(shares); }
    public static synchronized List<String> failedOrders() { return new ArrayList<>(failedOrders); }

    /** The phone of the user signed in on that session, or null. */
    public static synchronized String sessionPhone(String jsessionid) {
        User u = byUid(sessions.get(jsessionid));
        return u == null ? null : u.phone;
    }

    /** Serves this version; force: every older app must update (minVersion = version), else none must. */
    public static synchronized void setAppVersion(int version, boolean force) {
        app.addProperty("version", version);
        app.addProperty("minVersion", force ? version : 0);
    }

    public static synchronized void setAppUrl(String url) { app.addProperty("url", url); }
    /** The splash image url; null: no splash, answered with result 1. */
    public static synchronized void setSplash(String url) { splash = url; }
    /** The launcher dialog, as data.json's "launcher" ({"button":{...},"item":[...]}); null: none, result 1. */
    public static synchronized void setLauncher(String json) { launcher = json == null ? null : JsonParser.parseString(json).getAsJsonObject(); }
    /** Answers an API route (e.g. "laucher/splash") with this raw body, as a broken server would, until reset(). */
    public static synchronized void setRawAnswer(String route, String body) { rawAnswers.put(route, body); }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = params(query);
            synchronized (ApiServer.class) {
                log.add(new String[] {path, ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                        + (body.isEmpty() ? "" : " " + body), ex instanceof HttpsExchange ? "https" : null});
                if (body.trim().startsWith("{")) {
                    try {
                        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                        for (String k : o.keySet()) if (o.get(k).isJsonPrimitive()) p.put(k, o.get(k).getAsString());
                    } catch (RuntimeException malformed) { /* answered as a request without those fields */ }
                } else if (!body.isEmpty()) {
                    p.putAll(params(body));
                }
            }
            String route = path.replaceAll("/+", "/").replaceFirst("^/(api|baotong)/", "");
            String raw;
            synchronized (ApiServer.class) { raw = route.equals(path) ? null : rawAnswers.get(route); }
            if (raw != null) {
                send(ex, 200, "application/json; charset=utf-8", raw.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer = route.equals(path) ? null : api(route, p, ex);
            if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                file(ex, path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static synchronized JsonObject api(String route, Map<String, String> p, HttpExchange ex) {
        List<String> ids = cookieIds(ex);
        switch (route) {
            case "getcode": {
                String tel = p.getOrDefault("tel", "");
                if (!tel.matches("1[3-9]\\d{9}")) return answer("1", "手机号码错误");
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                codes.put(tel, code);
                System.out.println("[SMS to " + tel + "] 您的验证码是 " + code);
                return answer("0", "");
            }
            case "regist": {
                String phone = p.getOrDefault("phone", ""), code = p.get("code");
                if (!phone.matches("1[3-9]\\d{9}")) return answer("1", "手机号码错误");
                if (code == null || !code.equals(codes.get(phone))) return answer("1", "验证码错误");
                codes.remove(phone);
                User u = users.get(phone);
                if (u == null) {
                    u = new User();
                    u.uid = 1001;
                    for (User o : users.values()) u.uid = Math.max(u.uid, o.uid + 1);
                    u.phone = phone;
                    u.psw = random(8);
                    users.put(phone, u);
                }
                u.registrationid = p.get("registrationid");
                u.channel = p.get("channel");
                signIn(u, ids, ex);
                JsonObject data = new JsonObject();
                data.addProperty("uid", u.uid);
                data.addProperty("psw", u.psw);
                return answer("0", data);
            }
            case "login": {
                User u = users.get(p.getOrDefault("phone", ""));
                if (u == null || !u.psw.equals(p.get("pwd"))) return answer("1", "手机号或密码错误");
                u.registrationid = p.get("registrationid");
                signIn(u, ids, ex);
                JsonObject data = new JsonObject();
                data.addProperty("uid", u.uid);
                return answer("0", data);
            }
            case "logout":
                for (String id : ids) sessions.remove(id);
                return answer("0", "");
            case "user/bean":
            case "coupon/count": {
                User u = null;
                for (String id : ids) if (u == null) u = byUid(sessions.get(id));
                if (u == null) return answer("2", "请先登录");
                return answer("0", route.equals("user/bean") ? GSON.toJsonTree(u.balance) : GSON.toJsonTree(u.coupons));
            }
            case "app_update": {
                if (!String.valueOf(app.get("appid").getAsInt()).equals(p.get("appid"))) return answer("1", "未知的应用");
                int version;
                try { version = Integer.parseInt(p.getOrDefault("version", "0")); } catch (NumberFormatException e) { version = 0; }
                JsonObject data = new JsonObject();
                data.addProperty("version", app.get("version").getAsInt());
                data.addProperty("url", app.get("url").getAsString());
                data.addProperty("force", version < app.get("minVersion").getAsInt() ? 1 : 0);
                data.addProperty("info", app.get("info").getAsString());
                return answer("0", data);
            }
            case "laucher/splash": {
                if (splash == null || splash.isEmpty()) return answer("1", "无启动图");
                JsonObject data = new JsonObject();
                data.addProperty("url", splash);
                return answer("0", data);
            }
            case "laucher/info":
                if (launcher == null || launcher.getAsJsonArray("item").size() == 0) return answer("1", "无弹窗");
                return answer("0", launcher.deepCopy());
            case "goodsflow/updateShareNumber": {
                String code = p.get("discountcode");
                if (code == null || code.isEmpty()) return answer("1", "缺少分享码");
                shares.add(code);
                int times = 0;
                for (String s : shares) if (s.equals(code)) times++;
                return answer("0", GSON.toJsonTree(times));
            }
            case "goodsflow/orderfail": {
                String order = p.get("buyorderid");
                if (order == null || order.isEmpty()) return answer("1", "缺少订单号");
                if (!failedOrders.contains(order)) failedOrders.add(order);
                return answer("0", order);
            }
            default:
                return null;
        }
    }

    private static void signIn(User u, List<String> ids, HttpExchange ex) {
        String sid = null;
        for (String id : ids) if (sid == null && sessions.containsKey(id)) sid = id;
        if (sid == null && !ids.isEmpty()) sid = ids.get(0);
        if (sid == null) {
            sid = random(32).toUpperCase();
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        }
        sessions.put(sid, u.uid);
    }

    private static String random(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        return s.toString();
    }

    private static User byUid(Integer uid) {
        if (uid != null) for (User u : users.values()) if (u.uid == uid) return u;
        return null;
    }

    private static List<String> cookieIds(HttpExchange ex) {
        List<String> ids = new ArrayList<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equalsIgnoreCase("JSESSIONID") && !kv[1].isEmpty()) ids.add(kv[1]);
            }
        }
        return ids;
    }

    private static JsonObject answer(String result, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new LinkedHashMap<>();
        if (query != null) for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return p;
    }

    private static void file(HttpExchange ex, String rawPath) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        Path base = ROOT.resolve("files").toAbsolutePath().normalize();
        Path dir = base.resolve(host).normalize();
        Path f = dir.resolve("./" + URLDecoder.decode(rawPath, StandardCharsets.UTF_8)).normalize();
        if (host.isEmpty() || !base.equals(dir.getParent()) || !f.startsWith(dir) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + rawPath).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getFileName().toString(), type = "application/octet-stream";
        if (name.endsWith(".png")) type = "image/png";
        else if (name.endsWith(".json")) type = "application/json; charset=utf-8";
        else if (name.endsWith(".js")) type = "application/javascript; charset=utf-8";
        else if (name.endsWith(".html")) type = "text/html; charset=utf-8";
        else if (name.endsWith(".apk")) type = "application/vnd.android.package-archive";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
