/*
 * Builds and shows the app's modal dialogs: messages, rating, permission and GPS prompts, invite
 * and share, feedback, coming soon, a picker list and no internet. Every method except
 * showListDialog checks a static boolean first and does nothing while it is set. The method sets
 * that flag before building its dialog, and only the handler that closes the dialog clears it, so
 * a non-cancelable dialog left open keeps blocking its kind. CHECK_CUSTOM_DIALOG is shared by
 * showDialog, showRatingDialog, showInviteDialog and showCustomDialog, so only one of those can be
 * open at a time. Buttons lead on to system settings, the Play Store, a share sheet or other app
 * screens.
 */
package com.belvito.umirides.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.belvito.umirides.DialogEnum;
import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.manager.CustomerManager;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.model.Central;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.ui.booking.MyBookingsActivity;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.rating.FeedbackActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.LocationUtil;
import com.belvito.umirides.util.PrefsUtil;
import com.brouding.simpledialog.SimpleDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.Header;

import org.jetbrains.annotations.Nullable;

/**
 * Instances carry no state of their own: every field is static, so the guard flags and stored
 * dialogs are shared by all InfoDialog objects and across activities.
 */
public class InfoDialog {

    public static Dialog dialog;
    public static Dialog noInternetDialog;
    public static Dialog comingSoonDialog;

    /**
     * Each guard flag is set when its dialog is built and cleared by the handler that closes it.
     * While a flag is set, further calls to the matching method return without showing anything.
     */
    private static Boolean CHECK_GPS_DIALOG = false;
    private static Boolean CHECK_CUSTOM_DIALOG = false;
    private static Boolean CHECK_CUSTOM_RATING_DIALOG = false;
    private static Boolean CHECK_FEEDBACK_DIALOG = false;
    private static Boolean REJECT_DIALOG_SHOWN = false;
    private static Boolean PERMISSION_DIALOG_SHOWN = false;
    /**
     * Public. showListDialog sets it to true but shows its list whatever the flag held before.
     */
    public static Boolean TENANT_LIST_DIALOG = false;
    private static Boolean INTERNET_CONNECTIVITY = false;
    /**
     * isReferal and referralCode are static, so they keep their values from one invite dialog to
     * the next. The share handler reads both at the moment of the tap.
     */
    private static boolean isReferal = false;
    private static String referralCode = "";
    public static Boolean isVippsEnable = false;
    public static int carPriceId = 0;
    private static Boolean COMING_DIALOG_SHOWN = false;


    /**
     * Shows a non-cancelable message with a single done button. It is skipped if the activity is
     * null or finishing, or if another CHECK_CUSTOM_DIALOG dialog is open. On confirm, the message
     * is compared case-insensitively with known strings to pick the follow-up: the no-internet
     * string opens Wi-Fi settings, the feedback-thanks string finishes the activity, and the
     * location-permission text asks for the permission again. Any other message just closes.
     */
    public void showDialog(final Activity activity, final String msg) {

        if (activity != null && !activity.isFinishing() && (!CHECK_CUSTOM_DIALOG)) {

            CHECK_CUSTOM_DIALOG = true;

            SimpleDialog.Builder ad = new SimpleDialog.Builder(activity)
                        .setContent(msg, 1 + 4);
                ad.setCancelable(false);
                ad.setBtnConfirmText(activity.getString(R.string.done));
                        ad
                                .onConfirm(new SimpleDialog.BtnCallback() {
                                    @Override
                                    public void onClick(@NonNull SimpleDialog dialog, @NonNull SimpleDialog.BtnAction btn) {
                                        dialog.dismiss();
                                        CHECK_CUSTOM_DIALOG = false;
                                        if (msg.equalsIgnoreCase(activity.getString(R.string.internet_not_available))) {
                                            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        } else if (msg.equalsIgnoreCase(activity.getString(R.string.feedback_thanks))) {
                                            activity.finish();
                                        } else if (msg.equalsIgnoreCase("Please accept location permission")) {
                                            LocationUtil.INSTANCE.checkLocationPermission(activity);
                                        }
                                    }
                                });

                ad.show();
            }
         }

