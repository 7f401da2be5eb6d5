package com.belvito.umirides.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.ui.services.ServicesHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends JobTestBase {

    private String routeFrom(SplashActivity splash) {
        waitUntil("the splash screen to route", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void newUserLandsOnSignOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(SignOnActivity.class.getName(), routeFrom(splash));
    }

    @Test
    public void returningCustomerRefreshesTokenAndReachesServicesHome() {
        signIn("+4791234567");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ServicesHomeActivity.class.getName(), routeFrom(splash));
    }
}
