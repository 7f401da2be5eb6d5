/*
 * Checks the profile screen against the backend's record of customer 1. One test checks the shown
 * details and a save of edited name and email. Others cover a cropped photo upload, a blank email
 * refused before any call, an expired token renewed, and a refused refresh that signs out. After
 * each action the backend state is read through control and compared with the screen. One token
 * test uses the wallet screen to check that both of its requests get through after expiry.
 */
package com.belvito.umirides.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.AuthorizationModel;
import com.belvito.umirides.ui.wallet.WalletActivity;
import com.belvito.umirides.ui.wallet.WalletActivityTest;
import com.belvito.umirides.util.PrefsUtil;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends JobTestBase {

    private static JsonObject kari() {
        // Read afresh on each call, so it reflects edits the screen has sent.
        return control("state?customerId=1").getAsJsonObject().getAsJsonObject("customer");
    }

    private static ProfileActivity openProfile() {
        // Each call builds a new activity.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        return profile;
    }

    private static void waitForDetails(ProfileActivity profile, String name) {
        // The name alone is not enough; the screen counts as loaded only when the progress
        // container is no longer visible.
        waitUntil("the profile of " + name, () -> name.equals(text(profile, R.id.tvUserName))
                && profile.findViewById(R.id.progressContainer).getVisibility() != View.VISIBLE);
    }

    private static TextView editButton(ProfileActivity profile) {
        // The edit button is found in the view getCView returns. One press opens editing, the next
        // press saves, and afterwards the button reads edit again.
        return profile.getCView().findViewById(R.id.tv_edit);
    }

    @Test
    public void showsTheCustomerAndSavesEdits() {
        signIn("+4791234567");
        ProfileActivity profile = openProfile();
        waitForDetails(profile, "Kari Nordmann");
        assertEquals("+4791234567", text(profile, R.id.tvUserPhone));
        assertEquals("kari@example.com", text(profile, R.id.tvEmail));
        assertEquals("FEMALE", text(profile, R.id.tvGender));

        editButton(profile).performClick();
        // In edit mode the edit fields show and the radioGroup is hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.editLayout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.radioGroup).getVisibility());
        ((EditText) profile.findViewById(R.id.etuserName)).setText("Kari Hansen");
        ((EditText) profile.findViewById(R.id.etUserEmail)).setText("kari.hansen@example.com");
        // The second press sends the edited name and email.
        editButton(profile).performClick();

        waitForDetails(profile, "Kari Hansen");
        assertEquals("kari.hansen@example.com", text(profile, R.id.tvEmail));
        assertEquals(profile.getString(R.string.edit), editButton(profile).getText().toString());
        assertEquals("Kari Hansen", kari().get("Name").getAsString());
        assertEquals("kari.hansen@example.com", kari().get("EmailAddress").getAsString());
        // The edit leaves gender at 2.
        assertEquals(2, kari().get("Gender").getAsInt());
    }

    @Test
    public void newPhotoIsUploadedAndShown() throws Exception {
        signIn("+4791234567");
        // The photo test stores the config before the screen opens; the other profile tests don't.
        storeConfig();
        // Camera and storage permissions are granted so the image tap starts the cropper instead
        // of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = openProfile();
        waitForDetails(profile, "Kari Nordmann");
        editButton(profile).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.editImage).getVisibility());

        profile.findViewById(R.id.editImage).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // cropPicture runs the crop activity on a generated picture and returns its result, which
        // is handed to the profile as RESULT_OK.
        Intent cropResult = SignOnVerificationActivityTest.cropPicture(crop.intent);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, cropResult);

        waitUntil("the upload message", () -> "Profile picture uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // The backend stores the image under a path starting with customer 1's prefix.
        assertTrue(kari().get("UserImg").getAsString().startsWith("uploads/customer_1_"));
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnyCall() {
        signIn("+4791234567");
        ProfileActivity profile = openProfile();
        waitForDetails(profile, "Kari Nordmann");
        editButton(profile).performClick();
        ((EditText) profile.findViewById(R.id.etUserEmail)).setText("  ");
        // The email holds only spaces, so it must be trimmed to count as empty; the refusal comes
        // as a toast.
        editButton(profile).performClick();
        assertEquals(profile.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        // The backend still has the old email, showing no update was sent.
        assertEquals("kari@example.com", kari().get("EmailAddress").getAsString());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated() {
        signIn("+4791234567");
        String old = PrefsUtil.getAuthorizationObject(RuntimeEnvironment.getApplication()).getAuthorization();
        // The backend marks customer 1's token expired while the stored token stays the old one.
        control("expireToken?customerId=1");

        ProfileActivity profile = openProfile();
        waitForDetails(profile, "Kari Nordmann");
        String renewed = PrefsUtil.getAuthorizationObject(profile).getAuthorization();
        assertNotEquals(old, renewed);
        // The stored access token has changed, and the backend state for customer 1 contains the
        // new one.
        assertTrue(control("state?customerId=1").toString().contains(renewed));
    }

    @Test
    public void bothRequestsOfAScreenSurviveAnExpiredToken() {
        signInInOslo("+4791234567");
        control("wallet?customerId=1&amount=75&name=Top-up");
        control("expireToken?customerId=1");

        // The wallet screen asks for both balance and history; both must come through with the
        // expired token, showing NOK 75.0 and one row.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        waitUntil("the balance and the history", () -> text(wallet, R.id.walletAmount).equals("NOK 75.0")
                && WalletActivityTest.rows(wallet) == 1);
    }

    @Test
    public void refusedRefreshLogsOut() {
        signIn("+4791234567");
        // Tokens the backend doesn't know replace the real ones, so the refresh is refused.
        AuthorizationModel stale = new AuthorizationModel();
        stale.setAuthorization("stale-access");
        stale.setRefreshToken("stale-refresh");
        stale.setTokenId("stale-id");
        PrefsUtil.saveAuthorizationObject(RuntimeEnvironment.getApplication(), stale);

        ProfileActivity profile = openProfile();
        waitUntil("the splash screen", () -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // A refused refresh leads to SplashActivity and clears both the stored customer and the
        // tokens.
        assertNull(PrefsUtil.getCustomerObject(profile));
        assertNull(PrefsUtil.getAuthorizationObject(profile));
    }
}
