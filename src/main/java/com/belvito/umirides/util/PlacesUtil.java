package com.belvito.umirides.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvito.umirides.R;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.model.AddressWithPlaceId;
import com.belvito.umirides.model.Central;
import com.belvito.umirides.model.LocationAddress;
import com.belvito.umirides.model.MyLatLong;
import com.belvito.umirides.model.SpecialLocation;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.location.PickDropAddressActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;

/**
 * Places, geocoding and directions (Google's web-service paths and JSON shapes, at the places
 * address of BuildUtils), and the map drawing built on them: markers, the route, the info windows
 * and the camera moves of the home and trip screens.
 */
public class PlacesUtil {

    /**
     * The driver's time to the pickup, e.g. "4 min", set by updateEtaForDispatching; "" when there
     * is none.
     */
    public static String timeInM = "";

    /** Suggestions stay within this distance of the device's position, in metres. */
    private static final int SEARCH_RADIUS = 50000;
    private static final int TIMEOUT = 15000;
    private static final Pattern STREET_AND_NUMBER = Pattern.compile("^(.*\\D)\\s+(\\d+\\s?[A-Za-z]?)$");
    private static final Pattern POSTAL_AND_PLACE = Pattern.compile("^(\\d{4,5})\\s+(.+)$");

    /**
     * Its own client, so the booking API's headers set on BaseManager's client don't go along. The
     * URLs are built encoded.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static final ExecutorService lookups = Executors.newCachedThreadPool();
    /** The route drawPath drew last, replaced by the next one. */
    private static Polyline route;
    /** Counts the map-position lookups, so only the newest one's answer is shown. */
    private static int addressRequest;

    static {
        client.setURLEncodingEnabled(false);
        client.setTimeout(TIMEOUT);
    }

    // ---- places ----

    /**
     * Suggestions for the typed text: the central's special locations whose name or address holds
     * the text, then the places found around the device's position. A pickup must lie in the
     * service area, so its places are kept inside that circle; a drop is only biased towards it.
     * Synchronous: called on the filter's worker thread. Never null.
     */
    public static ArrayList<AddressWithPlaceId> autocomplete(Context context, Central central, String input, boolean isPickUp) {
        ArrayList<AddressWithPlaceId> resultList = new ArrayList<>();
        String text = input.trim().toLowerCase();
        if (central != null && central.getSpecialLocations() != null) {
            for (SpecialLocation special : central.getSpecialLocations()) {
                if (contains(special.getDisplayName(), text) || contains(special.getFormattedAddress(), text)) {
                    resultList.add(new AddressWithPlaceId(special.getDisplayName() != null ? special.getDisplayName() : special.getFormattedAddress(), null, special));
                }
            }
        }
        String url = "place/autocomplete/json?input=" + encode(input);
        MyLatLong here = PrefsUtil.getCurrentLatLng(context);
        if (here != null) {
            url += "&location=" + here.Latitude + "," + here.Longitude + "&radius=" + SEARCH_RADIUS + (isPickUp ? "&strictbounds" : "");
        }
        JSONObject answer = fetch(url);
        JSONArray predictions = answer == null ? null : answer.optJSONArray("predictions");
        if (predictions != null) {
            for (int i = 0; i < predictions.length(); i++) {
                JSONObject prediction = predictions.optJSONObject(i);
                if (prediction != null) {
                    resultList.add(new AddressWithPlaceId(prediction.optString("description"), prediction.optString("place_id"), null));
                }
            }
        }
        return resultList;
    }

    /** Place details for a suggestion, answered on the main thread with Google's JSON. */
    public static void getLocationFromPlaceId(String placeId, final IRestResponse responseHandler) {
        get("place/details/json?placeid=" + encode(placeId), responseHandler);
    }

    // ---- addresses ----

    /**
     * The booking address for a resolved place. The street, number, postal number and place that
     * the place itself does not carry are read from its formatted address, "Street 12, 0155 Oslo".
     */
    public static AddressInfo getAddressInfo(Context context, LocationAddress location) {
        AddressInfo addressInfo = new AddressInfo();
        if (location == null) {
            return addressInfo;
        }
        addressInfo.setId(location.getId());
        addressInfo.setDisplayName(location.getDisplayAddress());
        addressInfo.setFormattedAddress(location.getFormattedAddress());
        addressInfo.setLatitude(parse(location.getLatitude()));
        addressInfo.setLongitude(parse(location.getLongitude()));
        addressInfo.setStreet(location.getStreet());
        addressInfo.setStreetNo(location.getStreetNo());
        addressInfo.setLocation(location.getLocation());
        addressInfo.setPostalNo(location.getPostalNo());
        addressInfo.setSpecialLocationId(location.getSpecialLocationId());
        addressInfo.setSpecialLocation(location.getSpecialLocationId() != null);
        fillFromFormattedAddress(addressInfo);
        return addressInfo;
    }

