// Stand-in for the booking backend: a small working replacement of the company's server on 127.0.0.1 (port 8765, or
// -Dbackend.port / the first argument). Serves the REST API (/api/, see Api), the SignalR hub (/bookinghub, see Hub),
// the Places web calls (/maps/api/), images and uploads, the privacy page, a Vipps landing page, a tracking page,
// and a control (/control/) through which tests and a person play the dispatch centre and the driver.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static backend.Store.dbl;
import static backend.Store.integer;
import static backend.Store.str;

public final class BackendServer {
    public static final int DEFAULT_PORT = 8765;

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final boolean verbose;
    /** An API path (lower case) whose next call answers 500, as a server error; set by the control's "fail". */
    private String failing;

    private BackendServer(boolean verbose) { this.verbose = verbose; }

    /** Starts the backend alone: {@code java -cp <classes>:<gson.jar> backend.BackendServer [port]}. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : port();
        start(port, true);
        System.out.println("Booking backend stand-in on http://127.0.0.1:" + port + "/ (API /api/, hub /bookinghub, control /control/)");
    }

    /** Starts the backend in this JVM unless something already answers on its port (tests call this). */
    public static synchronized void ensureRunning() {
        int port = port();
        if (answers(port)) return;
        try {
            start(port, false);
        } catch (BindException e) {
            // another class loader started it meanwhile
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend on port " + port, e);
        }
    }

    static int port() { return Integer.getInteger("backend.port", DEFAULT_PORT); }

