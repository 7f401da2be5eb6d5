/*
 * Runs the two-step phone sign-on screen. The user picks a country, enters a number, ticks the
 * terms box and confirms the number in a dialog; continueLogin then posts it, stores the returned
 * customer id in prefs and slides in the code panel with a 60-second resend timer. The send
 * button's text doubles as the mode flag: once it reads "done", the same button posts the code and
 * routes to home or to SignOnVerificationActivity. An SMS Retriever receiver is registered on
 * every onResume and unregistered on pause or once a code arrives. Entry and back press use a
 * circular reveal centred on coordinates passed in the intent.
 */
package com.belvito.umirides.ui.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.base_class.BaseActivity;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.manager.LoginManager;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.reciever.MySMSBroadcastReceiver;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.DeviceUtils;
import com.belvito.umirides.util.GPSTracker;
import com.belvito.umirides.util.LocationUtil;
import com.belvito.umirides.util.PrefsUtil;
import com.androidquery.AQuery;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.hbb20.CountryCodePicker;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Implements OTPReceiveListener so the SMS receiver registered in startSmsListener can hand the
 * message text back through onOTPReceived.
 */
public class SignOnActivity extends BaseActivity implements MySMSBroadcastReceiver.OTPReceiveListener {
    private CheckBox checkTerms;
    private TextView termLink;
    private ImageButton phoneQuestion;
    private CountryCodePicker ccp;
    /**
     * etPhone feeds the country picker on the first step; etConfirmation holds the verification
     * code on the second step, typed by hand or filled by onOTPReceived.
     */
    private EditText etPhone, etConfirmation;
    private Button btnSendCode;
    /**
     * lvFirst is the number-entry panel and lvSecond the code panel; continueLogin hides the first
     * and reveals the second.
     */
    private LinearLayout lvFirst, lvSecond;
    private TextView tvResend;
    private TextView timer;
    public static final String TAG = "SignOn Activity";
    Handler handler = new Handler();

    /**
     * Progress dialog used only by the resend request; the other requests use
     * CommonUtil.showProgress/hideProgress instead.
     */
    ProgressDialog dialog;
    AQuery aQuery;
    private TextView tvNumbertxt, tvConfirmTxt;
    private MySMSBroadcastReceiver smsReceiver;
    GPSTracker gpsTracker = new GPSTracker(this);

    @NotNull
    @Override
    public String getScreenName() {
        // Returns the enum class's simple name, "Enter_Mobile_ScreenEnum", which the ClickListener
        // instances below receive as their screen name.
        return TapStreamEnums.Enter_Mobile_ScreenEnum.class.getSimpleName();
    }

