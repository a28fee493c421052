// Stand-in for the app's own licence and billing server, which can't be had here. It serves the nine
// ApiService endpoints on this machine (loopback) and keeps what it is sent while it runs. As a licence
// server it always refuses: checkAuth answers not authorized (reporting a device's paid order as it
// stands), register, bindDevice and replaceDevice refuse,
// and queryOrder answers unpaid; only a test's own call of markPaid() makes an order paid.
// Version and product data come from the files in stubs/server/data/ (or another folder given to it).
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every map is guarded by the object's monitor. handle, markPaid, received and orderNumbers are
 * all synchronized, so requests are answered one at a time and never overlap a test's own calls.
 */
public final class ApiStubServer {
    private final Path dataDir;
    private final Gson gson = new Gson();
    private HttpServer server;
    /** Every request body (or query) it was sent, by path, in order. */
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    /** Devices that asked to bind, by "phone/bindCode". */
    private final Map<String, List<JsonObject>> devices = new HashMap<>();
    /** Orders by order number; "payStatus" stays 0 unless a test calls markPaid. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /**
     * A single counter supplies both device ids and order-number suffixes, starting again at 1 for
     * each new server.
     */
    private int nextId = 1;

    public ApiStubServer() {
        this(Paths.get("stubs/server/data"));
    }

