// Stand-in for the booking backend: the state its replacement keeps in memory (customers, codes, tokens, orders,
// favourites, cards, wallet, feedback, events) and its rules (service areas, fares, order statuses, vehicles),
// starting from backend-data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Store {
    static final List<String> STATUSES = Arrays.asList("Pending", "Not_Sent", "Order_Confirmed", "Dispatch_Confirmation",
            "Request_For_Location", "Requested_Location", "Taxi_Reached", "Pickup_Confirmation", "Delivery_Note",
            "Order_Completed", "Order_Reject", "Order_Cancellation", "Order_Cancellation_Accepted");
    /** Statuses from which an order may still be cancelled (before the passenger is picked up). */
    static final List<String> CANCELLABLE = STATUSES.subList(0, 7);
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter ISO_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    static final class Customer {
        final JsonObject json;              // the app's Customer model
        String code;                        // last verification code sent
        String deviceToken;
        JsonObject prefs;                   // notification preferences
        JsonObject location;                // last UpdateLocation
        double outstanding;                 // unpaid cancellation charges, billed with the next order
        String promo;                       // promo code validated for this customer
        JsonArray lastPrices = new JsonArray();
        final List<JsonObject> favourites = new ArrayList<>(), cards = new ArrayList<>(), wallet = new ArrayList<>(),
                feedback = new ArrayList<>();
        Customer(JsonObject json) { this.json = json; }
        int id() { return json.get("Id").getAsInt(); }
    }

    static final class Token {
        String access, refresh, tokenId;
        int customerId;
        Instant expires;
    }

    static final class Order {
        final JsonObject json;              // the app's OrderStatus model (plus booking keys BookingDetails reads)
        boolean paid;
        String transactionId, csKey, vippsToken;
        Integer vehicleId;
        JsonObject cancellation, rating;
        final List<JsonObject> payments = new ArrayList<>();
        Order(JsonObject json) { this.json = json; }
        int id() { return json.get("Id").getAsInt(); }
        int customerId() { return json.get("CustomerId").getAsInt(); }
        String status() { return str(json, "ITFStatus"); }
    }

    final Random random = new Random();
    final Hub hub = new Hub(this);
    JsonObject data, settings;
    final Map<Integer, Customer> customers = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();          // by access token
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, JsonObject> vehicles = new LinkedHashMap<>(), drivers = new HashMap<>(), estimates = new HashMap<>();
    final List<JsonObject> events = new ArrayList<>(), notificationClicks = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    int nextCustomerId, nextOrderId, nextId;

    Store() { reset(); }

    // ---------------------------------------------------------------- data

    synchronized void reset() {
        data = loadData();
        settings = data.getAsJsonObject("settings");
        customers.clear(); tokens.clear(); orders.clear(); vehicles.clear(); drivers.clear(); estimates.clear();
        events.clear(); notificationClicks.clear(); uploads.clear(); hub.acks.clear();
        nextCustomerId = 1; nextOrderId = 1001; nextId = 1;
        for (JsonElement e : data.getAsJsonArray("customers")) {
            Customer c = newCustomer(e.getAsJsonObject().deepCopy());
            nextCustomerId = Math.max(nextCustomerId, c.id() + 1);
        }
        for (JsonElement e : data.getAsJsonArray("drivers")) drivers.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.addProperty("Busy", false);
            v.addProperty("LastModifiedDate", now());
            vehicles.put(v.get("VehicleId").getAsInt(), v);
        }
    }

    /** -Dbackend.data=file, the classpath root, stubs/backend under the working directory or above the classes. */
    static JsonObject loadData() {
        try {
            String prop = System.getProperty("backend.data");
            if (prop != null) return read(Files.newBufferedReader(Paths.get(prop)));
            InputStream in = Store.class.getResourceAsStream("/backend-data.json");
            if (in != null) return read(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<Path> tries = new ArrayList<>();
            tries.add(Paths.get("stubs/backend/backend-data.json"));
            try {
                Path p = Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                for (; p != null; p = p.getParent()) tries.add(p.resolve("stubs/backend/backend-data.json"));
            } catch (Exception ignored) {
                // no code source (e.g. an instrumenting class loader): the working directory must do
            }
            for (Path p : tries) if (Files.isRegularFile(p)) return read(Files.newBufferedReader(p));
            throw new IllegalStateException("backend-data.json not found (set -Dbackend.data=...)");
        } catch (Exception e) {
            throw new IllegalStateException("cannot load backend-data.json: " + e, e);
        }
    }

    private static JsonObject read(Reader r) throws java.io.IOException {
        try (Reader reader = r) { return GSON.fromJson(reader, JsonObject.class); }
    }

    JsonObject config() {
        JsonObject c = data.getAsJsonObject("config").deepCopy();
        c.add("Centrals", data.getAsJsonArray("centrals").deepCopy());
        return c;
    }

    JsonArray centrals() { return data.getAsJsonArray("centrals"); }
    JsonArray addresses() { return data.getAsJsonArray("addresses"); }

    JsonObject central(int id) {
        for (JsonElement e : centrals()) if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject carType(int id) {
        for (JsonElement c : centrals())
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("CarTypes"))
                if (t.getAsJsonObject().get("Id").getAsInt() == id) return t.getAsJsonObject();
        return null;
    }

    JsonObject promo(String code) {
        if (code == null) return null;
        for (JsonElement e : data.getAsJsonArray("promos"))
            if (e.getAsJsonObject().get("Name").getAsString().equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        return null;
    }

    static boolean promoValid(JsonObject p) { return !LocalDate.parse(p.get("ValidUntil").getAsString()).isBefore(LocalDate.now()); }

    // ---------------------------------------------------------------- customers and tokens

    Customer newCustomer(JsonObject json) {
        Customer c = new Customer(json);
        if (!json.has("PolicyAgreements") || json.get("PolicyAgreements").isJsonNull()) json.add("PolicyAgreements", new JsonArray());
        if (!json.has("ReferralCode") || json.get("ReferralCode").isJsonNull()) json.addProperty("ReferralCode", "R" + (1000 + c.id()));
        c.prefs = new JsonObject();
        c.prefs.addProperty("Id", c.id());
        c.prefs.addProperty("IsPushNotify", true);
        c.prefs.addProperty("IsSMS", true);
        c.prefs.addProperty("IsEmail", true);
        customers.put(c.id(), c);
        return c;
    }

    static String phone(String raw) { return raw == null ? "" : raw.replaceAll("[\\s()-]", ""); }

    Customer byPhone(String raw) {
        String p = phone(raw);
        if (!p.isEmpty() && !p.startsWith("+")) p = "+" + p;
        for (Customer c : customers.values()) if (p.equals(str(c.json, "MobileNumber"))) return c;
        return null;
    }

    Customer customer(Integer id) { return id == null ? null : customers.get(id); }

    /** AddMobileNumber: finds or creates the customer and sends (keeps) a new 4-digit code. */
    Customer signOn(String mobile, String language, String countryCode) {
        Customer c = byPhone(mobile);
        if (c == null) {
            JsonObject j = new JsonObject();
            j.addProperty("Id", nextCustomerId++);
            String p = phone(mobile);
            j.addProperty("MobileNumber", p.startsWith("+") ? p : "+" + p);
            j.add("Name", null);
            j.add("EmailAddress", null);
            j.addProperty("Status", 1);
            j.addProperty("Language", 0);
            j.add("Gender", null);
            j.add("UserImg", null);
            j.addProperty("IsVoiceVerified", false);
            j.addProperty("CountryCode", countryCode);
            j.addProperty("CreatedDate", now());
            c = newCustomer(j);
        }
        newCode(c);
        return c;
    }

    String newCode(Customer c) { return c.code = String.format("%04d", 1000 + random.nextInt(9000)); }

    /** A new access token; one that a refresh replaces (old) stays good until it expires. */
    Token issueToken(Customer c, Token old) {
        Token t = new Token();
        t.customerId = c.id();
        t.access = UUID.randomUUID().toString();
        t.refresh = old != null ? old.refresh : UUID.randomUUID().toString();
        t.tokenId = old != null ? old.tokenId : "tid-" + (nextId++);
        t.expires = Instant.now().plusSeconds(60L * settings.get("TokenMinutes").getAsInt());
        tokens.put(t.access, t);
        return t;
    }

    static String bare(String header) {
        if (header == null) return null;
        String h = header.trim();
        return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : h;
    }

    /** A known, unexpired access token (an optional "Bearer " prefix is ignored). */
    Token validToken(String header) {
        Token t = tokens.get(bare(header));
        return t != null && t.expires.isAfter(Instant.now()) ? t : null;
    }

    Token byRefresh(String refresh) {
        if (refresh == null) return null;
        for (Token t : tokens.values()) if (refresh.trim().equals(t.refresh)) return t;
        return null;
    }

    void dropTokens(int customerId) { tokens.values().removeIf(t -> t.customerId == customerId); }

    void expireTokens(int customerId) {
        for (Token t : tokens.values()) if (t.customerId == customerId) t.expires = Instant.now().minusSeconds(1);
    }

    Customer byDeviceToken(String deviceToken) {
        if (deviceToken == null || deviceToken.isEmpty()) return null;
        for (Customer c : customers.values()) if (deviceToken.equals(c.deviceToken)) return c;
        return null;
    }

    double walletBalance(Customer c) {
        double sum = 0;
        for (JsonObject t : c.wallet) sum += (t.get("AmountType").getAsInt() == 1 ? 1 : -1) * t.get("Amount").getAsDouble();
        return Math.round(sum * 100) / 100.0;
    }

    JsonObject addWallet(Customer c, double amount, String name) {
        JsonObject t = new JsonObject();
        t.addProperty("Id", nextId++);
        t.addProperty("Name", name);
        t.addProperty("UserId", c.id());
        t.addProperty("Amount", Math.abs(amount));
        t.addProperty("AmountType", amount >= 0 ? 1 : 2);      // 1 Debit (added), 2 Credit (taken), as the app colours them
        t.addProperty("IsPaid", true);
        t.addProperty("CreatedDate", LocalDateTime.now().format(ISO_MS));
        c.wallet.add(0, t);
        return t;
    }

    // ---------------------------------------------------------------- places, areas, routes

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** The central whose PolygonCoordinates (a JSON text of {lat,lng} points) holds the point, or null. */
    JsonObject centralAt(double lat, double lng) {
        for (JsonElement e : centrals()) {
            JsonArray poly = GSON.fromJson(e.getAsJsonObject().get("PolygonCoordinates").getAsString(), JsonArray.class);
            boolean in = false;
            for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
                JsonObject a = poly.get(i).getAsJsonObject(), b = poly.get(j).getAsJsonObject();
                double ay = a.get("lat").getAsDouble(), ax = a.get("lng").getAsDouble();
                double by = b.get("lat").getAsDouble(), bx = b.get("lng").getAsDouble();
                if ((ay > lat) != (by > lat) && lng < (bx - ax) * (lat - ay) / (by - ay) + ax) in = !in;
            }
            if (in) return e.getAsJsonObject();
        }
        return null;
    }

    /** Road distance (km, 1 decimal) and duration (whole minutes) between two points. */
    double[] route(double lat1, double lng1, double lat2, double lng2) {
        double d = Math.round(km(lat1, lng1, lat2, lng2) * settings.get("RoadFactor").getAsDouble() * 10) / 10.0;
        double min = Math.max(1, Math.ceil(d / settings.get("AverageSpeedKmh").getAsDouble() * 60));
        return new double[]{d, min};
    }

    static String formatted(JsonObject a) {
        return street(a) + ", " + a.get("PostalNo").getAsString() + " " + a.get("City").getAsString();
    }

    /** "Street 12", or the street alone for a street-level place (one with no StreetNo, as Google answers a street). */
    static String street(JsonObject a) {
        return a.get("Street").getAsString() + (str(a, "StreetNo") == null ? "" : " " + str(a, "StreetNo"));
    }

    JsonObject address(String placeId) {
        for (JsonElement e : addresses()) if (e.getAsJsonObject().get("PlaceId").getAsString().equals(placeId)) return e.getAsJsonObject();
        return null;
    }

    /** Addresses containing the text (case-insensitive); failing that, those containing each of its words. */
    List<JsonObject> search(String text) {
        List<JsonObject> out = new ArrayList<>();
        String t = text == null ? "" : text.trim().toLowerCase();
        for (int pass = 0; pass < 2 && out.isEmpty() && !t.isEmpty(); pass++)
            for (JsonElement e : addresses()) {
                String a = (formatted(e.getAsJsonObject()) + ", Norway").toLowerCase();
                boolean match = pass == 0 ? a.contains(t) : Arrays.stream(t.split("[\\s,]+")).allMatch(a::contains);
                if (match) out.add(e.getAsJsonObject());
            }
        return out;
    }

    /** The address of the data file nearest the point, or null when none lies within 1 km (as a geocoder finds none). */
    JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        double bestKm = 1;
        for (JsonElement e : addresses()) {
            JsonObject a = e.getAsJsonObject();
            double d = km(lat, lng, a.get("Lat").getAsDouble(), a.get("Lng").getAsDouble());
            if (d < bestKm) { bestKm = d; best = a; }
        }
        return best;
    }

    // ---------------------------------------------------------------- fares and promos

    /** One CarPriceTypeModel for a car type over a route; remembered under its FareEstimateId. */
    JsonObject quote(Customer c, int carId, double km, double min) {
        JsonObject tariff = data.getAsJsonObject("tariffs").getAsJsonObject(String.valueOf(carId));
        JsonObject type = carType(carId);
        if (tariff == null || type == null) return null;
        double fare = Math.max(tariff.get("MinPrice").getAsDouble(), tariff.get("Start").getAsDouble()
                + tariff.get("PerKm").getAsDouble() * km + tariff.get("PerMinute").getAsDouble() * min);
        fare = Math.round(fare);
        int priceType = tariff.get("PriceType").getAsInt();
        double spread = priceType == 2 ? settings.get("EstimateSpread").getAsDouble() : 0;
        JsonObject q = new JsonObject();
        q.addProperty("CarId", carId);
        q.addProperty("PriceCarType", type.get("PriceCarType").getAsInt());
        q.addProperty("Price", fare);
        q.addProperty("MinPrice", tariff.get("MinPrice").getAsDouble());
        q.addProperty("AnimationTypeId", type.get("AnimationTypeId").getAsInt());
        q.addProperty("FareEstimateId", nextId++);
        q.add("DiscountedPrice", null);
        q.addProperty("SelectedIcon", str(type, "SelectedIcon"));
        q.addProperty("PriceType", priceType);
        q.addProperty("PriceLowerLimit", (double) Math.round(fare * (1 - spread)));
        q.addProperty("PriceUpperLimit", (double) Math.round(fare * (1 + spread)));
        JsonObject estimate = q.deepCopy();
        estimate.addProperty("Distance", km);
        estimate.addProperty("Duration", min);
        estimate.addProperty("CustomerId", c == null ? 0 : c.id());
        estimates.put(q.get("FareEstimateId").getAsInt(), estimate);
        return q;
    }

    /** Fills DiscountedPrice on fixed-price quotes; null when the promo does not apply. */
    static JsonArray discounted(JsonArray quotes, JsonObject promo) {
        JsonArray out = new JsonArray();
        for (JsonElement e : quotes) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            if (dbl(q, "PriceType") <= 1) {
                double price = dbl(q, "Price");
                double off = promo.get("Percent").getAsDouble() > 0 ? price * promo.get("Percent").getAsDouble() / 100
                        : promo.get("Amount").getAsDouble();
                q.addProperty("DiscountedPrice", (double) Math.max(0, Math.round(price - off)));
            }
            out.add(q);
        }
        return out;
    }

    /** Why a promo is refused for a customer in a central, or null when it applies. */
    String promoRefusal(JsonObject promo, Integer centralId) {
        if (promo == null) return "Invalid promo code";
        if (!promoValid(promo)) return "This promo code has expired";
        if (centralId != null && centralId > 0) {
            boolean in = false;
            for (JsonElement e : promo.getAsJsonArray("Centrals")) in |= e.getAsInt() == centralId;
            if (!in) return "This promo code is not valid in this area";
        }
        return null;
    }

    // ---------------------------------------------------------------- orders

    JsonObject vehicleOf(Order o) { return o.vehicleId == null ? null : vehicles.get(o.vehicleId); }

    /** The control's (dispatch centre's) move of an order to a status; the vehicle follows the trip. */
    void setStatus(Order o, String status) {
        JsonObject j = o.json;
        double pLat = dbl(j, "Latitude"), pLng = dbl(j, "Longitude");
        JsonObject v = vehicleOf(o);
        boolean moving = STATUSES.indexOf(status) >= 3 && STATUSES.indexOf(status) <= 9;
        if (v == null && moving) v = assignVehicle(o, pLat, pLng);
        if (v != null) {
            switch (status) {
                case "Request_For_Location": case "Requested_Location":
                    moveVehicle(o, (v.get("Lat").getAsDouble() + pLat) / 2, (v.get("Lng").getAsDouble() + pLng) / 2); break;
                case "Taxi_Reached": case "Pickup_Confirmation":
                    moveVehicle(o, pLat, pLng); break;
                case "Delivery_Note": case "Order_Completed":
                    if (str(j, "DestinationLatitude") != null) moveVehicle(o, dbl(j, "DestinationLatitude"), dbl(j, "DestinationLongitude"));
                    break;
                default:
                    moveVehicle(o, v.get("Lat").getAsDouble(), v.get("Lng").getAsDouble());
            }
        }
        if (status.equals("Pickup_Confirmation")) j.addProperty("PickupTime", now());
        if (status.equals("Delivery_Note") || status.equals("Order_Completed")) complete(o);
        if (STATUSES.indexOf(status) >= 8 && v != null) v.addProperty("Busy", false);
        j.addProperty("ITFStatus", status);
        j.addProperty("IsBookingCancellable", CANCELLABLE.contains(status));
    }

    JsonObject assignVehicle(Order o, double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        int carType = o.json.get("CarTypeId").getAsInt();
        for (int pass = 0; pass < 2 && best == null; pass++)
            for (JsonObject v : vehicles.values()) {
                if (v.get("Busy").getAsBoolean() || (pass == 0 && v.get("CarTypeId").getAsInt() != carType)) continue;
                double d = km(lat, lng, v.get("Lat").getAsDouble(), v.get("Lng").getAsDouble());
                if (d < bestKm) { bestKm = d; best = v; }
            }
        if (best == null) best = vehicles.values().iterator().next();
        best.addProperty("Busy", true);
        o.vehicleId = best.get("VehicleId").getAsInt();
        JsonObject d = drivers.get(best.get("DriverId").getAsInt()), j = o.json;
        j.addProperty("ITFVehicleId", String.valueOf(o.vehicleId));
        j.addProperty("DriverName", str(d, "Name"));
        j.addProperty("DriverContactNumber", str(d, "ContactNumber"));
        j.addProperty("DriverRating", str(d, "Rating"));
        j.addProperty("DriverProfileImage", str(d, "ProfileImage"));
        j.addProperty("VehicleRegistrationNumber", str(best, "RegistrationNumber"));
        j.addProperty("VehicleMake", str(best, "Make"));
        j.addProperty("VehicleModel", str(best, "Model"));
        j.addProperty("VehicleColor", str(best, "Color"));
        return best;
    }

    void moveVehicle(Order o, double lat, double lng) {
        JsonObject v = vehicleOf(o);
        if (v != null) {
            v.addProperty("Lat", lat);
            v.addProperty("Lng", lng);
            v.addProperty("LastModifiedDate", now());
        }
        o.json.addProperty("ITFVehicleLocationLatitude", String.valueOf(lat));
        o.json.addProperty("ITFVehicleLocationLongitude", String.valueOf(lng));
        o.json.addProperty("ITFVehicleLocationTime", now());
    }

    void complete(Order o) {
        JsonObject j = o.json;
        double amount = j.has("DiscountedPrice") && !j.get("DiscountedPrice").isJsonNull() ? dbl(j, "DiscountedPrice") : dbl(j, "Price");
        double vat = settings.get("VatPercent").getAsDouble();
        double net = Math.round(amount / (1 + vat / 100) * 100) / 100.0;
        j.addProperty("DeliveryAmountInclVat", String.valueOf(amount));
        j.addProperty("DeliveryAmount", String.valueOf(net));
        j.addProperty("DeliveryAmountVat", String.valueOf(Math.round((amount - net) * 100) / 100.0));
        j.addProperty("DeliveryTimestamp", now());
        if (str(j, "DestinationLatitude") != null) {
            double[] r = route(dbl(j, "Latitude"), dbl(j, "Longitude"), dbl(j, "DestinationLatitude"), dbl(j, "DestinationLongitude"));
            j.addProperty("DeliveryKM", String.valueOf(r[0]));
            j.addProperty("DeliveryDuration", String.valueOf((int) r[1]));
        }
    }

    /** The order in the app's BookingDetails shape (my bookings list). */
    JsonObject bookingDetails(Order o) {
        JsonObject j = o.json, b = new JsonObject();
        for (String k : new String[]{"Id", "ScheduledTime", "Street", "StreetNo", "FormattedAddress", "DestinationFormattedAddress",
                "DestinationStreet", "DestinationStreetNo", "CarTypeId", "ITFVehicleId", "DriverName", "DriverContactNumber",
                "DriverRating", "ITFStatus", "PickupTime", "DeliveryTimestamp", "IsAdvanceBooking", "TripTypeId", "Comments",
                "IsFixedPrice", "DestinationScheduledTime", "Price", "DeliveryKM", "DeliveryDuration", "PostalNo",
                "SpecialLocationId", "DestinationSpecialLocationId", "PaymentMethod", "OutStandingAmount"})
            b.add(k, j.has(k) ? j.get(k) : null);
        for (String k : new String[]{"Latitude", "Longitude", "DestinationLatitude", "DestinationLongitude", "DeliveryAmount",
                "DeliveryAmountVat", "DeliveryAmountInclVat"})
            if (str(j, k) != null && !str(j, k).isEmpty()) b.addProperty(k, dbl(j, k));
        b.add("DestinationPostalNo", j.get("DestinationPostalNo"));
        b.addProperty("PromoCodeId", str(j, "PromoCodeUse") == null ? 0 : promoIndex(str(j, "PromoCodeUse")));
        JsonObject type = carType(j.get("CarTypeId").getAsInt());
        boolean service = j.get("TripTypeId").getAsInt() == 2;
        b.addProperty("ServiceTypeId", service && type != null ? type.get("ServiceTypeId").getAsInt() : 0);
        b.addProperty("ServiceName", service && type != null ? str(type, "Name") : null);
        if (j.get("IsFixedPrice").getAsBoolean()) b.addProperty("FixedPrice", dbl(j, "Price"));
        JsonArray receipt = new JsonArray();
        if (str(j, "DeliveryAmountInclVat") != null) {
            JsonObject line = new JsonObject();
            line.addProperty("PaymentTypeName", str(j, "PaymentMethod"));
            line.addProperty("FareAmount", dbl(j, "DeliveryAmountInclVat"));
            receipt.add(line);
        }
        b.add("ReceiptDetails", receipt);
        return b;
    }

    int promoIndex(String code) {
        JsonArray promos = data.getAsJsonArray("promos");
        for (int i = 0; i < promos.size(); i++) if (promos.get(i).getAsJsonObject().get("Name").getAsString().equalsIgnoreCase(code)) return i + 1;
        return 0;
    }

    // ---------------------------------------------------------------- helpers

    static String now() { return LocalDateTime.now().format(ISO); }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double dbl(JsonObject o, String k) {
        String s = str(o, k);
        try { return s == null || s.isEmpty() ? 0 : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static Integer integer(String s) {
        try { return s == null ? null : (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    /** The first of the keys present in o (the app's missing models may name a field either way). */
    static String any(JsonObject o, String... keys) {
        for (String k : keys) if (str(o, k) != null) return str(o, k);
        return null;
    }

    /** A read-back of what the backend holds for one customer (for tests and a person). */
    JsonObject state(Customer c) {
        JsonObject s = new JsonObject();
        s.add("customer", c.json);
        s.addProperty("verificationCode", c.code);
        s.addProperty("deviceToken", c.deviceToken);
        s.add("notificationPreferences", c.prefs);
        s.add("location", c.location);
        s.addProperty("outstanding", c.outstanding);
        s.addProperty("promo", c.promo);
        s.addProperty("walletBalance", walletBalance(c));
        s.add("wallet", GSON.toJsonTree(c.wallet));
        s.add("favourites", GSON.toJsonTree(c.favourites));
        s.add("cards", GSON.toJsonTree(c.cards));
        s.add("feedback", GSON.toJsonTree(c.feedback));
        JsonArray os = new JsonArray(), tks = new JsonArray();
        for (Order o : orders.values()) if (o.customerId() == c.id()) os.add(orderState(o));
        s.add("orders", os);
        for (Token t : tokens.values())
            if (t.customerId == c.id()) {
                JsonObject tj = new JsonObject();
                tj.addProperty("Authorization", t.access);
                tj.addProperty("RefreshToken", t.refresh);
                tj.addProperty("TokenId", t.tokenId);
                tj.addProperty("expired", !t.expires.isAfter(Instant.now()));
                tks.add(tj);
            }
        s.add("tokens", tks);
        JsonArray acks = new JsonArray();
        for (JsonObject a : hub.acks) if (a.has("CustomerId") && a.get("CustomerId").getAsInt() == c.id()) acks.add(a);
        s.add("acknowledgements", acks);
        s.add("events", GSON.toJsonTree(events));
        return s;
    }

    JsonObject orderState(Order o) {
        JsonObject s = o.json.deepCopy();
        s.addProperty("paid", o.paid);
        s.addProperty("TransactionId", o.transactionId);
        s.addProperty("CsKey", o.csKey);
        s.addProperty("VippsToken", o.vippsToken);
        s.add("payments", GSON.toJsonTree(o.payments));
        s.add("cancellation", o.cancellation);
        s.add("rating", o.rating);
        return s;
    }
}
