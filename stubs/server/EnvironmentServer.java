/*
 * A stand-in for the environment web server that the app talks to, for local runs.
 *
 * It serves the REST calls of network/EmbraceApi, a login form at / (the app's login page) and
 * /Login, and small /Mobile/* pages that hand the session's anti-forgery token to the app through
 * app.postMessage. Every answer is computed from the in-memory sessions and the data file; nothing
 * is canned.
 *
 * Run from the repo root (JDK 17, no build step, listens on 127.0.0.1 only):
 *   java stubs/server/EnvironmentServer.java [port=8085] [data=stubs/server/environment.properties]
 * Scripted login: GET /Login?user=demo (same as posting the form).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class EnvironmentServer {
    private static final String COOKIE = "EmbraceSession";
    private static final Pattern OS = Pattern.compile("\"os\"\\s*:\\s*\"([^\"\\\\]*)\"");
    private static final Pattern BUILD = Pattern.compile("\"build\"\\s*:\\s*(-?\\d{1,18})(?![\\d.eE])");
    private static final Pattern COLOR = Pattern.compile("#[0-9A-Fa-f]{6}");
    private static final SecureRandom RANDOM = new SecureRandom();

    record Session(String id, String user, String token, Set<String> handles) {}

    record Reply(int status, String type, String body, Map<String, String> headers) {}

    private final Properties data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<String> users;
    private final long minimumBuild;
    private final Map<String, Object> branding;
    private final int port;

    EnvironmentServer(Properties data, int port) {
        this.data = data;
        this.port = port;
        this.users = list("users");
        this.minimumBuild = Long.parseLong(data.getProperty("minimumBuild", "1").trim());
        this.branding = obj("primaryColor", color("branding.primary"),
                "secondaryColor", color("branding.secondary"), "tertiaryColor", color("branding.tertiary"));
        users.forEach(this::counts); // fail at startup, not on a request, if a count is malformed
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/server/environment.properties");
        Properties data = new Properties();
        try (Reader in = Files.newBufferedReader(file, UTF_8)) {
            data.load(in);
        }
        EnvironmentServer server = new EnvironmentServer(data, port);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        System.out.println("Environment stand-in on http://127.0.0.1:" + port + " (data: " + file + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (IllegalArgumentException e) { // e.g. a malformed %-escape in the query or form
            reply = text(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = text(500, "Internal error: " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + reply.status());
        byte[] body = reply.body().getBytes(UTF_8);
        reply.headers().forEach(ex.getResponseHeaders()::add);
        if (body.length > 0) {
            ex.getResponseHeaders().set("Content-Type", reply.type() + "; charset=utf-8");
        }
        ex.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
        try (var out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        Session session = session(ex);
        switch (method + " " + path) {
            case "GET /nativeapp/v1/Startup/~/GetPreStartupInfo":
                return preStartupInfo(baseUrl(ex), query.get("version"));
            case "GET /":
                return session == null ? loginForm(200, null) : redirect("/Mobile/Timeline", null);
            case "GET /Login":
                return query.containsKey("user") ? login(query.get("user")) : loginForm(200, null);
            case "POST /Login":
                return login(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)).get("user"));
            case "GET /Logout":
                if (session != null) {
                    sessions.remove(session.id());
                }
                return redirect("/Login", COOKIE + "=; Path=/; Max-Age=0");
            case "GET /nativeapp/v1/User/~/GetUserInfo":
                return session == null ? unauthorized() : json(200, obj("name", session.user()));
            case "GET /nativeapp/v1/Startup/~/GetPostAuthenticateInfo":
                return session == null ? unauthorized() : json(200, obj("loginUrlStartsWith",
                        loginUrls(baseUrl(ex)), "language", data.getProperty("language", "en"), "branding", branding));
            case "POST /nativeapp/v1/Notification/~/Register":
            case "GET /nativeapp/v1/Notification/~/Unregister":
                return notification(ex, session, path.endsWith("/Register"), query.get("handle"));
            case "GET /api/v1/Sidebar/~/GetUpdates":
                return session == null ? unauthorized() : json(200, counts(session.user()));
            default:
                if (method.equals("GET") && path.startsWith("/Mobile/")) {
                    return session == null ? redirect("/Login", null) : mobilePage(session, path);
                }
                return text(404, "Not found: " + method + " " + path);
        }
    }

    private Reply preStartupInfo(String baseUrl, String version) {
        String reason = "notSupported";
        String json = version == null ? "" : version;
        Matcher os = OS.matcher(json), build = BUILD.matcher(json);
        if (os.find() && os.group(1).equals("android") && build.find()) {
            reason = Long.parseLong(build.group(1)) >= minimumBuild ? null : "incompatible";
        }
        return json(200, obj("isAppAllowed", reason == null, "loginUrlStartsWith", loginUrls(baseUrl),
                "notAllowedReason", reason));
    }

    private Reply login(String user) {
        if (user == null || !users.contains(user)) {
            return loginForm(401, user);
        }
        Session session = new Session(random(), user, random(), ConcurrentHashMap.newKeySet());
        sessions.put(session.id(), session);
        return redirect("/Mobile/Timeline", COOKIE + "=" + session.id() + "; Path=/");
    }

    private Reply notification(HttpExchange ex, Session session, boolean register, String handle) {
        if (session == null) {
            return unauthorized();
        }
        String token = ex.getRequestHeaders().getFirst("RequestVerificationToken");
        if (!session.token().equals(token)) {
            return text(400, "Missing or wrong RequestVerificationToken");
        }
        if (handle == null || handle.isEmpty()) {
            return text(400, "Missing handle");
        }
        if (register) {
            session.handles().add(handle);
            return text(200, "");
        }
        session.handles().remove(handle);
        return json(200, obj());
    }

    private Reply loginForm(int status, String rejectedUser) {
        String error = rejectedUser == null ? "" : "<p>Unknown user: " + html(rejectedUser) + "</p>";
        return new Reply(status, "text/html", """
                <!DOCTYPE html>
                <html><head><title>Login</title></head><body>
                <h1>Login</h1>%s
                <form method="post" action="/Login">
                    <input name="user" placeholder="%s"> <button type="submit">Log in</button>
                </form>
                </body></html>
                """.formatted(error, html(String.join(", ", users))), Map.of());
    }

    /** Hands the session's anti-forgery token and action bar buttons to the app, as real pages do. */
    private Reply mobilePage(Session session, String path) {
        String[] segments = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        String title = html(segments[segments.length - 1]);
        String messages = json(List.of(
                obj("type", "setAntiForgeryToken", "payload", obj("token", session.token())),
                obj("type", "setActionBarOptions", "payload", obj("buttons",
                        List.of(obj("command", "Search", "action", "CallMethod", "payload", "search({0})"))))));
        return new Reply(200, "text/html", """
                <!DOCTYPE html>
                <html><head><title>%s</title></head><body>
                <h1>%s</h1>
                <p>Logged in as %s. <a href="/Logout">Log out</a></p>
                <script>
                if (window.app) {
                    %s.forEach(function (m) { app.postMessage(JSON.stringify(m)); });
                }
                </script>
                </body></html>
                """.formatted(title, title, html(session.user()), messages), Map.of());
    }

    private Map<String, Object> counts(String user) {
        return obj("DirectMessagesCount", count(user, "directMessages"),
                "InvitationsCount", count(user, "invitations"), "TasksCount", count(user, "tasks"),
                "Timestamp", (int) (System.currentTimeMillis() / 1000),
                "UnreadNotificationsCount", count(user, "unread"));
    }

    private int count(String user, String name) {
        return Integer.parseInt(data.getProperty("user." + user + "." + name, "0").trim());
    }

    /** The session named by an EmbraceSession cookie that this server issued, or null. */
    private Session session(HttpExchange ex) {
        return ex.getRequestHeaders().getOrDefault("Cookie", List.of()).stream()
                .flatMap(header -> Arrays.stream(header.split(";")))
                .map(String::trim).filter(cookie -> cookie.startsWith(COOKIE + "="))
                .map(cookie -> sessions.get(cookie.substring(COOKIE.length() + 1)))
                .filter(Objects::nonNull).findFirst().orElse(null);
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + port : host);
    }

    private List<String> loginUrls(String baseUrl) {
        return list("loginUrlStartsWith").stream().map(path -> baseUrl + path).toList();
    }

    private List<String> list(String key) {
        return Arrays.stream(data.getProperty(key, "").split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .toList();
    }

    /** Data holds "#RRGGBB"; the app wants an opaque ARGB int (signed, e.g. #00A3ED is -16735251). */
    private int color(String key) {
        String value = data.getProperty(key, "").trim();
        if (!COLOR.matcher(value).matches()) {
            throw new IllegalStateException("environment data: " + key + " must be #RRGGBB, not '" + value + "'");
        }
        return 0xFF000000 | Integer.parseInt(value.substring(1), 16);
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json", json(value), Map.of());
    }

    private static Reply unauthorized() {
        return text(401, "No valid " + COOKIE + " cookie");
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain", body, Map.of());
    }

    private static Reply redirect(String location, String cookie) {
        Map<String, String> headers = cookie == null ? Map.of("Location", location)
                : Map.of("Location", location, "Set-Cookie", cookie);
        return new Reply(302, "text/plain", "", headers);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                String value = kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8);
                fields.putIfAbsent(URLDecoder.decode(kv[0], UTF_8), value);
            }
        }
        return fields;
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /** Ordered JSON object from alternating keys and values. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        } else if (value instanceof Collection<?> items) {
            return items.stream().map(EnvironmentServer::json).collect(Collectors.joining(",", "[", "]"));
        } else if (value instanceof Map<?, ?> map) {
            return map.entrySet().stream().map(e -> quote(e.getKey().toString()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        return quote(value.toString());
    }

    /** JSON string literal; also escapes <, >, & so it is safe inside an HTML script block. */
    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
