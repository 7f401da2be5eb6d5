package com.belvito.umirides.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.model.AddressWithPlaceId;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.PrefsUtil;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PickDropAddressActivityTest extends JobTestBase {

    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    private PickDropAddressActivity pick;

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

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the home screen's pickup or drop field and opens the search screen it starts. */
    private void openSearch(int field) {
        home.findViewById(field).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(PickDropAddressActivity.class.getName(), search.getComponent().getClassName());
        homeController.pause().stop();
        pick = Robolectric.buildActivity(PickDropAddressActivity.class, search).setup().get();
        // onResume puts the stored pickup into its field, which starts a suggestion pass of its own; a user types
        // after it has shown, and a test typing sooner would race it (each pass has its own filter thread).
        String pickup = text(pick, R.id.current_location);
        ListView list = pick.findViewById(R.id.suggestion_listview);
        waitUntil("the pickup's own suggestion pass", () -> list.getVisibility() == View.VISIBLE && position(list, pickup) >= 0);
    }

    /** Types into the field and taps the suggestion that starts with the given text. */
    private void typeAndChoose(int field, String typed, String suggestion) {
        ((EditText) pick.findViewById(field)).setText(typed);
        ListView list = pick.findViewById(R.id.suggestion_listview);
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

    /** The search screen's hand-off, delivered to the home screen (singleTask) as Android does. */
    private Intent backHome() {
        waitUntil("the way back to the home screen", () -> shadowOf(pick).peekNextStartedActivity() != null);
        Intent back = shadowOf(pick).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(pick.isFinishing());
        homeController.newIntent(back).restart().resume();
        return back;
    }

    /** A ride the customer took before (Karl Johans gate 1 to Kirkeveien 64), posted as the app posts a booking. */
    private void pastRide() throws Exception {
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

    /** The row of the recent or favourite list whose title is the text, once the list shows it. */
    private View row(int list, String title) {
        RecyclerView rows = pick.findViewById(list);
        View[] found = new View[1];
        waitUntil("the row " + title, () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (((TextView) row.findViewById(R.id.location_title)).getText().toString().equals(title)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static int favourites() {
        return control("state?customerId=1").getAsJsonObject().getAsJsonArray("favourites").size();
    }

    @Test
    public void dropChosenFromSuggestionsReachesHomeWithBothAddresses() throws Exception {
        openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        openSearch(R.id.drop_location);
        assertEquals(pick.getString(R.string.enter_drop_address), ((EditText) pick.findViewById(R.id.drop_location)).getHint().toString());
        assertEquals("Karl Johans gate 1, 0154 Oslo", text(pick, R.id.current_location));

        typeAndChoose(R.id.drop_location, "Kirkeveien", "Kirkeveien 64");
        Intent back = backHome();
        assertEquals("Kirkeveien 64, 0364 Oslo", ((AddressInfo) back.getSerializableExtra("to")).getFormattedAddress());
        assertEquals(59.93, ((AddressInfo) back.getSerializableExtra("to")).getLatitude(), 1e-6);
        assertEquals("Karl Johans gate 1, 0154 Oslo", text(home, R.id.current_location));
        assertEquals("Kirkeveien 64, 0364 Oslo", text(home, R.id.drop_location));
        assertEquals("Kirkeveien 64, 0364 Oslo", PrefsUtil.getToAddressInfo(home).getFormattedAddress());
    }

    @Test
    public void streetNumberAskedWhereTheAreaRequiresOneAndPlaceResolvedByTheBackend() throws Exception {
        openHomeAt(59.8905, 10.5245, "Rådmann Halmrasts vei 5, 1337 Sandvika");
        openSearch(R.id.drop_location);
        assertEquals(View.GONE, pick.findViewById(R.id.skip_drop).getVisibility());

        typeAndChoose(R.id.drop_location, "Bærumsveien", "Bærumsveien, 1339");
        waitUntil("the street number dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.street_no_et)).setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AddressInfo drop = (AddressInfo) backHome().getSerializableExtra("to");
        assertEquals("Bærumsveien 12, 1339 Vøyenenga", drop.getFormattedAddress());
        assertEquals("Bærumsveien", drop.getStreet());
        assertEquals("12", drop.getStreetNo());
        assertEquals("1339", drop.getPostalNo());
        assertEquals("Bærumsveien 12, 1339 Vøyenenga", text(home, R.id.drop_location));
    }

    @Test
    public void sameAddressForPickupAndDropIsRefused() throws Exception {
        openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        openSearch(R.id.drop_location);
        typeAndChoose(R.id.drop_location, "Karl Johans gate 1", "Karl Johans gate 1, 0154");
        backHome();
        assertEquals(home.getString(R.string.same_address_info), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.confirm_booking_container).getVisibility());
        assertEquals("", text(home, R.id.drop_location));
    }

    @Test
    public void heartsAddARecentToFavouritesOnceAndRemoveIt() throws Exception {
        openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        pastRide();
        openSearch(R.id.drop_location);

        row(R.id.recentList, "Kirkeveien 64").findViewById(R.id.fav_icon).performClick();
        waitUntil("the new favourite", () -> pick.getString(R.string.added_favt_successfull).equals(ShadowToast.getTextOfLatestToast()));
        View favourite = row(R.id.favouriteList, "Kirkeveien 64");
        assertEquals("1", favourite.findViewById(R.id.fav_icon).getTag());
        assertEquals(1, favourites());

        row(R.id.recentList, "Kirkeveien 64").findViewById(R.id.fav_icon).performClick();
        waitUntil("the repeat told", () -> pick.getString(R.string.already_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, favourites());

        favourite.findViewById(R.id.fav_icon).performClick();
        waitUntil("the removal", () -> pick.getString(R.string.remove_favt_successfull).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, favourites());
        waitUntil("an empty favourites list", () -> ((RecyclerView) pick.findViewById(R.id.favouriteList)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void favouriteRowChosenAsDrop() throws Exception {
        openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        pastRide();
        openSearch(R.id.drop_location);
        row(R.id.recentList, "Kirkeveien 64").findViewById(R.id.fav_icon).performClick();
        row(R.id.favouriteList, "Kirkeveien 64").findViewById(R.id.rippleContainer).performClick();
        assertEquals("Kirkeveien 64, 0364 Oslo", ((AddressInfo) backHome().getSerializableExtra("to")).getFormattedAddress());
        assertEquals("Kirkeveien 64, 0364 Oslo", text(home, R.id.drop_location));
    }

    @Test
    public void specialLocationAsPickupThenDropSkipped() throws Exception {
        openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        openSearch(R.id.current_location);
        assertEquals(pick.getString(R.string.hint_pick_address), ((EditText) pick.findViewById(R.id.current_location)).getHint().toString());

        typeAndChoose(R.id.current_location, "Oslo S", "Oslo S (Central Station)");
        assertEquals("Jernbanetorget 1, 0154 Oslo", text(pick, R.id.current_location));
        assertTrue(pick.findViewById(R.id.drop_location).hasFocus());
        pick.findViewById(R.id.skip_drop).performClick();

        Intent back = backHome();
        AddressInfo from = (AddressInfo) back.getSerializableExtra("from");
        assertTrue(from.isSpecialLocation());
        assertEquals(Integer.valueOf(1), from.getSpecialLocationId());
        assertEquals("skip", ((AddressInfo) back.getSerializableExtra("to")).getFormattedAddress());
        assertEquals("Jernbanetorget 1, 0154 Oslo", text(home, R.id.current_location));
        assertEquals("skip", PrefsUtil.getToAddressInfo(home).getFormattedAddress());
        assertEquals(View.VISIBLE, home.findViewById(R.id.confirm_booking_container).getVisibility());
    }
}
