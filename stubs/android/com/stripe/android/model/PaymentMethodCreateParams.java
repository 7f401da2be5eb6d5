// Stand-in for Stripe's PaymentMethodCreateParams: a card entered in CardInputWidget, already
// checked there (number, expiry, CVC), to be saved by a card setup.
package com.stripe.android.model;

public final class PaymentMethodCreateParams {

    private final String number;
    private final int expiryMonth;
    private final int expiryYear;
    private final String cvc;

    private PaymentMethodCreateParams(String number, int expiryMonth, int expiryYear, String cvc) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc;
    }

    /** Made by CardInputWidget.getPaymentMethodCreateParams for a valid card. */
    public static PaymentMethodCreateParams createCard(String number, int expiryMonth, int expiryYear, String cvc) {
        return new PaymentMethodCreateParams(number, expiryMonth, expiryYear, cvc);
    }

    @Override
    public String toString() {
        return "PaymentMethodCreateParams{card ..." + number.substring(number.length() - 4)
                + ", " + expiryMonth + "/" + expiryYear + "}";
    }
}
