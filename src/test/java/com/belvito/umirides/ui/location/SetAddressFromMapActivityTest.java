/*
 * Robolectric tests for the map screen that sets an address by moving the map under its pin. Each
 * test reaches it as the app does, from the drop search, from the service-address screen or with a
 * null toAddress extra, then drags the Google map to a point and waits for the address shown under
 * the pin. Pressing done must finish the map screen and start either home or the service booking
 * screen, with the address stored in preferences. Two tests check how the screen asks for location
 * permission. The selected service is cleared after every test.
 */
package com.belvito.umirides.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.adapter.ServicesAdapter;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.model.CarType;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.services.BookServiceActivity;
import com.belvito.umirides.ui.services.PickAddressActivity;
import com.belvito.umirides.util.PrefsUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SetAddressFromMapActivityTest extends JobTestBase {

    private SetAddressFromMapActivity mapScreen;
    /**
     * Set by the getMapAsync callback in openMapFrom and used by the tests to drag the map.
     */
    private GoogleMap map;

    @After
    public void resetSelectedService() {
        // The selected service lives on the adapter's companion object and outlasts a test, so it
        // is cleared here or the next test would start with it set.
        ServicesAdapter.Companion.setSelectedService(null);
    }

    /** Taps the map button of the screen and opens the map screen it starts, once its map shows an address. */
    private void openMapFrom(Activity screen, String addressUnderPin) {
        screen.findViewById(R.id.map_button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetAddressFromMapActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, so the extras the caller sent reach the map screen.
        mapScreen = Robolectric.buildActivity(SetAddressFromMapActivity.class, intent).setup().get();
        ((MapFragment) mapScreen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map = ready);
        // The tests drag the map only after this first address has appeared.
        waitUntil("the address under the pin", () -> text(mapScreen, R.id.tv_pick).equals(addressUnderPin));
    }

    /** Opens the map screen for a drop not set yet, as the search screen does, once it has asked for the location. */
    private void openMapForNewDrop() {
        // Casting null to AddressInfo selects the Serializable overload of putExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetAddressFromMapActivity.class).putExtra("toAddress", (AddressInfo) null);
        mapScreen = Robolectric.buildActivity(SetAddressFromMapActivity.class, intent).setup().get();
        // Waits until the screen has made a permission request.
        waitUntil("the location asked for", () -> shadowOf(mapScreen).getLastRequestedPermission() != null);
    }

    private Intent done() {
        mapScreen.findViewById(R.id.btn_done).performClick();
        // done finishes the map screen, then returns the intent it started.
        assertTrue(mapScreen.isFinishing());
        return shadowOf(mapScreen).getNextStartedActivity();
    }

    @Test
    public void dropSetOnTheMapReturnsToHomeWithBothAddresses() throws Exception {
        ActivityController<HomeActivity> homeController = openHomeAt(59.9111, 10.7503, "Karl Johans gate 1, 0154 Oslo");
        HomeActivity home = homeController.get();
        home.findViewById(R.id.drop_location).performClick();
        // Home is paused and stopped as the search screen covers it, so newIntent().restart()
        // later is a valid transition.
        homeController.pause().stop();
        // The search screen is built from the intent home started when the drop field was tapped.
        PickDropAddressActivity search = Robolectric.buildActivity(PickDropAddressActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        openMapFrom(search, "Karl Johans gate 1, 0154 Oslo");
        // Opened from the drop search, the map shows the drop marker.
        assertEquals(android.view.View.VISIBLE, mapScreen.findViewById(R.id.dropLocationMarker).getVisibility());
        // Moves the map to Kirkeveien 64's coordinates; the screen must then show that address
        // under the pin.
        map.performDrag(new LatLng(59.93, 10.715));
        waitUntil("the address at the new point", () -> text(mapScreen, R.id.tv_pick).equals("Kirkeveien 64, 0364 Oslo"));

        Intent back = done();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The intent done started is delivered to the running home screen, which is then restarted
        // and resumed.
        homeController.newIntent(back).restart().resume();
        waitUntil("the drop on the home screen", () -> text(home, R.id.drop_location).equals("Kirkeveien 64, 0364 Oslo"));
        assertEquals("Karl Johans gate 1, 0154 Oslo", text(home, R.id.current_location));
        assertEquals("Kirkeveien 64, 0364 Oslo", PrefsUtil.getToAddressInfo(home).getFormattedAddress());
    }

    @Test
    public void serviceAddressSetOnTheMapReturnsToTheServiceBooking() throws Exception {
        // signedInAt returns the stored config, and the first central's car types hold the
        // services.
        Config config = signedInAt(59.9111, 10.7503);
        for (CarType type : config.getCentrals()[0].getCarTypes()) {
            if ("Car wash".equals(type.getName())) ServicesAdapter.Companion.setSelectedService(type); // as the services grid leaves it
        }
        // An empty AddressInfo as fromAddress.
        Intent serviceAddress = new Intent(RuntimeEnvironment.getApplication(), PickAddressActivity.class)
                .putExtra("fromAddress", new com.belvito.umirides.model.AddressInfo()); // as BookServiceActivity sends it
        PickAddressActivity pick = Robolectric.buildActivity(PickAddressActivity.class, serviceAddress).setup().get();

        openMapFrom(pick, "Karl Johans gate 1, 0154 Oslo");
        map.performDrag(new LatLng(59.9262, 10.7237));
        waitUntil("the address at the new point", () -> text(mapScreen, R.id.tv_pick).equals("Bogstadveien 30, 0355 Oslo"));

        Intent back = done();
        // Done returns to the service booking screen, whose companion must now report a chosen
        // location, and the address is stored as the pickup in preferences.
        assertEquals(BookServiceActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(BookServiceActivity.Companion.isLocationSelected());
        assertEquals("Bogstadveien 30, 0355 Oslo", PrefsUtil.getAddressInfo(pick).getFormattedAddress());
    }

    @Test
    public void addressUnderThePinOnceLocationIsAllowedOnTheFirstStart() throws Exception {
        signedInAt(59.9111, 10.7503);
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are denied before the screen starts, so it must ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMapForNewDrop();

        // Granting the permissions and then reporting the result by hand stands for the user
        // allowing location in the system dialog; the screen must then show the device's address
        // under the pin.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mapScreen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil("the address under the pin", () -> text(mapScreen, R.id.tv_pick).equals("Karl Johans gate 1, 0154 Oslo"));
    }

    @Test
    public void preciseLocationNotAskedForAgainAndAgainWhenOnlyApproximateIsAllowed() throws Exception {
        signedInAt(59.9111, 10.7503);
        // Only the fine-location permission is denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMapForNewDrop();
        // The request made at start is kept, then ten seconds of main-looper time run; if the same
        // object is still the last request, the screen asked for nothing more in that time.
        Object asked = shadowOf(mapScreen).getLastRequestedPermission();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertSame(asked, shadowOf(mapScreen).getLastRequestedPermission());
    }
}
