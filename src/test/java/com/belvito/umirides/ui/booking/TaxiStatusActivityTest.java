/*
 * Tests the trip screen TaxiStatusActivity, its hub service and the rating screen against the test
 * backend. bookAndOpen signs in, loads the config and centrals, posts an order through
 * BookingManager, stores the matching OrderStatus and builds the screen. It keeps the controller
 * so the @After step can tear the screen down. Tests move the order with backend control calls.
 * The screen then follows either by polling, when poll advances the paused main looper by one poll
 * interval, or, under the BuildWithHub shadow, by pushes through a running SignalRCoreService. The
 * waiting helper counts queued posts of the screen's static runnables to prove only one loop is
 * scheduled.
 */
package com.belvito.umirides.ui.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.manager.BookingManager;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.service.signalr.MessageSendCallback;
import com.belvito.umirides.service.signalr.SignalRCoreService;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.rating.RatingActivity;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.util.BuildUtils;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.PrefsUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nex3z.togglebuttongroup.button.LabelToggle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cz.msebera.android.httpclient.Header;

/** The trip: live tracking (polling and hub), contacting the driver, sharing, cancelling, rating the ride. */
public class TaxiStatusActivityTest extends JobTestBase {

    /**
     * The phone number every test here signs in with.
     */
    private static final String KARI = "+4791234567";
    /** Karl Johans gate 1 and Kirkeveien 64, Oslo (the backend's addresses place-oslo-01 and -10). */
    private static final double PICK_LAT = 59.9111, PICK_LNG = 10.7503, DROP_LAT = 59.93, DROP_LNG = 10.715;

    /**
     * Set by bookAndOpen. move, the state checks and the share-text check all read it, so they
     * need a booking made in the same test.
     */
    private int orderId;
    /**
     * Still null in tests that only build the hub service, which closeScreen allows for.
     */
    private ActivityController<TaxiStatusActivity> controller;

    /**
     * Frames follow the clock: the waiting screen's ring animations repeat for hours, and with frames that advance the
     * clock by themselves every idle of the main looper would run them (and the 3 s polls) through those hours.
     * Firebase started, as its provider starts it with the process (the home screen asks it for the device token).
     */
    @Before
    public void processStart() {
        ShadowChoreographer.setPaused(true);
        // Checking getApps first keeps a later test in the same process from initializing the
        // default app a second time.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /** Stops the screen as leaving it would, so its static loops and context do not reach into the next test. */
    @After
    public void closeScreen() {
        // A screen that was already destroyed is skipped. A finishing but not yet destroyed screen
        // is still paused, stopped and destroyed so its posted loops end.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * What the app holds when HomeActivity books a cash ride: the signed-in customer, the config and the central of
     * the pickup (Splash and the home map store them), the order posted through BookingManager, then the stored
     * order HomeActivity.performActionOnAddBooking saves before it opens TaxiStatusActivity.
     */
    private ActivityController<TaxiStatusActivity> bookAndOpen() {
        return bookAndOpen(PICK_LAT, PICK_LNG, "Karl Johans gate 1, 0154 Oslo", 1);
    }

    /**
     * The order of steps matters. The config must be stored and the centrals saved before the
     * post, and the order must be saved in prefs before the screen is built, because the screen
     * reads the stored order on start. centralId picks which area's central the order belongs to.
     */
    private ActivityController<TaxiStatusActivity> bookAndOpen(double lat, double lng, String address, int centralId) {
        int customerId = signIn(KARI).getId();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A bare Activity serves as the context for the CommonUtil calls.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtil.getConfigFile(home, false);
        // getConfigFile answers asynchronously, hence the wait until the config is stored.
        waitUntil("the config", () -> PrefsUtil.getConfig(home) != null);
        CommonUtil.saveCentrals(home, new LatLng(lat, lng));

        Map<String, Object> map = new HashMap<>();
        map.put("Latitude", lat);
        map.put("Longitude", lng);
        map.put("FormattedAddress", address);
        map.put("DestinationLatitude", DROP_LAT);
        map.put("DestinationLongitude", DROP_LNG);
        map.put("DestinationFormattedAddress", "Kirkeveien 64, 0364 Oslo");
        map.put("PaymentMethod", "Cash");
        map.put("ITFStatus", CommonUtil.Status.Not_Sent.toString());
        map.put("CentralId", centralId);
        map.put("CarTypeId", 1L);
        map.put("IsAdvanceBooking", false);
        map.put("Source", "Android");
        map.put("CustomerId", customerId);
        // Holds either the reply body or "failed <code>". A failure string is not a JSON object,
        // so parsing it below fails the test instead of yielding an id.
        AtomicReference<String> answer = new AtomicReference<>();
        BookingManager.addBookingPostService(home, "Orders", map, new IRestResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                answer.set(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String failure, Throwable throwable) {
                answer.set("failed " + statusCode);
            }
        });
        waitUntil("the order", () -> answer.get() != null);
        orderId = JsonParser.parseString(answer.get()).getAsJsonObject().get("OrderId").getAsInt();
        // The reply is the assertion message, so a bad booking shows what the backend said.
        assertTrue(answer.get(), orderId > 0);

        // Mirrors what the home screen stores: a Not_Sent order that is not an advance booking.
        OrderStatus order = new OrderStatus();
        order.setOrderId(orderId);
        order.setAdvanceBooking(false);
        order.setItfStatus(CommonUtil.Status.Not_Sent.toString());
        PrefsUtil.saveOrder(home, order);
        controller = Robolectric.buildActivity(TaxiStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaxiStatusActivity.class)).setup();
        return controller;
    }

