// Starts the replacements of the app's outside servers (ParkRight, the auth backend, directions)
// on one loopback HTTP server, and points the app's server settings at it.
package servers;

import com.cysato.app.core.Cons;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LocalServers {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/smartlot/v1/", new ParkRightServer());
            server.createContext("/auth", AuthServer.auth());
            server.createContext("/restore", AuthServer.restore());
            server.createContext("/directions/json", new DirectionsServer());
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Cons.PARKRIGHT_BASE_URL = base + "/smartlot/v1/";
        Cons.PARKRIGHT_API_KEY = ParkRightServer.API_KEY;
        Cons.AUTH_URL = base + "/auth";
        Cons.RESTORE_AUTH_URL = base + "/restore";
        Cons.DIRECTIONS_URL = base + "/directions/json";
    }

    static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
