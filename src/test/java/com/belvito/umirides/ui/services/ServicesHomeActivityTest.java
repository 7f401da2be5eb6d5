/*
 * Drives the services home screen under Robolectric, starting it the way a returning customer
 * reaches it. A splash screen runs until it has stored the config and recorded the next start, and
 * that intent is then used to build the screen. Each test first signs a customer in and sets the
 * backend, the location permission and the last GPS fix, because the screen reads these while it
 * starts. The tests cover five cases: the service grid and wallet for a covered position, the
 * notice for an uncovered one, GPS updates across pause, resume and destroy, the rejection dialogs
 * kept in preferences, and the permission request when location is denied.
 */
package com.belvito.umirides.ui.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.model.CarType;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.user.SplashActivity;
import com.belvito.umirides.util.PrefsUtil;
import com.belvito.umirides.widgets.TransparentProgressDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ServicesHomeActivityTest extends JobTestBase {

    /**
     * Application object Robolectric creates for the test; the location manager and permission
     * shadows below are taken from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the GPS provider's last known location on the shadow LocationManager, so the screen can
     * read a position without any update being delivered; the fix is stamped with the current
     * time.
     */
    private void deviceAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A returning customer's start: the splash screen stores the config and routes to the services home. */
    private ActivityController<ServicesHomeActivity> servicesHome() {
        // setup() takes the splash through create, start and resume; an activity it starts is only
        // recorded by its shadow, not launched.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for both the recorded start and the stored config, so the services home is built
        // only after the config is in preferences.
        waitUntil("the splash screen to route", () -> shadowOf(splash).peekNextStartedActivity() != null && PrefsUtil.getConfig(app) != null);
        // Unlike the peek above, this removes the intent from the shadow's queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ServicesHomeActivity.class.getName(), next.getComponent().getClassName());
        // Building with the splash's own intent keeps any extras the splash put on it.
        return Robolectric.buildActivity(ServicesHomeActivity.class, next).setup();
    }

    /**
     * RecyclerView creates view holders only after a measure and layout pass, and
     * findViewHolderForAdapterPosition returns null before that. A 0 spec measures UNSPECIFIED,
     * then layout gives the grid a 1080 by 1920 box for its rows.
     */
    private static void layout(RecyclerView grid) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
    }

    @Test
    public void showsWalletAndTheAreasServicesAndOpensTheChosenOne() {
        signIn("+4791234567");
        // The backend gives customer 1 a wallet balance of 250, shown later in the drawer.
        control("wallet?customerId=1&amount=250");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A position inside the area named Oslo, as asserted below.
        deviceAt(59.9111, 10.7503);
        ServicesHomeActivity home = servicesHome().get();
        RecyclerView grid = home.findViewById(R.id.listView);
        // The adapter may be unset or empty until the service list arrives, so both count as not
        // ready.
        waitUntil("the service grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        assertEquals("Oslo", PrefsUtil.getCentralObject(app).getName());
        // Six services in this area, so positions 0 to 5 exist; position 5 is tapped below.
        assertEquals(6, grid.getAdapter().getItemCount());
        home.findViewById(R.id.drawerIcon).performClick();
        // The wallet shows the currency code followed by the amount as a double, so 250 reads
        // 250.0.
        assertEquals("NOK 250.0", ((TextView) home.findViewById(R.id.walletValue)).getText().toString());

        // The first row (Standard, a passenger type) is chosen at start: Next opens the home map without a stored pickup.
        layout(grid);
        // A non-null address is stored first, so the null check after Next proves the screen
        // cleared it.
        PrefsUtil.saveAddressInfo(app, new AddressInfo());
        home.findViewById(R.id.btnNext).performClick();
        // A passenger type leads to HomeActivity rather than the booking screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(PrefsUtil.getAddressInfo(app));

        // Tapping the sixth row makes it the chosen service; the grid is laid out again before
        // Next.
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();   // Tyre change
        layout(grid);
        home.findViewById(R.id.btnNext).performClick();
        Intent book = shadowOf(home).getNextStartedActivity();
        assertEquals(BookServiceActivity.class.getName(), book.getComponent().getClassName());
        // Other types open BookServiceActivity with the chosen CarType as Gson JSON under the
        // extra key the Kotlin companion exposes.
        assertEquals("Tyre change", new Gson().fromJson(book.getStringExtra(BookServiceActivity.Companion.getCar_type_extra()), CarType.class).getName());
    }

    /** The GPS updates the screen has asked for and not yet removed. */
    private int gpsRequests() {
        // Counts the GPS requests the shadow LocationManager still holds; removing a listener
        // takes its request out of this list.
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER).size();
    }

    @Test
    public void asksForLocationUpdatesOnceAndStopsThemWhenClosed() {
        signIn("+4791234567");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceAt(59.9111, 10.7503);
        ActivityController<ServicesHomeActivity> home = servicesHome();
        RecyclerView grid = home.get().findViewById(R.id.listView);
        waitUntil("the service grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // A pause and resume must not add a second request; the count stays 1.
        home.pause().resume();
        // Idling the main looper for a second also runs delayed posts, so a request made after a
        // short delay is counted too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, gpsRequests());

        // Closed while the screen is about to build itself again.
        home.pause().resume().pause().stop().destroy();
        // Runs what the last resume posted; after destroy no GPS request may be left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, gpsRequests());
    }

    @Test
    public void outsideEveryAreaItSaysSo() {
        signIn("+4791234567");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A position in none of the config's areas.
        deviceAt(59.956, 11.049);   // Lillestrøm
        ServicesHomeActivity home = servicesHome().get();
        // The toast is compared with the string resource, so the check holds in any locale.
        waitUntil("the notice", () -> home.getString(R.string.sorry_we_don_t_operate_here).equals(ShadowToast.getTextOfLatestToast()));
        // With no area the adapter is still set, but it holds no services.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.listView)).getAdapter().getItemCount());
    }

    @Test
    public void aRejectionNoticeClosedWithBackLetsTheNextOneShow() {
        // The screen is built directly below, without the splash route and its intent.
        signInInOslo("+4791234567");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A stored rejection text plus the flag makes the screen show that text in a dialog when
        // it resumes.
        PrefsUtil.setWastedString(app, app.getString(R.string.reject_before_dispatch));
        PrefsUtil.setWasted(app, true);
        ActivityController<ServicesHomeActivity> home = Robolectric.buildActivity(ServicesHomeActivity.class).setup();
        // cancel() is what the back key does to a cancelable dialog; this checks that path, not
        // only the button.
        shownDialogWith(app.getString(R.string.reject_before_dispatch)).cancel();   // back
        // Runs what the cancel posted before the next notice is stored.
        shadowOf(Looper.getMainLooper()).idle();

        PrefsUtil.setWastedString(app, app.getString(R.string.reject_after_dispatch));
        PrefsUtil.setWasted(app, true);
        home.pause().resume();
        // After the resume, the second notice is found by its text and closed with its button.
        shownDialogWith(app.getString(R.string.reject_after_dispatch)).findViewById(R.id.btn_dialog).performClick();
    }

    @Test
    public void withoutLocationPermissionItAsksForIt() {
        signIn("+4791234567");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Clears the static last location on HomeActivity so no position is left from another
        // test.
        HomeActivity.mLastLocation = null;
        ServicesHomeActivity home = servicesHome().get();
        // Only fine location is asked for, as a one-element array.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        // Refused: no more requests and no spinner until the screen resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Kept after the first second, so any later request would be a different object.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        // Only a showing TransparentProgressDialog fails this; other dialogs are ignored.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof TransparentProgressDialog && d.isShowing()));
    }
}
