package com.belvito.umirides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvito.umirides.appdatabase.AppDataBase;
import com.belvito.umirides.model.AddressWithPlaceId;
import com.belvito.umirides.model.AuthorizationModel;
import com.belvito.umirides.model.Central;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.location.MyFavouriteLocations;
import com.belvito.umirides.ui.location.PickDropAddressActivity;
import com.belvito.umirides.util.PrefsUtil;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the job tests: the backend replacement on 127.0.0.1 (reset before each test), its control, a
 * wait that runs the main looper until the app shows what a test expects, and the steps several job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static final String BACKEND = "http://127.0.0.1:8765/";

    @BeforeClass
    public static void startBackend() {
        backend.BackendServer.ensureRunning();
    }

    @Before
    public void resetBackend() {
        control("reset");
        Schedulers.start();
    }

    /**
     * Lets answers still on their way arrive within this test, then ends what only the end of its process would end:
     * the database instance, the background loops on RxJava's shared schedulers (the connectivity check runs for the
     * life of the process) and the uncaught-exception handler that Crashlytics installed. Left running, a loop of an
     * ended test fails once its application is gone, and Crashlytics' handlers, one per test, hold a scheduler thread
     * while they wait for their ended apps.
     */
    @After
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        AppDataBase.destroyInstance();
        Schedulers.shutdown();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** GET on the backend replacement's control, e.g. {@code control("code?phone=+4791234567")}. */
    protected static JsonElement control(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "control/" + pathAndQuery).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError("control " + pathAndQuery, e);
        }
    }

    /** Runs the main looper (its clock 10 ms a step) until the condition holds, for at most 20 seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores a customer of the backend's data as signed in, as the verification screen leaves it. */
    protected static Customer signIn(String phone) {
        JsonObject answer = control("token?phone=" + phone).getAsJsonObject();
        Customer customer = new Gson().fromJson(answer.get("customer"), Customer.class);
        AuthorizationModel tokens = new AuthorizationModel();
        tokens.setAuthorization(answer.get("Authorization").getAsString());
        tokens.setRefreshToken(answer.get("RefreshToken").getAsString());
        tokens.setTokenId(answer.get("TokenId").getAsString());
        PrefsUtil.saveCustomerObject(RuntimeEnvironment.getApplication(), customer);
        PrefsUtil.saveAuthorizationObject(RuntimeEnvironment.getApplication(), tokens);
        PrefsUtil.isActive(RuntimeEnvironment.getApplication(), true);
        return customer;
    }

    /** A call on the backend's API as the app makes it (with the stored token, when there is one); its JSON answer. */
    protected static JsonElement api(String method, String path, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "api/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            AuthorizationModel tokens = PrefsUtil.getAuthorizationObject(RuntimeEnvironment.getApplication());
            if (tokens != null) c.setRequestProperty("Authorization", tokens.getAuthorization());
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }

    /** The backend's AppConfig, stored as the splash screen stores it. */
    protected static Config storeConfig() {
        Config config = new Gson().fromJson(api("GET", "AppConfig", null), Config.class);
        PrefsUtil.saveConfig(RuntimeEnvironment.getApplication(), config);
        return config;
    }

    /** The customer signed in with the Oslo service area (central 1) stored, as the home screen leaves them. */
    protected static Customer signInInOslo(String phone) {
        Customer customer = signIn(phone);
        for (Central central : storeConfig().getCentrals()) {
            if (central.getId() == 1) PrefsUtil.saveCurrentCentral(RuntimeEnvironment.getApplication(), central);
        }
        return customer;
    }

    /**
     * Kari (+4791234567) signed in with Firebase started and the config stored, location allowed and the device at
     * the point; the home screen's static last location cleared, as a new process starts without one.
     */
    protected static Config signedInAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        signIn("+4791234567");
        Config config = storeConfig();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        HomeActivity.mLastLocation = null;
        return config;
    }

    /** Opens the favourites screen from the home screen's side menu, once it shows the Home and Work slots. */
    protected static ActivityController<MyFavouriteLocations> openFavouritesFromMenu(ActivityController<HomeActivity> home) {
        home.get().findViewById(R.id.favouriteLayout).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MyFavouriteLocations.class.getName(), intent.getComponent().getClassName());
        home.pause().stop();
        ActivityController<MyFavouriteLocations> favourites = Robolectric.buildActivity(MyFavouriteLocations.class, intent).setup();
        waitUntil("the Home and Work slots", () -> slots(favourites.get()).getChildCount() == 2);
        return favourites;
    }

    /** Taps the home screen's pickup or drop field and opens the search screen it starts. */
    protected static PickDropAddressActivity openSearch(ActivityController<HomeActivity> home, int field) {
        home.get().findViewById(field).performClick();
        Intent search = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PickDropAddressActivity.class.getName(), search.getComponent().getClassName());
        home.pause().stop();
        ActivityController<PickDropAddressActivity> screen = Robolectric.buildActivity(PickDropAddressActivity.class, search).create();
        listening(screen.get());
        return screen.start().postCreate(null).resume().visible().get();
    }

    /** The search screen's hand-off, delivered to the home screen (singleTask) as Android does. */
    protected static Intent backHome(ActivityController<HomeActivity> home, Activity search) {
        waitUntil("the way back to the home screen", () -> shadowOf(search).peekNextStartedActivity() != null);
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(search.isFinishing());
        home.newIntent(back).restart().resume();
        return back;
    }

    /** The Home and Work slots of the favourites screen. */
    protected static RecyclerView slots(Activity favourites) {
        return favourites.findViewById(R.id.homeLayout);
    }

    protected static String slot(Activity favourites, int position, int id) {
        return text(slots(favourites).getChildAt(position), id);
    }

    /** Signed in at the point (signedInAt), the home screen set up and showing the address found there as pickup. */
    protected static ActivityController<HomeActivity> openHomeAt(double lat, double lng, String pickup) {
        signedInAt(lat, lng);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil("the pickup on the home map", () -> text(home.get(), R.id.current_location).equals(pickup));
        return home;
    }

    /** A favourite of Kari's in Oslo, posted as the app posts one (AddressType null as the hearts send it). */
    protected static void favourite(String type, String street, String no, String postal, double lat, double lng) {
        JsonObject b = new JsonObject();
        b.addProperty("CustomerId", 1);
        b.addProperty("Id", 0);
        b.addProperty("AddressType", type);
        b.addProperty("Street", street);
        b.addProperty("StreetNo", no);
        b.addProperty("PostalNo", postal);
        b.addProperty("Location", "Oslo");
        b.addProperty("FormattedAddress", street + " " + no + ", " + postal + " Oslo");
        b.addProperty("Latitude", String.valueOf(lat));
        b.addProperty("Longitude", String.valueOf(lng));
        api("POST", "FavoriteLocation", b);
    }

    /** A ride Kari took before (Karl Johans gate 1 to Kirkeveien 64), posted as the app posts a booking. */
    protected static void pastRide() {
        api("POST", "Orders", JsonParser.parseString("{\"CustomerId\":1,\"CarTypeId\":1,\"PaymentMethod\":\"Cash\","
                + "\"Latitude\":59.9111,\"Longitude\":10.7503,\"Street\":\"Karl Johans gate\",\"StreetNo\":\"1\","
                + "\"PostalNo\":\"0154\",\"Location\":\"Oslo\",\"FormattedAddress\":\"Karl Johans gate 1, 0154 Oslo\","
                + "\"DestinationLatitude\":59.93,\"DestinationLongitude\":10.715,\"DestinationStreet\":\"Kirkeveien\","
                + "\"DestinationStreetNo\":\"64\",\"DestinationPostalNo\":\"0364\",\"DestinationLocation\":\"Oslo\","
                + "\"DestinationFormattedAddress\":\"Kirkeveien 64, 0364 Oslo\"}").getAsJsonObject());
    }

    /**
     * Types into an address field once the screen's suggestion stream (its "subject") listens: the stream subscribes
     * on a background thread, and text typed sooner is lost.
     */
    protected static void type(Activity screen, int field, String text) {
        listening(screen);
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Waits until the screen's suggestion stream listens (openSearch waits so before the resume sets the fields). */
    private static void listening(Activity screen) {
        try {
            Field subject = screen.getClass().getDeclaredField("subject");
            subject.setAccessible(true);
            Subject<?> stream = (Subject<?>) subject.get(screen);
            waitUntil("the suggestion stream", stream::hasObservers);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types into the address field and taps the suggestion that starts with the given text, once the list shows it. */
    protected static void typeAndChoose(Activity screen, int field, String typed, String suggestion) {
        type(screen, field, typed);
        ListView list = screen.findViewById(R.id.suggestion_listview);
        waitUntil("the suggestion " + suggestion, () -> list.getVisibility() == View.VISIBLE && position(list, suggestion) >= 0);
        int position = position(list, suggestion);
        list.performItemClick(null, position, position);
    }

    /** The row of the suggestion list that starts with the text, or -1. */
    protected static int position(ListView list, String suggestion) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AddressWithPlaceId) list.getAdapter().getItem(i)).getAddress().startsWith(suggestion)) return i;
        }
        return -1;
    }

    /** The device's network connected or not, as the connectivity service reports it. */
    protected static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text below the view, a line each. */
    protected static String textsOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(textsOf(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Whether a dialog on screen shows this text. */
    protected static boolean dialogSays(String text) {
        return shownDialogWith(text) != null;
    }

    /** The dialog on screen that shows this text, or null. */
    protected static Dialog shownDialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && textsOf(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }
}