    private void move(String status) {
        // The control call returns the order as JSON. Checking its ITFStatus confirms the backend
        // accepted the move before the test waits on the screen.
        JsonObject o = control("status?orderId=" + orderId + "&status=" + status).getAsJsonObject();
        assertEquals(status, o.get("ITFStatus").getAsString());
    }

    /** Lets the screen's 3 s poll come round, then waits for what it shows. */
    private void poll(String what, BooleanSupplier shown) {
        // With frames paused, only this idle moves the clock. Advancing it by orderStatusDelay
        // runs the posted status poll once, and waitUntil then lets its answer reach the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TaxiStatusActivity.orderStatusDelay));
        waitUntil(what, shown);
    }

    private static boolean visible(Activity a, int id) {
        // Checks only the view's own visibility. Where an ancestor might hide it, the tests use
        // isShown instead.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pollingFollowsTheOrderToTheRatingScreen() {
        TaxiStatusActivity screen = bookAndOpen().get();
        waitUntil("the waiting panel", () -> visible(screen, R.id.layout_confirm) && visible(screen, R.id.btn_cancel));

        move("Order_Confirmed");
        poll("the confirmed order stored", () -> "Order_Confirmed".equals(PrefsUtil.getOrderObject(screen).getItfStatus()));
        // Order_Confirmed is only stored; the waiting panel and its cancel button stay.
        assertTrue(visible(screen, R.id.btn_cancel));

        move("Dispatch_Confirmation");
        poll("the driver panel", () -> visible(screen, R.id.layout_dispatch));
        // Once a driver is dispatched, the waiting cancel button goes and the driver panel shows
        // the backend's driver and vehicle.
        assertTrue(!visible(screen, R.id.btn_cancel));
        assertEquals("Lars Hansen", text(screen, R.id.driver_name));
        assertEquals("4.8", text(screen, R.id.driver_rating));
        assertEquals("101", text(screen, R.id.driver_lhv));
        assertEquals("EK 10101", text(screen, R.id.driver_reg_no));
        assertEquals("Toyota Corolla, Black", text(screen, R.id.driver_veh_name));

        // isShown also checks the parents, so this proves the row is on screen both before and
        // after Taxi_Reached changes its text.
        assertTrue(screen.findViewById(R.id.taxi_reached).isShown());
        move("Taxi_Reached");
        poll("the taxi reached text", () -> screen.getString(R.string.car_reached).equals(text(screen, R.id.taxi_reached)));
        assertTrue(screen.findViewById(R.id.taxi_reached).isShown());

        move("Pickup_Confirmation");
        poll("the pickup", () -> "Pickup_Confirmation".equals(PrefsUtil.getOrderObject(screen).getItfStatus()));

        move("Order_Completed");
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity below takes
        // it.
        poll("the rating screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent rating = shadowOf(screen).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(orderId, rating.getIntExtra("orderId", 0));
        // On completion the stored order is cleared, the order id kept as the pending rating, and
        // the screen finishes.
        assertNull(PrefsUtil.getOrderObject(screen));
        assertEquals(orderId, PrefsUtil.getRatingId(screen));
        assertTrue(screen.isFinishing());
    }

    /** The dispatcher rejects the order (the control's query after the status); returns the home screen's notice. */
    private String rejectAndReadTheNotice(TaxiStatusActivity screen, String reason) {
        // reason is appended to the control query as-is. An empty string gives a plain rejection;
        // "&wastedTripReasonId=1" marks it as after dispatch.
        control("status?orderId=" + orderId + "&status=Order_Reject" + reason);
        poll("the way home", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertNull(PrefsUtil.getOrderObject(screen));
        assertTrue(screen.isFinishing());
        Intent home = shadowOf(screen).getNextStartedActivity();
        // Services are on in the backend's config, so home is the services home.
        assertEquals(ServicesHomeActivity.class.getName(), home.getComponent().getClassName());
        // Building the home screen from the intent the trip screen started is what makes it show
        // the rejection notice.
        Robolectric.buildActivity(ServicesHomeActivity.class, home).setup();
        Dialog notice = null;           // the services home may also show its own dialogs
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.text_dialog);
            // Keeps the last shown dialog with a text_dialog view, skipping the other dialogs the
            // services home may show.
            if (t != null) notice = d;
        }
        assertNotNull(notice);
        assertTrue(notice.isShowing());
        String text = ((TextView) notice.findViewById(R.id.text_dialog)).getText().toString();
        notice.findViewById(R.id.btn_dialog).performClick();
        assertTrue(!notice.isShowing());
        return text;
    }

