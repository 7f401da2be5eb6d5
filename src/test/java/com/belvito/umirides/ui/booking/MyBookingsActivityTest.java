/*
 * Tests the bookings list screen against the test backend. Each test signs in, creates orders by
 * posting JSON straight to the orders API, builds MyBookingsActivity with Robolectric and waits on
 * the list adapter's item count. Paging is driven by laying the RecyclerView out at a fixed
 * 480×800 and scrolling far past its end. Refreshes run either through a synthesized pull gesture
 * or through the SwipeRefreshLayout's private listener, read by reflection. signInKari fills the
 * shared customer and token fields, so it must run before any call to book.
 */
package com.belvito.umirides.ui.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.BookingDetails;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.ui.services.ServicesBookingDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MyBookingsActivityTest extends JobTestBase {

    /**
     * Filled by signInKari. book reads customer.getId() before its try block, so calling book
     * first throws a NullPointerException instead of the wrapped AssertionError.
     */
    private Customer customer;
    private String token;

    private void signInKari() {
        customer = signIn("+4791234567");
        // The stored authorization string is sent as-is in the Authorization header of every post
        // book makes.
        token = com.belvito.umirides.util.PrefsUtil.getAuthorizationObject(
                org.robolectric.RuntimeEnvironment.getApplication()).getAuthorization();
    }

    /** Books a ride (or a service, trip type 2) through the backend's API as the home screen does; returns its id. */
    private int book(int carTypeId, int tripTypeId) {
        // Defaults to ITFStatus Not_Sent and an empty ScheduledTime, so the order is not an
        // advance booking with a set time.
        return book(carTypeId, tripTypeId, "Not_Sent", "");
    }

    /**
     * Builds the order body, posts it and reads back the integer OrderId from the JSON reply.
     * Destination fields are added only when tripTypeId is 1. For example, book(5, 2) sends a
     * pickup with no destination, which is how the service booking in the empty-state test is
     * made.
     */
    private int book(int carTypeId, int tripTypeId, String itfStatus, String scheduledTime) {
        JsonObject b = new JsonObject();
        b.addProperty("Latitude", 59.9111);
        b.addProperty("Longitude", 10.7503);
        b.addProperty("Street", "Karl Johans gate");
        b.addProperty("StreetNo", "1");
        b.addProperty("Location", "Oslo");
        b.addProperty("PostalNo", "0154");
        b.addProperty("FormattedAddress", "Karl Johans gate 1, 0154 Oslo");
        if (tripTypeId == 1) {
            b.addProperty("DestinationLatitude", 59.9300);
            b.addProperty("DestinationLongitude", 10.7150);
            b.addProperty("DestinationFormattedAddress", "Kirkeveien 64, 0364 Oslo");
            b.addProperty("DestinationPostalNo", "0364");
        }
        b.addProperty("PaymentMethod", "Cash");
        b.addProperty("ITFStatus", itfStatus);
        b.addProperty("CentralId", 1);
        b.addProperty("CarTypeId", carTypeId);
        b.addProperty("TripTypeId", tripTypeId);
        b.addProperty("Source", "Android");
        b.addProperty("ScheduledTime", scheduledTime);
        b.addProperty("CustomerId", customer.getId());
        try {
            // Goes to the orders API directly rather than through the app, so the screen under
            // test sees only what the backend returns.
            HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "api/Orders").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(b.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection.getInputStream throws for an error status. The catch below then
            // turns a refused booking into a test failure instead of returning an id.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("OrderId").getAsInt();
            }
        } catch (Exception e) {
            // The cause is kept, so the failing HTTP or JSON step shows in the test report.
            throw new AssertionError("booking", e);
        }
    }

    private static RecyclerView list(MyBookingsActivity screen) {
        return screen.findViewById(R.id.my_bookings);
    }

    private static int rows(MyBookingsActivity screen) {
        RecyclerView list = list(screen);
        // Returns -1 while the adapter is not yet set. A wait for an exact count such as 15
        // therefore stays false until the adapter exists and holds that many rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Gives the view an exact 480×800 size at the origin. Without it the RecyclerView has no
     * viewport, so scrollBy and findViewHolderForAdapterPosition have no laid-out children to work
     * on.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Reads SwipeRefreshLayout's private mListener so a test can call the screen's onRefresh
     * directly. If that field name changes, the lookup fails with an AssertionError.
     */
    private static SwipeRefreshLayout.OnRefreshListener refreshListenerOf(SwipeRefreshLayout swipe) {
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) f.get(swipe);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSideMenuOpensBookingsPaymentWalletAndFeedback() {
        signInKari();
        com.belvito.umirides.ui.services.ServicesHomeActivity home =
                Robolectric.buildActivity(com.belvito.umirides.ui.services.ServicesHomeActivity.class).setup().get();
        int[] rows = {R.id.myBookingsLayout, R.id.paymentLayout, R.id.walletContainer, R.id.feedbackLayout};
        Class<?>[] screens = {MyBookingsActivity.class, com.belvito.umirides.ui.payment.PaymentActivity.class,
                com.belvito.umirides.ui.wallet.WalletActivity.class, com.belvito.umirides.ui.rating.FeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Each call pops one started intent. The empty loop drains whatever the home screen
            // opened by itself, so the next read returns only the activity the click started.
            while (shadowOf(home).getNextStartedActivity() != null) {
                // what the home screen opened by itself
            }
            home.findViewById(rows[i]).performClick();
            // rows and screens are matched by index, so both arrays must keep the same order and
            // length.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void listsBookingsPageByPageAndOpensOne() {
        signInKari();
        // 17 bookings with a first page of 15 leave 2 for the second page, hence the waits for 15
        // and then 17 rows. The id of the first booking is kept to check the oldest row.
        int first = book(1, 1);
        for (int i = 0; i < 16; i++) book(1, 1);
        MyBookingsActivity screen = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
        waitUntil("the first page", () -> rows(screen) == 15);

        RecyclerView list = list(screen);
        layOut(list);
        // A 100000 px scroll always reaches the bottom of 15 rows, which is what asks for the next
        // page.
        list.scrollBy(0, 100000);
        waitUntil("the second page", () -> rows(screen) == 17);

        // Adapter position 16 is the 17th and last row. Since the list is newest first, it holds
        // the first booking, as the opened booking id confirms.
        list.scrollToPosition(16);
        layOut(list);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(16);
        assertNotNull(last);
        assertEquals("Karl Johans gate 1, 0154 Oslo", ((TextView) last.itemView.findViewById(R.id.fromAddress)).getText().toString());
        assertEquals("Kirkeveien 64, 0364 Oslo", ((TextView) last.itemView.findViewById(R.id.toAddress)).getText().toString());
        // A fresh Not_Sent order is expected to show the text_confirm string as its status.
        assertEquals(screen.getString(R.string.text_confirm), ((TextView) last.itemView.findViewById(R.id.status)).getText().toString());

        last.itemView.performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyBookingDetailsActivity.class.getName(), details.getComponent().getClassName());
        BookingDetails opened = (BookingDetails) details.getSerializableExtra("SingleBooking");
        assertEquals(first, (int) opened.getBookingId());
        assertEquals("0364", opened.getDestinationPostalNo());
    }

    @Test
    public void aLaterPageThatFailsKeepsTheRowsShown() {
        signInKari();
        for (int i = 0; i < 16; i++) book(1, 1);
        MyBookingsActivity screen = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
        waitUntil("the first page", () -> rows(screen) == 15);

        // From here the backend fails requests on the orders path, so only the second page's load
        // fails.
        control("fail?path=orders/");
        layOut(list(screen));
        list(screen).scrollBy(0, 100000);
        // Done once a dialog has appeared and been dismissed. Then the rows already shown must
        // stay: the list is visible, the empty state hidden, and the count still 15.
        waitUntil("the second page's failure", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, list(screen).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyBooking).getVisibility());
        assertEquals(15, rows(screen));
    }

    @Test
    public void scrollingWhileAPullRefreshesReloadsTheList() {
        signInKari();
        // Exactly one full page, so the reload after the refresh should again give 15 rows.
        for (int i = 0; i < 15; i++) book(1, 1);
        MyBookingsActivity screen = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
        waitUntil("the bookings", () -> rows(screen) == 15);
        layOut(list(screen));

        // The refresh starts, then a 300 px scroll comes in while it runs. Expecting 15 rows, not
        // 30 and not an empty list, checks that the scroll does not append a page to the reloaded
        // one.
        refreshListenerOf(screen.findViewById(R.id.swiperefresh)).onRefresh();
        list(screen).scrollBy(0, 300);
        waitUntil("the reloaded list", () -> rows(screen) == 15);
        assertEquals(View.VISIBLE, list(screen).getVisibility());
    }

    /**
     * Local time minus the given minutes, with no zone, in the backend's date-time pattern. For
     * example, ago(7) is seven minutes before now.
     */
    private static String ago(long minutes) {
        return java.time.LocalDateTime.now().minusMinutes(minutes)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    @Test
    public void rowsNameEachStatusAndTellHowLongAgo() {
        signInKari();
        // 3*24*60+30 = 4350 minutes, shown as "3 day". Likewise 125 minutes show as "2 hr" and 7
        // as "7 min": only the largest whole unit appears.
        int done = book(1, 1, "Not_Sent", ago(3 * 24 * 60 + 30));
        control("status?orderId=" + done + "&status=Dispatch_Confirmation");
        control("status?orderId=" + done + "&status=Order_Completed");
        int rejected = book(1, 1, "Not_Sent", ago(2 * 60 + 5));
        control("status?orderId=" + rejected + "&status=Order_Reject");
        int active = book(1, 1, "Not_Sent", ago(7));
        control("status?orderId=" + active + "&status=Dispatch_Confirmation");
        // LocalDateTime.toString drops the seconds when they are zero and gives only HH:mm.
        // Zeroing seconds and nanos and appending ":00" yields a full HH:mm:ss value.
        String tomorrow = java.time.LocalDateTime.now().plusDays(1).withNano(0).withSecond(0).toString() + ":00";
        // A Pending order with a time tomorrow is dated with its absolute scheduled time, in
        // dd.MM.yyyy HH:mm, instead of an age.
        book(1, 1, "Pending", tomorrow);

        MyBookingsActivity screen = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
        waitUntil("the bookings", () -> rows(screen) == 4);
        RecyclerView list = list(screen);
        layOut(list);
        TextView[] status = new TextView[4], date = new TextView[4];
        for (int i = 0; i < 4; i++) {
            status[i] = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.status);
            date[i] = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.date);
        }
        // newest first: the pending advance booking, the active ride, the rejected one, the finished one
        assertEquals(screen.getString(R.string.pending), status[0].getText().toString());
        assertEquals(androidx.core.content.ContextCompat.getColor(screen, R.color.status_pending), status[0].getCurrentTextColor());
        assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm").format(java.sql.Timestamp.valueOf(
                java.time.LocalDateTime.parse(tomorrow))), date[0].getText().toString());
        assertEquals(screen.getString(R.string.order_active_txt), status[1].getText().toString());
        // The active colour is compared with a literal value, not a resource like the other
        // statuses.
        assertEquals(android.graphics.Color.parseColor("#CDCD00"), status[1].getCurrentTextColor());
        assertEquals("7 min", date[1].getText().toString());
        assertEquals(screen.getString(R.string.order_cancelled_txt), status[2].getText().toString());
        assertEquals(androidx.core.content.ContextCompat.getColor(screen, R.color.status_cancelled), status[2].getCurrentTextColor());
        assertEquals("2 hr", date[2].getText().toString());
        assertEquals(screen.getString(R.string.order_completed_txt), status[3].getText().toString());
        assertEquals("3 day", date[3].getText().toString());
    }

    @Test
    public void noBookingsShowsTheEmptyStateAndSwipeRefreshFindsANewOne() {
        signInKari();
        MyBookingsActivity screen = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
        waitUntil("the empty state", () -> screen.findViewById(R.id.emptyBooking).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(screen).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonBookNow).getVisibility());

        // Trip type 2 with car type 5, booked while the screen already shows its empty state, so
        // only a refresh can find it.
        int service = book(5, 2);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swiperefresh);
        layOut(swipe);
        long t = SystemClock.uptimeMillis();
        // The drag goes down from y 50, then 20 moves in 30 px steps from 60 to 650, then up at
        // 650. That 600 px pull is expected to start the refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
        for (int y = 60; y <= 650; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 200, 650, 0));
        assertTrue("the pull starts a refresh", swipe.isRefreshing());
        // the spinner's settle animation, which nothing draws here, would then tell the screen's listener
        refreshListenerOf(swipe).onRefresh();
        waitUntil("the refreshed list", () -> rows(screen) == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.emptyBooking).getVisibility());
        // The spinner must have stopped once the refreshed list is in.
        assertTrue(!swipe.isRefreshing());

        // a service booking opens the service details screen
        layOut(list(screen));
        // A trip-type-2 row opens ServicesBookingDetailActivity, while the ride rows in the paging
        // test open MyBookingDetailsActivity.
        list(screen).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServicesBookingDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(service, (int) ((BookingDetails) details.getSerializableExtra("SingleBooking")).getBookingId());
    }
}
