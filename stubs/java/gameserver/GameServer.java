/*
 * Listens on a port the system picks, so url is known once the constructor returns; start returns
 * that base URL and stop shuts the server at once. Each request passes through handle: a GET gets
 * an HTML page, a POST under /upload goes to the multipart reader, and any other POST body is
 * parsed as JSON and dispatched by its event field under the object's lock. Accounts and orders
 * draw their ids from one shared counter. Any exception becomes a 50000 result, still sent with
 * HTTP status 200.
 */
package gameserver;

import com.quatetia.sdk.util.EncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the game's server, on 127.0.0.1. It answers every request the SDK makes from its
 * own memory: accounts, orders, products, the app configuration, messages and uploads. A request
 * whose signature (the MD5 of its sorted "key=value" pairs joined by "&") does not match is refused.
 * Every signed request it takes is kept, with its values URL-decoded, for whoever looks.
 */
public class GameServer {
    /** The app configuration that the IPC reply carries; change it before the app asks. */
    public final JSONObject appConfig = new JSONObject();
    /** The store products. */
    public final List<String> products = new ArrayList<>(Collections.singletonList("com.prirotia.twgp.gem1"));
    /** The payment type that the open-server reply gives. */
    public volatile int paymentType = 1;
    /** When set, the IPC request is refused. */
    public volatile boolean refuseIpc;
    /** When set, a new order names this product instead of the one asked for. */
    public volatile String orderProductId;

    private final HttpServer http;
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, List<String>> messages = new HashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private int nextId = 1000;

    public GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        try {
            appConfig.put("isClosePolicyHtml", "1").put("isOpenTPayment", "0").put("isTrackingReport", 0)
                    .put("trType", "af").put("trAppId", "twgp-attribution").put("FBid", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String start() {
        http.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests taken for one event, oldest first. */
    public List<JSONObject> received(String event) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (received) {
            for (JSONObject r : received) {
                if (event.equals(r.optString("event"))) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** Queues a message for an account; each poll hands out the oldest. */
    public synchronized void addMessage(String accountId, String message) {
        List<String> queue = messages.get(accountId);
        if (queue == null) {
            messages.put(accountId, queue = new LinkedList<>());
        }
        queue.add(message);
    }

    /** An account that signs in with this email and password; returns its id. */
    public synchronized String addAccount(String email, String password) throws JSONException {
        JSONObject user = newAccount(email, "");
        passwords.put(user.getString("accountId"), EncryptUtil.md5(password));
        return user.getString("accountId");
    }

    public synchronized int uploadCount() {
        return uploads.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        String type = "application/json";
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                reply = page(path, exchange.getRequestURI().getQuery());
                type = "text/html";
            } else if (path.startsWith("/upload")) {
                reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), read(exchange.getRequestBody())).toString();
            } else {
                reply = answer(new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8))).toString();
            }
        } catch (Exception e) {
            reply = result(50000, "Server error: " + e.getMessage(), null).toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean signed(JSONObject request) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = request.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"signature".equalsIgnoreCase(key)) {
                sorted.put(key, request.optString(key));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return EncryptUtil.md5(sb.toString()).equals(request.optString("signature"));
    }

    private static JSONObject decoded(JSONObject request) throws Exception {
        JSONObject p = new JSONObject();
        for (Iterator<String> it = request.keys(); it.hasNext(); ) {
            String key = it.next();
            p.put(key, URLDecoder.decode(request.optString(key), "UTF-8"));
        }
        return p;
    }

