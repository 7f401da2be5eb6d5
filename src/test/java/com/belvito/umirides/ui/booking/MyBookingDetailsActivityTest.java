/*
 * Drives the booking details screen along the customer's own path. A ride is created on the
 * backend through api and its status changed with control calls. My bookings is then listed, the
 * matching row tapped, and the details screen built from the intent that tap starts. Tests cover a
 * finished ride with fare, receipt lines, driver, map markers and a problem report; cancelling a
 * waiting ride, which also deletes its local Room row; a booking without coordinates; an advance
 * booking; and a cancel the backend refuses. Dialog buttons are found by their label with a
 * recursive view search.
 */
package com.belvito.umirides.ui.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.appdatabase.AppDataBase;
import com.belvito.umirides.dao.OrderStatusDao;
import com.belvito.umirides.model.BookingDetails;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.model.OrderStatus;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

public class MyBookingDetailsActivityTest extends JobTestBase {

    /**
     * Set by signInKari and read by bookRide, so signing in must come first in each test.
     */
    private Customer customer;

    /** Kari signed in with the Oslo service area stored, as the home screen leaves them. */
    private void signInKari() {
        customer = signInInOslo("+4791234567");
    }

    /** Books a cash ride Karl Johans gate 1 -> Kirkeveien 64 as the home screen does; returns its id. */
    private int bookRide() {
        return bookRide(null);
    }

    private int bookRide(String advanceTime) {
        JsonObject b = new JsonObject();
        b.addProperty("Latitude", 59.9111);
        b.addProperty("Longitude", 10.7503);
        b.addProperty("FormattedAddress", "Karl Johans gate 1, 0154 Oslo");
        b.addProperty("DestinationLatitude", 59.9300);
        b.addProperty("DestinationLongitude", 10.7150);
        b.addProperty("DestinationFormattedAddress", "Kirkeveien 64, 0364 Oslo");
        b.addProperty("PaymentMethod", "Cash");
        b.addProperty("ITFStatus", "Not_Sent");
        b.addProperty("CentralId", 1);
        b.addProperty("CarTypeId", 1);
        b.addProperty("Source", "Android");
        // A ride for now sends an empty ScheduledTime with IsAdvanceBooking false; a given time
        // sets both.
        b.addProperty("ScheduledTime", advanceTime == null ? "" : advanceTime);
        b.addProperty("IsAdvanceBooking", advanceTime != null);
        b.addProperty("CustomerId", customer.getId());
        // The new order's id is read from OrderId in the create response.
        return api("POST", "Orders", b).getAsJsonObject().get("OrderId").getAsInt();
    }

    /** Opens my bookings, taps the booking's row and opens the details screen the tap starts. */
    private MyBookingDetailsActivity openDetails(int orderId) {
        // Passes a change that does nothing, so the booking reaches the screen as the list gave
        // it.
        return openDetails(orderId, booking -> { });
    }

