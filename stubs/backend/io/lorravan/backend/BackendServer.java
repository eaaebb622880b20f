/*
 * Stand-in for the company's CRM server, the app's backend (no such server can be had here). It runs
 * on this machine for the tests and the start command: HTTPS on port 443 of the loopback address for
 * the hosts in stubs/backend/hosts, the accounts in stubs/backend/accounts.json, and its state (sessions,
 * password reminders, calls) in memory. Every answer is computed from the request and that state.
 */
package io.lorravan.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    public static final String DOMAIN = ".app-host.example";
    public static final String SESSION_COOKIE = "SESSID";

    // Result codes of the envelope; io.lorravan.rest.ErrorManager turns them into messages.
    static final int OK = 0;
    static final int ERR_WRONG_CREDENTIALS = 1;
    static final int ERR_UNKNOWN_EMAIL = 2;
    static final int ERR_SESSION_EXPIRED = 3;
    static final int ERR_ACCOUNT_INACTIVE = 4;
    static final int ERR_INVALID_REQUEST = 5;

    private static final String ACCOUNTS_FILE = "stubs/backend/accounts.json";
    private static final String LOGIN_PAGE = "/Default/user/login";
    private static final String POST_CALL_LOG = "/Default/mobile/post-call-log";

    private static BackendServer instance;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<String>> reminders = new HashMap<>();
    private final Map<String, Map<String, StoredCall>> calls = new HashMap<>();

    /**
     * A call the server keeps for a host: uploaded by the app or posted to the call-log page.
     */
    public static final class StoredCall {
        public String hash;
        public String number;
        public String name;
        public long date;
        public long duration;
        public int type;
        public boolean registered;
    }

    private static final class Account {
        String subdomain;
        String email;
        String password;
        String name;
        String avatar;
        String locale;
        boolean hasSpaces;
        boolean active;
    }

    private static final class AccountsFile {
        List<Account> accounts;
    }

    private static final class Session {
        final String host;
        final Account account;
        final String csrf;

        Session(String host, Account account, String csrf) {
            this.host = host;
            this.account = account;
            this.csrf = csrf;
        }
    }

    private BackendServer(List<Account> accounts) {
        this.accounts = accounts;
    }

    /**
     * Starts the server once per JVM; later calls return the running one.
     */
    public static synchronized BackendServer start() throws Exception {
        if (instance != null) {
            return instance;
        }
        List<Account> accounts;
        try (Reader reader = Files.newBufferedReader(Paths.get(ACCOUNTS_FILE), StandardCharsets.UTF_8)) {
            accounts = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create()
                    .fromJson(reader, AccountsFile.class).accounts;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        BackendServer backend = new BackendServer(accounts);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        instance = backend;
        return backend;
    }

    // ---- state, for the tests ----

    /** The emails a password reminder was recorded for on this host, oldest first. */
    public synchronized List<String> reminders(String host) {
        return new ArrayList<>(reminders.getOrDefault(host, Collections.emptyList()));
    }

    /** The calls kept for this host, in the order they first came. */
    public synchronized List<StoredCall> calls(String host) {
        return new ArrayList<>(calls.getOrDefault(host, Collections.emptyMap()).values());
    }

    public synchronized boolean isSessionActive(String sessionId) {
        return sessions.containsKey(sessionId);
    }

    /** Forgets all sessions, reminders and calls. */
    public synchronized void reset() {
        sessions.clear();
        reminders.clear();
        calls.clear();
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = host(ex);
            if (accountsOn(host).isEmpty()) {
                send(ex, 404, "text/plain", "No account uses " + host);
                return;
            }
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            Map<String, String> params = parseForm(post
                    ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : ex.getRequestURI().getRawQuery());
            synchronized (this) {
                if (path.startsWith("/Api/mobile/")) {
                    api(ex, host, path, params);
                } else {
                    page(ex, host, path, post, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String host, String path, Map<String, String> params) throws IOException {
        switch (path) {
            case "/Api/mobile/login":
                logIn(ex, host, params);
                break;
            case "/Api/mobile/logout":
                // Ends the session the cookie names, if any: logged out either way.
                sessions.remove(sessionId(ex));
                envelope(ex, OK, new LinkedHashMap<>());
                break;
            case "/Api/mobile/remind-password":
                remindPassword(ex, host, params);
                break;
            case "/Api/mobile/calls":
                uploadCalls(ex, host, params);
                break;
            default:
                send(ex, 404, "text/plain", "No such API: " + path);
        }
    }

    private void logIn(HttpExchange ex, String host, Map<String, String> params) throws IOException {
        String email = params.get("email");
        String password = params.get("password");
        if (email == null || password == null) {
            error(ex, ERR_INVALID_REQUEST, "email and password are required");
            return;
        }
        Account account = account(host, email);
        if (account == null || !account.password.equals(password)) {
            error(ex, ERR_WRONG_CREDENTIALS, "Wrong email or password");
            return;
        }
        if (!account.active) {
            error(ex, ERR_ACCOUNT_INACTIVE, "Account " + account.subdomain + " is not active");
            return;
        }
        String sessionId = token();
        Session session = new Session(host, account, token());
        sessions.put(sessionId, session);
        ex.getResponseHeaders().add("Set-Cookie",
                SESSION_COOKIE + "=" + sessionId + "; Domain=" + host + "; Path=/; Secure; HttpOnly");

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", account.name);
        data.put("avatar", account.avatar);
        data.put("locale", account.locale);
        data.put("app_settings", Collections.singletonMap("has_spaces", account.hasSpaces));
        data.put("csrf", session.csrf);
        envelope(ex, OK, data);
    }

    private void remindPassword(HttpExchange ex, String host, Map<String, String> params) throws IOException {
        String email = params.get("email");
        if (email == null || account(host, email) == null) {
            error(ex, ERR_UNKNOWN_EMAIL, "No user with the email " + email);
            return;
        }
        reminders.computeIfAbsent(host, h -> new ArrayList<>()).add(email);
        envelope(ex, OK, new LinkedHashMap<>());
    }

    private void uploadCalls(HttpExchange ex, String host, Map<String, String> params) throws IOException {
        Session session = session(ex, host);
        if (session == null) {
            error(ex, ERR_SESSION_EXPIRED, "No valid session");
            return;
        }
        if (!session.csrf.equals(params.get("csrf")) || params.get("calls") == null) {
            error(ex, ERR_INVALID_REQUEST, "Missing calls or wrong CSRF token");
            return;
        }
        Map<String, String> hashes = new LinkedHashMap<>();
        JsonArray sent = JsonParser.parseString(params.get("calls")).getAsJsonArray();
        for (JsonElement element : sent) {
            JsonObject call = element.getAsJsonObject();
            StoredCall stored = keep(host, call.get("hash_id").getAsString(), call.get("number").getAsString(),
                    call.get("date").getAsLong());
            stored.name = string(call, "name");
            stored.duration = call.has("duration") ? call.get("duration").getAsLong() : 0;
            stored.type = call.has("type") ? call.get("type").getAsInt() : 0;
            hashes.put(String.valueOf(call.get("id").getAsInt()), stored.hash);
        }
        envelope(ex, OK, Collections.singletonMap("calls", hashes));
    }

    private void page(HttpExchange ex, String host, String path, boolean post, Map<String, String> params)
            throws IOException {
        if (path.equals(LOGIN_PAGE)) {
            html(ex, "Log in", "<p>Log in to " + host + " in the app.</p>");
            return;
        }
        Session session = session(ex, host);
        if (session == null) {
            redirect(ex, LOGIN_PAGE);
            return;
        }
        switch (path) {
            case "/Crm/dashboard":
                html(ex, "Dashboard", "<p>" + session.account.name + "</p><a href=\"/Default/call/log\">Calls</a>");
                break;
            case "/Default/call/log":
                if (post) {
                    postedCall(ex, host, params);
                } else {
                    StringBuilder rows = new StringBuilder("<ul>");
                    for (StoredCall call : calls(host)) {
                        rows.append("<li>").append(describe(call)).append("</li>");
                    }
                    html(ex, "Calls", rows.append("</ul>").toString());
                }
                break;
            case "/Default/call/save": {
                StoredCall call = calls.getOrDefault(host, Collections.emptyMap()).get(params.get("hash_id"));
                if (call == null) {
                    send(ex, 404, "text/html; charset=utf-8", "<p>No such call</p>");
                    return;
                }
                call.registered = true;
                redirect(ex, POST_CALL_LOG);
                break;
            }
            case POST_CALL_LOG:
                html(ex, "Call registered", "");
                break;
            default:
                send(ex, 404, "text/html; charset=utf-8", "<p>No such page</p>");
        }
    }

    /**
     * The call-log form for a call the app posts: the call is kept and the page links to saving it.
     */
    private void postedCall(HttpExchange ex, String host, Map<String, String> params) throws IOException {
        String number = params.get("phone_number");
        String date = params.get("call_date");
        if (number == null || date == null) {
            send(ex, 400, "text/html; charset=utf-8", "<p>phone_number and call_date are required</p>");
            return;
        }
        StoredCall call = keep(host, params.get("hash_id"), number, Long.parseLong(date));
        if (params.get("name") != null) {
            call.name = params.get("name");
        }
        call.duration = Long.parseLong(params.getOrDefault("call_length", "0"));
        call.type = Integer.parseInt(params.getOrDefault("call_type", "0"));
        html(ex, "Register call", "<p>" + describe(call) + "</p>"
                + "<a id=\"save\" href=\"/Default/call/save?hash_id=" + call.hash + "\">Save</a>");
    }

    // ---- helpers ----

    /**
     * The call kept under the given hash; made if new.
     */
    private StoredCall keep(String host, String hash, String number, long date) {
        StoredCall call = calls.computeIfAbsent(host, h -> new LinkedHashMap<>()).get(hash);
        if (call == null) {
            call = new StoredCall();
            call.hash = hash;
            calls.get(host).put(hash, call);
        }
        call.number = number;
        call.date = date;
        return call;
    }

    private String describe(StoredCall call) {
        return (call.name != null ? call.name : call.number) + " (" + call.number + "), "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(call.date)) + ", "
                + call.duration + " s" + (call.registered ? ", registered" : "");
    }

    private List<Account> accountsOn(String host) {
        List<Account> on = new ArrayList<>();
        for (Account account : accounts) {
            if ((account.subdomain + DOMAIN).equals(host)) {
                on.add(account);
            }
        }
        return on;
    }

    private Account account(String host, String email) {
        for (Account account : accountsOn(host)) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private Session session(HttpExchange ex, String host) {
        Session session = sessions.get(sessionId(ex));
        return session != null && session.host.equals(host) ? session : null;
    }

    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(SESSION_COOKIE)) {
                    return nameValue[1];
                }
            }
        }
        return null;
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.indexOf(':');
        return (colon >= 0 ? host.substring(0, colon) : host).toLowerCase();
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void envelope(HttpExchange ex, int result, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", result == OK);
        body.put("result", result);
        body.put("data", Collections.singletonList(data));
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body));
    }

    private void error(HttpExchange ex, int result, String message) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", false);
        body.put("result", result);
        body.put("data", new ArrayList<>());
        body.put("error", Collections.singletonMap("msg", message));
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
