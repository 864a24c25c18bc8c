// Replacement for the app's auth backend: trades a Firebase ID token ("token") for a custom token
// ("accessToken"), and restores a session ("uid" and its "restoreToken") the same way. Tokens are
// checked with, and issued by, the Firebase Authentication stand-in.
package servers;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class AuthServer {
    static HttpHandler auth() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = new Gson().fromJson(LocalServers.readBody(exchange), JsonObject.class);
                answer(exchange, FirebaseAuth.getInstance().verifyIdToken(text(request, "token")));
            }
        };
    }

    static HttpHandler restore() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = new Gson().fromJson(LocalServers.readBody(exchange), JsonObject.class);
                String uid = FirebaseAuth.getInstance().verifyIdToken(text(request, "restoreToken"));
                answer(exchange, uid != null && uid.equals(text(request, "uid")) ? uid : null);
            }
        };
    }

    private static String text(JsonObject request, String name) {
        return request == null || !request.has(name) || request.get(name).isJsonNull() ? null : request.get(name).getAsString();
    }

    private static void answer(HttpExchange exchange, String uid) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || uid == null) {
            LocalServers.send(exchange, 401, "application/json", "{\"error\":\"invalid token\"}");
            return;
        }
        JsonObject response = new JsonObject();
        response.addProperty("accessToken", FirebaseAuth.getInstance().createCustomToken(uid));
        LocalServers.send(exchange, 200, "application/json", response.toString());
    }
}
