// Stand-in for Stripe's PaymentIntentResult: the PaymentIntent a confirmation ended with
// (Stripe.onPaymentResult).
package com.stripe.android;

import com.stripe.android.model.PaymentIntent;

public final class PaymentIntentResult {

    private final PaymentIntent intent;

    public PaymentIntentResult(PaymentIntent intent) {
        this.intent = intent;
    }

    public PaymentIntent getIntent() {
        return intent;
    }
}
