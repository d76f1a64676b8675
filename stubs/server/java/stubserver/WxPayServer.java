// Stand-in for WeChat Pay's merchant API server (https://api.mch.weixin.qq.com), a billing service
// that can't be had here: served by the API server replacement's HttpsServer (ApiServer, port 443, whose
// certificate names api.mch.weixin.qq.com too). It serves the unified order
// (POST /pay/unifiedorder) only: it records the order's fields and answers a new prepay_id; it checks no sign
// or merchant. It never decides a payment: paying is the WeChat app's part (its stand-in in stubs/java
// answers unpaid unless a test set it), so no order is ever notified.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WeChat Pay's unified order, stood in for. Answers XML: return_code FAIL (return_msg) for a body that isn't an
 * order or a total_fee that isn't a whole number of fen; else return_code and result_code SUCCESS with a new
 * prepay_id. Tests: orders() - each recorded order's fields.
 */
public final class WxPayServer {
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>\\s*(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))\\s*</\\1>", Pattern.DOTALL);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<Map<String, String>> orders = new ArrayList<>();

    private WxPayServer() {}

    /** Forgets the orders. */
    static synchronized void reset() {
        orders.clear();
    }

    /** The orders taken, in order: their fields as posted (total_fee in fen) plus the prepay_id given. */
    public static synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : orders) out.add(new LinkedHashMap<>(o));
        return out;
    }

    static void handle(HttpExchange ex) throws IOException {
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
        // Only total_fee is checked here; the real unified order also requires fields such as
        // out_trade_no, body and trade_type, and fails without them.
        if (!p.getOrDefault("total_fee", "").matches("[1-9]\\d*")) return fail("total_fee格式错误");
        Map<String, String> order = new LinkedHashMap<>(p);
        order.remove("sign");
        order.put("prepay_id", "wx" + random(30));
        orders.add(order);
        // The answer carries no sign, appid, mch_id or nonce_str, unlike WeChat Pay, whose answers
        // are signed.
        Map<String, String> a = new LinkedHashMap<>();
        a.put("return_code", "SUCCESS");
        a.put("return_msg", "OK");
        a.put("result_code", "SUCCESS");
        a.put("prepay_id", order.get("prepay_id"));
        a.put("trade_type", p.get("trade_type"));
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
