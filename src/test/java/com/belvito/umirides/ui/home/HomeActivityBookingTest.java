/*
 * Drives HomeActivity under Robolectric through booking from the confirm panel: fares, nearby
 * taxis, promo codes, payment choice, booking by cash, card or Vipps, scheduling, and the she-cab
 * gate. It checks the results in the views, in PrefsUtil storage and in the backend's order
 * records, which it reads through the base class's control and api helpers. A typical test signs a
 * customer in and stores config, opens the home screen at a simulated GPS fix, then hands over
 * pickup and drop as stored addresses plus a new intent, and waits for the fare rows. Row helpers
 * measure and lay out the car list so view holders exist before titles and prices are read.
 * Started screens are taken from the shadow activity's queue, and the helpers discard unrelated
 * intents along the way.
 */
package com.belvito.umirides.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.adapter.CarsAdapter;
import com.belvito.umirides.adapter.ServicesAdapter;
import com.belvito.umirides.appdatabase.AppDataBase;
import com.belvito.umirides.fragment.StripePrivacyPolicy;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.service.AdvanceBookingService;
import com.belvito.umirides.ui.booking.MyBookingsActivity;
import com.belvito.umirides.ui.booking.TaxiStatusActivity;
import com.belvito.umirides.ui.location.PickDropAddressActivity;
import com.belvito.umirides.ui.payment.PaymentActivity;
import com.belvito.umirides.ui.user.GenderFragmentDialog;
import com.belvito.umirides.ui.user.VoiceRecordingActivity;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.PrefsUtil;
import com.belvito.umirides.widgets.InfoDialog;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stripe.android.Stripe;
import com.stripe.android.StripePayments;
import com.stripe.android.view.ConfirmIntentActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Booking a taxi from the home screen's confirm panel: fares and car types, nearby taxis, promo codes, payment method,
 * book now by cash / card / Vipps, schedule for later, the she-cab gate.
 */
@org.robolectric.annotation.Config(qualifiers = "w640dp-h900dp")
public class HomeActivityBookingTest extends JobTestBase {

    /**
     * Phone numbers are the keys passed to signIn and to the control endpoints. The she-cab tests
     * depend on the gender and verification noted beside each number.
     */
    static final String KARI = "+4791234567";   // female, voice-verified, English
    static final String OLA = "+4798765432";    // male, Norwegian

    /**
     * Fixed addresses for the tests. LILLESTROM is used as the place outside every service area,
     * and SANDVIKA to KOLSAS as a trip in an area that leaves Vipps off the payment screen.
     */
    static final AddressInfo KARL_JOHAN = address(59.9111, 10.7503, "Karl Johans gate", "1", "0154", "Oslo");
    static final AddressInfo KIRKEVEIEN = address(59.93, 10.715, "Kirkeveien", "64", "0364", "Oslo");
    static final AddressInfo LILLESTROM = address(59.956, 11.049, "Storgata", "1", "2000", "Lillestrøm");
    static final AddressInfo SANDVIKA = address(59.8905, 10.5245, "Rådmann Halmrasts vei", "5", "1337", "Sandvika");
    static final AddressInfo KOLSAS = address(59.9175, 10.5045, "Kolsåstorget", "1", "1352", "Kolsås");

    /**
     * Kept so tests can deliver new intents and drive pause, resume and stop on the same activity
     * instance that `home` refers to.
     */
    ActivityController<HomeActivity> controller;
    HomeActivity home;
    Application app;

    /**
     * Builds an address with id 0, the two nulls and false left as defaults, and a formatted
     * address of the form "street no, postal city". For example, KARL_JOHAN becomes "Karl Johans
     * gate 1, 0154 Oslo", which is the same shape the search result check expects.
     */
    static AddressInfo address(double lat, double lng, String street, String no, String postal, String city) {
        return new AddressInfo(0, null, lat, lng, street, no, postal, city, street + " " + no + ", " + postal + " " + city,
                false, null);
    }

    /**
     * Runs before every test. HomeActivity, CarsAdapter, ServicesAdapter and InfoDialog hold
     * static fields that would otherwise carry over from the previous test in the same JVM.
     */
    @Before
    public void freshProcessState() {
        app = RuntimeEnvironment.getApplication();
        // What a process start gives: Firebase started by its provider, and no statics left from an earlier screen.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        HomeActivity.mLastLocation = null;
        HomeActivity.pick = null;
        HomeActivity.drop = null;
        // Row 0 is the Standard type. The she-cab tests assert the selection stays at 0 when the
        // gate refuses.
        CarsAdapter.itemPosition = 0;
        ServicesAdapter.Companion.setSelectedService(null);
        // These InfoDialog flags are static fields set through reflection, reset by name to false.
        for (String flag : new String[]{"CHECK_CUSTOM_DIALOG", "REJECT_DIALOG_SHOWN", "TENANT_LIST_DIALOG"})
            ReflectionHelpers.setStaticField(InfoDialog.class, flag, false);
    }

