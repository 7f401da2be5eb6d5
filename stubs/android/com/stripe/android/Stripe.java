// Stand-in for Stripe's Stripe client (stripe-android is not used here). It never touches a
// network.
//
// Payments answer unpaid: a confirmed PaymentIntent ends RequiresPaymentMethod with a last payment
// error message, unless code among the tests has set the package-private paymentsSucceed (only
// src/test has a class in this package that sets it), in which case it ends Succeeded. Card setup
// (confirmSetupIntent) always succeeds, as a valid card would (CardInputWidget gives no params for
// an invalid card), with a new payment method id that carries the card for the booking backend:
// "pm_<brand>_<last 4>_<MM>_<YYYY>_<random>" (PaymentMethodCreateParams.cardId).
//
// Results come back as in the real flow, through onActivityResult of the calling activity:
// confirmPayment / confirmSetupIntent start com.stripe.android.view.ConfirmIntentActivity for
// result (request codes PAYMENT_REQUEST_CODE 50000 / SETUP_REQUEST_CODE 50001); it finishes at
// once with the outcome in its result Intent, which onPaymentResult / onSetupResult read and hand
// to the callback from the main looper.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.ConfirmIntentActivity;

import java.security.SecureRandom;

public class Stripe {

    public static final int PAYMENT_REQUEST_CODE = 50000;
    public static final int SETUP_REQUEST_CODE = 50001;

    static final String UNPAID_MESSAGE =
            "The payment could not be completed. Please use another payment method.";
    static final String NEEDS_CONFIRMATION_MESSAGE = "The payment needs to be confirmed.";

    private static final String KIND = "kind";
    private static final String STATUS = "status";
    private static final String PAYMENT_METHOD_ID = "payment_method_id";
    private static final String ERROR_MESSAGE = "error_message";

    /** True makes confirmed payments end Succeeded instead of unpaid; set only by test code. */
    static volatile boolean paymentsSucceed;

    public Stripe(Context context, String publishableKey) {
        if (publishableKey == null) {
            throw new IllegalArgumentException("Invalid Publishable Key");
        }
    }

    /**
     * The PaymentIntent behind a client secret, as left by the backend's first (off-session)
     * attempt: it needs a payment method, and its last payment error names the card tried.
     */
    public PaymentIntent retrievePaymentIntentSynchronous(String clientSecret) {
        requireSecret(clientSecret);
        return new PaymentIntent(StripeIntent.Status.RequiresPaymentMethod, null,
                new PaymentIntent.Error(NEEDS_CONFIRMATION_MESSAGE, new PaymentMethod(paymentMethodIdFor(clientSecret))));
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams confirmPaymentIntentParams) {
        String secret = confirmPaymentIntentParams.getClientSecret();
        requireSecret(secret);
        Bundle outcome = new Bundle();
        outcome.putString(KIND, "payment");
        outcome.putString(PAYMENT_METHOD_ID, confirmPaymentIntentParams.getPaymentMethodId());
        if (paymentsSucceed) {
            outcome.putString(STATUS, StripeIntent.Status.Succeeded.name());
        } else {
            outcome.putString(STATUS, StripeIntent.Status.RequiresPaymentMethod.name());
            outcome.putString(ERROR_MESSAGE, UNPAID_MESSAGE);
        }
        startForResult(activity, outcome, PAYMENT_REQUEST_CODE);
    }

    public void confirmSetupIntent(Activity activity, ConfirmSetupIntentParams confirmSetupIntentParams) {
        String secret = confirmSetupIntentParams.getClientSecret();
        requireSecret(secret);
        PaymentMethodCreateParams card = confirmSetupIntentParams.getPaymentMethodCreateParams();
        if (card == null) {
            throw new IllegalArgumentException("no payment method to set up");
        }
        Bundle outcome = new Bundle();
        outcome.putString(KIND, "setup");
        outcome.putString(PAYMENT_METHOD_ID, "pm_" + card.cardId() + "_" + randomPart());
        outcome.putString(STATUS, StripeIntent.Status.Succeeded.name());
        startForResult(activity, outcome, SETUP_REQUEST_CODE);
    }

    /** Returns false when the result is not a payment confirmation's. */
    public boolean onPaymentResult(int requestCode, Intent data,
                                   final ApiResultCallback<PaymentIntentResult> callback) {
        final Bundle outcome = outcomeOf(requestCode, data, PAYMENT_REQUEST_CODE, "payment");
        if (outcome == null) {
            return false;
        }
        String paymentMethodId = outcome.getString(PAYMENT_METHOD_ID);
        String message = outcome.getString(ERROR_MESSAGE);
        PaymentIntent.Error error = message == null ? null
                : new PaymentIntent.Error(message, new PaymentMethod(paymentMethodId));
        final PaymentIntent intent = new PaymentIntent(StripeIntent.Status.valueOf(outcome.getString(STATUS)),
                error == null ? paymentMethodId : null, error);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new PaymentIntentResult(intent)));
        return true;
    }

    /** Returns false when the result is not a card setup's. */
    public boolean onSetupResult(int requestCode, Intent data,
                                 final ApiResultCallback<SetupIntentResult> callback) {
        final Bundle outcome = outcomeOf(requestCode, data, SETUP_REQUEST_CODE, "setup");
        if (outcome == null) {
            return false;
        }
        final SetupIntent intent = new SetupIntent(StripeIntent.Status.valueOf(outcome.getString(STATUS)),
                outcome.getString(PAYMENT_METHOD_ID));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new SetupIntentResult(intent)));
        return true;
    }

    private static void startForResult(final Activity activity, Bundle outcome, final int requestCode) {
        final Intent intent = new Intent(activity, ConfirmIntentActivity.class)
                .putExtra(ConfirmIntentActivity.EXTRA_RESULT, outcome);
        // The app may confirm from a worker thread; activities are started from the main thread.
        new Handler(Looper.getMainLooper()).post(() -> activity.startActivityForResult(intent, requestCode));
    }

    private static Bundle outcomeOf(int requestCode, Intent data, int expectedCode, String kind) {
        if (requestCode != expectedCode || data == null) {
            return null;
        }
        Bundle outcome = data.getBundleExtra(ConfirmIntentActivity.EXTRA_RESULT);
        if (outcome == null || !kind.equals(outcome.getString(KIND))) {
            return null;
        }
        return outcome;
    }

    private static void requireSecret(String clientSecret) {
        if (clientSecret == null || clientSecret.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid client secret");
        }
    }

    private static String paymentMethodIdFor(String clientSecret) {
        return "pm_" + Long.toString(clientSecret.hashCode() & 0xffffffffL, 36);
    }

    private static String randomPart() {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            id.append(letters.charAt(random.nextInt(letters.length())));
        }
        return id.toString();
    }
}
