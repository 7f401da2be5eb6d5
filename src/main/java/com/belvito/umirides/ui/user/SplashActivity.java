/*
 * Shows the splash screen, records how the app was opened, and then hands the user on to the right
 * next screen. onCreate reads notification data from the launch extras and logs the click on the
 * server, retrying on failure. It also clears the saved addresses and logs any Firebase dynamic
 * link's extra parameters. Routing happens in onResume: with no network only a dialog is shown.
 * Otherwise the stored customer decides whether presentActivity refreshes the token and opens a
 * home screen, or opens SignOnActivity after a delay. The intent and reveal fields are shared
 * state, written just before each startActivity call.
 */
package com.belvito.umirides.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;

import com.belvito.umirides.R;
import com.belvito.umirides.analytics.FirebaseAnalyticsUtil;
import com.belvito.umirides.base_class.BaseActivity;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.manager.LoginManager;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.model.NotificationRedirection;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.util.AppSignatureHelper;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.DeviceUtils;
import com.belvito.umirides.util.PrefsUtil;
import com.belvito.umirides.util.PushNotificationUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SplashActivity extends BaseActivity {

    /**
     * Written by whichever navigation branch runs, then started and followed by finish().
     */
    Intent intent;
    ImageView logo;
    /**
     * revealX and revealY hold the centre of the view passed to presentActivity, in its parent's
     * coordinates. They are sent to SignOnActivity as EXTRA_CIRCULAR_REVEAL_X and
     * EXTRA_CIRCULAR_REVEAL_Y.
     */
    int revealX;
    int revealY;
    /**
     * Extra key whose value checkForNotificationData parses as a JSON string.
     */
    public static final String NOTIFICATION_DATA_KEY = "NOTIFICATION_DATA_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content. Moving this call
        // below setContentView makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        // Runs before routing so that the click is logged even when the screen finishes quickly.
        // The server call itself is asynchronous.
        checkForNotificationData(getIntent().getExtras());
        // A stored language of 0 leaves the device locale alone. Any other value makes DeviceUtils
        // override the configuration.
        if (PrefsUtil.getLanguage(this) != 0) {
            DeviceUtils.INSTANCE.overrideLocalConfiguration(this);
        }

        FirebaseAnalyticsUtil.INSTANCE.logAppStartedEvents();
        CommonUtil.getConfigFile(this, false);
        FirebaseApp.initializeApp(this);
        // Both saved address entries are reset to null on every launch, so none carry over from an
        // earlier session.
        PrefsUtil.saveAddressInfo(this, null);
        PrefsUtil.saveToAddressInfo(this, null);
        logo = findViewById(R.id.imgLogo);

        logFirebaseDynamicLinks(getIntent());

        Log.e("App Signature", "onCreate: " + new AppSignatureHelper(this).getAppSignatures().toString());

        // The device token is pushed only when a customer is stored, because without one there is
        // no account to attach it to.
        if (PrefsUtil.getCustomerObject(this) != null) {
            PushNotificationUtil.INSTANCE.updateDeviceToken(this);
        }

    }

    /**
     * Only logs: the dynamic link result never changes navigation. The lookup is asynchronous, so
     * its listeners may run after routing has already finished this activity.
     */
    public void logFirebaseDynamicLinks(Intent intent) {
        if (intent == null) {
            Log.e("Dynamic Links", "Intent data is empty");
            return;
        }

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Log.e("Dynamic Links", " Success");
                        // Null data means the app was not opened through a dynamic link.
                        if (pendingDynamicLinkData != null) {
                            Log.e("Dynamic Links", " URI: " + pendingDynamicLinkData.getLink().toString());
                            if (pendingDynamicLinkData.getExtensions() != null) {
                                Bundle bundle = pendingDynamicLinkData.getExtensions();
                                // The extensions are flattened first, so nested bundles become
                                // top-level keys in the JSON sent below.
                                HashMap<String, Object> parameters = extractBundleValues(bundle);
                                Log.e("Dynamic Links", "data extracted: " + new Gson().toJson(parameters));
                                Log.e("Dynamic Links", "data extracted: " + bundle);
                                // The flattened map is serialised with Gson and sent under the
                                // event name "DynamicLink".
                                FirebaseAnalyticsUtil.INSTANCE.logOnServer("DynamicLink", new Gson().toJson(parameters));
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("Dynamic Links", "Failed");
                    }
                });
    }

    /**
     * Expects NOTIFICATION_DATA_KEY to hold a JSON string with a "NotificationId" member. A null
     * bundle, a missing key or a missing member does nothing, and malformed JSON is printed and
     * ignored.
     */
    public void checkForNotificationData(Bundle bundle) {

        if (bundle != null) {
            try {
                // The null default makes a missing key skip parsing instead of failing.
                String notification_data = bundle.getString(NOTIFICATION_DATA_KEY, null);
                if (notification_data != null) {


                    JsonObject notification_data_json = new Gson().fromJson(notification_data, JsonObject.class);
                    if (notification_data_json != null && notification_data_json.has("NotificationId")) {
                        String notification_id = notification_data_json.get("NotificationId").getAsString();
                        if (notification_id != null)
                            sendNotificationLog(notification_id);

                    }

                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }


    }


    // Retries every three seconds until the click has been logged on the server
    private void sendNotificationLog(String notification_id) {
        // The success callback ignores the response. Each failure schedules another call with the
        // same id after 3000 ms, with no limit on the number of attempts.
        LoginManager.logNotificationClick(this, notification_id, new IRestResponse() {
            @Override
            public void onSuccess(int code, @Nullable Header[] headers, @Nullable String response) {


            }

            @Override
            public void onFailure(int code, @Nullable Header[] headers, @Nullable String error, @Nullable Throwable throwable) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendNotificationLog(notification_id);
                    }
                }, 3000L);
            }
        });
    }

    // Flattens nested bundles into a single map
    public HashMap<String, Object> extractBundleValues(Bundle bundle) {
        HashMap<String, Object> parameters = new HashMap<>();
        Iterator<String> iter = bundle.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = bundle.get(key);

            // For a nested bundle, its keys are merged in and the outer key itself is dropped. For
            // example, {a:1, b:{c:2}} becomes {a:1, c:2}. On duplicate keys the one iterated later
            // wins, and Bundle key order is not defined.
            if (value != null && value instanceof Bundle) {
                parameters.putAll(extractBundleValues((Bundle) value));
            } else {
                parameters.put(key, value);
            }

            // Logs the raw value, including a nested Bundle's string form, not the flattened
            // entries.
            Log.e("Dynamic Links:", "KEY: " + key + "Value: " + String.valueOf(bundle.get(key)));

        }
        return parameters;
    }

    /**
     * Option 1 refreshes the session token and routes to a home screen or to sign-on. Any other
     * option goes to sign-on after 3000 ms without contacting the server. Both paths finish this
     * activity after starting the next one.
     */
    public void presentActivity(View view, final int option) {
        final ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, view, "transition");
        // getWidth()/2 is integer division and the sum is truncated. For example, x 100.7 and
        // width 51 give 100.7 + 25 = 125.7, so revealX is 125.
        revealX = (int) (view.getX() + view.getWidth() / 2);
        revealY = (int) (view.getY() + view.getHeight() / 2);
        if (option == 1) {
            LoginManager.getRefreshToken(this, new IRestResponse() {
                @Override
                public void onSuccess(int code, @Nullable Header[] headers, @Nullable String response) {
                    try {
                        // The token from the headers is stored before any preference is read, so
                        // the next screen starts with it.
                        CommonUtil.updateTokenFromHeader(SplashActivity.this, headers, code);
                        PushNotificationUtil.INSTANCE.setPushExtras(SplashActivity.this);
                        // When the config exists and has services switched off, HomeActivity
                        // opens. When there is a saved order with an id above 0, HomeActivity also
                        // opens. Otherwise ServicesHomeActivity opens; a null config falls through
                        // to the order check.
                        if ((PrefsUtil.getConfig(SplashActivity.this) != null && !PrefsUtil.getConfig(SplashActivity.this).getServicesAvailable()))
                            intent = new Intent(SplashActivity.this, HomeActivity.class);
                        else if (PrefsUtil.getOrderObject(SplashActivity.this) != null && PrefsUtil.getOrderObject(SplashActivity.this).getOrderId() > 0) {
                            intent = new Intent(SplashActivity.this, HomeActivity.class);
                        } else {
                            intent = new Intent(SplashActivity.this, ServicesHomeActivity.class);
                        }
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            startActivity(intent);
                        }
                        finish();

                    } catch (Exception e) {
                        PrefsUtil.saveNotificationRedirection(SplashActivity.this, new NotificationRedirection());
                        intent = new Intent(SplashActivity.this, SignOnActivity.class);
                        intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", revealX);
                        intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", revealY);
                        try {
                            // The shared-element transition on the logo is tried first, and the
                            // activity starts without it if that throws.
                            startActivity(intent, options.toBundle());
                        } catch (Exception e1) {
                            startActivity(intent, null);
                        }
                        finish();
                    }
                }

                @Override
                public void onFailure(int code, @Nullable Header[] headers, @Nullable String error, @Nullable Throwable throwable) {
                    PrefsUtil.saveNotificationRedirection(SplashActivity.this, new NotificationRedirection());
                    // Headers are passed on even on failure, together with the error code.
                    CommonUtil.updateTokenFromHeader(SplashActivity.this, headers, code);
                    intent = new Intent(SplashActivity.this, SignOnActivity.class);
                    intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", revealX);
                    intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", revealY);
                    try {
                        startActivity(intent, options.toBundle());
                    } catch (Exception e) {
                        startActivity(intent, null);
                    }
                    finish();
                }
            });

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent = new Intent(SplashActivity.this, SignOnActivity.class);
                    intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", revealX);
                    intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", revealY);
                    try {
                        startActivity(intent, options.toBundle());
                    } catch (Exception e) {
                        startActivity(intent, null);
                    }
                    finish();
                }
            }, 3000L);

        }
    }

    @Override
    @NotNull
    public String getScreenName() {
        return "Splash_Screen";
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no network, only the dialog appears and nothing navigates. The check repeats on the
        // next onResume.
        if (!CommonUtil.isNetworkAvailable(this)) {
            CommonUtil.showInfoDialog(SplashActivity.this, getString(R.string.info_txt), getString(R.string.internet_not_available));
        } else {
            Customer customer = PrefsUtil.getCustomerObject(this);
            if (customer != null) {
                // A customer with no name, status 0 or an inactive flag is treated like no
                // customer: the redirection is reset and sign-on follows.
                if (customer.getName() == null ||
                        customer.getStatus() == 0 ||
                        !PrefsUtil.getActive(this)) {
                    PrefsUtil.saveNotificationRedirection(this, new NotificationRedirection());
                    presentActivity(logo, 2);
                } else {
                    presentActivity(logo, 1);
                }
            } else {
                PrefsUtil.saveNotificationRedirection(this, new NotificationRedirection());
                presentActivity(logo, 2);
            }
        }
    }
}
