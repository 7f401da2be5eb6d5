// Stand-in for Stripe's StripeIntent: what a PaymentIntent and a SetupIntent share, with the
// intent status values.
package com.stripe.android.model;

public interface StripeIntent {

    enum Status {
        Canceled,
        Processing,
        RequiresAction,
        RequiresConfirmation,
        RequiresPaymentMethod,
        Succeeded,
        RequiresCapture
    }

    String getId();

    String getClientSecret();

    Status getStatus();

    String getPaymentMethodId();
}
