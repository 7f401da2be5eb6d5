// Stand-in for the booking backend: its REST API under /api/ (customers, tokens, config, prices, promos, vehicles,
// orders, payments, ratings, feedback, favourites, cards, wallet, analytics log, image upload), answering in the
// shapes the app's models read.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.Store.any;
import static backend.Store.dbl;
import static backend.Store.integer;
import static backend.Store.str;

final class Api {
    /** Calls that need no Authorization header (Home/RefreshToken checks its RefreshToken header instead). */
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("customers/addmobilenumber", "customers/verifycustomer",
            "customers/resendverificationcode", "appconfig", "rawrequest/log", "uploadimage", "home/refreshtoken"));

    private final Store s;

    Api(Store store) { s = store; }

    BackendServer.Res handle(BackendServer.Req r) {
        String p = r.path.substring("/api/".length()).toLowerCase(Locale.ROOT).replaceAll("/+$", "");
        if (!OPEN.contains(p) && s.validToken(r.header("Authorization")) == null)
            return BackendServer.Res.json(401, msg("Authorization has been denied for this request."));
        String[] seg = p.split("/");
        String key = r.method + " " + p;
        JsonObject b = r.json();
        Store.Customer c;
        switch (key) {
            // ------------------------------------------------------------ customers
            case "POST customers/addmobilenumber":
                return ok(s.signOn(str(b, "MobileNumber"), str(b, "Language"), str(b, "CountryCode")).json);
            case "POST customers/verifycustomer": {
                c = s.customer(integer(r.q("Id")));
                String code = str(b, "VerificationCode");
                if (c == null || code == null || !code.trim().equals(c.code)) return BackendServer.Res.json(200, "null");
                if (str(b, "DeviceToken") != null && !str(b, "DeviceToken").isEmpty()) c.deviceToken = str(b, "DeviceToken");
                return withToken(ok(c.json), s.issueToken(c, null));
            }
            case "POST customers/resendverificationcode":
                c = s.customer(integer(r.q("id")));
                if (c == null) return notFound();
                s.newCode(c);
                return ok("true");
            case "POST customers/addcustomerdetail": {
                c = s.customer(integer(str(b, "Id")));
                if (c == null) return notFound();
                String ref = str(b, "ReferredByCode");
                boolean correct = ref == null || ref.trim().isEmpty();
                for (Store.Customer o : s.customers.values())
                    correct |= o != c && ref != null && ref.trim().equalsIgnoreCase(str(o.json, "ReferralCode"));
                if (correct) {
                    c.json.addProperty("Name", str(b, "Name"));
                    c.json.addProperty("EmailAddress", str(b, "EmailAddress"));
                    if (integer(str(b, "Gender")) != null) c.json.addProperty("Gender", integer(str(b, "Gender")));
                    c.json.addProperty("ReferredByCode", ref);
                }
                JsonObject out = c.json.deepCopy();
                out.addProperty("CorrectReferralCode", correct);
                return ok(out);
            }
            case "POST customers/updategender":
                c = s.customer(integer(str(b, "Id")));
                if (c == null) return ok("false");
                c.json.addProperty("Gender", integer(str(b, "Gender")));
                return ok("true");
            case "POST customers/verifygender":
                c = s.customer(integer(r.q("id")));
                if (c == null) return ok("false");
                c.json.addProperty("IsVoiceVerified", true);
                return ok("true");
            case "POST customers/changelanguage":
                c = s.customer(integer(str(b, "Id")));
                if (c == null) return ok("false");
                c.json.addProperty("Language", integer(str(b, "Language")));
                return ok("true");
            case "GET customers/getnotificationpreferences":
                c = s.customer(integer(r.q("customerId")));
                return c == null ? ok(envelope(false, null, "Customer not found")) : ok(envelope(true, c.prefs, null));
            case "POST customers/addnotificationpreference": {
                c = s.customer(integer(str(b, "Id")));
                Integer type = integer(str(b, "NotificationType"));
                if (c == null || type == null || type < 1 || type > 3) return ok("false");
                c.prefs.addProperty(type == 1 ? "IsPushNotify" : type == 2 ? "IsSMS" : "IsEmail", Boolean.parseBoolean(str(b, "Status")));
                return ok("true");
            }
            case "POST customers/adddevicetoken":
                c = s.customer(integer(str(b, "CustomerId")));
                if (c == null) return ok("false");
                c.deviceToken = str(b, "DeviceToken");
                return ok("true");
            case "POST customers/updatelocation":
                c = s.customer(integer(r.q("id")));
                if (c == null) return ok("false");
                c.location = b;
                return ok("true");
            case "POST customers/addprivacypolicyconsent": {
                c = s.customer(integer(str(b, "CustomerId")));
                if (c == null) return ok(envelope(false, null, "Customer not found"));
                JsonObject consent = new JsonObject();
                consent.addProperty("CustomerId", c.id());
                consent.addProperty("ExternalPolicyType", "Stripe");
                consent.addProperty("IsApproved", Boolean.parseBoolean(str(b, "IsApproved")));
                JsonArray list = new JsonArray();
                list.add(consent);
                c.json.add("PolicyAgreements", list);
                return ok(envelope(true, new JsonPrimitive(true), null));
            }
            case "GET customers/logout": {
                Store.Token t = s.validToken(r.header("Authorization"));
                s.dropTokens(t.customerId);
                return ok("true");
            }
            case "POST updatenotificationstatus": {
                JsonObject click = new JsonObject();
                click.addProperty("NotificationId", r.q("id"));
                click.addProperty("Time", Store.now());
                s.notificationClicks.add(click);
                return ok("true");
            }
            case "GET home/refreshtoken": {
                Store.Token t = s.byRefresh(r.header("RefreshToken"));
                if (t == null || s.customer(t.customerId) == null) return BackendServer.Res.json(401, msg("Invalid refresh token"));
                return withToken(ok("true"), s.issueToken(s.customer(t.customerId), t));
            }
            case "GET appconfig":
                return ok(s.config());
            // ------------------------------------------------------------ prices, promos, vehicles
            case "POST price/allcarpricescalculator":
            case "POST pricecategory/allcarpricescalculator":
                return prices(b);
            case "POST validatepromo":
                return validatePromo(b);
            case "GET promolist": {
                Integer tenant = integer(r.q("TenantId"));
                JsonArray out = new JsonArray();
                for (JsonElement e : s.data.getAsJsonArray("promos")) {
                    JsonObject promo = e.getAsJsonObject();
                    if (s.promoRefusal(promo, tenant) != null) continue;
                    JsonObject p2 = new JsonObject();
                    for (String k : new String[]{"Name", "Title", "Description"}) p2.add(k, promo.get(k));
                    out.add(p2);
                }
                return ok(out);
            }
            case "POST vehiclelocation/nearbyvehicles":
                return nearby(b);
            // ------------------------------------------------------------ orders
            case "POST orders":
                return newOrder(r, b);
            case "GET orders": {
                Integer cid = integer(r.q("customerId")), page = integer(r.q("pageNumber"));
                List<Store.Order> mine = new ArrayList<>();
                for (Store.Order o : s.orders.values()) if (cid != null && o.customerId() == cid) mine.add(0, o);
                JsonArray out = new JsonArray();
                int from = 15 * (page == null ? 0 : page);
                for (int i = from; i < Math.min(mine.size(), from + 15); i++) out.add(s.bookingDetails(mine.get(i)));
                return ok(out);
            }
            case "POST orders/confirmorder": {
                Store.Order o = s.orders.get(integer(r.q("orderId")));
                if (o == null) return ok("false");
                if ("CreditCard".equalsIgnoreCase(str(o.json, "PaymentMethod"))) o.paid = true;
                if (o.status().equals("Not_Sent") || o.status().equals("Pending")) s.setStatus(o, "Order_Confirmed");
                return ok("true");
            }
            case "GET orders/getpaymentstatus":
            case "GET payment/getpaymentstatus": {
                Store.Order o = s.orders.get(integer(r.q("orderId")));
                if (o == null) return notFound();
                JsonObject out = new JsonObject();
                out.addProperty("TransactionId", o.transactionId);
                out.addProperty("PaymentStatus", o.paid ? "3" : "1");
                out.addProperty("amount", String.valueOf(dbl(o.json, "Price")));
                out.addProperty("Error", o.paid ? null : "Payment not completed");
                return ok(out);
            }
            case "GET orders/bookingvehicledetails":
                return vehicleDetails(s.orders.get(integer(r.q("id"))));
            case "POST orders/saverating": {
                Store.Order o = s.orders.get(integer(r.q("id") != null ? r.q("id") : str(b, "BookingId")));
                if (o == null) return notFound();
                o.rating = b;
                for (String k : new String[]{"RatingValue", "RatingDescription", "RatingBadAttributes"}) o.json.addProperty(k, str(b, k));
                o.json.addProperty("RatingTimestamp", Store.now());
                return ok("true");
            }
            case "POST payment": {
                Store.Order o = s.orders.get(integer(str(b, "OrderId")));
                if (o == null) return notFound();
                JsonObject pay = b.deepCopy();
                pay.addProperty("Time", Store.now());
                o.payments.add(pay);
                o.paid = true;
                if (str(b, "TransactionId") != null) o.transactionId = str(b, "TransactionId");
                if (o.status().equals("Pending")) s.setStatus(o, "Not_Sent");
                return ok("true");
            }
            case "POST cancellationcharges":
                return cancellationCharges(s.orders.get(integer(r.q("bookingId"))));
            case "POST customerfeedbacks": {
                c = s.customer(integer(str(b, "CustomerId")));
                JsonObject fb = b.deepCopy();
                fb.addProperty("Time", Store.now());
                if (c != null) c.feedback.add(fb);
                else s.events.add(event("CustomerFeedbacks", fb.toString()));
                return ok("true");
            }
            // ------------------------------------------------------------ addresses
            case "POST favoritelocation":
                return addFavourite(b);
            case "GET favoritelocation": {
                c = s.customer(integer(r.q("customerId")));
                return ok(Store.GSON.toJsonTree(c == null ? new ArrayList<>() : c.favourites));
            }
            case "GET favoritelocation/delete": {
                Integer id = integer(r.q("Id"));
                for (Store.Customer cu : s.customers.values())
                    if (cu.favourites.removeIf(f -> f.get("Id").getAsInt() == (id == null ? -2 : id))) return ok("true");
                return ok("false");
            }
            case "GET locationhelper":
                return locationHelper(s.customer(integer(r.q("customerId"))), r.q("excludeAddress"), integer(r.q("countRecent")));
            case "GET locationhelper/getlocationdatawithplaceid": {
                JsonObject a = s.address(r.q("placeId"));
                if (a == null) return ok(envelope(false, null, "Place not found"));
                JsonObject d = new JsonObject();
                d.addProperty("PostalNo", str(a, "PostalNo"));
                d.addProperty("Latitude", a.get("Lat").getAsDouble());
                d.addProperty("Longitude", a.get("Lng").getAsDouble());
                d.addProperty("FormattedAddress", Store.formatted(a));
                d.addProperty("Street", str(a, "Street"));
                d.addProperty("StreetNo", str(a, "StreetNo"));
                d.addProperty("Location", str(a, "City"));
                return ok(envelope(true, d, null));
            }
            // ------------------------------------------------------------ cards and wallet
            case "POST card/createcard":
                c = s.customer(integer(str(b, "CustomerId")));
                if (c == null) return ok(envelope(false, null, "Customer not found"));
                return ok(envelope(true, new JsonPrimitive("seti_" + rnd(14) + "_secret_" + rnd(20)), null));
            case "POST card/addcard":
            case "POST card/attachpaymentmethod": {
                c = s.customer(integer(any(b, "CustomerId", "customerId")));
                String pm = any(b, "PaymentMethodId", "PaymentMethod", "paymentMethodId", "PaymentMethodID", "pmId");
                for (Map.Entry<String, JsonElement> e : b.entrySet())
                    if (pm == null && e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("pm_")) pm = e.getValue().getAsString();
                if (c == null || pm == null) return ok(envelope(false, null, c == null ? "Customer not found" : "Missing payment method"));
                if (!addCard(c, pm, b)) return ok(envelope(false, null, "No such PaymentMethod: '" + pm + "'"));
                JsonObject cards = cards(c, null);
                if (seg[1].equals("addcard")) return ok(cards);
                JsonArray wrapped = new JsonArray();
                wrapped.add(cards);
                return ok(envelope(true, wrapped, null));
            }
            case "GET card/getallcards":
                c = s.customer(integer(r.q("CustomerId")));
                return c == null ? ok(envelope(false, null, "Customer not found")) : ok(cards(c, null));
            case "POST card/defaultcard":
            case "POST card/deletecard": {
                c = s.customer(integer(str(b, "CustomerId")));
                Integer cardId = integer(str(b, "CardId"));
                JsonObject card = null;
                if (c != null) for (JsonObject k : c.cards) if (cardId != null && k.get("Id").getAsInt() == cardId) card = k;
                if (card == null) return ok(c == null ? envelope(false, null, "Customer not found") : cards(c, "Card not found"));
                if (seg[1].equals("defaultcard")) {
                    for (JsonObject k : c.cards) k.addProperty("IsDefaultCard", k == card);
                } else {
                    c.cards.remove(card);
                    if (card.get("IsDefaultCard").getAsBoolean() && !c.cards.isEmpty()) c.cards.get(0).addProperty("IsDefaultCard", true);
                }
                return ok(cards(c, null));
            }
            case "GET getcustomerwalletamount":
                c = s.customer(integer(r.q("customerId")));
                return ok(envelope(true, new JsonPrimitive(c == null ? 0.0 : s.walletBalance(c)), null));
            case "GET customerwallethistory":
                c = s.customer(integer(r.q("customerId")));
                return ok(envelope(true, Store.GSON.toJsonTree(c == null ? new ArrayList<>() : c.wallet), null));
            // ------------------------------------------------------------ analytics and upload
            case "POST rawrequest/log":
                s.events.add(event(r.q("eventName"), r.body()));
                return ok("true");
            case "POST uploadimage":
                return upload(r);
            default:
        }
        // Customers/{id} and Orders/{id}
        Integer id = seg.length == 2 ? integer(seg[1]) : null;
        if (id != null && seg[0].equals("customers")) {
            c = s.customer(id);
            if (c == null) return notFound();
            if (r.method.equals("GET")) return ok(c.json);
            for (String k : new String[]{"Name", "EmailAddress"}) if (b.has(k)) c.json.addProperty(k, str(b, k));
            if (integer(str(b, "Gender")) != null) c.json.addProperty("Gender", integer(str(b, "Gender")));
            return ok("true");
        }
        if (id != null && seg[0].equals("orders")) {
            Store.Order o = s.orders.get(id);
            if (o == null) return notFound();
            if (r.method.equals("GET")) return ok(o.json);
            return cancel(o, r.q("itfStatus"), b);
        }
        return BackendServer.Res.json(404, msg("No such call: " + r.method + " " + r.path));
    }

    // ---------------------------------------------------------------- prices

    BackendServer.Res prices(JsonObject b) {
        JsonObject pickup = b.has("Pickup") && b.get("Pickup").isJsonObject() ? b.getAsJsonObject("Pickup") : null;
        JsonObject delivery = b.has("Delivery") && b.get("Delivery").isJsonObject() ? b.getAsJsonObject("Delivery") : null;
        if (pickup == null) return BackendServer.Res.json(400, msg("Pickup is required"));
        double lat = coord(pickup, true), lng = coord(pickup, false);
        JsonObject central = s.centralAt(lat, lng);
        if (central == null) return BackendServer.Res.json(400, msg("Sorry, we don't operate here"));
        double[] route = delivery == null ? new double[]{0, 0}
                : s.route(lat, lng, coord(delivery, true), coord(delivery, false));
        List<Integer> ids = new ArrayList<>();
        JsonArray asked = b.has("CarIds") && b.get("CarIds").isJsonArray() ? b.getAsJsonArray("CarIds") : new JsonArray();
        for (JsonElement t : central.getAsJsonArray("CarTypes")) {
            JsonObject type = t.getAsJsonObject();
            boolean wanted = asked.size() == 0 ? type.get("TripTypeId").getAsInt() == 1 : asked.contains(type.get("Id"));
            if (wanted) ids.add(type.get("Id").getAsInt());
        }
        Store.Customer c = s.customer(integer(str(b, "CustomerId")));
        JsonArray quotes = new JsonArray();
        boolean fixed = true;
        for (int id : ids) {
            JsonObject q = s.quote(c, id, route[0], route[1]);
            if (q == null) continue;
            quotes.add(q);
            fixed &= q.get("PriceType").getAsInt() == 1;
        }
        JsonObject promo = c == null ? null : s.promo(c.promo);
        boolean promoOn = promo != null && s.promoRefusal(promo, central.get("Id").getAsInt()) == null;
        if (c != null) c.lastPrices = quotes;
        JsonObject out = new JsonObject();
        out.add("CarPriceModels", promoOn ? Store.discounted(quotes, promo) : quotes);
        out.addProperty("Distance", route[0]);
        out.addProperty("Duration", (int) route[1]);
        out.addProperty("Result", promoOn ? "true" : "false");
        out.addProperty("Promo", promoOn ? str(promo, "Name") : null);
        out.addProperty("Title", promoOn ? str(promo, "Title") : null);
        out.add("Response", null);
        out.addProperty("IsFixedPrice", fixed && quotes.size() > 0);
        out.addProperty("OutStandingAmount", c == null ? 0 : c.outstanding);
        out.add("Extras", central.has("Extras") ? central.get("Extras") : new JsonArray());
        return ok(out);
    }

    /** ValidatePromo: the PriceModel.getMap keys are the app's choice, so the usual spellings are all read. */
    BackendServer.Res validatePromo(JsonObject b) {
        Store.Customer c = s.customer(integer(any(b, "CustomerId", "customerId")));
        String code = any(b, "Promo", "PromoCode", "PromoCodeUse", "Code", "promo");
        Integer central = integer(any(b, "TenantId", "CentralId", "Tenant_Id"));
        JsonArray prices = null;
        for (String k : new String[]{"CarTypePrices", "CarPriceModels"})
            if (prices == null && b.has(k) && b.get(k).isJsonArray() && b.getAsJsonArray(k).size() > 0) prices = b.getAsJsonArray(k);
        if (prices == null) prices = c == null ? new JsonArray() : c.lastPrices;
        JsonObject promo = s.promo(code);
        String refusal = c == null ? "Customer not found" : s.promoRefusal(promo, central);
        JsonObject out = new JsonObject();
        out.addProperty("Result", refusal == null ? "true" : "false");
        out.addProperty("Promo", promo == null ? code : str(promo, "Name"));
        out.addProperty("Title", promo == null || refusal != null ? null : str(promo, "Title"));
        out.addProperty("Response", refusal == null ? "Promo code applied" : refusal);
        out.add("CarPriceModels", refusal == null ? Store.discounted(prices, promo) : prices);
        if (c != null) c.promo = refusal == null ? str(promo, "Name") : null;
        return ok(out);
    }

    BackendServer.Res nearby(JsonObject b) {
        double lat = dbl(b, "Latitude"), lng = dbl(b, "Longitude"), radius = s.settings.get("NearbyRadiusKm").getAsDouble();
        Integer type = integer(str(b, "CarTypeId"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : s.vehicles.values()) {
            JsonObject ct = s.carType(v.get("CarTypeId").getAsInt());
            double d = Store.km(lat, lng, v.get("Lat").getAsDouble(), v.get("Lng").getAsDouble());
            if (v.get("Busy").getAsBoolean() || d > radius || (type != null && ct != null && ct.get("PriceCarType").getAsInt() != type)) continue;
            JsonObject n = new JsonObject();
            n.add("VehicleId", v.get("VehicleId"));
            n.add("LastModifiedDate", v.get("LastModifiedDate"));
            n.add("VehLat", v.get("Lat"));
            n.add("VehLong", v.get("Lng"));
            n.addProperty("Status", 1);
            n.addProperty("Distance", String.format(Locale.ROOT, "%.2f", d));
            n.addProperty("WithPassenger", "false");
            JsonObject central = s.centralAt(v.get("Lat").getAsDouble(), v.get("Lng").getAsDouble());
            n.addProperty("ZoneId", central == null ? 0 : central.get("Id").getAsInt());
            n.add("VehicleLastSyncedOn", v.get("LastModifiedDate"));
            n.addProperty("Directions", "0");
            found.add(n);
        }
        found.sort((x, y) -> Double.compare(Double.parseDouble(x.get("Distance").getAsString()), Double.parseDouble(y.get("Distance").getAsString())));
        return ok(Store.GSON.toJsonTree(found));
    }

    // ---------------------------------------------------------------- orders

    BackendServer.Res newOrder(BackendServer.Req r, JsonObject b) {
        Store.Customer c = s.customer(integer(str(b, "CustomerId")));
        double lat = dbl(b, "Latitude"), lng = dbl(b, "Longitude");
        JsonObject central = s.centralAt(lat, lng);
        Integer carTypeId = integer(str(b, "CarTypeId"));
        String method = str(b, "PaymentMethod") == null ? "Cash" : str(b, "PaymentMethod");
        int trip = integer(str(b, "TripTypeId")) == null ? 1 : integer(str(b, "TripTypeId"));
        String refusal = null;
        if (c == null) refusal = "Customer not found";
        else if (c.json.get("Status").getAsInt() == 2) refusal = "Your account is blocked";
        else if (central == null) refusal = "Sorry, we don't operate here";
        else if (!offers(central, carTypeId)) refusal = "This car type is not available here";
        else if (!central.getAsJsonArray("AllowedPaymentTypes").contains(new JsonPrimitive(
                method.equalsIgnoreCase("Vipps") ? 2 : method.equalsIgnoreCase("CreditCard") ? 3 : 1)))
            refusal = "This payment method is not available here";
        else if (method.equalsIgnoreCase("CreditCard") && c.cards.isEmpty()) refusal = "Please add a card before paying by card";
        if (refusal != null) {
            JsonObject out = new JsonObject();
            out.addProperty("OrderId", 0);
            out.addProperty("message", refusal);
            return ok(out);
        }
        JsonObject j = new JsonObject();
        int id = s.nextOrderId++;
        j.addProperty("Id", id);
        j.addProperty("CustomerId", c.id());
        j.addProperty("Latitude", String.valueOf(lat));
        j.addProperty("Longitude", String.valueOf(lng));
        for (String k : new String[]{"Street", "StreetNo", "Location", "FormattedAddress", "PostalNo", "Comments", "TaxiType",
                "Source", "DeviceToken", "PromoCodeUse", "DestinationLocation", "DestinationStreet", "DestinationStreetNo",
                "DestinationPostalNo", "DestinationFormattedAddress"})
            j.addProperty(k, str(b, k));
        for (String k : new String[]{"DestinationLatitude", "DestinationLongitude"})
            j.addProperty(k, str(b, k) == null || str(b, k).isEmpty() ? null : String.valueOf(dbl(b, k)));
        for (String k : new String[]{"SpecialLocationId", "DestinationSpecialLocationId", "FareEstimateId"})
            j.addProperty(k, integer(str(b, k)));
        j.addProperty("City", str(b, "Location"));
        j.addProperty("PaymentMethod", method);
        j.addProperty("ITFStatus", str(b, "ITFStatus") == null ? "Not_Sent" : str(b, "ITFStatus"));
        j.addProperty("CentralId", central.get("Id").getAsInt());
        j.addProperty("CarTypeId", carTypeId);
        j.addProperty("TripTypeId", trip);
        j.addProperty("Timestamp", Store.now());
        LocalDateTime scheduled = scheduled(str(b, "ScheduledTime"));
        j.addProperty("ScheduledTime", (scheduled == null ? LocalDateTime.now() : scheduled).format(Store.ISO));
        j.addProperty("IsAdvanceBooking", Boolean.parseBoolean(str(b, "IsAdvanceBooking"))
                || (trip == 2 && scheduled != null && scheduled.isAfter(LocalDateTime.now())));
        // The price: the fare estimate the app picked, else its own figure, else a fresh quote.
        JsonObject estimate = s.estimates.get(integer(str(b, "FareEstimateId")));
        if (estimate == null && str(b, "Price") != null && !str(b, "Price").isEmpty()) {
            estimate = new JsonObject();
            estimate.addProperty("Price", dbl(b, "Price"));
            estimate.addProperty("PriceType", 1);
        }
        if (estimate == null) {
            double[] route = j.get("DestinationLatitude").isJsonNull() ? new double[]{0, 0}
                    : s.route(lat, lng, dbl(j, "DestinationLatitude"), dbl(j, "DestinationLongitude"));
            estimate = s.quote(c, carTypeId, route[0], route[1]);
        }
        j.addProperty("Price", estimate == null ? 0 : dbl(estimate, "Price"));
        j.addProperty("IsFixedPrice", estimate != null && estimate.get("PriceType").getAsInt() == 1);
        j.addProperty("DiscountedPrice", str(b, "DiscountedPrice") == null ? null : dbl(b, "DiscountedPrice"));
        j.addProperty("OutStandingAmount", c.outstanding);
        c.outstanding = 0;
        if (str(b, "PromoCodeUse") != null) c.promo = null;          // a promo code serves one booking
        j.addProperty("CustomerName", str(c.json, "Name"));
        j.addProperty("MobileNumber", str(c.json, "MobileNumber"));
        j.addProperty("TrackUrl", r.base() + "track/" + id);
        j.addProperty("IsSentToITF", false);
        j.addProperty("AgreementId", 0);
        j.addProperty("IsBookingCancellable", true);
        Store.Order o = new Store.Order(j);
        s.orders.put(id, o);
        JsonObject out = new JsonObject();
        out.addProperty("OrderId", id);
        out.addProperty("message", "Order received");
        if (method.equalsIgnoreCase("CreditCard")) o.csKey = "pi_" + id + rnd(12) + "_secret_" + rnd(20);
        if (method.equalsIgnoreCase("Vipps")) {
            o.transactionId = "vipps-" + id + "-" + rnd(6);
            o.vippsToken = r.base() + "vipps?orderId=" + id + "&transactionId=" + o.transactionId;
        }
        out.addProperty("VippsToken", o.vippsToken);
        out.addProperty("CsKey", o.csKey);
        return ok(out);
    }

    static LocalDateTime scheduled(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-M-d H:mm", "yyyy-M-d HH:mm", "yyyy-MM-dd HH:mm:ss"})
            try {
                return LocalDateTime.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
            } catch (Exception ignored) {
                // next pattern
            }
        return null;
    }

    BackendServer.Res cancel(Store.Order o, String itfStatus, JsonObject b) {
        if (!"Order_Cancellation".equals(itfStatus)) return BackendServer.Res.json(400, msg("Unsupported status change"));
        if (!Store.CANCELLABLE.contains(o.status())) return BackendServer.Res.json(409, msg("The order can no longer be cancelled"));
        o.cancellation = b.deepCopy();
        o.cancellation.addProperty("Time", Store.now());
        Integer reason = integer(str(b, "CancellationReasonId"));
        for (JsonElement e : s.data.getAsJsonArray("cancellationReasons"))
            if (reason != null && e.getAsJsonObject().get("Id").getAsInt() == reason) o.cancellation.add("Reason", e.getAsJsonObject().get("Name"));
        Store.Customer c = s.customer(o.customerId());
        if (c != null) c.outstanding += dbl(b, "CancellationCharges");
        s.setStatus(o, "Order_Cancellation_Accepted");
        s.hub.push(o);
        return ok("true");
    }

    BackendServer.Res cancellationCharges(Store.Order o) {
        if (o == null) return ok(envelope(false, null, "Order not found"));
        if (!Store.CANCELLABLE.contains(o.status())) return ok(envelope(false, null, "The order can no longer be cancelled"));
        boolean dispatched = Store.STATUSES.indexOf(o.status()) >= 3;
        JsonObject d = new JsonObject();
        d.addProperty("CancellationId", s.nextId++);
        d.addProperty("CancellationCharges", dispatched ? s.settings.get("CancellationCharge").getAsDouble() : 0.0);
        d.add("Reasons", s.data.getAsJsonArray("cancellationReasons").deepCopy());
        return ok(envelope(true, d, null));
    }

    BackendServer.Res vehicleDetails(Store.Order o) {
        if (o == null) return notFound();
        JsonObject j = o.json, v = s.vehicleOf(o), out = new JsonObject();
        out.addProperty("VehicleLocationLatitude", v != null ? v.get("Lat").getAsString() : str(j, "Latitude"));
        out.addProperty("VehicleLocationLongitude", v != null ? v.get("Lng").getAsString() : str(j, "Longitude"));
        out.addProperty("TrackUrl", str(j, "TrackUrl"));
        for (String k : new String[]{"DriverName", "DriverRating", "VehicleRegistrationNumber", "VehicleColor", "VehicleMake", "VehicleModel"})
            out.addProperty(k, str(j, k));
        out.addProperty("VehicleName", v == null ? null : str(v, "Make") + " " + str(v, "Model"));
        return ok(out);
    }

    // ---------------------------------------------------------------- addresses

    BackendServer.Res addFavourite(JsonObject b) {
        Store.Customer c = s.customer(integer(str(b, "CustomerId")));
        if (c == null) return ok("-1");
        Integer id = integer(str(b, "Id"));
        String type = str(b, "AddressType");
        JsonObject target = null;
        for (JsonObject f : c.favourites)
            if ((id != null && id > 0 && f.get("Id").getAsInt() == id)
                    || (id == null || id <= 0) && type != null && type.matches("(?i)home|work") && type.equalsIgnoreCase(str(f, "AddressType")))
                target = f;
        for (JsonObject f : c.favourites) {
            boolean samePlace = str(b, "ExternalPlaceId") != null && !str(b, "ExternalPlaceId").isEmpty()
                    && str(b, "ExternalPlaceId").equals(str(f, "ExternalPlaceId"));
            boolean samePoint = Math.abs(dbl(b, "Latitude") - dbl(f, "Latitude")) < 1e-4 && Math.abs(dbl(b, "Longitude") - dbl(f, "Longitude")) < 1e-4;
            if (f != target && (samePlace || samePoint)) return ok("-1");
        }
        JsonObject f = target != null ? target : new JsonObject();
        if (target == null) {
            f.addProperty("Id", s.nextId++);
            c.favourites.add(f);
        }
        f.addProperty("CustomerId", c.id());
        f.addProperty("DisplayName", str(b, "FormattedAddress"));
        for (String k : new String[]{"ExternalPlaceId", "Street", "StreetNo", "Location", "PostalNo", "AddressType", "FormattedAddress"})
            f.addProperty(k, str(b, k));
        // A favourite saved from the address lists comes without a type; it is stored as another favourite (the app
        // reads AddressType of every favourite, and lists those neither Home nor Work).
        if (str(f, "AddressType") == null) f.addProperty("AddressType", "Other");
        f.addProperty("Latitude", String.valueOf(dbl(b, "Latitude")));
        f.addProperty("Longitude", String.valueOf(dbl(b, "Longitude")));
        f.addProperty("SpecialLocationId", integer(str(b, "SpecialLocationId")));
        f.addProperty("Timestamp", Store.now());
        f.addProperty("isFavorite", true);
        return ok(f.get("Id").getAsString());
    }

    BackendServer.Res locationHelper(Store.Customer c, String exclude, Integer count) {
        JsonArray recent = new JsonArray();
        Set<String> seen = new HashSet<>();
        if (exclude != null && !exclude.trim().isEmpty()) seen.add(exclude.trim().toLowerCase(Locale.ROOT));
        seen.add("skip");
        List<Store.Order> mine = new ArrayList<>();
        if (c != null) for (Store.Order o : s.orders.values()) if (o.customerId() == c.id()) mine.add(0, o);
        for (Store.Order o : mine)
            for (String pre : new String[]{"", "Destination"}) {
                String addr = str(o.json, pre + "FormattedAddress");
                if (addr == null || addr.isEmpty() || !seen.add(addr.trim().toLowerCase(Locale.ROOT))) continue;
                if (count != null && recent.size() >= count) break;
                JsonObject a = new JsonObject();
                a.add("Id", null);
                for (String k : new String[]{"Latitude", "Longitude", "Street", "StreetNo", "Location", "PostalNo", "FormattedAddress", "SpecialLocationId"})
                    a.add(k, o.json.get(pre + k));
                a.add("Timestamp", o.json.get("Timestamp"));
                a.addProperty("isFavorite", false);
                recent.add(a);
            }
        JsonObject out = new JsonObject();
        out.add("Recent", recent);
        out.add("Favorite", Store.GSON.toJsonTree(c == null ? new ArrayList<>() : c.favourites));
        return ok(out);
    }

    // ---------------------------------------------------------------- cards

    /**
     * Stores the card behind a payment method id of the Stripe stand-in, "pm_<brand>_<last 4>_<MM>_<YYYY>_<random>"
     * (what Stripe would tell about the method); false for an id of another form, which Stripe would not know.
     */
    boolean addCard(Store.Customer c, String pm, JsonObject b) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("pm_([a-z]+)_(\\d{4})_(\\d{2})_(\\d{4})_\\w+").matcher(pm);
        if (!m.matches()) return false;
        for (JsonObject k : c.cards) if (pm.equals(str(k, "ResponseData"))) return true;
        JsonObject card = new JsonObject();
        String brand = m.group(1).equals("mastercard") ? "Master" : m.group(1).substring(0, 1).toUpperCase(Locale.ROOT) + m.group(1).substring(1);
        card.addProperty("Id", s.nextId++);
        card.addProperty("CardName", any(b, "CardName", "Name") != null ? any(b, "CardName", "Name") : str(c.json, "Name"));
        card.addProperty("CustomerId", c.id());
        card.addProperty("Brand", brand);
        card.addProperty("ExpMonth", Integer.parseInt(m.group(3)));
        card.addProperty("ExpYear", Integer.parseInt(m.group(4)));
        card.addProperty("LastDigit", Integer.parseInt(m.group(2)));
        card.addProperty("ResponseData", pm);
        card.addProperty("CreatedDate", LocalDateTime.now().format(Store.ISO_MS));
        card.addProperty("IsDefaultCard", c.cards.isEmpty());
        card.addProperty("IsDeleted", false);
        c.cards.add(card);
        return true;
    }

    static JsonObject cards(Store.Customer c, String error) {
        return envelope(error == null, Store.GSON.toJsonTree(c.cards), error);
    }

    // ---------------------------------------------------------------- upload

    BackendServer.Res upload(BackendServer.Req r) {
        Map<String, byte[]> parts = BackendServer.multipart(r.raw, r.header("Content-Type"));
        Store.Customer c = parts.containsKey("EntityId") ? s.customer(integer(new String(parts.get("EntityId"), StandardCharsets.UTF_8))) : null;
        JsonObject out = new JsonObject();
        if (c == null || !parts.containsKey("image") || parts.get("image").length == 0) {
            out.addProperty("StatusCode", 400);
            out.addProperty("Message", c == null ? "Unknown customer" : "No image received");
            return ok(out);
        }
        String path = "uploads/customer_" + c.id() + "_" + (s.nextId++) + ".jpg";
        s.uploads.put(path, parts.get("image"));
        c.json.addProperty("UserImg", path);
        out.addProperty("StatusCode", 200);
        out.addProperty("Message", "Profile picture uploaded");
        return ok(out);
    }

    /** The voice check BuildConfig.AI_API names (not rebuilt): a non-empty sample of a known customer passes. */
    BackendServer.Res voice(BackendServer.Req r) {
        Map<String, byte[]> parts = BackendServer.multipart(r.raw, r.header("Content-Type"));
        Store.Customer c = parts.containsKey("EntityId") ? s.customer(integer(new String(parts.get("EntityId"), StandardCharsets.UTF_8))) : null;
        JsonObject out = new JsonObject();
        boolean heard = c != null && parts.containsKey("voice") && parts.get("voice").length > 0;
        out.addProperty("IsSuccess", heard);
        out.addProperty("Data", heard);
        if (!heard) out.add("Error", msg(c == null ? "Unknown customer" : "No voice sample was received."));
        return ok(out);
    }

    // ---------------------------------------------------------------- helpers

    /** A MyLatLong point as the app serializes it (Latitude/Longitude; other spellings accepted). */
    static double coord(JsonObject o, boolean lat) {
        String v = lat ? any(o, "Latitude", "latitude", "lat") : any(o, "Longitude", "longitude", "lng", "lon");
        return v == null ? 0 : Double.parseDouble(v);
    }

    static boolean offers(JsonObject central, Integer carTypeId) {
        for (JsonElement t : central.getAsJsonArray("CarTypes"))
            if (carTypeId != null && t.getAsJsonObject().get("Id").getAsInt() == carTypeId) return true;
        return false;
    }

    static JsonObject event(String name, String body) {
        JsonObject e = new JsonObject();
        e.addProperty("eventName", name);
        e.addProperty("body", body);
        e.addProperty("time", Store.now());
        return e;
    }

    static JsonObject envelope(boolean success, JsonElement data, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", success);
        o.add("Data", data);
        if (error == null) o.add("Error", null);
        else {
            JsonObject e = new JsonObject();
            e.addProperty("Code", "400");
            e.addProperty("Message", error);
            o.add("Error", e);
        }
        return o;
    }

    static JsonObject msg(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    String rnd(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(s.random.nextInt(62)));
        return b.toString();
    }

    static BackendServer.Res ok(Object body) { return BackendServer.Res.json(200, body); }

    static BackendServer.Res notFound() { return BackendServer.Res.json(404, "null"); }

    static BackendServer.Res withToken(BackendServer.Res res, Store.Token t) {
        res.headers.put("Authorization", t.access);
        res.headers.put("RefreshToken", t.refresh);
        res.headers.put("TokenId", t.tokenId);
        return res;
    }
}
