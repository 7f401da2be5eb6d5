/*
 * Checks the voice recording screen for a signed-in customer who has the microphone permission.
 * Record, then stop with a sample file in the cache, and the sample goes to the backend; the
 * screen then finishes and both the backend record and the locally stored customer are marked
 * voice verified. Stop with no file leaves the empty-status text on screen and the backend flag
 * false.
 */
package com.belvito.umirides.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class VoiceRecordingActivityTest extends JobTestBase {

    private VoiceRecordingActivity open(String phone) {
        signIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The screen is opened with navigateFrom set to 0.
        return Robolectric.buildActivity(VoiceRecordingActivity.class, new Intent().putExtra("navigateFrom", 0)).setup().get();
    }

    private static boolean voiceVerified(String customerId) {
        // Reads IsVoiceVerified from the backend's customer record for the given id.
        return control("state?customerId=" + customerId).getAsJsonObject().getAsJsonObject("customer").get("IsVoiceVerified").getAsBoolean();
    }

    @Test
    public void aRecordedSampleIsCheckedAndTheCustomerStoredAsVoiceVerified() throws Exception {
        VoiceRecordingActivity screen = open("+4798765432");
        screen.findViewById(R.id.btnRecord).performClick();
        // Robolectric's recorder writes no audio: the sample the microphone would give.
        Files.write(new File(screen.getCacheDir(), "voice_sample.m4a").toPath(), new byte[2048]);
        screen.findViewById(R.id.btnStop).performClick();

        waitUntil("the screen to go back", screen::isFinishing);
        // Customer 2 is the backend record these tests check for the number signed in above.
        assertTrue(voiceVerified("2"));
        assertTrue(PrefsUtil.getCustomerObject(screen).isVoiceVerified());
    }

    @Test
    public void nothingRecordedSendsNothing() {
        VoiceRecordingActivity screen = open("+4798765432");
        screen.findViewById(R.id.btnRecord).performClick();
        screen.findViewById(R.id.btnStop).performClick();

        // With no sample file, the status view shows the voice_status_empty string.
        assertEquals(screen.getString(R.string.voice_status_empty), ((TextView) screen.findViewById(R.id.tvVoiceStatus)).getText().toString());
        assertFalse(voiceVerified("2"));
    }
}
