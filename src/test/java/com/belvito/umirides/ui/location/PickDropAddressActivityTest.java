/*
 * Robolectric tests for the address search screen opened from the pickup or drop field of the home
 * screen. Each test opens home at a fixed location, opens the search for one field and picks an
 * address from suggestions, recent rides, favourites or the street-number dialog. It then follows
 * the intent back to home and checks the from and to AddressInfo extras, the home fields and the
 * stored preferences. The row helper polls a RecyclerView until a row with the given title
 * appears, and favourites() counts the backend's favourites for customer 1.
 */
package com.belvito.umirides.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

public class PickDropAddressActivityTest extends JobTestBase {

    /**
     * Used by openSearch and backHome to start the search from home and to deliver its result
     * back.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    private PickDropAddressActivity pick;

    private void openHome(double lat, double lng, String pickup) {
        homeController = openHomeAt(lat, lng, pickup);
        home = homeController.get();
    }

    /** The row of the recent or favourite list whose title is the text, once the list shows it. */
    private View row(int list, String title) {
        RecyclerView rows = pick.findViewById(list);
        // A one-element array lets the polling lambda, which may only capture effectively final
        // locals, hand the found row out.
        View[] found = new View[1];
        waitUntil("the row " + title, () -> {
            // Only attached children are scanned, so a row must be laid out to be found; the first
            // row whose location_title equals the text is taken.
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
        // Counts the entries in the favourites array of the backend state for customer id 1.
        return control("state?customerId=1").getAsJsonObject().getAsJsonArray("favourites").size();
    }

    @Test
    public void dropChosenFromSuggestionsReachesHomeWithBothAddresses() throws Exception {
        openHome(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        // Tapping the drop field opens the search with the pickup already filled from home.
        pick = openSearch(homeController, R.id.drop_location);
        assertEquals(pick.getString(R.string.enter_drop_address), ((EditText) pick.findViewById(R.id.drop_location)).getHint().toString());
        assertEquals("Karl Johans gate 1, 0154 Oslo", text(pick, R.id.current_location));

        // A query cut to one letter, which clears the list, is searched again when typed again.
        ListView list = pick.findViewById(R.id.suggestion_listview);
        type(pick, R.id.drop_location, "Kirkeveien");
        // The first search must show the list with a Kirkeveien 64 row before the query is cut.
        waitUntil("the first suggestions", () -> list.getVisibility() == View.VISIBLE && position(list, "Kirkeveien 64") >= 0);
        type(pick, R.id.drop_location, "K");
        typeAndChoose(pick, R.id.drop_location, "Kirkeveien", "Kirkeveien 64");
        // backHome returns the intent sent to home; its "to" extra carries the chosen drop as an
        // AddressInfo.
        Intent back = backHome(homeController, pick);
        assertEquals("Kirkeveien 64, 0364 Oslo", ((AddressInfo) back.getSerializableExtra("to")).getFormattedAddress());
        // The latitude is compared within 1e-6 of 59.93.
        assertEquals(59.93, ((AddressInfo) back.getSerializableExtra("to")).getLatitude(), 1e-6);
        assertEquals("Karl Johans gate 1, 0154 Oslo", text(home, R.id.current_location));
        assertEquals("Kirkeveien 64, 0364 Oslo", text(home, R.id.drop_location));
        assertEquals("Kirkeveien 64, 0364 Oslo", PrefsUtil.getToAddressInfo(home).getFormattedAddress());
    }

    @Test
    public void streetNumberAskedWhereTheAreaRequiresOneAndPlaceResolvedByTheBackend() throws Exception {
        openHome(59.8905, 10.5245, "Rådmann Halmrasts vei 5, 1337 Sandvika");
        pick = openSearch(homeController, R.id.drop_location);
        // At this pickup the skip-drop button is hidden.
        assertEquals(View.GONE, pick.findViewById(R.id.skip_drop).getVisibility());

        // The chosen suggestion lacks a house number, so a dialog must ask for one.
        typeAndChoose(pick, R.id.drop_location, "Bærumsveien", "Bærumsveien, 1339");
        waitUntil("the street number dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.street_no_et)).setText("12");
        // Once 12 is confirmed, the drop must come back with street, number and postal code split
        // out and the area Vøyenenga in its formatted address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AddressInfo drop = (AddressInfo) backHome(homeController, pick).getSerializableExtra("to");
        assertEquals("Bærumsveien 12, 1339 Vøyenenga", drop.getFormattedAddress());
        assertEquals("Bærumsveien", drop.getStreet());
        assertEquals("12", drop.getStreetNo());
        assertEquals("1339", drop.getPostalNo());
        assertEquals("Bærumsveien 12, 1339 Vøyenenga", text(home, R.id.drop_location));
    }

    @Test
    public void sameAddressForPickupAndDropIsRefused() throws Exception {
        openHome(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        pick = openSearch(homeController, R.id.drop_location);
        // The pickup's own address is chosen as the drop.
        typeAndChoose(pick, R.id.drop_location, "Karl Johans gate 1", "Karl Johans gate 1, 0154");
        backHome(homeController, pick);
        // Home refuses it with the same-address toast, keeps the booking panel hidden and leaves
        // the drop field empty.
        assertEquals(home.getString(R.string.same_address_info), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.confirm_booking_container).getVisibility());
        assertEquals("", text(home, R.id.drop_location));
    }

    @Test
    public void heartsAddARecentToFavouritesOnceAndRemoveIt() throws Exception {
        openHome(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        // pastRide supplies the recent addresses, among them Kirkeveien 64 and Karl Johans gate 1,
        // which the tests look up by title.
        pastRide();
        pick = openSearch(homeController, R.id.drop_location);

        // The first pass of the pickup's own search shows its suggestions beside the recents, not over them.
        View suggestions = pick.findViewById(R.id.suggestion_listview), recent = row(R.id.recentList, "Kirkeveien 64");
        // A view has a nonzero height only once laid out, so the test waits for the list to be
        // shown and measured.
        waitUntil("the pickup's suggestions", () -> suggestions.isShown() && suggestions.getHeight() > 0);
        // The tops are compared on screen: a list at top 100 with height 300 puts the recent row
        // at 400 or lower.
        int[] list = new int[2], row = new int[2];
        suggestions.getLocationOnScreen(list);
        recent.getLocationOnScreen(row);
        assertTrue(recent.isShown() && row[1] >= list[1] + suggestions.getHeight());

        // The heart on a recent row adds it to the favourites; the favourite row then shows it
        // with its icon tagged "1".
        recent.findViewById(R.id.fav_icon).performClick();
        waitUntil("the new favourite", () -> pick.getString(R.string.added_favt_successfull).equals(ShadowToast.getTextOfLatestToast()));
        View favourite = row(R.id.favouriteList, "Kirkeveien 64");
        assertEquals("1", favourite.findViewById(R.id.fav_icon).getTag());
        assertEquals(1, favourites());

        // Tapping the same recent heart again must not add a duplicate, so the count stays at 1.
        row(R.id.recentList, "Kirkeveien 64").findViewById(R.id.fav_icon).performClick();
        waitUntil("the repeat told", () -> pick.getString(R.string.already_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, favourites());

        // The heart on the favourite row removes it, and the favourites adapter must end up empty.
        favourite.findViewById(R.id.fav_icon).performClick();
        waitUntil("the removal", () -> pick.getString(R.string.remove_favt_successfull).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, favourites());
        waitUntil("an empty favourites list", () -> ((RecyclerView) pick.findViewById(R.id.favouriteList)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void favouriteRowChosenAsDrop() throws Exception {
        openHome(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        pastRide();
        pick = openSearch(homeController, R.id.drop_location);
        // The favourite is made first from the recent row's heart, then its row container is
        // tapped to use it as the drop.
        row(R.id.recentList, "Kirkeveien 64").findViewById(R.id.fav_icon).performClick();
        row(R.id.favouriteList, "Kirkeveien 64").findViewById(R.id.rippleContainer).performClick();
        assertEquals("Kirkeveien 64, 0364 Oslo", ((AddressInfo) backHome(homeController, pick).getSerializableExtra("to")).getFormattedAddress());
        assertEquals("Kirkeveien 64, 0364 Oslo", text(home, R.id.drop_location));
    }

    @Test
    public void recentPickupWaitsForADropTypedButNotChosenThenARecentDropReachesHome() throws Exception {
        openHome(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        pastRide();
        // Opened from the pickup field, so a chosen recent fills the pickup first.
        pick = openSearch(homeController, R.id.current_location);
        // Text typed into the drop field but not chosen is no drop, so choosing the pickup must
        // keep the screen open and move focus to the drop field.
        type(pick, R.id.drop_location, "Bogstadveien");
        row(R.id.recentList, "Kirkeveien 64").findViewById(R.id.rippleContainer).performClick();
        assertFalse(pick.isFinishing());
        assertTrue(pick.findViewById(R.id.drop_location).hasFocus());

        // A recent chosen while the drop field has focus becomes the drop and ends the search.
        row(R.id.recentList, "Karl Johans gate 1").findViewById(R.id.rippleContainer).performClick();
        Intent back = backHome(homeController, pick);
        assertEquals("Kirkeveien 64, 0364 Oslo", ((AddressInfo) back.getSerializableExtra("from")).getFormattedAddress());
        assertEquals(Integer.valueOf(0), ((AddressInfo) back.getSerializableExtra("to")).getId());
    }

    @Test
    public void specialLocationAsPickupThenDropSkipped() throws Exception {
        openHome(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        pick = openSearch(homeController, R.id.current_location);
        assertEquals(pick.getString(R.string.hint_pick_address), ((EditText) pick.findViewById(R.id.current_location)).getHint().toString());

        // The Oslo S suggestion is a special location, and choosing it fills the pickup with its
        // street address.
        typeAndChoose(pick, R.id.current_location, "Oslo S", "Oslo S (Central Station)");
        assertEquals("Jernbanetorget 1, 0154 Oslo", text(pick, R.id.current_location));
        assertTrue(pick.findViewById(R.id.drop_location).hasFocus());
        // Skipping the drop ends the search with a drop whose formatted address is the literal
        // "skip".
        pick.findViewById(R.id.skip_drop).performClick();

        Intent back = backHome(homeController, pick);
        AddressInfo from = (AddressInfo) back.getSerializableExtra("from");
        // The pickup keeps its special-location flag and special id 1 through the intent.
        assertTrue(from.isSpecialLocation());
        assertEquals(Integer.valueOf(1), from.getSpecialLocationId());
        assertEquals("skip", ((AddressInfo) back.getSerializableExtra("to")).getFormattedAddress());
        assertEquals("Jernbanetorget 1, 0154 Oslo", text(home, R.id.current_location));
        assertEquals("skip", PrefsUtil.getToAddressInfo(home).getFormattedAddress());
        // With a skipped drop home shows the booking panel, unlike the refused drop above, where
        // it stays gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.confirm_booking_container).getVisibility());
    }
}
