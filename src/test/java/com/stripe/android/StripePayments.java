package com.stripe.android;

/** Test code only: makes the Stripe stand-in's confirmed payments end paid (true) or unpaid (false, its default). */
public final class StripePayments {
    public static void succeed(boolean paid) {
        Stripe.paymentsSucceed = paid;
    }
}
