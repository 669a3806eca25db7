package stubserver;

import com.sun.net.httpserver.HttpServer;

/** Part of StubServer; see there. */
public class PersonaGraphServer {
    void register(HttpServer server, StubServer owner) {
    }

    void pointHere(String url) {
    }
}
