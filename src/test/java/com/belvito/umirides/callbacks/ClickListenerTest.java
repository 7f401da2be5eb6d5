/*
 * Checks how map-button taps on the pick-up screen are buffered in the stored tap-stream list and
 * posted as one TapStream batch. Four taps stay local; the fifth sends all five, and the list
 * reads null afterwards. Offline, taps and a view-less recordEvent keep piling up past five, and
 * the first tap once online sends the whole backlog in one batch. batches collects every TapStream
 * body the backend logged, in order.
 */
package com.belvito.umirides.callbacks;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.ui.services.PickAddressActivity;
import com.belvito.umirides.util.PrefsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ClickListenerTest extends JobTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The tap-stream batches the backend received, each as its request body. */
    private static List<JsonObject> batches() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : control("state").getAsJsonObject().getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            if ("TapStream".equals(event.get("eventName").getAsString()))
                out.add(JsonParser.parseString(event.get("body").getAsString()).getAsJsonObject());
        }
        return out;
    }

    /** The pick-up screen's map button is a ClickListener (Select_Pick_Drop_Location_Screen / Map_Button_Tap). */
    private static PickAddressActivity pickScreen() {
        return Robolectric.buildActivity(PickAddressActivity.class).setup().get();
    }

    @Test
    public void tapsAreSentInABatchOfFiveAndThenCleared() {
        signIn("+4791234567");
        PickAddressActivity screen = pickScreen();
        // Four taps stay below the batch size, so all four are kept locally and nothing is sent.
        for (int i = 0; i < 4; i++) screen.findViewById(R.id.map_button).performClick();
        assertEquals(4, PrefsUtil.getTapStreamList().size());
        assertEquals(0, batches().size());

        // The fifth tap fills the batch: 4 stored plus this 1 gives the 5 entries sent together.
        screen.findViewById(R.id.map_button).performClick();
        // Cleared means the list reads null, not an empty list.
        waitUntil("the batch to be sent and cleared", () -> PrefsUtil.getTapStreamList() == null);
        List<JsonObject> sent = batches();
        assertEquals(1, sent.size());
        JsonObject batch = sent.get(0);
        assertEquals("1", batch.get("CustomerID").getAsString());
        assertEquals("BookingApp-Android", batch.get("Source").getAsString());
        JsonArray log = batch.getAsJsonArray("EventLog");
        assertEquals(5, log.size());
        // Entries keep tap order, so the first entry belongs to the first of the five taps.
        assertEquals("Select_Pick_Drop_Location_Screen", log.get(0).getAsJsonObject().get("Screen").getAsString());
        assertEquals("Map_Button_Tap", log.get(0).getAsJsonObject().get("Event").getAsString());
    }

    @Test
    public void offlineTapsWaitAndGoWithTheFirstTapOnline() {
        signIn("+4791234567");
        PickAddressActivity screen = pickScreen();
        online(false);
        // Offline, six taps pass the batch size of five without any send.
        for (int i = 0; i < 6; i++) screen.findViewById(R.id.map_button).performClick();
        // Recorded without a view: the side menu's and the booking screens' events.
        ClickListener.Companion.recordEvent("", "Side_Menu_Screen", "Wallet_Tapped");
        // 6 taps plus 1 recorded event gives 7 waiting.
        assertEquals(7, PrefsUtil.getTapStreamList().size());

        online(true);
        // One tap online sends everything together: 7 waiting plus this 1 gives 8 entries. The
        // recorded event sits at index 6 because it came after the six taps.
        screen.findViewById(R.id.map_button).performClick();
        waitUntil("the waiting taps to be sent", () -> PrefsUtil.getTapStreamList() == null);
        List<JsonObject> sent = batches();
        assertEquals(1, sent.size());
        JsonArray log = sent.get(0).getAsJsonArray("EventLog");
        assertEquals(8, log.size());
        assertEquals("Wallet_Tapped", log.get(6).getAsJsonObject().get("Event").getAsString());
    }
}
