// Stand-in for Stripe's ConfirmSetupIntentParams: which SetupIntent (client secret) to confirm
// with which new card (Stripe.confirmSetupIntent).
package com.stripe.android.model;

/**
 * Holds only a new card and client secret; Stripe's class also takes an existing payment method
 * id.
 */
public final class ConfirmSetupIntentParams {

    private final PaymentMethodCreateParams paymentMethodCreateParams;
    private final String clientSecret;

    private ConfirmSetupIntentParams(PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret) {
        this.paymentMethodCreateParams = paymentMethodCreateParams;
        this.clientSecret = clientSecret;
    }

    public static ConfirmSetupIntentParams create(PaymentMethodCreateParams paymentMethodCreateParams,
                                                  String clientSecret) {
        return new ConfirmSetupIntentParams(paymentMethodCreateParams, clientSecret);
    }

    public PaymentMethodCreateParams getPaymentMethodCreateParams() { return paymentMethodCreateParams; }

    public String getClientSecret() { return clientSecret; }
}
