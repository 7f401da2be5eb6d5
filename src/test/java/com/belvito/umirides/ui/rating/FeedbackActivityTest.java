/*
 * Drives the feedback screen under Robolectric. One test picks a face, types text and sends it,
 * then checks the thanks dialog, the entry recorded in the feedback list of the state that control
 * returns, the cleared text box and that Done finishes the screen. The other checks that blank
 * text is refused with nothing recorded, and that the email and call buttons start mail and dial
 * intents. Dialog buttons are found by searching the latest dialog's view tree for their label.
 */
package com.belvito.umirides.ui.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FeedbackActivityTest extends JobTestBase {

    /**
     * Depth-first search of the view tree that returns the first Button whose text matches label,
     * or null when none does. contentEquals compares against any CharSequence, so styled button
     * text matches too.
     */
    private static View button(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pressDone(FeedbackActivity screen) {
        // Looks only in the most recent dialog, so call it while the dialog to dismiss is the
        // latest one shown.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.done)).performClick();
    }

    private static JsonArray feedback() {
        return control("state?customerId=1").getAsJsonObject().getAsJsonArray("feedback");
    }

    @Test
    public void sendsAFaceAndTextAndThanks() {
        signInInOslo("+4791234567");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        screen.findViewById(R.id.imgNeutral).performClick();
        ((EditText) screen.findViewById(R.id.feedbackEditText)).setText("Friendly drivers, but the app is slow");
        screen.findViewById(R.id.buttonFeedback).performClick();

        // Sending completes asynchronously, so the test waits for the thanks dialog before it
        // reads the recorded feedback.
        waitUntil("the thanks", () -> dialogSays(screen.getString(R.string.feedback_thanks)));
        JsonObject sent = feedback().get(0).getAsJsonObject();
        assertEquals("Friendly drivers, but the app is slow", sent.get("Feedback").getAsString());
        // Tapping the neutral face is recorded as rating 2.
        assertEquals(2, sent.get("Rating").getAsInt());
        assertEquals("Android", sent.get("Source").getAsString());
        // A successful send clears the text box.
        assertEquals("", ((EditText) screen.findViewById(R.id.feedbackEditText)).getText().toString());
        pressDone(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyTextIsRefusedAndTheContactButtonsReachTheServiceArea() {
        signInInOslo("+4791234567");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedbackEditText)).setText("  \n ");
        screen.findViewById(R.id.buttonFeedback).performClick();
        assertTrue(dialogSays(screen.getString(R.string.enter_some_txt)));
        pressDone(screen);
        // The refused text never reached the feedback list.
        assertEquals(0, feedback().size());

        screen.findViewById(R.id.btnEmail).performClick();
        // The email button starts a chooser whose EXTRA_INTENT is the SENDTO mail intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@taxi.example", mail.getDataString());

        // a phone app to dial with
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        // Robolectric's package manager starts with no activities, so a dialer is registered with
        // a DIAL filter for tel: URIs before the call button is tapped.
        dial.addDataScheme("tel");
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dial");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        screen.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+4722334455", call.getDataString());
    }
}
