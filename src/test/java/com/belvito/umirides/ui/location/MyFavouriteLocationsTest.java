/*
 * Robolectric tests for the favourites screen opened from the home menu, which shows two fixed
 * slots, Home then Work, and lists the other favourites below them. Favourites are seeded in the
 * backend before the screen opens, so it builds both lists from them. Choosing a listed favourite
 * must start the home screen with it as the pickup. Deleting the Home slot must ask first, then
 * empty the slot and remove the backend record.
 */
package com.belvito.umirides.ui.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyFavouriteLocationsTest extends JobTestBase {

    /**
     * Kept so the intent the favourites screen starts can be delivered back to this same home
     * screen.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    private MyFavouriteLocations favourites;

    /** Signed in, the config stored as the splash screen leaves it, the home map open with the device at Karl Johans gate 1. */
    private void openHome() {
        homeController = openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        home = homeController.get();
    }

    private void openFavouritesFromMenu() {
        // Only the activity is kept, as these tests never restart the favourites screen.
        favourites = openFavouritesFromMenu(homeController).get();
    }

    @Test
    public void slotsAndOtherFavouritesListedAndOneChosenAsPickup() throws Exception {
        openHome();
        favourite("Home", "Kirkeveien", "64", "0364", 59.93, 10.715);
        // A favourite with no type, which belongs in the list of other favourites and not in a
        // slot.
        favourite(null, "Bogstadveien", "30", "0355", 59.9262, 10.7237);
        openFavouritesFromMenu();

        assertEquals("Home", slot(favourites, 0, R.id.tv_title));
        assertEquals("Kirkeveien 64, 0364 Oslo", slot(favourites, 0, R.id.tv_Address));
        // An empty Work slot shows the add-work title and hides its delete icon.
        assertEquals(favourites.getString(R.string.add_work), slot(favourites, 1, R.id.tv_title));
        assertEquals(View.GONE, slots(favourites).getChildAt(1).findViewById(R.id.iv_favorite).getVisibility());
        ListView others = favourites.findViewById(R.id.lv_recent_favorite);
        // The list fills after the screen opens, so the test waits for its single row.
        waitUntil("the other favourite", () -> others.getChildCount() == 1);
        assertEquals("Bogstadveien 30, 0355 Oslo", ((TextView) others.getChildAt(0).findViewById(R.id.tv_street_address)).getText().toString());

        // performItemClick with position 0 and id 0 runs the list's item-click listener as a tap
        // would.
        others.performItemClick(others.getChildAt(0), 0, 0);
        Intent back = shadowOf(favourites).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // newIntent hands the intent to the running home screen, then restart and resume bring it
        // back to the front.
        homeController.newIntent(back).restart().resume();
        waitUntil("the favourite as pickup", () -> text(home, R.id.current_location).equals("Bogstadveien 30, 0355 Oslo"));
        // The chosen pickup must also be stored in preferences, its latitude within 1e-6 of the
        // seeded 59.9262.
        assertEquals(59.9262, PrefsUtil.getAddressInfo(home).getLatitude(), 1e-6);
        assertEquals(View.GONE, home.findViewById(R.id.no_central).getVisibility());
    }

    @Test
    public void homeDeletedAfterConfirming() throws Exception {
        openHome();
        favourite("Home", "Kirkeveien", "64", "0364", 59.93, 10.715);
        openFavouritesFromMenu();

        // The heart icon of the Home slot begins the deletion; nothing is removed until the
        // dialog's positive button is pressed.
        slots(favourites).getChildAt(0).findViewById(R.id.iv_favorite).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(favourites.getString(R.string.delete_confirmation), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the removal", () -> favourites.getString(R.string.remove_favt_successfull).equals(ShadowToast.getTextOfLatestToast()));
        // After the removal the slots are redrawn, two children again, and the Home slot falls
        // back to its add-home title.
        waitUntil("an empty Home slot", () -> slots(favourites).getChildCount() == 2 && slot(favourites, 0, R.id.tv_title).equals(favourites.getString(R.string.add_home)));
        assertEquals(0, control("state?customerId=1").getAsJsonObject().getAsJsonArray("favourites").size());
    }
}
