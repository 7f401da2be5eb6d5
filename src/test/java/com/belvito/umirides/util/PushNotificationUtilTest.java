package com.belvito.umirides.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.ui.user.SplashActivity;
import com.belvito.umirides.ui.wallet.WalletActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks how a push notification tap reaches the app through SplashActivity's launch intent.
 * Notification data with a NotificationId must end up in the backend's log of clicks. An
 * Adjustment payload in the "tag" extra makes the splash route to the services home, which then
 * opens the wallet. After the wallet has opened, a fresh services home opens nothing.
 */
public class PushNotificationUtilTest extends JobTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean clickLogged(String id) {
        // Scans the backend's notificationClicks array, comparing each NotificationId as a string.
        for (JsonElement e : control("state").getAsJsonObject().getAsJsonArray("notificationClicks"))
            if (id.equals(e.getAsJsonObject().get("NotificationId").getAsString())) return true;
        return false;
    }

    @Test
    public void aNotificationTapIsLoggedWhenTheAppStarts() {
        signIn("+4791234567");
        // The NotificationId is sent as the string "501", which clickLogged matches as text.
        Intent start = new Intent(app, SplashActivity.class).putExtra(SplashActivity.NOTIFICATION_DATA_KEY, "{\"NotificationId\":\"501\",\"Title\":\"Welcome\"}");
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        waitUntil("the click to be logged", () -> clickLogged("501"));
    }

    @Test
    public void anAdjustmentPushOpensTheWalletFromTheServicesHome() {
        signIn("+4791234567");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The payload arrives in the "tag" extra, not under NOTIFICATION_DATA_KEY.
        Intent start = new Intent(app, SplashActivity.class).putExtra("tag", "{\"Type\":\"Adjustment\",\"Amount\":50}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        waitUntil("the splash screen to route", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ServicesHomeActivity.class.getName(), next.getComponent().getClassName());

        ServicesHomeActivity home = Robolectric.buildActivity(ServicesHomeActivity.class, next).setup().get();
        // The wallet start is read straight after setup, with no wait, so the services home must
        // start it during its own setup.
        Intent wallet = shadowOf(home).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        // The wallet marks the push as handled: the next home start stays home.
        Robolectric.buildActivity(WalletActivity.class, wallet).setup();
        // Started without the splash's intent, so the only thing left that could trigger the
        // wallet is what the earlier run left behind.
        ServicesHomeActivity again = Robolectric.buildActivity(ServicesHomeActivity.class).setup().get();
        // null means no activity was started.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
