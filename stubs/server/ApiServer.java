package server;

/*
 * Stand-in for the app's HTTP JSON API server (the hosts ApiConfigSelector names can't be had).
 * Written from the app's callers (unnamed/*Service.java, ServerResponse, the model classes): it answers
 * every endpoint in the ServerResponse envelope {"status","data","code","detail"}, keeps the seed data of
 * stubs/server/seed.json and what requests change in memory, and computes each answer from them.
 * Runs on 127.0.0.1 with the JDK HttpServer; the app is pointed at it by its api_root_url preference.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class ApiServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String COOKIE = "PMHSID";

    private static ApiServer running;

    final Store store;
    final Map<String, Handler> routes = new HashMap<String, Handler>();
    private HttpServer http;
    private java.util.concurrent.ExecutorService pool;

    /** One endpoint: returns the envelope's data (or an Env / a Page), throws Fail for status 0 or 3. */
    interface Handler {
        Object handle(Req r) throws Fail;
    }

    /** A failure: status "0" with a message for the user (and a business code), or "3" (no user). */
    static class Fail extends Exception {
        final String status;
        final String code;

        Fail(String message) {
            this("0", message, null);
        }

        Fail(String message, String code) {
            this("0", message, code);
        }

        Fail(String status, String message, String code) {
            super(message);
            this.status = status;
            this.code = code;
        }

        static Fail login() {
            return new Fail("3", "Please log in first.", null);
        }
    }

    /** A whole envelope, for answers that carry a code beside the data. */
    static class Env {
        final String status;
        final Object data;
        final String code;

        Env(String status, Object data, String code) {
            this.status = status;
            this.data = data;
            this.code = code;
        }
    }

    /** A non-envelope answer (HTML pages, files, redirects). */
    static class Page {
        int httpStatus = 200;
        String type = "text/html; charset=utf-8";
        byte[] body = new byte[0];
        String location;

        static Page html(String html) {
            Page p = new Page();
            p.body = ("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
            return p;
        }
    }

    ApiServer(Store store) {
        this.store = store;
        SysShop.register(this);
        Orders.register(this);
        Users.register(this);
        CouponPay.register(this);
    }

    void on(String path, Handler h) {
        routes.put(path.toLowerCase(), h);
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with fresh data and returns its port. */
    public static synchronized int start(int port) {
        try {
            if (running != null) stop();
            ApiServer s = new ApiServer(Store.load());
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext("/", s::serve);
            s.pool = Executors.newCachedThreadPool();
            s.http.setExecutor(s.pool);
            s.http.start();
            running = s;
            int p = s.http.getAddress().getPort();
            System.out.println("[server] listening on http://127.0.0.1:" + p + "/");
            return p;
        } catch (IOException e) {
            throw new IllegalStateException("server start failed: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** The last verify code made for the mobile (tests read it here; no SMS can be sent). */
    public static String verifyCode(String mobile) {
        ApiServer s = running;
        if (s == null) return null;
        synchronized (s.store) {
            Store.Code c = s.store.codes.get(mobile);
            return c == null ? null : c.code;
        }
    }

    /** Port: the argument, else the system property pmh.server.port, else 8099. Runs until killed. */
    public static void main(String[] args) {
        start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("pmh.server.port", "8099")));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = Req.parse(ex);
            String[] seg = ex.getRequestURI().getPath().replaceAll("/+$", "").split("/");
            String key = seg.length >= 2 ? (seg[seg.length - 2] + "/" + seg[seg.length - 1]).toLowerCase() : "";
            r.area = seg.length >= 2 ? seg[seg.length - 2] : "";
            r.action = seg.length >= 1 ? seg[seg.length - 1] : "";
            Handler h = routes.get(key);
            if (h == null && ex.getRequestURI().getPath().toLowerCase().contains("/common/log/")) h = routes.get("log/*");
            if (h == null && seg.length >= 2 && ("img".equalsIgnoreCase(seg[1]) || "files".equalsIgnoreCase(r.area))) h = routes.get("files/*");
            Object out;
            if (h == null) {
                out = new Env("0", "Unknown request: " + ex.getRequestURI().getPath(), "404");
            } else {
                try {
                    synchronized (store) {
                        out = h.handle(r);
                    }
                    if (!(out instanceof Env) && !(out instanceof Page)) out = new Env("1", out == null ? "" : out, null);
                } catch (Fail f) {
                    out = new Env(f.status, f.getMessage(), f.code);
                }
            }
            System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + r.params.keySet()
                    + (out instanceof Env ? " -> " + ((Env) out).status : ""));
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            if (out instanceof Page) {
                Page p = (Page) out;
                if (p.location != null) ex.getResponseHeaders().add("Location", p.location);
                ex.getResponseHeaders().add("Content-Type", p.type);
                send(ex, p.httpStatus, p.body);
            } else {
                Env e = (Env) out;
                JsonObject env = new JsonObject();
                env.addProperty("status", e.status);
                env.add("data", GSON.toJsonTree(e.data));
                if (e.code != null) env.addProperty("code", e.code);
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                send(ex, 200, GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject env = new JsonObject();
            env.addProperty("status", "0");
            env.addProperty("data", "Server error: " + e);
            send(ex, 200, GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }

    /** One request: query, urlencoded, multipart and JSON parameters, the Data JSON, files and the session cookie. */
    static class Req {
        String method;
        String area;
        String action;
        String host;
        String sessionId;
        String setCookie;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        JsonObject data = new JsonObject();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.host = ex.getRequestHeaders().getFirst("Host");
            if (r.host == null) r.host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            form(r.params, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.toLowerCase().startsWith("multipart/")) {
                r.multipart(body, type);
            } else if (type.toLowerCase().contains("json") || text.trim().startsWith("{")) {
                r.jsonData(text);
            } else {
                form(r.params, text);
            }
            if (r.params.containsKey("Data")) r.jsonData(r.params.get("Data"));
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE)) r.sessionId = kv[1];
                }
            }
            return r;
        }

        private void jsonData(String text) {
            try {
                JsonElement e = JsonParser.parseString(text.trim());
                if (e.isJsonObject()) data = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON: left to the endpoint as a plain parameter
            }
        }

        private static void form(Map<String, String> into, String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                try {
                    into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (IOException | IllegalArgumentException e) {
                    into.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
        }

        private void multipart(byte[] body, String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String head = part.substring(0, sep);
                String content = part.substring(sep + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) files.put(name.group(1), bytes);
                else params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }

        /** A parameter from the form, query or Data JSON; the name matched exactly, else ignoring case. */
        String p(String name) {
            String v = params.get(name);
            if (v == null && data.has(name) && !data.get(name).isJsonNull()) {
                JsonElement e = data.get(name);
                v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (v == null) {
                for (Map.Entry<String, String> en : params.entrySet()) {
                    if (en.getKey().equalsIgnoreCase(name)) return en.getValue().trim();
                }
                for (String k : data.keySet()) {
                    if (k.equalsIgnoreCase(name) && data.get(k).isJsonPrimitive()) return data.get(k).getAsString().trim();
                }
            }
            return v == null ? "" : v.trim();
        }

        int i(String name, int def) {
            try {
                return (int) Double.parseDouble(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String name) {
            try {
                return Double.parseDouble(p(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** An absolute URL on this server for a path relative to its root (values that are already URLs stay). */
        String url(String path) {
            if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
            return "http://" + host + "/" + path;
        }
    }
}
