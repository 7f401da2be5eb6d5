package com.belvito.umirides.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.belvito.umirides.BuildConfig;
import com.belvito.umirides.DialogEnum;
import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.TaxiApplication;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.manager.ConfigManager;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.model.AuthorizationModel;
import com.belvito.umirides.model.CarPriceTypeModel;
import com.belvito.umirides.model.CarType;
import com.belvito.umirides.model.Central;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.model.DateDifference;
import com.belvito.umirides.model.ForceUpdate;
import com.belvito.umirides.model.Notification;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.model.PriceModel;
import com.belvito.umirides.model.response_model.Extra;
import com.belvito.umirides.ui.ParentActivity;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.widgets.InfoDialog;
import com.belvito.umirides.widgets.TransparentProgressDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.jetbrains.annotations.Nullable;

/**
 * Static helpers shared by every screen: session tokens, JSON parsing, the app config and the
 * service area (central) of a location, dialogs, progress and toasts, booking status texts,
 * prices, dates and map markers.
 */
public class CommonUtil {

    /**
     * Order statuses as the backend names them in ITFStatus. The default toString() is the name
     * itself, which callers compare with the server's text and put unencoded into the cancel URL,
     * so no name may contain a space.
     */
    public enum Status {
        Not_Sent,
        Pending,
        Order_Confirmed,
        Dispatch_Confirmation,
        Request_For_Location,
        Requested_Location,
        Taxi_Reached,
        Pickup_Confirmation,
        Delivery_Note,
        Order_Completed,
        Order_Reject,
        Order_Cancellation,
        Order_Cancellation_Accepted
    }

    /**
     * Response headers that carry the session; the request headers BaseManager sends use the same
     * names.
     */
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String REFRESH_TOKEN_HEADER = "RefreshToken";
    private static final String TOKEN_ID_HEADER = "TokenId";

    /** Dates as the backend sends them; the first pattern that parses wins. */
    private static final String[] SERVER_DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"};
    private static final String DISPLAY_DATE_PATTERN = "dd.MM.yyyy HH:mm";

    private static final long MARKER_ANIMATION_MS = 1500;
    private static final long MARKER_FRAME_MS = 16;

    private static TransparentProgressDialog progressDialog;
    private static WeakReference<Activity> progressOwner;
    private static Dialog forceUpdateDialog;
    private static Dialog promotionDialog;
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    // ------------------------------------------------------------------------------------------
    // Logging

    public static void logError(String where, String message) {
        logError(where, message, null);
    }