    /** The address at a position (reverse geocoding); null when none is found. Synchronous. */
    public static AddressInfo getAddressInfo(Context context, LatLng position) {
        return firstAddress(fetch("geocode/json?latlng=" + position.latitude + "," + position.longitude));
    }

    /**
     * The address found for the given text (with the street number, when one is given, put after
     * the street), also written into the address view; null when none is found. Synchronous.
     */
    public static AddressInfo getAddressInfoFromStreetAddress(Activity activity, TextView addressView, String streetNo, String address) {
        if (address == null || address.trim().isEmpty()) {
            return null;
        }
        AddressInfo addressInfo = firstAddress(fetch("geocode/json?address=" + encode(withStreetNumber(address, streetNo))));
        if (addressInfo != null && addressView != null) {
            addressView.setText(addressInfo.getFormattedAddress());
        }
        return addressInfo;
    }

    /**
     * Looks up the address at the map position and, when it arrives, shows it and stores it as
     * the pickup (isFrom) or the drop; the map screen's Done reads the stored one.
     */
    public static void setAddressFromCurrentLatlong(double latitude, double longitude, final TextView addressView, final boolean isFrom, final Activity activity) {
        final int request = ++addressRequest;
        get("geocode/json?latlng=" + latitude + "," + longitude, new IRestResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                AddressInfo addressInfo = firstAddress(toJson(response));
                if (request != addressRequest || addressInfo == null || activity.isFinishing()) {
                    return;
                }
                addressView.setText(addressInfo.getFormattedAddress());
                if (isFrom) {
                    PrefsUtil.saveAddressInfo(activity, addressInfo);
                } else {
                    PrefsUtil.saveToAddressInfo(activity, addressInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String failure, Throwable throwable) {
                CommonUtil.logError("Failure: PlacesUtil setAddressFromCurrentLatlong", "Status Code:" + statusCode);
            }
        });
    }

