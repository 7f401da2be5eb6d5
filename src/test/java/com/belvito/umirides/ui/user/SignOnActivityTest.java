/*
 * Walks the sign-on screen from number to code. A national number is typed, the terms are ticked
 * and send is tapped; a dialog then shows the number with the country prefix, and yes leads to the
 * code step. The code is read back from the backend through control and typed in. The started
 * activity shows the route taken: details for a new number, services home for a known customer,
 * splash for a customer whose language differs. Other tests cover a blocked number, a short
 * number, wrong codes, resending after the countdown, country from locale, and a code filled in
 * from an SMS broadcast.
 */
package com.belvito.umirides.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.AuthorizationModel;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.util.PrefsUtil;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import com.google.firebase.FirebaseApp;
import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SignOnActivityTest extends JobTestBase {

    @Before
    public void deviceInNorway() {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("no");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The app's process always starts at SplashActivity, which initializes Firebase.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    private static String code(String phone) {
        // The code the backend holds for this full international number.
        return control("code?phone=" + phone).getAsJsonObject().get("code").getAsString();
    }

    /** Types the national number, ticks the terms, taps send and answers yes in the confirmation. */
    private SignOnActivity sendNumber(String nationalNumber) {
        SignOnActivity signOn = Robolectric.buildActivity(SignOnActivity.class).setup().get();
        ((EditText) signOn.findViewById(R.id.etPhoneNumber)).setText(nationalNumber);
        ((CheckBox) signOn.findViewById(R.id.checkTerms)).setChecked(true);
        signOn.findViewById(R.id.send_code_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The SIM country set before each test is why +47 is prepended.
        assertEquals("+47" + nationalNumber, ((TextView) confirm.findViewById(R.id.tv_dialog_number)).getText().toString());
        confirm.findViewById(R.id.btn_yes).performClick();
        return signOn;
    }

    private static void waitForCodeStep(SignOnActivity signOn) {
        // The code entry becomes visible only after the backend has accepted the number.
        waitUntil("the code step", () -> signOn.findViewById(R.id.lv_confirmation_code).getVisibility() == View.VISIBLE);
    }

    private static void submitCode(SignOnActivity signOn, String code) {
        ((EditText) signOn.findViewById(R.id.tv_confirmation)).setText(code);
        signOn.findViewById(R.id.send_code_btn).performClick();
    }

    private static String nextScreen(SignOnActivity signOn) {
        waitUntil("the next screen", () -> shadowOf(signOn).peekNextStartedActivity() != null);
        // Consumes the recorded intent and returns its class name.
        return shadowOf(signOn).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newNumberIsVerifiedAndGoesOnToTheDetails() {
        SignOnActivity signOn = sendNumber("41234567");
        waitForCodeStep(signOn);
        // At the code step the send button reads done and submits the code.
        assertEquals(signOn.getString(R.string.done), ((TextView) signOn.findViewById(R.id.send_code_btn)).getText().toString());

        submitCode(signOn, code("+4741234567"));

        assertEquals(SignOnVerificationActivity.class.getName(), nextScreen(signOn));
        Customer stored = PrefsUtil.getCustomerObject(signOn);
        // A new number becomes customer 4, after the three the backend starts with.
        assertEquals(4, stored.getId());
        AuthorizationModel tokens = PrefsUtil.getAuthorizationObject(signOn);
        assertNotNull(tokens.getAuthorization());
        // The stored token must equal the first token the backend holds for the new customer.
        assertEquals(control("state?customerId=4").getAsJsonObject().getAsJsonArray("tokens").get(0)
                .getAsJsonObject().get("Authorization").getAsString(), tokens.getAuthorization());
    }

    @Test
    public void knownCustomerIsVerifiedStraightIntoTheHomeScreen() {
        SignOnActivity signOn = sendNumber("91234567");
        waitForCodeStep(signOn);
        submitCode(signOn, code("+4791234567"));

        assertEquals(ServicesHomeActivity.class.getName(), nextScreen(signOn));
        assertEquals("Kari Nordmann", PrefsUtil.getCustomerObject(signOn).getName());
        // The active flag is set for a known customer.
        assertTrue(PrefsUtil.getActive(signOn));
    }

    @Test
    public void knownCustomerWithAnotherLanguageRestartsInIt() {
        SignOnActivity signOn = sendNumber("98765432");
        waitForCodeStep(signOn);
        submitCode(signOn, code("+4798765432"));

        assertEquals(SplashActivity.class.getName(), nextScreen(signOn));
        // This customer's language is stored as 2, and the restarted splash reads current_language
        // in that language.
        assertEquals(2, (int) PrefsUtil.getLanguage(signOn));
        assertTrue(PrefsUtil.getActive(signOn));
        SplashActivity restarted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Norsk", restarted.getString(R.string.current_language));
    }

    @Test
    public void blockedCustomerIsToldSoAndGetsNoCodeStep() {
        SignOnActivity signOn = sendNumber("40000000");
        // The blocked notice has no btn_yes, which tells it apart from the number confirmation
        // shown before it.
        waitUntil("the blocked notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) == null);
        // The notice is searched through its window's decor view with SplashActivityTest helpers,
        // then closed by tapping the text done.
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(SplashActivityTest.shownTexts(content).contains(signOn.getString(R.string.blocked)));
        assertEquals(View.GONE, signOn.findViewById(R.id.lv_confirmation_code).getVisibility());
        SplashActivityTest.clickText(content, signOn.getString(R.string.done));
    }

    @Test
    public void shortNumberIsRefusedBeforeAnyCall() {
        SignOnActivity signOn = Robolectric.buildActivity(SignOnActivity.class).setup().get();
        ((EditText) signOn.findViewById(R.id.etPhoneNumber)).setText("4123");
        ((CheckBox) signOn.findViewById(R.id.checkTerms)).setChecked(true);
        signOn.findViewById(R.id.send_code_btn).performClick();
        // Four digits are refused with a toast.
        assertEquals(signOn.getString(R.string.enter_valid_no), ShadowToast.getTextOfLatestToast());
        // The backend still holds its three customers, so no number was added.
        assertEquals(3, control("state").getAsJsonObject().getAsJsonArray("customers").size());
    }

    @Test
    public void emptyAndWrongCodesAreRefused() {
        SignOnActivity signOn = sendNumber("91234567");
        waitForCodeStep(signOn);

        submitCode(signOn, "");
        assertEquals(signOn.getString(R.string.enter_verification_code), ShadowToast.getTextOfLatestToast());

        String right = code("+4791234567");
        // Picks a code that surely differs from the right one.
        submitCode(signOn, right.equals("1111") ? "2222" : "1111");
        waitUntil("the invalid code notice", () -> signOn.getString(R.string.invalid_code).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the screen open and starts nothing.
        assertTrue(!signOn.isFinishing());
        assertEquals(null, shadowOf(signOn).peekNextStartedActivity());
    }

    @Test
    public void resendAfterTheCountdownSendsANewCode() {
        SignOnActivity signOn = sendNumber("91234567");
        waitForCodeStep(signOn);
        String first = code("+4791234567");
        // Resend is not clickable while the countdown runs.
        assertTrue(!signOn.findViewById(R.id.tvResend).isClickable());

        // Advancing the main looper 61 seconds runs the countdown to its end, after which resend
        // becomes clickable.
        shadowOf(signOn.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(signOn.findViewById(R.id.tvResend).isClickable());
        signOn.findViewById(R.id.tvResend).performClick();

        // Resending makes the backend issue a code different from the first.
        waitUntil("a new code", () -> !code("+4791234567").equals(first));
    }

    @Test
    public void aCdmaPhoneWithoutASimCountryTakesTheCountryOfItsLocale() {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("");
        // No SIM country and a CDMA phone leave only the locale, and Robolectric's default locale
        // is en-US.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        SignOnActivity signOn = Robolectric.buildActivity(SignOnActivity.class).setup().get();
        assertEquals("US", ((CountryCodePicker) signOn.findViewById(R.id.cpp)).getSelectedCountryNameCode());
    }

    @Test
    public void codeReadFromTheSmsIsFilledIn() {
        SignOnActivity signOn = sendNumber("91234567");
        waitForCodeStep(signOn);
        String code = code("+4791234567");

        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // The message holds the code after a text prefix, followed by a second line; only the code
        // must end up in the field.
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is " + code + "\nFA+9qCX9VSu");
        signOn.sendBroadcast(sms);
        // The broadcast is delivered to the screen's receiver when the main looper is idled.
        shadowOf(signOn.getMainLooper()).idle();

        assertEquals(code, ((EditText) signOn.findViewById(R.id.tv_confirmation)).getText().toString());
    }
}
