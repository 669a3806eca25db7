package stubserver;

import com.sun.net.httpserver.HttpServer;

/** Part of StubServer; see there. */
public class PlacerServer {
    void register(HttpServer server, StubServer owner) {
    }

    void pointHere(String url) {
    }
}
