// Stand-in for Stripe's ApiResultCallback: receives the outcome of a stand-in Stripe call
// (Stripe.onPaymentResult, Stripe.onSetupResult).
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
