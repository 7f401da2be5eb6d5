// Stand-in for Stripe's SetupIntent: a card setup's status and the payment method it saved.
package com.stripe.android.model;

public final class SetupIntent extends StripeIntent {

    public SetupIntent(Status status, String paymentMethodId) {
        super(status, paymentMethodId);
    }
}