    static boolean answers(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void start(int port, boolean verbose) throws IOException {
        ServerSocket front = new ServerSocket();
        front.bind(new InetSocketAddress("127.0.0.1", port), 50);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        BackendServer b = new BackendServer(verbose);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        server.setExecutor(pool);
        server.createContext("/", b::exchange);
        Thread starter = new Thread(server::start);          // its dispatcher thread inherits daemon: tests may end
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int inner = server.getAddress().getPort();
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> relay(client, inner, pool));
                } catch (IOException e) {
                    return;
                }
            }
        }, "backend-accept");
        acceptor.setDaemon(!verbose);
        acceptor.start();
    }

    /**
     * The JDK server refuses header names that end in a space (the app sends "DateTimeWithOffset ") and writes
     * names as "Refreshtoken": every connection passes through here, which trims the request's header names,
     * spells the token headers of the answer as the app reads them, and runs one exchange per connection.
     */
    private static void relay(Socket client, int inner, ExecutorService pool) {
        try (Socket c = client; Socket s = new Socket("127.0.0.1", inner)) {
            InputStream in = c.getInputStream(), back = s.getInputStream();
            String request = head(in);
            if (request == null) return;
            OutputStream toInner = s.getOutputStream();
            toInner.write(rewrite(request, "Connection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            toInner.flush();
            pool.execute(() -> pipe(in, toInner));
            String answer = head(back);
            if (answer == null) return;
            c.getOutputStream().write(rewrite(answer, "Connection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            pipe(back, c.getOutputStream());
        } catch (IOException e) {
            // the client or the server went away
        }
    }

    private static final List<String> NAMES = Arrays.asList("Authorization", "RefreshToken", "TokenId", "Content-Type", "Content-Length");

    /** The head of an HTTP message, up to and including the blank line; null at the end of the stream. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int last = 0, b; last != 0x0d0a0d0a; last = (last << 8) | b) {
            if ((b = in.read()) < 0) return null;
            head.write(b);
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    private static String rewrite(String head, String extra) {
        String[] lines = head.split("\r\n");
        StringBuilder out = new StringBuilder(lines[0]).append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            int k = lines[i].indexOf(':');
            String name = k > 0 ? lines[i].substring(0, k).trim() : "";
            for (String n : NAMES) if (n.equalsIgnoreCase(name)) name = n;
            if (!name.isEmpty() && !name.equalsIgnoreCase("Connection")) out.append(name).append(lines[i].substring(k)).append("\r\n");
        }
        return out.append(extra).append("\r\n").toString();
    }

    private static void pipe(InputStream from, OutputStream to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) >= 0; ) {
                to.write(buf, 0, n);
                to.flush();
            }
        } catch (IOException e) {
            // closed
        }
    }

    // ---------------------------------------------------------------- request and response

    static final class Req {
        final String method, path;
        final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Headers headers;
        final byte[] raw;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath();
            headers = ex.getRequestHeaders();
            raw = ex.getRequestBody().readAllBytes();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null)
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                    else if (!pair.isEmpty()) query.put(decode(pair), "");
                }
        }

        String q(String k) { return query.get(k); }
        String header(String k) { return headers.getFirst(k); }
        String body() { return new String(raw, StandardCharsets.UTF_8); }

        JsonObject json() {
            try {
                JsonElement e = Store.GSON.fromJson(body(), JsonElement.class);
                return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** http://host:port/ as the caller reached this server. */
        String base() { return "http://" + (header("Host") != null ? header("Host") : "127.0.0.1:" + port()) + "/"; }

        static String decode(String s) {
            try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
        }
    }

    static final class Res {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }

        static Res json(int status, Object body) {
            String text = body instanceof String ? (String) body : Store.GSON.toJson(body instanceof JsonElement ? body : Store.GSON.toJsonTree(body));
            return new Res(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Res text(int status, String body) { return new Res(status, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8"); }
        static Res html(String body) { return new Res(200, body.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"); }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Req r = new Req(ex);
            res = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, Api.msg(e.toString()));
        }
        if (verbose) System.out.println(res.status + " " + line);
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean empty = res.status == 204 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
        ex.close();
    }

    private Res route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/bookinghub")) return store.hub.handle(r);
        synchronized (store) {
            if (p.startsWith("/api/") && p.toLowerCase(Locale.ROOT).equals("/api/" + failing)) {
                failing = null;
                return Res.json(500, Api.msg("An error has occurred."));
            }
            if (p.startsWith("/api/")) return api.handle(r);
            if (p.startsWith("/maps/api/")) return places(r, p.substring("/maps/api/".length()));
            if (p.startsWith("/control/")) return control(r, p.substring("/control/".length()));
            if (p.startsWith("/images/")) return image(p);
            if (p.startsWith("/uploads/") && store.uploads.containsKey(p.substring(1)))
                return new Res(200, store.uploads.get(p.substring(1)), "image/jpeg");
            if (p.equals("/privacy")) return Res.html("<html><body><h1>Privacy policy</h1><p>We keep your name, phone number, "
                    + "e-mail, trips and payment cards only to run your bookings. Card details are held by our payment "
                    + "provider (Stripe). Ask support to see or delete your data.</p></body></html>");
            if (p.equals("/vipps")) return vipps(r);
            if (p.equals("/ai/verifyvoice")) return api.voice(r);
            if (p.startsWith("/track/")) {
                Store.Order o = store.orders.get(integer(p.substring("/track/".length())));
                return o == null ? Res.text(404, "No such trip") : Res.html("<html><body><h1>Trip " + o.id() + "</h1><p>Status: "
                        + o.status() + "</p><p>Driver: " + str(o.json, "DriverName") + "</p><p>Vehicle position: "
                        + str(o.json, "ITFVehicleLocationLatitude") + ", " + str(o.json, "ITFVehicleLocationLongitude") + "</p></body></html>");
            }
            if (p.equals("/")) return Res.text(200, "Booking backend stand-in. API under /api/, control under /control/.");
            return Res.text(404, "Not found");
        }
    }

    // ---------------------------------------------------------------- control (dispatch centre, driver, read-backs)

    private Res control(Req r, String what) {
        Store.Customer c = r.q("customerId") != null ? store.customer(integer(r.q("customerId")))
                : r.q("phone") != null ? store.byPhone(r.q("phone")) : null;
        Store.Order o = store.orders.get(integer(r.q("orderId")));
        JsonObject out = new JsonObject();
        switch (what) {
            case "reset":
                store.reset();
                failing = null;
                return Res.json(200, Api.msg("reset"));
            case "code":
                if (c == null) return Res.json(404, Api.msg("no such customer"));
                return Res.json(200, code(c));
            case "token": {                                      // sign a customer in without the SMS round trip
                if (c == null) return Res.json(404, Api.msg("no such customer"));
                Store.Token t = store.issueToken(c, null);
                out.add("customer", c.json);
                out.addProperty("Authorization", t.access);
                out.addProperty("RefreshToken", t.refresh);
                out.addProperty("TokenId", t.tokenId);
                return Res.json(200, out);
            }
            case "block":
                if (c == null) return Res.json(404, Api.msg("no such customer"));
                c.json.addProperty("Status", "false".equals(r.q("blocked")) ? 1 : 2);
                return Res.json(200, c.json);
            case "expireToken":
                if (c == null) return Res.json(404, Api.msg("no such customer"));
                store.expireTokens(c.id());
                return Res.json(200, Api.msg("expired"));
            case "status": {
                if (o == null) return Res.json(404, Api.msg("no such order"));
                if (!Store.STATUSES.contains(r.q("status"))) return Res.json(400, Api.msg("status must be one of " + Store.STATUSES));
                store.setStatus(o, r.q("status"));
                // The dispatcher rejects a dispatched order with the reason its trip was wasted.
                if (r.q("wastedTripReasonId") != null) o.json.addProperty("WastedTripReasonId", Integer.parseInt(r.q("wastedTripReasonId")));
                store.hub.push(o);
                return Res.json(200, o.json);
            }
            case "vehicle":
                if (o == null || r.q("lat") == null || r.q("lng") == null) return Res.json(400, Api.msg("orderId, lat and lng are needed"));
                store.moveVehicle(o, Double.parseDouble(r.q("lat")), Double.parseDouble(r.q("lng")));
                store.hub.push(o);
                return Res.json(200, o.json);
            case "fail":                                         // the next call to this API path fails, e.g. fail?path=Orders
                failing = r.q("path") == null ? null : r.q("path").toLowerCase(Locale.ROOT);
                return Res.json(200, Api.msg("failing " + failing));
            case "wallet":
                if (c == null || r.q("amount") == null) return Res.json(400, Api.msg("customerId and amount are needed"));
                store.addWallet(c, Double.parseDouble(r.q("amount")), r.q("name") == null ? "Adjustment" : r.q("name"));
                return Res.json(200, store.state(c));
            case "outstanding":
                if (c == null || r.q("amount") == null) return Res.json(400, Api.msg("customerId and amount are needed"));
                c.outstanding = Double.parseDouble(r.q("amount"));
                return Res.json(200, store.state(c));
            case "state": {
                if (c != null) return Res.json(200, store.state(c));
                if (o != null) return Res.json(200, store.orderState(o));
                JsonArray cs = new JsonArray();
                for (Store.Customer each : store.customers.values()) cs.add(code(each));
                out.add("customers", cs);
                JsonArray os = new JsonArray();
                for (Store.Order each : store.orders.values()) os.add(store.orderState(each));
                out.add("orders", os);
                out.add("vehicles", Store.GSON.toJsonTree(store.vehicles.values()));
                out.add("events", Store.GSON.toJsonTree(store.events));
                out.add("notificationClicks", Store.GSON.toJsonTree(store.notificationClicks));
                out.add("acknowledgements", Store.GSON.toJsonTree(store.hub.acks));
                out.add("connections", store.hub.connections());
                return Res.json(200, out);
            }
            default:
                return Res.json(404, Api.msg("control calls: reset, code, token, block, expireToken, status, vehicle, "
                        + "fail, wallet, outstanding, state"));
        }
    }

    private static JsonObject code(Store.Customer c) {
        JsonObject j = new JsonObject();
        j.addProperty("customerId", c.id());
        j.addProperty("phone", str(c.json, "MobileNumber"));
        j.addProperty("code", c.code);
        j.add("Status", c.json.get("Status"));
        return j;
    }

    // ---------------------------------------------------------------- Places web calls (Google's paths and shapes)

    private Res places(Req r, String call) {
        JsonObject out = new JsonObject();
        switch (call) {
            case "place/autocomplete/json": {
                JsonArray predictions = new JsonArray();
                for (JsonObject a : store.search(r.q("input"))) {
                    if (predictions.size() == 5) break;
                    JsonObject p = new JsonObject(), f = new JsonObject();
                    p.addProperty("description", Store.formatted(a) + ", Norway");
                    p.addProperty("place_id", str(a, "PlaceId"));
                    f.addProperty("main_text", Store.street(a));
                    f.addProperty("secondary_text", str(a, "PostalNo") + " " + str(a, "City") + ", Norway");
                    p.add("structured_formatting", f);
                    predictions.add(p);
                }
                return placesAnswer("predictions", predictions);
            }
            case "place/details/json": {
                JsonObject a = store.address(r.q("placeid") != null ? r.q("placeid") : r.q("place_id"));
                if (a == null) {
                    out.addProperty("status", "NOT_FOUND");
                    return Res.json(200, out);
                }
                out.addProperty("status", "OK");
                out.add("result", place(a));
                return Res.json(200, out);
            }
            case "geocode/json": {
                JsonArray results = new JsonArray();
                if (r.q("latlng") != null) {
                    String[] ll = r.q("latlng").split(",");
                    JsonObject a = store.nearest(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
                    if (a != null) results.add(place(a));
                } else {
                    for (JsonObject a : store.search(r.q("address"))) results.add(place(a));
                }
                return placesAnswer("results", results);
            }
            case "directions/json": {
                String[] from = r.q("origin").split(","), to = r.q("destination").split(",");
                double lat1 = Double.parseDouble(from[0].trim()), lng1 = Double.parseDouble(from[1].trim());
                double lat2 = Double.parseDouble(to[0].trim()), lng2 = Double.parseDouble(to[1].trim());
                double[] route = store.route(lat1, lng1, lat2, lng2);
                JsonObject leg = new JsonObject(), dist = new JsonObject(), dur = new JsonObject(), poly = new JsonObject(), routeJ = new JsonObject();
                dist.addProperty("value", Math.round(route[0] * 1000));
                dist.addProperty("text", String.format(Locale.ROOT, "%.1f km", route[0]));
                dur.addProperty("value", Math.round(route[1] * 60));
                dur.addProperty("text", (int) route[1] + (route[1] == 1 ? " min" : " mins"));
                leg.add("distance", dist);
                leg.add("duration", dur);
                leg.add("start_location", latLng(lat1, lng1));
                leg.add("end_location", latLng(lat2, lng2));
                JsonArray legs = new JsonArray();
                legs.add(leg);
                // Unlike Google's Directions service, whose overview polyline follows the roads,
                // this stub draws a straight line from origin to destination. It encodes nine
                // evenly spaced points, the two ends included, at fractions 0, 1/8, and so on up
                // to 1 of the way along.
                double[][] points = new double[9][];
                for (int i = 0; i < points.length; i++) {
                    double f = i / (double) (points.length - 1);
                    points[i] = new double[]{lat1 + (lat2 - lat1) * f, lng1 + (lng2 - lng1) * f};
                }
                poly.addProperty("points", polyline(points));
                routeJ.add("overview_polyline", poly);
                routeJ.add("legs", legs);
                JsonArray routes = new JsonArray();
                routes.add(routeJ);
                return placesAnswer("routes", routes);
            }
            default:
                out.addProperty("status", "INVALID_REQUEST");
                return Res.json(404, out);
        }
    }

    private static Res placesAnswer(String key, JsonArray list) {
        JsonObject out = new JsonObject();
        out.addProperty("status", list.size() == 0 ? "ZERO_RESULTS" : "OK");
        out.add(key, list);
        return Res.json(200, out);
    }

    private static JsonObject place(JsonObject a) {
        JsonObject p = new JsonObject(), geometry = new JsonObject();
        p.addProperty("place_id", str(a, "PlaceId"));
        p.addProperty("name", Store.street(a));
        p.addProperty("formatted_address", Store.formatted(a) + ", Norway");
        geometry.add("location", latLng(a.get("Lat").getAsDouble(), a.get("Lng").getAsDouble()));
        p.add("geometry", geometry);
        JsonArray comps = new JsonArray();
        String[][] parts = {{str(a, "StreetNo"), "street_number"}, {str(a, "Street"), "route"}, {str(a, "PostalNo"), "postal_code"},
                {str(a, "City"), "locality", "political"}, {"Norway", "country", "political"}};
        for (String[] part : parts) {
            if (part[0] == null) continue;
            JsonObject comp = new JsonObject();
            comp.addProperty("long_name", part[0]);
            comp.addProperty("short_name", part[1].equals("country") ? "NO" : part[0]);
            JsonArray types = new JsonArray();
            for (String t : Arrays.copyOfRange(part, 1, part.length)) types.add(t);
            comp.add("types", types);
            comps.add(comp);
        }
        p.add("address_components", comps);
        return p;
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /** Google's encoded polyline format. */
    static String polyline(double[][] points) {
        StringBuilder b = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] pt : points) {
            long lat = Math.round(pt[0] * 1e5), lng = Math.round(pt[1] * 1e5);
            for (long d : new long[]{lat - lastLat, lng - lastLng}) {
                long v = d < 0 ? ~(d << 1) : d << 1;
                while (v >= 0x20) {
                    b.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                b.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- pages and files

    /**
     * Stand-in for the Vipps app's page. The Vipps app and its payment are not rebuilt: it offers no approval, only the
     * way back to the app's fallback link as cancelled (status 202).
     */
    private Res vipps(Req r) {
        Store.Order o = store.orders.get(integer(r.q("orderId")));
        if (o == null) return Res.text(404, "No such payment");
        String back = store.settings.get("VippsReturnUrl").getAsString() + "?transactionId=" + o.transactionId + "&orderID=" + o.id();
        return Res.html("<html><body><h1>Vipps</h1><p>Pay NOK " + dbl(o.json, "Price") + " for trip " + o.id() + "</p>"
                + "<p><a href=\"" + back + "&status=202\">Cancel</a></p></body></html>");
    }

    private final Map<String, byte[]> images = new HashMap<>();

    /** Any /images/NAME.png: a small generated icon, coloured by its name. */
    private Res image(String path) throws IOException {
        byte[] png = images.get(path);
        if (png == null) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
            Color color = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, path.contains("selected") ? 0.6f : 0.9f));
            for (int x = 4; x < 44; x++) for (int y = 12; y < 36; y++) img.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(path, png = out.toByteArray());
        }
        return new Res(200, png, "image/png");
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) return parts;
        byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, boundary, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