    /**
     * Works with a plain Context and is cancelable. The button, back and an outside touch all clear
     * REJECT_DIALOG_SHOWN, so a later reject dialog shows again.
     */
    public static void showRejectDialog(Context activity, String msg) {

        if (activity != null) {
            if(!REJECT_DIALOG_SHOWN) {
                REJECT_DIALOG_SHOWN = true;
                // Each new reject dialog replaces the dialog held in the static field. The button
                // handler below dismisses whatever this field holds at tap time.
                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface cancelled) {
                        REJECT_DIALOG_SHOWN = false;
                    }
                });
                dialog.setContentView(R.layout.info_dialog_layout);
                TextView text = dialog.findViewById(R.id.text_dialog);
                text.setText(msg);
                Button dialogButton = dialog.findViewById(R.id.btn_dialog);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Only the button resets the stored wasted flag. Cancelling by back or by
                        // an outside touch leaves that flag unchanged.
                        PrefsUtil.setWasted(activity,false);
                        REJECT_DIALOG_SHOWN = false;
                    }
                });

                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Non-cancelable, so the only way out is the button. It clears PERMISSION_DIALOG_SHOWN and
     * opens this app's details page in system settings, where permissions can be granted by hand.
     */
    public void showPermissionDialog(final HomeActivity activity, String msg) {

        if (!PERMISSION_DIALOG_SHOWN) {
            PERMISSION_DIALOG_SHOWN = true;

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.info_dialog_layout);
            TextView text = dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
            Button dialogButton = dialog.findViewById(R.id.btn_dialog);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    PERMISSION_DIALOG_SHOWN = false;
                    // The details screen needs a package URI naming this app, built from the
                    // activity's package name.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            });

            if (!dialog.isShowing()) {
                dialog.show();

            }
        }
    }

    /**
     * The rate and close buttons each clear CHECK_CUSTOM_DIALOG. Unlike showDialog, this method
     * does not check whether the context is null or finishing.
     */
    public void showRatingDialog(final Context activity, String msg, String title) {

        if (!CHECK_CUSTOM_DIALOG) {

            CHECK_CUSTOM_DIALOG = true;

            SimpleDialog.Builder ad = new SimpleDialog.Builder(activity)
                    .setContent(msg);
            ad.setCancelable(false);
            ad.setTitle(title);
            ad.setBtnConfirmText(activity.getString(R.string.rate), true);
            ad.setBtnConfirmTextColor("#000000");
            ad.setBtnCancelTextColor("#808080");
            ad.onConfirm(new SimpleDialog.BtnCallback() {
                @Override
                public void onClick(@NonNull SimpleDialog dialog, @NonNull SimpleDialog.BtnAction btn) {
                    // The rated state is stored before the app leaves for the store.
                    PrefsUtil.isRated(activity, true);
                    dialog.dismiss();
                    CHECK_CUSTOM_DIALOG = false;
                    final String appPackageName = activity.getPackageName();
                    // The Play Store app is tried first through a market URI. If no installed app
                    // handles it, the ActivityNotFoundException leads to the same package page
                    // being opened through the web URL.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            })
            .setBtnCancelText(activity.getString(R.string.close), false)
            .onCancel(new SimpleDialog.BtnCallback() {
                @Override
                public void onClick(@NonNull SimpleDialog dialog, @NonNull SimpleDialog.BtnAction action) {
                    // Closing resets the stored rating count to 0 instead of marking the app as
                    // rated.
                    PrefsUtil.saveRatingCount(activity, 0);
                    dialog.dismiss();
                    CHECK_CUSTOM_DIALOG = false;
                }
            });
            ad.show();
        }
    }

    /**
     * Shows a non-cancelable prompt whose button is relabelled with the enable text and opens the
     * location source settings screen.
     */
    public void showGpsDialog(final Activity activity, String msg) {

        if (!CHECK_GPS_DIALOG) {

            CHECK_GPS_DIALOG = true;

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.info_dialog_layout);
            TextView text = dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
            Button dialogButton = dialog.findViewById(R.id.btn_dialog);
            dialogButton.setText(activity.getString(R.string.enable_text));

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    CHECK_GPS_DIALOG = false;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The settings screen is started for a result with request code 1, so the
                    // calling activity's onActivityResult sees code 1 when the user returns.
                    activity.startActivityForResult(intent, 1);
                }
            });

            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Shows a full-screen invite screen whose content depends on whether the stored Config enables
     * referrals. In referral mode the text and button label switch to the free-ride strings. The
     * referral code comes from the stored customer, or from a customer fetch when the stored one
     * has none. Without referrals, the share sends only the store link.
     */
    public void showInviteDialog(final Activity activity) {

        if (!CHECK_CUSTOM_DIALOG) {

            CHECK_CUSTOM_DIALOG = true;
            // The screen name passed to both ClickListener handlers below is the simple name of
            // the Invite_Friends_Screen enum class.
            String screenName = TapStreamEnums.Invite_Friends_Screen.class.getSimpleName();
            Config configObject = PrefsUtil.getConfig(activity);
            // A null Config leaves isReferal as it was.
            if (configObject != null && configObject.isReferalEnabled()) {
                isReferal = true;
            }
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_invite_dialog);

            final LinearLayout btnShare = dialog.findViewById(R.id.btn_share);
            final TextView btnShare1 = dialog.findViewById(R.id.btn_share1);
            TextView tvpopup_text = dialog.findViewById(R.id.popup_text);
            final ImageView close_popup = dialog.findViewById(R.id.close_popup);
            if (isReferal) {
                tvpopup_text.setText(activity.getString(R.string.free_ride_desc));
                btnShare1.setText(activity.getString(R.string.sharing_subject));

                Customer customer = PrefsUtil.getCustomerObject(activity);
                if (customer != null) {
                    // A null code and an empty code both count as missing and trigger the fetch
                    // below.
                    if (customer.getReferralCode() != null && !customer.getReferralCode().equals("")) {
                        referralCode = customer.getReferralCode();
                    } else {
                        // Asynchronous. referralCode is filled only when the response arrives,
                        // and the share text uses whatever value it holds at tap time. On failure
                        // it keeps its previous value.
                        CustomerManager.customerGetService(activity, "Customers", customer.getId(), null, new IRestResponse() {
                            @Override
                            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String responseString) {
                                // Token headers are applied first, on success as on failure,
                                // before any parsing.
                                CommonUtil.updateTokenFromHeader(activity, headers, statusCode);
                                try {
                                    Gson gson = new Gson();
                                    // If the body is not a JSON object this throws; the catch
                                    // below logs it and referralCode keeps its value.
                                    JsonObject obj = gson.fromJson(responseString, JsonElement.class).getAsJsonObject();
                                    Customer updatedCustomer = CommonUtil.getObjectFromJson(gson, obj, Customer.class);
                                    if (updatedCustomer != null) {
                                        // The fetched customer replaces the stored one, so later
                                        // invite dialogs can read its code without a fetch when
                                        // the code is set.
                                        PrefsUtil.saveCustomerObject(activity, updatedCustomer);
                                        referralCode = updatedCustomer.getReferralCode();
                                    }
                                } catch (Exception e) {
                                    Log.e(Constant.LOG_EXCEPTION_TAG, e.toString());
                                    CommonUtil.logError("Exception: InfoDialog Line number 323", e.toString(), e);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String errorResponse, @Nullable Throwable e) {
                                CommonUtil.updateTokenFromHeader(activity, headers, statusCode);
                                if (e != null) {
                                    CommonUtil.logError("Failure: InfoDialog Line 329", "Status Code:" + statusCode + " Message:" + e.getMessage());
                                } else {
                                    CommonUtil.logError("Failure: InfoDialog Line 331", "Status Code:" + statusCode + " Message:customerGEtService Error");
                                }
                            }
                        });
                    }
                }
            }
            btnShare1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label forwards to btnShare, so both views run the same share
                    // handler with the same tracking names.
                    btnShare.performClick();
                }
            });
            btnShare.setOnClickListener(new ClickListener("", screenName, TapStreamEnums.Invite_Friends_Screen.Invite_Button_Tap.name()) {
                @Override
                public void onClickCallback(@Nullable View view) {
                    String appPackageName = activity.getPackageName();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Example: without referrals the text is the share_rides string, then " : "
                    // and the store URL for this package. With referrals it is sharing_text, then
                    // ":", the current referralCode, a newline and the same URL.
                    if (!isReferal) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_rides) + " : https://play.google.com/store/apps/details?id=" + appPackageName);
                    } else {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.sharing_text) + ":" + referralCode + "\n https://play.google.com/store/apps/details?id=" + appPackageName);
                    }
                    sendIntent.setType("text/plain");
                    // The ACTION_SEND intent goes straight to startActivity without a chooser, so
                    // the system picks a target app or asks for one.
                    activity.startActivity(sendIntent);

                }
            });

            close_popup.setOnClickListener(new ClickListener("", screenName, TapStreamEnums.Invite_Friends_Screen.Cancel_Button_Tap.name()) {
                @Override
                public void onClickCallback(@Nullable View view) {
                    // Only the close icon clears CHECK_CUSTOM_DIALOG; the share button leaves the
                    // dialog open.
                    dialog.dismiss();
                    CHECK_CUSTOM_DIALOG = false;
                }
            });

            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * The activity argument hosts the dialog, and context starts the next screen.
     */
    public void showFeedbackDialog(final Context context, final Activity activity, String msg) {

        if (!CHECK_FEEDBACK_DIALOG) {

            CHECK_FEEDBACK_DIALOG = true;

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.info_dialog_layout);
            TextView text = dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
            Button dialogButton = dialog.findViewById(R.id.btn_dialog);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local variable shadows the activity parameter. It holds the instance
                    // returned by FeedbackActivity.Companion.getInstance(), and that instance is
                    // finished here.
                    FeedbackActivity activity = FeedbackActivity.Companion.getInstance();
                    activity.finish();
                    CHECK_FEEDBACK_DIALOG = false;
                    Intent i = new Intent(context.getApplicationContext(), HomeActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task and
                    // removes the activities above it, instead of stacking a new copy.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(i);
                }
            });

            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * The button closes the dialog, clears the flag and starts HomeActivity.
     */
    public void showCustomRatingDialog(final Context context, final Activity activity, String msg) {

        if (!CHECK_CUSTOM_RATING_DIALOG) {

            CHECK_CUSTOM_RATING_DIALOG = true;

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.info_dialog_layout);
            TextView text = dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
            Button dialogButton = dialog.findViewById(R.id.btn_dialog);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    CHECK_CUSTOM_RATING_DIALOG = false;
                    // Unlike showFeedbackDialog, no intent flags are added here.
                    Intent i = new Intent(context.getApplicationContext(), HomeActivity.class);
                    context.startActivity(i);
                }
            });

            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * The button finishes the activity, clears CHECK_CUSTOM_DIALOG and opens MyBookingsActivity.
     * startActivity still works after finish(), because finishing takes effect only after the
     * current callback returns.
     */
    public void showCustomDialog(final Activity activity, String msg) {

        if (!CHECK_CUSTOM_DIALOG) {

            CHECK_CUSTOM_DIALOG = true;

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.info_dialog_layout);
            TextView text = dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
            Button dialogButton = dialog.findViewById(R.id.btn_dialog);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                    CHECK_CUSTOM_DIALOG = false;
                    Intent i = new Intent(activity.getApplicationContext(), MyBookingsActivity.class);
                    activity.startActivity(i);
                }
            });

            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Shows a full-screen, non-cancelable coming-soon screen with call, Facebook and Instagram
     * buttons. It returns without showing anything if the activity is finishing or if
     * COMING_DIALOG_SHOWN is already set.
     */
    public static void showComingSoonDialog(final Activity activity, final Central center) {

        if(!activity.isFinishing()) {
            if(!COMING_DIALOG_SHOWN) {
                COMING_DIALOG_SHOWN = true;
                // The dialog is kept in a public static field, so it can still be reached after
                // this method returns.
                comingSoonDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                comingSoonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                comingSoonDialog.setCancelable(false);
                comingSoonDialog.setContentView(R.layout.coming_soon_dialog);

                // Contact links come from the stored central, the text from the given one
                final Central central = PrefsUtil.getCentralObject(activity);

                ImageView facebookButton = comingSoonDialog.findViewById(R.id.btnFacebook);
                ImageView instagramButton = comingSoonDialog.findViewById(R.id.btnInstagram);
                Button callButton = comingSoonDialog.findViewById(R.id.call);
                TextView coming_soon_desc = comingSoonDialog.findViewById(R.id.coming_soon_desc);
                TextView coming_soon_title = comingSoonDialog.findViewById(R.id.coming_soon_title);
                // Concatenating an empty string turns the value into a String; a null value would
                // show as the word null.
                coming_soon_desc.setText(center.getComingSoonText() + "");
                // The font is loaded from assets on every call and applied to both the title and
                // the description.
                Typeface  tf1 = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
                coming_soon_desc.setTypeface(tf1);
                coming_soon_title.setTypeface(tf1);

                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no support number, the intent gets no data and a toast is shown.
                        // The resolveActivity check below still decides whether anything is
                        // started.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        if (central.getSupportPhoneNumber() != null) {
                            intent.setData(Uri.parse("tel:" + central.getSupportPhoneNumber()));
                        } else {
                            CommonUtil.showLongToast(activity, "Support number is not available", false);
                        }
                        // resolveActivity returns null when no installed app handles the intent,
                        // and then nothing is started.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                });

                facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The catch covers devices with no app able to open the link.
                        try {
                            if (central.getFacebookLink() != null) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(central.getFacebookLink())));
                            } else {
                                CommonUtil.showLongToast(activity, "Facebook link is not available", false);
                            }
                        } catch (ActivityNotFoundException exception) {
                            exception.printStackTrace();
                        }
                    }
                });

                instagramButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (central.getInstragramLink() != null) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(central.getInstragramLink())));
                            } else {
                                CommonUtil.showLongToast(activity, "Instagram link is not available", false);
                            }
                        } catch (ActivityNotFoundException exception) {
                            exception.printStackTrace();
                        }
                    }
                });

                if (!comingSoonDialog.isShowing()) {
                    comingSoonDialog.show();
                }
            }
        }
    }

    /**
     * Shows a non-cancelable list dialog. The listener receives the index of the tapped item, and
     * tapping an item closes the dialog.
     */
    public static void showListDialog(final Context activity, String title,String[] array, DialogInterface.OnClickListener buttonListener){

        if (!TENANT_LIST_DIALOG) {
            TENANT_LIST_DIALOG = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title)
                .setItems(array, buttonListener);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * SHOW_DIALOG shows the no-internet dialog once, until it is closed. Any other DialogEnum
     * value dismisses the stored dialog, if there is one, and clears the flag so the next
     * SHOW_DIALOG call shows it again.
     */
    public void showInternetDialog(Activity activity, DialogEnum dialogEnum) {

        if (dialogEnum == DialogEnum.SHOW_DIALOG) {
            if (!INTERNET_CONNECTIVITY) {
                INTERNET_CONNECTIVITY = true;
                // The dialog is stored in the static field so a later hide call, even through
                // another InfoDialog instance, can reach it.
                noInternetDialog = new Dialog(activity);
                noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                noInternetDialog.setCancelable(false);
                noInternetDialog.setContentView(R.layout.no_internet_dialog);
                Button cancelDialog = noInternetDialog.findViewById(R.id.btnCancelDialog);

                cancelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dismiss and the flag reset here match the hide branch below.
                        if (noInternetDialog != null) {
                            noInternetDialog.dismiss();
                        }
                        INTERNET_CONNECTIVITY = false;
                    }
                });

                if (!noInternetDialog.isShowing()) {
                    noInternetDialog.show();
                }
            }
        } else {
            if (noInternetDialog != null) {
                noInternetDialog.dismiss();
            }
            INTERNET_CONNECTIVITY = false;


        }
    }
}
