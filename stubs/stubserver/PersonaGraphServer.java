/*
 * Stand-in for the PersonaGraph REST server, part of StubServer: the endpoints that
 * com.evtaria.rest.RestApi calls. It registers personal agents, issues and checks its own access
 * tokens (error 1402 for one it doesn't know) and keeps what the agent sends in fields a test can
 * read. Facebook sign-in is not rebuilt: facebookSignedIn stands in for it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PersonaGraphServer {
    /** The Java system property that DeviceIdentity.buildUrl reads. */
    public static final String URL_PROPERTY = "pg.server.url";

    /** Registered agents by username: the params they registered with. */
    public final Map<String, Map<String, String>> agents = new ConcurrentHashMap<>();
    /** Issued access tokens, with the username each belongs to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Sensor settings by username: sensor name to "on" or "off". */
    public final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();
    /** The device info JSON, by username. */
    public final Map<String, String> deviceInfo = new ConcurrentHashMap<>();
    /** Partner (external) user ids, by username. */
    public final Map<String, String> partnerIds = new ConcurrentHashMap<>();
    /** The /user/1.0 payloads, by username. */
    public final Map<String, String> userData = new ConcurrentHashMap<>();
    /** The events received, each as JSON text. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** The ids that opted out. */
    public final Set<String> optOuts = ConcurrentHashMap.newKeySet();
    /** Every request, as "METHOD /path", once it has been handled. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Stands in for Facebook sign-in: until a test sets it, the Facebook sensor stays off. */
    public volatile boolean facebookSignedIn;

    private record Answer(int status, String body) {
    }

    private interface Endpoint {
        Answer handle(String method, String path, Map<String, String> params, String body);
    }

    private static final Answer OK = new Answer(200, "{}");

    void register(HttpServer server, StubServer owner) {
        server.createContext("/userlogin", exchange -> serve(exchange, this::login));
        server.createContext("/personalagent", exchange -> serve(exchange, this::personalAgent));
        server.createContext("/device", exchange -> serve(exchange, this::device));
        server.createContext("/settings", exchange -> serve(exchange, this::settings));
        server.createContext("/events/2.0", exchange -> serve(exchange, this::events));
        server.createContext("/optout/", exchange -> serve(exchange, this::optOut));
        server.createContext("/user/1.0", exchange -> serve(exchange, this::user));
    }

    void pointHere(String url) {
        System.setProperty(URL_PROPERTY, url);
    }

    private void serve(HttpExchange exchange, Endpoint endpoint) throws IOException {
        String body = new String(StubServer.readBody(exchange), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(body));
        }
        Answer answer;
        try {
            answer = endpoint.handle(method, path, params, body);
        } catch (RuntimeException e) {
            answer = new Answer(500, "{\"message\":\"Server Error\"}");
        }
        requests.add(method + " " + path);
        StubServer.respond(exchange, answer.status, "application/json", answer.body);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static Answer error(int status, int code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        error.addProperty("error_description", description);
        return new Answer(status, error.toString());
    }

    /** The username of the request's access token, or null. */
    private String tokenUser(Map<String, String> params) {
        String token = params.get("access_token");
        return token == null ? null : tokens.get(token);
    }

    private static Answer invalidToken() {
        return error(401, 1402, "invalid access token");
    }

    private Answer login(String method, String path, Map<String, String> params, String body) {
        Map<String, String> agent = agents.get(String.valueOf(params.get("username")));
        if (agent == null || !agent.get("password").equals(params.get("password"))
                || !agent.get("client_id").equals(params.get("client_id"))) {
            return error(401, 1401, "invalid username or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, params.get("username"));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        return new Answer(200, answer.toString());
    }

    /** /personalagent registers an agent; /personalagent/partner/{id} keeps a partner id. */
    private Answer personalAgent(String method, String path, Map<String, String> params, String body) {
        String partnerPrefix = "/personalagent/partner/";
        if (path.startsWith(partnerPrefix) && method.equals("PUT")) {
            String user = tokenUser(params);
            if (user == null) {
                return invalidToken();
            }
            partnerIds.put(user, decode(path.substring(partnerPrefix.length())));
            return OK;
        }
        if (!path.equals("/personalagent")) {
            return new Answer(404, "{}");
        }
        String username = params.get("username");
        if (username == null || params.get("password") == null || params.get("client_id") == null) {
            return error(400, 1400, "username, password and client_id are needed");
        }
        agents.put(username, params);
        JsonObject answer = new JsonObject();
        answer.addProperty("username", username);
        return new Answer(200, answer.toString());
    }

    private Answer device(String method, String path, Map<String, String> params, String body) {
        String user = tokenUser(params);
        if (user == null) {
            return invalidToken();
        }
        deviceInfo.put(user, JsonParser.parseString(body).getAsJsonObject().toString());
        return OK;
    }

    /** POST saves [{"operation":"save","data":[{name, value}]}]; both answer the user's settings. */
    private Answer settings(String method, String path, Map<String, String> params, String body) {
        String user = tokenUser(params);
        if (user == null) {
            return invalidToken();
        }
        Map<String, String> saved = settings.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        if (method.equals("POST")) {
            for (JsonElement operation : JsonParser.parseString(body).getAsJsonArray()) {
                if (!"save".equals(operation.getAsJsonObject().get("operation").getAsString())) {
                    continue;
                }
                for (JsonElement entry : operation.getAsJsonObject().getAsJsonArray("data")) {
                    String name = entry.getAsJsonObject().get("name").getAsString();
                    String value = entry.getAsJsonObject().get("value").getAsString();
                    boolean refused = name.equals("facebook_sensor") && value.equals("on") && !facebookSignedIn;
                    saved.put(name, refused ? "off" : value);
                }
            }
        }
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, String> entry : saved.entrySet()) {
            JsonObject setting = new JsonObject();
            setting.addProperty("name", entry.getKey());
            setting.addProperty("value", entry.getValue());
            answer.add(setting);
        }
        return new Answer(200, answer.toString());
    }

    private Answer events(String method, String path, Map<String, String> params, String body) {
        if (tokenUser(params) == null) {
            return invalidToken();
        }
        if (!body.isEmpty()) {
            for (JsonElement event : JsonParser.parseString(body).getAsJsonArray()) {
                events.add(event.toString());
            }
        }
        return OK;
    }

    private Answer optOut(String method, String path, Map<String, String> params, String body) {
        optOuts.add(decode(path.substring("/optout/".length())));
        return OK;
    }

    private Answer user(String method, String path, Map<String, String> params, String body) {
        String user = tokenUser(params);
        if (user == null) {
            return invalidToken();
        }
        userData.put(user, JsonParser.parseString(body).getAsJsonObject().toString());
        return OK;
    }
}
