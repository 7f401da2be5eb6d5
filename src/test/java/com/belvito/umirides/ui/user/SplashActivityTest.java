/*
 * Checks, under Robolectric, which screen SplashActivity opens for each kind of start. A new user
 * goes to sign-on, a signed-in customer to the services home, and a customer with a saved order to
 * the home map. The suite also covers a notification payload with no id, a start without network
 * (only the info dialog, nothing launched) and the push token reaching the backend. JobTestBase
 * supplies signIn, waitUntil and control, which reads and changes the backend's state. clickText
 * and shownTexts walk a dialog's view tree.
 */
package com.belvito.umirides.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.util.PrefsUtil;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

public class SplashActivityTest extends JobTestBase {

    private String routeFrom(SplashActivity splash) {
        // The splash routes asynchronously, so this polls with peekNextStartedActivity, which
        // leaves the intent queued, before getNextStartedActivity takes it off the queue.
        waitUntil("the splash screen to route", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Returns the class name so tests can compare it with Class.getName() of the expected
        // screen.
        return next.getComponent().getClassName();
    }

    @Test
    public void newUserLandsOnSignOn() {
        // setup() runs the activity through create, start and resume, which is where the splash
        // starts routing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(SignOnActivity.class.getName(), routeFrom(splash));
    }

    @Test
    public void returningCustomerRefreshesTokenAndReachesServicesHome() {
        signIn("+4791234567");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ServicesHomeActivity.class.getName(), routeFrom(splash));
    }

    @Test
    public void returningCustomerWithALiveOrderReachesTheHomeMap() {
        signIn("+4791234567");
        // An OrderStatus with an order id, saved in prefs, is what turns the signed-in route from
        // the services home to the home map in this test.
        OrderStatus order = new OrderStatus();
        order.setOrderId(1001);
        PrefsUtil.saveOrder(RuntimeEnvironment.getApplication(), order);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), routeFrom(splash));
    }

    @Test
    public void aNotificationWithoutAnIdStillRoutes() {
        signIn("+4791234567");
        // The payload carries only a Title and no NotificationId, and the route must still be the
        // usual signed-in one.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(SplashActivity.NOTIFICATION_DATA_KEY, "{\"Title\":\"Welcome\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        assertEquals(ServicesHomeActivity.class.getName(), routeFrom(splash));
    }

    @Test
    public void withoutNetworkOnlyTheInfoDialogShows() {
        signIn("+4791234567");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network info, the ConnectivityManager reports no connection to the
        // splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 5 s so the splash's delayed work runs without a real
        // wait.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text is collected from its whole decor view, so the check holds wherever
        // the layout puts the message.
        String shown = shownTexts(dialog.getWindow().getDecorView());
        // The collected texts are the failure message, so a failing run prints what the dialog did
        // show.
        assertTrue(shown, shown.contains(splash.getString(R.string.internet_not_available)));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Closes the dialog by clicking the view whose text is the done string.
        clickText(dialog.getWindow().getDecorView(), splash.getString(R.string.done));
    }

    @Test
    public void storedCustomerRegistersTheDeviceToken() throws Exception {
        signIn("+4791234567");
        // No Play services here to issue a push token: Firebase starts afresh already holding one, as a device would.
        Application app = RuntimeEnvironment.getApplication();
        // Clearing both cached instances lets the initializeApp call below start Firebase afresh
        // and read the preferences written here.
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
        // createNewFile leaves an existing file as it is, so a second run does not fail here.
        new File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        // The stored token entry carries this version code, so it matches the app that is running.
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The key is "|T|", the default sender id and "|*"; the value is JSON with the token,
        // appVersion as a string and the current time. commit() writes synchronously, so the entry
        // is on disk before initializeApp.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", "{\"token\":\"push-token-1\",\"appVersion\":\""
                        + versionCode + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        FirebaseApp.initializeApp(app);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Gson's toString of a string value keeps its quotes, so the token push-token-1 prints as
        // "push-token-1" with them, and the comparison includes them.
        waitUntil("the device token on the backend", () -> "\"push-token-1\"".equals(control("state?customerId=1")
                .getAsJsonObject().get("deviceToken").toString()));
    }

    /** Clicks the first view showing exactly this text. */
    static boolean clickText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too. A match
        // returns performClick's result, and a false result lets the parent go on to the next
        // sibling.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Depth-first, in child order, stopping at the first click that returns true.
            for (int i = 0; i < group.getChildCount(); i++) if (clickText(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Depth-first, with one line for each TextView, buttons included; visibility is not checked,
     * so hidden views' text is collected as well.
     */
    static String shownTexts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.append(shownTexts(group.getChildAt(i)));
        }
        return texts.toString();
    }
}
