/*
 * Robolectric tests for the screen that saves a Home or Work favourite. Each test opens the home
 * screen at a fixed location, reaches the favourites screen through the menu, taps a slot and
 * builds AddHomeWorkActivity from the intent that tap started. Choosing an address must show the
 * saved toast, finish the screen and, once the favourites screen is restarted, show the address in
 * its slot. The saved records are read back from the backend's control state. The fields carry
 * controllers and activities between helpers, so openHome must run before openFavouritesFromMenu,
 * which must run before openSlot.
 */
package com.belvito.umirides.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.ui.home.HomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddHomeWorkActivityTest extends JobTestBase {

    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    /**
     * Kept so savedAndBackToFavourites can restart the favourites screen that openSlot paused and
     * stopped.
     */
    private ActivityController<MyFavouriteLocations> favouritesController;
    private MyFavouriteLocations favourites;
    private AddHomeWorkActivity addScreen;

    private void openHome(double lat, double lng, String pickup) {
        homeController = openHomeAt(lat, lng, pickup);
        home = homeController.get();
    }

    /** Taps a Home (0) or Work (1) slot of the favourites screen and opens the screen it starts. */
    private void openSlot(int position) {
        slots(favourites).getChildAt(position).performClick();
        Intent intent = shadowOf(favourites).getNextStartedActivity();
        assertEquals(AddHomeWorkActivity.class.getName(), intent.getComponent().getClassName());
        // The favourites screen is paused and stopped as it would be when the new screen covers
        // it, so the later restart().resume() is a valid lifecycle step.
        favouritesController.pause().stop();
        // setup() takes the screen through create, start and resume, so its views exist before the
        // test types into them.
        addScreen = Robolectric.buildActivity(AddHomeWorkActivity.class, intent).setup().get();
    }

    /** The saved toast, the screen closed and the favourites screen back on top, refetched. */
    private void savedAndBackToFavourites() {
        // The toast is polled for rather than checked once, because it is expected only after the
        // save has gone through.
        waitUntil("the saved favourite", () -> addScreen.getString(R.string.added_favt_successfull).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(addScreen.isFinishing());
        favouritesController.restart().resume();
    }

    private static JsonArray savedFavourites() {
        // Reads the backend state for customer id 1; the tests read index 0 of the favourites
        // array as the record just saved.
        return control("state?customerId=1").getAsJsonObject().getAsJsonArray("favourites");
    }

    private void openFavouritesFromMenu() {
        // Keeps both the controller, for the later restart, and the activity, for finding slots.
        favouritesController = openFavouritesFromMenu(homeController);
        favourites = favouritesController.get();
    }

    @Test
    public void workChosenFromSuggestionsSavedAndShownInItsSlot() throws Exception {
        openHome(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        openFavouritesFromMenu();
        openSlot(1);
        // Opening the Work slot must give the field the work-address hint, which shows the chosen
        // slot reaches the screen.
        assertEquals(addScreen.getString(R.string.hint_work_address), ((EditText) addScreen.findViewById(R.id.current_location)).getHint().toString());

        // Types the query, then picks the suggestion with the second text; the saved record then
        // holds the type, street and postal number split out of it.
        typeAndChoose(addScreen, R.id.current_location, "Storgata", "Storgata 1, 0155");
        savedAndBackToFavourites();
        JsonObject work = savedFavourites().get(0).getAsJsonObject();
        assertEquals("Work", work.get("AddressType").getAsString());
        assertEquals("0155", work.get("PostalNo").getAsString());
        assertEquals("Storgata", work.get("Street").getAsString());
        // After the refetch the slot list must have both children again, and the address gains its
        // city: the suggestion "Storgata 1, 0155" is shown as "Storgata 1, 0155 Oslo".
        waitUntil("the Work slot filled", () -> slots(favourites).getChildCount() == 2 && slot(favourites, 1, R.id.tv_Address).equals("Storgata 1, 0155 Oslo"));
        assertEquals("Work", slot(favourites, 1, R.id.tv_title));
    }

    @Test
    public void streetNumberAskedWhereTheAreaRequiresOne() throws Exception {
        openHome(59.8905, 10.5245, "Rådmann Halmrasts vei 5, 1337 Sandvika");
        openFavouritesFromMenu();
        openSlot(0);
        // This suggestion has no house number, and at this location the screen must ask for one
        // before anything is saved.
        typeAndChoose(addScreen, R.id.current_location, "Bærumsveien", "Bærumsveien, 1339");
        waitUntil("the street number dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.street_no_et)).setText("12");
        // Entering 12 and confirming must save the formatted address "Bærumsveien 12, 1339
        // Vøyenenga" with StreetNo "12".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        savedAndBackToFavourites();
        JsonObject home = savedFavourites().get(0).getAsJsonObject();
        assertEquals("Home", home.get("AddressType").getAsString());
        assertEquals("Bærumsveien 12, 1339 Vøyenenga", home.get("FormattedAddress").getAsString());
        assertEquals("12", home.get("StreetNo").getAsString());
    }

    @Test
    public void recentChosenAsHomeReplacesTheSavedHome() throws Exception {
        openHome(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        // pastRide gives the screen recent addresses; the test waits for two recent rows.
        pastRide();
        // A Home favourite already stored, which the chosen recent must replace rather than join:
        // the favourites count stays at 1.
        favourite("Home", "Bogstadveien", "30", "0355", 59.9262, 10.7237);
        openFavouritesFromMenu();
        waitUntil("the saved Home", () -> slot(favourites, 0, R.id.tv_Address).equals("Bogstadveien 30, 0355 Oslo"));
        openSlot(0);

        RecyclerView recents = addScreen.findViewById(R.id.recentList);
        waitUntil("the recent addresses", () -> recents.getChildCount() == 2);
        // The second recent row is Kirkeveien 64, as the saved address checked below shows.
        recents.getChildAt(1).performClick();
        savedAndBackToFavourites();
        assertEquals(1, savedFavourites().size());
        assertEquals("Kirkeveien 64, 0364 Oslo", savedFavourites().get(0).getAsJsonObject().get("FormattedAddress").getAsString());
        waitUntil("the new Home in its slot", () -> slots(favourites).getChildCount() == 2 && slot(favourites, 0, R.id.tv_Address).equals("Kirkeveien 64, 0364 Oslo"));
    }

    @Test
    public void addressAlreadyAFavouriteIsTold() throws Exception {
        openHome(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        // A favourite with no address type at the same address the test then chooses for Work.
        favourite(null, "Storgata", "1", "0155", 59.9128, 10.7505);
        openFavouritesFromMenu();
        openSlot(1);
        typeAndChoose(addScreen, R.id.current_location, "Storgata", "Storgata 1, 0155");
        // A repeated address shows the already-favourite toast, keeps the screen open and leaves
        // the backend with its single favourite.
        waitUntil("the repeat told", () -> addScreen.getString(R.string.already_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(addScreen.isFinishing());
        assertEquals(1, savedFavourites().size());
    }
}
