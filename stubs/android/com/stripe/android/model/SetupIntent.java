// Stand-in for Stripe's SetupIntent: a card setup's id, client secret, status and the payment
// method it saved.
package com.stripe.android.model;

public final class SetupIntent implements StripeIntent {

    private final String id;
    private final String clientSecret;
    private final Status status;
    private final String paymentMethodId;

    public SetupIntent(String id, String clientSecret, Status status, String paymentMethodId) {
        this.id = id;
        this.clientSecret = clientSecret;
        this.status = status;
        this.paymentMethodId = paymentMethodId;
    }

    @Override
    public String getId() { return id; }

    @Override
    public String getClientSecret() { return clientSecret; }

    @Override
    public Status getStatus() { return status; }

    @Override
    public String getPaymentMethodId() { return paymentMethodId; }

    @Override
    public String toString() {
        return "SetupIntent{" + id + ", " + status + ", " + paymentMethodId + "}";
    }
}
