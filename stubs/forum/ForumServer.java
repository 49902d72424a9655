/*
 * Stand-in for the forum server that the app's ForumPreferences talks to (JDK only). It answers POSTs of
 * method=NAME plus form fields with one JSON object: get_config, login, logout_user and get_board_stat.
 * Its data (flags, members, threads and posts) comes from a small file, forum.txt beside it; a cookie ties
 * each client to a session, and the figures are counted from the data and the open sessions.
 *
 * Start: java stubs/forum/ForumServer.java [port, 8089] [data file, stubs/forum/forum.txt]
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    private final Map<String, String> flags = new LinkedHashMap<>();
    /** Member name to {password, id, avatar URL}. */
    private final Map<String, String[]> members = new LinkedHashMap<>();
    private final Set<String> authors = new HashSet<>();
    private int threads;
    private int posts;
    /** Session id to its member's name, or "" for a guest. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private ForumServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+", 3);
            switch (words[0]) {
                case "flag" -> flags.put(words[1], words[2]);
                case "member" -> {
                    String[] rest = words[2].split("\\s+");
                    members.put(words[1], new String[] {rest[0], rest[1], rest.length > 2 ? rest[2] : ""});
                }
                case "thread" -> threads++;
                case "post" -> {
                    posts++;
                    authors.add(words[1]);
                }
                default -> { }
            }
        }
    }

    /** Serves the data file's forum on the port until the returned server is stopped. */
    public static HttpServer start(int port, Path data) throws IOException {
        ForumServer forum = new ForumServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", forum::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/forum/forum.txt");
        start(port, data);
        System.out.println("Forum stand-in on http://localhost:" + port + "/forum, data " + data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String session = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.contains("session=")) {
            session = cookie.substring(cookie.indexOf("session=") + 8).split(";")[0];
        }
        if (session == null || !sessions.containsKey(session)) {
            session = UUID.randomUUID().toString();
            sessions.put(session, "");
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        }
        byte[] reply = answer(form.getOrDefault("method", ""), form, session).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String answer(String method, Map<String, String> form, String session) {
        switch (method) {
            case "get_config" -> {
                StringBuilder json = new StringBuilder();
                flags.forEach((name, value) -> json.append(json.length() == 0 ? "{" : ",")
                        .append(quote(name)).append(':').append(quote(value)));
                return json.append('}').toString();
            }
            case "login" -> {
                String name = form.getOrDefault("login_name", "");
                String[] member = members.get(name);
                if (member == null || !member[0].equals(form.get("password"))) {
                    return "{\"result\":false,\"result_text\":\"Wrong user name or password\"}";
                }
                sessions.put(session, name);
                return "{\"result\":true,\"user_id\":" + quote(member[1]) + ",\"username\":" + quote(name)
                        + ",\"icon_url\":" + quote(member[2]) + "}";
            }
            case "logout_user" -> {
                sessions.put(session, "");
                return "{\"result\":true}";
            }
            case "get_board_stat" -> {
                if ("0".equals(flags.get("is_open"))) {
                    return "{\"result\":false,\"result_text\":\"The forum is closed\"}";
                }
                long active = authors.stream().filter(members::containsKey).count();
                long guests = sessions.values().stream().filter(String::isEmpty).count();
                return "{\"total_threads\":" + threads + ",\"total_posts\":" + posts + ",\"total_members\":"
                        + members.size() + ",\"active_members\":" + active + ",\"total_online\":"
                        + sessions.size() + ",\"guest_online\":" + guests + "}";
            }
            default -> {
                return "{\"result\":false,\"result_text\":\"Unknown method\"}";
            }
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
