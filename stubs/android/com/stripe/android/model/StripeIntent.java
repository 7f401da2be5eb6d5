// Stand-in for Stripe's StripeIntent: what a PaymentIntent and a SetupIntent share (status and
// payment method), with the intent status values the app reads.
package com.stripe.android.model;

public abstract class StripeIntent {

    public enum Status {
        RequiresPaymentMethod,
        Succeeded,
        RequiresCapture
    }

    private final Status status;
    private final String paymentMethodId;

    StripeIntent(Status status, String paymentMethodId) {
        this.status = status;
        this.paymentMethodId = paymentMethodId;
    }

    public Status getStatus() { return status; }

    public String getPaymentMethodId() { return paymentMethodId; }
}
