/*
 * Checks that analytics events reach the backend log. One test opens the splash screen with a
 * dynamic-link extra and expects both the link's parameters and the app-start event for the
 * signed-in customer. The other starts the app offline and expects the start event to be held in
 * the stored raw-request list. It then restores the network, opens the pick-up screen and
 * broadcasts a connectivity change, and expects the held event sent and the list emptied. Both
 * read the backend's event list through logged and poll with waitUntil instead of asserting at
 * once.
 */
package com.belvito.umirides.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.ui.services.PickAddressActivity;
import com.belvito.umirides.ui.user.SplashActivity;
import com.belvito.umirides.util.PrefsUtil;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FirebaseAnalyticsUtilTest extends JobTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The body of the first RawRequest/Log event of that name the backend received, or null. */
    private static JsonObject logged(String eventName) {
        // Walks the backend's events in the order its state lists them, so when a name repeats the
        // earliest entry wins. Each body is stored as a JSON string and is parsed a second time
        // into an object.
        for (JsonElement e : control("state").getAsJsonObject().getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            if (eventName.equals(event.get("eventName").getAsString()))
                return JsonParser.parseString(event.get("body").getAsString()).getAsJsonObject();
        }
        return null;
    }

    /**
     * Depth-first search for a Button whose text equals the label exactly. The first match in
     * child order is returned. A non-matching leaf, or a tree with no match, gives null.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    @Test
    public void appStartAndDynamicLinkDataReachTheLog() {
        signIn("+4791234567");
        // The code sits in a bundle nested under scionData, yet the assertions below read it from
        // the same flat logged object as utm_source, so the nested values are expected to be
        // merged in.
        Bundle nested = new Bundle();
        nested.putString("code", "KARI42");
        Bundle extensions = new Bundle();
        extensions.putString("utm_source", "invite");
        extensions.putBundle("scionData", nested);
        Intent start = new Intent(app, SplashActivity.class);
        // A link the app is opened with arrives as this extra (what FirebaseDynamicLinks reads first).
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("http://127.0.0.1:8765/l/invite",
                "http://127.0.0.1:8765/invite?code=KARI42", 0, 0L, extensions, null), start, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        // setup() takes the activity through create, start and resume, which is where the splash
        // screen reads the link extra and logs its start.
        Robolectric.buildActivity(SplashActivity.class, start).setup();

        // Only the link event is waited for. APP_STARTED is then read without a wait of its own,
        // so it must be logged no later than the link event.
        waitUntil("the dynamic link data", () -> logged("DynamicLink") != null);
        JsonObject link = logged("DynamicLink");
        assertEquals("invite", link.get("utm_source").getAsString());
        assertEquals("KARI42", link.get("code").getAsString());
        JsonObject started = logged("APP_STARTED");
        assertEquals("1", started.get("USER_ID").getAsString());
        assertEquals("Kari Nordmann", started.get("USER_NAME").getAsString());
    }

    @Test
    public void eventsLoggedOfflineWaitAndAreSentWhenTheNetworkReturns() {
        signIn("+4791234567");
        // With the network off, the start event cannot go out. It is expected to be kept as
        // exactly one entry in the stored raw-request list.
        online(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1, PrefsUtil.getRawRequestList(app).size());
        assertTrue(PrefsUtil.getRawRequestList(app).get(0).contains("APP_STARTED"));
        // The splash screen's own notice; its button is the way out.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), splash.getString(R.string.done)).performClick();

        // Back online, a new screen is opened before the broadcast so that the connectivity event
        // carries that screen's name, as the final assertion expects.
        online(true);
        Robolectric.buildActivity(PickAddressActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the waiting event to be sent", () -> logged("APP_STARTED") != null && logged("NETWORK_CONNECTIVITY_CHANGED") != null);
        // The list must be empty afterwards: a delivered entry is removed, not left in place.
        assertEquals(0, PrefsUtil.getRawRequestList(app).size());
        assertEquals("1", logged("APP_STARTED").get("USER_ID").getAsString());
        assertEquals("Select_Pick_Drop_Location_Screen", logged("NETWORK_CONNECTIVITY_CHANGED").get("SCREEN_REDIRECTION").getAsString());
    }
}
