/*
 * Checks the preferences screen. Its switches start from the customer's stored notification
 * choices, and a toggle is saved to the backend and confirmed by a toast. Choosing a language in
 * the spinner updates the backend and the local preference, then restarts the app through the
 * splash screen in that language. openPreferences waits for loading to finish, lets pending work
 * run and drains started activities. chooseLanguage selects by id in a two-entry spinner and
 * builds the splash screen from the restart intent.
 */
package com.belvito.umirides.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.Country;
import com.belvito.umirides.ui.user.SplashActivity;
import com.belvito.umirides.util.PrefsUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PermissionsActivityTest extends JobTestBase {

    private static PermissionsActivity openPreferences() {
        PermissionsActivity preferences = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Loading counts as over once the progress container is anything but visible.
        waitUntil("the stored preferences", () -> preferences.findViewById(R.id.progressContainer).getVisibility() != android.view.View.VISIBLE);
        // A further 100 ms of main-looper time lets work posted after loading run before the
        // switches are read.
        shadowOf(preferences.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drains intents started while the screen was built, so the restart intent is the next one
        // read.
        while (shadowOf(preferences).getNextStartedActivity() != null) {
            // screens started before this one
        }
        return preferences;
    }

    private static boolean checked(PermissionsActivity preferences, int id) {
        return ((CompoundButton) preferences.findViewById(id)).isChecked();
    }

    @Test
    public void showsTheStoredChoicesAndSavesEachToggle() {
        signIn("+4791234567");
        PermissionsActivity preferences = openPreferences();
        // SMS starts on, so the click turns it off.
        assertTrue(checked(preferences, R.id.sms_switch));

        preferences.findViewById(R.id.sms_switch).performClick();
        waitUntil("the saved preference", () -> preferences.getString(R.string.pref_updated).equals(ShadowToast.getTextOfLatestToast()));
        // Only IsSMS changes on the backend; IsEmail stays on.
        JsonObject stored = control("state?customerId=1").getAsJsonObject().getAsJsonObject("notificationPreferences");
        assertFalse(stored.get("IsSMS").getAsBoolean());
        assertTrue(stored.get("IsEmail").getAsBoolean());

        PermissionsActivity reopened = openPreferences();
        // The reopened screen fills its switches from the backend after loading, so the test waits
        // for the SMS switch rather than reading it at once.
        waitUntil("the switches from the backend", () -> !checked(reopened, R.id.sms_switch));
        assertTrue(checked(reopened, R.id.email_switch));
        assertTrue(checked(reopened, R.id.notification_switch));
    }

    /** Picks the language with this id in the spinner and returns the screen the app restarts into. */
    private static SplashActivity chooseLanguage(PermissionsActivity preferences, int languageId) {
        Spinner spinner = preferences.findViewById(R.id.select_language);
        // This assumes two entries: position 0 if the first item has the id, otherwise 1. For
        // example, a first item with id 1 and languageId 2 give position 1.
        int position = ((Country) spinner.getAdapter().getItem(0)).getId() == languageId ? 0 : 1;
        // The expected toast text is read before the choice, while the screen still uses the old
        // language.
        String updated = preferences.getString(R.string.language_updated);
        spinner.setSelection(position);
        waitUntil("the restart", () -> shadowOf(preferences).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast(updated));
        Intent restart = shadowOf(preferences).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The splash screen built from the restart intent shows which language the app now runs
        // in.
        return Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
    }

    @Test
    public void changingTheLanguageRestartsTheAppInThatLanguage() {
        signIn("+4791234567");
        PermissionsActivity preferences = openPreferences();
        // The app starts in English.
        assertEquals("English", preferences.getString(R.string.current_language));

        SplashActivity norwegian = chooseLanguage(preferences, 2);
        assertEquals(2, control("state?customerId=1").getAsJsonObject().getAsJsonObject("customer").get("Language").getAsInt());
        assertEquals(2, (int) PrefsUtil.getLanguage(norwegian));
        assertEquals("Norsk", norwegian.getString(R.string.current_language));

        PermissionsActivity again = openPreferences();
        // The reopened spinner shows the saved language as its selection.
        assertEquals(2, ((Country) ((Spinner) again.findViewById(R.id.select_language)).getSelectedItem()).getId());
        SplashActivity english = chooseLanguage(again, 1);
        assertEquals(1, control("state?customerId=1").getAsJsonObject().getAsJsonObject("customer").get("Language").getAsInt());
        assertEquals("English", english.getString(R.string.current_language));
    }
}
