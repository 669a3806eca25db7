/*
 * Stand-in for the Rumble config server and its Azure Event Hub, part of StubServer: the server
 * list (naming this server's own account info address), the account info of each app id from
 * rumble_account_info.json beside this file, answered as JSONP, and the Event Hub's
 * POST /{hub}/messages, which checks the shared access signature against the keys in that file and
 * the partition key, unzips the batch and keeps its events.
 */
package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * register reads the data file once, before any context exists, and throws UncheckedIOException if
 * it can't. It then makes one /{hub}/messages context for each hub named in the shared access key
 * names, which must have the form namespace/hub/key name. Every endpoint goes through serve, which
 * logs the request and turns a RuntimeException into a 500 whose body is the exception text.
 * pointHere puts the hub name into the Event Hub URL template as its second format argument.
 */
public class RumbleServer {
    public static final String DATA_FILE = "stubs/stubserver/rumble_account_info.json";
    private static final String SERVERS_LIST_PATH = "/servip/server_addresses.json";
    private static final String ACCOUNT_INFO_PATH = "/accountinfo/";

    private final ObjectMapper mapper = new ObjectMapper();
    /** Account info models by app id, as the data file gives them. */
    public final Map<String, JsonNode> accountInfo = new ConcurrentHashMap<>();
    /** Shared access keys by "namespace/hub/key name". */
    public final Map<String, String> sharedAccessKeys = new ConcurrentHashMap<>();
    /** The events of every accepted batch, each with its Name and Attributes. */
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());
    /** The partition key of every accepted batch. */
    public final List<String> partitionKeys = Collections.synchronizedList(new ArrayList<>());
    /** Every request, as "METHOD /path". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String url;

    void register(HttpServer server, StubServer owner) {
        try {
            JsonNode data = mapper.readTree(new File(DATA_FILE));
            data.get("accountInfo").fields().forEachRemaining(e -> accountInfo.put(e.getKey(), e.getValue()));
            data.get("sharedAccessKeys").fields().forEachRemaining(e -> sharedAccessKeys.put(e.getKey(), e.getValue().asText()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        url = owner.url();
        server.createContext(SERVERS_LIST_PATH, exchange -> serve(exchange, this::serverList));
        server.createContext(ACCOUNT_INFO_PATH, exchange -> serve(exchange, this::accountInfo));
        for (String key : sharedAccessKeys.keySet()) {
            String hub = key.split("/")[1];
            server.createContext("/" + hub + "/messages", exchange -> serve(exchange, this::messages));
        }
    }

    void pointHere(String url) {
        System.setProperty("rumble.serversListUrl.production", url + SERVERS_LIST_PATH);
        System.setProperty("rumble.serversListUrl.dev", url + SERVERS_LIST_PATH);
        System.setProperty("rumble.eventHubUrl", url + "/%2$s/messages?timeout=60&api-version=2014-01");
    }

    private interface Endpoint {
        void handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    private void serve(HttpExchange exchange, Endpoint endpoint) throws IOException {
        byte[] body = StubServer.readBody(exchange);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
        try {
            endpoint.handle(exchange, body);
        } catch (RuntimeException e) {
            StubServer.respond(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void serverList(HttpExchange exchange, byte[] body) throws IOException {
        ObjectNode list = mapper.createObjectNode().put("AccountInfoUrl", url + ACCOUNT_INFO_PATH + "{appId}");
        StubServer.respond(exchange, 200, "application/json", list.toString());
    }

    /** Answers as JSONP, the form the SDK's Utils.cleanJsonPSyntax unwraps. */
    private void accountInfo(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String appId = URLDecoder.decode(path.substring(ACCOUNT_INFO_PATH.length()), StandardCharsets.UTF_8);
        JsonNode info = accountInfo.get(appId);
        if (info == null) {
            StubServer.respond(exchange, 404, "text/plain", "No account for app id " + appId);
        } else {
            StubServer.respond(exchange, 200, "application/javascript", "accountInfoCallback(" + info + ");");
        }
    }

    private void messages(HttpExchange exchange, byte[] body) throws IOException {
        String hub = exchange.getRequestURI().getRawPath().split("/")[1];
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.respond(exchange, 405, "text/plain", "");
            return;
        }
        if (!signatureValid(exchange.getRequestHeaders().getFirst("Authorization"), hub)) {
            StubServer.respond(exchange, 401, "text/plain", "Invalid SharedAccessSignature");
            return;
        }
        String brokerProperties = exchange.getRequestHeaders().getFirst("BrokerProperties");
        JsonNode partitionKey = brokerProperties == null ? null : mapper.readTree(brokerProperties).get("PartitionKey");
        // A batch with no PartitionKey, an empty one or the text "null" gets a 400 in this stub.
        // The Azure Event Hubs REST send accepts BrokerProperties without a PartitionKey and picks
        // a partition itself.
        if (partitionKey == null || partitionKey.asText().isEmpty() || "null".equals(partitionKey.asText())) {
            StubServer.respond(exchange, 400, "text/plain", "Missing PartitionKey");
            return;
        }
        List<Map<String, Object>> batch;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            batch = mapper.readValue(in, new TypeReference<List<Map<String, Object>>>() {
            });
        } catch (IOException e) {
            StubServer.respond(exchange, 400, "text/plain", "Batch is not gzipped JSON: " + e.getMessage());
            return;
        }
        partitionKeys.add(partitionKey.asText());
        events.addAll(batch);
        StubServer.respond(exchange, 201, "text/plain", "");
    }

    /**
     * An Azure shared access signature: "SharedAccessSignature sr={resource}&sig={signature}&se=
     * {expiry}&skn={key name}", where the resource names this hub and the signature is the HMAC
     * SHA-256 of the resource and expiry under that key, and the expiry is still ahead.
     */
    private boolean signatureValid(String authorization, String hub) {
        String prefix = "SharedAccessSignature ";
        if (authorization == null || !authorization.startsWith(prefix)) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : authorization.substring(prefix.length()).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String resource = params.get("sr");
        String sig = params.get("sig");
        String expiry = params.get("se");
        if (resource == null || sig == null || expiry == null || !expiry.matches("\\d+")
                || Long.parseLong(expiry) < System.currentTimeMillis() / 1000) {
            return false;
        }
        String target = URLDecoder.decode(resource, StandardCharsets.UTF_8);
        for (Map.Entry<String, String> entry : sharedAccessKeys.entrySet()) {
            String[] name = entry.getKey().split("/");
            if (name[1].equals(hub) && name[2].equals(params.get("skn"))
                    && target.equalsIgnoreCase("https://" + name[0] + ".servicebus.windows.net/" + hub)) {
                return sign(entry.getValue(), resource + "\n" + expiry).equals(URLDecoder.decode(sig, StandardCharsets.UTF_8));
            }
        }
        return false;
    }

    private static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
