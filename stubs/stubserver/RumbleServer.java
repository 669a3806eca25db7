package stubserver;

import com.sun.net.httpserver.HttpServer;

/** Part of StubServer; see there. */
public class RumbleServer {
    void register(HttpServer server, StubServer owner) {
    }

    void pointHere(String url) {
    }
}