    /**
     * Asks for the street number of the chosen address. OK with a number puts it after the street,
     * stores the address as the pickup (isFrom) or the drop and goes on as the screen does without
     * the dialog: to the home screen when the other end is set too, else to the other field. OK
     * with no number only closes the dialog.
     */
    public static void showStreetNumberDialog(final Activity activity, final boolean isFrom, final EditText pick, final EditText drop, final LocationAddress address) {
        View view = LayoutInflater.from(activity).inflate(R.layout.street_dialog, null);
        final EditText streetNo = view.findViewById(R.id.street_no_et);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String number = streetNo.getText().toString().trim();
                        if (number.isEmpty()) {
                            return;
                        }
                        address.setFormattedAddress(withStreetNumber(address.getFormattedAddress(), number));
                        AddressInfo addressInfo = getAddressInfo(activity, address);
                        (isFrom ? pick : drop).setText(addressInfo.getFormattedAddress());
                        AddressInfo fromAddressInfo, toAddressInfo;
                        if (isFrom) {
                            PrefsUtil.saveAddressInfo(activity, addressInfo);
                            fromAddressInfo = addressInfo;
                            toAddressInfo = drop.getText().toString().equals("") ? null : PrefsUtil.getToAddressInfo(activity);
                        } else {
                            PrefsUtil.saveToAddressInfo(activity, addressInfo);
                            toAddressInfo = addressInfo;
                            fromAddressInfo = pick.getText().toString().equals("") ? null : PrefsUtil.getAddressInfo(activity);
                        }
                        if (fromAddressInfo != null && toAddressInfo != null) {
                            PrefsUtil.updatePriceModelValues(activity);
                            Intent output = new Intent(activity, HomeActivity.class);
                            output.putExtra("isSetLocation", true);
                            output.putExtra("from", fromAddressInfo);
                            output.putExtra("to", toAddressInfo);
                            activity.finish();
                            activity.startActivity(output);
                            activity.overridePendingTransition(0, 0);
                        } else {
                            if (activity instanceof PickDropAddressActivity) {
                                ((PickDropAddressActivity) activity).hideSuggestions();
                                ((PickDropAddressActivity) activity).isFrom = !isFrom;
                            }
                            (isFrom ? drop : pick).requestFocus();
                        }
                    }
                })
                .create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // ---- markers and info windows ----

    /**
     * The home screen's pickup marker. Unless the point is a special location (whose name the
     * screen shows) or the camera only returns to the pickup already chosen (changeLocation), the
     * address at the point is looked up at once and shown in the address view, and the home
     * screen's service area is checked there (its updateCentral reads the camera, so the camera is
     * put on the point first).
     */
    public static void addMarker(boolean isSpecial, boolean changeLocation, Activity activity, GoogleMap map, double latitude, double longitude, int icon, TextView addressView) {
        HomeActivity.pick = addMarker(map, latitude, longitude, icon);
        if (!isSpecial && !changeLocation) {
            AddressInfo addressInfo = getAddressInfo(activity, new LatLng(latitude, longitude));
            if (addressInfo != null) {
                addressView.setText(addressInfo.getFormattedAddress());
            }
            if (activity instanceof HomeActivity) {
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                ((HomeActivity) activity).updateCentral();
            }
        }
    }

    /** A marker with the icon at the point, or null when it could not be added. */
    public static Marker addMarker(GoogleMap map, double latitude, double longitude, int icon) {
        try {
            return map.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.fromResource(icon)));
        } catch (Exception e) {
            CommonUtil.logError("Exception: PlacesUtil addMarker", e.toString());
            return null;
        }
    }

    /** The pickup's label for the route: "Pick-up" and the address. */
    public static LinearLayout InfoWindowCustomPick(Activity activity, String address) {
        return infoWindow(activity, R.string.places_pickup_label, address);
    }

    /** The drop's label for the route: "Drop-off" and the address. */
    public static LinearLayout InfoWindowCustomDrop(Activity activity, String address) {
        return infoWindow(activity, R.string.places_drop_label, address);
    }

    /** Shows the driver's time to the pickup in the marker's info window. */
    public static void InfoWindowCustom(Activity activity, Marker marker, String time) {
        infoWindowWithMsg(activity, marker, activity.getString(R.string.places_eta, time));
    }

    /** Shows the message in the marker's info window. */
    public static void infoWindowWithMsg(Activity activity, Marker marker, String msg) {
        if (marker == null) {
            return;
        }
        marker.setTitle(msg);
        marker.showInfoWindow();
    }

    // ---- route and time ----

    /**
     * The pickup alone (no drop): its marker, labelled by the pickup view, with the camera on it.
     */
    public static void drawPath(GoogleMap map, Activity activity, LinearLayout fromView, LatLng from) {
        removePath();
        HomeActivity.pick = labelMarker(map, fromView, from);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(from, 15));
    }

    /**
     * The route from the pickup to the drop: both markers, labelled by their views, and the camera
     * on both at once; the road between them follows when the directions arrive.
     */
    public static void drawPath(final GoogleMap map, final Activity activity, LinearLayout fromView, LinearLayout toView, final LatLng from, final LatLng to) {
        removePath();
        HomeActivity.pick = labelMarker(map, fromView, from);
        HomeActivity.drop = labelMarker(map, toView, to);
        fitCamera(map, activity, from, to, null, true);
        getRoute(activity, from, to, "drawPath", firstRoute -> {
            List<LatLng> points = decodePolyline(firstRoute.getJSONObject("overview_polyline").getString("points"));
            route = map.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .width(10)
                    .color(ContextCompat.getColor(activity, R.color.colorPrimary)));
            fitCamera(map, activity, from, to, points, true);
        });
    }

    /**
     * Asks for the driver's time from the vehicle to the pickup; when it arrives, timeInM holds it,
     * the pickup marker's info window shows it and the ETA and distance views, when given, show it
     * and the road distance.
     */
    public static void updateEtaForDispatching(final Activity activity, final TextView etaView, GoogleMap map, final TextView distanceView, final Marker fromMarker, LatLng vehicle, LatLng pickup) {
        getRoute(activity, vehicle, pickup, "updateEtaForDispatching", firstRoute -> {
            JSONObject leg = firstRoute.getJSONArray("legs").getJSONObject(0);
            int minutes = (int) Math.max(1, Math.ceil(leg.getJSONObject("duration").getDouble("value") / 60));
            timeInM = activity.getString(R.string.places_minutes, minutes);
            if (etaView != null) {
                etaView.setText(timeInM);
            }
            if (distanceView != null) {
                distanceView.setText(leg.getJSONObject("distance").getString("text"));
            }
            InfoWindowCustom(activity, fromMarker, timeInM);
        });
    }

    private interface RouteAnswer {
        void onRoute(JSONObject firstRoute) throws Exception;
    }

    /** Asks for the road between two points; its first route reaches the answer unless there is none or the screen is closing. */
    private static void getRoute(final Activity activity, LatLng from, LatLng to, final String caller, final RouteAnswer answer) {
        get(directionsUrl(from, to), new IRestResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject firstRoute = firstRoute(toJson(response));
                    if (firstRoute == null || activity.isFinishing()) {
                        return;
                    }
                    answer.onRoute(firstRoute);
                } catch (Exception e) {
                    CommonUtil.logError("Exception: PlacesUtil " + caller, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String failure, Throwable throwable) {
                CommonUtil.logError("Failure: PlacesUtil " + caller, "Status Code:" + statusCode);
            }
        });
    }

    // ---- camera and car ----

    /** Turns the car towards the new position and moves it there. */
    public static void moveCarAndAnimate(Activity activity, GoogleMap map, Marker car, LatLng position) {
        if (car == null) {
            return;
        }
        car.setRotation(CommonUtil.getBearing(car.getPosition(), position));
        CommonUtil.animateMarker(car, position);
    }

    /**
     * The pickup marker at the point (the address's own point when one is given) with the camera
     * on it.
     */
    public static void animateOnLocation(Activity activity, GoogleMap map, double latitude, double longitude, AddressInfo address) {
        if (address != null) {
            latitude = address.getLatitude();
            longitude = address.getLongitude();
        }
        addMarker(map, latitude, longitude, R.drawable.from_address_route);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
    }

    /** Follows the car on its way to the drop. */
    public static void animateOnPathLocation(GoogleMap map, double latitude, double longitude) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
    }

    /** Puts both points in view at once, without animation. */
    public static void withoutAnimateAndAdjustMap(GoogleMap map, LatLng first, LatLng second, Activity activity) {
        fitCamera(map, activity, first, second, null, false);
    }

    // ---- helpers ----

    private static LinearLayout infoWindow(Activity activity, int label, String address) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.places_info_window, null);
        ((TextView) view.findViewById(R.id.places_info_label)).setText(label);
        ((TextView) view.findViewById(R.id.places_info_text)).setText(address);
        return view;
    }

    /** A marker whose icon is the view, drawn above the point; its title is the view's address. */
    private static Marker labelMarker(GoogleMap map, View view, LatLng position) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        TextView address = view.findViewById(R.id.places_info_text);
        return map.addMarker(new MarkerOptions()
                .position(position)
                .title(address == null ? null : address.getText().toString())
                .anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    private static void removePath() {
        if (route != null) {
            route.remove();
            route = null;
        }
        if (HomeActivity.pick != null) {
            HomeActivity.pick.remove();
            HomeActivity.pick = null;
        }
        if (HomeActivity.drop != null) {
            HomeActivity.drop.remove();
            HomeActivity.drop = null;
        }
    }

    private static void fitCamera(GoogleMap map, Activity activity, LatLng first, LatLng second, List<LatLng> points, boolean animate) {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder().include(first).include(second);
        if (points != null) {
            for (LatLng point : points) {
                bounds.include(point);
            }
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int padding = (int) (60 * metrics.density);
        if (first.equals(second) && points == null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 16));
        } else if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), metrics.widthPixels, metrics.heightPixels, padding));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), metrics.widthPixels, metrics.heightPixels, padding));
        }
    }

    private static String directionsUrl(LatLng from, LatLng to) {
        return "directions/json?origin=" + from.latitude + "," + from.longitude + "&destination=" + to.latitude + "," + to.longitude;
    }

    private static JSONObject firstRoute(JSONObject answer) {
        JSONArray routes = answer == null ? null : answer.optJSONArray("routes");
        return routes == null || routes.length() == 0 ? null : routes.optJSONObject(0);
    }

    /** The first geocoding result as a booking address, or null. */
    private static AddressInfo firstAddress(JSONObject answer) {
        JSONArray results = answer == null ? null : answer.optJSONArray("results");
        JSONObject result = results == null || results.length() == 0 ? null : results.optJSONObject(0);
        JSONObject geometry = result == null ? null : result.optJSONObject("geometry");
        JSONObject location = geometry == null ? null : geometry.optJSONObject("location");
        if (location == null) {
            return null;
        }
        AddressInfo addressInfo = new AddressInfo();
        addressInfo.setId(0);
        addressInfo.setFormattedAddress(result.optString("formatted_address").replace(", Norway", ""));
        addressInfo.setLatitude(location.optDouble("lat"));
        addressInfo.setLongitude(location.optDouble("lng"));
        JSONArray components = result.optJSONArray("address_components");
        for (int i = 0; components != null && i < components.length(); i++) {
            JSONObject component = components.optJSONObject(i);
            String name = component == null ? null : component.optString("long_name");
            if (hasType(component, "street_number")) {
                addressInfo.setStreetNo(name);
            } else if (hasType(component, "route")) {
                addressInfo.setStreet(name);
            } else if (hasType(component, "postal_code")) {
                addressInfo.setPostalNo(name);
            } else if (hasType(component, "locality") || (hasType(component, "postal_town") && addressInfo.getLocation() == null)) {
                addressInfo.setLocation(name);
            }
        }
        fillFromFormattedAddress(addressInfo);
        return addressInfo;
    }

    private static boolean hasType(JSONObject component, String type) {
        JSONArray types = component == null ? null : component.optJSONArray("types");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (type.equals(types.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills what is missing from "Street 12, 0155 Oslo": the street and its number from the first
     * part, the postal number and the place from the part that starts with a postal number. A
     * postal number read there wins over a stored one that is not a number.
     */
    private static void fillFromFormattedAddress(AddressInfo addressInfo) {
        String formatted = addressInfo.getFormattedAddress();
        if (formatted == null || formatted.trim().isEmpty()) {
            return;
        }
        String[] parts = formatted.split(",");
        Matcher street = STREET_AND_NUMBER.matcher(parts[0].trim());
        if (isEmpty(addressInfo.getStreet())) {
            addressInfo.setStreet(street.matches() ? street.group(1).trim() : parts[0].trim());
        }
        if (isEmpty(addressInfo.getStreetNo()) && street.matches()) {
            addressInfo.setStreetNo(street.group(2));
        }
        for (int i = 1; i < parts.length; i++) {
            Matcher place = POSTAL_AND_PLACE.matcher(parts[i].trim());
            if (place.matches()) {
                if (isEmpty(addressInfo.getPostalNo()) || !addressInfo.getPostalNo().matches("\\d+")) {
                    addressInfo.setPostalNo(place.group(1));
                }
                if (isEmpty(addressInfo.getLocation())) {
                    addressInfo.setLocation(place.group(2).trim());
                }
            }
        }
        if (isEmpty(addressInfo.getLocation()) && parts.length > 1) {
            addressInfo.setLocation(parts[parts.length - 1].trim());
        }
    }

    /** The number put after the street: before the first comma, or at the end when there is none. */
    private static String withStreetNumber(String address, String number) {
        if (isEmpty(number)) {
            return address;
        }
        int comma = address.indexOf(",");
        return comma == -1 ? address + " " + number : address.substring(0, comma) + " " + number + address.substring(comma);
    }

    /** Google's encoded polyline format. */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /** An answer read on the main thread, as the booking calls are. */
    private static void get(String path, final IRestResponse responseHandler) {
        client.get(placesUrl(path), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                responseHandler.onSuccess(statusCode, headers, responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                responseHandler.onFailure(statusCode, headers, responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8), error);
            }
        });
    }

    /**
     * A synchronous answer, null on any failure. On the main thread the call itself runs on a
     * worker, since Android allows no network on the main thread, and is waited for.
     */
    private static JSONObject fetch(final String path) {
        Callable<JSONObject> call = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(placesUrl(path)).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                try {
                    if (connection.getResponseCode() / 100 != 2) {
                        return null;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    return toJson(new String(body.toByteArray(), StandardCharsets.UTF_8));
                } finally {
                    connection.disconnect();
                }
            }
        };
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return lookups.submit(call).get(2 * TIMEOUT, TimeUnit.MILLISECONDS);
            }
            return call.call();
        } catch (Exception e) {
            CommonUtil.logError("Exception: PlacesUtil " + path.substring(0, path.indexOf('?')), e.toString());
            return null;
        }
    }

    private static String placesUrl(String path) {
        return BuildUtils.INSTANCE.getPlacesUrl() + path + "&key=" + encode(Constant.PLACES_BROWSER_KEY);
    }

    private static JSONObject toJson(String response) {
        try {
            return response == null ? null : new JSONObject(response);
        } catch (Exception e) {
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
