// Stand-in for Stripe's ConfirmPaymentIntentParams: which PaymentIntent (client secret) to
// confirm with which payment method (Stripe.confirmPayment).
package com.stripe.android.model;

/**
 * Holds only a payment method id and client secret; Stripe's class carries more options.
 */
public final class ConfirmPaymentIntentParams {

    private final String paymentMethodId;
    private final String clientSecret;

    private ConfirmPaymentIntentParams(String paymentMethodId, String clientSecret) {
        this.paymentMethodId = paymentMethodId;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret) {
        return new ConfirmPaymentIntentParams(paymentMethodId, clientSecret);
    }

    public String getPaymentMethodId() { return paymentMethodId; }

    public String getClientSecret() { return clientSecret; }
}
