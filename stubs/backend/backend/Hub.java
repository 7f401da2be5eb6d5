// Stand-in for the booking backend: its SignalR hub at /bookinghub, as far as the SignalR Java client 5.0.4 needs it:
// negotiate (version 1, LongPolling only), the long-polling transport and the JSON hub protocol (handshake, ping,
// invocations). Pushes "BookingStatus" (the order's OrderStatus JSON with a fresh guid) to the order's customer
// and answers the client's "AcknowledgeSignalR"(guid) with a completion.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class Hub {
    static final char RS = '\u001e';
    static final String CLOSE = "\u0000close";

    static final class Conn {
        final String id = UUID.randomUUID().toString(), token = UUID.randomUUID().toString();
        String accessToken, deviceToken;
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        volatile boolean polled, handshaken, closed;
        volatile Instant seen = Instant.now();
    }

    final Store store;
    final Map<String, Conn> conns = new ConcurrentHashMap<>();          // by connection token (the "id" parameter)
    final List<JsonObject> acks = new CopyOnWriteArrayList<>();
    final Map<String, JsonObject> sent = new ConcurrentHashMap<>();     // guid -> what was pushed

    Hub(Store store) { this.store = store; }

    BackendServer.Res handle(BackendServer.Req r) throws InterruptedException {
        conns.values().removeIf(c -> c.closed || c.seen.isBefore(Instant.now().minusSeconds(120)));
        if (r.path.endsWith("/negotiate")) {
            Conn c = new Conn();
            c.accessToken = Store.bare(r.header("Authorization"));
            c.deviceToken = r.q("devicetoken");
            conns.put(c.token, c);
            JsonObject n = new JsonObject(), t = new JsonObject();
            n.addProperty("connectionId", c.id);
            n.addProperty("connectionToken", c.token);
            n.addProperty("negotiateVersion", 1);
            t.addProperty("transport", "LongPolling");
            JsonArray formats = new JsonArray();
            formats.add("Text");
            t.add("transferFormats", formats);
            JsonArray transports = new JsonArray();
            transports.add(t);
            n.add("availableTransports", transports);
            return BackendServer.Res.json(200, n);
        }
        Conn c = conns.get(r.q("id") == null ? "" : r.q("id"));
        if (c == null) return BackendServer.Res.text(404, "No Connection with that ID");
        c.seen = Instant.now();
        switch (r.method) {
            case "GET": {
                if (!c.polled) {                        // the transport's first poll only opens the connection
                    c.polled = true;
                    return BackendServer.Res.text(200, "");
                }
                String first = c.queue.poll(5, TimeUnit.SECONDS);
                c.seen = Instant.now();
                if (first == null) return BackendServer.Res.text(200, c.handshaken ? "{\"type\":6}" + RS : "");
                StringBuilder b = new StringBuilder();
                for (String m = first; m != null; m = c.queue.poll()) {
                    if (m.equals(CLOSE)) return BackendServer.Res.text(204, "");
                    b.append(m);
                }
                return BackendServer.Res.text(200, b.toString());
            }
            case "POST":
                for (String frame : r.body().split(String.valueOf(RS))) if (!frame.trim().isEmpty()) receive(c, frame);
                return BackendServer.Res.text(200, "");
            case "DELETE":
                c.closed = true;
                c.queue.add(CLOSE);
                return BackendServer.Res.text(202, "");
            default:
                return BackendServer.Res.text(405, "");
        }
    }

    private void receive(Conn c, String frame) {
        JsonObject m = Store.GSON.fromJson(frame, JsonObject.class);
        if (m.has("protocol")) {                        // handshake request
            c.handshaken = true;
            c.queue.add("json".equals(Store.str(m, "protocol")) ? "{}" + RS : "{\"error\":\"Only the json protocol is supported\"}" + RS);
            return;
        }
        int type = m.has("type") ? m.get("type").getAsInt() : 0;
        if (type == 7) { c.closed = true; c.queue.add(CLOSE); return; }
        if (type != 1) return;                          // pings (6) and anything else need no answer
        String target = Store.str(m, "target");
        JsonArray args = m.has("arguments") ? m.getAsJsonArray("arguments") : new JsonArray();
        JsonObject done = new JsonObject();
        done.addProperty("type", 3);
        done.addProperty("invocationId", Store.str(m, "invocationId"));
        if ("AcknowledgeSignalR".equals(target)) {
            String guid = args.size() > 0 ? args.get(0).getAsString() : null;
            JsonObject ack = new JsonObject();
            ack.addProperty("guid", guid);
            JsonObject what = guid == null ? null : sent.get(guid);
            if (what != null) for (Map.Entry<String, JsonElement> e : what.entrySet()) ack.add(e.getKey(), e.getValue());
            ack.addProperty("connectionId", c.id);
            ack.addProperty("time", Store.now());
            acks.add(ack);
            done.addProperty("result", "Acknowledged " + guid);
        } else {
            done.addProperty("error", "Unknown hub method " + target);
        }
        if (m.has("invocationId")) c.queue.add(done + String.valueOf(RS));
    }

    /** Pushes the order's status to every connection of its customer (by access token or device token). */
    void push(Store.Order o) {
        String guid = UUID.randomUUID().toString();
        JsonObject status = o.json.deepCopy();
        status.addProperty("guid", guid);
        JsonObject what = new JsonObject();
        what.addProperty("OrderId", o.id());
        what.addProperty("CustomerId", o.customerId());
        what.addProperty("ITFStatus", o.status());
        sent.put(guid, what);
        JsonObject msg = new JsonObject();
        msg.addProperty("type", 1);
        msg.addProperty("target", "BookingStatus");
        JsonArray args = new JsonArray();
        args.add(status.toString());
        msg.add("arguments", args);
        Store.Customer customer = store.customer(o.customerId());
        for (Conn c : conns.values()) {
            Store.Token t = c.accessToken == null ? null : store.tokens.get(c.accessToken);
            boolean mine = (t != null && t.customerId == o.customerId())
                    || (c.deviceToken != null && !c.deviceToken.isEmpty()
                        && (c.deviceToken.equals(Store.str(o.json, "DeviceToken")) || (customer != null && c.deviceToken.equals(customer.deviceToken))));
            if (mine && !c.closed) c.queue.add(msg + String.valueOf(RS));
        }
    }

    JsonArray connections() {
        JsonArray a = new JsonArray();
        for (Conn c : conns.values()) {
            if (c.closed) continue;
            JsonObject j = new JsonObject();
            j.addProperty("connectionId", c.id);
            j.addProperty("deviceToken", c.deviceToken);
            Store.Token t = c.accessToken == null ? null : store.tokens.get(c.accessToken);
            j.addProperty("customerId", t == null ? null : t.customerId);
            j.addProperty("handshaken", c.handshaken);
            a.add(j);
        }
        return a;
    }
}
