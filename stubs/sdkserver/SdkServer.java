/*
 * Stand-in for the SDK's own HTTP server, which can't be had here: a small working replacement on a
 * loopback port (the one the manifest's com.wa.sdk.HTTP_BASE_URL names). Form POSTs are checked against
 * their osign with the same app key as the manifest; each area's endpoints (the *Endpoints classes beside
 * this file) keep their state in memory and answer from it. A code a real server would mail or text is
 * written to this server's log, where a user or a test reads it.
 */
package sdkserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {

    /** The manifest's port; a build for another port says so with -Dsdkserver.port. */
    public static final int PORT = Integer.getInteger("sdkserver.port", 18080);
    public static final String APP_ID = "wormobile";
    public static final String APP_KEY = "wormobile-app-key";

    /** One endpoint: answers a request with the JSON body to send back. */
    public interface Endpoint {
        JsonObject handle(Request request) throws Exception;
    }

    private static SdkServer instance;

    private final HttpServer httpServer;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Every request received, in order: path and the form or JSON it carried. */
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private SdkServer(HttpServer httpServer) throws IOException {
        this.httpServer = httpServer;
        httpServer.createContext("/", this::serve);
        // modules: each area registers its endpoints here
        CoreEndpoints.register(this);
        TrackEndpoints.register(this);
        PayEndpoints.register(this);
        PushEndpoints.register(this);
        UserEndpoints.register(this);
        AccountEndpoints.register(this);
        DeletionEndpoints.register(this);
        SocialEndpoints.register(this);
    }

    /** Starts the server on loopback (waiting while another run holds the port) or returns the running one. */
    public static synchronized SdkServer start() throws IOException, InterruptedException {
        if (instance != null) return instance;
        long deadline = System.currentTimeMillis() + 180_000;
        while (true) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                instance = new SdkServer(server);
                server.start();
                return instance;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(500);
            }
        }
    }

    public static synchronized SdkServer get() {
        return instance;
    }

    /** Stops the server; the state of its endpoints goes with it. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.httpServer.stop(0);
            instance = null;
        }
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[sdkserver] " + line);
    }

    public List<String> getLog() {
        return new ArrayList<>(log);
    }

    /** The last line of the log that contains the given text, or null. */
    public String lastLog(String contains) {
        List<String> lines = getLog();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains(contains)) return lines.get(i);
        }
        return null;
    }

    public int getRequestCount() {
        return requests.size();
    }

    public List<Request> getRequests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) found.add(request);
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int status = 200;
        Request request = null;
        try {
            request = new Request(exchange.getRequestURI().getPath(), readAll(exchange.getRequestBody()),
                    exchange.getRequestURI().getRawQuery());
            Endpoint endpoint = routes.get(request.path);
            if (endpoint == null) {
                status = 404;
                answer = reply(404, "no such endpoint: " + request.path);
            } else {
                answer = endpoint.handle(request);
            }
        } catch (Exception e) {
            status = 500;
            answer = reply(500, String.valueOf(e));
        }
        // listed once handled, so whoever waits for a request also sees what it changed
        if (request != null) requests.add(request);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** A reply {"code":code,"msg":msg}; endpoints add their data to it. */
    public static JsonObject reply(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return json;
    }

    /** Null when the request names this app and its osign is the MD5 of signParts (see signedBy), else the refusal. */
    public static JsonObject check(Request request, String... signParts) {
        if (!APP_ID.equals(request.get("appId"))) return reply(4002, "unknown app");
        if (!request.signedBy(signParts)) return reply(4001, "invalid sign");
        return null;
    }

    /** The string value of a JSON field, or "" when it is missing or null. */
    public static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A received request: a form POST (fields) or a JSON POST (json). */
    public static class Request {
        public final String path;
        public final String body;
        public final Map<String, String> fields = new HashMap<>();

        Request(String path, String body, String query) throws Exception {
            this.path = path;
            this.body = body;
            parseForm(query);
            if (!body.trim().startsWith("{")) parseForm(body);
        }

        private void parseForm(String form) throws Exception {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String get(String key) {
            String value = fields.get(key);
            return value == null ? "" : value;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        /**
         * True when the form's osign is the MD5 of the given parts joined with no separator. A part is
         * a field name, or a literal written as "=text" (use APP_KEY_PART for the app key).
         */
        public boolean signedBy(String... parts) {
            StringBuilder text = new StringBuilder();
            for (String part : parts) {
                text.append(part.startsWith("=") ? part.substring(1) : get(part));
            }
            return md5(text.toString()).equalsIgnoreCase(get("osign"));
        }
    }

    public static final String APP_KEY_PART = "=" + APP_KEY;
}