    /**
     * Registers the confirmed number with the server; on success the stored customer id is what
     * verification and resend later read back from prefs.
     */
    public void continueLogin(String customerMobile) {
        Map<String, String> params = new HashMap<>();
        // Spaces are stripped so a formatted "+44 1234 567890" is sent as "+441234567890".
        params.put(Constant.CUSTOMER_MOBILE_PARAM, customerMobile.replace(" ", ""));
        params.put(Constant.BOOKING_SOURCE_PARAM, "Android");
        // Sends only the two-letter language prefix, e.g. locale "en_US" becomes "en"; an empty
        // locale string skips the parameter, because substring(0, 2) would throw on it.
        if(!Locale.getDefault().toString().isEmpty())
        params.put("Language", Locale.getDefault().toString().substring(0, 2));
        params.put("LanguageType", String.valueOf(Constant.LanguageType.PhoneLanguage.getValue()));

        //Country Code
        String countryCode="Could not detect";
        // getNetworkCountryIso gives a lowercase two-letter ISO code; if the lookup throws, the
        // "Could not detect" default is sent instead.
        try {
            countryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        params.put(Constant.COUNTRY_CODE,countryCode);

        LoginManager.customerPostService(this, "AddMobileNumber", params, new IRestResponse() {
            @Override
            public void onStart() {
                super.onStart();
                CommonUtil.showProgress(SignOnActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                try {
                    CommonUtil.hideProgress();
                    Log.e(Constant.LOG_RESPONSE_TAG, response);
                    JSONObject json = new JSONObject(response);
                    // Status 2 means the number is blocked, so only an info dialog is shown and
                    // the flow stays on the first step; a missing or non-int Status throws and
                    // ends up in the catch below.
                    if ((int) json.get("Status") == 2) {
                        CommonUtil.showInfoDialog(SignOnActivity.this, getString(R.string.info_txt),
                                getString(R.string.blocked));
                    } else {
                        Customer customer = new Customer();
                        // Only the id is kept at this point; later steps rely on it being in
                        // prefs.
                        customer.setId(json.getInt("Id"));
                        PrefsUtil.saveCustomerObject(SignOnActivity.this, customer);
                        AQuery aQuery = new AQuery(SignOnActivity.this);
                        aQuery.find(R.id.lvFirst).visibility(View.GONE);
                        // Changing the button text to "done" switches btnSendCode's handler into
                        // verification mode.
                        aQuery.find(R.id.send_code_btn).text(getString(R.string.done));
                        Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

                        // The visibility check keeps the slide-up and timer start to the first
                        // successful registration; later calls just hide the first panel again.
                        if (lvSecond.getVisibility() == View.GONE) {
                            lvSecond.startAnimation(slide_up);
                            lvSecond.setVisibility(View.VISIBLE);
                            changeUiOnResendCode();

                        }
                    }
                } catch (Exception e) {
                    Log.e(Constant.LOG_EXCEPTION_TAG, e.toString());
                    CommonUtil.logError("Exception: SignOnActivity Line 375", e.toString(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                CommonUtil.hideProgress();

                if (throwable != null)
                    CommonUtil.logError("Failure: SignOnActivity Line 380", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                else {
                    CommonUtil.logError("Failure: SignOnActivity Line 382", "Status Code:" + statusCode + " Message:" + "customerPostService Error");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signon);

        // A stored language of 0 means no override; any other value reapplies the saved locale to
        // this activity's configuration.
        if (PrefsUtil.getLanguage(this) != 0) {
            DeviceUtils.INSTANCE.overrideLocalConfiguration(this);
        }
        //updates if available
        if (PrefsUtil.getConfig(this) != null) {
            CommonUtil.forceUpdate(this, PrefsUtil.getConfig(this).getForceUpdates());
        }

        // initView must run before anything touches the views, since it binds every field and
        // installs all click listeners.
        initView();
        final String token = FirebaseInstanceId.getInstance().getToken();
        // getToken can return null before registration completes; the token is then not saved, and
        // the verify request later reads whatever is stored.
        if (token != null) {
            PrefsUtil.saveDeviceToken(this, token);
        }

        Intent intent = getIntent();

        rootLayout = findViewById(R.id.root);

        // The reveal only runs on a fresh start (not after recreation), on API 21+, and only when
        // the caller passed both coordinates; every other case shows the root at once.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && intent.hasExtra(EXTRA_CIRCULAR_REVEAL_X) && intent.hasExtra(EXTRA_CIRCULAR_REVEAL_Y)) {

            // hide the view until it's being revealed
            rootLayout.setVisibility(View.INVISIBLE);

            revealX = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_X, 0);
            revealY = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_Y, 0);

            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // The reveal needs the root's measured width and height, so it waits for the first
                // layout pass and then removes the listener so it runs once.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealActivity(revealX, revealY);
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }

        //checking for location permission
        LocationUtil.INSTANCE.checkLocationPermission(this);
    }

    Runnable runnable;

    /**
     * Starts a 60-second countdown that ticks once per second, e.g. 7 s left shows "00:07" and 42
     * s shows "00:42"; when it finishes, the timer hides and Resend turns black and clickable
     * again.
     */
    public void setTimer() {
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                timer.setText(seconds < 10 ? "00:0" + seconds : "00:" + seconds);
            }

            public void onFinish() {
                timer.setVisibility(View.GONE);
                aQuery.find(R.id.tvResend).textColor(Color.BLACK);
                tvResend.setClickable(true);
            }

        }.start();
    }

    /**
     * Binds all views, sets fonts, wires the country picker to the phone field and then installs
     * the listeners; clickListeners must come last because it uses the bound fields.
     */
    public void initView() {
        checkTerms = findViewById(R.id.checkTerms);
        termLink = findViewById(R.id.termsLink);
        phoneQuestion = findViewById(R.id.phoneQuestion);
        ccp = findViewById(R.id.cpp);
        etPhone = findViewById(R.id.etPhoneNumber);
        etConfirmation = findViewById(R.id.tv_confirmation);
        btnSendCode = findViewById(R.id.send_code_btn);
        lvFirst = findViewById(R.id.lvFirst);
        lvSecond = findViewById(R.id.lv_confirmation_code);
        tvResend = findViewById(R.id.tvResend);
        timer = findViewById(R.id.timer);

        dialog = new ProgressDialog(this);

        tvNumbertxt = findViewById(R.id.tv_number_txt);
        tvConfirmTxt = findViewById(R.id.tv_confirm_txt);

        aQuery = new AQuery(this);

        CommonUtil.setFontFamily(this, tvNumbertxt, Constant.Roboto_Regular);
        CommonUtil.setFontFamily(this, tvResend, Constant.Roboto_Regular);
        CommonUtil.setFontFamily(this, timer, Constant.Roboto_Regular);
        CommonUtil.setFontFamily(this, tvConfirmTxt, Constant.Roboto_Regular);

        Log.e(TAG, "Language: " + Locale.getDefault().toString());

        // The picker returned by DeviceUtils replaces the one just found, and this returned
        // instance is the one the listener and the send and resend handlers use.
        ccp = DeviceUtils.INSTANCE.initializeCountryPicker(this, ccp, etPhone);
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                ccp.setNumberAutoFormattingEnabled(true);
            }
        });

        clickListeners(this);

    }

    /**
     * Installs every click and editor listener; each ClickListener carries a screen name and a
     * tap-event name alongside its onClickCallback.
     */
    public void clickListeners(final SignOnActivity activity) {
        checkTerms.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Enter_Mobile_ScreenEnum.CheckBox_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View v) {

            }
        });
        //setting editor action listeners.
        etConfirmation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnSendCode.performClick();
                    return true;
                }
                return false;
            }
        });
        // Done on the phone keyboard only hides the keyboard; the number is still submitted
        // through the send button.
        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        phoneQuestion.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Enter_Mobile_ScreenEnum.Question_Button_Tap.name()) {
            @Override
            public void onClickCallback(View v) {
                // The help dialog cannot be cancelled by back or an outside touch, so the skip
                // button is its only way to close.
                final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.phone_number_dialog);

                Button btn = dialog.findViewById(R.id.skip);
                btn.setOnClickListener(new ClickListener("", SignOnActivity.this.getScreenName(), TapStreamEnums.Enter_Mobile_ScreenEnum.Number_Details_Button_Tap.name()) {
                    @Override
                    public void onClickCallback(@Nullable View v) {
                        dialog.dismiss();
                    }
                });
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
        termLink.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Enter_Mobile_ScreenEnum.Terms_And_Condition_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View v) {
                // ActivityNotFoundException is caught for devices with no app that can open the
                // policy URL.
                try {
                    String url = DeviceUtils.INSTANCE.getPrivacyPolicyUrl(SignOnActivity.this);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        btnSendCode.setOnClickListener(new ClickListener("", btnSendCode.getText().equals(getString(R.string.done)) ? TapStreamEnums.Enter_Code_Screen.class.getSimpleName() : TapStreamEnums.Enter_Mobile_ScreenEnum.class.getSimpleName(), btnSendCode.getText().equals(getString(R.string.done)) ? TapStreamEnums.Enter_Code_Screen.Submit_Button_Tap.name() : TapStreamEnums.Enter_Mobile_ScreenEnum.Send_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View v) {
                // Ticking the terms box is required in both modes; otherwise only an "accept
                // terms" toast is shown.
                if (checkTerms.isChecked()) {
                    // Button text equal to "done" means the number is already registered, so this
                    // branch verifies the code.
                    if (btnSendCode.getText().toString().equals(getString(R.string.done))) {
                        try {
                            // The customer stored by continueLogin supplies the id used in the
                            // verify URL.
                            Customer customer = PrefsUtil.getCustomerObject(activity);
                            if (!etConfirmation.getText().toString().equals("")) {
                                Map<String, String> param = new HashMap<>();

                                param.put(Constant.CUSTOMER_VERIFICATIONCODE_PARAM, etConfirmation.getText().toString());
                                param.put(Constant.BOOKING_DEVICETOKEN_PARAM, PrefsUtil.getDeviceToken(activity));
                                param.put(Constant.CUSTOMER_DEVICETYPE_PARAM, "Android");
                                LoginManager.verifyPhoneNumber(activity, "VerifyCustomer", param, customer.getId(), new IRestResponse() {
                                    @Override
                                    public void onStart() {
                                        CommonUtil.showProgress(activity);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                                        CommonUtil.hideProgress();
                                        try {
                                            Log.e(Constant.LOG_RESPONSE_TAG, response);

                                            // The literal body "null" signals a wrong code; only a
                                            // toast is shown, so the user can retype.
                                            if (response.equals("null"))
                                                CommonUtil.showToast(activity, getString(R.string.invalid_code), false);
                                            else {
                                                // The code has been accepted, so the SMS listener is
                                                // no longer needed.
                                                unRegisterReceiver();
                                                CommonUtil.updateTokenFromHeader(activity, headers, statusCode);
                                                Gson gson = new Gson();

                                                Customer customer = CommonUtil.getObjectFromJson(gson, gson.fromJson(response,
                                                        JsonElement.class).getAsJsonObject(), Customer.class);

                                                // A customer with a name is treated as an existing
                                                // profile; a null or nameless customer goes to
                                                // SignOnVerificationActivity instead.
                                                if (customer != null && customer.getName() != null) {
                                                    PrefsUtil.saveCustomerObject(activity, customer);

                                                    // A server language of 0 means none is set; a
                                                    // different non-zero language goes to
                                                    // performLanguageChange instead of opening home from
                                                    // here.
                                                    if (!(customer.getLanguage() == 0) && !PrefsUtil.getLanguage(SignOnActivity.this).equals(customer.getLanguage())) {
                                                        DeviceUtils.INSTANCE.performLanguageChange(SignOnActivity.this, customer.getLanguage());
                                                    } else {
                                                        Intent intent = CommonUtil.backToHome(SignOnActivity.this);
                                                        startActivity(intent);
                                                        finish();
                                                        // The active flag is set only on this path to home.
                                                        PrefsUtil.isActive(SignOnActivity.this, true);
                                                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                                                    }
                                                } else {
                                                    if (customer != null) {
                                                        PrefsUtil.saveCustomerObject(activity, customer);
                                                    }
                                                    Intent intent = new Intent(SignOnActivity.this, SignOnVerificationActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                                                }
                                            }
                                        } catch (Exception e) {
                                            CommonUtil.showToast(activity, getString(R.string.try_again), false);
                                            CommonUtil.logError("Exception: SignOnActivity Line 161", e.toString(), e);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                                        // The token header is read on failure too, before the
                                        // progress is hidden.
                                        CommonUtil.updateTokenFromHeader(activity, headers, statusCode);
                                        CommonUtil.hideProgress();

                                        if (throwable != null)
                                            CommonUtil.logError("Failure: SignOnActivity Line 170", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                                        else {
                                            CommonUtil.logError("Failure: SignOnActivity Line 172", "Status Code:" + statusCode + " Message:" + "verifyPhoneNumber Error");
                                        }
                                    }
                                });
                            } else {
                                CommonUtil.showToast(activity, getString(R.string.enter_verification_code), false);
                            }

                        } catch (Exception e) {
                            CommonUtil.hideProgress();
                            CommonUtil.logError("Exception: SignOnActivity Line 181", e.toString(), e);
                        }
                    } else {
                        // The first step checks the full number with the country picker; a valid
                        // one is formatted with a leading plus, e.g. full number "441234567890"
                        // becomes "+441234567890", and shown for confirmation before any request.
                        if (!ccp.isValidFullNumber()) {
                            CommonUtil.showToast(activity, getString(R.string.enter_valid_no), false);
                        } else {
                            String phoneNumber = '+' + ccp.getFullNumber();
                            showConfirmNumberDialog(phoneNumber);
                        }
                    }
                } else {
                    CommonUtil.showToast(activity, getString(R.string.accept_terms), false);
                }
            }
        });
        // Resend sends the number with a plus prefix and the stored customer id; the timer
        // restarts and Resend is disabled before the request, so repeat taps are blocked whatever
        // the outcome.
        tvResend.setOnClickListener(new ClickListener("", TapStreamEnums.Enter_Code_Screen.class.getSimpleName(), TapStreamEnums.Enter_Code_Screen.Resend_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View v) {
                try {
                    Customer customer = PrefsUtil.getCustomerObject(activity);
                    changeUiOnResendCode();
                    Map<String, String> param = new HashMap<>();
                    param.put(Constant.CUSTOMER_MOBILE_PARAM, ccp.getFullNumberWithPlus());
                    LoginManager.resendVerificationCode(activity, "Customers", customer.getId(), param, new IRestResponse() {
                        @Override
                        public void onStart() {
                            // Here dialog is the activity's ProgressDialog field, not the local
                            // help dialog inside the phoneQuestion handler.
                            dialog.setMessage(activity.getResources().getString(R.string.resending_code_text));
                            dialog.show();
                        }

                        @Override
                        public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                            try {
                                if (dialog.isShowing())
                                    dialog.hide();
                                Log.e(Constant.LOG_RESPONSE_TAG, response);
                            } catch (Exception e) {
                                CommonUtil.logError("Exception: SignOnActivity Line 223", e.toString(), e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                            if (dialog.isShowing())
                                dialog.hide();

                            if (throwable != null)
                                CommonUtil.logError("Failure: SignOnActivity Line 233", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                            else {
                                CommonUtil.logError("Failure: SignOnActivity Line 235", "Status Code:" + statusCode + " Message:" + "resendVerificationCode Error");
                            }

                        }
                    });
                } catch (Exception e) {
                    Log.e(Constant.LOG_EXCEPTION_TAG, e.toString());
                    CommonUtil.logError("Exception: SignOnActivity Line 240", e.toString(), e);
                }
            }
        });

    }

    /**
     * Starts a fresh countdown and greys out Resend; setTimer's onFinish is what makes it
     * clickable again.
     */
    void changeUiOnResendCode() {
        setTimer();
        timer.setVisibility(View.VISIBLE);
        tvResend.setClickable(false);
        tvResend.setTextColor(getResources().getColor(R.color.colorTextSecondary));
    }

    /**
     * Shows the formatted number in a dialog that cannot be cancelled; Yes closes it and calls
     * continueLogin, No only closes it so the user can edit the number.
     */
    public void showConfirmNumberDialog(final String number) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_confirm_phone_number);
        TextView tvHeading = dialog.findViewById(R.id.text_number_dialog);
        tvHeading.setText(getResources().getString(R.string.confirm_phone_number));
        TextView tvDialogNumber = dialog.findViewById(R.id.tv_dialog_number);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);
        TextView btnNo = dialog.findViewById(R.id.btn_no);

        CommonUtil.setFontFamily(this, tvHeading, Constant.Roboto_Medium);
        CommonUtil.setFontFamily(this, tvDialogNumber, Constant.Roboto_Medium);
        CommonUtil.setFontFamily(this, btnYes, Constant.Roboto_Medium);
        CommonUtil.setFontFamily(this, btnNo, Constant.Roboto_Medium);

        tvDialogNumber.setText(number);

        btnYes.setOnClickListener(new ClickListener("", TapStreamEnums.Enter_Mobile_ScreenEnum.class.getSimpleName(), TapStreamEnums.Enter_Mobile_ScreenEnum.Number_Popup_Yes_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View v) {
                dialog.dismiss();
                continueLogin(number);
            }
        });
        btnNo.setOnClickListener(new ClickListener("", TapStreamEnums.Enter_Mobile_ScreenEnum.class.getSimpleName(), TapStreamEnums.Enter_Mobile_ScreenEnum.Number_Popup_No_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Intent extra keys for the reveal centre, read in onCreate and stored in revealX/revealY for
     * both the reveal and the un-reveal.
     */
    public static final String EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X";
    public static final String EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y";
    private int revealX;
    /**
     * Both default to 0 when the extras are absent, so the closing animation then centres on the
     * top-left corner.
     */
    private int revealY;
    View rootLayout;

    /**
     * Grows a circle from (x, y) to 1.1 times the larger side of the root over 750 ms, e.g. a
     * 1080x1920 root gives a final radius of 2112.
     */
    protected void revealActivity(int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);

            // create the animator for this view (the start radius is zero)
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, x, y, 0, finalRadius);
            circularReveal.setDuration(750);
            circularReveal.setInterpolator(new AccelerateInterpolator());

            // make the view visible and start the animation
            rootLayout.setVisibility(View.VISIBLE);
            circularReveal.start();
        } else {
            finish();
        }
    }

    /**
     * Reverses the reveal, shrinking from the same radius to 0 around the stored centre; the root
     * is hidden and the activity finished only when the animation ends, so the finish waits for
     * the animation.
     */
    protected void unRevealActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, revealX, revealY, finalRadius, 0);

            circularReveal.setDuration(750);
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rootLayout.setVisibility(View.INVISIBLE);
                    finish();
                }
            });

            // start the animation; the view is hidden and the activity finished when it ends
            circularReveal.start();
        }

    }

    @Override
    public void onBackPressed() {
        // Back always goes through the closing animation instead of the default finish; below API
        // 21 that finishes at once.
        unRevealActivity();
    }

    /**
     * Uses the focused view's window token, or a new unattached View when nothing has focus, so
     * the call does not hit a null view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Registers a receiver for SMS_RETRIEVED_ACTION first, then asks Play services to start
     * listening, so a message that arrives right away has a receiver ready; failures of either
     * step are only logged.
     */
    private void startSmsListener() {
        try {
            smsReceiver = new MySMSBroadcastReceiver();
            smsReceiver.initOTPListener(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(this);

            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws when the receiver is no longer registered, which happens when
     * onPause follows onOTPReceived or a successful verification; the catch absorbs that.
     */
    private void unRegisterReceiver() {
        if (smsReceiver != null) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOTPReceived(@NotNull String otp) {
        // The code is only filled in, not submitted; the user still confirms with Done or the send
        // button.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(otp);
        // only the first number in the message is used, and only if it is a 4-digit code
        if (matcher.find() && matcher.group().length() == 4) {
            etConfirmation.setText(matcher.group());
        }
        unRegisterReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume creates and registers a new receiver, matching the unregister in onPause.
        startSmsListener();
        // The location is fetched only while the field is still null; once found, it is reused and
        // saved again on every later resume.
        if (location == null)
            location = gpsTracker.getLocation();

        if (location != null)
            CommonUtil.saveCentrals(this, location);
        Log.e("GPSLocation", "Location is ${location?.latitude}, ${location?.longitude}");
    }

    /**
     * Null until the first onResume gets a fix from gpsTracker.
     */
    Location location = null;

}
