// Stand-in for the app's backend servers (they can't be had here): a small HTTP server on
// 127.0.0.1 (a free port) that serves the endpoints the app's repositories call. Answers are made
// from the request, the data files in stubs/backend/data and the state the routes keep in memory.
// The core is here; each area adds one route class beside HomeRoutes and lists it in ROUTES.
// Start: BackendServer.start() (tests), or `java backend.BackendServer` (prints its address).
// BasicConfig.getServerUrl() (system property "lanvivan.server") points the app at it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendServer {
    /** The system property BasicConfig reads: the base URL of the server the app talks to. */
    public static final String SERVER_PROPERTY = "lanvivan.server";

    /** One area's endpoints. */
    public interface Route {
        void register(BackendServer server);
    }

    /** Answers one endpoint: returns the reply's data, or throws Failure for an error reply. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An error reply: its code goes into code and status, its text into message; data is null. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        private final Headers headers;

        Request(String method, String path, Map<String, String> query, String body, Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** A request header (the app's interceptor sends the device's model, brand, hdid...), or null. */
        public String header(String name) {
            return headers.getFirst(name);
        }

        /** A query parameter that must be there. */
        public String param(String name) throws Failure {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                throw new Failure(400, "missing parameter " + name);
            }
            return value;
        }
    }

    private static final Route[] ROUTES = {new HomeRoutes(), new AdsRoutes(), new GfxRoutes(), new MapRoutes(), new TaskRoutes(), new SignRoutes()};

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Gson gson = new Gson();
    private final File dataDir;
    private HttpServer server;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
        for (Route route : ROUTES) {
            route.register(this);
        }
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** A data file of stubs/backend/data, parsed anew on each call so that edits show at once. */
    public JsonElement data(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
    }

    /** The bytes of a data file of stubs/backend/data (a handler returning them sends them as they are). */
    public byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }

    public Gson gson() {
        return gson;
    }

    private static BackendServer running;

    /**
     * Starts a server on a free port of 127.0.0.1, once, and points the app at it. The app's
     * repositories keep the address they were made with, so the server stays up for the process.
     */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            BackendServer backend = new BackendServer(findDataDir());
            backend.listen(0);
            running = backend;
        }
        System.setProperty(SERVER_PROPERTY, running.url());
        return running;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        int httpStatus = 200;
        Handler handler = handlers.get(exchange.getRequestURI().getPath());
        try {
            if (handler == null) {
                httpStatus = 404;
                throw new Failure(404, "no such endpoint " + exchange.getRequestURI().getPath());
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), readBody(exchange.getRequestBody()), exchange.getRequestHeaders());
            Object data = handler.handle(request);
            if (data instanceof byte[]) {
                // a file of the CDN (images), sent as it is
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, ((byte[]) data).length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write((byte[]) data);
                }
                return;
            }
            reply.put("code", 0);
            reply.put("status", 200);
            reply.put("message", "ok");
            reply.put("data", data);
        } catch (Failure f) {
            reply.put("code", f.code);
            reply.put("status", f.code);
            reply.put("message", f.getMessage());
        } catch (Exception e) {
            httpStatus = 500;
            reply.put("code", 500);
            reply.put("status", 500);
            reply.put("message", String.valueOf(e));
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A repeated parameter counts with its first value.
            query.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** stubs/backend/data of the project: from the working folder or one of its parents. */
    static File findDataDir() {
        String given = System.getProperty("backend.data");
        if (given != null) {
            return new File(given);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/backend/data");
            if (data.isDirectory()) {
                return data;
            }
        }
        throw new IllegalStateException("stubs/backend/data not found from " + System.getProperty("user.dir"));
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(findDataDir());
        backend.listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in at " + backend.url() + " (run the app with -D" + SERVER_PROPERTY + "=" + backend.url() + ")");
    }
}
