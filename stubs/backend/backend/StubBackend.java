// Stand-in for the SDK's account/payment server (gateway, api, collection and pay hosts), which
// cannot be had: a small HTTPS server that keeps accounts, tokens, orders and codes in memory and
// answers the endpoints api/ApiUrls names in the {code, msg, data} shapes api/SdkApi parses.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Bound to -Dstub.address (default 127.0.0.1) on the port of -Dstub.port (default 443), TLS from the PKCS12 keystore at
 * -Dstub.keystore (password "changeit"). The *.sdkhost.example names reach it through the JVM's
 * jdk.net.hosts.file. Requests are form bodies (k=v&k=v, URL-encoded) whatever their Content-Type.
 * Tests read and change the public members between requests.
 */
public class StubBackend {

    public static final String DEFAULT_APP_KEY = "sample-app-key-0001";
    /** Error codes, taken from the SDK's ujoy_string_err_* set. */
    public static final int ERR_BAD_REQUEST = 20000;   // missing field or bad signature
    public static final int ERR_NO_ACCOUNT = 20001;
    public static final int ERR_PASSWORD = 20002;
    public static final int ERR_EMAIL_TAKEN = 20003;
    public static final int ERR_TOKEN = 20004;         // the SDK clears its cached account on it
    public static final int ERR_CODE_WRONG = 20006;
    public static final int ERR_CODE_EXPIRED = 20007;
    public static final int ERR_BOUND_ELSEWHERE = 20009;
    public static final int ERR_ALREADY_BOUND = 20010;
    public static final int ERR_NICKNAME = 20013;
    public static final int ERR_NO_ORDER = 20021;
    public static final int ERR_ORDER_DONE = 20022;
    public static final int ERR_PRODUCT = 20023;
    public static final int ERR_PURCHASE = 30004;
    /** Grace time of an account pending deletion, in seconds. */
    public static final long DESTROY_DELAY = 7 * 24 * 3600;

    private static StubBackend running;

    public String appKey;
    /** The router's data object; tests change entries. */
    public final Map<String, Object> router = new LinkedHashMap<>();
    /** While true the router answers HTTP 503. */
    public boolean routerFails;
    /** What /v1/queue answers: queue number and time. */
    public int queue;
    public long queueTime;
    /** MyCard's payment page; the SDK tells it by "mycard520.com/MyCardPay". */
    public String mycardPayUrl = "https://www.mycard520.com/MyCardPay/?AuthCode=";

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** token -> session */
    public final Map<String, Session> tokens = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** email -> verification code sent by /user/forgetMail */
    public final Map<String, String> codes = new HashMap<>();
    private final Map<String, ArrayDeque<Integer>> forced = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10000001;
    private HttpsServer server;
    private ExecutorService executor;

    public static class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> params;

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    public static class Account {
        public String openId;
        public String unionId;
        public String guestDeviceId;
        public String email;
        public String password;
        public String googleId;
        public String facebookId;
        public String naverId;
        public String nickname = "";
        public int headImageIcon;
        public long regTime;
        /** 1 normal, 2 pending deletion until destroyTime (seconds). */
        public int status = 1;
        public long destroyTime;
    }

    public static class Session {
        public String openId;
        public int mode;
    }

    public static class Order {
        public String orderId;
        public String openId;
        public String gameOrderId;
        public String productId;
        public double price;
        public Map<String, String> params;
        /** "created", "cancelled" or "delivered" */
        public String status = "created";
        public String channel;
        public String purchase;
    }

    public StubBackend(String appKey) {
        this.appKey = appKey;
        reset();
    }

