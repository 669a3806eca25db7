/*
 * Stand-in for the Placer API server, part of StubServer: the endpoints that
 * com.talsanix.client.comm.Endpoints names. It creates users, issues and checks its own access
 * tokens (error 1004 without one, 1002 for one it doesn't know), takes monitor reports (gzipped
 * when sent as application/json-gzip) and places, and answers events from the monitors reported.
 * Errors are ServerError JSON with the codes Endpoints names. What it keeps is in fields a test can
 * read; disabledApps lets a test disable an app key (error 6001).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Every request under /2/ goes through handle, which logs it, unzips and parses the body, lets
 * users/create and users/login through without a token, and otherwise maps the access_token header
 * to a udid and that udid's user before choosing a branch by path and method. A RuntimeException
 * from parsing or from a missing field becomes a 400 with error code 0, and an unknown route
 * becomes a 404 with code 0. The public maps and lists are the only state. Login must follow
 * create, and reports and place updates must come before the GETs that read them back; those GETs
 * filter by the caller's udid and by the optional start, end and limit query values.
 */
public class PlacerServer {
    /** The Java system property that PlacerConfig.serverUrl reads. */
    public static final String URL_PROPERTY = "placer.server.url";
    private static final Pattern PLACE_UPDATE = Pattern.compile("/2/places/([^/]+)/update");

    /** Created users by udid: what they were created with and what updates sent since. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Issued access tokens, with the udid each belongs to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Each monitor reported, with the udid that reported it. */
    public final List<JsonObject> monitors = new CopyOnWriteArrayList<>();
    /** Places by id, each with the udid that sent it and the time it was added. */
    public final Map<String, JsonObject> places = new ConcurrentHashMap<>();
    /** App keys whose users are refused with 6001. */
    public final Set<String> disabledApps = ConcurrentHashMap.newKeySet();
    /** Every request, as "METHOD /path", with " gzip" for a gzipped body. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** An answer's status and JSON body. */
    private record Answer(int status, JsonObject body) {
    }

    void register(HttpServer server, StubServer owner) {
        server.createContext("/2/", exchange -> {
            Answer answer;
            try {
                answer = handle(exchange);
            } catch (RuntimeException e) {
                answer = error(400, 0, "bad request: " + e);
            }
            StubServer.respond(exchange, answer.status, "application/json", answer.body.toString());
        });
    }

    void pointHere(String url) {
        System.setProperty(URL_PROPERTY, url);
    }

    private Answer handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = StubServer.readBody(exchange);
        boolean gzip = "application/json-gzip".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
        requests.add(method + " " + path + (gzip ? " gzip" : ""));
        if (gzip) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        JsonObject json = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.equals("/2/users/create")) {
            return createUser(json);
        }
        if (path.equals("/2/users/login")) {
            return login(json);
        }
        String token = exchange.getRequestHeaders().getFirst("access_token");
        if (token == null) {
            return error(401, 1004, "missing access token");
        }
        String udid = tokens.get(token);
        if (udid == null) {
            return error(401, 1002, "user not logged in");
        }
        JsonObject user = users.get(udid);
        if (disabledApps.contains(user.get("app_key").getAsString())) {
            return error(400, 6001, "app disabled");
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher placeUpdate = PLACE_UPDATE.matcher(path);
        if (path.equals("/2/users/update") && method.equals("POST")) {
            json.entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
            return success(new JsonArray());
        } else if (path.equals("/2/monitor/report") && method.equals("POST")) {
            for (JsonElement monitor : json.getAsJsonArray("data")) {
                JsonObject kept = monitor.getAsJsonObject().deepCopy();
                kept.addProperty("udid", udid);
                monitors.add(kept);
            }
            return success(new JsonArray());
        } else if (placeUpdate.matches() && method.equals("POST")) {
            JsonObject place = json.deepCopy();
            place.addProperty("id", placeUpdate.group(1));
            place.addProperty("udid", udid);
            place.addProperty("time", System.currentTimeMillis());
            places.put(placeUpdate.group(1), place);
            JsonArray data = new JsonArray();
            data.add(place);
            return success(data);
        } else if (path.equals("/2/places") && method.equals("GET")) {
            JsonArray data = new JsonArray();
            int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
            for (JsonObject place : places.values()) {
                if (data.size() < limit && place.get("udid").getAsString().equals(udid) && inRange(place, query)) {
                    data.add(place);
                }
            }
            return success(data);
        } else if (path.equals("/2/events") && method.equals("GET")) {
            JsonArray data = new JsonArray();
            for (JsonObject monitor : monitors) {
                if (monitor.get("udid").getAsString().equals(udid) && inRange(monitor, query)) {
                    JsonObject event = new JsonObject();
                    event.add("name", monitor.get("type"));
                    event.add("time", monitor.get("time"));
                    data.add(event);
                }
            }
            return success(data);
        }
        return error(404, 0, "no such endpoint: " + method + " " + path);
    }

    private Answer createUser(JsonObject json) {
        String appKey = json.has("app_key") ? json.get("app_key").getAsString() : "";
        if (appKey.isEmpty()) {
            return error(400, 3003, "app not exists");
        }
        if (disabledApps.contains(appKey)) {
            return error(400, 6001, "app disabled");
        }
        String udid = json.get("udid").getAsString();
        if (users.containsKey(udid)) {
            return error(400, 1006, "user already exists");
        }
        users.put(udid, json.deepCopy());
        return success(new JsonArray());
    }

    private Answer login(JsonObject json) {
        JsonObject user = users.get(json.get("udid").getAsString());
        if (user == null) {
            return error(400, 3002, "user not exists");
        }
        if (!user.get("app_key").equals(json.get("app_key"))) {
            return error(400, 1003, "invalid key");
        }
        if (disabledApps.contains(user.get("app_key").getAsString())) {
            return error(400, 6001, "app disabled");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, json.get("udid").getAsString());
        JsonObject issued = new JsonObject();
        issued.addProperty("access_token", token);
        JsonArray data = new JsonArray();
        data.add(issued);
        return success(data);
    }

    private static boolean inRange(JsonObject item, Map<String, String> query) {
        long time = item.get("time").getAsLong();
        return time >= Long.parseLong(query.getOrDefault("start", "0"))
                && time <= Long.parseLong(query.getOrDefault("end", String.valueOf(Long.MAX_VALUE)));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static Answer success(JsonArray data) {
        JsonObject body = new JsonObject();
        body.addProperty("result", "SUCCESS");
        body.add("data", data);
        return new Answer(200, body);
    }

    private static Answer error(int status, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("result", "FAILURE");
        body.addProperty("error", message);
        body.addProperty("error_code", code);
        return new Answer(status, body);
    }
}
