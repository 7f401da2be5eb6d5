/*
 * Exercises the drawer of the services home screen for a customer signed in with the SIM country
 * set to Norway and a config stored. The header shows name and number, and each row starts its
 * screen. The free-rides row shows a closable invite dialog, and the taxi row works without a
 * config. Log out after confirming clears the session but keeps the chosen language, and empties
 * the customer's tokens on the backend. openHome drains the activities started during setup, so
 * the next intent read after each click belongs to that click.
 */
package com.belvito.umirides.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.ui.booking.MyBookingsActivity;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.location.MyFavouriteLocations;
import com.belvito.umirides.ui.payment.PaymentActivity;
import com.belvito.umirides.ui.rating.FeedbackActivity;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.ui.user.ProfileActivity;
import com.belvito.umirides.ui.user.SplashActivity;
import com.belvito.umirides.ui.wallet.WalletActivity;
import com.belvito.umirides.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** The side menu and log out, on the services home screen that carries the drawer. */
public class ParentActivityTest extends JobTestBase {

    @Before
    public void signedInInNorway() throws Exception {
        // The SIM country is set before the config is stored and the customer signs in.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("no");
        storeConfig();
        signIn("+4791234567");
    }

    private static ServicesHomeActivity openHome() {
        ServicesHomeActivity home = Robolectric.buildActivity(ServicesHomeActivity.class).setup().get();
        // Each call pops one started intent. The loop ends when none is left, so later reads see
        // only intents from the test's own clicks.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the location permission request of the services home screen
        }
        return home;
    }

    @Test
    public void headerShowsTheCustomerAndEachRowOpensItsScreen() {
        ServicesHomeActivity home = openHome();
        assertEquals("Kari Nordmann", home.headerName.getText().toString());
        assertEquals("+4791234567", home.headerMobile.getText().toString());

        // LinkedHashMap keeps insertion order, so rows are clicked in this order and a failure
        // names the first broken row.
        Map<Integer, Class<?>> rows = new LinkedHashMap<>();
        rows.put(R.id.header_name, ProfileActivity.class);
        rows.put(R.id.bookTaxiLayout, HomeActivity.class);
        // The services row starts this same screen again.
        rows.put(R.id.serviceLayout, ServicesHomeActivity.class);
        rows.put(R.id.myBookingsLayout, MyBookingsActivity.class);
        rows.put(R.id.favouriteLayout, MyFavouriteLocations.class);
        rows.put(R.id.walletLayout, WalletActivity.class);
        rows.put(R.id.paymentLayout, PaymentActivity.class);
        rows.put(R.id.profileLayout, ProfileActivity.class);
        rows.put(R.id.feedbackLayout, FeedbackActivity.class);
        rows.put(R.id.menu_privacy, PrivacyPolicyActivity.class);
        rows.put(R.id.menu_permissions, PermissionsActivity.class);
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            String name = home.getResources().getResourceEntryName(row.getKey());
            // header_name alone may be missing from findViewById, because it is reached through
            // the headerName field instead.
            assertTrue(name, home.findViewById(row.getKey()) != null || row.getKey() == R.id.header_name);
            (row.getKey() == R.id.header_name ? home.headerName : home.findViewById(row.getKey())).performClick();
            // Popping the intent after each click keeps one intent per row. A row that starts
            // nothing fails with its resource entry name.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertNotNull(name, next);
            assertEquals(name, row.getValue().getName(), next.getComponent().getClassName());
        }

        // The free-rides row opens a dialog rather than a screen, and its close button dismisses
        // it.
        home.findViewById(R.id.menu_free_rides).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        invite.findViewById(R.id.close_popup).performClick();
        assertTrue(!invite.isShowing());
    }

    @Test
    public void bookTaxiRowOpensTheTaxiHomeWithNoConfigStored() {
        // With the config saved as null, the taxi row must still start the taxi home.
        PrefsUtil.saveConfig(RuntimeEnvironment.getApplication(), null);
        ServicesHomeActivity home = openHome();
        home.findViewById(R.id.bookTaxiLayout).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutAfterYesClearsTheSessionAndStartsOver() {
        // Language 2 is set before log out so the test can check that it survives.
        PrefsUtil.saveLanguage(RuntimeEnvironment.getApplication(), 2);
        ServicesHomeActivity home = openHome();
        home.findViewById(R.id.menu_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the splash screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two, so the splash screen starts in a new task with the
        // old stack cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(PrefsUtil.getCustomerObject(home));
        assertNull(PrefsUtil.getAuthorizationObject(home));
        assertEquals(2, (int) PrefsUtil.getLanguage(home));
        // After log out, the backend must hold no tokens for customer 1.
        assertEquals(0, control("state?customerId=1").getAsJsonObject().getAsJsonArray("tokens").size());
    }
}