    /** Reads version.json and products.json from the given folder. */
    public ApiStubServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL for ApiClient. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context catches every path under /api/, and handle tells the endpoints apart by what
        // follows that prefix.
        server.createContext("/api/", this::handle);
        server.start();
        // The port is read back from the bound address, so a requested port of 0 still yields a
        // usable base URL.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // stop(0) closes at once without waiting for exchanges in progress; calling it before
        // start or a second time does nothing.
        if (server != null) server.stop(0);
        server = null;
    }

    /** For tests only: marks an order paid, as the payment provider's notice would. */
    public synchronized void markPaid(String orderNo) throws IOException {
        // The order number must be one that createOrder returned, because order is used below
        // without a null check.
        JsonObject order = orders.get(orderNo);
        int authType = 1;
        // authType comes from the product whose id matches the order's productId. It stays 1 when
        // no product matches, and it is also the licence length in years.
        for (JsonElement p : read("products.json").getAsJsonArray()) {
            if (p.getAsJsonObject().get("id").getAsString().equals(str(order, "productId"))) {
                authType = p.getAsJsonObject().get("authType").getAsInt();
            }
        }
        order.addProperty("payStatus", 1);
        order.addProperty("authType", authType);
        order.addProperty("authExpireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + authType * 365L * 24 * 3600 * 1000)));
        // hashCode % 900000 lies between -899999 and 899999, so its absolute value plus 100000
        // always gives a six-digit code from 100000 to 999999. The same order number always gets
        // the same code.
        order.addProperty("bindCode", String.valueOf(100000 + Math.abs(orderNo.hashCode() % 900000)));
    }

    /** What it was sent on api/PATH so far, in order. */
    public synchronized List<JsonObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    public synchronized List<String> orderNumbers() {
        return new ArrayList<>(orders.keySet());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        // A request for /api/checkAuth gives the path checkAuth, which selects that case.
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // POST bodies are parsed as a JSON object, while other methods have their query parameters
        // turned into one. Either way, requests are logged and read the same way.
        JsonObject body = "POST".equals(ex.getRequestMethod())
                ? JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
                : gson.toJsonTree(q).getAsJsonObject();
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
        JsonObject data = new JsonObject();
        switch (path) {
            case "getLatestVersion":
                reply(ex, 200, "ok", read("version.json"));
                return;
            case "productList":
                reply(ex, 200, "ok", read("products.json"));
                return;
            case "checkAuth":
                // Not authorized, whatever it knows; a device's paid order is reported as it stands.
                for (JsonObject order : orders.values()) {
                    // Orders are matched by the oaid sent at createOrder, and only paid ones
                    // contribute fields. When several match, the later order's values overwrite
                    // the earlier ones.
                    if (str(order, "oaid").equals(str(body, "oaid")) && order.get("payStatus").getAsInt() == 1) {
                        for (String key : new String[]{"orderNo", "authType", "authExpireTime", "bindCode", "name", "phone"}) {
                            data.add(key, order.get(key));
                        }
                    }
                }
                data.addProperty("isValid", false);
                data.addProperty("allowUse", false);
                data.addProperty("message", "设备未授权，请开通会员");
                reply(ex, 200, "ok", data);
                return;
            case "register":
                reply(ex, 400, "兑换码无效或已被使用", null);
                return;
            case "bindDevice": {
                // Devices are grouped under phone/bindCode, and each oaid is kept once per
                // account, so repeated binds from one device add no second row. The reply still
                // reports a failed bind.
                List<JsonObject> list = devices.computeIfAbsent(account(body), k -> new ArrayList<>());
                if (list.stream().noneMatch(d -> str(d, "oaid").equals(str(body, "oaid")))) {
                    JsonObject device = new JsonObject();
                    device.addProperty("id", nextId++);
                    device.addProperty("oaid", str(body, "oaid"));
                    device.addProperty("bindTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    list.add(device);
                }
                data.addProperty("success", false);
                data.addProperty("reason", "INVALID_BIND_CODE");
                data.addProperty("message", "绑定码无效，请核对手机号和绑定码");
                reply(ex, 200, "ok", data);
                return;
            }
            case "deviceList": {
                JsonArray list = new JsonArray();
                for (JsonObject d : devices.getOrDefault(account(body), new ArrayList<>())) {
                    JsonObject row = new JsonObject();
                    String oaid = str(d, "oaid");
                    row.addProperty("id", d.get("id").getAsLong());
                    // Only the last four characters are shown, so abcdef12 becomes ****ef12; ids
                    // of four characters or fewer are sent unchanged.
                    row.addProperty("oaidMask", oaid.length() > 4 ? "****" + oaid.substring(oaid.length() - 4) : oaid);
                    row.add("bindTime", d.get("bindTime"));
                    row.addProperty("isCurrent", oaid.equals(str(body, "oaid")));
                    list.add(row);
                }
                data.addProperty("success", list.size() > 0);
                data.add("devices", list);
                data.addProperty("boundCount", list.size());
                data.addProperty("deviceLimit", 2);
                data.addProperty("message", list.size() > 0 ? "" : "没有找到已绑定的设备");
                reply(ex, 200, "ok", data);
                return;
            }
            case "replaceDevice":
                data.addProperty("success", false);
                data.addProperty("message", "换绑失败：该账号未开通会员");
                reply(ex, 200, "ok", data);
                return;
            case "createOrder": {
                // Order numbers join SB, the current time in milliseconds and nextId, so two
                // orders made in the same millisecond still differ.
                String orderNo = "SB" + System.currentTimeMillis() + (nextId++);
                // The stored order is a copy of the request body, which is where checkAuth and
                // markPaid later find oaid and productId.
                JsonObject order = body.deepCopy();
                order.addProperty("orderNo", orderNo);
                order.addProperty("payStatus", 0);
                orders.put(orderNo, order);
                data.addProperty("orderNo", orderNo);
                data.addProperty("orderStr", "out_trade_no=" + orderNo + "&product_id=" + str(body, "productId"));
                reply(ex, 200, "ok", data);
                return;
            }
            case "queryOrder": {
                // orderNo is read only from the query string, so a POST that puts it in the body
                // finds no order and gets 404.
                JsonObject order = orders.get(q.get("orderNo"));
                if (order == null) {
                    reply(ex, 404, "订单不存在", null);
                    return;
                }
                boolean paid = order.get("payStatus").getAsInt() == 1;
                data.addProperty("success", true);
                data.addProperty("orderNo", q.get("orderNo"));
                data.addProperty("payStatus", paid ? 1 : 0);
                if (paid) {
                    // These fields exist only after markPaid, because createOrder stores none of
                    // them.
                    for (String key : new String[]{"authType", "authExpireTime", "bindCode"}) {
                        data.add(key, order.get(key));
                    }
                }
                reply(ex, 200, "ok", data);
                return;
            }
            default:
                reply(ex, 404, "unknown endpoint", null);
        }
    }

    private static String account(JsonObject body) {
        return str(body, "phone") + "/" + str(body, "bindCode");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key and JSON null both read as the empty string, so the comparisons in handle
        // never meet null.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonElement read(String name) throws IOException {
        // The file is read on every call, so edits to version.json or products.json show in the
        // next request without a restart.
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no = or an empty name are skipped, and a repeated name keeps its last
            // value.
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private void reply(HttpExchange ex, int code, String msg, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data);
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The HTTP status is always 200; the outcome, such as 400 for register or 404 for an
        // unknown order, travels only in the envelope's code field.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