    private static JSONObject result(int code, String message, Object data) {
        try {
            return new JSONObject().put("resultCode", code).put("message", message).putOpt("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JSONObject answer(JSONObject request) throws Exception {
        if (!signed(request)) {
            return result(40100, "Bad signature", null);
        }
        JSONObject p = decoded(request);
        received.add(p);
        String event = p.optString("event");
        switch (event) {
            case "ipc":
                if (refuseIpc) {
                    return result(50300, "IPC refused", null);
                }
                return result(200, "OK", new JSONObject().put("json", new JSONObject(appConfig.toString()))
                        .put("upload_url", url() + "/upload").put("net_analysis", "").put("waitCheckIps", ""));
            case "products":
                JSONArray list = new JSONArray();
                for (String id : products) {
                    list.put(new JSONObject().put("product_id", id));
                }
                return result(200, "OK", list);
            case "tracking-open-server":
                return result(200, "OK", new JSONObject().put("type", paymentType));
            case "create-order":
            case "other-payment":
                return order(p);
            case "validate-order":
                return validate(p);
            case "account-center":
                return result(200, "OK", new JSONObject().put("url", url() + "/center"));
            case "messages":
                List<String> queue = messages.get(p.optString("accountId"));
                JSONArray out = new JSONArray();
                if (queue != null && !queue.isEmpty()) {
                    out.put(queue.remove(0));
                }
                return result(200, "OK", out);
            case "register":
            case "login-password":
            case "login-guest":
            case "login-token":
            case "login-ticket":
            case "login-account-token":
            case "login-third-party":
            case "password-reset-request":
                return account(event, p);
            default:
                // install, server, role, event and payment reports are only kept
                return result(200, "OK", null);
        }
    }

    private JSONObject order(JSONObject p) throws JSONException {
        String tradeId = "T" + (nextId++);
        String productId = orderProductId != null ? orderProductId : p.optString("productId");
        orders.put(tradeId, new JSONObject().put("productId", productId).put("validated", false));
        JSONObject data = new JSONObject().put("tradeId", tradeId).put("productId", productId);
        if ("other-payment".equals(p.optString("event"))) {
            data.put("url", url() + "/pay?tradeId=" + tradeId);
        }
        return result(200, "OK", data);
    }

    /** A known order with a purchase token is accepted once; again, it is 40006. */
    private JSONObject validate(JSONObject p) throws JSONException {
        JSONObject order = orders.get(p.optString("orderId"));
        String gift = p.optString("transactionId");
        // a pre-registration gift has no order of ours; its transaction id stands for it
        if (p.optString("orderId").isEmpty() && gift.startsWith("gift")) {
            if (!orders.containsKey(gift)) {
                orders.put(gift, new JSONObject().put("validated", false));
            }
            order = orders.get(gift);
        }
        if (order == null || p.optString("token").isEmpty()) {
            return result(40004, "Unknown order", null);
        }
        if (order.optBoolean("validated")) {
            return result(40006, "Order already validated", null);
        }
        order.put("validated", true);
        return result(200, "OK", null);
    }

    private JSONObject newAccount(String email, String thirdType) throws JSONException {
        JSONObject user = new JSONObject().put("accountId", String.valueOf(nextId++))
                .put("token", UUID.randomUUID().toString()).put("email", email).put("thirdType", thirdType);
        accounts.put(user.getString("accountId"), user);
        return user;
    }

    private JSONObject findBy(String field, String value) {
        for (JSONObject user : accounts.values()) {
            if (!value.isEmpty() && value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject signedIn(JSONObject user, int loginMethod, int isRegister, int code, String message) throws JSONException {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, user.getString("accountId"));
        JSONObject data = new JSONObject(user.toString()).put("loginMethod", loginMethod)
                .put("isRegister", isRegister).put("ticket", ticket);
        return result(code, message, data);
    }

    private JSONObject account(String event, JSONObject p) throws JSONException {
        String email = p.optString("email");
        String password = p.optString("password");
        JSONObject user;
        switch (event) {
            case "register":
                user = findBy("email", email);
                if (user == null) {
                    user = newAccount(email, "");
                    passwords.put(user.getString("accountId"), password);
                    return signedIn(user, 1, 1, 200, "OK");
                }
                if (password.equals(passwords.get(user.getString("accountId")))) {
                    return signedIn(user, 1, 0, 40009, "This email is already registered; you are signed in");
                }
                return result(40002, "This email is already registered", null);
            case "login-password":
                user = findBy("email", email);
                if (user == null || !password.equals(passwords.get(user.getString("accountId")))) {
                    return result(40001, "Wrong email or password", null);
                }
                return signedIn(user, 1, 0, 200, "OK");
            case "login-guest":
                String device = p.optString("customerId");
                user = findBy("guestDevice", device);
                boolean created = user == null;
                if (created) {
                    user = newAccount("", "").put("guestDevice", device);
                }
                return signedIn(user, 2, created ? 1 : 0, 200, "OK");
            case "login-token":
            case "login-account-token":
                user = accounts.get(p.optString("accountId"));
                if (user == null || !user.optString("token").equals(p.optString("token"))) {
                    return result(40003, "Please sign in again", null);
                }
                if (event.equals("login-token")) {
                    return signedIn(user, 4, 0, 200, "OK");
                }
                if (findBy("email", email) != null) {
                    return result(40002, "This email is already registered", null);
                }
                user.put("email", email);
                passwords.put(user.getString("accountId"), password);
                return signedIn(user, 1, 0, 200, "OK");
            case "login-ticket":
                user = accounts.get(tickets.remove(p.optString("ticket")));
                if (user == null) {
                    return result(40003, "Please sign in again", null);
                }
                return signedIn(user, 4, 0, 200, "OK");
            case "login-third-party":
                String key = p.optString("provider") + ":" + p.optString("id") + p.optString("idToken");
                if (p.optString("token").isEmpty()) {
                    return result(40005, "No sign-in token", null);
                }
                user = findBy("thirdKey", key);
                created = user == null;
                if (created) {
                    user = newAccount("", p.optString("provider")).put("thirdKey", key);
                }
                return signedIn(user, 3, created ? 1 : 0, 200, "OK");
            default:
                if (findBy("email", email) == null) {
                    return result(40004, "No account has this email", null);
                }
                return result(200, "OK", null);
        }
    }

    /** Keeps the images of a signed multipart upload and answers with the paths they have. */
    private synchronized JSONObject upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<byte[]> images = new ArrayList<>();
        boolean signedParams = false;
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            if (headers.contains("name=\"params\"")) {
                JSONObject params = new JSONObject(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                signedParams = signed(params);
                if (signedParams) {
                    received.add(decoded(params));
                }
            } else if (headers.contains("name=\"images\"")) {
                images.add(content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        if (!signedParams) {
            return result(40100, "Bad signature", null);
        }
        StringBuilder paths = new StringBuilder();
        for (byte[] image : images) {
            uploads.add(image);
            paths.append(paths.length() == 0 ? "" : ",").append("/uploads/").append(uploads.size()).append(".jpg");
        }
        return result(200, "OK", new JSONObject().put("path", paths.toString()));
    }

    private String page(String path, String query) {
        if (path.startsWith("/pay")) {
            return "<html><body><h1>Pay order</h1><p>" + query + "</p></body></html>";
        }
        return "<html><body><h1>Account center</h1>"
                + "<button onclick=\"java.uploadImages(3)\">Upload images</button>"
                + "<button onclick=\"java.closeVipWindow()\">Close</button>"
                + "<script>function setUploadPath(p){document.body.append(p)}</script></body></html>";
    }
}