    /** As above, with the tapped booking as the list gave it, changed as given. */
    private MyBookingDetailsActivity openDetails(int orderId, Consumer<BookingDetails> served) {
        MyBookingsActivity bookings = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
        RecyclerView list = bookings.findViewById(R.id.my_bookings);
        waitUntil("my bookings", () -> list.getAdapter() != null);
        // The list is measured and laid out by hand at 480 by 800 so the RecyclerView creates row
        // views to click. Before layout it has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Each row is tapped in turn and its intent popped, so no stale intent is left. Rows for
        // other bookings are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            Intent details = shadowOf(bookings).getNextStartedActivity();
            // The booking travels as a Serializable extra. After served changes it, it is put back
            // under the same key so the screen reads the changed copy.
            BookingDetails booking = (BookingDetails) details.getSerializableExtra("SingleBooking");
            if (booking.getBookingId() == orderId) {
                served.accept(booking);
                details.putExtra("SingleBooking", booking);
                MyBookingDetailsActivity screen = Robolectric.buildActivity(MyBookingDetailsActivity.class, details).setup().get();
                // The screen is handed back only once its map exists, because tests read its
                // markers.
                waitUntil("the map", () -> screen.getMap() != null);
                return screen;
            }
        }
        // Reached when no laid-out row carries the id.
        throw new AssertionError("no row for booking " + orderId);
    }

    private static OrderStatusDao localOrders() {
        return AppDataBase.getAppDataBase(RuntimeEnvironment.getApplication()).orderStatusDao();
    }

    private static void storeLocally(int orderId) {
        OrderStatus order = new OrderStatus();
        order.setOrderId(orderId);
        // A fixed scheduled time; these tests only need the row to exist.
        order.setScheduledTime("2026-12-18T09:30:00");
        localOrders().insertScheduleOrder(order);
    }

    @Test
    public void showsAFinishedRideAndReportsAProblem() {
        signInKari();
        // An outstanding amount of 30 is set before booking and is later expected as its own
        // receipt line.
        control("outstanding?customerId=1&amount=30");
        int id = bookRide();
        // The status goes through dispatch confirmation and then completion, which makes the ride
        // finished.
        control("status?orderId=" + id + "&status=Dispatch_Confirmation");
        control("status?orderId=" + id + "&status=Order_Completed");

        MyBookingDetailsActivity screen = openDetails(id);
        assertEquals("149", text(screen.getWindow().getDecorView(), R.id.fareValue));
        assertEquals("NOK", text(screen.getWindow().getDecorView(), R.id.fareCurrency));
        assertEquals(String.valueOf(id), text(screen.getWindow().getDecorView(), R.id.bookingIdValue));
        assertEquals("Karl Johans gate 1, 0154 Oslo", text(screen.getWindow().getDecorView(), R.id.fromAddress));
        assertEquals("Kirkeveien 64, 0364 Oslo", text(screen.getWindow().getDecorView(), R.id.toAddress));
        assertEquals("Lars Hansen", text(screen.getWindow().getDecorView(), R.id.driverName));
        assertTrue(((RatingBar) screen.findViewById(R.id.driverRating)).getRating() >= 4.5f);
        RecyclerView lines = screen.findViewById(R.id.paymentList);
        // An AT_MOST height lets the list size itself to its lines, and layout creates the line
        // views that textsOf reads.
        lines.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        lines.layout(0, 0, 480, 800);
        String receipt = textsOf(lines);
        // Each receipt line is expected as a label and an amount on consecutive lines.
        assertTrue(receipt, receipt.contains("Cash\n149\n") && receipt.contains("Outstanding\n30\n"));
        // Two markers, the first at the booking's pick-up coordinates.
        assertEquals(2, screen.getMap().getMarkers().size());
        assertEquals(new LatLng(59.9111, 10.7503), screen.getMap().getMarkers().get(0).getPosition());
        // A finished ride shows no cancel button.
        assertEquals(View.GONE, screen.findViewById(R.id.buttonCancelBooking).getVisibility());

        screen.findViewById(R.id.buttonReportProblem).performClick();
        waitUntil("the report sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmitError) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Submitting without a description only shows a toast, and the sheet stays open for the
        // second try.
        sheet.findViewById(R.id.btnSubmitError).performClick();
        assertEquals(screen.getString(R.string.please_enter_desc), ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.findViewById(R.id.etErrorReport)).setText("The driver took a long detour");
        sheet.findViewById(R.id.btnSubmitError).performClick();
        waitUntil("the thanks", () -> dialogSays(screen.getString(R.string.feedback_thanks)));
        JsonArray feedback = control("state?customerId=1").getAsJsonObject().getAsJsonArray("feedback");
        assertEquals(1, feedback.size());
        assertEquals(id, feedback.get(0).getAsJsonObject().get("OrderId").getAsInt());
        assertEquals("The driver took a long detour", feedback.get(0).getAsJsonObject().get("Feedback").getAsString());

        // Done on the thanks dialog closes the details screen.
        clickButton(ShadowDialog.getLatestDialog(), screen.getString(R.string.done));
        assertTrue(screen.isFinishing());
    }

    private static void clickButton(Dialog dialog, String label) {
        // Fails with the label when no button matches, instead of with a null pointer.
        View found = findButton(dialog.getWindow().getDecorView(), label);
        if (found == null) throw new AssertionError("no button " + label);
        found.performClick();
    }

    private static View findButton(View view, String label) {
        // contentEquals compares the characters of any CharSequence, so a button with styled text
        // still matches its plain label.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void cancelsAWaitingRideAndDropsItsLocalRow() {
        signInKari();
        int id = bookRide();
        // The local row lets the test check that cancelling removes it.
        storeLocally(id);

        MyBookingDetailsActivity screen = openDetails(id);
        // A ride that has not been dispatched shows --- in place of a fare.
        assertEquals("---", text(screen.getWindow().getDecorView(), R.id.fareValue));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonCancelBooking).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buttonReportProblem).getVisibility());
        screen.findViewById(R.id.buttonCancelBooking).performClick();
        waitUntil("the cancellation", () -> dialogSays(screen.getString(R.string.order_cancellation_accepted)));
        assertEquals("Order_Cancellation_Accepted",
                control("state?orderId=" + id).getAsJsonObject().get("ITFStatus").getAsString());
        assertTrue(localOrders().getAllOrdersSortedByOrderId().isEmpty());

        // The dialog's button leads back to my bookings.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        assertEquals(MyBookingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBookingWithoutCoordinatesOpensWithAnEmptyMap() {
        signInKari();
        int id = bookRide();
        MyBookingDetailsActivity screen = openDetails(id, booking -> {
            // With all four coordinates nulled in the extra, the screen must still open. It should
            // draw no markers but still show the addresses.
            booking.setLatitude(null);
            booking.setLongitude(null);
            booking.setDestinationLatitude(null);
            booking.setDestinationLongitude(null);
        });
        assertEquals(0, screen.getMap().getMarkers().size());
        assertEquals("Karl Johans gate 1, 0154 Oslo", text(screen.getWindow().getDecorView(), R.id.fromAddress));
    }

    @Test
    public void anAdvanceBookingShowsItsQuotedFareAndItsTimeAsTitle() {
        signInKari();
        // The title shows the scheduled time reformatted day first, with a trailing space.
        int id = bookRide("2031-03-14T07:45:00");
        MyBookingDetailsActivity screen = openDetails(id);
        // The quoted fare shows before the ride is done.
        assertEquals("149", text(screen.getWindow().getDecorView(), R.id.fareValue));
        assertEquals("14.03.2031 07:45 ", text(screen.getSupportActionBar().getCustomView(), R.id.tv_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonCancelBooking).getVisibility());
    }

    @Test
    public void aCancelTheBackendRefusesIsShownAndKeepsTheLocalRow() {
        signInKari();
        int id = bookRide();
        storeLocally(id);
        MyBookingDetailsActivity screen = openDetails(id);

        // the status check answers "not sent yet"; the taxi is dispatched before the cancel itself arrives
        screen.findViewById(R.id.buttonCancelBooking).performClick();
        // Waiting 1.5 s lets the status check get its not-sent answer before the status moves on,
        // so the cancel request itself meets a dispatched taxi.
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        control("status?orderId=" + id + "&status=Pickup_Confirmation");
        waitUntil("the refusal", () -> dialogSays(screen.getString(R.string.order_cancellation_rejected)));
        // The refused cancel leaves the local row in place.
        assertEquals(1, localOrders().getAllOrdersSortedByOrderId().size());
        clickButton(ShadowDialog.getLatestDialog(), screen.getString(R.string.done));
    }
}
