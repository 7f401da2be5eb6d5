// Stand-in for Stripe's PaymentIntent: a payment's id, client secret, status, payment method and,
// when the last attempt failed, its error (with the message and the payment method tried).
package com.stripe.android.model;

public final class PaymentIntent implements StripeIntent {

    private final String id;
    private final String clientSecret;
    private final Status status;
    private final String paymentMethodId;
    private final Error lastPaymentError;

    public PaymentIntent(String id, String clientSecret, Status status, String paymentMethodId,
                         Error lastPaymentError) {
        this.id = id;
        this.clientSecret = clientSecret;
        this.status = status;
        this.paymentMethodId = paymentMethodId;
        this.lastPaymentError = lastPaymentError;
    }

    @Override
    public String getId() { return id; }

    @Override
    public String getClientSecret() { return clientSecret; }

    @Override
    public Status getStatus() { return status; }

    @Override
    public String getPaymentMethodId() { return paymentMethodId; }

    public Error getLastPaymentError() { return lastPaymentError; }

    @Override
    public String toString() {
        return "PaymentIntent{" + id + ", " + status + (lastPaymentError != null ? ", " + lastPaymentError : "") + "}";
    }

    public static final class Error {
        private final String code;
        private final String message;
        private final PaymentMethod paymentMethod;

        public Error(String code, String message, PaymentMethod paymentMethod) {
            this.code = code;
            this.message = message;
            this.paymentMethod = paymentMethod;
        }

        public String getCode() { return code; }

        public String getMessage() { return message; }

        public PaymentMethod getPaymentMethod() { return paymentMethod; }

        @Override
        public String toString() {
            return "Error{" + code + ": " + message + ", " + paymentMethod + "}";
        }
    }
}
