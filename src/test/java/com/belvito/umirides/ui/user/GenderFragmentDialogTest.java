/*
 * Shows the gender question on the home map for a customer with no gender. Confirming with nothing
 * chosen is refused with a toast. Choosing female saves gender 2 both in preferences and on the
 * backend, then closes the question and opens a dialog that explains the choice.
 */
package com.belvito.umirides.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.util.PrefsUtil;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gender question the she-cab row raises on the home map for a customer with no gender. */
public class GenderFragmentDialogTest extends JobTestBase {

    @Test
    public void chosenGenderIsSavedAndExplained() {
        Customer customer = signIn("+4798765432");
        // The customer is stored again with a null gender, so nothing is preset in the dialog.
        customer.setGender(null);
        PrefsUtil.saveCustomerObject(RuntimeEnvironment.getApplication(), customer);
        // The app's process always starts at SplashActivity, which initializes Firebase.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // The dialog is shown on HomeActivity's static fragmentManager, which is read only after
        // this activity is set up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // As CarsAdapter does when the she-cab row is tapped by a customer without a gender.
        GenderFragmentDialog gender = GenderFragmentDialog.Companion.newInstance();
        gender.show(HomeActivity.fragmentManager, null);
        // Runs the show transaction at once so requireView returns the dialog's view.
        HomeActivity.fragmentManager.executePendingTransactions();

        gender.requireView().findViewById(R.id.confirm_gender).performClick();
        assertEquals(home.getString(R.string.choose_gender), ShadowToast.getTextOfLatestToast());

        gender.requireView().findViewById(R.id.gFemale).performClick();
        gender.requireView().findViewById(R.id.confirm_gender).performClick();
        // Female is saved as 2.
        waitUntil("the saved gender", () -> Integer.valueOf(2).equals(PrefsUtil.getCustomerObject(home).getGender()));
        // The backend record of customer 2 must hold the same gender.
        assertEquals(2, control("state?customerId=2").getAsJsonObject().getAsJsonObject("customer").get("Gender").getAsInt());
        // getDialog is null once the dialog fragment is dismissed.
        assertNull(gender.getDialog());
        Dialog explained = ShadowDialog.getLatestDialog();
        assertTrue(explained.isShowing());
        // The explanation's desc text is the female_gender string.
        assertEquals(home.getString(R.string.female_gender), ((TextView) explained.findViewById(R.id.desc)).getText().toString());
    }
}
