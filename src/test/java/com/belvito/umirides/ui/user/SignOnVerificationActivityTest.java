/*
 * Checks the details screen a new number reaches after sign-on. Before each test the number is
 * posted to the backend's add-mobile-number API, the config and tokens are stored and the active
 * flag is cleared. The tests fill in name, email and gender. A photo with valid details leads home
 * and saves everything, while a malformed email is refused locally. A woman outside the config's
 * countries goes on to voice recording. cropPicture, shared with the profile tests, drives the
 * crop library's activity to its result.
 */
package com.belvito.umirides.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.util.PrefsUtil;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SignOnVerificationActivityTest extends JobTestBase {

    /**
     * The number registered before each test and used to look up its backend record.
     */
    private static final String NEW_PHONE = "+4741234567";

    /** What the sign-on steps leave behind for a new number: the config, the new customer without a name, its tokens. */
    @Before
    public void newCustomerSignedOn() throws Exception {
        // A plain HTTP POST sent outside the app with a JSON body; anything but 200 fails the
        // setup.
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "api/Customers/AddMobileNumber").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"MobileNumber\":\"" + NEW_PHONE + "\",\"Source\":\"Android\",\"Language\":\"en\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        storeConfig();
        signIn(NEW_PHONE);
        // Passing false clears the active flag; the photo test expects it set again at the end.
        PrefsUtil.isActive(RuntimeEnvironment.getApplication(), false);
    }

    private static JsonObject customer() {
        // Looked up by phone, since the backend assigns the id.
        return control("state?phone=" + NEW_PHONE).getAsJsonObject().getAsJsonObject("customer");
    }

    private static void fill(Activity details, String name, String email) {
        ((EditText) details.findViewById(R.id.etuserName)).setText(name);
        ((EditText) details.findViewById(R.id.etUserEmail)).setText(email);
    }

    @Test
    public void detailsWithAPhotoAreSavedAndLeadHome() throws Exception {
        SignOnVerificationActivity details = Robolectric.buildActivity(SignOnVerificationActivity.class).setup().get();
        // Permissions are granted after setup, before the image tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        details.findViewById(R.id.addImage).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        Intent cropResult = cropPicture(crop.intent);
        shadowOf(details).receiveResult(crop.intent, Activity.RESULT_OK, cropResult);
        // UserImg stops being JSON null once the upload is saved.
        waitUntil("the uploaded photo", () -> !customer().get("UserImg").isJsonNull());

        // Drains every intent the screen has started so far, so the next one read is the screen
        // after confirm.
        while (shadowOf(details).getNextStartedActivity() != null) {
            // the cropper and its picture pick
        }
        fill(details, "Nora Berg", "nora@example.com");
        details.findViewById(R.id.btnMale).performClick();
        details.findViewById(R.id.confirm_btn).performClick();

        waitUntil("the home screen", () -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(ServicesHomeActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        JsonObject saved = customer();
        assertEquals("Nora Berg", saved.get("Name").getAsString());
        assertEquals("nora@example.com", saved.get("EmailAddress").getAsString());
        // Male is saved as 1.
        assertEquals(1, saved.get("Gender").getAsInt());
        assertEquals("Nora Berg", PrefsUtil.getCustomerObject(details).getName());
        // Saving the details sets the active flag again.
        assertTrue(PrefsUtil.getActive(details));
    }

    @Test
    public void malformedEmailIsRefusedBeforeAnyCall() {
        SignOnVerificationActivity details = Robolectric.buildActivity(SignOnVerificationActivity.class).setup().get();
        // An email with no domain is refused with a toast, and the backend name stays null.
        fill(details, "Nora Berg", "nora@");
        details.findViewById(R.id.btnFemale).performClick();
        details.findViewById(R.id.confirm_btn).performClick();
        assertEquals(details.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertTrue(customer().get("Name").isJsonNull());
    }

    @Test
    public void aWomanOutsideTheConfiguredCountriesGoesOnToVoiceVerification() {
        // No service area stored, and the device (no SIM, locale en-US) is in none of the config's countries (Norway).
        SignOnVerificationActivity details = Robolectric.buildActivity(SignOnVerificationActivity.class).setup().get();
        fill(details, "Nora Berg", "nora@example.com");
        details.findViewById(R.id.btnFemale).performClick();
        details.findViewById(R.id.confirm_btn).performClick();

        waitUntil("the next screen", () -> shadowOf(details).peekNextStartedActivity() != null);
        // VoiceRecordingActivity opens instead of the services home.
        assertEquals(VoiceRecordingActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the cropper stand-in on a picked picture and returns the result it hands back. */
    static Intent cropPicture(Intent cropIntent) throws Exception {
        // Writes a 40 by 30 PNG of a single colour to the cache dir to serve as the picked
        // picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop activity is built with the intent the screen started, and it first starts a
        // picture picker for a result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        // Answering the picker with the file URI lets the crop activity finish; the caller then
        // hands its result intent to its own screen.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertNotNull(shadowOf(cropper).getResultIntent());
        return shadowOf(cropper).getResultIntent();
    }
}
