/*
 * Drives the service booking flow under Robolectric: from the splash screen through the services
 * grid to the booking screen, then through the pick-up address screen and the date and time
 * dialogs. It checks what the booking posts by reading the orders list of the state that control
 * returns. The booking screen is held by its ActivityController, so it can be stopped while the
 * pick-up screen runs and then restarted and resumed to show the picked address. Further tests
 * cover validation toasts, clearing the address, retyped searches, recent addresses, a backend
 * refusal and a failed request. The refusal and failure tests assert that no order was recorded.
 */
package com.belvito.umirides.ui.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.fragment.dialog.ServiceOrderConfirm;
import com.belvito.umirides.model.AddressWithPlaceId;
import com.belvito.umirides.ui.user.SplashActivity;
import com.belvito.umirides.util.PrefsUtil;
import com.belvito.umirides.widgets.TransparentProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookServiceActivityTest extends JobTestBase {

    /** Splash -> services home at Karl Johans gate 1 -> "Car wash" -> Next: the booking screen. */
    private ActivityController<BookServiceActivity> bookCarWash() {
        signIn("+4791234567");
        Application app = RuntimeEnvironment.getApplication();
        // The granted permission and a last known GPS fix give the screens a current location. The
        // first test expects the booking screen to start at the street of this fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.9111);
        fix.setLongitude(10.7503);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait needs both the intent the splash started and the config it saved before the
        // home screen is built from that intent.
        waitUntil("the splash screen to route", () -> shadowOf(splash).peekNextStartedActivity() != null && PrefsUtil.getConfig(app) != null);
        ServicesHomeActivity home = Robolectric.buildActivity(ServicesHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView grid = home.findViewById(R.id.listView);
        // The grid fills asynchronously; six services are expected.
        waitUntil("the service grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6);
        // RecyclerView creates view holders only during layout, so the grid is measured and laid
        // out to a phone-sized frame before position 4 is looked up.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();   // Car wash
        // A second pass carries out any layout the tap requested before Next is pressed.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        home.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Next must lead to the booking screen, and that intent builds it, carrying the chosen
        // service.
        assertEquals(BookServiceActivity.class.getName(), next.getComponent().getClassName());
        // Returns the controller rather than the activity, so callers can drive its lifecycle
        // around the pick-up screen.
        return Robolectric.buildActivity(BookServiceActivity.class, next).setup();
    }

    /** Picks today and the current time through the screen's own date and time dialogs (their OK buttons). */
    private void pickDateAndTime(BookServiceActivity book) {
        book.findViewById(R.id.dateLayout).performClick();
        pressOk(book);
        book.findViewById(R.id.timeLayout).performClick();
        pressOk(book);
    }

    private void pressOk(BookServiceActivity book) {
        // The picker appears asynchronously as a DialogFragment, and only one that has a view is
        // ready to tap.
        waitUntil("the picker", () -> book.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment && f.getView() != null));
        for (Fragment f : book.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && f.getView() != null) f.getView().findViewById(R.id.mdtp_ok).performClick();
        // Waiting until no DialogFragment remains keeps the time picker's wait from matching a
        // date picker that is still on its way out.
        waitUntil("the picker to close", () -> book.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
    }

    /** Taps the location and opens the pick-up screen it starts. */
    private PickAddressActivity openPicker(ActivityController<BookServiceActivity> controller) {
        controller.get().findViewById(R.id.serviceLocation).performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PickAddressActivity.class.getName(), pick.getComponent().getClassName());
        // The booking screen is paused and stopped as when another screen covers it. Callers
        // restart and resume it later, and only then does it show the picked address.
        controller.pause().stop();
        return Robolectric.buildActivity(PickAddressActivity.class, pick).setup().get();
    }

    /** Taps the location, searches the pick-up screen and picks the first suggestion; the booking screen shows it on return. */
    private void pickAddress(ActivityController<BookServiceActivity> controller, String search) {
        PickAddressActivity picker = openPicker(controller);
        type(picker, R.id.current_location, search);
        ListView suggestions = picker.findViewById(R.id.suggestion_listview);
        // Waiting until the first suggestion contains the search text skips suggestions left over
        // from earlier input.
        waitUntil("suggestions", () -> suggestions.getAdapter().getCount() > 0
                && ((AddressWithPlaceId) suggestions.getAdapter().getItem(0)).getAddress().contains(search));
        // Clicks position 0 through the list's item click, with no row view.
        suggestions.performItemClick(null, 0, 0);
        waitUntil("the pick-up screen to close", picker::isFinishing);
        controller.restart().resume();
    }

    private static JsonArray orders() {
        return control("state").getAsJsonObject().getAsJsonArray("orders");
    }

    @Test
    public void booksTheServiceAtThePickedAddressAndConfirms() {
        ActivityController<BookServiceActivity> controller = bookCarWash();
        BookServiceActivity book = controller.get();
        TextView location = book.findViewById(R.id.serviceLocation);
        // Before any pick, the location comes from the GPS fix set in bookCarWash. The actual text
        // doubles as the failure message.
        assertTrue(location.getText().toString(), location.getText().toString().startsWith("Karl Johans gate 1"));
        pickAddress(controller, "Kirkeveien");
        assertTrue(location.getText().toString(), location.getText().toString().startsWith("Kirkeveien 64"));
        pickDateAndTime(book);
        ((EditText) book.findViewById(R.id.serviceDetails)).setText("Blue Volvo in the back yard");
        book.findViewById(R.id.btnBookService).performClick();

        // A ServiceOrderConfirm fragment confirms the booking; the wait needs its view before the
        // service name is read.
        waitUntil("the confirmation", () -> book.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ServiceOrderConfirm && f.getView() != null));
        ServiceOrderConfirm confirm = (ServiceOrderConfirm) book.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ServiceOrderConfirm).findFirst().get();
        assertEquals("Car wash", ((TextView) confirm.getView().findViewById(R.id.orderServiceName)).getText().toString());
        JsonObject order = orders().get(0).getAsJsonObject();
        // The posted order carries the trip and car type ids of the chosen service, the typed
        // details as Comments, and the picked address.
        assertEquals(2, order.get("TripTypeId").getAsInt());
        assertEquals(5, order.get("CarTypeId").getAsInt());
        assertEquals("Blue Volvo in the back yard", order.get("Comments").getAsString());
        assertTrue(order.toString(), order.get("FormattedAddress").getAsString().startsWith("Kirkeveien 64"));
        confirm.getView().findViewById(R.id.btnOrderOk).performClick();
        // OK on the confirmation finishes the booking screen.
        assertTrue(book.isFinishing());
    }

    @Test
    public void refusesABookingWithoutDateOrAddress() {
        ActivityController<BookServiceActivity> controller = bookCarWash();
        BookServiceActivity book = controller.get();
        ((EditText) book.findViewById(R.id.serviceDetails)).setText("Winter tyres");
        // No date has been picked yet, so the date check fails first, even though an address from
        // the GPS fix is present.
        book.findViewById(R.id.btnBookService).performClick();
        assertEquals("Enter Date Correctly", ShadowToast.getTextOfLatestToast());

        // Leaving the pick-up screen with a blank field clears the address.
        book.findViewById(R.id.serviceLocation).performClick();
        Intent pick = shadowOf(book).getNextStartedActivity();
        controller.pause().stop();
        PickAddressActivity picker = Robolectric.buildActivity(PickAddressActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.current_location)).setText("");
        // Backing out with an empty field clears the location instead of keeping the earlier one.
        picker.onBackPressed();
        controller.restart().resume();
        assertEquals("", ((TextView) book.findViewById(R.id.serviceLocation)).getText().toString());

        pickDateAndTime(book);
        // Now the date is set and the address is empty, so the address check fails. Neither
        // attempt recorded an order.
        book.findViewById(R.id.btnBookService).performClick();
        assertEquals("Enter Service Location Correctly", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders().size());
    }

    @Test
    public void aSearchRetypedAfterClearingListsItsSuggestionsAgain() {
        ActivityController<BookServiceActivity> controller = bookCarWash();
        PickAddressActivity picker = openPicker(controller);
        ListView suggestions = picker.findViewById(R.id.suggestion_listview);
        type(picker, R.id.current_location, "Kirkeveien");
        waitUntil("suggestions", () -> suggestions.getVisibility() == View.VISIBLE && position(suggestions, "Kirkeveien 64") >= 0);
        // Cutting the text down to one letter hides the suggestion list at once.
        type(picker, R.id.current_location, "K");
        assertEquals(View.GONE, suggestions.getVisibility());
        // The full search is typed again, and its entry can be chosen only if the list fills anew.
        typeAndChoose(picker, R.id.current_location, "Kirkeveien", "Kirkeveien 64");
        waitUntil("the pick-up screen to close", picker::isFinishing);
        controller.restart().resume();
        String location = ((TextView) controller.get().findViewById(R.id.serviceLocation)).getText().toString();
        assertTrue(location, location.startsWith("Kirkeveien 64"));
    }

    @Test
    public void aRecentAddressBecomesTheServiceLocation() {
        ActivityController<BookServiceActivity> controller = bookCarWash();
        // After pastRide, the picker is expected to list two recent addresses; position 1 is the
        // second.
        pastRide();
        PickAddressActivity picker = openPicker(controller);
        RecyclerView recents = picker.findViewById(R.id.recentList);
        waitUntil("the recent addresses", () -> recents.getAdapter() != null && recents.getAdapter().getItemCount() == 2);
        recents.measure(0, 0);
        recents.layout(0, 0, 1080, 1920);
        // The click goes to the row's rippleContainer. The picker finishes at once, with no wait,
        // unlike after a search suggestion.
        recents.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rippleContainer).performClick();   // Kirkeveien 64
        assertTrue(picker.isFinishing());
        // A recent has no id of its own: it is stored with id 0.
        assertEquals(Integer.valueOf(0), PrefsUtil.getAddressInfo(RuntimeEnvironment.getApplication()).getId());
        controller.restart().resume();
        // On resume, the recent's full formatted address becomes the service location.
        assertEquals("Kirkeveien 64, 0364 Oslo", ((TextView) controller.get().findViewById(R.id.serviceLocation)).getText().toString());
    }

    @Test
    public void showsTheBackendsRefusal() {
        ActivityController<BookServiceActivity> controller = bookCarWash();
        BookServiceActivity book = controller.get();
        // The search picks an address the backend refuses, and the backend's message is shown in a
        // dialog.
        pickAddress(controller, "Lillestrøm");
        pickDateAndTime(book);
        ((EditText) book.findViewById(R.id.serviceDetails)).setText("Wash please");
        book.findViewById(R.id.btnBookService).performClick();
        waitUntil("the refusal", () -> dialogSays("Sorry, we don't operate here"));
        assertEquals(0, orders().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
    }

    @Test
    public void saysSoWhenTheBookingFails() {
        ActivityController<BookServiceActivity> controller = bookCarWash();
        BookServiceActivity book = controller.get();
        pickDateAndTime(book);
        ((EditText) book.findViewById(R.id.serviceDetails)).setText("Wash please");
        // The failure is set up before the tap, so the Orders request fails.
        control("fail?path=Orders");
        book.findViewById(R.id.btnBookService).performClick();
        waitUntil("the failure", () -> dialogSays(book.getString(R.string.server_error)));
        // After the error, no TransparentProgressDialog is still showing, so the progress
        // indicator is dismissed on failure as well.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof TransparentProgressDialog && d.isShowing()));
        assertEquals(0, orders().size());
        // The error dialog is found by its text rather than by being the latest dialog shown.
        shownDialogWith(book.getString(R.string.server_error)).findViewById(R.id.btn_dialog).performClick();
    }
}
