/*
 * Stand-in for the app's backend, which can't be had: a small working replacement on the JDK's
 * com.sun.net.httpserver, answering every path the app calls (see Api) from its own state and from
 * content.json. Point the app at it with -Dapi.base=http://127.0.0.1:PORT (read by MyHttpClient).
 * Start it with `main PORT`, or in-process with BackendServer.start(0); the accessors below let tests
 * read what it stored. State lives in memory only.
 *
 * com.sun.net.httpserver always writes its own reason phrase, while the app's token check needs
 * "HTTP/1.1 401 Token is not valid:"; so the port is a small front that relays each connection to the
 * inner server (one exchange per connection) and puts that phrase into the 401 status line.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    public static final String TOKEN_ERROR = "Token is not valid:";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final SecureRandom RANDOM = new SecureRandom();

    final Content content;
    /** Accounts by lower-case user name. */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> tokens = new HashMap<>();
    /** phone to {otp, expiry ms, verified-until ms}. */
    final Map<String, String[]> otps = new HashMap<>();
    final Map<String, String> passwordsIssued = new HashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    /** coin grant id to {user name, coins, claimed 0/1}. */
    final Map<Integer, Object[]> coinGrants = new HashMap<>();
    final Map<String, JsonObject> liveAnswers = new LinkedHashMap<>();
    final Map<String, Integer> forgetCount = new HashMap<>();
    final JsonArray orders = new JsonArray(), actionLogs = new JsonArray(), deviceLogs = new JsonArray(),
            callRequests = new JsonArray(), pushTokens = new JsonArray(), activations = new JsonArray();
    int nextAccountId = 1, nextGrant = 1;

    private final Api api;
    private final HttpServer inner;
    private final ServerSocket front;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private BackendServer(int port) throws IOException {
        content = Content.load();
        api = new Api(this);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        inner = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        inner.createContext("/", this::exchange);
        inner.setExecutor(pool);
        inner.start();
        front = new ServerSocket(port, 50, loopback);
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> relay(client));
                } catch (IOException ignored) {
                    // closed by stop()
                }
            }
        });
    }

    /** Starts a server on the port (0 = a free one) of 127.0.0.1. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement listening on " + server.baseUrl());
    }

    public int port() {
        return front.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        inner.stop(0);
        pool.shutdownNow();
    }

    // ---- what tests may read ----

    public synchronized boolean hasAccount(String username) {
        return find(username) != null;
    }

    /** The account's record exactly as userinfonew answers it (JSON), or null. */
    public synchronized String profile(String username) {
        Account a = find(username);
        return a == null ? null : GSON.toJson(a.profile(content, System.currentTimeMillis()));
    }

    public synchronized int points(String username, String courseId) {
        Account a = find(username);
        return a == null ? 0 : a.coursePoints.getOrDefault(courseId, 0);
    }

    public synchronized int coins(String username) {
        Account a = find(username);
        return a == null ? 0 : a.coin;
    }

    public synchronized int stars(String username) {
        Account a = find(username);
        return a == null ? 0 : a.stars;
    }

    /** Best score of a "video", "paragrap" or "game" element, 0 when none. */
    public synchronized int score(String username, String kind, String id) {
        Account a = find(username);
        return a == null ? 0 : a.scores(kind).getOrDefault(id, 0);
    }

    public synchronized int dayVip(String username) {
        Account a = find(username);
        return a == null ? 0 : a.dayVip(System.currentTimeMillis());
    }

    /** The last OTP sent to a phone, or null. */
    public synchronized String lastOtp(String phone) {
        String[] o = otps.get(phone);
        return o == null ? null : o[0];
    }

    /** The last password the server made for an account (trial, reset, shop account), or null. */
    public synchronized String lastPassword(String username) {
        return passwordsIssued.get(key(username));
    }

    public synchronized String setting(String username, String hash, String key) {
        Account a = find(username);
        return a == null ? null : a.settings.get(hash + "|" + key);
    }

    public synchronized boolean isRead(String username, int notificationId) {
        Account a = find(username);
        return a != null && a.readNotifications.contains(String.valueOf(notificationId));
    }

    public synchronized byte[] avatar(String username) {
        return avatars.get(key(username));
    }

    /** Orders (JSON array), each with "paid": false. */
    public synchronized String orders() {
        return GSON.toJson(orders);
    }

    /** Live-class answers (JSON object keyed "liveclassid|username"). */
    public synchronized String liveAnswers() {
        return GSON.toJson(liveAnswers);
    }

    /** Logged actions, device reports, call-back requests, push tokens and activation attempts (JSON). */
    public synchronized String logs() {
        JsonObject o = new JsonObject();
        o.add("actions", actionLogs);
        o.add("devices", deviceLogs);
        o.add("callRequests", callRequests);
        o.add("pushTokens", pushTokens);
        o.add("activations", activations);
        return GSON.toJson(o);
    }

    /** Adds an ordinary account (no access days), as a sign-up would leave it. */
    public synchronized void addAccount(String username, String password) {
        newAccount(username, password, "normal");
    }

    /**
     * Adds an account sold through a shop (offline channel): its login asks the user to set it up
     * with offlineChannel/createAccount. It has no access days.
     */
    public synchronized void addOfflineAccount(String username, String password) {
        Account a = newAccount(username, password, "offline");
        a.offlineToken = token();
    }

    // ---- state helpers for Api ----

    static String key(String username) {
        return username == null ? "" : username.trim().toLowerCase(Locale.ROOT);
    }

    Account find(String username) {
        return accounts.get(key(username));
    }

    Account newAccount(String username, String password, String kind) {
        Account a = new Account(nextAccountId++, username.trim(), password, kind);
        accounts.put(key(username), a);
        return a;
    }

    String login(Account a) {
        String t = token();
        tokens.put(t, a);
        return t;
    }

    static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++) s.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return s.toString();
    }

    // ---- HTTP ----

    /** Thrown by a handler when the request carries no valid token. */
    static final class TokenError extends RuntimeException {
        TokenError() {
            super(TOKEN_ERROR, null, false, false);
        }
    }

    /** One request: parameters from the query, the headers and the multipart form (last wins). */
    static final class Req {
        final String path, base;
        final Map<String, String> p = new HashMap<>();
        final List<String> tokens = new ArrayList<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(String path, String base) {
            this.path = path;
            this.base = base;
        }

        String get(String name) {
            String v = p.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v.trim();
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = read(ex);
            if (r.path.startsWith("/uploads/avatar/")) {
                synchronized (this) {
                    out = avatars.get(key(URLDecoder.decode(r.path.substring(16), StandardCharsets.UTF_8)));
                }
                type = "image/jpeg";
                if (out == null) {
                    code = 404;
                    out = new byte[0];
                }
            } else {
                Api.Handler h = api.routes.get(r.path.replaceAll("/+$", ""));
                Object body;
                if (h == null) {
                    code = 404;
                    body = Api.o("resultCode", -1, "message", "Không tìm thấy: " + r.path);
                } else {
                    synchronized (this) {
                        body = h.handle(r);
                    }
                }
                out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (TokenError e) {
            code = 401;
            out = GSON.toJson(Api.o("resultCode", -1, "message", TOKEN_ERROR)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        Req r = new Req(ex.getRequestURI().getPath(), "http://" + (host != null ? host : "127.0.0.1"));
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(r, query);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase(Locale.ROOT);
            for (String v : h.getValue()) {
                v = utf8(v);
                if (name.equals("token")) r.tokens.add(v);
                else r.p.put(name, v);
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/") && ct.contains("boundary=")) {
            multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim());
        } else if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    /**
     * Header bytes arrive as ISO-8859-1 chars; a client sending UTF-8 text gets it back as UTF-8. The
     * app sends a value that is not plain ASCII (or holds a '%') percent-encoded as UTF-8: decoded here.
     */
    static String utf8(String v) {
        if (v.indexOf('%') >= 0) {
            try {
                return URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return v;
            }
        }
        byte[] b = v.getBytes(StandardCharsets.ISO_8859_1);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return v;
        }
    }

    private static void form(Req r, String s) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String k = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            String v = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (k.equals("token")) r.tokens.add(v);
            else r.p.put(k, v);
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            if (name != null && !name.isEmpty()) {
                if (attr(head, "filename") != null) r.files.put(name, value);
                else r.p.put(name.toLowerCase(Locale.ROOT), new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(head);
        return m.find() ? m.group(1).replace("\\\"", "\"") : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Relays one connection to the inner server, putting TOKEN_ERROR into a 401 status line. */
    private void relay(Socket client) {
        try (Socket c = client; Socket b = new Socket(InetAddress.getLoopbackAddress(), inner.getAddress().getPort())) {
            InputStream ci = c.getInputStream();
            OutputStream bo = b.getOutputStream();
            pool.execute(() -> {
                try {
                    ci.transferTo(bo);
                } catch (IOException ignored) {
                    // connection ended
                }
            });
            InputStream bi = b.getInputStream();
            OutputStream co = c.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int ch = bi.read(); ch != -1; ch = bi.read()) {
                line.write(ch);
                if (ch == '\n') break;
            }
            String status = line.toString(StandardCharsets.ISO_8859_1);
            if (status.startsWith("HTTP/1.1 401 ")) status = "HTTP/1.1 401 " + TOKEN_ERROR + "\r\n";
            co.write(status.getBytes(StandardCharsets.ISO_8859_1));
            bi.transferTo(co);
            co.flush();
        } catch (IOException ignored) {
            // client or server went away
        }
    }
}
