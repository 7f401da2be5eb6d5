/*
 * Keeps the app's session state in one private SharedPreferences file. Plain values are stored
 * directly, and model objects are stored as Gson JSON strings under fixed keys. Every getter opens
 * the same file and decodes on each call, so a get after a save sees the new value even when the
 * save used apply(). Object getters return null when their key was never written or was removed,
 * because Gson decodes the empty or null default to null. Two keys hold growing lists instead: raw
 * request records appended by saveRawRequest, and analytics events that saveTapStreamData batches,
 * uploads once a threshold count is reached, and trims after a successful send.
 */
package com.belvito.umirides.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvito.umirides.TaxiApplication;
import com.belvito.umirides.analytics.FirebaseAnalyticsUtil;
import com.belvito.umirides.analytics.TapStreamRequestModel;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.model.AdjustmentNotification;
import com.belvito.umirides.model.AuthorizationModel;
import com.belvito.umirides.model.CarPriceTypeModel;
import com.belvito.umirides.model.Central;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.model.MyLatLong;
import com.belvito.umirides.model.NotificationRedirection;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.model.PriceModel;
import com.belvito.umirides.model.TapStreamModel;
import com.belvito.umirides.model.response_model.CardsResponseModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Static-only helper with no fields of its own beyond key constants. Each call re-opens the file
 * named by PREFS_NAME, which the platform caches per process, so repeated lookups do not reread
 * the disk.
 */
