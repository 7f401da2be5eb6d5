/*
 * Robolectric tests for the payment-method screen and the Stripe card form it opens. Each test
 * signs in a customer with the Oslo service area stored, seeds cards through the backend API and
 * opens PaymentActivity. It then checks the card rows, the check marks and the payment preference
 * in PrefsUtil against the cards the control state reports. The helpers lay the card list out at
 * 480 by 800 so view holders exist, and look for the Stripe consent sheet among the screen's
 * fragments. A customer with no recorded consent must see that sheet first.
 */
package com.belvito.umirides.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.fragment.StripePrivacyPolicy;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.util.PrefsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.stripe.android.view.ConfirmIntentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PaymentActivityTest extends JobTestBase {

    private static final String KARI = "+4791234567";

    /** Kari signed in with the Oslo service area (cash, Vipps, card) stored, as the home screen leaves them. */
    private Customer signInKari() {
        return signInInOslo(KARI);
    }

    /** Kari as she is after agreeing to the Stripe terms earlier. */
    private void signInKariWithConsent() {
        // Records the consent through the API, then signs in a second time, once the consent
        // exists.
        signInKari();
        JsonObject consent = new JsonObject();
        consent.addProperty("CustomerId", 1);
        consent.addProperty("ExternalPolicyType", 1);
        consent.addProperty("IsApproved", true);
        api("POST", "Customers/AddPrivacyPolicyConsent", consent);
        signInKari();
    }

    /** A card Kari stored earlier through Stripe (Card/AttachPaymentMethod, as AddStripeCard does). */
    private static void storedCard(String paymentMethodId) {
        JsonObject b = new JsonObject();
        b.addProperty("CustomerId", 1);
        b.addProperty("PaymentMethodId", paymentMethodId);
        // Posts the payment method for customer 1; the tests expect the rows in the order the
        // cards were stored.
        api("POST", "Card/AttachPaymentMethod", b);
    }

    private static JsonArray backendCards() {
        return control("state?customerId=1").getAsJsonObject().getAsJsonArray("cards");
    }

    private static RecyclerView cards(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.cardsRecycler);
        // A RecyclerView makes view holders only when laid out, so the list is measured at exactly
        // 480 wide and at most 800 high, then laid out before rows are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static int rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.cardsRecycler);
        // -1 stands for no adapter yet, so waits such as rows(screen) == 2 cannot match before the
        // list exists; an empty adapter gives 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(Activity screen, int position) {
        // A position with no laid-out row has no holder, and the call fails.
        return cards(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Integer preference() {
        return PrefsUtil.getPaymentPreference(RuntimeEnvironment.getApplication());
    }

    private static Dialog consentSheet(PaymentActivity screen) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Other fragments, and a dialog not yet holding the agree button, are passed over, so
            // the caller keeps polling until the sheet is ready.
            if (f instanceof StripePrivacyPolicy && ((StripePrivacyPolicy) f).getDialog() != null
                    && ((StripePrivacyPolicy) f).getDialog().findViewById(R.id.btnAgree) != null) {
                return ((StripePrivacyPolicy) f).getDialog();
            }
        }
        return null;
    }

    private static void confirmDelete(View row) {
        row.performLongClick();
        // The long press must open an AppCompat AlertDialog, as the cast requires, and its
        // positive button confirms the deletion.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void agreesToTheStripeTermsListsCardsAndSwitchesTheDefault() {
        signInKari();
        storedCard("pm_visa_4242_12_2030_a");
        storedCard("pm_mastercard_5454_12_2030_b");
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();

        // No consent is stored for this customer, so the sheet must appear before anything else.
        waitUntil("the Stripe consent sheet", () -> consentSheet(screen) != null);
        Dialog sheet = consentSheet(screen);
        sheet.findViewById(R.id.btnAgree).performClick();
        waitUntil("the consent to be stored", () -> !sheet.isShowing());
        Customer stored = PrefsUtil.getCustomerObject(RuntimeEnvironment.getApplication());
        // The agreement must be approved both in the stored customer and in the backend record.
        assertEquals(Boolean.TRUE, stored.getPolicyAgreements().get(0).isApproved());
        JsonObject agreement = control("state?customerId=1").getAsJsonObject().getAsJsonObject("customer")
                .getAsJsonArray("PolicyAgreements").get(0).getAsJsonObject();
        assertTrue(agreement.get("IsApproved").getAsBoolean());

        waitUntil("the cards", () -> rows(screen) == 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cashLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vippsLayout).getVisibility());
        // Rows follow the storing order: row 1 is the second card, masked down to its last four
        // digits.
        assertEquals("•••• •••• •••• 5454", text(row(screen, 1), R.id.card_number));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.checkCard).getVisibility());

        row(screen, 1).performClick();
        // Choosing a card sets preference 3 once the change goes through; the check mark then
        // moves to that row and off cash, and the backend marks that card as the default.
        waitUntil("the new default", () -> Integer.valueOf(3).equals(preference()));
        waitUntil("the redrawn list", () -> row(screen, 1).findViewById(R.id.checkCard).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.checkCard).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.checkCash).getVisibility());
        assertTrue(backendCards().get(1).getAsJsonObject().get("IsDefaultCard").getAsBoolean());
        assertFalse(backendCards().get(0).getAsJsonObject().get("IsDefaultCard").getAsBoolean());

        // The Vipps row sets preference 2 with no wait and clears the card's check mark.
        screen.findViewById(R.id.vippsLayout).performClick();
        assertEquals(Integer.valueOf(2), preference());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.checkVipps).getVisibility());
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.checkCard).getVisibility());
    }

    @Test
    public void deletingTheDefaultCardPassesItOnAndTheLastOneFallsBackToCash() {
        signInKariWithConsent();
        storedCard("pm_visa_4242_12_2030_a");
        storedCard("pm_mastercard_5454_12_2030_b");
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        waitUntil("the cards", () -> rows(screen) == 2);

        // Deleting the first card, the default: the remaining card becomes the default, with
        // preference 3.
        confirmDelete(row(screen, 0));
        waitUntil("the remaining card as the default", () -> rows(screen) == 1 && Integer.valueOf(3).equals(preference()));
        assertEquals(1, backendCards().size());
        assertTrue(backendCards().get(0).getAsJsonObject().get("IsDefaultCard").getAsBoolean());
        assertEquals("•••• •••• •••• 5454", text(row(screen, 0), R.id.card_number));
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.checkCard).getVisibility());

        // Deleting the last card falls back to preference 1, hides the card list and checks cash.
        confirmDelete(row(screen, 0));
        waitUntil("cash again", () -> Integer.valueOf(1).equals(preference()));
        assertEquals(0, backendCards().size());
        assertEquals(View.GONE, screen.findViewById(R.id.cardsRecycler).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.checkCash).getVisibility());
    }

    @Test
    public void addsACardThroughStripe() {
        signInKariWithConsent();
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        // Waits until no dialog is showing before add card is tapped.
        waitUntil("the cards call", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.btnAddCard).performClick();
        // The form starts only after a Stripe setup intent is fetched, whose id begins with
        // "seti_", and the payment screen finishes.
        waitUntil("the card form", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddStripeCard.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getStringExtra("intent").startsWith("seti_"));
        assertTrue(screen.isFinishing());

        AddStripeCard add = Robolectric.buildActivity(AddStripeCard.class, form).setup().get();
        // The test fills the widget's first three fields with number, expiry and CVC; a number
        // ending 4445 must show the invalid-card error.
        ViewGroup card = add.findViewById(R.id.cardInputWidget);
        ((EditText) card.getChildAt(0)).setText("5555 5555 5555 4445");
        ((EditText) card.getChildAt(1)).setText("08/30");
        ((EditText) card.getChildAt(2)).setText("123");
        add.findViewById(R.id.btnSaveCard).performClick();
        assertEquals(add.getString(R.string.add_card_invalid), text(add.getWindow().getDecorView(), R.id.cardError));

        ((EditText) card.getChildAt(0)).setText("5555 5555 5555 4444");
        // With the last digit changed to 4444, saving goes on to Stripe's confirmation.
        add.findViewById(R.id.btnSaveCard).performClick();
        waitUntil("Stripe's confirmation", () -> shadowOf(add).peekNextStartedActivityForResult() != null);
        // Stripe's confirmation runs as a ConfirmIntentActivity built from the requested intent,
        // and its result code and data are handed back to the form.
        ShadowActivity.IntentForResult confirm = shadowOf(add).getNextStartedActivityForResult();
        ConfirmIntentActivity stripe = Robolectric.buildActivity(ConfirmIntentActivity.class, confirm.intent).setup().get();
        shadowOf(add).receiveResult(confirm.intent, shadowOf(stripe).getResultCode(), shadowOf(stripe).getResultIntent());

        shadowOf(add).getNextStartedActivity();   // Stripe's confirmation, handled above
        // The form must then start the payment screen again and finish, with the backend holding
        // the confirmed card: brand Master, expiry 8/2030.
        waitUntil("the cards list again", () -> shadowOf(add).peekNextStartedActivity() != null);
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(add.isFinishing());
        assertEquals(1, backendCards().size());
        JsonObject stored = backendCards().get(0).getAsJsonObject();
        assertEquals("Master", stored.get("Brand").getAsString());
        assertEquals(8, stored.get("ExpMonth").getAsInt());
        assertEquals(2030, stored.get("ExpYear").getAsInt());

        // The payment screen rebuilt from that intent must list the new card.
        PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class, back).setup().get();
        waitUntil("the new card", () -> rows(again) == 1);
        assertEquals("•••• •••• •••• 4444", text(row(again, 0), R.id.card_number));
    }
}
