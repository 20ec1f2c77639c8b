/*
 * Stand-in for the pay server, for tests and the example only: a plain JDK HTTP server on
 * 127.0.0.1 that keeps its orders in memory. Orders stay unpaid until a test calls markPaid.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServer {

    private static class Order {
        final String uid;
        volatile boolean paid;

        Order(String uid) {
            this.uid = uid;
        }
    }

    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay/sdk_config.php", e -> send(e, 200, "application/json", config()));
        server.createContext("/pay/sdk_web_order.php", e -> order(e, false));
        server.createContext("/pay/sdk_sms_order.php", e -> order(e, true));
        server.createContext("/pay/sdk_pay_notify.php", this::notifyAnswer);
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    public void stop() {
        server.stop(0);
    }

    private static String config() {
        JSONArray channels = new JSONArray()
                .put(channel(67, "Online bank", "web", "", "", "Paid orders arrive within minutes."))
                .put(channel(69, "Game card", "web", "^[0-9]{16}$", "", "Enter the 16 digits of the card."))
                .put(channel(70, "SMS", "sms", "", "", "Contact support if the SMS was charged."))
                .put(channel(71, "Phone bill", "mobile", "", "Dial 10086 to pay by phone bill.", ""));
        try {
            return new JSONObject().put("code", 200).put("channels", channels).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject channel(int id, String name, String type, String rule, String tip, String hint) {
        try {
            return new JSONObject().put("id", id).put("name", name).put("type", type)
                    .put("code_rule", rule).put("mobile_tip", tip).put("hint", hint);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void order(HttpExchange exchange, boolean sms) throws IOException {
        Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String uid = params.get("uid");
        String je = params.get("je");
        if (uid == null || uid.isEmpty()) {
            send(exchange, 400, "text/plain", "uid is empty");
            return;
        }
        if (je == null || !je.matches("[1-9][0-9]*")) {
            send(exchange, 400, "text/plain", "je is not a positive whole number");
            return;
        }
        String id = String.valueOf(nextId.incrementAndGet());
        orders.put(id, new Order(uid));
        if (sms) {
            send(exchange, 200, "application/json", "{\"order\":\"" + id + "\",\"sms_to\":\"1065800" + params.get("payway")
                    + "\",\"sms_content\":\"PAY " + id + " " + je + "\"}");
        } else {
            String host = getHost();
            send(exchange, 200, "text/html", "<html><body><p>Order " + id + ": " + je + " yuan</p>"
                    + "<a href=\"" + host + "/pay/sdk_web_pay.php?order=" + id + "&je=" + je + "\">Pay</a> "
                    + "<a href=\"" + host + "/pay/sdk_pay_notify.php?ac=display&porder=" + id
                    + "&msg=error_togame_return_null\">Back</a></body></html>");
        }
    }

    private void notifyAnswer(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String answer = "{\"stat\":\"fail\"}";
        if ("display".equals(params.get("ac"))) {
            Order order = orders.get(String.valueOf(params.get("porder")));
            if (order != null) {
                answer = order.paid ? "{\"upstat\":1,\"order_stat\":\"1\",\"stat\":\"success\"}"
                        : "{\"upstat\":0,\"order_stat\":\"0\",\"stat\":\"success\"}";
            }
        } else if ("offcall".equals(params.get("ac"))) {
            String sign = decode(params.get("sign"));
            int bar = sign == null ? -1 : sign.indexOf('|');
            Order order = bar < 0 ? null : orders.get(sign.substring(0, bar));
            if (order != null && sign.substring(bar + 1).equals(order.uid)) {
                answer = "{\"stat\":\"success\",\"sign\":\"" + encode(sign + "|" + (order.paid ? "1" : "0")) + "\"}";
            }
        }
        send(exchange, 200, "application/json", answer);
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String sign) {
        try {
            return sign == null ? null : new String(Base64.getDecoder().decode(sign), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
