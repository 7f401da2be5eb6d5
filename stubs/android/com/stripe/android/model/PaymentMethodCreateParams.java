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

    /** "<brand>_<last 4>_<MM>_<YYYY>", the brand read from the number's first digits. */
    public String cardId() {
        String brand = number.startsWith("4") ? "visa"
                : number.matches("5[1-5].*|2(22[1-9]|2[3-9]\\d|[3-6]\\d\\d|7[01]\\d|720).*") ? "mastercard"
                : number.matches("3[47].*") ? "amex" : "unknown";
        return String.format(java.util.Locale.ROOT, "%s_%s_%02d_%d", brand, number.substring(number.length() - 4),
                expiryMonth, expiryYear);
    }
}
