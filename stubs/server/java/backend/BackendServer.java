// Backend stand-in: a plain HTTP server for local runs and tests that plays the SDK's backend hosts
// (account, pay and activity server, and the WeChat/QQ open APIs). It is not a real payment or
// account service: state lives in memory and SMS codes are printed on the console.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The server and its route table. A route's key is the request path plus its {@code ct}/{@code ac}
 * query values ({@code /mobile/?ct=sendCode&ac=sendSdkLoginCode}, {@code /?ct=azmember&ac=getMemberInfo},
 * {@code /mobile/login/anyLogin}); keys match case-insensitively, and a key ending in "/" serves every
 * path under it (requests without ct). Each area of the backend is one class registering its routes
 * (see the constructor). Requests run one at a time under the {@link #store} lock.
 */
public class BackendServer {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Computes a reply from a request; throws {@link #refuse} for a refusal. */
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** A request: its path and the query and form fields (UTF-8, first value of a name wins). */
    public static final class Req {
        public final String path;
        public final Map<String, String> params;

        Req(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        /** The trimmed value, "" when absent. */
        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /** A reply: the envelope {"status":200,"msg":…,"data":…} (plus extra top-level keys) or raw bytes. */
    public static final class Reply {
        final JsonObject envelope;
        final String type;
        final byte[] body;

        Reply(JsonObject envelope, String type, byte[] body) {
            this.envelope = envelope;
            this.type = type;
            this.body = body;
        }

        /** Adds a top-level key next to status/msg/data (such as the logins' sdkLoginInfo). */
        public Reply with(String key, Object value) {
            envelope.add(key, GSON.toJsonTree(value));
            return this;
        }
    }

    /** A refusal: answered as the envelope with this status and message. */
    public static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public final Store store = new Store();
    public final Settings settings;
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        settings = new Settings("http://127.0.0.1:" + port());
        route("/img/", this::image);
        route("/page/", this::page);
        route("/agreement.html", this::page);
        new AccountRoutes(this).register();
        new MemberRoutes(this).register();
        new WalletRoutes(this).register();
        new ServiceRoutes(this).register();
        new PayRoutes(this).register();
        new TrackRoutes(this).register();
        new ActivityRoutes(this).register();
        new VersionRoutes(this).register();
        server.createContext("/", this::serve);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("backend stand-in on " + s.settings.baseUrl);
    }

    /** Starts on 127.0.0.1; port 0 takes any free port (see {@link #port()}). */
    public static BackendServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a route under its key (see the class comment). */
    public void route(String key, Route route) {
        routes.put(key.toLowerCase(Locale.ROOT), route);
    }

    public static Reply ok(String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("msg", msg);
        o.add("data", GSON.toJsonTree(data == null ? "" : data));
        return new Reply(o, null, null);
    }

    /** A reply outside the envelope (the WeChat/QQ open APIs, pictures, pages). */
    public static Reply raw(String type, byte[] body) {
        return new Reply(null, type, body);
    }

    public static Reply rawJson(Object value) {
        return raw("application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Refused refuse(int status, String msg) {
        return new Refused(status, msg);
    }

    /** Refuses with status 400 and msg unless ok. */
    public static void require(boolean ok, String msg) {
        if (!ok) throw refuse(400, msg);
    }

    /** True for a positive amount in yuan: up to 7 digits and 2 decimals. */
    static boolean validMoney(String money) {
        return money.matches("\\d{1,7}(\\.\\d{1,2})?") && Double.parseDouble(money) > 0;
    }

    /** data {is_promotion:0}, or {is_promotion:1, data: the float's pictures {icon, image}}. */
    static Reply promotion(Map<String, String> pictures) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_promotion", pictures == null ? 0 : 1);
        if (pictures != null) data.put("data", pictures);
        return ok("success", data);
    }

    /** A UTF-8 HTML page: the head's elements after the charset, and the body. */
    static Reply html(String head, String body) {
        return raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + head
                + "</head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The account whose {@code uid} and {@code token} fields the request carries; otherwise status 201. */
    public Store.Account user(Req r) {
        Store.Account a = store.session(r.get("uid"), r.get("token"));
        if (a == null) throw refuse(201, "登录已过期");
        return a;
    }

    /** MD5 of the UTF-8 bytes, lowercase hex. */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** PNG bytes of an image. */
    static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** /img/NAME.png: a 96x96 picture of one colour worked out from NAME. */
    private Reply image(Req r) {
        String name = r.path.substring("/img/".length());
        byte[] bytes = images.get(name);
        if (bytes == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.9f));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            images.put(name, bytes = png(img));
        }
        return raw("image/png", bytes);
    }

    /** A page of {@link Settings#pages}, wrapped in a small HTML document. */
    private Reply page(Req r) {
        String body = settings.pages.get(r.path);
        if (body == null) throw refuse(404, "unknown path");
        return html("<meta name=\"viewport\" content=\"width=device-width\">", body);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> query = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), query);
            Map<String, String> params = new LinkedHashMap<>(query);
            try (InputStream in = ex.getRequestBody()) {
                parse(new String(readAll(in), StandardCharsets.UTF_8), params);
            }
            Req req = new Req(ex.getRequestURI().getPath(), params);
            Route route = find(req.path, query.get("ct"), query.get("ac"));
            if (route == null) throw refuse(404, "unknown path");
            synchronized (store) {
                reply = route.handle(req);
            }
        } catch (Refused e) {
            reply = status(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = status(500, String.valueOf(e));
        }
        byte[] body = reply.envelope != null ? GSON.toJson(reply.envelope).getBytes(StandardCharsets.UTF_8) : reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.type != null ? reply.type : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Reply status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.addProperty("data", "");
        return new Reply(o, null, null);
    }

    /** The route of the exact key (path and the query's ct/ac), else of the nearest folder key above the path. */
    private Route find(String path, String ct, String ac) {
        String key = path + (ct == null ? "" : "?ct=" + ct + (ac == null ? "" : "&ac=" + ac));
        Route route = routes.get(key.toLowerCase(Locale.ROOT));
        for (int i = path.lastIndexOf('/'); route == null && ct == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
            route = routes.get(path.substring(0, i + 1).toLowerCase(Locale.ROOT));
        }
        return route;
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