@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class PrefsUtil {
    /**
     * Every method reads and writes this one file. Changing the value makes all getters see a new,
     * empty file, so all saved state would appear cleared.
     */
    public static final String PREFS_NAME = BuildUtils.INSTANCE.getSharedPrefsName();

    /**
     * The string values are the on-disk identifiers. Changing a string loses whatever existing
     * installs stored under the old one, while renaming the constant itself is harmless.
     */
    public static final String NAVIGATE_KEY = "isNavigateFromHome";
    public static final String NAVIGATE_FAV = "isNavigateFromFav";

    public static final String DEVICETOKEN_KEY = "devicetoken";
    public static final String AUTHORIZATION_KEY = "Authorization";
    public static final String CENTRAL_KEY = "central";
    public static final String CONFIG_KEY = "config";
    public static final String CUSTOMER_KEY = "customer";
    public static final String PRICE_KEY = "price";
    public static final String Notification_Redirection = "Notification_Redirection";

    public static final String ORDER_KEY = "order";
    public static final String POINT1_KEY = "point1";
    public static final String POINT2_KEY = "point2";
    public static final String ADDRESS_INFO_KEY = "addressinfo";
    public static final String LAT_LNG_KEY = "latlngkey";
    public static final String TO_ADDRESS_INFO_KEY = "toaddressinfo";
    public static final String ALL_PRICE_KEY = "ALLprice";
    public static final String NOTIFICATION_KEY = "notification";
    public static final String WASTED_STRING = "wastedString";
    public static final String IS_WASTED = "isWasted";
    public static final String IS_RATED = "isRated";
    public static final String IS_PROMO = "isPromo";
    public static final String PAYMENT_PREFERENCE = "paymentPreference";
    public static final String LANGUAGE = "language";
    public static final String DISPATCHED_TIME = "DISPATCHED_TIME";
    public static final String CARD_PREFERENCE = "cardsPreference";
    public static final String PROMO_PREFERENCE = "promoPreference";
    public static final String IS_ACTIVE = "isActive";
    public static final String IS_INTRO = "isIntro";
    public static final String RATE_ORDER = "RatingId";
    public static final String ANIMATION_ID = "AnimationId";
    public static final String RATE_ORDER_COUNT = "RatingCount";
    public static final String WALLET_VALUE = "WALLET_VALUE";
    public static final String TAP_STREAM_DATA = "TAP_STREAM_DATA";
    /**
     * Holds a JSON array of strings, each of which is itself the text of a JSON object with
     * "event" and "data" fields.
     */
    public static final String RAW_REQUEST_DATA = "RAW_REQUEST";

    @SuppressWarnings({"unchecked", "PMD.ConfusingTernary"})
    public static void saveRawRequest(Context context, String url, String data) {
        // Uses the passed Context, while the event methods below use TaxiApplication.application;
        // both open the same PREFS_NAME file.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONObject jsonObject;
        try {
            // Example: url "orders/create" and data "{\"id\":7}" become
            // {"event":"orders/create","data":"{\"id\":7}"}. The data stays a string, escaped
            // inside the record rather than nested as an object.
            jsonObject = new JSONObject();
            jsonObject.put("event", url);
            jsonObject.put("data", data);

            ArrayList<String> list = getRawRequestList(context);
            list.add(jsonObject.toString());
            Gson gson = new Gson();
            String json = gson.toJson(list);
            editor.putString(RAW_REQUEST_DATA, json);
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Never returns null: a missing or empty entry yields an empty list. Otherwise the decoded
     * strings are copied into a fresh ArrayList, so changing it does not touch storage until it is
     * saved again.
     */
    public static ArrayList<String> getRawRequestList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        ArrayList<String> rawRequestList = new ArrayList<>();
        String json = prefs.getString(RAW_REQUEST_DATA, "");
        if (null != json && !json.equals("")) {
            // The anonymous TypeToken subclass keeps the generic ArrayList<String> type at
            // runtime, so Gson builds a list of strings rather than untyped values.
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            Gson gson = new Gson();
            // Example: stored text ["{\"event\":\"a\",\"data\":\"b\"}"] decodes to a one-element
            // list holding that record's JSON text.
            rawRequestList.addAll(gson.<ArrayList<String>>fromJson(json, type));
        }
        return rawRequestList;
    }


    /**
     * Deletes the whole raw request list synchronously through clearPreferences; the next
     * saveRawRequest starts a new list of one entry.
     */
    public static void removeRawRequest(Context context) {
        clearPreferences(context, RAW_REQUEST_DATA);
    }

    /**
     * Appends one event to the stored batch, then uploads the whole batch once it has reached
     * FirebaseAnalyticsUtil.TAP_STREAM_COUNT and the network is available. It uses the application
     * context, so callers need no Context.
     */
    public static void saveTapStreamData(TapStreamModel tapStreamObject) {
        SharedPreferences prefs = TaxiApplication.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        ArrayList<TapStreamModel> tapStreamModels = getTapStreamList();
        // getTapStreamList returns null when nothing is stored or after removeTapStreamData, so
        // the first event starts a new list here.
        if (tapStreamModels == null)
            tapStreamModels = new ArrayList<>();
        tapStreamModels.add(tapStreamObject);

        Gson gson = new Gson();
        String json = gson.toJson(tapStreamModels);
        editor.putString(TAP_STREAM_DATA, json);
        // apply() updates the in-memory map at once and writes to disk in the background, so the
        // getTapStreamList calls in the callback already see this event.
        editor.apply();

        // The check is >=, so when a send is skipped offline or fails, the batch keeps growing and
        // each later save sends all stored events. For instance, with a threshold of 5 and no
        // network on the fifth save, the sixth save sends six events.
        if (tapStreamModels.size() >= FirebaseAnalyticsUtil.TAP_STREAM_COUNT) {
            if (CommonUtil.isNetworkAvailable(TaxiApplication.application)) {
                TapStreamRequestModel tapStreamRequestModel = new TapStreamRequestModel();
                tapStreamRequestModel.setEventLog(tapStreamModels);
                // The request carries the batch as saved here; onSuccess reads it back through
                // getEventLog to decide which stored events to delete.
                FirebaseAnalyticsUtil.INSTANCE.logOnServer("TapStream", tapStreamRequestModel, new IRestResponse() {
                    @Override
                    public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String responseString) {
                        // Only the events that were sent are removed; events saved between the
                        // send and this callback stay for the next upload.
                        ArrayList<TapStreamModel> stored = getTapStreamList();
                        // removeAll matches stored entries against the sent ones using
                        // TapStreamModel.equals. It returns false when nothing matched, and
                        // storage is then left untouched.
                        if (stored != null && stored.removeAll(tapStreamRequestModel.getEventLog())) {
                            // Clearing the key first matters: getTapStreamList then returns null,
                            // so the list overload starts empty and writes only the unsent events
                            // instead of appending them to the old batch. Example: 7 stored and 5
                            // sent leaves 2, which are written back alone.
                            removeTapStreamData();
                            if (!stored.isEmpty()) saveTapStreamData(stored);
                        }
                    }

                    // On failure the batch stays stored, and the next saveTapStreamData call sends
                    // it again together with the new event.
                    @Override
                    public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                    }
                });
            }
        }
    }


    /**
     * Appends several events to the stored batch at once without checking the upload threshold.
     * Because it appends, a caller replacing the list must remove the key first, as the success
     * callback above does.
     */
    public static void saveTapStreamData(ArrayList<TapStreamModel> tapStreamModels) {
        SharedPreferences prefs = TaxiApplication.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        ArrayList<TapStreamModel> tapStreamList = getTapStreamList();
        if (tapStreamList == null)
            tapStreamList = new ArrayList<>();
        tapStreamList.addAll(tapStreamModels);

        Gson gson = new Gson();
        String json = gson.toJson(tapStreamList);
        editor.putString(TAP_STREAM_DATA, json);
        editor.apply();
    }

    /**
     * Returns null, not an empty list, when the key is absent, since Gson decodes the "" default
     * to null; callers must check for null.
     */
    public static ArrayList<TapStreamModel> getTapStreamList() {
        SharedPreferences prefs = TaxiApplication.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(TAP_STREAM_DATA, "");
        Gson gson = new Gson();

        return gson.fromJson(json, new TypeToken<ArrayList<TapStreamModel>>() {
        }.getType());
    }


    /**
     * Uses apply(), so the key is gone from memory immediately while the disk write finishes
     * later.
     */
    public static void removeTapStreamData() {
        SharedPreferences prefs = TaxiApplication.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(TAP_STREAM_DATA);
        editor.apply();
    }

    /**
     * Object savers like this one serialize with Gson and write with commit(), which blocks until
     * the file is written. Passing null stores the text "null", which the getter decodes back to
     * null.
     */
    public static void saveCustomerObject(Context context, Customer object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(CUSTOMER_KEY, json);
        editor.commit();
    }

    /**
     * Returns null when no customer was saved or after the key was removed.
     */
    public static Customer getCustomerObject(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(CUSTOMER_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, Customer.class));
    }

    public static void saveNotificationRedirection(Context context, NotificationRedirection object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(Notification_Redirection, json);
        editor.commit();
    }

    public static NotificationRedirection getNotificationRedirection(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Unlike the other object getters, the default here is null instead of ""; both decode to
        // null, so callers get the same result.
        String json = prefs.getString(Notification_Redirection, null);
        Gson gson = new Gson();
        return (gson.fromJson(json, NotificationRedirection.class));
    }


    /** Builds a redirection with the adjustment notification turned off. */
    public static NotificationRedirection textNotificationRedirection() {
        NotificationRedirection msg = new NotificationRedirection(new AdjustmentNotification(false));
        return msg;
    }

    public static void saveAuthorizationObject(Context context, AuthorizationModel object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(AUTHORIZATION_KEY, json);
        editor.commit();
    }

    public static AuthorizationModel getAuthorizationObject(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(AUTHORIZATION_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, AuthorizationModel.class));
    }

    /**
     * The CarPriceTypeModel lives under PRICE_KEY, separate from the PriceModel under
     * ALL_PRICE_KEY; the two are saved and cleared independently.
     */
    public static void savePriceObject(Context context, CarPriceTypeModel object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(PRICE_KEY, json);
        editor.commit();
    }

    public static CarPriceTypeModel getPriceObject(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(PRICE_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, CarPriceTypeModel.class));
    }

    /**
     * This stored PriceModel is also read and rewritten by updatePriceModelValues.
     */
    public static void saveAllPriceObject(Context context, PriceModel object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(ALL_PRICE_KEY, json);
        editor.commit();
    }

    public static PriceModel getAllPriceObject(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(ALL_PRICE_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, PriceModel.class));
    }

    public static void saveConfig(Context context, Config object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(CONFIG_KEY, json);
        editor.commit();
    }

    public static Config getConfig(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(CONFIG_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, Config.class));
    }

    /**
     * Normalizes trip type IDs before saving, so the stored central never holds a car type whose
     * tripTypeId is null or below 1.
     */
    public static void saveCurrentCentral(Context context, Central object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();

        if (object.getCarTypes() != null) {
            for (int i = 0; i < object.getCarTypes().length; i++) {
                Integer tripid = object.getCarTypes()[i].getTripTypeId();
                // Examples: null becomes 1, 0 becomes 1, -2 becomes 1, and 3 stays 3. A null
                // getCarTypes array skips the loop and the object is saved as it is.
                if (tripid == null || tripid < 1) {
                    object.getCarTypes()[i].setTripTypeId(1);
                }
            }
        }

        String json = gson.toJson(object);
        editor.putString(CENTRAL_KEY, json);
        editor.commit();
    }

    public static Central getCentralObject(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(CENTRAL_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, Central.class));
    }

    /**
     * Returns "" rather than null when saveDeviceToken has not stored a token.
     */
    public static String getDeviceToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(DEVICETOKEN_KEY, "");
    }

    /**
     * Despite the query-like name, this is a setter; the flag is read back by getNavigateFromHome,
     * which defaults to false.
     */
    public static void isNavigateFromHome(Context context, Boolean bool) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NAVIGATE_KEY, bool);
        editor.commit();
    }

    /**
     * Written with commit(); getActive returns false when the key is unset.
     */
    public static void isActive(Context context, Boolean bool) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_ACTIVE, bool);
        editor.commit();
    }

    public static Boolean getActive(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_ACTIVE, false);
    }

    /**
     * The wallet amount is kept as text with default "0.0", so callers parse it themselves;
     * removeWalletValue brings back that default.
     */
    public static String getWalletValue(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(WALLET_VALUE, "0.0");
    }

    public static void saveWalletValue(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(WALLET_VALUE, value);
        editor.apply();
    }

    public static void removeWalletValue(Context context) {
        clearPreferences(context, WALLET_VALUE);
    }


    /**
     * Uses apply(), so getIntro sees the change at once while the disk write happens in the
     * background; getIntro defaults to false.
     */
    public static void isIntro(Context context, Boolean bool) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_INTRO, bool);
        editor.apply();
    }

    public static Boolean getIntro(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_INTRO, false);
    }

    /**
     * This flag is read back by isAuth, which shares the NAVIGATE_FAV key.
     */
    public static void isNavigateFromFav(Context context, Boolean bool) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NAVIGATE_FAV, bool);
        editor.apply();
    }

    /**
     * Stored as an int; getPaymentPreference returns 0 when nothing was saved.
     */
    public static void savePaymentPreference(Context context, Integer index) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PAYMENT_PREFERENCE, index);
        editor.apply();
    }

    /**
     * getLanguage falls back to 1, not 0, when no language was saved.
     */
    public static void saveLanguage(Context context, Integer index) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LANGUAGE, index);
        editor.apply();
    }


    /**
     * Kept as text; getDispatchedTime returns "0" when nothing was saved.
     */
    public static void saveDispatchedTime(Context context, String dispatchedTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DISPATCHED_TIME, dispatchedTime);
        editor.commit();
    }


    public static String getDispatchedTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DISPATCHED_TIME, "0");
    }

    public static Integer getPaymentPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(PAYMENT_PREFERENCE, 0);
    }

    public static Integer getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(LANGUAGE, 1);
    }


    /**
     * Unlike most object savers this uses apply(), so the JSON reaches disk asynchronously, though
     * getCardsList sees it immediately.
     */
    public static void saveCardsList(Context context, CardsResponseModel object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(CARD_PREFERENCE, json);
        editor.apply();
    }

    public static CardsResponseModel getCardsList(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(CARD_PREFERENCE, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, CardsResponseModel.class));
    }

    /**
     * Written with commit(); getRatingId returns 0 when the key is unset.
     */
    public static void saveRatingId(Context context, int ratingId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(RATE_ORDER, ratingId);
        editor.commit();
    }

    public static int getRatingId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(RATE_ORDER, 0);
    }

    /**
     * getAnimationTypeId returns 0 when nothing was saved.
     */
    public static void saveAnimationTypeId(Context context, int animationId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(ANIMATION_ID, animationId);
        editor.commit();
    }

    public static int getAnimationTypeId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(ANIMATION_ID, 0);
    }

    public static Boolean getNavigateFromHome(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(NAVIGATE_KEY, false);
    }
    /**
     * Reads the same NAVIGATE_FAV flag that isNavigateFromFav writes, and defaults to false.
     */
    public static Boolean isAuth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
       return prefs.getBoolean(NAVIGATE_FAV, false);
    }


    public static void saveDeviceToken(Context context, String deviceToken) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEVICETOKEN_KEY, deviceToken);
        editor.commit();
    }

    /**
     * Returns null until saveOrder stores an order, and again after clearPreferences with
     * ORDER_KEY or clearAll.
     */
    public static OrderStatus getOrderObject(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(ORDER_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, OrderStatus.class));
    }

    /**
     * Removes one key with commit(), so it is gone from disk before returning; removing a key that
     * is absent changes nothing.
     */
    public static void clearPreferences(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(key).commit();
    }

    public static void saveOrder(Context context, OrderStatus orderStatus) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(orderStatus);
        editor.putString(ORDER_KEY, json);
        editor.commit();
    }

    /**
     * Logs at error level where the call came from and the location, then stores the address as
     * JSON under ADDRESS_INFO_KEY.
     */
    public static void saveAddressInfo(Context context, AddressInfo object) {

        Timber.e("PickAddressUpdating: updating location info");
        // Frames are picked by fixed index in the current thread's stack. Which caller they name
        // depends on how many frames sit above this method, so calling through an extra wrapper
        // shifts the reported class and method.
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();

        String fileName = Thread.currentThread().getStackTrace()[2].getFileName();
        Integer lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();

        Timber.e("PickAddressUpdating: Class-> " + className + ", Method: " + methodName + " , " + lineNumber + " : " + lineNumber);

        // These null checks guard only the log message; a null object is still saved below, as the
        // text "null".
        if (object != null && object.getLocation() != null) {

            Timber.e("PickAddressUpdating: Latitude = " + object.getLatitude() + ", Longitude = " + object.getLongitude() + ", Location = " + object.getLocation());

        } else {
            Timber.e("PickAddressUpdating: Location is null");
        }


        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(ADDRESS_INFO_KEY, json);
        editor.commit();
    }

    public static AddressInfo getAddressInfo(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(ADDRESS_INFO_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, AddressInfo.class));
    }

    /**
     * getCurrentLatLng returns null until this has stored a value.
     */
    public static void saveCurrentLatLng(Context context, MyLatLong object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(LAT_LNG_KEY, json);
        editor.commit();
    }

    public static MyLatLong getCurrentLatLng(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(LAT_LNG_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, MyLatLong.class));
    }

    /**
     * The to-address has its own key, so saving it never overwrites the address stored by
     * saveAddressInfo.
     */
    public static void saveToAddressInfo(Context context, AddressInfo object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(TO_ADDRESS_INFO_KEY, json);
        editor.commit();
    }

    public static AddressInfo getToAddressInfo(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(TO_ADDRESS_INFO_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, AddressInfo.class));
    }


    /**
     * Stores the Integer list as a JSON array. getNotification decodes it through a TypeToken so
     * entries come back as Integer, and returns null, not an empty list, when nothing is saved.
     */
    public static void saveNotifications(Context context, ArrayList<Integer> object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(NOTIFICATION_KEY, json);
        editor.commit();
    }

    public static ArrayList<Integer> getNotification(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(NOTIFICATION_KEY, "");
        Gson gson = new Gson();
        return (gson.fromJson(json, new TypeToken<ArrayList<Integer>>() {
        }.getType()));
    }

    /**
     * Wipes every key in the file, including the device token, queued events and raw requests. It
     * uses apply(), so getters see the empty state at once while the disk write finishes later.
     */
    public static void clearAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    /**
     * IS_WASTED and WASTED_STRING are separate keys; removeWasted deletes only the flag and leaves
     * the string in place.
     */
    public static void setWasted(Context context, Boolean isWasted) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_WASTED, isWasted);
        editor.commit();
    }

    public static void setWastedString(Context context, String wastedString) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(WASTED_STRING, wastedString);
        editor.commit();
    }

    public static String getWastedString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(WASTED_STRING, "");
    }

    public static boolean getWasted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_WASTED, false);
    }

    public static void removeWasted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(IS_WASTED);
        editor.commit();
    }

    /**
     * getRatingCount returns 0 when nothing was saved.
     */
    public static void saveRatingCount(Context context, int ratingCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(RATE_ORDER_COUNT, ratingCount);
        editor.commit();
    }

    public static int getRatingCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(RATE_ORDER_COUNT, 0);
    }

    /**
     * getRated returns false until this stores a value.
     */
    public static void isRated(Context context, Boolean rated) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_RATED, rated);
        editor.commit();
    }

    public static Boolean getRated(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_RATED, false);
    }

    /**
     * getPromoEnabled returns false until this stores a value.
     */
    public static void isPromoEnabled(Context context, Boolean isPromo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_PROMO, isPromo);
        editor.commit();
    }

    public static Boolean getPromoEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_PROMO, false);
    }


    /**
     * Sets the outstanding amount to 0.0, the promo to "" and the result to the string "false" on
     * the stored PriceModel, then saves it back with commit(). When no PriceModel is stored it
     * does nothing, so it never creates one. The Activity is used only as a Context.
     */
    public static void updatePriceModelValues(Activity context) {
        PriceModel prices = PrefsUtil.getAllPriceObject(context);
        if (prices != null) {
            prices.setOutStandingAmount(0.0);
            prices.setPromo("");
            prices.setResult("false");
            PrefsUtil.saveAllPriceObject(context, prices);
        }
    }


}
