/*
 * Checks the service booking details screen under Robolectric. Each test signs in, posts a
 * car-wash order straight to the backend's Orders endpoint with the stored authorization, then
 * opens the details from My bookings by tapping the first row. The tests cover showing the order
 * and cancelling it; a cancellation the backend rejects because the order is completed between the
 * app's status check and its cancel request; and a completed order whose cancel button is hidden.
 * The race is staged by watching the main looper's queue for the loopj answer before the status is
 * changed through control.
 */
package com.belvito.umirides.ui.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.appdatabase.AppDataBase;
import com.belvito.umirides.dao.OrderStatusDao;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.ui.booking.MyBookingsActivity;
import com.belvito.umirides.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ServicesBookingDetailActivityTest extends JobTestBase {

    /** A car-wash order at Kirkeveien 64, posted as the booking screen posts it; answers its id. */
    private static int serviceOrder(String authorization) throws Exception {
        // Posts the order directly with HttpURLConnection instead of through the booking screen.
        // The body carries the comments, formatted address and scheduled time that the details
        // screen later shows.
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "api/Orders").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", authorization);
        String body = "{\"Latitude\":\"59.93\",\"Longitude\":\"10.715\",\"Street\":\"Kirkeveien\",\"StreetNo\":\"64\","
                + "\"Location\":\"Oslo\",\"FormattedAddress\":\"Kirkeveien 64, 0364 Oslo\",\"PostalNo\":\"0364\","
                + "\"PaymentMethod\":\"Cash\",\"ITFStatus\":\"Pending\",\"CentralId\":1,\"CarTypeId\":5,\"Source\":\"Android\","
                + "\"ScheduledTime\":\"2030-5-6 10:30\",\"CustomerId\":1,\"Comments\":\"Blue Volvo\",\"TripTypeId\":2}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an error status, so a refused post fails the
        // test; otherwise the OrderId of the answer is returned.
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("OrderId").getAsInt();
    }

    /** My bookings -> tap the (only) booking: the details screen. */
    private ServicesBookingDetailActivity openFromMyBookings() {
        MyBookingsActivity bookings = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
        RecyclerView list = bookings.findViewById(R.id.my_bookings);
        waitUntil("my bookings", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Laying the list out creates the view holder for position 0 so it can be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(bookings).getNextStartedActivity();
        assertEquals(ServicesBookingDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ServicesBookingDetailActivity.class, next).setup().get();
    }

    private static android.widget.Button button(View v, String text) {
        // Same depth-first label search as in the feedback test, but it compares
        // getText().toString() with equals.
        if (v instanceof android.widget.Button && text.equals(((android.widget.Button) v).getText().toString())) return (android.widget.Button) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.Button b = button(((android.view.ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    private static String status(int orderId) {
        // The order's whole state as a string serves both the contains checks and the assertion
        // messages.
        return control("state?orderId=" + orderId).getAsJsonObject().toString();
    }

    @Test
    public void showsTheServiceBookingAndCancelsIt() throws Exception {
        signIn("+4791234567");
        int id = serviceOrder(PrefsUtil.getAuthorizationObject(RuntimeEnvironment.getApplication()).getAuthorization());
        OrderStatusDao dao = AppDataBase.getAppDataBase(RuntimeEnvironment.getApplication()).orderStatusDao();
        // A local OrderStatus row with the order id and scheduled time. The cancellation is
        // expected to delete it, as the empty DAO check below shows.
        OrderStatus row = new OrderStatus();
        row.setOrderId(id);
        row.setScheduledTime("2030-05-06T10:30:00");
        dao.insertScheduleOrder(row);

        ServicesBookingDetailActivity detail = openFromMyBookings();
        View root = detail.getWindow().getDecorView();
        assertEquals(detail.getString(R.string.pending), text(root, R.id.stausValue1));
        assertEquals("Car wash", text(root, R.id.serviceTypeValue));
        assertEquals("Blue Volvo", text(root, R.id.descValue));
        assertEquals("Kirkeveien 64, 0364 Oslo", text(root, R.id.fromAddress));
        // The stored time is shown as day.month.year followed by hours:minutes.
        assertEquals("06.05.2030 10:30", text(root, R.id.timeValue));
        assertEquals(View.VISIBLE, root.findViewById(R.id.buttonCancelBooking).getVisibility());

        root.findViewById(R.id.buttonCancelBooking).performClick();
        waitUntil("the cancellation", () -> dialogSays(detail.getString(R.string.order_cancellation_accepted)));
        // The backend now holds the order as Order_Cancellation_Accepted.
        assertTrue(status(id), status(id).contains("Order_Cancellation_Accepted"));
        assertTrue(dao.getAllOrdersSortedByOrderId().isEmpty());
        // Its button leads to my bookings.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        assertEquals(MyBookingsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancellationTheBackendRefusesShowsTheRejection() throws Exception {
        signIn("+4791234567");
        int id = serviceOrder(PrefsUtil.getAuthorizationObject(RuntimeEnvironment.getApplication()).getAuthorization());
        ServicesBookingDetailActivity detail = openFromMyBookings();
        detail.findViewById(R.id.buttonCancelBooking).performClick();
        // The status check answers Pending; before the app acts on it the driver completes the trip.
        long end = System.currentTimeMillis() + 20000;
        while (!loopjAnswerQueued() && System.currentTimeMillis() < end) Thread.sleep(10);
        // If no answer is queued within 20 seconds, polled every 10 ms, the status is changed
        // anyway and the rejection wait decides the test.
        control("status?orderId=" + id + "&status=Order_Completed");
        waitUntil("the rejection", () -> dialogSays(detail.getString(R.string.order_cancellation_rejected)));
        assertTrue(status(id), status(id).contains("Order_Completed"));
        // Its button is the way out (it lets later info dialogs show).
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.done)).performClick();
    }

    /** Whether an HTTP answer (loopj's finish message) waits in the main looper's queue, not yet handled. */
    private static boolean loopjAnswerQueued() {
        // getQueue returns the main MessageQueue. Its monitor is held during the walk so the
        // message list does not change under it.
        Object queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            // mMessages heads the queue's private linked list of pending messages; it is read by
            // reflection and followed through each message's next field.
            Message m = ReflectionHelpers.getField(queue, "mMessages");
            while (m != null) {
                // A match needs a handler whose class name contains loopj and a message code of 3.
                if (m.getTarget() != null && m.getTarget().getClass().getName().contains("loopj") && m.what == 3) return true;
                m = ReflectionHelpers.getField(m, "next");
            }
        }
        return false;
    }

    @Test
    public void aCompletedBookingCannotBeCancelled() throws Exception {
        signIn("+4791234567");
        int id = serviceOrder(PrefsUtil.getAuthorizationObject(RuntimeEnvironment.getApplication()).getAuthorization());
        // The order is marked completed before the details screen opens.
        control("status?orderId=" + id + "&status=Order_Completed");
        ServicesBookingDetailActivity detail = openFromMyBookings();
        assertEquals(detail.getString(R.string.order_completed_txt), detail.<TextView>findViewById(R.id.stausValue1).getText().toString());
        // For a completed order the status text says completed and the cancel button is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.buttonCancelBooking).getVisibility());
    }
}
