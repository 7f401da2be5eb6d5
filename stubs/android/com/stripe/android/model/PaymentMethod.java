// Stand-in for Stripe's PaymentMethod: a payment method (card) known by its "pm_..." id.
package com.stripe.android.model;

public final class PaymentMethod {

    public final String id;

    public PaymentMethod(String id) {
        this.id = id;
    }
}
