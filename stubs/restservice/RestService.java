package restservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST service (network/ApiServices): a small working replacement that
 * keeps users, sessions, one-time codes, cards, bank accounts and activity in memory, seeded from
 * data/*.json, on a loopback port. One-time codes (and the two verification deposits, and the
 * temporary password of a reset) are "sent" to the outbox, which is also printed as "OUTBOX: ...".
 *
 * Seed users (data/users.json and data/employers.json; every password is "Password1"):
 *   5551234567 / maria.lopez@example.com   (ACME01, E1001) active card 4821, 14 activity rows
 *                                           (2 pages), earned pay 245.50, approved bank account
 *                                           ****6789.
 *   5552345678 / james.carter@example.com  (ACME01, E1002) active card 1177, eligible for card
 *                                           upgrade (to a PAYSIGN card: short fee schedule).
 *   5553456789 / ana.nguyen@example.com    (ACME01, E1003) signed up, no card: order one.
 *   5559876543 / kevin.hall@example.com    (ACME01, E1009) signed up, blocked: login refused.
 * Employees not signed up (employer id / employee id / dob / ssn):
 *   1001 / E1004 / 06/21/1990 / 456789012  Robert King: sign-up, then order a card.
 *   1001 / E1005 / 11/02/1985 / 567890123  Linda Park: sign-up finds a card already issued.
 *   2001 / F2001 / 05/17/1991 / 135792468  Nina Shah: sign-up, instant card issuance offered.
 *   1001 / E1006 blocked ("User is blocked."), E1007 inactive ("User is inactive: "),
 *   E1008 terminated (denyReason INACTIVE_EMPLOYEE), 3001 / B3001 enrollment unavailable
 *   (denyReason APP_ENROLLMENT_UNAVAILABLE).
 * Three wrong passwords lock a login for 30 minutes. A card order asks three identity questions
 * when the address sent differs from the employee's address on file (four, one of which may be
 * skipped, when it is in another state); three failed checks refuse further orders.
 */
public class RestService {

    /** One request: method, path, query and form values, headers. */
    public static class Req {
        public String method, path;
        public Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        Session session;

        /** Form value first, then query value; null when absent. */
        public String p(String key) {
            String v = form.get(key);
            return v != null ? v : query.get(key);
        }

        public boolean has(String key) {
            return p(key) != null;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** A signed-in session. */
    public static class Session {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public Store.User user;
        /** False until the login code is validated (password login). */
        public boolean verified;
        /** The last one-time code sent in this session and what it is for (LOGIN, MOBILE_UPDATE...). */
        String code, codeFor, pendingMobile, pendingEmail;
        final Set<String> tokens = new HashSet<>();
        /** Money-earned fee quotes by RRN: {amount, fee}. */
        final Map<String, double[]> quotes = new HashMap<>();
        /** Identity questions asked by txn id: question type -> correct answer. */
        final Map<String, Map<String, String>> quizzes = new HashMap<>();
    }

    interface Handler {
        Map<String, Object> handle(Req r) throws Exception;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    private volatile String lastCode;
    /** One-time codes sent outside a session (sign-up, reset password), by key. */
    final Map<String, String> pendingCodes = new HashMap<>();

    private RestService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "restservice");
            t.setDaemon(true);
            return t;
        }));
        AuthRoutes.register(this);
        SignUpRoutes.register(this);
        CardRoutes.register(this);
        MoneyRoutes.register(this);
        BankRoutes.register(this);
    }

    public static RestService start(int port) {
        try {
            RestService s = new RestService(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        RestService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("REST service at " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> outbox() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    public String lastCode() {
        return lastCode;
    }

    public Store store() {
        return store;
    }

    // --- routing ---

    /** A route that needs a validated session (USERSESSIONID and COMPANYID). */
    void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    /** A route that takes no session. */
    void openRoute(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
        open.add(method + " " + path);
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery(), r.query);
            byte[] body = readAll(ex.getRequestBody());
            parse(new String(body, StandardCharsets.UTF_8), r.form);
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            String key = r.method + " " + r.path;
            if (r.method.equals("GET") && r.path.matches("/policiesonapp(-es)?/[\\w-]+\\.html")) {
                send(ex, "text/html", SignUpRoutes.policyPage(r.path));
                return;
            }
            Handler h = routes.get(key);
            if (h == null) {
                reply = fail("ERROR", "Unknown request " + key);
            } else if (store.maintenance) {
                reply = fail("MAINTENANCE_MODE", "The service is under maintenance.");
            } else if (!open.contains(key) && (r.session = session(r)) == null) {
                reply = fail("SESSION_EXPIRED", "No user in session.");
            } else {
                synchronized (store) {
                    reply = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("EXCEPTION", "Unexpected error: " + e);
        }
        send(ex, "application/json", GSON.toJson(reply));
    }

    private Session session(Req r) {
        String id = r.header("USERSESSIONID");
        Session s = id == null ? null : store.sessions.get(id);
        if (s == null || !s.verified) return null;
        String site = r.header("COMPANYID");
        if (site != null && !site.isEmpty() && !site.equals(s.user.employer.site)) {
            System.err.println("restservice: COMPANYID " + site + " does not match the session's site");
            return null;
        }
        return s;
    }

    /** The session named by USERSESSIONID, validated or not (validate_otp, resend). */
    Session anySession(Req r) {
        String id = r.header("USERSESSIONID");
        return id == null ? null : store.sessions.get(id);
    }

    Session newSession(Store.User u, boolean verified) {
        Session s = new Session();
        s.user = u;
        s.verified = verified;
        store.sessions.put(s.id, s);
        return s;
    }

    void endSession(String id) {
        if (id != null) store.sessions.remove(id);
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // --- envelope helpers ---

    static Map<String, Object> status(boolean success, String code, String message) {
        Map<String, Object> st = new LinkedHashMap<>();
        st.put("success", success);
        st.put("code", code);
        st.put("message", message);
        return st;
    }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status(true, "SUCCESS", "Success"));
        return m;
    }

    static Map<String, Object> fail(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status(false, code, message));
        return m;
    }

    static Map<String, Object> denied(String message) {
        return fail("DENIED", message);
    }

    static Map<String, Object> denied(String message, String denyCode) {
        Map<String, Object> m = denied(message);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("code", denyCode);
        d.put("codeDescription", message);
        m.put("denyReason", d);
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> amount(double value) {
        return obj("value", round(value), "currencyCode", "USD");
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Parses an amount the app sent; NaN when it is not a number. */
    static double money(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.replace("$", "").replace(",", "").trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** cardProcessorConfig of a processor; tncBaseUrl points at this service's policy pages. */
    Map<String, Object> processorConfig(String name) {
        Store.Processor p = store.processor(name);
        Map<String, Object> m = GSON.fromJson(GSON.toJson(p), new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        m.put("tncBaseUrl", url());
        return m;
    }

    // --- codes, passwords, outbox ---

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    static int random(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** Makes a fresh 4-digit code (the app's code screens take four) and "sends" it: channel SMS or EMAIL. */
    String sendCode(String channel, String to) {
        String code = digits(4);
        lastCode = code;
        post(channel + " " + to + " " + code);
        return code;
    }

    void post(String line) {
        outbox.add(line);
        System.out.println("OUTBOX: " + line);
    }

    /** Passwords travel as Base64.DEFAULT of the text (with a trailing newline). */
    static String decodePassword(String b64) {
        if (b64 == null) return null;
        try {
            return new String(Base64.getMimeDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
