/*
 * Robolectric tests of how HomeActivity picks, shows and stores the pickup point: starting at a
 * device location, long-pressing the map, going back with the location button, the enable-location
 * prompt, granted or denied location permission, and the drop button before any pickup. Each test
 * builds the activity through base-class helpers, acts on a view or the map, then polls with
 * waitUntil because addresses and fixes arrive asynchronously. Checks read the pickup text view,
 * the values stored in PrefsUtil, the camera target or the intents the activity started. Tests
 * that start without a fix clear the static mLastLocation first, since a static value outlives a
 * single test.
 */
package com.belvito.umirides.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.ui.location.PickDropAddressActivity;
import com.belvito.umirides.util.PrefsUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeActivityPickupTest extends JobTestBase {

    /**
     * Set again by each test, so pickupText and the wait lambdas read the activity of the current
     * test.
     */
    private HomeActivity home;

    /**
     * Text of the visible pickup field; the waits compare it with full formatted addresses.
     */
    private String pickupText() {
        return ((TextView) home.findViewById(R.id.current_location)).getText().toString();
    }

    @Test
    public void mapCentresOnDevicePickupFollowsLongPressAndReturnsToDevice() throws Exception {
        home = openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo").get();
        LatLng target = home.map.getCameraPosition().target;
        assertEquals(59.9111, target.latitude, 1e-6);
        assertEquals(10.7503, target.longitude, 1e-6);
        // The device point opens inside a service area, so the area is stored and the no-central
        // notice stays hidden.
        assertEquals("Oslo", PrefsUtil.getCentralObject(home).getName());
        assertEquals("Karl Johans gate 1, 0154 Oslo", PrefsUtil.getAddressInfo(home).getFormattedAddress());
        assertEquals(View.GONE, home.findViewById(R.id.no_central).getVisibility());

        // The new address shows up only after a lookup, so the test waits for the field text
        // instead of asserting straight away.
        home.map.performLongClick(new LatLng(59.93, 10.715));
        waitUntil("the long-pressed pickup", () -> pickupText().equals("Kirkeveien 64, 0364 Oslo"));
        assertEquals("Kirkeveien 64, 0364 Oslo", PrefsUtil.getAddressInfo(home).getFormattedAddress());
        assertEquals(59.93, home.map.getCameraPosition().target.latitude, 1e-6);

        home.map.performLongClick(new LatLng(60.3913, 5.3221));     // Bergen: no address of the backend's nearby
        // Compares exactly rather than within a tolerance, so it relies on the camera target
        // keeping the pressed coordinates unchanged.
        waitUntil("the map at the point", () -> home.map.getCameraPosition().target.latitude == 60.3913);
        // The sleep and the looper idle give any late lookup result time to post and run, so the
        // next assertion would catch an overwrite of the earlier Oslo pickup.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kirkeveien 64, 0364 Oslo", PrefsUtil.getAddressInfo(home).getFormattedAddress());

        // The location button moves the pickup back from the long-pressed point to the device fix.
        home.findViewById(R.id.img_location).performClick();
        waitUntil("the pickup back at the device", () -> pickupText().equals("Karl Johans gate 1, 0154 Oslo"));
        assertEquals(59.9111, home.map.getCameraPosition().target.latitude, 1e-6);
        assertEquals("Karl Johans gate 1, 0154 Oslo", PrefsUtil.getAddressInfo(home).getFormattedAddress());
    }

    @Test
    public void pointOutsideEveryServiceAreaShowsNoCentral() throws Exception {
        // This start point lies outside every service area, so the no-central notice is shown from
        // the start.
        home = openHomeAt(59.956, 11.049, "Storgata 1, 2000 Lillestrøm").get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_central).getVisibility());

        // A long-press inside Bærum both hides the notice and switches the stored area to Bærum.
        home.map.performLongClick(new LatLng(59.8905, 10.5245));
        waitUntil("a pickup inside Bærum", () -> pickupText().startsWith("Rådmann Halmrasts vei 5"));
        assertEquals(View.GONE, home.findViewById(R.id.no_central).getVisibility());
        assertEquals("Bærum", PrefsUtil.getCentralObject(home).getName());
    }

    @Test
    public void locationPromptOpensTheSettingsAndComesBackToThePickup() throws Exception {
        signedInAt(59.9111, 10.7503);
        // Both providers are turned off before the activity is built, so HomeActivity finds no
        // location source and shows the enable-location prompt.
        ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        waitUntil("the prompt", () -> dialogSays(home.getString(R.string.enable_gps_message)));
        // The dialog button has to start the system location settings for a result, which is
        // captured next.
        shownDialogWith(home.getString(R.string.enable_gps_message)).findViewById(R.id.btn_dialog).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // GPS is switched on before the result comes back. Pausing, delivering the cancelled
        // result and resuming copies a return from the settings screen, after which the location
        // button must find the device.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller.pause();
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        home.findViewById(R.id.img_location).performClick();
        waitUntil("the pickup at the device", () -> pickupText().equals("Karl Johans gate 1, 0154 Oslo"));
    }

    @Test
    public void locationAllowedBeforeTheFirstFixIsSentOnceThereIsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        signIn("+4791234567");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With no earlier fix the activity starts with nothing to send.
        HomeActivity.mLastLocation = null;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();     // no fix yet
        waitUntil("the map", () -> home.map != null);
        // The grant is handed straight to the callback, before any fix exists.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.9111);
        here.setLongitude(10.7503);
        // The simulated fix comes after the grant, and the test expects it to reach the backend
        // state of customer 1 with the same latitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitUntil("the location sent", () -> control("state?customerId=1").getAsJsonObject().get("location").isJsonObject());
        assertEquals(59.9111, control("state?customerId=1").getAsJsonObject().getAsJsonObject("location").get("Latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void deniedLocationIsAskedForOncePerTapOnTheLocationButton() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        signIn("+4791234567");
        HomeActivity.mLastLocation = null;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil("the map", () -> home.map != null);
        // After a denial, each tap on the location button may ask again.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        home.findViewById(R.id.img_location).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Ten seconds of main-looper time pass; assertSame then proves no newer request object was
        // recorded, so the single tap asked exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void dropRefusedUntilThereIsAPickup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        signIn("+4791234567");
        HomeActivity.mLastLocation = null;
        // No granted permission means no fix and so no pickup.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get(); // location not allowed: no pickup
        waitUntil("the map", () -> home.map != null);
        // With no pickup the drop button only shows the drag-map toast.
        home.findViewById(R.id.drop_location).performClick();
        assertEquals(home.getString(R.string.drag_map), ShadowToast.getTextOfLatestToast());
        // Drains every started intent and checks that none targets PickDropAddressActivity; an
        // intent without a component counts as null.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(PickDropAddressActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }
}
