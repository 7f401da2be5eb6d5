/*
 * Opens the privacy screen from the intent that the side menu's row starts. It checks that the web
 * view loads the backend's privacy page, belongs to the screen itself, and that the accept button
 * is hidden on this path.
 */
package com.belvito.umirides.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.ui.services.ServicesHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PrivacyPolicyActivityTest extends JobTestBase {

    @Test
    public void opensFromTheSideMenuAndLoadsThePolicyPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("no");
        storeConfig();
        signIn("+4791234567");
        ServicesHomeActivity home = Robolectric.buildActivity(ServicesHomeActivity.class).setup().get();
        // Drains intents started while the home screen was built, so the next one read is the menu
        // row's.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the location permission request of the services home screen
        }
        home.findViewById(R.id.menu_privacy).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, open).setup().get();
        WebView page = privacy.findViewById(R.id.webViewPrivacy);
        // The page URL is the test backend's base followed by privacy.
        assertEquals(BACKEND + "privacy", shadowOf(page).getLastLoadedUrl());
        // The page is built on the screen itself, with its theme and locale.
        assertSame(privacy, page.getContext());
        // Opened from the menu, the screen keeps the accept button hidden.
        assertEquals(View.GONE, privacy.findViewById(R.id.btn_accept).getVisibility());
    }
}