    @Test
    public void rejectedOrderIsClearedAndHomeShowsTheNotice() {
        TaxiStatusActivity screen = bookAndOpen().get();
        waitUntil("the waiting panel", () -> visible(screen, R.id.layout_confirm));
        // A rejection before dispatch reads reject_before_dispatch, one after dispatch reads
        // reject_after_dispatch.
        assertEquals(screen.getString(R.string.reject_before_dispatch), rejectAndReadTheNotice(screen, ""));
    }

    @Test
    public void rejectedAfterDispatchShowsTheWastedTripNotice() {
        TaxiStatusActivity screen = dispatched(bookAndOpen());
        assertEquals(screen.getString(R.string.reject_after_dispatch), rejectAndReadTheNotice(screen, "&wastedTripReasonId=1"));
    }

    /**
     * This build's hub switch (the setting_run_signalr resource, false) turned on, as a build with the hub has it; its
     * hub address as set, or while serverDown one where nothing answers.
     */
    @Implements(BuildUtils.class)
    public static class BuildWithHub {
        /**
         * Static and shared by every test in the process, so the test that sets it clears it in a
         * finally block.
         */
        static boolean serverDown;

        @Implementation
        protected boolean runSignalR() {
            return true;
        }

        @Implementation
        protected String getSignalRUrl() {
            // While serverDown is set, an address on the local host replaces the configured
            // setting_signalr_url.
            return serverDown ? "http://127.0.0.1:9/bookinghub?" : RuntimeEnvironment.getApplication().getString(R.string.setting_signalr_url);
        }
    }

    /** A device online: the service acknowledges and the vehicle loop asks only on a validated network. */
    private static void validatedNetwork() {
        // Gives the shadowed active network the VALIDATED capability; the offline acknowledgement
        // test calls this only midway.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    private static JsonArray acknowledgements() {
        // Each call fetches the backend's state anew, so a waitUntil on these sees new
        // acknowledgements and connections as they arrive.
        return control("state").getAsJsonObject().getAsJsonArray("acknowledgements");
    }

    private static JsonArray connections() {
        return control("state").getAsJsonObject().getAsJsonArray("connections");
    }