    /**
     * The paid-card test switches StripePayments to succeed. Resetting it here keeps later card
     * tests on the unpaid path.
     */
    @After
    public void paymentsUnpaidAgain() {
        StripePayments.succeed(false);
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the home map with the device at the given place. */
    private void openHome(AddressInfo at) {
        // Permission and the GPS fix are set up before the activity is built, so the location is
        // already available when setup runs create and resume.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(at.getLatitude());
        here.setLongitude(at.getLongitude());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        waitUntil("the map", () -> home.map != null);
        // Lets two seconds of looper time pass so posts delayed after the map is ready can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Hands pickup and drop to the home screen as the address search screen does (stored, then from/to extras). */
    private void setAddresses(AddressInfo from, AddressInfo to) {
        // Addresses are stored first and the price model is updated, then the new intent carries
        // the same pair with isSetLocation set. The stored values are therefore in place when
        // onNewIntent reads the extras.
        PrefsUtil.saveAddressInfo(home, from);
        PrefsUtil.saveToAddressInfo(home, to);
        PrefsUtil.updatePriceModelValues(home);
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("isSetLocation", true)
                .putExtra("from", from).putExtra("to", to));
    }

    /**
     * Signs in before building the screen, so the customer is known when the home screen opens.
     */
    private void openConfirmPanel(String phone, AddressInfo from, AddressInfo to) throws Exception {
        signIn(phone);
        showConfirmPanel(from, to);
    }

    /** With the customer signed in: the home screen from the pickup, then its confirm panel with the fares. */
    private void showConfirmPanel(AddressInfo from, AddressInfo to) throws Exception {
        // Config is stored before the activity is built, then the addresses are handed over, then
        // the test waits for the fares.
        storeConfig();
        openHome(from);
        setAddresses(from, to);
        waitForFares();
    }

    private void waitForFares() {
        // Waits for a price as well as rows, because the rows can be listed with empty prices, as
        // the test without a drop shows.
        waitUntil("the fares", () -> rowCount() > 0 && priceOf(0).length() > 0);
    }

    private int rowCount() {
        // A null adapter counts as zero rows, so waitUntil can poll before the list has an
        // adapter.
        RecyclerView.Adapter<?> a = home.carsList.getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    private View row(int position) {
        // A RecyclerView has no view holders until it is laid out. It is measured 2000 wide and at
        // most 400 tall. A position that is not laid out in that space returns null, and the
        // assertion below then fails.
        home.carsList.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        home.carsList.layout(0, 0, 2000, home.carsList.getMeasuredHeight());
        RecyclerView.ViewHolder holder = home.carsList.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private String titleOf(int position) {
        return ((TextView) row(position).findViewById(R.id.car_title)).getText().toString();
    }

    private String priceOf(int position) {
        return ((TextView) row(position).findViewById(R.id.car_price)).getText().toString();
    }

    private int rowOf(String title) {
        // Each titleOf call lays the list out again. A title that matches no row fails the test
        // with its name.
        for (int i = 0; i < rowCount(); i++) if (titleOf(i).equals(title)) return i;
        throw new AssertionError("no row " + title);
    }

    private void clickBook() {
        home.findViewById(R.id.booking_button).performClick();
    }

    /** The texts of the dialogs now showing. */
    private static String shownDialogs() {
        StringBuilder all = new StringBuilder();
        // getShownDialogs also returns dialogs that were later dismissed, so only those still
        // showing contribute their texts.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) all.append(textsOf(d.getWindow().getDecorView()));
        return all.toString();
    }

    private static JsonObject order(int id) {
        // Reads the backend's record of the order through the control state endpoint.
        return control("state?orderId=" + id).getAsJsonObject();
    }

    private Intent nextStarted(Activity activity, Class<?> screen) {
        // Peeks at the queue and pops any intent for another screen, so an earlier start cannot
        // block the wait. It stops once the head of the queue is the wanted screen.
        waitUntil(screen.getSimpleName() + " to open", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName())))
                shadowOf(activity).getNextStartedActivity();        // other screens started on the way
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
        });
        // Pops the matching intent, so callers get it and the queue moves past it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private <T extends Fragment> T shownFragment(Class<T> type) {
        // Returns the first fragment of the given type in the activity's fragment manager, or null
        // if there is none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    // ------------------------------------------------------------------ J3 fares and car types

