/*
 * Stand-in for the servers that the SDKs talk to and that can't be had here: the Rumble
 * config/account-info server and its Event Hub, the PersonaGraph REST server and the Placer API
 * server. One loopback HTTP server (the JDK's com.sun.net.httpserver); each part registers the
 * endpoints its SDK calls, keeps what it receives and answers from that state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The constructor binds port 0, so the system picks a free port, and registers each part before
 * start. url() reads the bound port back, so pointSdksHere only works once the server is running.
 */
public class StubServer {
    public final RumbleServer rumble = new RumbleServer();
    public final PersonaGraphServer personaGraph = new PersonaGraphServer();
    public final PlacerServer placer = new PlacerServer();
    private final HttpServer server;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        rumble.register(server, this);
        personaGraph.register(server, this);
        placer.register(server, this);
        server.start();
    }

    /** Starts the server on a free loopback port. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    /** The server's base URL, e.g. http://127.0.0.1:12345 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets the system properties that point each SDK's server address at this server. */
    public StubServer pointSdksHere() {
        rumble.pointHere(url());
        personaGraph.pointHere(url());
        placer.pointHere(url());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
