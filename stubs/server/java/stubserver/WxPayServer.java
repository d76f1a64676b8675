// Replacement for WeChat Pay's merchant API server (https://api.mch.weixin.qq.com), a billing service
// that can't be had here: a JDK HttpsServer on the API server replacement's address, port 443, with a
// self-signed certificate for api.mch.weixin.qq.com (stubs/server/wxpay-server.p12; the test JVM trusts
// stubs/server/wxpay-trust.p12, pom.xml). Started and stopped with ApiServer. It serves the unified order
// (POST /pay/unifiedorder) only: a well-formed order of the merchant in data.json ("wxpay"), signed with
// its key, gets a prepay_id, and the order is recorded. It never decides a payment: paying is the WeChat
// app's part (its stand-in in stubs/java answers unpaid unless a test set it), so no order is ever notified.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * WeChat Pay's unified order, replaced. Answers XML like the real one: return_code FAIL (return_msg) for a
 * body that isn't an order, misses a required field, names another merchant or bears a wrong sign; else
 * result_code SUCCESS with a prepay_id (the same again for the same out_trade_no and amount, err_code
 * OUT_TRADE_NO_USED for another amount). Tests: orders() - each recorded order's fields.
 */
public final class WxPayServer {
    private static final String[] REQUIRED = {"appid", "mch_id", "nonce_str", "sign", "body", "out_trade_no",
            "total_fee", "spbill_create_ip", "notify_url", "trade_type"};
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>\\s*(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))\\s*</\\1>", Pattern.DOTALL);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpsServer https;
    private static String appid, mchId, key;
    private static final List<Map<String, String>> orders = new ArrayList<>();

    private WxPayServer() {}

    static synchronized void start(InetSocketAddress address) throws IOException {
        if (https != null) return;
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/wxpay-server.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "stubserver".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "stubserver".toCharArray());
            // the first TLS provider: under Robolectric its Conscrypt (SunJSSE can't start while Conscrypt is first)
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(address, 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stubs/server/wxpay-server.p12: " + e, e);
        }
        https.createContext("/", WxPayServer::handle);
        https.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "WxPayServer"); t.setDaemon(true); return t; }));
        https.start();
    }

    static synchronized void stop() {
        if (https == null) return;
        https.stop(0);
        https = null;
    }

    /** The merchant (data.json "wxpay": appid, mch_id, key); forgets the orders. */
    static synchronized void reset(JsonObject merchant) {
        appid = merchant.get("appid").getAsString();
        mchId = merchant.get("mch_id").getAsString();
        key = merchant.get("key").getAsString();
        orders.clear();
    }

    /** The orders taken, in order: their fields as posted (total_fee in fen) plus the prepay_id given. */
    public static synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : orders) out.add(new LinkedHashMap<>(o));
        return out;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (ex.getRequestMethod().equals("POST") && ex.getRequestURI().getPath().equals("/pay/unifiedorder")) {
                send(ex, 200, unifiedOrder(body));
            } else {
                send(ex, 404, "not found");
            }
        } finally {
            ex.close();
        }
    }

    private static synchronized String unifiedOrder(String body) {
        Map<String, String> p = new TreeMap<>();
        Matcher m = FIELD.matcher(body);
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3).trim());
        if (!body.trim().startsWith("<xml>") || p.isEmpty()) return fail("XML格式错误");
        for (String r : REQUIRED) if (p.getOrDefault(r, "").isEmpty()) return fail("缺少参数" + r);
        if (!appid.equals(p.get("appid")) || !mchId.equals(p.get("mch_id"))) return fail("appid和mch_id不匹配");
        if (!sign(p).equals(p.get("sign"))) return fail("签名错误");
        if (!p.get("total_fee").matches("[1-9]\\d*")) return fail("total_fee格式错误");
        Map<String, String> result = new TreeMap<>();
        for (Map<String, String> o : orders) {
            if (!o.get("out_trade_no").equals(p.get("out_trade_no"))) continue;
            if (!o.get("total_fee").equals(p.get("total_fee"))) {
                result.put("err_code", "OUT_TRADE_NO_USED");
                result.put("err_code_des", "商户订单号重复");
                return answer("FAIL", result);
            }
            result.put("prepay_id", o.get("prepay_id"));
        }
        if (!result.containsKey("prepay_id")) {
            Map<String, String> order = new LinkedHashMap<>(p);
            order.remove("sign");
            order.put("prepay_id", "wx" + random(30));
            orders.add(order);
            result.put("prepay_id", order.get("prepay_id"));
        }
        result.put("trade_type", p.get("trade_type"));
        return answer("SUCCESS", result);
    }

    private static String answer(String resultCode, Map<String, String> fields) {
        Map<String, String> a = new TreeMap<>(fields);
        a.put("return_code", "SUCCESS");
        a.put("return_msg", "OK");
        a.put("appid", appid);
        a.put("mch_id", mchId);
        a.put("nonce_str", random(16));
        a.put("result_code", resultCode);
        a.put("sign", sign(a));
        return xml(a);
    }

    private static String fail(String message) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("return_code", "FAIL");
        a.put("return_msg", message);
        return xml(a);
    }

    private static String xml(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    /** WeChat Pay's MD5 sign: the non-empty fields but sign, by name, as k=v&amp;...&amp;key=KEY, upper-case hex. */
    private static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append("0123456789abcdef".charAt(RANDOM.nextInt(16)));
        return s.toString();
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