    /** Starts the shared instance once; later calls return it. */
    public static synchronized StubBackend start() throws Exception {
        if (running == null) {
            StubBackend backend = new StubBackend(System.getProperty("stub.appKey", DEFAULT_APP_KEY));
            backend.listen(Integer.getInteger("stub.port", 443));
            running = backend;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdown();
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("StubBackend listening on " + running.server.getAddress());
        Thread.currentThread().join();
    }

    public void listen(int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Clears accounts, tokens, orders, codes, records and forced codes; restores the router. */
    public synchronized void reset() {
        requests.clear();
        accounts.clear();
        tokens.clear();
        orders.clear();
        codes.clear();
        forced.clear();
        queue = 0;
        queueTime = 0;
        routerFails = false;
        router.clear();
        router.put("domain", "https://api.sdkhost.example");
        router.put("apiVersion", "v2");
        router.put("apiStatus", 0);
        router.put("sdkOnlineVersion", "");
        router.put("sdkForceUpdateVersion", "");
        router.put("logs", "https://collection.sdkhost.example/v2/logs");
        router.put("logstash", "https://collection.sdkhost.example/v1/logstash");
        router.put("MAINTENANCE_STATUS", 0);
        router.put("MAINTENANCE_NOTICE", "");
        router.put("DEFAULT_CUSTOMER_SERVICE_CHANNEL", "helpshift");
        router.put("urlUserAgreement", "https://useragreement.sdkhost.example");
        router.put("urlPrivacyPolicy", "https://privacy.sdkhost.example");
        router.put("THRESHOLD_MIN", 10);
        router.put("THRESHOLD_MAX", 100);
        for (String list : new String[]{"CLOSE_LOGIN_CHANNEL", "CLOSE_PAY_CHANNEL", "CLOSE_SHARE_CHANNEL",
                "CLOSE_COMMUNITY_CHANNEL", "CLOSE_AD_CHANNEL"}) {
            router.put(list, new ArrayList<String>());
        }
    }

    /** The next reply for a path (full, or its end such as "/trade/complete/google") carries code. */
    public synchronized void forceCode(String path, int code) {
        forced.computeIfAbsent(path, k -> new ArrayDeque<>()).add(code);
    }

    /** Recorded requests whose path ends with the given text. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.endsWith(path)) {
                found.add(request);
            }
        }
        return found;
    }

    public Request last(String path) {
        List<Request> found = requests(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public synchronized Account findByEmail(String email) {
        for (Account account : accounts.values()) {
            if (email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    // ─── Transport ───────────────────────────────────────────────────────────────

    private void handle(HttpExchange exchange) {
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            request.path = exchange.getRequestURI().getPath();
            request.params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            try (InputStream in = exchange.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), request.params);
            }
            requests.add(request);
            String reply;
            int status = 200;
            synchronized (this) {
                reply = answer(request);
                if (reply == null) {
                    status = "/v1/router".equals(request.path) ? 503 : 404;
                    reply = error(ERR_BAD_REQUEST, "unavailable");
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ─── Endpoints ───────────────────────────────────────────────────────────────

    /** Returns the reply body, or null for HTTP 404 (503 for a failing router). */
    private String answer(Request r) {
        for (Map.Entry<String, ArrayDeque<Integer>> entry : forced.entrySet()) {
            if (r.path.endsWith(entry.getKey()) && !entry.getValue().isEmpty()) {
                return error(entry.getValue().poll(), "forced");
            }
        }
        Map<String, String> p = r.params;
        switch (r.path) {
            case "/v1/router":
                return routerFails ? null : ok(router);
            case "/v1/queue":
                return ok(map("queue", queue, "time", queueTime));
            case "/v2/logs":
                // Signed with reqTime as the key, over all but these.
                if (!signedWith(p, p.get("reqTime"), "reqTime", "extra_info", "test", "app_id")) {
                    return error(ERR_BAD_REQUEST, "bad signature");
                }
                return ok(map());
            case "/v1/logstash":
                return isEmpty(p.get("message")) ? error(ERR_BAD_REQUEST, "no message") : ok(map());
            case "/v2/mycard/redirect":
                return mycard(p);
            default:
                break;
        }
        int slash = r.path.indexOf('/', 1);
        String endpoint = slash < 0 ? r.path : r.path.substring(slash);
        switch (endpoint) {
            case "/login/guest":
                return guestLogin(p);
            case "/login/register":
                return register(p);
            case "/user/login":
                return userLogin(p);
            case "/login/auto":
                return autoLogin(p);
            case "/user/forgetMail":
                return forgetMail(p);
            case "/user/forgetCheck": {
                Integer failed = checkCode(p);
                return failed != null ? error(failed, "verification failed") : ok(map());
            }
            case "/user/forget":
                return forget(p);
            case "/user/checkToken":
            case "/user/chgPwd":
            case "/user/info":
            case "/user/modify":
            case "/user/destroy":
            case "/user/binding":
            case "/trade/create":
            case "/trade/cancel":
            case "/trade/complete/google":
            case "/trade/complete/onestore":
                return withToken(endpoint, p);
            default:
                return null;
        }
    }

    private String guestLogin(Map<String, String> p) {
        if (!signed(p, "af_id") || isEmpty(p.get("deviceId"))) {
            return error(ERR_BAD_REQUEST, "bad request");
        }
        for (Account account : accounts.values()) {
            if (p.get("deviceId").equals(account.guestDeviceId)) {
                return loginReply(account, 1, false);
            }
        }
        Account account = newAccount();
        account.guestDeviceId = p.get("deviceId");
        return loginReply(account, 1, true);
    }

    private String register(Map<String, String> p) {
        String email = p.get("email");
        if (!signed(p, "af_id") || isEmpty(email) || !email.contains("@") || isEmpty(p.get("password"))) {
            return error(ERR_BAD_REQUEST, "bad request");
        }
        if (findByEmail(email) != null) {
            return error(ERR_EMAIL_TAKEN, "email registered");
        }
        Account account = newAccount();
        account.email = email;
        account.password = p.get("password");
        return loginReply(account, 0, true);
    }

    /** Email login (type ujoy, password digest) or a platform id login, which creates the account. */
    private String userLogin(Map<String, String> p) {
        String type = p.get("type");
        String id = p.get("account");
        if (!signed(p, "af_id", "password") || isEmpty(type) || isEmpty(id)) {
            return error(ERR_BAD_REQUEST, "bad request");
        }
        if ("ujoy".equals(type)) {
            Account account = findByEmail(id);
            if (account == null) {
                return error(ERR_NO_ACCOUNT, "account not found");
            }
            if (!account.password.equals(p.get("password"))) {
                return error(ERR_PASSWORD, "wrong password");
            }
            return loginReply(account, 0, false);
        }
        int mode = platformMode(type);
        if (mode < 0) {
            return error(ERR_BAD_REQUEST, "unknown type");
        }
        for (Account account : accounts.values()) {
            if (id.equals(platformId(account, type))) {
                return loginReply(account, mode, false);
            }
        }
        Account account = newAccount();
        setPlatformId(account, type, id);
        return loginReply(account, mode, true);
    }

    private String autoLogin(Map<String, String> p) {
        if (!signed(p, "af_id")) {
            return error(ERR_BAD_REQUEST, "bad signature");
        }
        Session session = session(p);
        if (session == null) {
            return error(ERR_TOKEN, "invalid token");
        }
        return loginJson(accounts.get(session.openId), p.get("token"), session.mode, false);
    }

    private String forgetMail(Map<String, String> p) {
        String email = p.get("email");
        if (isEmpty(email) || findByEmail(email) == null) {
            return error(ERR_NO_ACCOUNT, "account not found");
        }
        codes.put(email.toLowerCase(), String.format("%06d", random.nextInt(1000000)));
        return ok(map());
    }

    /** Null when the captcha matches the code sent to the email, else the error code. */
    private Integer checkCode(Map<String, String> p) {
        String code = isEmpty(p.get("email")) ? null : codes.get(p.get("email").toLowerCase());
        if (code == null) {
            return ERR_CODE_EXPIRED;
        }
        return code.equals(p.get("captcha")) ? null : ERR_CODE_WRONG;
    }

    private String forget(Map<String, String> p) {
        Integer failed = checkCode(p);
        if (failed != null) {
            return error(failed, "verification failed");
        }
        Account account = findByEmail(p.get("email"));
        if (account == null || isEmpty(p.get("password"))) {
            return error(ERR_NO_ACCOUNT, "account not found");
        }
        account.password = p.get("password");
        codes.remove(p.get("email").toLowerCase());
        return ok(map());
    }

    /** Calls that send openId and token: signature first, then the token. */
    private String withToken(String endpoint, Map<String, String> p) {
        boolean signed;
        switch (endpoint) {
            case "/user/binding":
                signed = signed(p, "password", "canRegister");
                break;
            case "/trade/create":
                signed = signed(p, "extra", "isAudit");
                break;
            case "/trade/complete/onestore":
                signed = signed(p, "transactionId");
                break;
            case "/trade/complete/google":
                // Signed over the raw signature, which is sent URL-encoded once more.
                Map<String, String> raw = new HashMap<>(p);
                if (raw.get("inapp_data_signature") != null) {
                    raw.put("inapp_data_signature", URLDecoder.decode(raw.get("inapp_data_signature"), StandardCharsets.UTF_8));
                }
                signed = signed(raw);
                break;
            default:
                signed = signed(p);
        }
        if (!signed) {
            return error(ERR_BAD_REQUEST, "bad signature");
        }
        Session session = session(p);
        if (session == null) {
            return error(ERR_TOKEN, "invalid token");
        }
        Account account = accounts.get(session.openId);
        switch (endpoint) {
            case "/user/checkToken":
                return ok(map());
            case "/user/chgPwd":
                if (account.password == null || !account.password.equals(p.get("oldPassword"))) {
                    return error(ERR_PASSWORD, "wrong password");
                }
                if (isEmpty(p.get("newPassword"))) {
                    return error(ERR_BAD_REQUEST, "bad request");
                }
                account.password = p.get("newPassword");
                return ok(map());
            case "/user/info":
                return ok(profile(account));
            case "/user/modify":
                return modify(account, p);
            case "/user/destroy":
                if ("1".equals(p.get("status"))) {
                    account.status = 2;
                    account.destroyTime = now() + DESTROY_DELAY;
                } else if ("0".equals(p.get("status"))) {
                    account.status = 1;
                    account.destroyTime = 0;
                } else {
                    return error(ERR_BAD_REQUEST, "bad status");
                }
                return ok(map());
            case "/user/binding":
                return bind(account, session, p);
            case "/trade/create":
                return createOrder(p);
            case "/trade/cancel": {
                Order order = orders.get(p.get("orderId"));
                if (order == null || !order.openId.equals(session.openId)) {
                    return error(ERR_NO_ORDER, "order not found");
                }
                if ("delivered".equals(order.status)) {
                    return error(ERR_ORDER_DONE, "order completed");
                }
                order.status = "cancelled";
                return ok(map());
            }
            default: {
                // trade/complete: a second completion of a delivered order answers success again.
                Order order = orders.get(p.get("orderId"));
                if (order == null || !order.openId.equals(session.openId)) {
                    return error(ERR_NO_ORDER, "order not found");
                }
                boolean google = endpoint.endsWith("google");
                String purchase = google ? p.get("inapp_purchase_data") : p.get("purchaseId");
                if (isEmpty(purchase)) {
                    return error(ERR_PURCHASE, "no purchase");
                }
                order.status = "delivered";
                order.channel = google ? "google" : "onestore";
                order.purchase = purchase;
                return ok(map("orderId", order.orderId));
            }
        }
    }

    private String modify(Account account, Map<String, String> p) {
        String value = p.get("value");
        if ("nickname".equals(p.get("key"))) {
            for (Account other : accounts.values()) {
                if (other != account && value != null && value.equals(other.nickname)) {
                    return error(ERR_NICKNAME, "nickname taken");
                }
            }
            if (isEmpty(value)) {
                return error(ERR_NICKNAME, "empty nickname");
            }
            account.nickname = value;
        } else if ("headImageIcon".equals(p.get("key"))) {
            try {
                account.headImageIcon = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return error(ERR_BAD_REQUEST, "bad icon");
            }
        } else {
            return error(ERR_BAD_REQUEST, "bad key");
        }
        return ok(profile(account));
    }

    /** Gives the logged-in account an email (with password) or a platform id. */
    private String bind(Account account, Session session, Map<String, String> p) {
        String type = p.get("type");
        String id = p.get("account");
        if (isEmpty(type) || isEmpty(id)) {
            return error(ERR_BAD_REQUEST, "bad request");
        }
        if ("ujoy".equals(type)) {
            if (isEmpty(p.get("password"))) {
                return error(ERR_BAD_REQUEST, "no password");
            }
            if (!isEmpty(account.email)) {
                return error(ERR_ALREADY_BOUND, "already bound");
            }
            if (findByEmail(id) != null) {
                return error(ERR_EMAIL_TAKEN, "email registered");
            }
            account.email = id;
            account.password = p.get("password");
        } else {
            if (platformMode(type) < 0) {
                return error(ERR_BAD_REQUEST, "unknown type");
            }
            for (Account other : accounts.values()) {
                if (other != account && id.equals(platformId(other, type))) {
                    return error(ERR_BOUND_ELSEWHERE, "bound to another account");
                }
            }
            if (!isEmpty(platformId(account, type)) && !id.equals(platformId(account, type))) {
                return error(ERR_ALREADY_BOUND, "already bound");
            }
            setPlatformId(account, type, id);
        }
        return loginJson(account, p.get("token"), session.mode, false);
    }

    private String createOrder(Map<String, String> p) {
        double price;
        try {
            price = Double.parseDouble(p.get("price"));
        } catch (Exception e) {
            return error(ERR_BAD_REQUEST, "bad price");
        }
        if (isEmpty(p.get("productId"))) {
            return error(ERR_PRODUCT, "no product");
        }
        Order order = newOrder(p);
        order.price = price;
        return ok(map("orderId", order.orderId, "price", price));
    }

    private String mycard(Map<String, String> p) {
        if (!signed(p, "extra", "tradeType")) {
            return error(ERR_BAD_REQUEST, "bad signature");
        }
        if (session(p) == null) {
            return error(ERR_TOKEN, "invalid token");
        }
        if (isEmpty(p.get("productId"))) {
            return error(ERR_PRODUCT, "no product");
        }
        Order order = newOrder(p);
        order.channel = "mycard";
        return ok(map("orderId", order.orderId, "TransactionUrl", mycardPayUrl + randomHex(8) + order.orderId));
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────────

    /**
     * True when "signature" is the SignUtil signature, with the app key, of the params except
     * "signature" and the given unsigned ones.
     */
    private boolean signed(Map<String, String> p, String... unsigned) {
        return signedWith(p, appKey, unsigned);
    }

    private static boolean signedWith(Map<String, String> p, String key, String... unsigned) {
        Map<String, String> covered = new HashMap<>(p);
        covered.remove("signature");
        covered.remove("sign");
        for (String name : unsigned) {
            covered.remove(name);
        }
        return key != null && p.get("signature") != null && p.get("signature").equals(signText(covered, key));
    }

    private Session session(Map<String, String> p) {
        Session session = p.get("token") == null ? null : tokens.get(p.get("token"));
        return session != null && session.openId.equals(p.get("openId")) ? session : null;
    }

    private Account newAccount() {
        Account account = new Account();
        account.openId = String.valueOf(nextId++);
        account.unionId = randomHex(16);
        account.regTime = now();
        accounts.put(account.openId, account);
        return account;
    }

    private Order newOrder(Map<String, String> p) {
        Order order = new Order();
        order.orderId = "SO" + (nextId++);
        order.openId = p.get("openId");
        order.gameOrderId = p.get("gameOrderId");
        order.productId = p.get("productId");
        order.params = new LinkedHashMap<>(p);
        orders.put(order.orderId, order);
        return order;
    }

    /** Issues a token for the account and answers its login data. */
    private String loginReply(Account account, int mode, boolean isNew) {
        Session session = new Session();
        session.openId = account.openId;
        session.mode = mode;
        String token = randomHex(16);
        tokens.put(token, session);
        return loginJson(account, token, mode, isNew);
    }

    /** The data LoginResult reads: status 2 and extra.destroyTime for an account pending deletion. */
    private String loginJson(Account account, String token, int mode, boolean isNew) {
        long time = now();
        Map<String, String> signedPart = new HashMap<>();
        signedPart.put("openId", account.openId);
        signedPart.put("time", String.valueOf(time));
        signedPart.put("token", token);
        boolean payed = false;
        for (Order order : orders.values()) {
            payed |= order.openId.equals(account.openId) && "delivered".equals(order.status);
        }
        return ok(map("openId", account.openId, "unionId", account.unionId, "token", token, "time", time,
                "isNew", isNew ? 1 : 0, "mode", mode, "signature", signText(signedPart, appKey),
                "info", map("email", account.email, "mobile", "", "deviceId", account.guestDeviceId,
                        "facebookId", account.facebookId, "googleId", account.googleId, "naverId", account.naverId,
                        "payed", payed ? "1" : "0", "status", account.status),
                "extra", map("destroyTime", account.destroyTime)));
    }

    private static Map<String, Object> profile(Account account) {
        return map("openId", account.openId, "nickname", account.nickname, "regTime", account.regTime,
                "status", account.status, "headImageIcon", account.headImageIcon);
    }

    private static int platformMode(String type) {
        // The SDK's login modes: 0 email, 1 guest, 2 facebook, 4 google, 5 naver.
        return "facebook".equals(type) ? 2 : "google".equals(type) ? 4 : "naver".equals(type) ? 5 : -1;
    }

    private static String platformId(Account account, String type) {
        return "google".equals(type) ? account.googleId : "facebook".equals(type) ? account.facebookId
                : "naver".equals(type) ? account.naverId : null;
    }

    private static void setPlatformId(Account account, String type, String id) {
        if ("google".equals(type)) {
            account.googleId = id;
        } else if ("facebook".equals(type)) {
            account.facebookId = id;
        } else if ("naver".equals(type)) {
            account.naverId = id;
        }
    }

    private static String signText(Map<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(text + key);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    // ─── JSON ────────────────────────────────────────────────────────────────────

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String ok(Object data) {
        return json(map("code", 0, "msg", "success", "data", data));
    }

    private static String error(int code, String msg) {
        return json(map("code", code, "msg", msg, "data", map()));
    }

    /** Writes maps, lists, arrays, numbers, booleans and strings; a null string is written as "". */
    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append(json(String.valueOf(entry.getKey()))).append(':').append(json(entry.getValue()));
            }
            out.append('}');
        } else if (value instanceof Collection || value instanceof Object[]) {
            out.append('[');
            for (Object item : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append(json(item));
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : (value == null ? "" : value.toString()).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
        return out.toString();
    }
}
