package com.belvito.umirides.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.AddressWithPlaceId;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.PrefsUtil;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AddHomeWorkActivityTest extends JobTestBase {

    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    private ActivityController<MyFavouriteLocations> favouritesController;
    private MyFavouriteLocations favourites;
    private AddHomeWorkActivity addScreen;

    /** Signed in, the config stored as the splash screen leaves it, the home map open with the device at the point. */
    private void openHomeAt(double lat, double lng, String pickup) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        signIn("+4791234567");
        try (InputStream in = new URL(BACKEND + "api/AppConfig").openStream()) {
            PrefsUtil.saveConfig(app, new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Config.class));
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        HomeActivity.mLastLocation = null; // static: a new process starts without one
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        waitUntil("the pickup on the home map", () -> text(home, R.id.current_location).equals(pickup));
    }

    /** A favourite of the customer, posted as the app posts one (AddressType null as the hearts send it). */
    private static void favourite(String type, String street, String no, String postal, double lat, double lng) throws Exception {
        String body = "{\"CustomerId\":1,\"Id\":0,\"AddressType\":" + (type == null ? "null" : "\"" + type + "\"")
                + ",\"Street\":\"" + street + "\",\"StreetNo\":\"" + no + "\",\"PostalNo\":\"" + postal + "\",\"Location\":\"Oslo\""
                + ",\"FormattedAddress\":\"" + street + " " + no + ", " + postal + " Oslo\",\"Latitude\":\"" + lat + "\",\"Longitude\":\"" + lng + "\"}";
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "api/FavoriteLocation").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", CommonUtil.getToken(RuntimeEnvironment.getApplication()).getAuthorization());
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** A ride the customer took before (Karl Johans gate 1 to Kirkeveien 64), posted as the app posts a booking. */
    private static void pastRide() throws Exception {
        String order = "{\"CustomerId\":1,\"CarTypeId\":1,\"PaymentMethod\":\"Cash\","
                + "\"Latitude\":59.9111,\"Longitude\":10.7503,\"Street\":\"Karl Johans gate\",\"StreetNo\":\"1\","
                + "\"PostalNo\":\"0154\",\"Location\":\"Oslo\",\"FormattedAddress\":\"Karl Johans gate 1, 0154 Oslo\","
                + "\"DestinationLatitude\":59.93,\"DestinationLongitude\":10.715,\"DestinationStreet\":\"Kirkeveien\","
                + "\"DestinationStreetNo\":\"64\",\"DestinationPostalNo\":\"0364\",\"DestinationLocation\":\"Oslo\","
                + "\"DestinationFormattedAddress\":\"Kirkeveien 64, 0364 Oslo\"}";
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "api/Orders").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", CommonUtil.getToken(RuntimeEnvironment.getApplication()).getAuthorization());
        c.getOutputStream().write(order.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** Taps a Home (0) or Work (1) slot of the favourites screen and opens the screen it starts. */
    private void openSlot(int position) {
        slots().getChildAt(position).performClick();
        Intent intent = shadowOf(favourites).getNextStartedActivity();
        assertEquals(AddHomeWorkActivity.class.getName(), intent.getComponent().getClassName());
        favouritesController.pause().stop();
        addScreen = Robolectric.buildActivity(AddHomeWorkActivity.class, intent).setup().get();
    }

    /** Types the text and taps the suggestion that starts with the given text. */
    private void typeAndChoose(String typed, String suggestion) {
        ((EditText) addScreen.findViewById(R.id.current_location)).setText(typed);
        ListView list = addScreen.findViewById(R.id.suggestion_listview);
        waitUntil("the suggestion " + suggestion, () -> list.getVisibility() == View.VISIBLE && position(list, suggestion) >= 0);
        int position = position(list, suggestion);
        list.performItemClick(null, position, position);
    }

    private static int position(ListView list, String suggestion) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AddressWithPlaceId) list.getAdapter().getItem(i)).getAddress().startsWith(suggestion)) return i;
        }
        return -1;
    }

    /** The saved toast, the screen closed and the favourites screen back on top, refetched. */
    private void savedAndBackToFavourites() {
        waitUntil("the saved favourite", () -> addScreen.getString(R.string.added_favt_successfull).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(addScreen.isFinishing());
        favouritesController.restart().resume();
    }

    private static JsonArray savedFavourites() {
        return control("state?customerId=1").getAsJsonObject().getAsJsonArray("favourites");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the favourites screen from the home screen's side menu, once it shows the Home and Work slots. */
    private void openFavouritesFromMenu() {
        home.findViewById(R.id.favouriteLayout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyFavouriteLocations.class.getName(), intent.getComponent().getClassName());
        homeController.pause().stop();
        favouritesController = Robolectric.buildActivity(MyFavouriteLocations.class, intent).setup();
        favourites = favouritesController.get();
        waitUntil("the Home and Work slots", () -> slots().getChildCount() == 2);
    }

    private RecyclerView slots() {
        return favourites.findViewById(R.id.homeLayout);
    }

    private String slot(int position, int id) {
        return ((TextView) slots().getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void workChosenFromSuggestionsSavedAndShownInItsSlot() throws Exception {
        openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        openFavouritesFromMenu();
        openSlot(1);
        assertEquals(addScreen.getString(R.string.hint_work_address), ((EditText) addScreen.findViewById(R.id.current_location)).getHint().toString());

        typeAndChoose("Storgata", "Storgata 1, 0155");
        savedAndBackToFavourites();
        JsonObject work = savedFavourites().get(0).getAsJsonObject();
        assertEquals("Work", work.get("AddressType").getAsString());
        assertEquals("0155", work.get("PostalNo").getAsString());
        assertEquals("Storgata", work.get("Street").getAsString());
        waitUntil("the Work slot filled", () -> slots().getChildCount() == 2 && slot(1, R.id.tv_Address).equals("Storgata 1, 0155 Oslo"));
        assertEquals("Work", slot(1, R.id.tv_title));
    }

    @Test
    public void streetNumberAskedWhereTheAreaRequiresOne() throws Exception {
        openHomeAt(59.8905, 10.5245, "Rådmann Halmrasts vei 5, 1337 Sandvika");
        openFavouritesFromMenu();
        openSlot(0);
        typeAndChoose("Bærumsveien", "Bærumsveien, 1339");
        waitUntil("the street number dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.street_no_et)).setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        savedAndBackToFavourites();
        JsonObject home = savedFavourites().get(0).getAsJsonObject();
        assertEquals("Home", home.get("AddressType").getAsString());
        assertEquals("Bærumsveien 12, 1339 Vøyenenga", home.get("FormattedAddress").getAsString());
        assertEquals("12", home.get("StreetNo").getAsString());
    }

    @Test
    public void recentChosenAsHomeReplacesTheSavedHome() throws Exception {
        openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        pastRide();
        favourite("Home", "Bogstadveien", "30", "0355", 59.9262, 10.7237);
        openFavouritesFromMenu();
        waitUntil("the saved Home", () -> slot(0, R.id.tv_Address).equals("Bogstadveien 30, 0355 Oslo"));
        openSlot(0);

        RecyclerView recents = addScreen.findViewById(R.id.recentList);
        waitUntil("the recent addresses", () -> recents.getChildCount() == 2);
        recents.getChildAt(1).performClick();
        savedAndBackToFavourites();
        assertEquals(1, savedFavourites().size());
        assertEquals("Kirkeveien 64, 0364 Oslo", savedFavourites().get(0).getAsJsonObject().get("FormattedAddress").getAsString());
        waitUntil("the new Home in its slot", () -> slots().getChildCount() == 2 && slot(0, R.id.tv_Address).equals("Kirkeveien 64, 0364 Oslo"));
    }

    @Test
    public void addressAlreadyAFavouriteIsTold() throws Exception {
        openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        favourite(null, "Storgata", "1", "0155", 59.9128, 10.7505);
        openFavouritesFromMenu();
        openSlot(1);
        typeAndChoose("Storgata", "Storgata 1, 0155");
        waitUntil("the repeat told", () -> addScreen.getString(R.string.already_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(addScreen.isFinishing());
        assertEquals(1, savedFavourites().size());
    }
}
