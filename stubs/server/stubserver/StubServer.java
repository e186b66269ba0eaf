/*
 * Stand-in for the app's REST server, written for this project: the real server can't be had.
 * A small HTTP server on this machine (the JDK's com.sun.net.httpserver and Gson) that serves the
 * paths of the app's Http/*API.java interfaces that the app calls, with the request and response
 * shapes of its Models/ classes, over data kept in memory and seeded from seed.json beside this
 * file. Errors answer an HTTP error code with the body {"status": <app status>, "message": <key>},
 * as the app's ScErrorModel reads it. Requests carry "Authorization: Bearer <token>"; a token is
 * handed out by login. The chat side of the QuickBlox stand-in is served under /qb/ (QbChat), and
 * the pictures the app uploads (profile photos) under /files/. The endpoints are grouped by area
 * in the route classes beside this one, each registered in the constructor. Dates in the seed may
 * be given relative to the day the server starts: "{{today 15:00}}", "{{today+2 09:30}}" (as
 * "yyyy-MM-dd HH:mm:ss") or "{{key today-1 10:00}}" (a session key, "yyyyMMddHHmm"). The seed's
 * first key, "_about", says what the file is; it is no collection and is dropped.
 *
 * Run: java -cp <test class path> stubserver.StubServer [port] (default: 8089, the port of the
 * app's sc_end_point_api string).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int DEFAULT_PORT = 8089;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One request: its path parameters, query, JSON body and the signed-in user (or null). */
    public static class Call {
        public String method;
        public List<String> params = new ArrayList<>();
        public Map<String, String> query = new HashMap<>();
        public JsonObject body = new JsonObject();
        public JsonObject user;
        /** The bearer token the request came with, or null. */
        public String token;
        /** Set by a handler that answers a file instead of JSON: its content type and bytes. */
        public String contentType;
        public byte[] content;

        public String param(int i) {
            return params.get(i);
        }

        public String str(String key) {
            return StubServer.str(body, key);
        }

        /** The body's number under key, or 0. */
        public int num(String key) {
            return StubServer.num(body, key);
        }

        /** The body's array under key as ints (absent: empty). */
        public List<Integer> ints(String key) {
            List<Integer> out = new ArrayList<>();
            if (body.has(key) && body.get(key).isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray(key)) {
                    out.add(e.getAsInt());
                }
            }
            return out;
        }

        public int userId() {
            return requireUser().get("id").getAsInt();
        }

        /** The signed-in user; answers 401 when the request carries no valid token. */
        public JsonObject requireUser() {
            if (user == null) {
                throw new Fail(401, -101, "ERROR_LOGIN_REQUIRED");
            }
            return user;
        }
    }

    /** An answer other than 200: the app reads status and message from the body. */
    public static class Fail extends RuntimeException {
        final int http;
        final JsonObject body = new JsonObject();

        public Fail(int http, int status, String message) {
            super(message);
            this.http = http;
            body.addProperty("status", status);
            body.addProperty("message", message);
        }
    }

    public interface Handler {
        JsonElement handle(Call call);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** The data: the seed's collections, changed in place by the requests. */
    public final JsonObject db;
    /** token -> user id */
    final Map<String, Integer> tokens = new HashMap<>();
    /** token -> id of the user acting for the project account that the token logs in (plogin) */
    final Map<String, Integer> actors = new HashMap<>();
    /** Uploaded pictures, served under /files/{n}. */
    private final List<byte[]> files = new ArrayList<>();
    /** The chat side of the QuickBlox stand-in, which the chat routes work on too. */
    public final QbChat qb;

    public StubServer(int port, JsonObject seed) throws IOException {
        this.db = seed;
        seed.remove("_about");
        relativeDates(seed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        qb = new QbChat(seed);
        http.createContext("/qb/", qb);
        http.createContext("/files/", this::serveFile);
        http.createContext("/", this::serve);
        Accounts.register(this);
        Start.register(this);
        Users.register(this);
        Links.register(this);
        ProjectAccounts.register(this);
        Volunteers.register(this);
        Public.register(this);
        Jobs.register(this);
        Applications.register(this);
        Planners.register(this);
        Timesheets.register(this);
        Bookmarks.register(this);
        Events.register(this);
        Ngos.register(this);
        Ratings.register(this);
        Rewards.register(this);
        Projects.register(this);
        Shares.register(this);
        NgoJobs.register(this);
        Checkins.register(this);
        Hires.register(this);
        Chats.register(this);
        Beacons.register(this);
        Push.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, readSeed());
        server.http.start();
        return server;
    }

    /** The seed is read anew for each server, so every run starts from the same data. */
    public static JsonObject readSeed() throws IOException {
        Path seed = Paths.get("stubs/server/seed.json");
        if (!Files.exists(seed)) {
            seed = Paths.get(System.getProperty("stubserver.seed", "seed.json"));
        }
        return JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Registers a handler; "{}" in the pattern stands for one path segment. */
    public void route(String method, String pattern, Handler handler) {
        String regex = Pattern.quote(pattern).replace("{}", "\\E([^/]*)\\Q");
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonElement answer;
        int code = 200;
        Call call = new Call();
        try {
            answer = dispatch(exchange, call);
        } catch (Fail fail) {
            code = fail.http;
            answer = fail.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = new Fail(500, -1, "ERROR_REGISTRATION_SYSTEM_ERROR").body;
        }
        if (code == 200 && call.content != null) {
            exchange.getResponseHeaders().add("Content-Type", call.contentType);
            exchange.sendResponseHeaders(200, call.content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(call.content);
            }
            return;
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Keeps an uploaded picture (base64, as the app sends it) and answers the URL it is served at. */
    public synchronized String saveFile(String base64) {
        files.add(java.util.Base64.getMimeDecoder().decode(base64.replaceFirst("^data:[^,]*,", "")));
        return "http://127.0.0.1:" + port() + "/files/" + (files.size() - 1);
    }

    private synchronized void serveFile(HttpExchange exchange) throws IOException {
        String n = exchange.getRequestURI().getPath().replaceFirst("^/files/", "");
        byte[] bytes = n.matches("\\d+") && Integer.parseInt(n) < files.size() ? files.get(Integer.parseInt(n)) : null;
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    private JsonElement dispatch(HttpExchange exchange, Call call) throws IOException {
        // The app's base URL is the endpoint plus its version segment (v1/...); the version is
        // not part of a route.
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+(v\\d+/)?", "");
        call.method = exchange.getRequestMethod();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                call.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                call.body = JsonParser.parseString(text).getAsJsonObject();
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            call.token = auth.substring(7);
            Integer userId = tokens.get(call.token);
            call.user = userId == null ? null : find("users", userId);
        }
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (route.method.equals(call.method) && m.matches()) {
                for (int i = 1; i <= m.groupCount(); i++) {
                    call.params.add(URLDecoder.decode(m.group(i), "UTF-8"));
                }
                JsonElement answer = route.handler.handle(call);
                return answer == null ? JsonNull.INSTANCE : answer;
            }
        }
        throw new Fail(404, -404, "ERROR_REGISTRATION_SYSTEM_ERROR");
    }

    // ---- data helpers for the route classes ----

    public JsonArray list(String collection) {
        if (!db.has(collection)) {
            db.add(collection, new JsonArray());
        }
        return db.getAsJsonArray(collection);
    }

    public JsonObject find(String collection, int id) {
        for (JsonElement e : list(collection)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject require(String collection, String id) {
        JsonObject found = id == null || !id.matches("-?\\d+") ? null : find(collection, Integer.parseInt(id));
        if (found == null) {
            throw new Fail(404, -404, "ERROR_REGISTRATION_SYSTEM_ERROR");
        }
        return found;
    }

    /** Adds the item with the next free id of its collection. */
    public JsonObject insert(String collection, JsonObject item) {
        int max = 0;
        for (JsonElement e : list(collection)) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        item.addProperty("id", max + 1);
        list(collection).add(item);
        return item;
    }

    /** The items of a collection that pass the test, in order. */
    public List<JsonObject> where(String collection, java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(collection)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The first item whose key holds the given value (compared as text), or null. */
    public JsonObject findBy(String collection, String key, Object value) {
        List<JsonObject> found = where(collection, o -> String.valueOf(value).equals(str(o, key)));
        return found.isEmpty() ? null : found.get(0);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    public static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() || !e.getAsString().matches("-?\\d+(\\.0+)?") ? 0 : e.getAsNumber().intValue();
    }

    public static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    /** The time now as the app's "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** A failed request that the app reads from a 400 answer. */
    public static Fail bad(String message) {
        return new Fail(400, -1, message);
    }

    public String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsInt());
        return token;
    }

    /** {"data": value} plus status 1 and success, the envelope of the app's response models. */
    public static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("status", 1);
        answer.add("data", data);
        return answer;
    }

    /** The page of items that the app's {page}/{quantity} paths ask for (pages count from 1). */
    public static JsonArray page(JsonArray items, String page, String quantity) {
        int p = Math.max(1, Integer.parseInt(page));
        int q = Math.max(1, Integer.parseInt(quantity));
        JsonArray out = new JsonArray();
        for (int i = (p - 1) * q; i < Math.min(items.size(), p * q); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    private static final Pattern RELATIVE_DATE = Pattern.compile("\\{\\{(key )?today([+-]\\d+)? (\\d\\d:\\d\\d)}}");

    /** Turns the seed's "{{today...}}" dates into dates of the day the server starts. */
    static void relativeDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    entry.setValue(relativeDate(value));
                } else {
                    relativeDates(value);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).isJsonPrimitive() && array.get(i).getAsJsonPrimitive().isString()) {
                    array.set(i, relativeDate(array.get(i)));
                } else {
                    relativeDates(array.get(i));
                }
            }
        }
    }

    private static JsonElement relativeDate(JsonElement value) {
        Matcher m = RELATIVE_DATE.matcher(value.getAsString());
        if (!m.matches()) {
            return value;
        }
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
        String datetime = day + " " + m.group(3) + ":00";
        return new com.google.gson.JsonPrimitive(m.group(1) != null ? Applications.dateKey(datetime) : datetime);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + server.port() + "/");
    }
}
