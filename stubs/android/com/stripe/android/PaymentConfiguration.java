// Stand-in for Stripe's PaymentConfiguration: holds the publishable key the app sets at start.
// Nothing is sent anywhere.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {

    private static PaymentConfiguration instance;

    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    public static PaymentConfiguration getInstance(Context context) {
        if (instance == null) {
            throw new IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().");
        }
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