    /**
     * Writes to logcat and to Crashlytics. Logging never throws: when Firebase is not initialised
     * the Crashlytics part is skipped.
     */
    public static void logError(String where, String message, Throwable throwable) {
        Log.e(Constant.LOG_ERROR_TAG, where + ": " + message, throwable);
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(where + ": " + message);
            if (throwable != null) {
                crashlytics.recordException(throwable);
            }
        } catch (Exception ignored) {
        }
    }

    // ------------------------------------------------------------------------------------------
    // Session tokens

    /**
     * The stored session (Authorization, RefreshToken, TokenId), or null before the first sign-on.
     */
    public static AuthorizationModel getToken(Context context) {
        if (context == null) {
            context = TaxiApplication.application;
        }
        return PrefsUtil.getAuthorizationObject(context);
    }

    /**
     * Keeps the tokens a response carries. Every header present replaces the stored value; a header
     * absent leaves it, so a response without tokens changes nothing. The status code does not
     * matter: failures may carry tokens too.
     */
    public static void updateTokenFromHeader(Activity activity, Header[] headers, int statusCode) {
        saveTokens(activity, headers);
    }

    /**
     * Same as updateTokenFromHeader, for the answer of Home/RefreshToken, whose headers carry the
     * new Authorization (and a new RefreshToken when the server rotates it).
     */
    public static void updateRefreshTokenFromHeader(Activity activity, Header[] headers, int statusCode) {
        saveTokens(activity, headers);
    }

    private static void saveTokens(Context context, Header[] headers) {
        if (headers == null) {
            return;
        }
        String authorization = null, refreshToken = null, tokenId = null;
        for (Header header : headers) {
            if (header == null || header.getName() == null || header.getValue() == null) {
                continue;
            }
            if (header.getName().equalsIgnoreCase(AUTHORIZATION_HEADER)) {
                authorization = header.getValue();
            } else if (header.getName().equalsIgnoreCase(REFRESH_TOKEN_HEADER)) {
                refreshToken = header.getValue();
            } else if (header.getName().equalsIgnoreCase(TOKEN_ID_HEADER)) {
                tokenId = header.getValue();
            }
        }
        if (authorization == null && refreshToken == null && tokenId == null) {
            return;
        }
        // Fragments may pass a null activity once detached; the session is app-wide anyway.
        if (context == null) {
            context = TaxiApplication.application;
        }
        AuthorizationModel model = PrefsUtil.getAuthorizationObject(context);
        if (model == null) {
            model = new AuthorizationModel();
        }
        if (authorization != null) {
            model.setAuthorization(authorization);
        }
        if (refreshToken != null) {
            model.setRefreshToken(refreshToken);
        }
        if (tokenId != null) {
            model.setTokenId(tokenId);
        }
        PrefsUtil.saveAuthorizationObject(context, model);
    }

    /**
     * Socket factory for API 23 and older, whose default one offers no TLS 1.2. Certificates are
     * checked against the system's trust store as usual.
     */
    public static SSLSocketFactory getSSLObject() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            return new SSLSocketFactory(sslContext, new String[]{"TLSv1.2"}, null,
                    SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            logError("Exception: CommonUtil getSSLObject", e.toString(), e);
            return SSLSocketFactory.getSocketFactory();
        }
    }

    // ------------------------------------------------------------------------------------------
    // JSON

    public static <T> T getObjectFromJson(Gson gson, JsonObject jsonObject, Class<T> type) {
        return gson.fromJson(jsonObject, type);
    }

    public static <T> T[] getArrayFromJson(Gson gson, JsonArray jsonArray, Class<T[]> type) {
        return gson.fromJson(jsonArray, type);
    }

    // ------------------------------------------------------------------------------------------
    // Config and service areas

    /**
     * Fetches AppConfig and stores it. The home screen passes true: it then also gets the tenant
     * list (when the build asks for one and the config has several centrals) and the update check,
     * as it does itself when a config was already stored. Failures are only logged.
     */
    public static void getConfigFile(final Activity activity, final boolean fromHome) {
        ConfigManager.INSTANCE.getConfigFile(activity, new IRestResponse() {
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                updateTokenFromHeader(activity, headers, statusCode);
                try {
                    Gson gson = new Gson();
                    JsonObject object = gson.fromJson(response, JsonElement.class).getAsJsonObject();
                    // The config comes as a plain object; an {"IsSuccess","Data"} envelope is
                    // unwrapped.
                    if (!object.has("Centrals") && object.has("Data") && object.get("Data").isJsonObject()) {
                        object = object.getAsJsonObject("Data");
                    }
                    Config config = getObjectFromJson(gson, object, Config.class);
                    if (config == null) {
                        return;
                    }
                    boolean tenantList = fromHome && BuildUtils.INSTANCE.needTenantDialog()
                            && config.getCentrals() != null && config.getCentrals().length > 1;
                    storeConfigToPreferences(activity, config, tenantList);
                    if (fromHome) {
                        forceUpdate(activity, config.getForceUpdates());
                    }
                } catch (Exception e) {
                    logError("Exception: CommonUtil getConfigFile", e.toString(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String failure, @Nullable Throwable throwable) {
                updateTokenFromHeader(activity, headers, statusCode);
                logError("Failure: CommonUtil getConfigFile", "Status Code:" + statusCode + " Message:"
                        + (throwable != null ? throwable.getMessage() : failure));
            }
        });
    }

    /**
     * Stores the config. With showTenantList and more than one central, the user also picks a
     * tenant: the stored config then keeps only that central, which becomes the current one, so
     * later service-area lookups stay within the chosen tenant. The list is offered once per run
     * (InfoDialog.TENANT_LIST_DIALOG stays raised after the pick).
     */
    public static void storeConfigToPreferences(final Activity activity, final Config config, boolean showTenantList) {
        if (activity == null || config == null) {
            return;
        }
        PrefsUtil.saveConfig(activity, config);
        final Central[] centrals = config.getCentrals();
        if (!showTenantList || centrals == null || centrals.length < 2 || InfoDialog.TENANT_LIST_DIALOG
                || activity.isFinishing()) {
            return;
        }
        String[] names = new String[centrals.length];
        for (int i = 0; i < centrals.length; i++) {
            names[i] = centrals[i].getName();
        }
        InfoDialog.showListDialog(activity, activity.getString(R.string.select_tenant), names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Central chosen = centrals[which];
                config.setCentrals(new Central[]{chosen});
                PrefsUtil.saveConfig(activity, config);
                PrefsUtil.saveCurrentCentral(activity, chosen);
                dialog.dismiss();
            }
        });
    }

    public static Central saveCentrals(Activity activity, Location location) {
        if (location == null) {
            return null;
        }
        return saveCentrals(activity, new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Finds the first central of the stored config whose PolygonCoordinates polygon holds the
     * point, stores it as the current central and returns it. Null when no config is stored (the
     * stored central is left as it was) or no polygon holds the point (the stored one is cleared).
     */
    public static Central saveCentrals(Activity activity, LatLng latLng) {
        if (activity == null || latLng == null) {
            return null;
        }
        Config config = PrefsUtil.getConfig(activity);
        if (config == null || config.getCentrals() == null) {
            return null;
        }
        for (Central central : config.getCentrals()) {
            if (central != null && isInsidePolygon(latLng, parsePolygon(central.getPolygonCoordinates()))) {
                PrefsUtil.saveCurrentCentral(activity, central);
                return central;
            }
        }
        PrefsUtil.clearPreferences(activity, PrefsUtil.CENTRAL_KEY);
        return null;
    }

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");

    /**
     * Reads the polygon's numbers in order as latitude, longitude pairs, so "59.9,10.7;59.8,10.9"
     * and [[59.9,10.7],[59.8,10.9]] and [{"lat":59.9,"lng":10.7}, ...] all give the same corners.
     */
    private static List<LatLng> parsePolygon(String coordinates) {
        List<Double> numbers = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(coordinates == null ? "" : coordinates);
        while (matcher.find()) {
            numbers.add(Double.parseDouble(matcher.group()));
        }
        List<LatLng> polygon = new ArrayList<>();
        for (int i = 0; i + 1 < numbers.size(); i += 2) {
            polygon.add(new LatLng(numbers.get(i), numbers.get(i + 1)));
        }
        return polygon;
    }

    /**
     * Ray casting on longitude (x) and latitude (y): a point is inside when a ray from it crosses
     * the polygon's edges an odd number of times. Fewer than three corners hold nothing.
     */
    private static boolean isInsidePolygon(LatLng point, List<LatLng> polygon) {
        if (polygon.size() < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    // ------------------------------------------------------------------------------------------
    // Dialogs

    /**
     * The info dialog of InfoDialog.showDialog, which has no title: after its button the message
     * decides what follows (internet_not_available opens the Wi-Fi settings, feedback_thanks
     * finishes the screen).
     */
    public static void showInfoDialog(Activity activity, String title, String message) {
        new InfoDialog().showDialog(activity, message);
    }

    /** The button finishes the screen and opens MyBookingsActivity (InfoDialog.showCustomDialog). */
    public static void showCustomDialog(Activity activity, String title, String message) {
        if (activity != null && !activity.isFinishing()) {
            new InfoDialog().showCustomDialog(activity, message);
        }
    }

    /** The button opens this app's page in the system settings. */
    public static void showPermissionDialog(HomeActivity activity, String title, String message) {
        if (activity != null && !activity.isFinishing()) {
            new InfoDialog().showPermissionDialog(activity, message);
        }
    }

    public static void showRateDialog(Activity activity, String title, String message) {
        if (activity != null && !activity.isFinishing()) {
            new InfoDialog().showRatingDialog(activity, message, title);
        }
    }

    public static void showInviteDialog(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            new InfoDialog().showInviteDialog(activity);
        }
    }

    /** The button opens the location settings; the result comes back with request code 1. */
    public static void showDialogToEnableGps(Activity activity, String message) {
        if (activity != null && !activity.isFinishing()) {
            new InfoDialog().showGpsDialog(activity, message);
        }
    }

    public static void showInternetDialog(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            new InfoDialog().showInternetDialog(activity, DialogEnum.SHOW_DIALOG);
        }
    }

    public static void hideInternetDialog() {
        // Dismissing needs no activity: it closes the one shared no-internet dialog.
        new InfoDialog().showInternetDialog(null, DialogEnum.DISMISS_DIALOG);
    }

    /** Yes logs the customer out (ParentActivity.Logout); No only closes the dialog. */
    public static void confirmationDialog(final Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String screenName = TapStreamEnums.Side_Menu_Screen.class.getSimpleName();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClickListener.Companion.recordEvent("", screenName, TapStreamEnums.Side_Menu_Screen.Logout_Popup_OK_Button_Tapped.name());
                        dialog.dismiss();
                        ParentActivity.Logout(activity);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClickListener.Companion.recordEvent("", screenName, TapStreamEnums.Side_Menu_Screen.Logout_Popup_Cancel_Button_Tapped.name());
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows the first notification of the stored config and central that this device has not
     * shown yet and that is meant for Android and the app's language (an empty Device or Language
     * means all). Its id is remembered in PrefsUtil's notification list, which survives a logout,
     * so each notification appears once. The button opens its Url, if any.
     */
    public static void showPromotionDialog(final Activity activity) {
        if (activity == null || activity.isFinishing() || (promotionDialog != null && promotionDialog.isShowing())) {
            return;
        }
        List<Notification> candidates = new ArrayList<>();
        Config config = PrefsUtil.getConfig(activity);
        if (config != null && config.getNotifications() != null) {
            for (Notification notification : config.getNotifications()) {
                candidates.add(notification);
            }
        }
        Central central = PrefsUtil.getCentralObject(activity);
        if (central != null && central.getNotifications() != null) {
            for (Notification notification : central.getNotifications()) {
                candidates.add(notification);
            }
        }
        ArrayList<Integer> shown = PrefsUtil.getNotification(activity);
        if (shown == null) {
            shown = new ArrayList<>();
        }
        String languageId = String.valueOf(PrefsUtil.getLanguage(activity));
        String languageName = activity.getString(R.string.current_language);
        for (final Notification notification : candidates) {
            if (notification == null || notification.getId() == null || shown.contains(notification.getId())) {
                continue;
            }
            String device = notification.getDevice();
            if (device != null && !device.isEmpty() && !device.equalsIgnoreCase("Android")) {
                continue;
            }
            String language = notification.getLanguage();
            if (language != null && !language.isEmpty() && !language.equalsIgnoreCase(languageId)
                    && !language.equalsIgnoreCase(languageName)) {
                continue;
            }
            shown.add(notification.getId());
            PrefsUtil.saveNotifications(activity, shown);
            String buttonText = notification.getButtonText() != null && !notification.getButtonText().isEmpty()
                    ? notification.getButtonText() : activity.getString(R.string.ok);
            promotionDialog = new AlertDialog.Builder(activity)
                    .setTitle(notification.getTitle())
                    .setMessage(notification.getDescription())
                    .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String url = notification.getUrl();
                            if (url != null && !url.isEmpty()) {
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                } catch (ActivityNotFoundException e) {
                                    logError("Exception: CommonUtil showPromotionDialog", e.toString(), e);
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.close, null)
                    .show();
            return;
        }
    }

    /**
     * For the first ForceUpdate meant for Android (Device empty or "Android") whose Version is above
     * this build's version code, asks for the update. Its button opens the entry's Url, or the
     * store page when there is none. With IsForceUpdate the dialog cannot be dismissed and the
     * button also closes the app; otherwise Close dismisses it.
     */
    public static void forceUpdate(final Activity activity, ForceUpdate[] forceUpdates) {
        if (activity == null || activity.isFinishing() || forceUpdates == null
                || (forceUpdateDialog != null && forceUpdateDialog.isShowing())) {
            return;
        }
        for (final ForceUpdate forceUpdate : forceUpdates) {
            if (forceUpdate == null) {
                continue;
            }
            String device = forceUpdate.getDevice();
            if (device != null && !device.isEmpty() && !device.equalsIgnoreCase("Android")) {
                continue;
            }
            if (BuildConfig.VERSION_CODE < forceUpdate.getVersion()) {
                final boolean forced = forceUpdate.isForceUpdate();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.update_available_title)
                        .setMessage(R.string.update_available_msg)
                        .setCancelable(!forced)
                        .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openUpdatePage(activity, forceUpdate.getUrl());
                                if (forced) {
                                    activity.finishAffinity();
                                }
                            }
                        });
                if (!forced) {
                    builder.setNegativeButton(R.string.close, null);
                }
                forceUpdateDialog = builder.show();
                return;
            }
        }
    }

    private static void openUpdatePage(Activity activity, String url) {
        String appPackageName = activity.getPackageName();
        try {
            if (url != null && !url.isEmpty()) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            }
        } catch (ActivityNotFoundException e) {
            // No app handles the link: fall back to the web store page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    // ------------------------------------------------------------------------------------------
    // Progress

    /**
     * One modal spinner for the whole app. A second call while it shows over the same screen does
     * nothing; over another screen the old one is closed first.
     */
    public static void showProgress(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressOwner != null && progressOwner.get() == activity) {
                return;
            }
            hideProgress();
        }
        progressDialog = new TransparentProgressDialog(activity);
        progressOwner = new WeakReference<>(activity);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // The owning screen may already be gone, and its window with it.
                Log.e(Constant.LOG_EXCEPTION_TAG, e.toString());
            }
        }
        progressDialog = null;
        progressOwner = null;
    }

    /**
     * The in-layout spinner: shows or hides the container and runs the waiting animation in its
     * image.
     */
    public static void showHideProgressDialog(Activity activity, View container, ImageView image, boolean show) {
        if (container == null) {
            return;
        }
        if (show) {
            container.setVisibility(View.VISIBLE);
            if (image != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Glide.with(activity).asGif().load(R.drawable.waiting).into(image);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Toasts

    /**
     * A short toast. success tells a confirmation from an error; text toasts look the same on the
     * API levels the app targets, so it only sets the log level. Null or empty text shows nothing.
     */
    public static void showToast(Context context, String message, boolean success) {
        toast(context, message, success, Toast.LENGTH_SHORT, false);
    }

    public static void showLongToast(Context context, String message, boolean success) {
        toast(context, message, success, Toast.LENGTH_LONG, false);
    }

    /** A long toast near the top, clear of the promo dialog. */
    public static void showPromoToast(Context context, String message, boolean success) {
        toast(context, message, success, Toast.LENGTH_LONG, true);
    }

    private static void toast(final Context context, final String message, boolean success, final int duration, final boolean top) {
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Log.println(success ? Log.INFO : Log.WARN, Constant.LOG_INFO_TAG, message);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, duration);
                if (top) {
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                }
                toast.show();
            }
        };
        // Network and hub callbacks may arrive off the main thread, where a toast cannot be built.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Device and views

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static <T extends Service> boolean isMyServiceRunning(Context context, Class<T> serviceClass) {
        return ServiceUtil.INSTANCE.isMyServiceRunning(context, serviceClass);
    }

    /**
     * The screen a signed-in customer starts from, chosen as SplashActivity does: HomeActivity
     * (taxi) when the config has services switched off or an order is open, else
     * ServicesHomeActivity. Callers add the flags they need.
     */
    public static Intent backToHome(Activity activity) {
        Config config = PrefsUtil.getConfig(activity);
        OrderStatus order = PrefsUtil.getOrderObject(activity);
        boolean servicesOff = config != null && !Boolean.TRUE.equals(config.getServicesAvailable());
        if (servicesOff || (order != null && order.getOrderId() > 0)) {
            return new Intent(activity, HomeActivity.class);
        }
        return new Intent(activity, ServicesHomeActivity.class);
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setStatusBarColor(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * true lays the screen out under a see-through status bar (map screens); false brings back
     * the coloured bar.
     */
    public static void setStatusBarTransparent(Activity activity, boolean transparent) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (transparent) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setStatusBarColor(activity);
        }
    }

    /**
     * Sets one of the bundled fonts (Constant.Roboto_*, read from assets/fonts/NAME.ttf). A font
     * missing from the assets leaves the view's font as it was.
     */
    public static void setFontFamily(Activity activity, TextView textView, String fontName) {
        if (activity == null || textView == null || fontName == null) {
            return;
        }
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontName + ".ttf");
                typefaces.put(fontName, typeface);
            } catch (RuntimeException e) {
                logError("Exception: CommonUtil setFontFamily", e.toString(), e);
                return;
            }
        }
        textView.setTypeface(typeface);
    }

    /** Plays the touch ripple on a row that was just tapped. */
    public static void layoutRippleEffect(Context context, final View view) {
        if (context == null || view == null) {
            return;
        }
        TypedValue value = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && view.getForeground() == null
                && context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            view.setForeground(ContextCompat.getDrawable(context, value.resourceId));
        }
        view.setPressed(true);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setPressed(false);
            }
        }, 150);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Bottom padding for the home map that puts the map's centre, where the camera target is, at
     * the tip (bottom edge) of the fixed pickup pin. 0 when the pin's tip is at or below the map's
     * middle, or before the views are laid out.
     */
    public static int getTotalViewCenter(Activity activity) {
        View mapView = activity.findViewById(R.id.map);
        View pin = activity.findViewById(R.id.current_location_marker);
        if (mapView == null || pin == null || mapView.getHeight() == 0) {
            return 0;
        }
        int[] mapLocation = new int[2];
        int[] pinLocation = new int[2];
        mapView.getLocationInWindow(mapLocation);
        pin.getLocationInWindow(pinLocation);
        int tipY = pinLocation[1] + pin.getHeight() - mapLocation[1];
        return Math.max(0, mapView.getHeight() - 2 * tipY);
    }

    // ------------------------------------------------------------------------------------------
    // Bookings and prices

    /**
     * The label of a booking's ITFStatus, compared by MyBookingDetailsAdapter with these texts:
     * cancelled, rejected, completed, active and scheduled come from the strings; Pending and any
     * status not listed come back as the raw status.
     */
    public static String getBookingStatus(Context context, String itfStatus) {
        if (itfStatus == null) {
            return "";
        }
        if (itfStatus.equalsIgnoreCase(Status.Order_Cancellation.toString())
                || itfStatus.equalsIgnoreCase(Status.Order_Cancellation_Accepted.toString())) {
            return context.getString(R.string.order_cancelled_txt);
        }
        if (itfStatus.equalsIgnoreCase(Status.Order_Reject.toString())) {
            return context.getString(R.string.order_rejected);
        }
        if (itfStatus.equalsIgnoreCase(Status.Order_Completed.toString())
                || itfStatus.equalsIgnoreCase(Status.Delivery_Note.toString())) {
            return context.getString(R.string.order_completed_txt);
        }
        if (itfStatus.equalsIgnoreCase(Status.Dispatch_Confirmation.toString())
                || itfStatus.equalsIgnoreCase(Status.Request_For_Location.toString())
                || itfStatus.equalsIgnoreCase(Status.Requested_Location.toString())
                || itfStatus.equalsIgnoreCase(Status.Taxi_Reached.toString())
                || itfStatus.equalsIgnoreCase(Status.Pickup_Confirmation.toString())) {
            return context.getString(R.string.order_active_txt);
        }
        if (itfStatus.equalsIgnoreCase(Status.Not_Sent.toString())
                || itfStatus.equalsIgnoreCase(Status.Order_Confirmed.toString())) {
            return context.getString(R.string.order_scheduled_txt);
        }
        if (itfStatus.equalsIgnoreCase(Status.Pending.toString())) {
            return Status.Pending.toString();
        }
        return itfStatus;
    }

    /** Sum of the Amounts of the stored price's Extras, added on top of every shown fare. */
    public static double getTotalExtras(Activity activity) {
        PriceModel priceModel = PrefsUtil.getAllPriceObject(activity);
        double total = 0;
        if (priceModel != null && priceModel.getExtras() != null) {
            for (Extra extra : priceModel.getExtras()) {
                if (extra != null && extra.getAmount() != null) {
                    total += extra.getAmount();
                }
            }
        }
        return total;
    }

    /**
     * The price rounded half up to the current central's PriceFractionPart decimals (0 without a
     * central): 123.456 gives "123" or, with 2 decimals, "123.46".
     */
    public static String showRoundedPrice(Activity activity, double price) {
        if (Double.isNaN(price) || Double.isInfinite(price)) {
            return String.valueOf(price);
        }
        Central central = activity != null ? PrefsUtil.getCentralObject(activity) : null;
        int decimals = central != null ? central.getPriceFractionPart() : 0;
        return BigDecimal.valueOf(price).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The fares the current central offers: those whose car is one of its passenger car types, in
     * the order given. Without a stored central nothing can be checked and the fares come back as
     * they are.
     */
    public static CarPriceTypeModel[] filterCarsArray(Activity activity, CarPriceTypeModel[] carPrices) {
        if (carPrices == null) {
            return new CarPriceTypeModel[0];
        }
        Central central = PrefsUtil.getCentralObject(activity);
        if (central == null || central.getCarTypes() == null) {
            return carPrices;
        }
        List<CarPriceTypeModel> offered = new ArrayList<>();
        for (CarPriceTypeModel carPrice : carPrices) {
            if (carPrice != null && findPassengerCarType(central, carPrice.getCarId()) != null) {
                offered.add(carPrice);
            }
        }
        return offered.toArray(new CarPriceTypeModel[0]);
    }

    /**
     * The current central's passenger car types as fares without a price (0), for a trip with no
     * drop address, where no fare is asked for.
     */
    public static CarPriceTypeModel[] filterCarsArray(Activity activity) {
        Central central = PrefsUtil.getCentralObject(activity);
        List<CarPriceTypeModel> cars = new ArrayList<>();
        if (central != null && central.getCarTypes() != null) {
            for (CarType carType : central.getCarTypes()) {
                if (carType == null || carType.getId() == null || !isPassenger(carType)) {
                    continue;
                }
                CarPriceTypeModel car = new CarPriceTypeModel();
                car.setCarId(carType.getId());
                car.setPriceCarType(carType.getPriceCarType() != null ? carType.getPriceCarType() : 0);
                car.setAnimationTypeId(carType.getAnimationTypeId());
                car.setSelectedIcon(carType.getSelectedIcon());
                car.setPrice(0.0);
                car.setMinPrice(0.0);
                cars.add(car);
            }
        }
        return cars.toArray(new CarPriceTypeModel[0]);
    }

    /** The service types among a central's car types, for the services spinner; never null. */
    public static ArrayList<CarType> filterServicesArray(CarType[] carTypes) {
        ArrayList<CarType> services = new ArrayList<>();
        if (carTypes != null) {
            for (CarType carType : carTypes) {
                if (carType != null && carType.getTripTypeId() != null
                        && carType.getTripTypeId() == Constant.TripType.Services.getValue()) {
                    services.add(carType);
                }
            }
        }
        return services;
    }

    private static CarType findPassengerCarType(Central central, int carId) {
        for (CarType carType : central.getCarTypes()) {
            if (carType != null && carType.getId() != null && carType.getId() == carId && isPassenger(carType)) {
                return carType;
            }
        }
        return null;
    }

    private static boolean isPassenger(CarType carType) {
        return carType.getTripTypeId() != null && carType.getTripTypeId() == Constant.TripType.Passenger.getValue();
    }

    /** The first maxLength characters; null stays null. */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }

    // ------------------------------------------------------------------------------------------
    // Dates

    /**
     * A server date ("yyyy-MM-dd'T'HH:mm:ss") as "dd.MM.yyyy HH:mm". Null or unreadable gives null,
     * an empty text gives "".
     */
    public static String parseDateTime(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        if (dateTime.trim().isEmpty()) {
            return "";
        }
        Date date = parseStringToDate(dateTime);
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(DISPLAY_DATE_PATTERN, Locale.getDefault()).format(date);
    }

    /** A server date in the device's time zone, or null when it cannot be read. */
    public static Date parseStringToDate(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        for (String pattern : SERVER_DATE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(dateTime.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * to minus from, split into whole days, the hours left and the minutes left: 1 day 2 h 5 min
     * later gives (1, 2, 5); earlier gives negative parts. A missing date gives (0, 0, 0).
     */
    public static DateDifference calculateDateDifference(Date from, Date to) {
        if (from == null || to == null) {
            return new DateDifference(0, 0, 0);
        }
        long difference = to.getTime() - from.getTime();
        int days = (int) TimeUnit.MILLISECONDS.toDays(difference);
        int hours = (int) (TimeUnit.MILLISECONDS.toHours(difference) % 24);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(difference) % 60);
        return new DateDifference(days, hours, minutes);
    }

    // ------------------------------------------------------------------------------------------
    // Map

    /** Distance in metres along the earth's surface. */
    public static double calculateDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /** Initial compass bearing from begin to end, 0 to 360 degrees (0 north, 90 east). */
    public static float getBearing(LatLng begin, LatLng end) {
        double lat1 = Math.toRadians(begin.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double deltaLng = Math.toRadians(end.longitude - begin.longitude);
        double y = Math.sin(deltaLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /**
     * Slides the marker from where it is to the target in MARKER_ANIMATION_MS on the main thread.
     * A marker removed meanwhile stops the slide.
     */
    public static void animateMarker(final Marker marker, final LatLng target) {
        if (marker == null || target == null || marker.getPosition() == null) {
            return;
        }
        final LatLng start = marker.getPosition();
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                float elapsed = (float) (SystemClock.uptimeMillis() - startTime) / MARKER_ANIMATION_MS;
                float t = interpolator.getInterpolation(Math.min(1f, elapsed));
                double lat = start.latitude + (target.latitude - start.latitude) * t;
                double lng = start.longitude + (target.longitude - start.longitude) * t;
                try {
                    marker.setPosition(new LatLng(lat, lng));
                } catch (RuntimeException e) {
                    return;
                }
                if (t < 1f) {
                    handler.postDelayed(this, MARKER_FRAME_MS);
                }
            }
        });
    }

    /** Removes the nearby-car markers from the home map and forgets those cars. */
    public static void clearCarMarkers(HomeActivity activity) {
        if (activity == null) {
            return;
        }
        if (activity.marker != null) {
            for (Marker carMarker : activity.marker) {
                if (carMarker != null) {
                    carMarker.remove();
                }
            }
            activity.marker.clear();
        }
        if (activity.vehicles != null) {
            activity.vehicles.clear();
        }
        if (activity.nearByVehiclesList != null) {
            activity.nearByVehiclesList.clear();
        }
    }
}
