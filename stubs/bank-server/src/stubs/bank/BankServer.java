// Stand-in for the bank's server: the HTTPS listener, its settings (bank.properties), the routing
// of the app's paths and the encrypted envelopes around the calls (pre-login Blowfish blocks, the
// logged-in two-layer post with its rolling token, and the reply {"response","iv"}).
package stubs.bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BankServer {
    /** One call's inputs: the query and form fields, and the decrypted blocks of an encrypted post. */
    static final class Req {
        final String path;
        final Map<String, String> query, form;
        Map<String, String> out = new HashMap<>();   // post_data_out pairs
        Map<String, String> in = new HashMap<>();    // post_data_in pairs (logged-in calls)
        Bank.User user;
        Bank.Session session;
        String replyCipherKey;                       // pre-login: the key the reply is encrypted with

        Req(String path, Map<String, String> query, Map<String, String> form) {
            this.path = path;
            this.query = query;
            this.form = form;
        }

        /** A parameter of the call: the inner block first, then the outer block, the form and the query. */
        String p(String name) {
            for (Map<String, String> m : List.of(in, out, form, query))
                if (m.containsKey(name)) return m.get(name);
            return "";
        }

        /** The first of several names the callers use for one parameter. */
        String any(String... names) {
            for (String n : names) if (!p(n).isEmpty()) return p(n);
            return "";
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A refusal sent as an HTTP status with {"message"} (what AppHelper.getErrorMessage reads). */
    static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A reply that is not JSON (a page or an image). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private enum Kind { PLAIN, PRE_LOGIN, SESSION }

    private static final class Route {
        Kind kind;
        String arrayKey, inKey, outKey;
        Handler handler;
    }

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = BankServer.class.getClassLoader().getResourceAsStream("bank.properties")) {
            if (in != null) SETTINGS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("bank.properties: " + e, e);
        }
    }

    /** A setting from bank.properties, overridden by the system property bank.&lt;key&gt;. */
    static String setting(String key) {
        return System.getProperty("bank." + key, SETTINGS.getProperty(key, ""));
    }

    final Bank bank;
    private final HttpsServer server;
    private final ExecutorService pool;
    private final String prefix;                      // the path of base_url, e.g. "/"
    private final Map<String, Route> routes = new HashMap<>();

    private BankServer(int port) throws Exception {
        URI base = URI.create(setting("base_url"));
        prefix = base.getPath() == null || base.getPath().isEmpty() ? "/" : base.getPath();
        bank = new Bank(Path.of(System.getProperty("bank.seed", "stubs/bank-server/seed.json")),
                Path.of(System.getProperty("bank.outbox", "target/bank-outbox.txt")));
        Endpoints.register(this);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bank-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        Thread starter = new Thread(server::start);  // its dispatcher thread inherits the daemon flag,
        starter.setDaemon(true);                     // so the server ends with the JVM of its test
        starter.start();
        starter.join();
        System.out.println("bank-server: listening on https://localhost:" + port() + prefix);
    }

    /** Starts the server on that port (0 = any free port) with the seed file's data. */
    public static BankServer start(int port) throws Exception {
        return new BankServer(port);
    }

    public int port() { return server.getAddress().getPort(); }

    /** The base URL the app should use to reach this server. */
    public String baseUrl() { return "https://localhost:" + port() + prefix; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Runs on the port of base_url (or the first argument) until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(setting("base_url")).getPort();
        start(port < 0 ? 443 : port);
        Thread.currentThread().join();                // the server's threads are daemons: keep the JVM alive
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("bank.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(System.getProperty("bank.keystore", "target/bank-server.jks")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- route registration (Endpoints) ----------------------------------------------------------

    /** A plain call: query/form in, the handler's object out as JSON. */
    void plain(String path, Handler h) { add(path, Kind.PLAIN, null, null, null, h); }

    /**
     * A pre-login call: post_data_out under the setting inKey; the reply encrypted under outKey.
     * With an arrayKey the handler's map is element 0 of that array, else it is the whole reply.
     */
    void preLogin(String path, String arrayKey, String inKey, String outKey, Handler h) {
        add(path, Kind.PRE_LOGIN, arrayKey, inKey, outKey, h);
    }

    /** A logged-in call; the reply array is named by the last path segment in lower case unless arrayKey is given. */
    void session(String path, Handler h) { session(path, null, h); }

    void session(String path, String arrayKey, Handler h) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        add(path, Kind.SESSION, arrayKey != null ? arrayKey : last.toLowerCase(), null, null, h);
    }

    private void add(String path, Kind kind, String arrayKey, String inKey, String outKey, Handler h) {
        Route r = new Route();
        r.kind = kind;
        r.arrayKey = arrayKey;
        r.inKey = inKey;
        r.outKey = outKey;
        r.handler = h;
        routes.put(path, r);
    }

    // ---- serving ----------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String who = "";
        try {
            String path = ex.getRequestURI().getPath();
            String rel = path.startsWith(prefix) ? path.substring(prefix.length()) : null;
            Route route = rel == null ? null : routes.get(rel);
            if (route == null && rel != null && rel.startsWith("static/")) route = routes.get("static/");
            if (route == null) throw new HttpError(404, "No such service: " + path);
            Req r = new Req(rel, form(ex.getRequestURI().getRawQuery()),
                    form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object reply;
            switch (route.kind) {
                case PRE_LOGIN: reply = preLogin(route, r); break;
                case SESSION: reply = session(route, r); break;
                default:
                    synchronized (bank) {
                        reply = route.handler.handle(r);
                    }
            }
            who = r.user != null ? " user=" + r.user.id() : "";
            if (reply instanceof Raw) {
                body = ((Raw) reply).body;
                type = ((Raw) reply).type;
            } else {
                body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            body = Json.write(Map.of("message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Bank.Fail e) {
            status = 400;
            body = Json.write(Map.of("message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = Json.write(Map.of("message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("bank-server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + who);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, String> open(Req r, String data, String iv, String key) throws HttpError {
        if (r.form.get(data) == null || r.form.get(iv) == null) throw new HttpError(400, "Missing " + data);
        try {
            return Crypto.pairs(Crypto.decrypt(r.form.get(data), key, r.form.get(iv)));
        } catch (Exception e) {
            throw new HttpError(400, "Cannot read " + data);
        }
    }

    private static Map<String, String> sealed(Object reply, String key) throws Exception {
        String[] c = Crypto.encrypt(Json.write(reply), key);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("response", c[0]);
        m.put("iv", c[1]);
        return m;
    }

    private static Map<String, Object> element(String success, String token) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("ISSUCCESS", success);
        e.put("TOKEN", token);
        e.put("WARNING", "");
        e.put("REASON", "");
        return e;
    }

    static Map<String, Object> failure(String token, Bank.Fail f) {
        Map<String, Object> e = element("N", token);
        e.put("WARNING", f.getMessage());
        e.put("REASON", f.reason);
        return e;
    }

    private Object preLogin(Route route, Req r) throws Exception {
        r.out = open(r, "post_data_out", "iv_out", setting(route.inKey));
        r.replyCipherKey = setting(route.outKey);
        Object reply;
        synchronized (bank) {
            try {
                Object result = route.handler.handle(r);
                if (route.arrayKey == null) {
                    reply = result;
                } else {
                    Map<String, Object> e = element("Y", "");
                    e.putAll(Json.obj(result));
                    reply = Map.of(route.arrayKey, List.of(e));
                }
            } catch (Bank.Fail f) {
                if (route.arrayKey == null) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("success", false);
                    m.put("msg", f.getMessage());
                    m.put("reason", f.reason);
                    m.put("otpDataForEmail", Map.of("pin", ""));
                    reply = m;
                } else {
                    Map<String, Object> e = failure("", f);
                    if (f instanceof Endpoints.FailWith) e.putAll(((Endpoints.FailWith) f).extra);
                    reply = Map.of(route.arrayKey, List.of(e));
                }
            }
        }
        return sealed(reply, r.replyCipherKey);
    }

    /** The logged-in envelope: device key from the outer block, then session, token and idle checks. */
    private Object session(Route route, Req r) throws Exception {
        r.out = open(r, "post_data_out", "iv_out", setting("client_key"));
        String identifier = r.out.getOrDefault("imei_no_out", "");
        String key;
        synchronized (bank) {
            key = bank.deviceKeys.get(identifier);
        }
        if (key == null) throw new HttpError(401, "Unknown device: the key exchange must come first");
        r.in = open(r, "post_data_in", "iv_in", key);
        Map<String, Object> e;
        synchronized (bank) {
            Bank.Session s = bank.sessions.get(identifier);
            long now = System.currentTimeMillis();
            Bank.Fail refused = null;
            if (s == null) {
                String why = bank.endedSessions.getOrDefault(identifier, "C0001");
                refused = new Bank.Fail(why, why.equals("C0007") ? "You have logged in from another device. Please login again."
                        : why.equals("C0006") ? "Your session has timed out. Please login again."
                        : "Your session has ended. Please login again.");
            } else if (!s.user.id().equals(r.in.get("ebl_sky_id"))) {
                refused = new Bank.Fail("C0001", "Your session is not valid. Please login again.");
            } else if (now - s.lastSeen > bank.sessionTimeMs) {
                refused = new Bank.Fail("C0006", "Your session has timed out. Please login again.");
            } else if (!s.live.contains(r.in.get("token"))) {
                refused = new Bank.Fail("C0001", "Your session is not valid. Please login again.");
            }
            if (refused != null) {
                if (s != null) endSession(s, refused.reason);
                e = failure("", refused);
            } else {
                s.lastSeen = now;
                s.live.subList(0, s.live.indexOf(r.in.get("token"))).clear();
                s.token = Crypto.token();
                s.live.add(s.token);
                r.session = s;
                r.user = s.user;
                try {
                    e = element("Y", s.token);
                    Object result = route.handler.handle(r);
                    if (result != null) e.putAll(Json.obj(result));
                } catch (Bank.Fail f) {
                    e = failure(s.token, f);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(route.arrayKey, new ArrayList<>(List.of(e)));
        return sealed(reply, key);
    }

    /** Ends a session; later calls from that device get the reason (C0001 logout/invalid, C0006 idle, C0007 other device). */
    void endSession(Bank.Session s, String reason) {
        bank.sessions.remove(s.identifier);
        bank.endedSessions.put(s.identifier, reason);
    }
}
