// Stand-in for the screen stripe-android shows while it confirms a payment or a card setup
// (started for result by the stand-in Stripe.confirmPayment / confirmSetupIntent). It shows
// nothing: it finishes at once, handing back the outcome it was started with (EXTRA_RESULT) in
// its result Intent, which Stripe.onPaymentResult / onSetupResult read. Needs a manifest entry.
package com.stripe.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ConfirmIntentActivity extends Activity {

    public static final String EXTRA_RESULT = "com.stripe.android.view.ConfirmIntentActivity.RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle outcome = getIntent().getBundleExtra(EXTRA_RESULT);
        if (outcome == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, outcome));
        }
        finish();
    }
}