    /** How many posts of this runnable wait in the main looper's queue. */
    private static int waiting(Runnable runnable) {
        // Walks the main queue's private linked list through mMessages and each Message's next
        // field. It counts messages whose callback is this very Runnable instance, compared by
        // identity. One poll loop gives 1; a duplicated loop would give 2. It depends on those
        // private field names.
        try {
            Field messages = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            messages.setAccessible(true);
            next.setAccessible(true);
            int n = 0;
            for (Message m = (Message) messages.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
                if (m.getCallback() == runnable) n++;
            }
            return n;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper over this much of its clock, with the answers that come meanwhile. */
    private static void runFor(long millis) {
        // The wait ends only once the looper clock has passed now + millis.
        long until = SystemClock.uptimeMillis() + millis;
        waitUntil(millis + " ms", () -> SystemClock.uptimeMillis() >= until);
    }

    @Test
    public void aPollAnsweredAfterTheScreenCameBackKeepsOneLoop() {
        TaxiStatusActivity screen = bookAndOpen().get();
        waitUntil("the waiting panel", () -> visible(screen, R.id.layout_confirm));
        // The next poll is asked; the screen stops and comes back before its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TaxiStatusActivity.orderStatusDelay));
        // The answer to the poll asked just before is still pending while the screen stops and
        // starts again. Both the pending answer and the restart could schedule the next poll.
        controller.pause().stop().start().resume();
        runFor(1000);
        // Exactly one queued post of orderStatusRunnable means a single poll loop survived the
        // restart.
        assertEquals(1, waiting(TaxiStatusActivity.orderStatusRunnable));
    }

    @Test
    public void theSearchRingsStopWhenTheTaxiIsDispatched() {
        TaxiStatusActivity screen = bookAndOpen().get();
        // vAnimator is set once the search rings start, so it is non-null before the dispatch is
        // sent.
        waitUntil("the search rings", () -> screen.vAnimator != null);
        move("Dispatch_Confirmation");
        poll("the driver panel", () -> visible(screen, R.id.layout_dispatch));
        waitUntil("the rings stopped", () -> !screen.vAnimator.isRunning());
    }

    @Test
    @Config(shadows = BuildWithHub.class)
    public void hubScreenBackFromThePermissionPromptKeepsOneVehicleLoop() {
        validatedNetwork();
        TaxiStatusActivity screen = bookAndOpen().get();
        // Waits until the vehicle loop has answered once and queued its next run.
        waitUntil("the vehicle loop's answer", () -> waiting(TaxiStatusActivity.vehicleDetailRunnable) == 1);
        // The permission prompt pauses the screen without stopping it.
        controller.pause().resume();
        // Read after the resume, so the count is of the runnable instance the resumed screen
        // posts.
        Runnable loop = TaxiStatusActivity.vehicleDetailRunnable;
        waitUntil("the resumed loop's answer", () -> waiting(loop) == 1);
        // One full vehicle interval plus a second more: enough for a duplicated loop to show as a
        // second queued post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(screen.VEHICLE_DETAIL_DELAY));
        runFor(1000);
        assertEquals(1, waiting(loop));
    }

    @Test
    @Config(shadows = BuildWithHub.class)
    public void hubScreenResumedWithoutAStoredOrderFetchesItAgain() {
        validatedNetwork();
        TaxiStatusActivity screen = bookAndOpen().get();
        waitUntil("the waiting panel", () -> visible(screen, R.id.layout_confirm));
        // Saving null clears the stored order. Resuming the hub screen must then fetch the order
        // from the backend.
        PrefsUtil.saveOrder(screen, null);
        controller.pause().resume();
        waitUntil("the order fetched again", () -> PrefsUtil.getOrderObject(screen) != null);
        assertEquals(orderId, PrefsUtil.getOrderObject(screen).getOrderId());
    }

    @Test
    @Config(shadows = BuildWithHub.class)
    public void hubPushesMoveTheScreenAndAreAcknowledged() {
        validatedNetwork();
        TaxiStatusActivity screen = bookAndOpen().get();
        waitUntil("the waiting panel", () -> visible(screen, R.id.layout_confirm));
        // onStart asked for the hub service (ServiceUtil.startSignalRService); it runs as the system would run it.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SignalRCoreService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) delivers the started intent with no flags and start id 1. The finally
        // block destroys the service so its hub connection does not outlive the test.
        ServiceController<SignalRCoreService> hub = Robolectric.buildService(SignalRCoreService.class, start).create().startCommand(0, 1);
        try {
            assertTrue(hub.get().isConnected());
            JsonArray connections = connections();
            assertEquals(1, connections.size());
            // The hub connection is registered for the stored signed-in customer.
            assertEquals(signedInCustomer(), connections.get(0).getAsJsonObject().get("customerId").getAsInt());

            move("Dispatch_Confirmation");
            // No poll is run here, so the driver panel can only come from the hub's push.
            waitUntil("the driver panel", () -> visible(screen, R.id.layout_dispatch));
            assertEquals("Lars Hansen", text(screen, R.id.driver_name));
            // One acknowledgement for this order, carrying the pushed status.
            waitUntil("the acknowledgement", () -> acknowledgements().size() == 1);
            JsonObject ack = acknowledgements().get(0).getAsJsonObject();
            assertEquals(orderId, ack.get("OrderId").getAsInt());
            assertEquals("Dispatch_Confirmation", ack.get("ITFStatus").getAsString());

            // The vehicle-detail loop (every SignalRMethodCallInterval s) brings the car's new place into the order.
            control("vehicle?orderId=" + orderId + "&lat=59.913&lng=10.745");
            // Running one vehicle interval lets the loop fetch the car's new place into the stored
            // order.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(screen.VEHICLE_DETAIL_DELAY));
            waitUntil("the car's new place", () -> "59.913".equals(PrefsUtil.getOrderObject(screen).getItfVehicleLocationLatitude()));

            move("Order_Completed");
            waitUntil("the rating screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(RatingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        } finally {
            hub.destroy();
        }
    }

    @Test
    @Config(shadows = BuildWithHub.class)
    public void anAcknowledgementThatFailsOfflineIsSentOnceOnline() {
        // No validated network yet: the acknowledgement sent from the push's handler fails and is retried.
        TaxiStatusActivity screen = bookAndOpen().get();
        waitUntil("the waiting panel", () -> visible(screen, R.id.layout_confirm));
        // The service is created but never given a start command. The push still arrives, but its
        // acknowledgement fails until the network is validated; then exactly one acknowledgement
        // reaches the backend.
        ServiceController<SignalRCoreService> hub = Robolectric.buildService(SignalRCoreService.class).create();
        try {
            move("Dispatch_Confirmation");
            waitUntil("the driver panel", () -> visible(screen, R.id.layout_dispatch));
            assertEquals(0, acknowledgements().size());
            validatedNetwork();
            waitUntil("the acknowledgement", () -> acknowledgements().size() == 1);
        } finally {
            hub.destroy();
        }
    }

    @Test
    public void aHubCallReportsItsAnswerToTheCaller() {
        signIn(KARI);
        validatedNetwork();
        ServiceController<SignalRCoreService> hub = Robolectric.buildService(SignalRCoreService.class).create();
        AtomicBoolean answered = new AtomicBoolean();
        try {
            // onFailure does nothing, so a failed send leaves answered false and the wait cannot
            // succeed.
            hub.get().send(SignalRCoreService.ACKNOWLEDGE_SIGNALR, "guid-1", new MessageSendCallback() {
                @Override
                public void onSuccess() {
                    answered.set(true);
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            });
            waitUntil("the hub's answer", answered::get);
        } finally {
            hub.destroy();
        }
    }

    @Test
    public void theHubConnectionEndsWithTheService() {
        signIn(KARI);
        ServiceController<SignalRCoreService> hub = Robolectric.buildService(SignalRCoreService.class).create();
        // Creating the service opens one connection on the backend; destroying it must close that
        // connection, which is polled until none remain.
        assertEquals(1, connections().size());
        hub.destroy();
        waitUntil("the connection to end", () -> connections().size() == 0);
    }

    @Test
    @Config(shadows = BuildWithHub.class)
    public void aHubServerThatIsDownLeavesTheServiceDisconnected() {
        signIn(KARI);
        BuildWithHub.serverDown = true;
        try {
            ServiceController<SignalRCoreService> hub = Robolectric.buildService(SignalRCoreService.class).create();
            // With nothing answering at that address, the created service stays disconnected.
            assertFalse(hub.get().isConnected());
            hub.destroy();
        } finally {
            BuildWithHub.serverDown = false;
        }
    }

    private static int signedInCustomer() {
        return PrefsUtil.getCustomerObject(RuntimeEnvironment.getApplication()).getId();
    }

    /** A phone's dialer and, unless told otherwise, its SMS app. */
    private static void installPhoneApps(boolean smsApp) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers fake activities with intent filters, so intent resolution finds a handler for
        // ACTION_DIAL with tel: and, when smsApp is true, for ACTION_SENDTO with smsto:.
        ComponentName dialer = new ComponentName("test.dialer", "test.dialer.Dial");
        pm.addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, dial);
        // Without an SMS app only the dialer exists, which is the case that makes the screen copy
        // the number instead.
        if (!smsApp) return;
        ComponentName messages = new ComponentName("test.messages", "test.messages.Compose");
        pm.addActivityIfNotPresent(messages);
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addCategory(Intent.CATEGORY_DEFAULT);
        sms.addDataScheme("smsto");
        pm.addIntentFilterForActivity(messages, sms);
    }

    /**
     * Takes a freshly opened screen through the waiting panel to dispatch, with the driver panel
     * shown.
     */
    private TaxiStatusActivity dispatched(ActivityController<TaxiStatusActivity> opened) {
        TaxiStatusActivity screen = opened.get();
        waitUntil("the waiting panel", () -> visible(screen, R.id.layout_confirm));
        move("Dispatch_Confirmation");
        poll("the driver panel", () -> visible(screen, R.id.layout_dispatch));
        return screen;
    }

    @Test
    public void callAndMessageTheDriver() {
        installPhoneApps(true);
        TaxiStatusActivity screen = dispatched(bookAndOpen());

        screen.findViewById(R.id.btnCall).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number is the driver's number from the backend's dispatch data.
        assertEquals("tel:+4790010001", dial.getDataString());

        screen.findViewById(R.id.btnSms).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+4790010001", sms.getDataString());
    }

    @Test
    public void anAreaWithAnonymousCallsGivesItsNumberInsteadOfTheDriver() {
        installPhoneApps(true);
        // Lysaker torg 5, in Bærum, whose central has anonymous calls on (+4722000000).
        TaxiStatusActivity screen = dispatched(bookAndOpen(59.913, 10.6385, "Lysaker torg 5, 1366 Lysaker", 2));

        screen.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:+4722000000", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.btnSms).performClick();
        assertEquals("smsto:+4722000000", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAnSmsAppTheDriversNumberIsCopied() {
        installPhoneApps(false);
        TaxiStatusActivity screen = dispatched(bookAndOpen());

        screen.findViewById(R.id.btnSms).performClick();
        // No handler for smsto:, so nothing starts. The driver's number goes to the clipboard and
        // a phone_copied toast is shown.
        assertNull(shadowOf(screen).getNextStartedActivity());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+4790010001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.phone_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTheTrackingLink() {
        TaxiStatusActivity screen = dispatched(bookAndOpen());
        assertTrue(visible(screen, R.id.track_dispatch_layout));

        screen.findViewById(R.id.btn_track_dispatch).performClick();
        // The chooser wraps a plain-text ACTION_SEND whose text ends with BACKEND + "track/" +
        // orderId.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(screen.getString(R.string.track_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Follow my ride with Taxi Booking live: " + BACKEND + "track/" + orderId,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Clicks the shown dialogs' view that bears this text. */
    private static void clickInDialogs(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are searched, and every match in each of them is clicked.
            View v = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
            if (v != null) v.performClick();
        }
    }

    private static View find(View v, String text) {
        // A depth-first search that returns the first view in child order whose text equals the
        // given text exactly. Button extends TextView, so buttons match by their label.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void cancelWhileWaiting() {
        TaxiStatusActivity screen = bookAndOpen().get();
        waitUntil("the waiting panel", () -> visible(screen, R.id.layout_confirm) && visible(screen, R.id.btn_cancel));
        // Tapped between two polls: a poll still on its way when the cancel is answered stores the order again.
        move("Order_Confirmed");
        poll("the confirmed order stored", () -> "Order_Confirmed".equals(PrefsUtil.getOrderObject(screen).getItfStatus()));
        assertTrue(visible(screen, R.id.btn_cancel));

        screen.findViewById(R.id.btn_cancel).performClick();
        waitUntil("the way home", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.cancelled_info_dialog), ShadowToast.getTextOfLatestToast());
        assertNull(PrefsUtil.getOrderObject(screen));
        assertTrue(screen.isFinishing());
        JsonObject held = control("state?orderId=" + orderId).getAsJsonObject();
        assertEquals("Order_Cancellation_Accepted", held.get("ITFStatus").getAsString());
        // A cancel from the waiting panel gives no reason, stored by the backend as JSON null.
        assertNull(held.getAsJsonObject("cancellation").get("CancellationReasonId"));
    }

    @Test
    public void aCancelTheBackendRefusesKeepsTheTrip() {
        TaxiStatusActivity screen = bookAndOpen().get();
        waitUntil("the waiting panel", () -> visible(screen, R.id.btn_cancel));
        // The driver picked the passenger up before the next poll showed it.
        move("Pickup_Confirmation");

        // The backend refuses the cancel because of the pickup. The screen must show the refusal
        // dialog, start nothing and keep the stored order.
        screen.findViewById(R.id.btn_cancel).performClick();
        waitUntil("the refusal", () -> dialogSays(screen.getString(R.string.order_cancellation_rejected)));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertEquals(orderId, PrefsUtil.getOrderObject(screen).getOrderId());
        assertEquals("Pickup_Confirmation", control("state?orderId=" + orderId).getAsJsonObject().get("ITFStatus").getAsString());
        // Closes the refusal dialog by its done label.
        clickInDialogs(screen.getString(R.string.done));
    }

    @Test
    public void cancelADispatchedTripWithItsChargeAndAReason() {
        TaxiStatusActivity screen = dispatched(bookAndOpen());
        assertTrue(visible(screen, R.id.cancel_booking));

        screen.findViewById(R.id.cancel_booking).performClick();
        waitUntil("the cancellation sheet", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.findViewById(R.id.cancellationChargeValue).getVisibility() == View.VISIBLE);
        // The charge text has a leading space before the currency and a 50 amount, matching the
        // CancellationCharges the backend records.
        assertEquals(" NOK 50", ((TextView) sheet.findViewById(R.id.cancellationChargeValue)).getText().toString());
        RecyclerView reasons = sheet.findViewById(R.id.cancellationReasonsList);
        // The reasons load asynchronously. Four rows are expected; index 1, the second, carries
        // reason id 2.
        waitUntil("the reasons", () -> reasons.getChildCount() == 4);
        RadioButton changedPlans = (RadioButton) reasons.getChildAt(1);
        assertEquals("Changed my plans", changedPlans.getText().toString());
        changedPlans.performClick();

        sheet.findViewById(R.id.cancelBtn).performClick();
        waitUntil("the way home", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.cancelled_info_dialog), ShadowToast.getTextOfLatestToast());
        assertNull(PrefsUtil.getOrderObject(screen));
        JsonObject held = control("state?orderId=" + orderId).getAsJsonObject();
        assertEquals("Order_Cancellation_Accepted", held.get("ITFStatus").getAsString());
        JsonObject cancellation = held.getAsJsonObject("cancellation");
        assertEquals(2, cancellation.get("CancellationReasonId").getAsInt());
        assertEquals("Changed my plans", cancellation.get("Reason").getAsString());
        assertEquals(50.0, cancellation.get("CancellationCharges").getAsDouble(), 0.0);
        assertTrue(cancellation.get("CancellationId").getAsInt() > 0);
    }

    @Test
    public void osloLetsATripBeCancelledUntilThePickup() {
        // Oslo's cancellation option is BeforePick.
        TaxiStatusActivity screen = dispatched(bookAndOpen());
        // After Taxi_Reached the cancel row is still shown; only the pickup hides it and shows
        // trackDispatchWC instead.
        move("Taxi_Reached");
        poll("the taxi reached", () -> screen.getString(R.string.car_reached).equals(text(screen, R.id.taxi_reached)));
        assertTrue(visible(screen, R.id.track_dispatch_layout));

        move("Pickup_Confirmation");
        poll("the pickup", () -> "Pickup_Confirmation".equals(PrefsUtil.getOrderObject(screen).getItfStatus()));
        assertTrue(!visible(screen, R.id.track_dispatch_layout));
        assertTrue(visible(screen, R.id.trackDispatchWC));
    }

    @Test
    public void baerumLetsADispatchedTripBeCancelledForTwoMinutes() {
        // Bærum's cancellation option is ShowForSpecifiedTime, 120 s from the dispatch.
        TaxiStatusActivity screen = dispatched(bookAndOpen(59.913, 10.6385, "Lysaker torg 5, 1366 Lysaker", 2));
        assertTrue(visible(screen, R.id.track_dispatch_layout));

        // Two minutes on: the dispatch the screen noted lies 121 s back.
        PrefsUtil.saveDispatchedTime(screen, String.valueOf(System.currentTimeMillis() - 121_000));
        poll("the cancel row hidden", () -> !visible(screen, R.id.track_dispatch_layout));
        assertTrue(visible(screen, R.id.trackDispatchWC));
    }

    /** A trip the screen follows to its end, and the rating screen it opens. */
    private RatingActivity rideEndsOnTheRatingScreen() {
        // Goes straight from the waiting panel to Order_Completed, then builds the rating screen
        // from the intent the trip screen started.
        TaxiStatusActivity screen = bookAndOpen().get();
        waitUntil("the waiting panel", () -> visible(screen, R.id.layout_confirm));
        move("Order_Completed");
        poll("the rating screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitUntil("the trip on the rating screen", () -> "Lars Hansen".equals(text(rating, R.id.driverName)));
        // The rating screen shows the backend's fare for this trip as "149.0".
        assertEquals("149.0", text(rating, R.id.fareAmount));
        return rating;
    }

    private static void toggle(Activity rating, String attribute) {
        // Scans the attribute group for the LabelToggle whose label equals the text. An unknown
        // label fails the test instead of doing nothing.
        ViewGroup attributes = rating.findViewById(R.id.group_attr);
        for (int i = 0; i < attributes.getChildCount(); i++) {
            LabelToggle toggle = (LabelToggle) attributes.getChildAt(i);
            if (attribute.equals(toggle.getText().toString())) {
                toggle.performClick();
                // The toggle tells its group in a post, behind the next frame's layout.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return;
            }
        }
        throw new AssertionError("no attribute " + attribute);
    }

    @Test
    public void rateTheRide() {
        RatingActivity rating = rideEndsOnTheRatingScreen();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5f);
        // Five stars show the attribute row and the good_rating_title heading.
        assertTrue(visible(rating, R.id.attr_layout));
        assertEquals(rating.getString(R.string.good_rating_title), text(rating, R.id.rating_title));
        toggle(rating, "Friendly driver");
        // Choosing the others toggle reveals the otherComments field.
        toggle(rating, rating.getString(R.string.others_text));
        assertTrue(visible(rating, R.id.otherComments));
        ((EditText) rating.findViewById(R.id.otherComments)).setText("Very kind");

        rating.findViewById(R.id.buttonFeedback).performClick();
        waitUntil("the way home", () -> shadowOf(rating).peekNextStartedActivity() != null);
        Intent home = shadowOf(rating).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home starts a fresh task: the finished ride's screens are not left behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(home.getBooleanExtra("fromRating", false));
        JsonObject saved = control("state?orderId=" + orderId).getAsJsonObject().getAsJsonObject("rating");
        assertEquals(5, saved.get("RatingValue").getAsInt());
        // Chosen attributes are joined with ", " in toggle order; the others toggle is saved as
        // "Other".
        assertEquals("Friendly driver, Other", saved.get("RatingBadAttributes").getAsString());
        assertEquals("Very kind", saved.get("RatingDescription").getAsString());
        assertEquals(orderId, saved.get("BookingId").getAsInt());
        assertEquals(signedInCustomer(), saved.get("CustomerId").getAsInt());
        // After a sent rating the pending rating id is reset to 0 and the good-rating count goes
        // to 1.
        assertEquals(0, PrefsUtil.getRatingId(rating));
        assertEquals(1, PrefsUtil.getRatingCount(rating));

        // A first good rating: home invites friends.
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        waitUntil("the invite", () -> dialogSays(homeScreen.getString(R.string.free_ride_desc)));
        // Closes the invite so its dialog is not left open.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_popup).performClick();
    }

    @Test
    public void aRatingNeedsStarsAndALowOneSaysWhatWentWrong() {
        RatingActivity rating = rideEndsOnTheRatingScreen();
        View send = rating.findViewById(R.id.buttonFeedback);

        // Each missing piece gives its own toast: no stars, then at two stars no attribute, then
        // with others picked no description.
        send.performClick();
        assertEquals(rating.getString(R.string.please_select_option), ShadowToast.getTextOfLatestToast());

        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(2f);
        assertEquals(rating.getString(R.string.bad_rating_title), text(rating, R.id.rating_title));
        send.performClick();
        assertEquals(rating.getString(R.string.select_attr_bad), ShadowToast.getTextOfLatestToast());

        toggle(rating, rating.getString(R.string.others_text));
        send.performClick();
        assertEquals(rating.getString(R.string.please_enter_desc), ShadowToast.getTextOfLatestToast());

        // A second of looper time shows nothing was sent. No screen was started, the backend has
        // no rating and the pending rating id is still the order's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(rating).peekNextStartedActivity());
        assertTrue(control("state?orderId=" + orderId).getAsJsonObject().get("rating").isJsonNull());
        assertEquals(orderId, PrefsUtil.getRatingId(rating));
    }

    @Test
    public void aThirdGoodRatingAsksToRateTheApp() {
        RatingActivity rating = rideEndsOnTheRatingScreen();
        // Pre-set to 2 so this rating makes the third good one, which home answers with the
        // rate-app dialog.
        PrefsUtil.saveRatingCount(rating, 2);     // two good rides rated before
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5f);
        toggle(rating, "Friendly driver");        // picked at five stars, gone with the toggles at four
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4f);
        rating.findViewById(R.id.buttonFeedback).performClick();
        waitUntil("the way home", () -> shadowOf(rating).peekNextStartedActivity() != null);
        assertEquals(3, PrefsUtil.getRatingCount(rating));
        // The attribute picked at five stars is not sent once the rating drops to four:
        // RatingBadAttributes is empty.
        assertEquals("", control("state?orderId=" + orderId).getAsJsonObject().getAsJsonObject("rating").get("RatingBadAttributes").getAsString());

        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, shadowOf(rating).getNextStartedActivity()).setup().get();
        // Both the rate-app message and its title must appear before the dialog is closed by its
        // close label.
        waitUntil("the rate-app dialog", () -> dialogSays(homeScreen.getString(R.string.rate_our_app_msg)));
        assertTrue(dialogSays(homeScreen.getString(R.string.rate_our_app)));
        clickInDialogs(homeScreen.getString(R.string.close));
    }
}
