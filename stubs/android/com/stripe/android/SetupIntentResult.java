// Stand-in for Stripe's SetupIntentResult: the SetupIntent a card setup ended with
// (Stripe.onSetupResult).
package com.stripe.android;

import com.stripe.android.model.SetupIntent;

public final class SetupIntentResult {

    private final SetupIntent intent;

    public SetupIntentResult(SetupIntent intent) {
        this.intent = intent;
    }

    public SetupIntent getIntent() {
        return intent;
    }
}
