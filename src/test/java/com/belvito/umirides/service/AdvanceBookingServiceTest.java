/*
 * Drives the reminder service against rides written straight into the Room store, advancing the
 * main looper by just over a minute per check. A ride within fifteen minutes gets a notification
 * under id 2 that shows its time and opens tracking. That ride is also saved as the current order
 * in preferences and deleted from the store. A ride further out leaves the notification, the
 * preferences and the store untouched. Each check reads the store through an AsyncTask whose
 * executor runs inline, so counting executor calls counts checks.
 */
package com.belvito.umirides.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.appdatabase.AppDataBase;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.ui.booking.TaxiStatusActivity;
import com.belvito.umirides.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The reminder before a ride scheduled for later: the service checks the local store every minute. */
public class AdvanceBookingServiceTest extends JobTestBase {

    /**
     * Both are set afresh in setUp for each test.
     */
    Application app;
    NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The store is read on the task's worker; run it in line so a minute's check ends before the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the default executor, so one test's override, including the counting one, does
        // not carry into the next.
        ShadowPausedAsyncTask.reset();
    }

    /** A ride as the booking leaves it in the local store (Room), scheduled the given minutes from now. */
    private String storeRide(int orderId, int minutesAhead) {
        // The stored time has no zone, and the returned label comes from the same instant, so both
        // follow the default time zone.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MINUTE, minutesAhead);
        OrderStatus ride = new OrderStatus();
        ride.setOrderId(orderId);
        ride.setAdvanceBooking(true);
        ride.setItfStatus("Order_Confirmed");
        // The stored form keeps seconds, but the returned label has only hours and minutes, which
        // is the form the notification text is compared against.
        ride.setScheduledTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(when.getTime()));
        AppDataBase.getAppDataBase(app).orderStatusDao().insertScheduleOrder(ride);
        return new SimpleDateFormat("HH:mm").format(when.getTime());
    }

    private void aMinutePasses() {
        // 61 seconds rather than 60, so a check due exactly one minute after the previous point
        // falls inside the idled span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void reminderShowsFifteenMinutesBeforeTheRideAndOpensTracking() {
        String at = storeRide(1001, 10);
        Robolectric.buildService(AdvanceBookingService.class).create().startCommand(0, 1);
        aMinutePasses();

        // 2 is the id the reminder is posted under.
        Notification reminder = shadowOf(notifications).getNotification(2);
        assertEquals(app.getString(R.string.schedule_booking) + " : " + at,
                shadowOf(reminder).getContentText().toString());
        assertEquals(TaxiStatusActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // Once reminded, the ride moves into preferences as the current order and its store row is
        // deleted.
        assertEquals(1001, PrefsUtil.getOrderObject(app).getOrderId());
        assertEquals(0, AppDataBase.getAppDataBase(app).orderStatusDao().getAllOrdersSortedByOrderId().size());
    }

    @Test
    public void noReminderWhileTheRideIsMoreThanFifteenMinutesAway() {
        // 75 minutes ahead is still about 73 minutes away after two checks, well outside the
        // fifteen-minute window.
        storeRide(1001, 75);
        Robolectric.buildService(AdvanceBookingService.class).create().startCommand(0, 1);
        aMinutePasses();
        aMinutePasses();

        assertNull(shadowOf(notifications).getNotification(2));
        assertNull(PrefsUtil.getOrderObject(app));
        assertEquals(1, AppDataBase.getAppDataBase(app).orderStatusDao().getAllOrdersSortedByOrderId().size());
    }

    @Test
    public void aRideDueSoonIsRemindedOfWhileAnEarlierStoredOneIsStillFarAway() {
        // Stored first and with the lower id, the far ride sorts ahead of the near one. The test
        // expects the near one to be found anyway and the far one kept.
        storeRide(1001, 75);
        String at = storeRide(1002, 10);
        Robolectric.buildService(AdvanceBookingService.class).create().startCommand(0, 1);
        aMinutePasses();

        List<OrderStatus> left = AppDataBase.getAppDataBase(app).orderStatusDao().getAllOrdersSortedByOrderId();
        assertEquals(1, left.size());
        assertEquals(1001, left.get(0).getOrderId());
        assertEquals(1002, PrefsUtil.getOrderObject(app).getOrderId());
        assertEquals(app.getString(R.string.schedule_booking) + " : " + at,
                shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
    }

    @Test
    public void startedAgainTheServiceStillChecksOnceAMinute() {
        AtomicInteger checks = new AtomicInteger();
        // Wraps the inline executor so that each check run is counted.
        ShadowPausedAsyncTask.overrideExecutor(check -> {
            checks.incrementAndGet();
            check.run();
        });
        // Two start commands on one service, then two minutes, must give two checks, not four. A
        // second start is expected not to add a second minute timer.
        Robolectric.buildService(AdvanceBookingService.class).create().startCommand(0, 1).startCommand(0, 2);
        aMinutePasses();
        aMinutePasses();

        assertEquals(2, checks.get());
    }
}
