// Stand-in for Stripe's PaymentIntent: a payment's status, payment method and, when the last
// attempt failed, its error (with the message and the payment method tried).
package com.stripe.android.model;

public final class PaymentIntent extends StripeIntent {

    private final Error lastPaymentError;

    public PaymentIntent(Status status, String paymentMethodId, Error lastPaymentError) {
        super(status, paymentMethodId);
        this.lastPaymentError = lastPaymentError;
    }

    public Error getLastPaymentError() { return lastPaymentError; }

    public static final class Error {
        private final String message;
        private final PaymentMethod paymentMethod;

        public Error(String message, PaymentMethod paymentMethod) {
            this.message = message;
            this.paymentMethod = paymentMethod;
        }

        public String getMessage() { return message; }

        public PaymentMethod getPaymentMethod() { return paymentMethod; }
    }
}
