/*
 * Runs an end-to-end check that the no-internet dialog follows the app's periodic connectivity
 * check. The test reaches HomeActivity as a user would, through splash, services home and Next,
 * with a GPS fix and location permission. After a first passing check, it takes the loopback
 * interface down with ip. It keeps the main looper running until 30 s of wall-clock time have
 * passed since that pass, then expects InfoDialog.noInternetDialog to show. It brings loopback
 * back up and expects the dialog to close. The test is skipped unless loopback is the only network
 * interface.
 */
package com.belvito.umirides.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.ui.user.SplashActivity;
import com.belvito.umirides.widgets.InfoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

public class ConnectivityUtilTest extends JobTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Whether this test may switch the loopback off: only inside the private network namespace the tests run in
     * (src/build/test.sh, quick-test), where it is the only interface.
     */
    private static boolean privateNetwork() throws Exception {
        // /proc/self/net/dev has two header lines, then one line per interface; three lines in all
        // means one interface, and it must be lo.
        List<String> dev = Files.readAllLines(Paths.get("/proc/self/net/dev"));
        return dev.size() == 3 && dev.get(2).trim().startsWith("lo:");
    }

    private static void loopback(boolean up) throws Exception {
        // inheritIO sends ip's own messages to the test output. A non-zero exit, such as from a
        // missing permission, fails the test.
        Process p = new ProcessBuilder("ip", "link", "set", "lo", up ? "up" : "down").inheritIO().start();
        if (p.waitFor() != 0) throw new AssertionError("ip link set lo " + (up ? "up" : "down"));
    }

    private static boolean noInternetDialogShowing() {
        // The static field stays null until a no-internet dialog has been made.
        return InfoDialog.noInternetDialog != null && InfoDialog.noInternetDialog.isShowing();
    }

    @Test
    public void theNoInternetDialogFollowsThePingOfTheSettingsHost() throws Exception {
        assumeTrue("needs the tests' private network namespace", privateNetwork());
        signIn("+4791234567");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.9111);
        fix.setLongitude(10.7503);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The way in: splash, services home, Next on the passenger type preselected there.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Also waits until the config is stored in prefs, not only until the next screen is
        // chosen.
        waitUntil("the splash screen to route", () -> shadowOf(splash).peekNextStartedActivity() != null && PrefsUtil.getConfig(app) != null);
        ServicesHomeActivity services = Robolectric.buildActivity(ServicesHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView grid = services.findViewById(R.id.listView);
        waitUntil("the service grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // measure(0, 0) uses UNSPECIFIED specs; with the layout that follows, the grid lays out
        // its items before Next is clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        services.findViewById(R.id.btnNext).performClick();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(services).getNextStartedActivity()).setup();
        // The last-connected time stays 0 until a check has passed, so any positive value means
        // one did.
        waitUntil("a first check that passes", () -> ConnectivityUtil.INSTANCE.getLastInternetConnectedTime() > 0);
        try {
            loopback(false);
            // The check goes over the real network, so this waits in real time, not on
            // Robolectric's clock.
            Thread.sleep(3000);
            // A failed check is reported only once 30 s (wall clock) have passed since the last report.
            long lastPass = ConnectivityUtil.INSTANCE.getLastInternetConnectedTime();
            // Idles the main looper in 10 ms steps while real time runs, so checks posted there
            // keep firing. If the last pass was 3 s ago, this loops for about 27 s more.
            while (System.currentTimeMillis() - lastPass < 30000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(100);
            }
            waitUntil("the no-internet dialog", ConnectivityUtilTest::noInternetDialogShowing);
            assertTrue(InfoDialog.noInternetDialog.findViewById(R.id.btnCancelDialog) != null);
        } finally {
            // Restores loopback even when the wait or assertion above fails, so later tests keep
            // their network.
            loopback(true);
        }
        // Once loopback is up, a passing check has to dismiss the dialog.
        waitUntil("the dialog to go", () -> !noInternetDialogShowing());
        // Runs the home screen through pause, stop and destroy at the end of the test.
        controller.pause().stop().destroy();
    }
}