    @Test
    public void faresOfEachCarTypeAreListedWithTheRoute() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);

        assertEquals(View.VISIBLE, home.findViewById(R.id.confirm_booking_container).getVisibility());
        // Four car types are listed: Standard first, plus Maxi, Electric and She-cab, as the other
        // tests find them by title.
        assertEquals(4, rowCount());
        assertEquals("Standard", titleOf(0));
        assertEquals("149", priceOf(0));
        // Maxi's price is a range such as "180-220" rather than one number. The Vipps test relies
        // on that to reach the fixed-price refusal.
        assertTrue("Maxi has an estimated range: " + priceOf(rowOf("Maxi")), priceOf(rowOf("Maxi")).matches("\\d+-\\d+"));
        // A single polyline means the route between pickup and drop has been drawn.
        waitUntil("the route", () -> home.map.getPolylines().size() == 1);
        assertNotNull(HomeActivity.pick);
        assertNotNull(HomeActivity.drop);
        assertEquals(KIRKEVEIEN.getLatitude(), HomeActivity.drop.getPosition().latitude, 1e-6);
    }

    @Test
    public void pickupOutsideTheServiceAreasIsRefused() throws Exception {
        signIn(KARI);
        storeConfig();
        openHome(KARL_JOHAN);
        setAddresses(LILLESTROM, KIRKEVEIEN);
        // Idles for a fixed time instead of calling waitForFares, because no fares arrive for an
        // area that is refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(home.getString(R.string.sorry_we_don_t_operate_here), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rowCount());
    }

    @Test
    public void dropOutsideTheServiceAreasClosesTheConfirmPanelUntilADropInsideIsSearched() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        // A second hand-over to the same activity, this time with a drop outside the areas, while
        // the panel is already open.
        setAddresses(KARL_JOHAN, LILLESTROM);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(home.getString(R.string.sorry_we_don_t_operate_here), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.confirm_booking_container).getVisibility());

        // With no area stored, the search still looks the chosen suggestion up.
        PickDropAddressActivity search = openSearch(controller, R.id.drop_location);
        // After the search screen returns, fares are listed again and the new drop is stored with
        // the search result's formatted address.
        typeAndChoose(search, R.id.drop_location, "Sognsveien", "Sognsveien 75");
        backHome(controller, search);
        waitForFares();
        assertEquals("Sognsveien 75, 0855 Oslo", PrefsUtil.getToAddressInfo(home).getFormattedAddress());
    }

    @Test
    public void withoutADropTheCarTypesShowWithoutPrices() throws Exception {
        signIn(KARI);
        storeConfig();
        openHome(KARL_JOHAN);
        // An otherwise empty address with "skip" as its formatted address, handed over as the
        // drop. The car rows then appear without prices.
        AddressInfo skip = new AddressInfo();
        skip.setFormattedAddress("skip");
        setAddresses(KARL_JOHAN, skip);
        waitUntil("the car types", () -> rowCount() > 0);

        assertEquals(4, rowCount());
        assertEquals("Standard", titleOf(0));
        assertEquals("", priceOf(0));
    }

    // ------------------------------------------------------------------ J4 nearby taxis

    @Test
    public void nearbyTaxisOfTheSelectedTypeAreMarkedAndRefreshed() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        // Two markers are expected for the default Standard type.
        waitUntil("the nearby Standard taxis", () -> home.marker.size() == 2);
        Set<String> at = new HashSet<>();
        for (Marker m : home.marker) at.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        // Markers are compared as "lat,lng" text built by double concatenation, so 59.9155 must
        // print exactly like that.
        assertEquals(Set.of("59.9155,10.739", "59.923,10.76"), at);

        // Another customer's order takes the nearest Standard taxi; the next refresh drops it.
        control("token?phone=" + OLA);
        // Takes the Authorization value from the token response for OLA, for the request below.
        String ola = control("token?phone=" + OLA).getAsJsonObject().get("Authorization").getAsString();
        // Posts the order straight to BACKEND as the other customer, outside the app under test.
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "api/Orders").openConnection();
        c.setRequestProperty("Authorization", ola);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // CustomerId 2 at KARL_JOHAN's coordinates, with CarTypeId 1, which is the type a
            // default Standard booking sends.
            out.write("{\"CustomerId\":2,\"Latitude\":59.9111,\"Longitude\":10.7503,\"CarTypeId\":1,\"PaymentMethod\":\"Cash\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        int orderId = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("OrderId").getAsInt();
        // Moving that order to Dispatch_Confirmation takes the taxi at 59.9155 out of the nearby
        // Standard list.
        control("status?orderId=" + orderId + "&status=Dispatch_Confirmation");
        // Fifteen seconds of looper time lets the periodic refresh runnable fire and ask again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil("the refresh", () -> home.marker.size() == 1);
        // Only the taxi at 59.923 is left after the refresh.
        assertEquals(59.923, home.marker.get(0).getPosition().latitude, 1e-6);

        // Choosing Electric shows the Electric taxis instead.
        row(rowOf("Electric")).performClick();
        // The latitude check rules out a list that still holds the remaining Standard taxi at
        // 59.923.
        waitUntil("the nearby Electric taxis", () -> home.marker.size() == 2
                && home.marker.get(0).getPosition().latitude != 59.923);
        at.clear();
        for (Marker m : home.marker) at.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        assertEquals(Set.of("59.91,10.746", "59.929,10.716"), at);
    }

    @Test
    public void nearbyTaxisAreNotAskedForAgainOnceTheScreenIsLeft() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        waitUntil("the nearby Standard taxis", () -> home.marker.size() == 2);
        // Running the runnable directly starts a request. The activity is then stopped while that
        // request is still outstanding.
        home.vehicleLatLongRunnable.run();      // the refresh asks ...
        controller.pause().stop();              // ... and the screen is left before the answer
        // The flag clearing means the request has answered. After that, no callback may be queued
        // again on the handler.
        waitUntil("the answer", () -> !home.nearByVehicleCalled);
        assertFalse(home.vehicleHandler.hasCallbacks(home.vehicleLatLongRunnable));
    }

    // ------------------------------------------------------------------ J5 promo codes

    @Test
    public void promoListShowsTheAreasPromotions() throws Exception {
        signIn(KARI);
        storeConfig();
        openHome(KARL_JOHAN);
        // img_promo opens the list of the area's promotions, while lv_promo opens the code entry
        // dialog.
        home.findViewById(R.id.img_promo).performClick();
        // Either promotion's text shows that the list has loaded.
        waitUntil("the promo list", () -> shownDialogWith("NOK 50 off in Oslo") != null || shownDialogs().contains("20% off"));

        ViewPager pager = shownDialogWithPager();
        assertEquals(2, pager.getAdapter().getCount());
    }

    private static ViewPager shownDialogWithPager() {
        // Returns the first showing dialog that contains the promo pager, whichever order the
        // dialogs were shown in.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View pager = d.findViewById(R.id.promo_viewpager);
            if (d.isShowing() && pager != null) return (ViewPager) pager;
        }
        throw new AssertionError("no promo list");
    }

    private Dialog openPromoDialog() {
        home.findViewById(R.id.lv_promo).performClick();
        // The code entry dialog is identified by its text field, so other showing dialogs are
        // skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.etPromoText) != null) return d;
        throw new AssertionError("no promo code dialog");
    }

    @Test
    public void validPromoCodeChangesTheFaresAndShowsItsTitle() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        Dialog dialog = openPromoDialog();
        ((EditText) dialog.findViewById(R.id.etPromoText)).setText("WELCOME20");
        // Submitting WELCOME20 fetches the promotion. Its title replaces the default label once
        // the answer arrives.
        dialog.findViewById(R.id.btn_done_promo).performClick();
        TextView title = home.findViewById(R.id.tv_promo);
        waitUntil("the promo title", () -> title.getText().toString().equals("20% off your ride"));

        // The 149 Standard fare with 20% off is 119.2, shown as 119.
        assertEquals("119", priceOf(0));
        assertEquals(home.getString(R.string.promo_added_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrUnknownPromoCodeIsRefused() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        Dialog dialog = openPromoDialog();
        // An empty code is refused and asserted right after the click, without any waiting.
        dialog.findViewById(R.id.btn_done_promo).performClick();
        assertEquals(home.getString(R.string.enter_promo_code), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.etPromoText)).setText("NOSUCHCODE");
        dialog.findViewById(R.id.btn_done_promo).performClick();
        // The unknown code's refusal is awaited, unlike the empty-code case.
        waitUntil("the refusal", () -> "Invalid promo code".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the label keeps the default promo text and the fare stays at 149.
        assertEquals(home.getString(R.string.promo_code), ((TextView) home.findViewById(R.id.tv_promo)).getText().toString());
        assertEquals("149", priceOf(0));
    }

    // ------------------------------------------------------------------ J6 payment method

    @Test
    public void chosenPaymentMethodShowsOnTheConfirmPanel() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        TextView payment = home.findViewById(R.id.tvPayment);
        // Cash is shown when no other payment method has been chosen.
        assertEquals(home.getString(R.string.payment_cash), payment.getText().toString());

        payment.performClick();
        // The payment screen is started for a result under PAYMENT_INTENT, which is the code home
        // matches in onActivityResult.
        ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(HomeActivity.PAYMENT_INTENT, forResult.requestCode);
        // The intent is built into a real PaymentActivity to check which options it offers for
        // this area.
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, forResult.intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cashLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vippsLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnAddCard).getVisibility());
        // Choosing Vipps and pressing OK finishes the payment screen.
        screen.findViewById(R.id.vippsLayout).performClick();
        screen.findViewById(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());

        // The result arrives as cancelled with no data, yet the label turns to Vipps. The label
        // therefore cannot come from result data.
        shadowOf(home).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.payment_vipps), payment.getText().toString());
    }

    @Test
    public void paymentMethodsAreLimitedToWhatTheAreaAllows() throws Exception {
        // Vipps is stored as the preference before the panel opens. The panel still shows cash for
        // this area, and the payment screen hides Vipps there.
        PrefsUtil.savePaymentPreference(RuntimeEnvironment.getApplication(), Constant.PaymentTypes.VIPPS.getValue());
        openConfirmPanel(KARI, SANDVIKA, KOLSAS);

        assertEquals(home.getString(R.string.payment_cash), ((TextView) home.findViewById(R.id.tvPayment)).getText().toString());
        home.findViewById(R.id.tvPayment).performClick();
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cashLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.vippsLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnAddCard).getVisibility());
    }

    @Test
    public void paymentScreenLeftWithNoAreaStoredShowsCash() throws Exception {
        PrefsUtil.savePaymentPreference(app, Constant.PaymentTypes.CASH.getValue());
        signIn(KARI);
        storeConfig();
        // Opening the screen outside the areas leaves no area object stored, which the next line
        // checks.
        openHome(LILLESTROM);
        assertNull(PrefsUtil.getCentralObject(app));
        TextView payment = home.findViewById(R.id.tvPayment);
        payment.performClick();
        // With no area stored, returning from the payment screen still shows the stored cash
        // choice.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.payment_cash), payment.getText().toString());
    }

    // ------------------------------------------------------------------ J7 book now: cash

    @Test
    public void bookNowByCashOpensTrackingWithTheNewOrder() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        // Booking by cash finishes the home screen once the tracking screen is started.
        clickBook();
        nextStarted(home, TaxiStatusActivity.class);

        assertTrue(home.isFinishing());
        OrderStatus stored = PrefsUtil.getOrderObject(app);
        // 1001 is the id the backend gives the first order of a test. The later tests read the
        // same id.
        assertEquals(1001, stored.getOrderId());
        assertEquals("Not_Sent", stored.getItfStatus());
        JsonObject order = order(1001);
        assertEquals("Cash", order.get("PaymentMethod").getAsString());
        assertEquals(1, order.get("CarTypeId").getAsInt());
        assertEquals("Kirkeveien", order.get("DestinationStreet").getAsString());
        assertFalse(order.get("IsAdvanceBooking").getAsBoolean());
    }

    @Test
    public void orderTheBackendRejectsShowsTheRejectDialog() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        // The customer is blocked on the backend after the panel has opened. The booking request
        // is then rejected, and the reject dialog shows its message.
        control("block?phone=" + KARI);
        clickBook();
        waitUntil("the reject dialog", () -> shownDialogWith("Your account is blocked") != null);

        assertNull(shadowOf(home).peekNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void outstandingAmountIsConfirmedBeforeBooking() throws Exception {
        // Set before the panel opens, so customer 1 already owes 50 when Book is pressed.
        control("outstanding?customerId=1&amount=50");
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        clickBook();
        // The outstanding sheet shows at once on Book, and no order exists until Continue is
        // pressed.
        Dialog sheet = shownDialogWith(home.getString(R.string.outstanding_payment_title));
        assertNotNull(sheet);
        assertTrue(textsOf(sheet.getWindow().getDecorView()).contains("NOK 50"));
        assertEquals(0, control("state").getAsJsonObject().getAsJsonArray("orders").size());

        sheet.findViewById(R.id.continueBtn).performClick();
        nextStarted(home, TaxiStatusActivity.class);
        // Continuing carries the 50 owed onto the new order.
        assertEquals(50.0, order(1001).get("OutStandingAmount").getAsDouble(), 0.001);
    }

    // ------------------------------------------------------------------ J7 book now: card (Stripe stand-in)

    private void chooseCardWithStoredCard() throws Exception {
        // The card preference is stored, then the customer signs in. A payment method is then
        // attached on the backend for customer 1.
        PrefsUtil.savePaymentPreference(app, Constant.PaymentTypes.CREDIT_CARD.getValue());
        signIn(KARI);
        api("POST", "Card/AttachPaymentMethod", JsonParser.parseString("{\"CustomerId\":1,\"PaymentMethodId\":\"pm_visa_4242_12_2030_test\"}").getAsJsonObject());
    }

    @Test
    public void cardBookingAsksForStripeConsentFirst() throws Exception {
        chooseCardWithStoredCard();
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        assertEquals(home.getString(R.string.credit_card), ((TextView) home.findViewById(R.id.tvPayment)).getText().toString());
        // Without a stored consent, Book opens the Stripe policy sheet instead of creating an
        // order.
        clickBook();
        shadowOf(Looper.getMainLooper()).idle();
        StripePrivacyPolicy sheet = shownFragment(StripePrivacyPolicy.class);
        assertNotNull(sheet);
        assertEquals(0, control("state").getAsJsonObject().getAsJsonArray("orders").size());

        // Agreeing records one policy agreement on the backend. The locally stored customer then
        // carries it too.
        sheet.getView().findViewById(R.id.btnAgree).performClick();
        waitUntil("the consent", () -> control("state?customerId=1").getAsJsonObject().getAsJsonObject("customer")
                .getAsJsonArray("PolicyAgreements").size() == 1);
        waitUntil("the stored consent", () -> PrefsUtil.getCustomerObject(app).getPolicyAgreements().size() == 1);
    }

    private ConfirmIntentActivity bookByCardUntilStripeAnswers() throws Exception {
        chooseCardWithStoredCard();
        // The consent is recorded on the backend before the panel opens, so Book skips the policy
        // sheet once the stored customer has it.
        api("POST", "Customers/AddPrivacyPolicyConsent", JsonParser.parseString("{\"CustomerId\":1,\"ExternalPolicyType\":1,\"IsApproved\":true}").getAsJsonObject());
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        waitUntil("the consent from the customer record", () -> PrefsUtil.getCustomerObject(app).getPolicyAgreements() != null
                && PrefsUtil.getCustomerObject(app).getPolicyAgreements().size() == 1);
        clickBook();
        // The card booking starts Stripe's confirmation for a result under
        // Stripe.PAYMENT_REQUEST_CODE.
        waitUntil("Stripe's confirmation", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirm = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Stripe.PAYMENT_REQUEST_CODE, confirm.requestCode);
        // The confirmation activity is built from its intent. Its result code and data are handed
        // back to home as the payment outcome.
        ConfirmIntentActivity stripe = Robolectric.buildActivity(ConfirmIntentActivity.class, confirm.intent).setup().get();
        shadowOf(home).receiveResult(confirm.intent, shadowOf(stripe).getResultCode(), shadowOf(stripe).getResultIntent());
        return stripe;
    }

    @Test
    public void unpaidCardPaymentShowsTheFailure() throws Exception {
        bookByCardUntilStripeAnswers();
        // With StripePayments left unpaid by the reset, the outcome is a failure dialog. The order
        // exists as CreditCard but is not paid.
        waitUntil("the failure", () -> shownDialogs().contains("The payment could not be completed"));

        assertFalse(started(home, TaxiStatusActivity.class));
        assertEquals("CreditCard", order(1001).get("PaymentMethod").getAsString());
        assertFalse(order(1001).get("paid").getAsBoolean());
    }

    @Test
    public void paidCardPaymentConfirmsTheOrderAndOpensTracking() throws Exception {
        // Set before booking so the confirmation reports success. paymentsUnpaidAgain turns it off
        // after the test.
        StripePayments.succeed(true);
        bookByCardUntilStripeAnswers();
        nextStarted(home, TaxiStatusActivity.class);

        JsonObject order = order(1001);
        // A paid card order is Order_Confirmed, while cash and Vipps orders stay Not_Sent.
        assertEquals("Order_Confirmed", order.get("ITFStatus").getAsString());
        assertTrue(order.get("paid").getAsBoolean());
        assertEquals(1001, PrefsUtil.getOrderObject(app).getOrderId());
    }

    // ------------------------------------------------------------------ J7 book now: Vipps

    private Intent bookByVipps() throws Exception {
        PackageInfo vippsApp = new PackageInfo();
        vippsApp.packageName = "no.dnb.vipps";
        vippsApp.versionName = "2.0.0";
        // With this package installed, the Vipps path opens the link. Without it, the app shows
        // msg_for_vipps and no order is made.
        shadowOf(app.getPackageManager()).installPackage(vippsApp);
        PrefsUtil.savePaymentPreference(app, Constant.PaymentTypes.VIPPS.getValue());
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        clickBook();
        Intent vipps = null;
        // Polls for up to 20 seconds of wall time, idling the looper 10 ms per turn. It pops each
        // started intent and keeps the first ACTION_VIEW one.
        long end = System.currentTimeMillis() + 20000;
        while (vipps == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) vipps = next;
        }
        assertNotNull("the Vipps link", vipps);
        return vipps;
    }

    /** Vipps hands back to its return link: the home screen gets the link as a new intent, then resumes. */
    private void returnFromVipps(String query) {
        // Pausing, delivering the return link as a new intent and then resuming is the order in
        // which the activity sees a return from another app.
        controller.pause();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kaptainbooking://vipps?" + query)));
        controller.resume();
    }

    private boolean started(Activity activity, Class<?> screen) {
        // Drains the whole started-activity queue, returning true if any intent was for the
        // screen. Intents before a match are consumed.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return true;
        return false;
    }

    @Test
    public void vippsPaymentOpensVippsAndItsSuccessfulReturnOpensTracking() throws Exception {
        Intent vipps = bookByVipps();
        JsonObject order = order(1001);
        // The opened link is the VippsToken the backend stored on order 1001.
        assertEquals(order.get("VippsToken").getAsString(), vipps.getData().toString());
        assertEquals("Pending", PrefsUtil.getOrderObject(app).getItfStatus());

        // The return carries the order's transactionId and status 100. That marks the order paid
        // and opens tracking.
        returnFromVipps("transactionId=" + order.get("TransactionId").getAsString() + "&orderID=1001&status=100");
        nextStarted(home, TaxiStatusActivity.class);
        order = order(1001);
        assertTrue(order.get("paid").getAsBoolean());
        assertEquals(1, order.getAsJsonArray("payments").size());
        // One payment of 14900, which is the 149 fare multiplied by 100.
        assertEquals(14900.0, order.getAsJsonArray("payments").get(0).getAsJsonObject().get("Amount").getAsDouble(), 0.001);
        assertEquals("Not_Sent", order.get("ITFStatus").getAsString());
    }

    @Test
    public void vippsReturnWithAnotherStatusShowsItsMessage() throws Exception {
        bookByVipps();
        // Any other status, here 202, shows transaction_cancel, and the order stays unpaid.
        returnFromVipps("transactionId=x&orderID=1001&status=202");
        waitUntil("the message", () -> shownDialogs().contains(home.getString(R.string.transaction_cancel)));
        assertFalse(order(1001).get("paid").getAsBoolean());
        assertFalse(started(home, TaxiStatusActivity.class));
    }

    @Test
    public void vippsWithoutReturnAsksToCancelTheUnpaidOrder() throws Exception {
        bookByVipps();
        // Resuming without a return link makes the screen ask whether to cancel the unpaid order.
        controller.pause().resume();
        waitUntil("the cancel question", () -> {
            AlertDialog d = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shownDialogs().contains(home.getString(R.string.cancel_desc));
        });
        ((AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button cancels on the backend. The stored order is then cleared and the
        // cancelled toast shows.
        waitUntil("the cancellation", () -> "Order_Cancellation_Accepted".equals(order(1001).get("ITFStatus").getAsString()));
        waitUntil("the toast", () -> home.getString(R.string.cancelled_info_dialog).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PrefsUtil.getOrderObject(app));
    }

    @Test
    public void vippsWithoutTheVippsAppAsksToInstallIt() throws Exception {
        PrefsUtil.savePaymentPreference(app, Constant.PaymentTypes.VIPPS.getValue());
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        clickBook();
        // Without the Vipps app, the toast shows at once and no order reaches the backend.
        assertEquals(home.getString(R.string.msg_for_vipps), ShadowToast.getTextOfLatestToast());
        assertEquals(0, control("state").getAsJsonObject().getAsJsonArray("orders").size());
    }

    @Test
    public void vippsNeedsAFixedPrice() throws Exception {
        PrefsUtil.savePaymentPreference(app, Constant.PaymentTypes.VIPPS.getValue());
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        // Maxi's price is a range, so Vipps is refused with a toast joining the two strings and no
        // order is made.
        row(rowOf("Maxi")).performClick();
        clickBook();
        assertEquals(home.getString(R.string.payment_vipps) + home.getString(R.string.available_fix_price),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, control("state").getAsJsonObject().getAsJsonArray("orders").size());
    }

    // ------------------------------------------------------------------ J8 schedule a ride for later

    private void pickScheduleTime(Calendar when) {
        // img_advance opens the date picker. Selecting and notifying stands in for the user's tap.
        home.findViewById(R.id.img_advance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = shownFragment(DatePickerDialog.class);
        assertNotNull("the date picker", date);
        date.onDayOfMonthSelected(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.notifyOnDateListener();
        // Dismissing, then idling, lets the time picker show next.
        date.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = shownFragment(TimePickerDialog.class);
        assertNotNull("the time picker", time);
        // The time listener is called directly, with seconds always 0.
        time.getOnTimeSetListener().onTimeSet(time, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), 0);
        time.dismiss();
    }

    @Test
    public void rideScheduledForLaterIsStoredAndListed() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        Calendar when = Calendar.getInstance();
        // Three hours ahead, with seconds cleared, so the backend's ScheduledTime matches
        // "HH:mm:00".
        when.add(Calendar.HOUR_OF_DAY, 3);
        when.set(Calendar.SECOND, 0);
        // The current adapter is kept so the wait below can see the list replaced by the
        // scheduled-time fares.
        RecyclerView.Adapter<?> faresForNow = home.carsList.getAdapter();
        pickScheduleTime(when);
        TextView schedule = home.findViewById(R.id.tv_schedule);
        // The panel shows the chosen time as day.month.year, hours:minutes, and the book button
        // switches to schedule_txt.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy',' HH:mm").format(when.getTime()), schedule.getText().toString());
        assertEquals(home.getString(R.string.schedule_txt), ((TextView) home.findViewById(R.id.tv_btn_book)).getText().toString());
        // The time asks for its own fares, behind a progress dialog that keeps Book from a user until they are listed.
        waitUntil("the fares for that time", () -> home.carsList.getAdapter() != faresForNow);
        waitForFares();

        clickBook();
        // A scheduled booking opens My bookings, not the tracking screen.
        Intent bookings = nextStarted(home, MyBookingsActivity.class);
        JsonObject order = order(1001);
        assertTrue(order.get("IsAdvanceBooking").getAsBoolean());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00").format(when.getTime()), order.get("ScheduledTime").getAsString());
        // The ride is written to the Room order table, and AdvanceBookingService is started.
        waitUntil("the ride in the local store", () ->
                AppDataBase.getAppDataBase(app).orderStatusDao().getAllOrdersSortedByOrderId().size() == 1);
        assertEquals(1001, AppDataBase.getAppDataBase(app).orderStatusDao().getAllOrdersSortedByOrderId().get(0).getOrderId());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AdvanceBookingService.class.getName(), service.getComponent().getClassName());

        // The booking list, built from the started intent, lists the one ride.
        MyBookingsActivity list = Robolectric.buildActivity(MyBookingsActivity.class, bookings).setup().get();
        RecyclerView rides = list.findViewById(R.id.my_bookings);
        waitUntil("the ride in my bookings", () -> rides.getAdapter() != null && rides.getAdapter().getItemCount() == 1);
    }

    @Test
    public void scheduleOutsideTheAreasWindowIsRefused() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        Calendar soon = Calendar.getInstance();
        // Twenty minutes ahead is refused with the minimum message.
        soon.add(Calendar.MINUTE, 20);
        pickScheduleTime(soon);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.order_scheduled_min_one)));

        Calendar far = Calendar.getInstance();
        // Eighty hours ahead is refused with the maximum message. Together with the three-hour
        // pick accepted in the other test, these bracket the area's allowed window.
        far.add(Calendar.HOUR_OF_DAY, 80);
        pickScheduleTime(far);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.order_scheduled_max_one)));
        // After the refusals, both labels keep their defaults.
        assertEquals(home.getString(R.string.schedule_txt), ((TextView) home.findViewById(R.id.tv_schedule)).getText().toString());
        assertEquals(home.getString(R.string.book_now), ((TextView) home.findViewById(R.id.tv_btn_book)).getText().toString());
    }

    // ------------------------------------------------------------------ J9 she-cab gate

    private void tapSheCab() {
        row(rowOf("She-cab")).performClick();
        // Idles so a dialog or dialog fragment opened by the tap is showing before the test looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sheCabWithUnknownGenderAsksForTheGender() throws Exception {
        Customer customer = signIn(KARI);
        // Gender is cleared and the customer stored again before the panel opens, so the gate sees
        // an unknown gender.
        customer.setGender(null);
        PrefsUtil.saveCustomerObject(app, customer);
        showConfirmPanel(KARL_JOHAN, KIRKEVEIEN);
        tapSheCab();
        assertNotNull(shownFragment(GenderFragmentDialog.class));
        // The gender question leaves Standard, row 0, selected.
        assertEquals(0, CarsAdapter.itemPosition);
    }

    @Test
    public void sheCabIsRefusedToAMaleCustomer() throws Exception {
        openConfirmPanel(OLA, KARL_JOHAN, KIRKEVEIEN);
        tapSheCab();
        Dialog dialog = shownDialogWith(home.getString(R.string.male_rides));
        assertNotNull(dialog);
        // For a male customer the dialog's button starts nothing. Row 0 and price car id 1 stay
        // selected.
        dialog.findViewById(R.id.btnVerifyGender).performClick();
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertEquals(0, CarsAdapter.itemPosition);
        assertEquals(1, PrefsUtil.getPriceObject(app).getCarId());
    }

    @Test
    public void sheCabSendsAnUnverifiedFemaleCustomerToVoiceVerification() throws Exception {
        Customer customer = signIn(KARI);
        // voiceVerified is set through reflection and the customer stored again, so the gate sees
        // an unverified woman.
        ReflectionHelpers.setField(customer, "voiceVerified", false);
        PrefsUtil.saveCustomerObject(app, customer);
        showConfirmPanel(KARL_JOHAN, KIRKEVEIEN);
        tapSheCab();
        Dialog dialog = shownDialogWith(home.getString(R.string.female_gender));
        assertNotNull(dialog);
        // For an unverified woman the button opens VoiceRecordingActivity, while selection stays
        // on row 0.
        dialog.findViewById(R.id.btnVerifyGender).performClick();
        assertEquals(VoiceRecordingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, CarsAdapter.itemPosition);
    }

    @Test
    public void sheCabIsSelectedForAVerifiedFemaleCustomer() throws Exception {
        openConfirmPanel(KARI, KARL_JOHAN, KIRKEVEIEN);
        int sheCab = rowOf("She-cab");
        tapSheCab();
        // For a verified woman the she-cab row is selected, the price uses car id 3, and the row's
        // check mark shows.
        assertEquals(sheCab, CarsAdapter.itemPosition);
        assertEquals(3, PrefsUtil.getPriceObject(app).getCarId());
        assertEquals(View.VISIBLE, row(sheCab).findViewById(R.id.image_check).getVisibility());
    }
}
