/*
 * Publishes the running Application through the static application field and initializes Stripe
 * payments with the key from DeviceUtils at startup. On termination it stops the SignalR service
 * and clears that field.
 */
package com.belvito.umirides;

import android.app.Application;

import com.belvito.umirides.util.DeviceUtils;
import com.belvito.umirides.util.ServiceUtil;
import com.stripe.android.PaymentConfiguration;

public class TaxiApplication extends Application {
    public static TaxiApplication application;
    @Override
    public void onCreate() {
        super.onCreate();

        application=this;
        PaymentConfiguration.init(
                this,
                DeviceUtils.INSTANCE.getStripeKey()
        );

    }

    @Override
    public void onTerminate() {
        ServiceUtil.INSTANCE.stopSignalRService(this);
        super.onTerminate();
        application=null;
    }
}
