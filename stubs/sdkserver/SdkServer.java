/*
 * Stand-in for the SDK's own server, which cannot be had here: a small HTTP server on 127.0.0.1
 * (the address the manifest's com.wa.sdk.HTTP_BASE_URL names). Requests are form posts under
 * /sdkapi; each answer is JSON {code, msg, data} computed by a route from its in-memory state and
 * the request, or a plain HTML page a route put up (help, notices). The osign of a request is
 * checked as the SDK computes it: MD5 of app id, app key, the common fields and the route's signed
 * fields, in order. It counts the requests it is answering (the host waits for them).
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SdkServer {
    public static final int PORT = 18765;
    private static final String[] COMMON_SIGNED = {"clientId", "sdkVer", "sdkType", "os", "runPlatform", "gamePlatform"};
    private static SdkServer instance;

    public interface Route {
        JSONObject handle(Map<String, String> params) throws Exception;
    }

    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, String[]> signedFields = new ConcurrentHashMap<>();
    /** path -> a plain HTML page served there */
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private final HttpServer http;

    private SdkServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/sdkapi", this::serve);
        http.start();
    }

    public static synchronized SdkServer start(String appId, String appKey) {
        if (instance == null) {
            try {
                instance = new SdkServer();
            } catch (Exception e) {
                throw new IllegalStateException("sdk server stand-in cannot start", e);
            }
            CoreRoutes.register(instance);
            TrackRoutes.register(instance);
            UserRoutes.register(instance);
            AccountRoutes.register(instance);
            PayRoutes.register(instance);
            CscRoutes.register(instance);
        }
        instance.appKeys.put(appId, appKey);
        return instance;
    }

    public static SdkServer get() {
        return instance;
    }

    public void route(String path, String[] signed, Route route) {
        routes.put(path, route);
        if (signed != null) {
            signedFields.put(path, signed);
        }
    }

    /** Serves html at path (under /sdkapi). */
    public void page(String path, String html) {
        pages.put(path, html);
    }

    /** The number of requests being answered now. */
    public int inFlight() {
        return inFlight.get();
    }

    public static JSONObject ok(JSONObject data) {
        JSONObject res = error(200, "success");
        try {
            res.putOpt("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return res;
    }

    public static JSONObject error(int code, String msg) {
        JSONObject res = new JSONObject();
        try {
            res.put("code", code);
            res.put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return res;
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws Exception {
        Route route = routes.get(path);
        if (route == null) {
            return error(404, "no such api: " + path);
        }
        String[] signed = signedFields.get(path);
        if (signed != null) {
            String appKey = appKeys.get(String.valueOf(params.get("appId")));
            if (appKey == null) {
                return error(4010, "app id invalid");
            }
            StringBuilder text = new StringBuilder(params.get("appId")).append(appKey);
            for (String field : COMMON_SIGNED) {
                text.append(params.get(field));
            }
            for (String field : signed) {
                text.append(params.get(field));
            }
            if (!md5(text.toString()).equals(params.get("osign"))) {
                return error(4011, "sign error");
            }
        }
        return route.handle(params);
    }

    /**
     * A failure inside a route comes back as a JSON answer with code 500. A failure while reading
     * the request or sending the reply closes the exchange with no answer. In both cases the
     * finally block lowers inFlight again.
     */
    private void serve(HttpExchange exchange) {
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath().substring("/sdkapi".length());
            if (pages.containsKey(path)) {
                send(exchange, "text/html; charset=utf-8", pages.get(path));
                return;
            }
            String query = exchange.getRequestURI().getRawQuery();
            String body = read(exchange.getRequestBody());
            Map<String, String> params = parse(query);
            params.putAll(parse(body));
            JSONObject res;
            try {
                res = answer(path, params);
            } catch (Exception e) {
                res = error(500, "server error: " + e);
            }
            send(exchange, "application/json; charset=utf-8", res.toString());
        } catch (Exception e) {
            exchange.close();
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private static void send(HttpExchange exchange, String type, String body) throws Exception {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
