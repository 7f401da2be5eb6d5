// Stand-in for Stripe's PaymentConfiguration: accepts the publishable key the app sets at start
// (the app hands the key to each Stripe client itself). Nothing is sent anywhere.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {

    public static void init(Context context, String publishableKey) {
    }
}
