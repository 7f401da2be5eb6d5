/*
 * Runs the ride-booking home screen. The user sets a pickup point on a map, picks a drop address,
 * sees fare estimates per car type, applies promo codes, chooses a payment method and places an
 * order, which then continues into the Vipps or Stripe payment flows and on to the booking or
 * taxi-status screens. Two view tags carry the screen mode: drawerButton's tag "0" means the
 * browse layout and "1" the confirm-booking layout, both switched by changeUi, while tvSchedule's
 * tag "1" marks a chosen schedule time. Pickup and drop addresses, the selected central, the price
 * object and the pending order live in PrefsUtil, so most methods re-read them instead of trusting
 * fields. A booking runs bookNowButtonClick, setOrderObject, orderBooking and then
 * performActionOnAddBooking, whose card branch can loop back through confirmOrderApi.
 */
package com.belvito.umirides.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvito.umirides.DialogEnum;
import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.adapter.CarsAdapter;
import com.belvito.umirides.adapter.PromoAdapter;
import com.belvito.umirides.adapter.ServicesAdapter;
import com.belvito.umirides.analytics.FirebaseAnalyticsUtil;
import com.belvito.umirides.appdatabase.AppDataBase;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.manager.BookingManager;
import com.belvito.umirides.manager.CustomerManager;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.manager.LoginManager;
import com.belvito.umirides.manager.PriceManager;
import com.belvito.umirides.manager.VehicleLocationManager;
import com.belvito.umirides.manager.WalletManager;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.model.CarPriceTypeModel;
import com.belvito.umirides.model.Central;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.model.CustomerPromo;
import com.belvito.umirides.model.IsInternetAvailable;
import com.belvito.umirides.model.MyLatLong;
import com.belvito.umirides.model.NearByVehicles;
import com.belvito.umirides.model.OrderBooking;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.model.Payment;
import com.belvito.umirides.model.PriceModel;
import com.belvito.umirides.model.PriceParamModel;
import com.belvito.umirides.model.VippsPaymentStatusModel;
import com.belvito.umirides.model.response_model.OrderResponseModel;
import com.belvito.umirides.payment.VippsUtil;
import com.belvito.umirides.service.AdvanceBookingService;
import com.belvito.umirides.ui.ParentActivity;
import com.belvito.umirides.ui.booking.MyBookingsActivity;
import com.belvito.umirides.ui.booking.TaxiStatusActivity;
import com.belvito.umirides.ui.location.PickDropAddressActivity;
import com.belvito.umirides.ui.payment.PaymentActivity;
import com.belvito.umirides.ui.rating.RatingActivity;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.ui.user.SplashActivity;
import com.belvito.umirides.util.BuildUtils;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.ConnectivityUtil;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.DateTimeUtil;
import com.belvito.umirides.util.DeviceUtils;
import com.belvito.umirides.util.DrawableUtil;
import com.belvito.umirides.util.LocationUtil;
import com.belvito.umirides.util.PlacesUtil;
import com.belvito.umirides.util.PrefsUtil;
import com.belvito.umirides.util.PushNotificationUtil;
import com.belvito.umirides.util.ServiceUtil;
import com.belvito.umirides.widgets.InfoDialog;
import com.belvito.umirides.widgets.PromoPageChangeListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.msebera.android.httpclient.Header;

import info.androidhive.fontawesome.FontTextView;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The map reaches this screen through these two interfaces: onMapReady receives the GoogleMap
 * asynchronously after initMap, and onMarkerClick routes taps on the pick and drop markers. Until
 * onMapReady runs, the map field is null, so code that could run earlier relies on the polling in
 * onResume and the second actionListener call.
 */
public class HomeActivity extends ParentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Request code for PaymentActivity. onActivityResult uses it to tell the payment-method
     * screen's result apart from Stripe's; any other request code goes to stripe.onPaymentResult
     * once a Stripe instance exists.
     */
    public static final int PAYMENT_INTENT = 9999;
    /**
     * Static, so it holds the support fragment manager of the most recently created instance;
     * onCreate reassigns it each time.
     */
    public static FragmentManager fragmentManager;
    /**
     * Static last known location, shared across instances and recreation. getCurrentLocation and
     * MyLocationListener overwrite it, and setCurrentLocation queries the providers only while it
     * is null.
     */
    public static Location mLastLocation;
    /**
     * onMarkerClick compares tapped markers against these two with equals; while either is null,
     * its branch there cannot match.
     */
    public static Marker pick, drop = null;
    /**
     * Minimum interval in milliseconds and minimum distance in metres passed to every
     * requestLocationUpdates call in getCurrentLocation, so the listener hears at most every 5 s
     * or after 10 m of movement.
     */
    public static final int LOCATION_UPDATE_MIN_TIME = 5000;
    public static final int LOCATION_UPDATE_MIN_DISTANCE = 10;
    /**
     * Format of the schedule label in tvSchedule: day.month.year, a comma, then 24-hour time. The
     * label text is the only store of the chosen time. calculatePrice and setOrderObject parse it
     * back with this same pattern, so a change here affects both writing and reading.
     */
    public static SimpleDateFormat labelFormat = new SimpleDateFormat("dd.MM.yyyy',' HH:mm");
    TextView tvCurrentLocation;
    TextView tvCurrentAddress;
    public FontTextView iconPromo, iconLocation;
    public ImageView currentIcon, currentLocationMarker;
    ConstraintLayout homeLayout, servicesLayout;
    RelativeLayout confirmBookingContainer;
    LinearLayout btnBookNow, btnPromo, bContainer, bContainerAdvance;
    public ImageView promoDrawable, btnAdvanceImage;
    /**
     * Created fresh in scheduleBooking. The date listener sets year, month and day, and the time
     * listener then sets hour, minute and second, leaving the milliseconds from the moment of
     * creation.
     */
    Calendar selectedScheduleTime;
    public Animation slideLeft;
    /**
     * Price entry of the chosen car type. The Vipps paths load it from prefs and
     * performActionOnAddBooking from the adapter; its price or discounted price becomes the
     * payment amount.
     */
    CarPriceTypeModel priceModel;
    /**
     * Parallel to vehicles and nearByVehiclesList: index i in all three refers to the same
     * vehicle, which rotateMarkers depends on when it pairs a marker with coordinates.
     */
    public List<Marker> marker;
    GoogleMap map;
    LinearLayout layout_fromAddress;
    TextView tvPayment;
    TextView tvSchedule, tvBtnBook, tvDropLocation;
    TextView tvPromo;
    /**
     * Runs the nearby-vehicle poll on the main thread; onStop and onDestroy remove
     * vehicleLatLongRunnable from it.
     */
    public Handler vehicleHandler;
    /**
     * Set by getNearByVehicles. It captures the coordinates and car type of that call, so every
     * repeat polls the same point until a new runnable replaces it.
     */
    public Runnable vehicleLatLongRunnable;
    /**
     * Vehicle ids that already have a marker. updateVehicleLatLong creates a marker only for ids
     * not found here.
     */
    public List<Integer> vehicles;
    public List<NearByVehicles> nearByVehiclesList;
    public boolean isOnCurrentLocation = true;
    /**
     * Central most recently resolved for a location. It is assigned from CommonUtil.saveCentrals
     * or PrefsUtil.getCentralObject in several methods, so it reflects whichever lookup ran last.
     */
    @Keep
    Central central;
    /**
     * Server format for a scheduled pickup, local time without a zone. setOrderObject reformats
     * the tvSchedule label into it, so a label ending in 14:30 becomes a string ending in
     * T14:30:00.
     */
    SimpleDateFormat bookingFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Cleared and refilled in calculatePrice from the current central's car types, in the same
     * order as CarPriceTypeIds, so index i of both lists describes one car type.
     */
    @Keep
    ArrayList<Integer> carIds = new ArrayList<>();
    /**
     * Price-type id per car type, aligned by index with carIds and sent with them in the fare
     * request.
     */
    @Keep
    ArrayList<Integer> CarPriceTypeIds = new ArrayList<>();
    /**
     * Set to this activity in onCreate; callbacks use it where a Context is needed.
     */
    Context context;
    Customer customer;
    public FontTextView drawerButton;
    RecyclerView carsList;
    /**
     * One shared dialog created in initView. checkVippsStatusFromServer reuses it for the cancel
     * prompt and shows it only while it is not already showing, so repeated status checks do not
     * stack prompts.
     */
    AlertDialog alertDialog;
    CarsAdapter adapter;
    /**
     * Working copies of the pickup and drop; the persisted versions live in PrefsUtil, and several
     * methods reload these fields from there first. A drop whose formatted address equals "skip"
     * means the ride has no destination.
     */
    AddressInfo fromAddressInfo, toAddressInfo;
    LinearLayoutManager linearLayoutManager;
    TextView noCentral;
    /**
     * Response of the last order request. performActionOnAddBooking and PaymentResultCallback read
     * its order id and payment keys, and the final branch of performActionOnAddBooking sets it
     * back to null.
     */
    OrderResponseModel orderResponseModel;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    LocationListener mLocationListener;
    String[] paymentTypes;
    /**
     * Order built by setOrderObject just before orderBooking; later steps read its payment method
     * and advance flag to choose the follow-up screen.
     */
    OrderBooking myBookingObject;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Guard against a second order request while one is in flight. orderBooking sets it, and each
     * completion path of the request clears it.
     */
    boolean orderApiCalled = false;
    /**
     * Polls every 200 ms from onResume until onMapReady has stored the map, then runs checkAddress
     * once.
     */
    Handler mapHandler;
    /**
     * Delay in milliseconds between nearby-vehicle requests, counted from the end of the previous
     * response.
     */
    final int vehicleLatLongDelay = 15000;
    Runnable mapRunnable = null;
    /**
     * Created in startRecoveryFlow. onActivityResult forwards results other than the payment
     * screen's to it only once it exists.
     */
    Stripe stripe;
    /**
     * Assigned in getCurrentLocation. MyLocationListener uses it to stop updates, which works
     * because updates are requested only after this assignment.
     */
    private LocationManager locationManager;
    /**
     * True once the user has chosen an address. While it is true, new locations no longer move the
     * pickup marker, since both setLocationOnMap and MyLocationListener check it. The
     * current-location button sets it back to false.
     */
    private boolean isSelection = false;

    /**
     * broadcast receiver to check network state changes
     */
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra reads as false, so it is treated as connected.
            boolean isNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!isNoConnectivity) {
                try {
                    ArrayList<String> rawRequestList = PrefsUtil.getRawRequestList(context);
                    // Each queued entry is a JSON string holding "event" and "data", replayed to
                    // the server in order. The stored list is removed only after the loop
                    // finishes. A JSONException on any entry skips the removal, so the whole list
                    // stays stored for the next reconnect.
                    if (rawRequestList.size() > 0) {
                        for (int i = 0; i < rawRequestList.size(); i++) {
                            JSONObject obj = new JSONObject(rawRequestList.get(i));
                            FirebaseAnalyticsUtil.INSTANCE.logOnServer(obj.getString("event"), obj.getString("data"));
                        }
                        PrefsUtil.removeRawRequest(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After the replay, the no-internet dialog is hidden and the push device token is
                // sent again now that requests can go out.
                CommonUtil.hideInternetDialog();
                PushNotificationUtil.INSTANCE.updateDeviceToken(context);
            } else {
                // When connectivity is lost, the change is logged under this screen's name and the
                // internet dialog is shown on this activity.
                FirebaseAnalyticsUtil.INSTANCE.logNetworkConnectivityChanged(getScreenName());
                CommonUtil.showInternetDialog(HomeActivity.this);
            }
        }
    };
    /**
     * Guard for validatePromo. It is set when Done starts a validation and cleared by that
     * request's success or failure callback and by removePromo, so rapid taps send one request.
     */
    boolean addPromoCalled = false;
    /**
     * True while a nearby-vehicle request is in flight; both getNearByVehicles and the polling
     * runnable skip starting another while it is set.
     */
    boolean nearByVehicleCalled = false;

    @Override
    @NotNull
    public String getScreenName() {
        // The simple name of the Home_Screen enum class becomes this screen's analytics label,
        // passed to ClickListener instances and to connectivity logging.
        return TapStreamEnums.Home_Screen.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no title bar, full screen page
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features above must be requested before setContentView; the platform refuses
        // requestWindowFeature once content has been set.
        setContentView(R.layout.activity_home_with_drawer);

        DeviceUtils.INSTANCE.adjustmentNotificationClick(this);

        context = this;
        // Stored price model values are refreshed before any view reads them.
        PrefsUtil.updatePriceModelValues(this);
        // A non-zero stored language forces the app locale here; onStart repeats the check against
        // the loaded string resources.
        if (PrefsUtil.getLanguage(this) != 0) {
            DeviceUtils.INSTANCE.overrideLocalConfiguration(this);
        }
        fragmentManager = getSupportFragmentManager();

        // Created before any getCurrentLocation call, because that method registers this listener
        // with the location manager.
        mLocationListener = new MyLocationListener();
        new VippsUtil();
        // initView must run before actionListener, which attaches handlers to the views initView
        // looks up. The map is still null at this point, so this first actionListener call skips
        // the long-press handler; onMapReady calls actionListener again once the map exists.
        initView();
        actionListener(this);
        ConnectivityUtil.INSTANCE.startInternetConnectivityCheck();

        // Only a non-null token is saved; otherwise any earlier stored token stays in place.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            PrefsUtil.saveDeviceToken(this, token);
        }
        // Registration failures are swallowed. onDestroy wraps the unregister call the same way,
        // so a receiver that never registered does not crash teardown.
        try {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkStateReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the wallet fetch, creates the marker lists and the handler that vehicle polling later
     * needs, binds the views, reads the stored customer, schedules the intro animation and the
     * config checks, and starts loading the map. The home layout is shown and the services layout
     * hidden each time.
     */
    void initView() {
        getWalletAmountApi();
        marker = new ArrayList<>();
        nearByVehiclesList = new ArrayList<>();
        vehicles = new ArrayList<>();
        vehicleHandler = new Handler();
        alertDialog = new AlertDialog.Builder(this).create();
        homeLayout = findViewById(R.id.rootH);
        servicesLayout = findViewById(R.id.rootS);
        homeLayout.setVisibility(View.VISIBLE);
        servicesLayout.setVisibility(View.GONE);
        currentIcon = findViewById(R.id.from_icon);
        iconPromo = findViewById(R.id.img_promo);
        iconLocation = findViewById(R.id.img_location);
        drawerButton = findViewById(R.id.drawer_button);
        currentLocationMarker = findViewById(R.id.current_location_marker);
        tvPayment = findViewById(R.id.tvPayment);
        tvCurrentLocation = findViewById(R.id.current_location);
        tvDropLocation = findViewById(R.id.drop_location);
        noCentral = findViewById(R.id.no_central);
        layout_fromAddress = findViewById(R.id.layout_fromAddress);
        confirmBookingContainer = findViewById(R.id.confirm_booking_container);
        btnAdvanceImage = findViewById(R.id.img_advance);
        tvSchedule = findViewById(R.id.tv_schedule);
        tvBtnBook = findViewById(R.id.tv_btn_book);
        btnBookNow = findViewById(R.id.booking_button);
        bContainer = findViewById(R.id.bContainer);
        bContainerAdvance = findViewById(R.id.booking_button_container);
        carsList = findViewById(R.id.carsList);
        btnPromo = findViewById(R.id.lv_promo);
        tvPromo = findViewById(R.id.tv_promo);
        promoDrawable = findViewById(R.id.icon_promo);
        // The car types scroll horizontally, left to right.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        carsList.setLayoutManager(linearLayoutManager);

        // With no stored customer, no profile refresh runs and the drop field keeps its default
        // hint.
        customer = PrefsUtil.getCustomerObject(this);
        if (customer != null) {
            getCustomerInfo(this, customer.getId());
            tvDropLocation.setHint(getString(R.string.hint_drop_address) + " " + customer.getName());
        }
        CommonUtil.setFontFamily(this, tvDropLocation, Constant.Roboto_Medium);
        CommonUtil.setFontFamily(this, tvCurrentLocation, Constant.Roboto_Medium);
        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        final Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
        final Animation slideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);
        // Only when no drop address is stored: one second after creation the address panel slides
        // in, made visible first if it was gone, and the location and promo icons animate in from
        // opposite sides.
        if (PrefsUtil.getToAddressInfo(this) == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (layout_fromAddress.getVisibility() == View.GONE) {
                        layout_fromAddress.startAnimation(bottomDown);
                        layout_fromAddress.setVisibility(View.VISIBLE);
                    } else {
                        layout_fromAddress.startAnimation(bottomDown);
                    }
                    iconLocation.setAnimation(slideLeft);
                    iconPromo.setAnimation(slideRight);
                }
            }, 1000);
        }

        // Map loading is asynchronous, so nothing here may use map until onMapReady has run.
        initMap();

        // Read once. The delayed runnable below uses this snapshot, so a config fetched later by
        // getConfigFile is not seen by it.
        final Config config = PrefsUtil.getConfig(this);

        // Promo icon visibility follows the stored central's promo flag; with no stored central,
        // the layout default stays.
        if(PrefsUtil.getCentralObject(this)!=null)
        {
            if (!PrefsUtil.getCentralObject(this).isPromoEnabled()) {
                iconPromo.setVisibility(View.GONE);
            } else {

                iconPromo.setVisibility(View.VISIBLE);
            }
        }

        // One second after start, with a stored config: on builds that need the tenant dialog and
        // with more than one central, the config is stored again with its flag set to true, then
        // the promotion dialog and the force-update check run. Without a config, the config file
        // is requested instead before the promotion dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (config != null) {
                    if(BuildUtils.INSTANCE.needTenantDialog()) {
                        if (config.getCentrals().length > 1) {
                            CommonUtil.storeConfigToPreferences(HomeActivity.this, config, true);
                        }
                    }
                    CommonUtil.showPromotionDialog(HomeActivity.this);
                    CommonUtil.forceUpdate(HomeActivity.this, config.getForceUpdates());
                } else {
                    CommonUtil.getConfigFile(HomeActivity.this, true);
                    CommonUtil.showPromotionDialog(HomeActivity.this);
                }

            }
        }, 1000);

    }

    /**
     * Attaches the screen's click handlers. It runs twice, from onCreate and from onMapReady; the
     * second call replaces the handlers with equal ones and adds the map long-press handler, which
     * needs a non-null map.
     */
    private void actionListener(final HomeActivity homeActivity) {
        drawerButton.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Home_Screen.Side_Menu_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                // Tag "0" (browse mode, menu icon) toggles the drawer. Tag "1" (confirm mode, back
                // arrow) returns to browse mode, as onBackPressed does. changeUi sets the tag
                // together with the icon.
                if (drawerButton.getTag().toString().equals("0")) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        closeDrawer();
                    } else {
                        openDrawer();
                    }
                } else {
                    changeUi(true);
                }
            }
        });
        iconLocation.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Home_Screen.Current_Location_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                // Clearing the selection flag lets later location updates move the pickup again.
                isSelection = false;
                Location location = getCurrentLocation();
                if (location != null) {
                    animateOnLocation(null, location.getLatitude(), location.getLongitude(), false);
                }
            }
        });
        if (map != null) {
            map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    // The pressed point becomes the new pickup; clearing the map first removes the
                    // route and car markers of the previous state.
                    map.clear();
                    animateOnLocation(null, latLng.latitude, latLng.longitude, false);
                }
            });
        }


        tvCurrentLocation.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Home_Screen.Pick_Location_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                // The pickup field always opens the picker, passing the stored pickup and isPick
                // true. Car markers are cleared first, and a flag records that navigation came
                // from this screen.
                fromAddressInfo = PrefsUtil.getAddressInfo(HomeActivity.this);
                CommonUtil.clearCarMarkers(HomeActivity.this);
                Intent intent = new Intent(HomeActivity.this, PickDropAddressActivity.class);
                intent.putExtra("fromAddress", fromAddressInfo);
                intent.putExtra("isPick", true);
                PrefsUtil.isNavigateFromHome(HomeActivity.this, true);
                startActivity(intent);
            }
        });
        tvDropLocation.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Home_Screen.Drop_Location_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                fromAddressInfo = PrefsUtil.getAddressInfo(HomeActivity.this);
                // The drop picker opens only once a pickup exists both in prefs and in the visible
                // field; otherwise a toast tells the user to drag the map.
                if (fromAddressInfo != null && !tvCurrentLocation.getText().toString().equals("")) {
                    CommonUtil.clearCarMarkers(HomeActivity.this);
                    Intent intent = new Intent(HomeActivity.this, PickDropAddressActivity.class);
                    intent.putExtra("fromAddress", fromAddressInfo);
                    intent.putExtra("isPick", false);
                    PrefsUtil.isNavigateFromHome(HomeActivity.this, true);
                    startActivity(intent);

                } else {
                    CommonUtil.showToast(context, getString(R.string.drag_map), false);
                }
            }
        });

        // Opens the date and then the time picker; the chosen time lands in tvSchedule and
        // triggers a new fare calculation.
        btnAdvanceImage.setOnClickListener(new ClickListener("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Schedule_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                scheduleBooking();
            }
        });
        carsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Booking gate, identical to the bContainer handler below, so the two must change
        // together. Card payment first shows the Stripe consent dialog when needed and stops
        // there. Vipps is then refused for an estimated fare or a ride without a real drop. Next,
        // a positive outstanding amount, or failing that a negative wallet, asks for confirmation;
        // otherwise booking starts. Example: no outstanding amount and wallet "-25.5" shows the
        // dialog with -25.5.
        btnBookNow.setOnClickListener(new ClickListener("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Confirm_Booking_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                if (tvPayment.getText().toString().equals(getString(R.string.credit_card))) {
                    boolean consentDialogShown = DeviceUtils.INSTANCE.showStripeConsentDialog(HomeActivity.this);
                    if (consentDialogShown)
                        return;
                }
                PriceModel allPriceObject = PrefsUtil.getAllPriceObject(HomeActivity.this);

                CarPriceTypeModel priceObject = PrefsUtil.getPriceObject(HomeActivity.this);
                // Because && binds tighter than ||, this reads ((price known and estimated) or no
                // drop or drop "skip") and Vipps chosen. With Vipps and an estimated fare, the
                // toast appears and nothing is booked.
                if ((priceObject != null && (priceObject.getPriceType() == Constant.FarePriceType.EstimatedPrice.getValue()) || toAddressInfo == null || (toAddressInfo.getFormattedAddress().equals("skip"))) && tvPayment.getText().toString().equals(getString(R.string.payment_vipps))) {
                    CommonUtil.showLongToast(HomeActivity.this, getString(R.string.payment_vipps) + getString(R.string.available_fix_price), false);
                } else {
                    if (allPriceObject != null && allPriceObject.getOutStandingAmount() != null) {
                        if (allPriceObject.getOutStandingAmount() > 0) {
                            outstandingAmountConfirmationDialog(allPriceObject.getOutStandingAmount());
                        } else if (Double.parseDouble(PrefsUtil.getWalletValue(HomeActivity.this)) < 0) {
                            outstandingAmountConfirmationDialog(Double.parseDouble(PrefsUtil.getWalletValue(HomeActivity.this)));
                        } else {
                            bookNowButtonClick();
                        }
                    } else {
                        if (Double.parseDouble(PrefsUtil.getWalletValue(HomeActivity.this)) < 0) {
                            outstandingAmountConfirmationDialog(Double.parseDouble(PrefsUtil.getWalletValue(HomeActivity.this)));
                        } else {
                            bookNowButtonClick();
                        }
                    }
                }
            }
        });

        // Same gate as btnBookNow. changeUi shows bContainer only for centrals without schedule
        // booking, so both handlers must keep the same rules.
        bContainer.setOnClickListener(new ClickListener("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Confirm_Booking_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                if (tvPayment.getText().toString().equals(getString(R.string.credit_card))) {
                    boolean consentDialogShown = DeviceUtils.INSTANCE.showStripeConsentDialog(HomeActivity.this);
                    if (consentDialogShown)
                        return;
                }
                PriceModel allPriceObject = PrefsUtil.getAllPriceObject(HomeActivity.this);

                CarPriceTypeModel priceObject = PrefsUtil.getPriceObject(HomeActivity.this);
                if ((priceObject != null && (priceObject.getPriceType() == Constant.FarePriceType.EstimatedPrice.getValue()) || toAddressInfo == null || (toAddressInfo.getFormattedAddress().equals("skip"))) && tvPayment.getText().toString().equals(getString(R.string.payment_vipps))) {
                    CommonUtil.showLongToast(HomeActivity.this, getString(R.string.payment_vipps) + getString(R.string.available_fix_price), false);
                } else {

                    if (allPriceObject != null && allPriceObject.getOutStandingAmount() != null) {
                        if (allPriceObject.getOutStandingAmount() > 0) {
                            outstandingAmountConfirmationDialog(allPriceObject.getOutStandingAmount());
                        } else if (Double.parseDouble(PrefsUtil.getWalletValue(HomeActivity.this)) < 0) {
                            outstandingAmountConfirmationDialog(Double.parseDouble(PrefsUtil.getWalletValue(HomeActivity.this)));
                        } else {
                            bookNowButtonClick();
                        }
                    } else {
                        if (Double.parseDouble(PrefsUtil.getWalletValue(HomeActivity.this)) < 0) {
                            outstandingAmountConfirmationDialog(Double.parseDouble(PrefsUtil.getWalletValue(HomeActivity.this)));
                        } else {
                            bookNowButtonClick();
                        }
                    }
                }

            }
        });

        // Loads the customer's promos for the stored central, using central id 1 when none is
        // stored, and shows them in a full-screen pager with one dot per promo. With no customer,
        // the call throws inside the outer try and is only logged.
        iconPromo.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Home_Screen.Promo_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {

                try {
                    Central central = PrefsUtil.getCentralObject(HomeActivity.this);
                    int centralId;
                    if (central != null) {
                        centralId = central.getId();
                    } else {
                        centralId = 1;
                    }
                    CustomerManager.customerPromoGetService(HomeActivity.this, customer.getId(), centralId, new IRestResponse() {
                        @Override
                        public void onStart() {
                            CommonUtil.showProgress(HomeActivity.this);
                        }

                        @Override
                        public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                            CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                            CommonUtil.hideProgress();
                            try {
                                Gson gson = new Gson();
                                JsonElement jsonElement = gson.fromJson(rawJsonResponse, JsonElement.class);
                                JsonArray arr = jsonElement.getAsJsonArray();
                                CustomerPromo[] promo = CommonUtil.getArrayFromJson(gson, arr, CustomerPromo[].class);

                                // Each dot is 25 by 25 pixels with 2 px side margins. The first
                                // starts highlighted and the rest gray, and
                                // PromoPageChangeListener receives both arrays so it can recolor
                                // them on swipe. Three promos give three dots.
                                if (promo.length > 0) {
                                    final Dialog promoListDialog = new Dialog(HomeActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                    promoListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    promoListDialog.setCancelable(false);
                                    promoListDialog.setContentView(R.layout.dialog_promo);
                                    ViewGroup viewPoints;
                                    ImageView imageView;
                                    ImageView[] imageViews;
                                    imageViews = new ImageView[promo.length];
                                    viewPoints = promoListDialog.findViewById(R.id.viewGroup);
                                    for (int i = 0; i < promo.length; i++) {
                                        imageView = new ImageView(HomeActivity.this);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
                                        params.setMargins(2, 0, 2, 0);
                                        imageView.setPadding(0, 0, 0, 0);
                                        imageView.setLayoutParams(params);
                                        imageViews[i] = imageView;
                                        if (i == 0) {
                                            imageViews[i].setImageDrawable(DrawableUtil.INSTANCE.getAwesomeIcon(HomeActivity.this, R.color.gradient_end, R.string.fa_circle_solid, true, false));
                                        } else {
                                            imageViews[i].setImageDrawable(DrawableUtil.INSTANCE.getAwesomeIcon(HomeActivity.this, R.color.gray_btn_color, R.string.fa_circle_solid, true, false));
                                        }
                                        viewPoints.addView(imageViews[i]);
                                    }

                                    ViewPager viewPager = promoListDialog.findViewById(R.id.promo_viewpager);
                                    ImageView closePromo = promoListDialog.findViewById(R.id.close_promo);

                                    PromoAdapter promoAdapter = new PromoAdapter(HomeActivity.this, promo);
                                    viewPager.setAdapter(promoAdapter);
                                    // The dialog is not cancelable, so only this close button
                                    // dismisses it.
                                    viewPager.setOnPageChangeListener(new PromoPageChangeListener(promo, imageViews));
                                    closePromo.setOnClickListener(new ClickListener("", TapStreamEnums.Promo_Screen.class.getSimpleName(), TapStreamEnums.Promo_Screen.Back_Button_Tap.name()) {
                                        @Override
                                        public void onClickCallback(@Nullable View view) {
                                            promoListDialog.dismiss();
                                        }
                                    });
                                    // Prevents showing the same dialog twice.
                                    if (!promoListDialog.isShowing()) {
                                        promoListDialog.show();
                                    }
                                } else {
                                    // An empty list only shows a toast; no dialog is built.
                                    CommonUtil.showToast(homeActivity, getString(R.string.no_promo), false);
                                }
                            } catch (Exception e) {
                                CommonUtil.hideProgress();
                                Log.e(Constant.LOG_EXCEPTION_TAG, e.toString());
                                CommonUtil.logError("Exception: HomeActivity Line 319", e.toString(), e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {
                            CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                            CommonUtil.hideProgress();
                            if (throwable != null) {
                                CommonUtil.logError("Failure: HomeActivity Line 326", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                            } else {
                                CommonUtil.logError("Failure: HomeActivity Line 328", "Status Code:" + statusCode + " Message:GetCustomerPromo Error");
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("Promo Exception", e.toString());
                    CommonUtil.logError("Exception: HomeActivity Line 336", e.toString(), e);
                }
            }
        });
        btnPromo.setOnClickListener(new ClickListener("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Promo_Code_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                // While the label still shows the default text, no promo is applied and the dialog
                // opens empty. Otherwise it opens prefilled with the stored code (txnFlow true).
                if (tvPromo.getText().toString().equals(getString(R.string.promo_code))) {
                    showPromoDialog(HomeActivity.this, false);
                } else {
                    showPromoDialog(HomeActivity.this, true);
                }
            }
        });

        tvPayment.setOnClickListener(new ClickListener("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Payment_Method_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                Intent paymentActivity = new Intent(HomeActivity.this, PaymentActivity.class);
                // The result returns through onActivityResult, which refreshes the payment label
                // from the stored preference.
                startActivityForResult(paymentActivity, PAYMENT_INTENT);
            }
        });

    }


    /**
     * Places the pickup marker and moves the camera there. With an address, its special-location
     * flag picks the marker call, and a regular address also refreshes the central. Without one,
     * changeLocation is passed to PlacesUtil.addMarker. Only when there is no address and
     * changeLocation is false is fromAddressInfo rebuilt from the text in tvCurrentLocation.
     * fromAddressInfo is saved in every case, so a caller passing an address must first put it in
     * that field, as checkAddress does.
     */
    public void animateOnLocation(AddressInfo address, double latitude, double longitude, boolean changeLocation) {
        if (address != null) {
            if (address.isSpecialLocation()) {
                PlacesUtil.addMarker(true, false, this, map, address.getLatitude(), address.getLongitude(), R.drawable.from_address_route, tvCurrentLocation);
            } else {
                updateCentral();
                PlacesUtil.addMarker(false, false, this, map, address.getLatitude(), address.getLongitude(), R.drawable.from_address_route, tvCurrentLocation);
            }
        } else {
            if (changeLocation) {
                PlacesUtil.addMarker(false, true, this, map, latitude, longitude, R.drawable.from_address_route, tvCurrentLocation);
            } else {
                PlacesUtil.addMarker(false, false, this, map, latitude, longitude, R.drawable.from_address_route, tvCurrentLocation);
            }
        }
        if (address == null && !changeLocation) {
            fromAddressInfo = PlacesUtil.getAddressInfoFromStreetAddress(this, tvCurrentLocation, "", tvCurrentLocation.getText().toString());
        }
        PrefsUtil.saveAddressInfo(HomeActivity.this, fromAddressInfo);
        // Two camera animations: the second, to zoom 17, starts at once and takes over from the
        // zoom-11 one, since a new animateCamera call stops any animation in progress.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 11));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)) // Sets the center of the map to location user
                .zoom(17)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        map.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }


    /**
     * Resolves the central under the camera centre. If none is found, the confirm container is
     * hidden in both modes and the no-central notice is shown. If one is found, the notice is
     * hidden and the container is shown only in confirm mode (tag "1"). When its name differs from
     * the previously stored central, saveCentrals runs a second time for the same location.
     */
    public void updateCentral() {
        Location location = new Location("");
        location.setLongitude(map.getCameraPosition().target.longitude);
        location.setLatitude(map.getCameraPosition().target.latitude);
        Central previousCentral = PrefsUtil.getCentralObject(this);
        central = CommonUtil.saveCentrals(this, location);
        if (central == null) {
            if (drawerButton.getTag().toString().equals("0")) {
                confirmBookingContainer.setVisibility(View.GONE);
            } else {
                confirmBookingContainer.setVisibility(View.GONE);
            }
            noCentral.setVisibility(View.VISIBLE);
        } else {
            if (previousCentral != null) {
                if (!central.getName().equals(previousCentral.getName())) {
                    central = CommonUtil.saveCentrals(this, location);
                }
            }
            if (drawerButton.getTag().toString().equals("0")) {
                confirmBookingContainer.setVisibility(View.GONE);
            } else {
                confirmBookingContainer.setVisibility(View.VISIBLE);
            }
            noCentral.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The map is stored first so that the second actionListener call can register the
        // long-press handler.
        map = googleMap;
        actionListener(this);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setIndoorEnabled(true);
        // The location layer is turned on here only when both fine and coarse permission are held.
        // The map's own location button stays hidden because iconLocation does that job.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        map.getUiSettings().setMyLocationButtonEnabled(false);
        try {
            // Returns only when neither permission is held. In that case no current location is
            // set and no marker or map click handlers are attached.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            map.setMyLocationEnabled(true);

            // Needs the map stored above, since setLocationOnMap does nothing while map is null.
            setCurrentLocation();
            map.getUiSettings().setMapToolbarEnabled(false);
            map.setOnMarkerClickListener(this);
            // Tapping the map hides the schedule label.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    tvSchedule.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            CommonUtil.logError("Exception: HomeActivity Line 385", e.toString(), e);
        }

    }

    void initMap() {
        // Uses the platform fragment manager rather than the support one because the map is a
        // MapFragment. onMapReady is called once the map is ready.
        MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(this);

    }

    /**
     * Reuses the static location when present and otherwise asks the providers. With a location,
     * its central is resolved and its coordinates are stored; with none, nothing is stored and
     * setLocationOnMap does nothing.
     */
    protected void setCurrentLocation() {
        if (mLastLocation == null) {
            mLastLocation = getCurrentLocation();
        }
        setLocationOnMap(mLastLocation);
        if (mLastLocation != null) {
            central = CommonUtil.saveCentrals(this, mLastLocation);
            PrefsUtil.saveCurrentLatLng(this, new MyLatLong(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
        }
    }

    /**
     * Moves the pickup to a location unless the user has already chosen an address. The map is
     * cleared first so the old pickup and route disappear, then the address is rebuilt from
     * tvCurrentLocation and saved again.
     */
    public void setLocationOnMap(Location location) {
        if (location != null && map != null) {
            if (!isSelection) {
                map.clear();
                animateOnLocation(null, location.getLatitude(), location.getLongitude(), false);

                fromAddressInfo = PlacesUtil.getAddressInfoFromStreetAddress(this, tvCurrentLocation, "", tvCurrentLocation.getText().toString());
                PrefsUtil.saveAddressInfo(this, fromAddressInfo);
            }
        }
    }

    /**
     * Car marker for a nearby vehicle; anchoring at the centre makes later setRotation calls turn
     * the icon around its middle.
     */
    protected Marker createMarker(double latitude, double longitude) {

        return map.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .snippet("Aaa")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.driver_car_black)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the request made in getCurrentLocation. On grant, the current-location tap is
        // replayed and the location is sent to the server; on denial, a dialog explains why
        // permission is needed.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Log.e("Permission", "Granted");
                    iconLocation.performClick();
                    updateLocation();
                } else {
                    // permission denied
                    CommonUtil.showPermissionDialog(this, getString(R.string.info_txt), getString(R.string.grant_permissions));

                }
                return;
            }
        }
    }

    /** Tries updateLocation again, 3 seconds later. */
    final Runnable updateLocationRunnable = new Runnable() {
        @Override
        public void run() {
            updateLocation();
        }
    };

    /**
     * Sends the current location to the server, retrying after 3 seconds whenever there is no
     * location or the request fails; only a successful response ends the retries. Each retry is
     * posted on a new Handler bound to the calling thread's looper.
     */
    public void updateLocation() {
        Location location = getCurrentLocation();
        if (location != null) {
            LoginManager.updateLocation(this, location.getLatitude(), location.getLongitude(), new IRestResponse() {
                @Override
                public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String responseBody, @Nullable Throwable error) {

                    new Handler().postDelayed(updateLocationRunnable, 3000);
                }

                @Override
                public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String responseBody) {

                }
            });
        } else {
            new Handler().postDelayed(updateLocationRunnable, 3000);
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // Marks the book-taxi entry as the current screen in the navigation drawer.
        return R.id.book_taxi;
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button opens the drawer.
        switch (item.getItemId()) {
            case android.R.id.home:
                openDrawer();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // In browse mode, back leaves the app when the config has no services; otherwise it
        // returns to the services home, reusing an existing instance through CLEAR_TOP and
        // SINGLE_TOP. In confirm mode, back returns to browse mode.
        if (drawerButton.getTag().toString().equals("0")) {
            if (!PrefsUtil.getConfig(this).getServicesAvailable()) {
                DeviceUtils.INSTANCE.ExitApp(this);
            } else {
                Intent servicesHomeScreen = new Intent(this, ServicesHomeActivity.class);
                servicesHomeScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(servicesHomeScreen);
            }
        } else {
            changeUi(true);
        }
    }

    /**
     * Returns the best last-known location and stores it in mLastLocation. GPS is asked first, and
     * the network provider only when GPS gave nothing. Each provider consulted also gets update
     * requests, so a fresh location later reaches MyLocationListener. The result is null when no
     * consulted provider has a last location or both are disabled. Example: GPS enabled with no
     * last location and network enabled with one returns the network location, with both providers
     * now sending updates. Below API level M the permission check is skipped.
     */
    public Location getCurrentLocation() {
        Location location = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (locationManager != null) {
                    // getting GPS status
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    // getting network status
                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    // With both providers off, the user is asked to enable location and location
                    // stays null.
                    if (!isGPSEnabled && !isNetworkEnabled) {
                        // no location provider is enabled
                        CommonUtil.showDialogToEnableGps(this, getString(R.string.enable_gps_message));
                    } else {
                        // First get location from GPS Provider
                        if (isGPSEnabled) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    LOCATION_UPDATE_MIN_TIME,
                                    LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                        // fall back to the network provider
                        if (isNetworkEnabled) {
                            if (location == null) {
                                locationManager.requestLocationUpdates(
                                        LocationManager.NETWORK_PROVIDER,
                                        LOCATION_UPDATE_MIN_TIME,
                                        LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                                location = locationManager
                                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            }
                        }
                    }
                    mLastLocation = location;
                } else {
                    CommonUtil.showDialogToEnableGps(this, getString(R.string.enable_gps_message));
                    return null;
                }
            } else {
                // Without fine-location permission, permission is requested with code 1 (answered
                // in onRequestPermissionsResult) and the lookup is retried after 3 seconds if
                // granted by then. This call returns whatever mLastLocation already held.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            mLastLocation = getCurrentLocation();
                    }
                }, 3000);
            }
        } else {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager != null) {
                // getting GPS status
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // getting network status
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGPSEnabled && !isNetworkEnabled) {
                    // no location provider is enabled
                    CommonUtil.showDialogToEnableGps(this, getString(R.string.enable_gps_message));
                } else {
                    // First get location from GPS Provider
                    if (isGPSEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                LOCATION_UPDATE_MIN_TIME,
                                LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);


                    }
                    // fall back to the network provider
                    if (isNetworkEnabled) {
                        if (location == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    LOCATION_UPDATE_MIN_TIME,
                                    LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        }
                    }
                }
                mLastLocation = location;
            } else {
                CommonUtil.showDialogToEnableGps(this, getString(R.string.enable_gps_message));
                return null;
            }
        }

        return mLastLocation;

    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        tvSchedule.setVisibility(View.GONE);
        // Tapping the pickup or drop marker opens the address picker in the matching mode, without
        // a fromAddress extra. Returning false keeps the map's default marker behaviour of
        // centering and showing the info window.
        if (marker.equals(pick)) {
            CommonUtil.clearCarMarkers(this);
            Intent to_pick_location = new Intent(this, PickDropAddressActivity.class);
            to_pick_location.putExtra("isPick", true);
            startActivity(to_pick_location);
        } else if (marker.equals(drop)) {
            CommonUtil.clearCarMarkers(this);
            Intent drop_address = new Intent(this, PickDropAddressActivity.class);
            drop_address.putExtra("isPick", false);
            startActivity(drop_address);
        }

        return false;
    }

    /**
     * Refreshes the stored customer from the server. When the response holds no customer or its
     * status is 2, the session ends: prefs are cleared, the notification list read beforehand is
     * saved back, flags are reset, and the splash screen starts in a new task while this task is
     * removed. Otherwise only the policy agreements are copied into the stored customer, and only
     * when the server sent at least one.
     */
    public void getCustomerInfo(final Activity activity, int ID) {
        CustomerManager.customerGetService(activity, "Customers", ID, null, new IRestResponse() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                try {
                    Gson gson = new Gson();
                    JsonElement jsonElement = gson.fromJson(rawJsonResponse, JsonElement.class);
                    JsonObject object = jsonElement.getAsJsonObject();
                    Customer customer = CommonUtil.getObjectFromJson(gson, object, Customer.class);
                    if (customer != null && customer.getStatus() != 2) {
                        if (customer.getPolicyAgreements() != null && customer.getPolicyAgreements().size() > 0) {
                            Customer existingCustomer = PrefsUtil.getCustomerObject(activity);
                            existingCustomer.setPolicyAgreements(customer.getPolicyAgreements());
                            PrefsUtil.saveCustomerObject(activity, existingCustomer);
                        }
                    } else {
                        // Read before clearAll so that it survives the wipe.
                        ArrayList<Integer> notification = PrefsUtil.getNotification(activity);
                        PrefsUtil.clearAll(activity);
                        Intent splash = new Intent(activity, SplashActivity.class);
                        splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PrefsUtil.isActive(activity, false);
                        PrefsUtil.isIntro(activity, true);
                        PrefsUtil.saveNotifications(activity, notification);

                        startActivity(splash);
                        finishAndRemoveTask();
                    }
                } catch (Exception e) {
                    Log.e(Constant.LOG_FAILURE_TAG, e.toString());
                    CommonUtil.logError("Exception: SignOnActivity Line 331", e.toString(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                if (throwable != null) {
                    CommonUtil.logError("Failure: SignOnActivity Line 336", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                } else {
                    CommonUtil.logError("Failure: SignOnActivity Line 338", "Status Code:" + statusCode + " Message:customerGetService Error");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus throws when a subscriber registers twice, so registration is checked first;
        // onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        LocationUtil.INSTANCE.checkLocationPermission(this);

        // Coming from the rating screen, the invite dialog shows when the user has already rated
        // or the rating count is below 3; otherwise the rate-our-app dialog shows. The extra is
        // removed so a later resume does not show it again.
        if (getIntent().hasExtra("fromRating")) {
            if ((PrefsUtil.getRated(this)) || PrefsUtil.getRatingCount(this) < 3) {
                CommonUtil.showInviteDialog(HomeActivity.this);
            } else {
                CommonUtil.showRateDialog(HomeActivity.this, getString(R.string.rate_our_app), getString(R.string.rate_our_app_msg));
            }
            getIntent().removeExtra("fromRating");
        }

        // Runs on every resume with the current intent, which onNewIntent replaces, so a Vipps
        // return link is handled here.
        checkOrderStatus(this, getIntent());
        // A stored rejection message is shown once, then the flag is cleared.
        if (PrefsUtil.getWasted(this)) {
            InfoDialog.showRejectDialog(this, PrefsUtil.getWastedString(this));
            PrefsUtil.setWasted(this, false);
        }

        // checkAddress may move the camera, so it waits for onMapReady by polling every 200 ms.
        if (map != null) {
            checkAddress();
        } else {

            mapHandler = new Handler();
            mapRunnable = new Runnable() {
                @Override
                public void run() {
                    if (map == null) {
                        mapHandler.postDelayed(mapRunnable, 200);
                    } else {
                        checkAddress();
                        mapHandler.removeCallbacks(mapRunnable);
                    }
                }
            };
            mapHandler.postDelayed(mapRunnable, 200);
        }

        // The drawer header is refreshed from the stored customer on each resume.
        updateNavigationData();
    }

    /**
     * Applies addresses chosen in the picker. With both from and to extras, the addresses come
     * from prefs, not from the extras. Identical coordinates show a toast and stay in browse mode,
     * different ones enter confirm mode, and an absent one stays in browse mode. With only from
     * and no stored drop, the map moves to the pickup. Both cases set isSelection so later
     * location updates do not move the pickup.
     */
    private void checkAddress() {
        if (getIntent().hasExtra("fromAddress") && getIntent().hasExtra("toAddress")) {
            isSelection = true;

            fromAddressInfo = PrefsUtil.getAddressInfo(this);
            toAddressInfo = PrefsUtil.getToAddressInfo(this);

            if (fromAddressInfo != null && toAddressInfo != null) {
                // Exact double comparison, so only the very same point counts; two addresses a
                // metre apart are treated as different.
                if (fromAddressInfo.getLatitude() == toAddressInfo.getLatitude() && fromAddressInfo.getLongitude() == toAddressInfo.getLongitude()) {
                    CommonUtil.showToast(this, getString(R.string.same_address_info), false);
                    changeUi(true);
                } else {
                    changeUi(false);
                }
            } else {
                changeUi(true);
            }

            if (fromAddressInfo != null) {
                tvCurrentLocation.setText(fromAddressInfo.getFormattedAddress());
            }

            if (toAddressInfo != null) {
                tvDropLocation.setText(toAddressInfo.getFormattedAddress());
            }

        } else if (getIntent().hasExtra("fromAddress") && PrefsUtil.getToAddressInfo(this) == null) {
            isSelection = true;
            fromAddressInfo = PrefsUtil.getAddressInfo(this);
            if (fromAddressInfo != null) {
                animateOnLocation(fromAddressInfo, fromAddressInfo.getLatitude(), fromAddressInfo.getLongitude(), false);
                tvCurrentLocation.setText(fromAddressInfo.getFormattedAddress());
            }

        }

        // Existing car rows are redrawn when the list is non-empty.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the stored drop makes the next start treat the ride as having no destination,
        // which is also the condition for the intro animation in initView.
        PrefsUtil.saveToAddressInfo(this, null);

        if (vehicleHandler != null) {
            vehicleHandler.removeCallbacks(vehicleLatLongRunnable);
        }
        try {
            // Matches the registration in onCreate; failures are ignored.
            unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the vehicle poll here. updateVehicleLatLong also checks the lifecycle before
        // rescheduling, so a response arriving after onStop does not restart it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (vehicleHandler != null)
            vehicleHandler.removeCallbacks(vehicleLatLongRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the SignalR service each time the screen becomes visible.
        ServiceUtil.INSTANCE.startSignalRService(this);
        // Language 1 expects English string resources and 2 Norwegian ("Norsk"). When the loaded
        // resources do not match, the locale override is applied again.
        if ((PrefsUtil.getLanguage(this) == 1 && !getString(R.string.current_language).equalsIgnoreCase("English")) || (PrefsUtil.getLanguage(this) == 2 && !getString(R.string.current_language).equalsIgnoreCase("Norsk"))) {
            DeviceUtils.INSTANCE.overrideLocalConfiguration(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes the new intent visible through getIntent in onResume, which runs next
        // and passes it to checkOrderStatus and checkAddress.
        setIntent(intent);

        getWalletAmountApi();

        // Here the extras carry the AddressInfo objects themselves, and the two are compared by
        // formatted address ignoring case, unlike checkAddress, which compares coordinates read
        // from prefs.
        if (getIntent().hasExtra("from") && getIntent().hasExtra("to")) {
            isSelection = true;

            fromAddressInfo = (AddressInfo) getIntent().getExtras().get("from");
            toAddressInfo = (AddressInfo) getIntent().getExtras().get("to");

            if (fromAddressInfo != null && toAddressInfo != null) {
                if (fromAddressInfo.getFormattedAddress().equalsIgnoreCase(toAddressInfo.getFormattedAddress())) {

                    CommonUtil.showToast(this, getString(R.string.same_address_info), false);
                    changeUi(true);
                } else {

                    changeUi(false);
                }
            } else {
                changeUi(true);
            }

            if (fromAddressInfo != null) {
                tvCurrentLocation.setText(fromAddressInfo.getFormattedAddress());
            }

            if (toAddressInfo != null) {
                tvDropLocation.setText(toAddressInfo.getFormattedAddress());
            }
        }

    }

    /**
     * Confirms the trip can be served. The drop must also lie inside a central when the stored
     * central makes the drop mandatory, or when a real drop (not "skip") is stored; otherwise only
     * the pickup is checked. On failure the screen returns to browse mode with a toast. The drop
     * lookup runs only after the pickup lookup succeeds. fromAddressInfo must be set, and
     * toAddressInfo too in the first case.
     */
    void centralNullCheck() {
        if ((PrefsUtil.getCentralObject(this) != null && (PrefsUtil.getCentralObject(this).getDropAddressMandatory() || (PrefsUtil.getToAddressInfo(this) != null && !PrefsUtil.getToAddressInfo(this).getFormattedAddress().equals("skip") && !PrefsUtil.getCentralObject(this).getDropAddressMandatory())))) {

            Central fromCentral = CommonUtil.saveCentrals(this, new LatLng(fromAddressInfo.getLatitude(), fromAddressInfo.getLongitude()));
            Central toCentral = fromCentral != null ? CommonUtil.saveCentrals(this, new LatLng(toAddressInfo.getLatitude(), toAddressInfo.getLongitude())) : null;
            if (fromCentral != null && toCentral != null) {
                if (noCentral.getVisibility() == View.VISIBLE) {
                    noCentral.setVisibility(View.GONE);
                }
            } else {
                changeUi(true);
                Toast.makeText(context, getString(R.string.sorry_we_don_t_operate_here), Toast.LENGTH_LONG).show();
            }

        } else {
            Central fromCentral = CommonUtil.saveCentrals(this, new LatLng(fromAddressInfo.getLatitude(), fromAddressInfo.getLongitude()));
            if (fromCentral != null) {
                if (noCentral.getVisibility() == View.VISIBLE) {
                    noCentral.setVisibility(View.GONE);
                }
            } else {
                changeUi(true);
                Toast.makeText(context, getString(R.string.sorry_we_don_t_operate_here), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Switches modes. false enters confirm mode: it resolves the central from the pickup and
     * checks coverage. If the stored central has no coming-soon text, it then sets the promo
     * button, payment label and booking buttons, turns the drawer button into a back arrow tagged
     * "1" and requests fares. true returns to browse mode: it clears the schedule, promo,
     * outstanding amount and drop, restores the pickup panel and the menu icon tagged "0", and
     * re-centres on the pickup.
     */
    void changeUi(Boolean show) {
        if (!show) {
            iconPromo.setVisibility(View.GONE);
            map.clear();
            if (map != null) {

                map.setPadding(0, 0, 0, CommonUtil.getTotalViewCenter(this));
            }

            // Needs fromAddressInfo; callers set it before asking for confirm mode.
            central = CommonUtil.saveCentrals(this, new LatLng(fromAddressInfo.getLatitude(), fromAddressInfo.getLongitude()));
            centralNullCheck();

            central = PrefsUtil.getCentralObject(context);
            if (central != null) {

                if (central.getComingSoonText() != null && !central.getComingSoonText().isEmpty()) {
                    // Non-empty coming-soon text is treated like an absent central: back to browse
                    // mode with a toast.
                    changeUi(true);
                    Toast.makeText(context, getString(R.string.sorry_we_don_t_operate_here), Toast.LENGTH_LONG).show();

                } else {
                    if (central.isPromoEnabled()) {
                        btnPromo.setVisibility(View.VISIBLE);
                    } else {
                        btnPromo.setVisibility(View.GONE);
                    }
                    setPaymentPreference(this);
                    // Set so that location updates do not move the pickup while the user confirms.
                    isSelection = true;

                    layout_fromAddress.setVisibility(View.GONE);
                    iconLocation.setVisibility(View.GONE);

                    currentLocationMarker.setVisibility(View.GONE);
                    drawerButton.setText(R.string.fa_arrow_left_solid);
                    drawerButton.setTag("1");
                    confirmBookingContainer.setVisibility(View.VISIBLE);
                    // Centrals without schedule booking show bContainer; those with it show
                    // bContainerAdvance.
                    if (!(PrefsUtil.getCentralObject(this).isScheduleBooking())) {
                        bContainer.setVisibility(View.VISIBLE);
                    } else {
                        bContainerAdvance.setVisibility(View.VISIBLE);
                    }
                    calculatePrice(this);
                }
            } else {
                changeUi(true);
                Toast.makeText(context, getString(R.string.sorry_we_don_t_operate_here), Toast.LENGTH_LONG).show();
            }

        } else {
            // A scheduled time is dropped when leaving confirm mode, so the next booking starts as
            // book-now.
            if (tvSchedule.getTag().toString().equals("1")) {
                tvBtnBook.setText(getString(R.string.book_now));
                tvSchedule.setTag("0");
                tvSchedule.setText(getString(R.string.schedule_txt));
            }

            if (central != null) {
                if (!central.isPromoEnabled()) {
                    iconPromo.setVisibility(View.GONE);
                } else {
                    iconPromo.setVisibility(View.VISIBLE);
                }
            }

            removePromo(this);
            // The stored outstanding amount is zeroed so the booking gate does not act on a value
            // from the previous fare.
            PriceModel priceModel = PrefsUtil.getAllPriceObject(this);
            if (priceModel != null) {
                priceModel.setOutStandingAmount(0.0);
                PrefsUtil.saveAllPriceObject(HomeActivity.this, priceModel);
            }
            if (map != null) {
                map.setPadding(0, 0, 0, CommonUtil.getTotalViewCenter(this));
            }

            layout_fromAddress.setVisibility(View.VISIBLE);
            iconLocation.setVisibility(View.VISIBLE);

            currentLocationMarker.setVisibility(View.VISIBLE);
            drawerButton.setText(R.string.fa_bars_solid);
            drawerButton.setTag("0");
            confirmBookingContainer.setVisibility(View.GONE);
            PrefsUtil.saveToAddressInfo(this, null);
            toAddressInfo = null;
            tvDropLocation.setText("");


            if (fromAddressInfo != null) {
                // changeLocation true keeps fromAddressInfo as it is instead of rebuilding it from
                // the text field.
                animateOnLocation(null, fromAddressInfo.getLatitude(), fromAddressInfo.getLongitude(), true);
            }
            if (map != null) {
                map.clear();
            }
        }
    }

    /**
     * Used when the ride has no destination: the cars come from CommonUtil.filterCarsArray without
     * a fare request, and only the pickup is drawn.
     */
    void showCarsInList(final Activity activity) {

        CarPriceTypeModel[] carPriceModels = CommonUtil.filterCarsArray(this);

        adapter = new CarsAdapter(activity, carPriceModels);
        carsList.setAdapter(adapter);

        LinearLayout from_view = PlacesUtil.InfoWindowCustomPick(this, fromAddressInfo.getFormattedAddress());
        PlacesUtil.drawPath(map, this, from_view, new LatLng(fromAddressInfo.getLatitude(), fromAddressInfo.getLongitude()));
    }

    /**
     * Requests fares for the stored central's car types. A "skip" drop lists the cars without
     * prices. The request holds the pickup, drop, car ids, price-type ids and, when a time is
     * scheduled, its date and minutes since midnight. On success the stored price object is
     * updated and saved, and the car list is rebuilt, through validatePromo when a promo is
     * applied. On failure an invalid postal code dialog appears and the screen returns to browse
     * mode.
     */
    public void calculatePrice(final Activity activity) {
        if (PrefsUtil.getToAddressInfo(this) != null && PrefsUtil.getToAddressInfo(this).getFormattedAddress().equals("skip")) {
            showCarsInList(activity);
        } else {

            final AddressInfo fromAddressInfo = PrefsUtil.getAddressInfo(activity);
            final AddressInfo toAddressInfo = PrefsUtil.getToAddressInfo(activity);

            if (fromAddressInfo != null && toAddressInfo != null) {
                final PriceParamModel model = new PriceParamModel();
                model.setSource("AppAndroid");
                // no schedule time selected: send empty date and time,
                // the user is expected to book now; scheduling sets a time
                if (tvSchedule.getTag().toString().equalsIgnoreCase("0")) {
                    model.setDate("");
                    model.setTime("");
                } else {
                    // The label is parsed back into a date. For a label ending in 14:30, the
                    // request gets the date as yyyy-MM-dd and the time "870", since 14 × 60 + 30 =
                    // 870.
                    Date convertedDate = null;
                    try {
                        convertedDate = labelFormat.parse(tvSchedule.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(convertedDate);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String selectedDate = dateFormat.format(convertedDate);
                    model.setDate(selectedDate);
                    int total_min = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                    model.setTime(String.valueOf(total_min));


                }
                model.setPickup(new MyLatLong(fromAddressInfo.getLatitude(), fromAddressInfo.getLongitude()));
                if (toAddressInfo.getFormattedAddress().equals("skip")) {
                    model.setDelivery(null);
                } else {
                    model.setDelivery(new MyLatLong(toAddressInfo.getLatitude(), toAddressInfo.getLongitude()));
                }
                // Central id 1 is used when no central is stored; in that case no car id lists are
                // sent.
                int id = 1;
                central = PrefsUtil.getCentralObject(context);


                if (central != null) {
                    id = central.getId();
                    carIds.clear();
                    CarPriceTypeIds.clear();
                    for (int i = 0; i < central.getCarTypes().length; i++) {
                        carIds.add(central.getCarTypes()[i].getId());
                        CarPriceTypeIds.add(central.getCarTypes()[i].getPriceCarType());
                    }
                    model.setCarPriceTypeIds(CarPriceTypeIds);
                    model.setCarIds(carIds);
                }

                int customerId = 0;
                // customerId stays 0 when there is no stored customer.
                if (customer != null)
                    customerId = customer.getId();
                PriceManager.postAllCarPricesCalculator(activity, id, model.getMap(context, customerId), new IRestResponse() {
                    @Override
                    public void onStart() {
                        CommonUtil.showProgress(activity);
                    }

                    @Override
                    public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                        ClickListener.Companion.recordEvent("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.FareEstimate_API_Response.name());
                        try {
                            CommonUtil.hideProgress();
                            CommonUtil.updateTokenFromHeader(activity, headers, statusCode);

                            // The stored object is reused so that fields the response does not
                            // carry, such as an applied promo result, survive.
                            PriceModel priceModel = PrefsUtil.getAllPriceObject(activity);
                            if (priceModel == null) {
                                priceModel = new PriceModel();
                            }
                            ClickListener.Companion.recordEvent(rawJsonResponse, TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.FareEstimate_API_Response.name());

                            Gson gson = new Gson();
                            Log.e("Price response", "" + rawJsonResponse);
                            JsonElement jsonElement = gson.fromJson(rawJsonResponse, JsonElement.class);
                            JsonObject object = jsonElement.getAsJsonObject();

                            PriceModel tempModel = CommonUtil.getObjectFromJson(gson, object, PriceModel.class);

                            // Filter cars in list by Car zone
                            CarPriceTypeModel[] carPriceModels = CommonUtil.filterCarsArray(HomeActivity.this, tempModel.getCarPriceModels());
                            // Fares are filtered by the central's car zone before storing, and the
                            // same filtered array feeds the adapter below.
                            priceModel.setCarPriceModels(carPriceModels);

                            priceModel.setDistance(tempModel.getDistance());
                            priceModel.setDuration(tempModel.getDuration());

                            // The promo from the response is copied only while no promo is applied
                            // (stored result not "true"), so an applied code survives
                            // recalculation.
                            if (priceModel != null && priceModel.getResult() != null && priceModel.getResult().equalsIgnoreCase("true")) {
                            } else {
                                priceModel.setPromo(tempModel.getPromo());
                            }
                            priceModel.setFixedPrice(tempModel.isFixedPrice());
                            priceModel.setOutStandingAmount(tempModel.getOutStandingAmount());
                            priceModel.setExtras(tempModel.getExtras());
                            Config config = PrefsUtil.getConfig(activity);

                            PrefsUtil.saveAllPriceObject(activity, priceModel);

                            if (config != null) {
                                // With test prices enabled, the price and minimum price of each
                                // listed car are set to 5.0 before the adapter is built.
                                if (config.isTestPriceEnabled()) {
                                    if (carPriceModels != null && carPriceModels.length > 0) {
                                        for (int i = 0; i < carPriceModels.length; i++) {
                                            carPriceModels[i].setMinPrice(5.0);
                                            carPriceModels[i].setPrice(5.0);
                                        }
                                    }
                                }
                            }

                            // An applied promo is re-validated against the new fares, and
                            // validatePromo then builds the list; otherwise the list is built here
                            // from the filtered fares.
                            if (priceModel.getResult() != null && priceModel.getResult().equalsIgnoreCase("true")) {
                                validatePromo(activity, priceModel.getPromo(), null);
                            } else {
                                adapter = new CarsAdapter(activity, carPriceModels);
                                carsList.setAdapter(adapter);

                            }

                            // The info windows use this screen's address fields, while the route
                            // coordinates are re-read from prefs.
                            LinearLayout from_view = PlacesUtil.InfoWindowCustomPick(HomeActivity.this, fromAddressInfo.getFormattedAddress());
                            LinearLayout to_view = PlacesUtil.InfoWindowCustomDrop(HomeActivity.this, toAddressInfo.getFormattedAddress());
                            AddressInfo fromAddress = PrefsUtil.getAddressInfo(activity);
                            AddressInfo toAddress = PrefsUtil.getToAddressInfo(activity);

                            // A "skip" drop draws only the pickup; otherwise the route is drawn
                            // between both points.
                            if (toAddress.getFormattedAddress().equals("skip")) {
                                PlacesUtil.drawPath(map, HomeActivity.this, from_view, new LatLng(fromAddress.getLatitude(), fromAddress.getLongitude()));

                            } else {
                                PlacesUtil.drawPath(map, HomeActivity.this, from_view, to_view, new LatLng(fromAddress.getLatitude(), fromAddress.getLongitude()), new LatLng(toAddress.getLatitude(), toAddress.getLongitude()));
                            }

                        } catch (Exception e) {
                            Log.e("Price Exception", e.toString());
                            CommonUtil.logError("Exception: ConfirmBookingActivity Line 414", e.toString(), e );
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {
                        CommonUtil.updateTokenFromHeader(activity, headers, statusCode);
                        CommonUtil.hideProgress();
                        CommonUtil.showInfoDialog(activity, getString(R.string.info_txt), getString(R.string.invalid_postal_code));

                        ClickListener.Companion.recordEvent(rawJsonResponse, TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.FareEstimate_API_Response.name());
                        changeUi(true);
                        if (throwable != null) {
                            CommonUtil.logError("Failure: ConfirmBookingActivity Line 420", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                        } else {
                            CommonUtil.logError("Failure: ConfirmBookingActivity Line 422", "Status Code:" + statusCode + " Message:Calculate Fair Error");
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the promo-code dialog, prefilled with the stored code when txnFlow is true. Done with
     * blank text shows a toast; otherwise one validatePromo call runs, guarded by addPromoCalled.
     * The dismiss listener records a cancel event on every dismiss, but a successful validation
     * hides the dialog instead of dismissing it, so that path records none.
     */
    public void showPromoDialog(final HomeActivity promoActivity, boolean txnFlow) {
        final LayoutInflater inflater = LayoutInflater.from(promoActivity);
        final View dialogView = inflater.inflate(R.layout.layout_promocode_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(promoActivity);
        dialogView.setBackgroundResource(R.drawable.cash_info_back);
        builder.setCancelable(false);
        builder.setView(dialogView);

        Button btnDone = dialogView.findViewById(R.id.btn_done_promo);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel_promo);
        final EditText etPromoText = dialogView.findViewById(R.id.etPromoText);
        final ImageView clear_promo = dialogView.findViewById(R.id.clear_promo);
        // The field is freshly inflated, so the clear icon starts hidden. The prefill below
        // happens before the text watcher is attached, so the icon appears only once the text is
        // edited.
        if (etPromoText != null && etPromoText.getText().length() < 1) {
            clear_promo.setVisibility(View.GONE);
        }
        if (txnFlow)
            etPromoText.setText(PrefsUtil.getAllPriceObject(promoActivity).getPromo());
        final AlertDialog promoDialog = builder.create();

        promoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        promoDialog.getWindow().setBackgroundDrawableResource(R.drawable.cash_info_back);

        clear_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPromoText.setText("");
            }
        });

        promoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ClickListener.Companion.recordEvent("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Promo_Code_Cancel_Button_Tap.name());
            }
        });
        btnCancel.setOnClickListener(new ClickListener("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Promo_Code_Cancel_Button_Tap.name()) {

            @Override
            public void onClickCallback(@Nullable View view) {
                promoDialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new ClickListener("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Promo_Code_Done_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {

                if (etPromoText != null && etPromoText.getText().toString().trim().equals("")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            CommonUtil.showPromoToast(promoActivity, promoActivity.getResources().getString(R.string.enter_promo_code), false);
                        }
                    });

                } else {
                    if (addPromoCalled) {
                        return;
                    } else {
                        addPromoCalled = true;
                        validatePromo(promoActivity, etPromoText.getText().toString(), promoDialog);
                    }
                }
            }
        });

        etPromoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    clear_promo.setVisibility(View.VISIBLE);
                } else {
                    clear_promo.setVisibility(View.GONE);
                }
            }
        });
        promoDialog.show();
    }

    /**
     * Drops any applied promo. The stored price object gets result "false", outstanding amount 0
     * and an empty code, the guard is reset, and the promo button returns to its default label,
     * color and icon.
     */
    public void removePromo(final Activity activity) {
        PriceModel value = PrefsUtil.getAllPriceObject(activity);
        if (value != null) {
            value.setResult("false");
            value.setOutStandingAmount(0.0);
            value.setPromo("");
            PrefsUtil.saveAllPriceObject(activity, value);
        }
        addPromoCalled = false;
        tvPromo.setText(getString(R.string.promo_code));
        tvPromo.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        promoDrawable.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.gift_orange));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Validates a code with the server for the stored central, or id 1 when none is stored, and
     * sends nothing without a stored customer. A result of "true" stores the code, result and
     * discounted car list, hides the dialog, shows the promo title on the button and rebuilds the
     * list, falling back to showCarsInList when the response lists no cars. Any other result shows
     * the server's message, marks the stored object "false" and rebuilds the list from its stored
     * cars.
     */
    public void validatePromo(final Activity activity, String promoCode, final AlertDialog promoDialog) {

        Customer customerFromSession = PrefsUtil.getCustomerObject(activity);
        Central central = PrefsUtil.getCentralObject(activity);
        int centralID = 1;
        if (central != null) {
            centralID = central.getId();
        }
        if (customerFromSession != null) {

            PriceModel priceModel = PrefsUtil.getAllPriceObject(activity);
            if (priceModel == null)
                priceModel = new PriceModel();

            CustomerManager.validatePromoService(activity, "ValidatePromo", priceModel.getMap(centralID, customerFromSession.getId(), promoCode), new IRestResponse() {
                @Override
                public void onStart() {
                    CommonUtil.showProgress(activity);
                }

                @Override
                public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                    addPromoCalled = false;
                    CommonUtil.updateTokenFromHeader(activity, headers, statusCode);

                    try {
                        CommonUtil.hideProgress();

                        Gson gson = new Gson();
                        JsonElement jsonElement = gson.fromJson(rawJsonResponse, JsonElement.class);

                        PriceModel storedPriceModel = PrefsUtil.getAllPriceObject(activity);
                        PriceModel promoModel = CommonUtil.getObjectFromJson(gson, jsonElement.getAsJsonObject(), PriceModel.class);
                        // Filter cars by car zone
                        promoModel.setCarPriceModels(CommonUtil.filterCarsArray(HomeActivity.this, promoModel.getCarPriceModels()));
                        if (storedPriceModel == null)
                            storedPriceModel = new PriceModel();
                        storedPriceModel.setCarPriceModels(CommonUtil.filterCarsArray(HomeActivity.this, promoModel.getCarPriceModels()));
                        // Compared with equals, so only lower-case "true" counts as accepted here,
                        // while calculatePrice compares ignoring case.
                        if (promoModel.getResult().equals("true")) {
                            storedPriceModel.setPromo(promoModel.getPromo());
                            storedPriceModel.setResult(promoModel.getResult());
                            storedPriceModel.setCarPriceModels(promoModel.getCarPriceModels());
                            Config config = PrefsUtil.getConfig(activity);
                            if (config != null) {
                                if (config.isTestPriceEnabled()) {
                                    // The test price is set on the response object only; the
                                    // object saved below does not receive it.
                                    promoModel.setPrice(5);
                                }
                            }
                            PrefsUtil.saveAllPriceObject(activity, storedPriceModel);
                            if (promoDialog != null) {
                                promoDialog.hide();
                            }
                            promoDrawable.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.promo_added));
                            tvPromo.setTextColor(ContextCompat.getColor(activity, R.color.green));
                            tvPromo.setText("" + promoModel.getTitle());
                            CommonUtil.showToast(activity, activity.getString(R.string.promo_added_success), true);
                            if (promoModel.getCarPriceModels() != null && promoModel.getCarPriceModels().length > 0) {
                                adapter = new CarsAdapter(activity, promoModel.getCarPriceModels());
                                carsList.setAdapter(adapter);
                            } else {
                                showCarsInList(HomeActivity.this);
                            }
                        } else {
                            // The stored price object is read, marked "false" and saved back, so
                            // it must exist at this point.
                            CommonUtil.showPromoToast(activity, promoModel.getResponse(), false);
                            PriceModel copyPriceModel = PrefsUtil.getAllPriceObject(activity);
                            copyPriceModel.setResult("false");
                            PrefsUtil.saveAllPriceObject(context, copyPriceModel);
                            adapter = new CarsAdapter(activity, copyPriceModel.getCarPriceModels());
                            carsList.setAdapter(adapter);
                        }

                    } catch (Exception e) {
                        Log.e("Exception promo", e.toString());
                        CommonUtil.logError("Exception: ConfirmBookingActivity Line 800", e.toString(), e);
                    }
                }

                @Override
                public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {
                    addPromoCalled = false;
                    CommonUtil.updateTokenFromHeader(activity, headers, statusCode);
                    CommonUtil.hideProgress();
                    Log.e(Constant.LOG_FAILURE_TAG, "Failed in validatePromo");
                    if (throwable != null) {
                        CommonUtil.logError("Failure: ConfirmBookingActivity Line 805", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                    } else {
                        CommonUtil.logError("Failure: ConfirmBookingActivity Line 807", "Status Code:" + statusCode + " Message:ValidatePromo Error");
                    }
                }
            });

        }

    }

    /**
     * Builds myBookingObject from the screen state. The central id defaults to 1, and the car type
     * is the adapter row at CarsAdapter.itemPosition. A label equal to the default schedule text
     * means an immediate ride. The payment label selects Cash, Vipps (ITF status Pending) or
     * CreditCard for any other label. A "skip" or absent drop sends no destination. Needs a stored
     * customer and a car adapter.
     */
    void setOrderObject() {
        myBookingObject = new OrderBooking();
        Central central = PrefsUtil.getCentralObject(this);
        if (central != null) {
            myBookingObject.setCentralId(central.getId());
        } else {
            myBookingObject.setCentralId(1);
        }

        myBookingObject.setPickupInfo(fromAddressInfo);
        myBookingObject.setCarTypeId(carsList.getAdapter().getItemId(CarsAdapter.itemPosition));

        if (tvSchedule.getText().toString().equalsIgnoreCase(getString(R.string.schedule_txt))) {
            myBookingObject.setAdvanceBooking(false);
            myBookingObject.setScheduledTime("");
        } else {
            try {
                // A label ending in 14:30 becomes a bookingFormat string ending in T14:30:00. On a
                // parse failure, neither the scheduled time nor the advance flag is set.
                Date date = labelFormat.parse(tvSchedule.getText().toString());
                myBookingObject.setScheduledTime(bookingFormat.format(date));
                myBookingObject.setAdvanceBooking(true);
            } catch (ParseException e) {
                e.printStackTrace();
                CommonUtil.logError("Exception: ConfirmBookingActivity Line 452", e.toString(), e );
            }
        }
        myBookingObject.setTaxiType("");

        myBookingObject.setCustomerId(customer.getId());
        if (tvPayment.getText().toString().equals(getString(R.string.payment_cash))) {
            myBookingObject.setPaymentMethod("Cash");
            myBookingObject.setITFStatus(CommonUtil.Status.Not_Sent.toString());
        } else if (tvPayment.getText().toString().equals(getString(R.string.payment_vipps))) {
            myBookingObject.setPaymentMethod("Vipps");
            myBookingObject.setITFStatus(CommonUtil.Status.Pending.toString());

        } else {
            myBookingObject.setPaymentMethod("CreditCard");
            myBookingObject.setITFStatus(CommonUtil.Status.Not_Sent.toString());
        }

        if (toAddressInfo != null && !toAddressInfo.getFormattedAddress().equals("skip")) {
            myBookingObject.setDestinationInfo(toAddressInfo);
        } else {
            myBookingObject.setDestinationInfo(null);
        }
    }

    /**
     * Posts the order once; a second call while one is pending returns at once. An order id of 0
     * is handled as a rejection and shows the server's message, or a default message when that is
     * empty. Any other id clears the selected service and continues in performActionOnAddBooking
     * with a new payment.
     */
    public void orderBooking(Map<String, Object> map) {
        if (orderApiCalled) {
            return;
        }
        orderApiCalled = true;

        BookingManager.addBookingPostService(this, "Orders", map, new IRestResponse() {
            @Override
            public void onStart() {
                CommonUtil.showProgress(HomeActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                try {
                    CommonUtil.hideProgress();
                    orderApiCalled = false;
                    Gson gson = new Gson();
                    JsonElement jsonElement = gson.fromJson(rawJsonResponse, JsonElement.class);
                    orderResponseModel = CommonUtil.getObjectFromJson(gson, jsonElement.getAsJsonObject(), OrderResponseModel.class);
                    if (orderResponseModel != null) {
                        // Before returning, the guard is reset so the user can try again.
                        if (orderResponseModel.getOrderId() == 0) {
                            if (orderResponseModel.getMessage().isEmpty()) {
                                InfoDialog.showRejectDialog(HomeActivity.this, getString(R.string.order_rejected));
                                orderApiCalled = false;
                                return;
                            } else {
                                InfoDialog.showRejectDialog(HomeActivity.this, orderResponseModel.getMessage());
                                orderApiCalled = false;
                                return;
                            }
                        }
                        ServicesAdapter.Companion.setSelectedService(null);
                        performActionOnAddBooking(true);
                    } else {
                        InfoDialog.showRejectDialog(HomeActivity.this, getString(R.string.order_rejected));
                        orderApiCalled = false;
                    }
                } catch (Exception e) {
                    orderApiCalled = false;
                    CommonUtil.logError("Exception: ConfirmBookingActivity Line 513", e.toString(), e);
                    Log.e("Exception", e.toString(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {

                // A 401 reaches the token helper as 0.
                statusCode = statusCode == 401 ? 0 : statusCode;
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);

                if (throwable != null) {
                    CommonUtil.showInfoDialog(HomeActivity.this, context.getString(R.string.info_txt), throwable.getMessage() + "");
                    CommonUtil.logError("Failure: ConfirmBookingActivity Line 517", "Status Code:" + statusCode + " Message:" + throwable.getMessage());

                } else {
                    InfoDialog.showRejectDialog(HomeActivity.this, getString(R.string.order_rejected));
                    CommonUtil.logError("Failure: ConfirmBookingActivity Line 519", "Status Code:" + statusCode + " Message:OrderBooking Error");
                }

                CommonUtil.hideProgress();
                orderApiCalled = false;
                // Diagnostic logging only; throwable and headers may be null here, so it is
                // wrapped.
                try {
                    Log.e("Failure", "onFailure!" + throwable.getMessage());
                    for (Header header : headers) {
                        Log.e("Failure Header", header.getName() + " / " + header.getValue());
                    }
                } catch (Exception e) {
                    CommonUtil.logError("Exception: ConfirmBookingActivity Line 531", e.toString(), e );
                }
            }
        });
    }

    /**
     * Fetches the full order, stores it locally as a scheduled order and starts
     * AdvanceBookingService when it is not already running. Failures are only logged.
     */
    public void saveOrder(int orderID) {

        BookingManager.getOrderStatus(HomeActivity.this, "Orders", orderID, new IRestResponse() {
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                try {
                    Gson gson = new Gson();
                    JsonElement jsonElement = gson.fromJson(rawJsonResponse, JsonElement.class);
                    JsonObject object = jsonElement.getAsJsonObject();
                    OrderStatus orderStatus = CommonUtil.getObjectFromJson(gson, object, OrderStatus.class);

                    AppDataBase.getAppDataBase(getApplicationContext()).orderStatusDao().insertScheduleOrder(orderStatus);
                    if (!CommonUtil.isMyServiceRunning(HomeActivity.this, AdvanceBookingService.class)) {
                        Intent serviceIntent = new Intent(context, AdvanceBookingService.class);
                        context.startService(serviceIntent);
                    }

                } catch (Exception e) {
                    Log.e("Exception:", e.toString());
                    CommonUtil.logError("Exception: ConfirmBookingActivity Line 1011", e.toString(), e );
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                if (throwable != null) {
                    CommonUtil.logError("Failure: ConfirmBookingActivity Line 1009", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                } else {
                    CommonUtil.logError("Failure: ConfirmBookingActivity Line 1011", "Status Code:" + statusCode + " Message:SaveOrder Error");
                }
            }
        });

    }

    /**
     * Records a payment. On success, the advance flag comes from myBookingObject when this screen
     * built the order, otherwise from orderStatus. Advance orders are saved locally and lead to
     * MyBookingsActivity. Immediate ones store a new OrderStatus with ITF Not_Sent and lead to
     * TaxiStatusActivity. This task is removed before the next screen starts.
     */
    public void addPayment(final OrderStatus orderStatus, Payment payment) {
        BookingManager.addPaymentService(HomeActivity.this, "Payment", payment.toMap(), new IRestResponse() {
            @Override
            public void onStart() {
                CommonUtil.showProgress(HomeActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                try {


                    CommonUtil.hideProgress();

                    boolean advance_booking = false;
                    if (myBookingObject != null) {
                        advance_booking = myBookingObject.getAdvanceBooking();
                    } else if (orderStatus != null) {
                        advance_booking = orderStatus.getAdvanceBooking();
                    }

                    if (advance_booking) {
                        saveOrder(payment.getOrderId());
                        Intent intent = new Intent(HomeActivity.this, MyBookingsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        finishAndRemoveTask();
                        startActivity(intent);

                    } else {
                        Intent taxi_status = new Intent(HomeActivity.this, TaxiStatusActivity.class);
                        OrderStatus order = new OrderStatus();
                        order.setOrderId(payment.getOrderId());
                        taxi_status.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        order.setItfStatus(CommonUtil.Status.Not_Sent.toString());
                        PrefsUtil.saveOrder(HomeActivity.this, order);

                        finishAndRemoveTask();
                        startActivity(taxi_status);
                    }

                } catch (Exception e) {
                    CommonUtil.logError("Exception: ConfirmBookingActivity Line 934", e.toString(), e );
                }

            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                CommonUtil.hideProgress();
                if (throwable != null) {
                    CommonUtil.logError("Failure: ConfirmBookingActivity Line 933", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                    Log.e("Exception", throwable.getMessage());
                } else {
                    CommonUtil.logError("Failure: ConfirmBookingActivity Line 935", "Status Code:" + statusCode + " Message:AddPayment Error");
                }
            }
        });
    }


    /**
     * On each resume, a stored order with a positive id goes to the Vipps check. With no stored
     * order, a non-zero rating id opens the rating screen for that order.
     */
    public void checkOrderStatus(final HomeActivity activity, Intent intent) {

        OrderStatus orderStatus = PrefsUtil.getOrderObject(activity);
        // A stored order whose id is 0 or below leads to no action.
        if (orderStatus != null) {
            if (orderStatus.getOrderId() > 0) {

                checkVippsPayment(orderStatus, intent);
            }
        } else {
            int id = PrefsUtil.getRatingId(activity);
            if (id != 0) {

                Intent ratingIntent = new Intent(activity, RatingActivity.class);
                ratingIntent.putExtra("orderId", PrefsUtil.getRatingId(activity));
                startActivity(ratingIntent);
            }
        }
    }

    /**
     * When the intent carries non-empty data, it is handled as a Vipps return link by
     * doVippsPayment. Otherwise a Pending ITF status asks the server, and any other status opens
     * the taxi status screen when no link is present. A link with empty data and a status other
     * than Pending leads to no action.
     */
    void checkVippsPayment(final OrderStatus orderStatus, Intent intent) {

        if (intent != null && intent.getData() != null) {
            String vippsData = intent.getData().toString();
            if (!vippsData.isEmpty())
                doVippsPayment(orderStatus, intent);
            else if (orderStatus.getItfStatus().equalsIgnoreCase(CommonUtil.Status.Pending.toString()))
                checkVippsStatusFromServer(orderStatus);
        } else {
            if (orderStatus.getItfStatus().equalsIgnoreCase(CommonUtil.Status.Pending.toString())) {
                checkVippsStatusFromServer(orderStatus);
            } else {
                Intent taxi_status = new Intent(this, TaxiStatusActivity.class);
                startActivity(taxi_status);
            }
        }
    }

    /**
     * Asks the server for the Vipps result of an order. Status "3" records a RESERVE payment; any
     * other value shows the cancel prompt, whose one button cancels the order. Failures are only
     * logged.
     */
    void checkVippsStatusFromServer(final OrderStatus orderStatus) {
        BookingManager.getPaymentStatus(HomeActivity.this, "Orders", orderStatus.getOrderId(), new IRestResponse() {
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                Gson gson = new Gson();
                JsonElement jsonElement = gson.fromJson(rawJsonResponse, JsonElement.class);
                JsonObject object = jsonElement.getAsJsonObject();
                VippsPaymentStatusModel model = (VippsPaymentStatusModel) CommonUtil.getObjectFromJson(gson, object, VippsPaymentStatusModel.class);

                if (model.getPaymentStatus().equalsIgnoreCase("3")) {
                    priceModel = PrefsUtil.getPriceObject(HomeActivity.this);

                    Payment payment = new Payment();
                    payment.setCustomerId(customer.getId());
                    payment.setTransactionId(model.getTransactionId());
                    payment.setOrderId(orderStatus.getOrderId());
                    payment.setExternalStatus("RESERVE");
                    PriceModel priceModel2 = PrefsUtil.getAllPriceObject(context);
                    double price = 0;
                    // The amount is price × 100, using the discounted price when the stored promo
                    // result is "true". A price of 249.5 becomes 24950.0; with test pricing, the
                    // price is 5 and the amount 500.
                    if (priceModel != null) {
                        price = priceModel.getPrice();
                        PrefsUtil.saveAnimationTypeId(context, priceModel.getAnimationTypeId());
                        if (priceModel2 != null && priceModel2.getResult() != null && priceModel2.getResult().equalsIgnoreCase("true")) {
                            if (priceModel.getDiscountedPrice() != null)
                                price = priceModel.getDiscountedPrice();
                        }
                    } else {
                        price = priceModel.getPrice();
                    }
                    Config config = PrefsUtil.getConfig(context);
                    if (config != null) {
                        if (config.isTestPriceEnabled()) {
                            price = 5;
                        }
                    }
                    payment.setAmount(price * 100);

                    addPayment(orderStatus, payment);
                } else {
                    // The shared dialog gets its title, message and button again each time before
                    // it shows.
                    if (alertDialog != null && !alertDialog.isShowing()) {

                        alertDialog.setTitle("");
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getString(R.string.cancel_desc));

                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel__txt), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                {
                                    dialog.dismiss();
                                    cancelBooking(orderStatus.getOrderId());
                                }
                            }
                        });

                        alertDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {
                Log.e("VippsPaymentStatus", "Failed in Vipps Payment Status");
            }
        });
    }

    /**
     * Handles the URI Vipps returns with. The URI string is URL-decoded, then transactionId,
     * orderID and status are read as query parameters. Status 100 records the payment through
     * addPayment. Each other listed code shows its own message resource, and any unlisted code
     * shows an unknown-error message. An absent or non-numeric parameter throws and is only
     * logged.
     */
    void doVippsPayment(final OrderStatus orderStatus, Intent intent) {

        if (intent != null && intent.getData() != null) {
            try {
                Uri vippsURI = intent.getData();
                String data = vippsURI.toString();
                if (!data.isEmpty()) {
                    priceModel = PrefsUtil.getPriceObject(this);
                    data = URLDecoder.decode(data, "UTF-8");
                    Uri myUri = Uri.parse(data);

                    Payment payment = new Payment();
                    payment.setCustomerId(customer.getId());
                    payment.setTransactionId(myUri.getQueryParameter("transactionId"));
                    payment.setOrderId(Integer.parseInt(myUri.getQueryParameter("orderID")));
                    payment.setExternalStatus("RESERVE");
                    PriceModel priceModel2 = PrefsUtil.getAllPriceObject(context);
                    double price = 0;

                    if (priceModel != null) {
                        price = priceModel.getPrice();
                        PrefsUtil.saveAnimationTypeId(context, priceModel.getAnimationTypeId());
                        if (priceModel2 != null && priceModel2.getResult() != null && priceModel2.getResult().equalsIgnoreCase("true")) {
                            if (priceModel.getDiscountedPrice() != null)
                                price = priceModel.getDiscountedPrice();
                        }
                    } else {
                        price = priceModel.getPrice();
                    }
                    Config config = PrefsUtil.getConfig(context);
                    if (config != null) {
                        if (config.isTestPriceEnabled()) {
                            price = 5;
                        }
                    }
                    // Same amount rule as in checkVippsStatusFromServer; the decoded return URI is
                    // kept as the payment response.
                    payment.setAmount((price * 100));
                    payment.setResponse(data);
                    int statusCode = Integer.parseInt(myUri.getQueryParameter("status"));
                    if (statusCode == 100) {
                        addPayment(orderStatus, payment);
                    } else if (statusCode == 201) {
                        CommonUtil.showInfoDialog(this, "", getString(R.string.invalid_param));

                    } else if (statusCode == 202) {

                        CommonUtil.showInfoDialog(this, "", getString(R.string.transaction_cancel));
                    } else if (statusCode == 301) {

                        CommonUtil.showInfoDialog(this, "", getString(R.string.invalid_marchant));

                    } else if (statusCode == 302) {

                        CommonUtil.showInfoDialog(this, "", getString(R.string.no_vipps_profile));

                    } else if (statusCode == 303) {

                        CommonUtil.showInfoDialog(this, "", getString(R.string.login_failed));

                    } else if (statusCode == 304) {

                        CommonUtil.showInfoDialog(this, "", getString(R.string.update_vipps));

                    } else if (statusCode == 401) {

                        CommonUtil.showInfoDialog(this, "", getString(R.string.transaction_timeout));

                    } else if (statusCode == 402) {

                        CommonUtil.showInfoDialog(this, "", getString(R.string.transaction_limit_reached));

                    } else if (statusCode == 403) {

                        CommonUtil.showInfoDialog(this, "", getString(R.string.transaction_failded));

                    } else if (statusCode == 451) {

                        CommonUtil.showInfoDialog(this, "", getString(R.string.fraud_validation));

                    } else if (statusCode == 999) {

                        CommonUtil.showInfoDialog(this, "", "Failed");

                    } else {

                        CommonUtil.showInfoDialog(this, "", getString(R.string.unknown_error));

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtil.logError("Exception: ConfirmBookingActivity Line 895", e.toString(), e );
            }
        } else {
            Intent taxi_status = new Intent(this, TaxiStatusActivity.class);
            startActivity(taxi_status);
        }
    }

    /**
     * The payment-screen result refreshes the label regardless of result code. Other results go to
     * Stripe's handler once startRecoveryFlow has created it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYMENT_INTENT) {
            setPaymentPreference(this);
        } else if (stripe != null) {
            stripe.onPaymentResult(requestCode, data, new PaymentResultCallback());
        }
    }

    /**
     * Sets the payment label. A stored preference is kept when the stored central allows it,
     * checked in the order Vipps, card, cash. Otherwise cash is chosen when allowed, else the
     * first allowed type among 1, 2 and 3 in list order, and the choice is saved. No central, or a
     * null or empty list, gives cash. Example: preference cash with allowed [3, 2]: cash is not
     * allowed, so card (3) is picked and saved.
     */
    public void setPaymentPreference(Activity activity) {
        Central centralObject = PrefsUtil.getCentralObject(activity);
        if (PrefsUtil.getPaymentPreference(activity) == Constant.PaymentTypes.VIPPS.getValue() && centralObject != null && centralObject.getAllowedPaymentTypes().contains(Constant.PaymentTypes.VIPPS.getValue())) {
            tvPayment.setText(getString(R.string.payment_vipps));

        } else if (PrefsUtil.getPaymentPreference(activity) == Constant.PaymentTypes.CREDIT_CARD.getValue() && centralObject != null && centralObject.getAllowedPaymentTypes().contains(Constant.PaymentTypes.CREDIT_CARD.getValue())) {
            tvPayment.setText(getString(R.string.credit_card));

        } else if (PrefsUtil.getPaymentPreference(activity) == Constant.PaymentTypes.CASH.getValue() && centralObject != null && centralObject.getAllowedPaymentTypes().contains(Constant.PaymentTypes.CASH.getValue())) {
            tvPayment.setText(getString(R.string.payment_cash));

        } else if (centralObject != null) {
            ArrayList<Integer> paymentOptions = PrefsUtil.getCentralObject(activity).getAllowedPaymentTypes();
            if (paymentOptions != null && paymentOptions.size() > 0) {

                if (paymentOptions.contains(Constant.PaymentTypes.CASH.getValue())) {

                    tvPayment.setText(getString(R.string.payment_cash));
                    // 1 represent Cash
                    PrefsUtil.savePaymentPreference(activity, Constant.PaymentTypes.CASH.getValue());

                } else {

                    boolean paymentSet = false;
                    for (int payment : paymentOptions) {

                        switch (payment) {

                            case 1:
                                tvPayment.setText(getString(R.string.payment_cash));
                                paymentSet = true;
                                // 1 represent Cash
                                PrefsUtil.savePaymentPreference(activity, Constant.PaymentTypes.CASH.getValue());
                                break;
                            case 2:
                                tvPayment.setText(getString(R.string.payment_vipps));
                                paymentSet = true;
                                //2 represent Vipps
                                PrefsUtil.savePaymentPreference(activity, Constant.PaymentTypes.VIPPS.getValue());

                                break;
                            case 3:
                                tvPayment.setText(getString(R.string.credit_card));
                                paymentSet = true;
                                // 3 represent Stripe
                                PrefsUtil.savePaymentPreference(activity, Constant.PaymentTypes.CREDIT_CARD.getValue());
                                break;
                        }
                        // The loop stops at the first recognised type; values other than 1, 2 and
                        // 3 are passed over.
                        if (paymentSet)
                            break;
                    }
                }
            } else {
                tvPayment.setText(getString(R.string.payment_cash));
                PrefsUtil.savePaymentPreference(activity, Constant.PaymentTypes.CASH.getValue());

            }
        } else {
            tvPayment.setText(getString(R.string.payment_cash));
            PrefsUtil.savePaymentPreference(activity, Constant.PaymentTypes.CASH.getValue());

        }

    }

    /**
     * Starts the poll when the stored central shows nearby vehicles and no request is pending. The
     * runnable is posted at once, and updateVehicleLatLong reschedules it. Without a central, or
     * with the option off, the car markers are cleared.
     */
    public void getNearByVehicles(final double lat, final double lng, final Integer catTypeId) {
        Central central = PrefsUtil.getCentralObject(this);
        if (central != null && central.isShowVehiclesNearby() && !nearByVehicleCalled) {
            vehicleLatLongRunnable = new Runnable() {
                public void run() {
                    if (!nearByVehicleCalled)
                        updateVehicleLatLong(lat, lng, catTypeId);
                }
            };
            vehicleHandler.post(vehicleLatLongRunnable);

        }
        if (central == null || !central.isShowVehiclesNearby()) {
            CommonUtil.clearCarMarkers(this);
        }

    }

    /**
     * One poll for vehicles near a point for a car type. Each vehicle id not yet tracked gets a
     * marker, appended at the same index to marker, vehicles and nearByVehiclesList, and then the
     * markers are moved. An empty result clears the markers. Either callback schedules the next
     * poll 15 s later, but only while the screen is at least STARTED.
     */
    public void updateVehicleLatLong(double lat, double lng, Integer carTypeId) {
        nearByVehicleCalled = true;
        final Map<String, Object> params = new HashMap<>();
        params.put(Constant.BOOKING_LATITUDE_PARAM, lat);
        params.put(Constant.BOOKING_LONGITUDE_PARAM, lng);
        params.put(Constant.BOOKING_CAR_TYPE_PARAM, carTypeId);
        VehicleLocationManager.getNearByVehicles(HomeActivity.this, "NearbyVehicles", params, new IRestResponse() {
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                nearByVehicleCalled = false;
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                try {
                    Gson gson = new Gson();
                    JsonElement jsonElement = gson.fromJson(rawJsonResponse, JsonElement.class);
                    JsonArray jsonArray = jsonElement.getAsJsonArray();

                    NearByVehicles[] vehAr = CommonUtil.getArrayFromJson(gson, jsonArray, NearByVehicles[].class);
                    if (vehAr.length > 0) {
                        // When the server's count differs from the tracked count, the car markers
                        // are cleared first; otherwise existing markers stay and only new ids are
                        // added.
                        if (vehAr.length != nearByVehiclesList.size()) {
                            CommonUtil.clearCarMarkers(HomeActivity.this);
                        }
                        for (int i = 0; i <= vehAr.length - 1; i++) {
                            if (!vehicles.contains(vehAr[i].getVehicleId())) {
                                Marker mk = createMarker(vehAr[i].getVehLat(), vehAr[i].getVehLong());
                                marker.add(mk);
                                vehicles.add(vehAr[i].getVehicleId());
                                nearByVehiclesList.add(vehAr[i]);
                            }
                        }
                        rotateMarkers();

                    } else {
                        CommonUtil.clearCarMarkers(HomeActivity.this);
                    }


                } catch (Exception e) {
                    CommonUtil.hideProgress();
                    Log.e(Constant.LOG_EXCEPTION_TAG, e.toString());
                    CommonUtil.logError("Exception: MyBookingActivity Line 161", e.toString(), e );

                }
                // Rescheduling depends on the lifecycle, so polling ends by itself once the screen
                // stops.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                    vehicleHandler.postDelayed(vehicleLatLongRunnable, vehicleLatLongDelay);
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {
                nearByVehicleCalled = false;
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                if (throwable != null) {
                    CommonUtil.logError("Failure: MyBookingsActivity Line 170", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                } else {
                    CommonUtil.logError("Failure: MyBookingsActivity Line 172", "Status Code:" + statusCode + " Message:getAllBookings Error");
                }
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                    vehicleHandler.postDelayed(vehicleLatLongRunnable, vehicleLatLongDelay);
            }
        });
    }

    /**
     * Cancels an order, sending empty parameters. Success clears the order state in prefs and the
     * wasted flag. Failure shows a dialog only for status 409. The progress indicator is hidden in
     * both callbacks.
     */
    public void cancelBooking(final int orderID) {
        Map<String, Object> cancelParams = new HashMap<>();
        BookingManager.cancelOrder(HomeActivity.this, "Orders", orderID, cancelParams, new IRestResponse() {
            @Override
            public void onStart() {
                CommonUtil.showProgress(HomeActivity.this);

            }

            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                CommonUtil.hideProgress();

                CommonUtil.showToast(HomeActivity.this, getString(R.string.cancelled_info_dialog), true);
                PrefsUtil.setWasted(HomeActivity.this, false);
                PrefsUtil.clearPreferences(HomeActivity.this, "order");
                PrefsUtil.saveOrder(HomeActivity.this, null);

            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                // 409: the server rejected the cancellation
                if (statusCode == 409) {
                    CommonUtil.showInfoDialog(HomeActivity.this, getString(R.string.info_txt), getString(R.string.order_cancellation_rejected));
                }
                if (throwable != null) {
                    CommonUtil.logError("Failure: TaxiStatusActivity Line 220", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                } else {
                    CommonUtil.logError("Failure: TaxiStatusActivity Line 222", "Status Code:" + statusCode + " Message:cancelOrder Error");
                }
                CommonUtil.hideProgress();

            }
        });

    }

    /**
     * Fills the drawer header from the stored customer. A mobile number starting with "00" is
     * shown with "+" instead, so "0012345" becomes "+12345". The image URL is the base URL
     * followed by the stored path. Exceptions are swallowed.
     */
    private void updateNavigationData() {
        try {
            Customer updateCustomer = PrefsUtil.getCustomerObject(this);
            if (updateCustomer != null) {
                headerName.setText(updateCustomer.getName());
                String mobileNo = updateCustomer.getMobileNumber();
                if (mobileNo.startsWith("00"))
                    mobileNo = "+" + mobileNo.substring(2);
                headerMobile.setText(mobileNo);
                if (updateCustomer.getUserImg() != null) {
                    Glide.with(this)
                            .load(BuildUtils.INSTANCE.getBaseUrl() + updateCustomer.getUserImg())
                            .placeholder(R.drawable.drawer_avatar)
                            .into(headerImage);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Makes each tracked marker visible. Where a marker's position differs from the stored
     * coordinates at the same index, it is animated there and rotated by the bearing from its
     * position as read right after the animation starts.
     */
    private void rotateMarkers() {

        for (int i = 0; i < marker.size(); i++) {
            if (!marker.get(i).isVisible()) {
                marker.get(i).setVisible(true);
            }
            LatLng latLng = marker.get(i).getPosition();
            LatLng latLngNew = new LatLng(nearByVehiclesList.get(i).getVehLat(), nearByVehiclesList.get(i).getVehLong());
            if (!latLng.equals(latLngNew)) {
                CommonUtil.animateMarker(marker.get(i), new LatLng(nearByVehiclesList.get(i).getVehLat(), nearByVehiclesList.get(i).getVehLong()));
                marker.get(i).setRotation(CommonUtil.getBearing(marker.get(i).getPosition(), new LatLng(nearByVehiclesList.get(i).getVehLat(), nearByVehiclesList.get(i).getVehLong())));
            }
        }
    }

    private void removeMarkersFromList(NearByVehicles vehicle) {
        for (int i = 0; i < nearByVehiclesList.size(); i++) {
            if (vehicle.getVehicleId().equals(nearByVehiclesList.get(i).getVehicleId())) {
                LatLng latLng = marker.get(i).getPosition();
                LatLng latLngNew = new LatLng(nearByVehiclesList.get(i).getVehLat(), nearByVehiclesList.get(i).getVehLong());
                if (!latLng.equals(latLngNew)) {
                    CommonUtil.animateMarker(marker.get(i), new LatLng(nearByVehiclesList.get(i).getVehLat(), nearByVehiclesList.get(i).getVehLong()));
                    marker.get(i).setRotation(CommonUtil.getBearing(marker.get(i).getPosition(), new LatLng(nearByVehiclesList.get(i).getVehLat(), nearByVehiclesList.get(i).getVehLong())));
                }
                break;
            } else {
                if (i == nearByVehiclesList.size() - 1 && !vehicle.getVehicleId().equals(nearByVehiclesList.get(i).getVehicleId())) {
                    vehicles.remove(nearByVehiclesList.get(i).getVehicleId());
                    nearByVehiclesList.remove(i);
                    marker.remove(i);
                }
            }
        }
    }

    /**
     * Tells the user the chosen time was outside the allowed window. minSchedule selects the
     * too-early message with the minimum; otherwise the too-late message with the maximum is
     * shown.
     */
    private void showScheduleToast(boolean minSchedule, long minServerTime, long maxServerTime) {
        if (minSchedule) {
            CommonUtil.showLongToast(this, getString(R.string.order_scheduled_min_one) + " " + DeviceUtils.INSTANCE.getFutureBookingMessage(minServerTime) + " " + getString(R.string.order_scheduled_min_two), false);

        } else {
            CommonUtil.showLongToast(this, getString(R.string.order_scheduled_max_one) + " " + DeviceUtils.INSTANCE.getFutureBookingMessage(maxServerTime) + " " + getString(R.string.order_scheduled_min_two), false);
        }
    }


    /**
     * This function plays role in Order Api call response
     *
     * @param isPaymentFromScratch whether the Stripe payment of the order still has to be started
     */
    void performActionOnAddBooking(boolean isPaymentFromScratch) {

        // Read before orderResponseModel is cleared below.
        final int orderID = orderResponseModel.getOrderId();

        // myBookingObject stores "Vipps", so this branch runs only when the payment_vipps string
        // equals that text, ignoring case. The car's animation type is saved, then Vipps is
        // launched with the order's token and id.
        if (myBookingObject.getPaymentMethod().equalsIgnoreCase(getString(R.string.payment_vipps))) {
            priceModel = (CarPriceTypeModel) adapter.getItem(CarsAdapter.itemPosition);
            PriceModel priceModel2 = PrefsUtil.getAllPriceObject(context);

            if (priceModel != null) {
                PrefsUtil.saveAnimationTypeId(context, priceModel.getAnimationTypeId());
            }

            VippsUtil.launchVipps(this, myBookingObject.getAdvanceBooking(), orderResponseModel.getVippsToken(), orderID, this);
        } else if (myBookingObject.getPaymentMethod().equalsIgnoreCase("CreditCard") && orderResponseModel.getCsKey() != null && isPaymentFromScratch) {

            // First pass for a card order that came with a client secret: Stripe confirmation
            // starts. When it succeeds, confirmOrderApi calls back here with false, so the card
            // order then takes the final branch.
            startRecoveryFlow(orderResponseModel.getCsKey());

        } else {
            // The promo and both addresses are cleared so the next booking starts empty. Advance
            // orders are saved locally and open MyBookingsActivity; immediate ones store the order
            // with ITF Not_Sent and open TaxiStatusActivity.
            PrefsUtil.clearPreferences(this, "promoPreference");
            PrefsUtil.clearPreferences(this, "toaddressinfo");
            PrefsUtil.clearPreferences(this, "addressinfo");

            orderResponseModel = null;
            if (myBookingObject.getAdvanceBooking()) {
                saveOrder(orderID);
                Intent intent = new Intent(HomeActivity.this, MyBookingsActivity.class);
                finish();
                startActivity(intent);

            } else {
                Intent taxi_status = new Intent(HomeActivity.this, TaxiStatusActivity.class);
                OrderStatus order = new OrderStatus();
                order.setOrderId(orderID);
                order.setAdvanceBooking(myBookingObject.getAdvanceBooking());
                order.setItfStatus(CommonUtil.Status.Not_Sent.toString());
                PrefsUtil.saveOrder(HomeActivity.this, order);

                finish();
                startActivity(taxi_status);
            }
        }
    }

    /**
     * Runs off the main thread because retrievePaymentIntentSynchronous makes a blocking network
     * call. The payment method is taken from the intent's last payment error and passed to
     * finalizePayment. Any exception, including an absent last error, reaches
     * PaymentResultCallback.onError on the UI thread, which hides the progress shown here.
     */
    public void startRecoveryFlow(final @NonNull String csKey) {
        CommonUtil.showProgress(this);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                stripe = new Stripe(getApplicationContext(), DeviceUtils.INSTANCE.getStripeKey());
                try {

                    PaymentIntent paymentIntent = stripe.retrievePaymentIntentSynchronous(csKey);

                    String paymentMethoId = paymentIntent.getLastPaymentError().getPaymentMethod().id;
                    if (paymentMethoId != null) {
                        finalizePayment(csKey, paymentMethoId);
                    }
                    Log.e("PaymentMethodId", "payment method id is " + paymentMethoId);

                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PaymentResultCallback().onError(e);
                        }
                    });
                }
            }
        });

    }

    /**
     * Confirms the intent with the given payment method; Stripe returns the outcome through
     * onActivityResult, which forwards it to PaymentResultCallback.
     */
    void finalizePayment(String clientSecret, String paymentMethodId) {

        ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams
                .createWithPaymentMethodId(
                        paymentMethodId,
                        clientSecret
                );
        stripe.confirmPayment(this, confirmParams);
    }

    /**
     * Shows a date picker limited to now plus the central's minimum and maximum schedule times,
     * each converted from hours to minutes, then a 12-hour time picker. The date callback fills
     * year, month and day and opens the time picker; the time callback fills the time and hands
     * over to scheduleMyBooking. Language 1 gives English pickers, any other value Norwegian. A
     * stored central is required.
     */
    public void scheduleBooking() {
        selectedScheduleTime = Calendar.getInstance();
        final Calendar min_time = Calendar.getInstance();
        final Calendar max_time = Calendar.getInstance();
        double minServerTime = DateTimeUtil.INSTANCE.convertHoursToMinutes((PrefsUtil.getCentralObject(this)).getScheduleMinTime());

        double maxServerTime = DateTimeUtil.INSTANCE.convertHoursToMinutes((PrefsUtil.getCentralObject(this)).getScheduleMaxTime());

        // The window bounds are fixed when this method runs, so a time picked later is still
        // checked against them.
        min_time.add(Calendar.MINUTE, (int) minServerTime);
        final Date minDate = min_time.getTime();
        max_time.add(Calendar.MINUTE, (int) maxServerTime);
        final Date maxDate = max_time.getTime();
        final TimePickerDialog tpb = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        selectedScheduleTime.set(Calendar.HOUR_OF_DAY, hourOfDay);

                        selectedScheduleTime.set(Calendar.MINUTE, minute);
                        selectedScheduleTime.set(Calendar.SECOND, second);
                        scheduleMyBooking(minDate, maxDate, (long) minServerTime, (long) maxServerTime);

                    }
                },
                false
        );
        tpb.setAccentColor(ContextCompat.getColor(this, R.color.mdtp_accent_color));
        tpb.setCancelText(R.string.cancel__txt);
        tpb.setOkText(R.string.ok);
        if (PrefsUtil.getLanguage(this) == 1) {
            tpb.setLocale(new Locale("en_US"));
        } else {
            tpb.setLocale(new Locale("no"));
        }

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        selectedScheduleTime.set(Calendar.YEAR, year);
                        selectedScheduleTime.set(Calendar.MONTH, monthOfYear);
                        selectedScheduleTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        tpb.show(getSupportFragmentManager(), null);
                    }
                },
                min_time
        );
        dpd.setMinDate(min_time);
        dpd.setMaxDate(max_time);

        dpd.setAccentColor(ContextCompat.getColor(this, R.color.mdtp_accent_color));
        dpd.setCancelText(R.string.cancel__txt);
        dpd.setOkText(R.string.ok);
        if (PrefsUtil.getLanguage(this) == 1) {
            dpd.setLocale(new Locale("en_US"));
        } else {
            dpd.setLocale(new Locale("no"));
        }
        dpd.show(getSupportFragmentManager(), null);
    }


    /**
     * Schedule Dialog on selection
     *
     * @param minDate
     * @param maxDate
     */
    private void scheduleMyBooking(Date minDate, Date maxDate, long minServerTime, long maxServerTime) {
        // A time within the bounds, both inclusive, sets the label, tag "1" and the schedule
        // button text. Otherwise the label and tag return to book-now, and a toast names the bound
        // that was missed. Fares are recalculated in both cases, with or without a time.
        ClickListener.Companion.recordEvent("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Schedule_Picker_OK_Button_Tap.name());

        if (selectedScheduleTime.getTime().getTime() >= minDate.getTime() && selectedScheduleTime.getTime().getTime() <= maxDate.getTime()) {
            tvBtnBook.setText(getString(R.string.schedule_txt));
            tvSchedule.setText(labelFormat.format(selectedScheduleTime.getTime().getTime()));
            tvSchedule.setTag("1");
            calculatePrice(this);

        } else {
            tvBtnBook.setText(getString(R.string.book_now));

            tvSchedule.setTag("0");
            tvSchedule.setText(getString(R.string.schedule_txt));
            if (selectedScheduleTime.getTime().getTime() < minDate.getTime()) {
                showScheduleToast(true, minServerTime, maxServerTime);
            } else {
                showScheduleToast(false, minServerTime, maxServerTime);
            }
            calculatePrice(this);
        }
    }

    /**
     * Asks the server to confirm a paid card order. Only a body of "true", ignoring case,
     * continues to performActionOnAddBooking(false); any other body, or a failure, cancels the
     * order.
     */
    void confirmOrderApi(final int orderID) {
        BookingManager.ConfirmOrder(HomeActivity.this, "Orders/ConfirmOrder?orderId=" + orderID, new IRestResponse() {
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                CommonUtil.hideProgress();
                if (!rawJsonResponse.equalsIgnoreCase("true")) {
                    cancelBooking(orderID);
                } else {
                    performActionOnAddBooking(false);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String rawJsonResponse, @Nullable Throwable throwable) {
                CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                CommonUtil.hideProgress();
                cancelBooking(orderID);
            }
        });
    }

    /**
     * Bottom sheet that shows the outstanding title, a line break, the upper-case currency and the
     * rounded amount. It cannot be cancelled from outside; Continue books and Cancel closes it.
     */
    void outstandingAmountConfirmationDialog(Double amount) {
        final TextView currentAmountTitle, outStandingTitle;
        Button btncontinue, btnCancel;

        final BottomSheetDialog dialog = new BottomSheetDialog(HomeActivity.this);
        dialog.setContentView(R.layout.outstanding_dialog);

        dialog.setCancelable(false);

        currentAmountTitle = dialog.findViewById(R.id.currentAmountTitle);
        outStandingTitle = dialog.findViewById(R.id.outstandingTitle);
        btncontinue = dialog.findViewById(R.id.continueBtn);
        btnCancel = dialog.findViewById(R.id.cancelBtn);


        String outstandingAmount = getString(R.string.outstanding_payment_title) + "\n" + DeviceUtils.INSTANCE.getCurrency(this).toUpperCase() + " " + CommonUtil.showRoundedPrice(this, amount);


        outStandingTitle.setText(outstandingAmount);

        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bookNowButtonClick();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Books after the gate has passed. When offline, a dialog is shown. Otherwise the stored order
     * is cleared, Vipps requires the Vipps app, and then the addresses are reloaded from prefs,
     * the order is built and posted. Any exception while building shows the invalid postal code
     * dialog.
     */
    void bookNowButtonClick() {
        tvSchedule.setVisibility(View.GONE);
        if (!CommonUtil.isNetworkAvailable(context)) {
            CommonUtil.showInfoDialog(HomeActivity.this, getString(R.string.info_txt), getString(R.string.internet_not_available));
        } else {

            // Clearing the stored order first keeps checkOrderStatus from acting on an earlier
            // order while the new one is pending.
            PrefsUtil.saveOrder(HomeActivity.this, null);
            if (tvPayment.getText().toString().equalsIgnoreCase(getString(R.string.payment_vipps))) {
                if (!VippsUtil.isVippsAvailable(this)) {
                    CommonUtil.showToast(HomeActivity.this, getString(R.string.msg_for_vipps), false);
                } else {
                    fromAddressInfo = PrefsUtil.getAddressInfo(this);
                    try {
                        toAddressInfo = PrefsUtil.getToAddressInfo(this);
                        setOrderObject();
                        orderBooking(myBookingObject.getMap(this));
                    } catch (Exception e) {
                        CommonUtil.showInfoDialog(HomeActivity.this, getString(R.string.info_txt), getString(R.string.invalid_postal_code));
                    }
                }
            } else {
                fromAddressInfo = PrefsUtil.getAddressInfo(this);
                try {
                    toAddressInfo = PrefsUtil.getToAddressInfo(this);
                    setOrderObject();
                    orderBooking(myBookingObject.getMap(this));
                } catch (Exception e) {
                    CommonUtil.showInfoDialog(HomeActivity.this, getString(R.string.info_txt), getString(R.string.invalid_postal_code));
                }
            }
        }
    }

    /**
     * EventBus delivers connectivity events on the main thread. A null event, or one that reports
     * internet, dismisses the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void internetAvailability(IsInternetAvailable isInternetAvailable) {
        Timber.e("MainActivity: internet availabity changed: ${isInternetAvailable?.isInternetAvailable}");
        if (isInternetAvailable != null && !isInternetAvailable.isInternetAvailable()) {
            new InfoDialog().showInternetDialog(this, DialogEnum.SHOW_DIALOG);

        } else {

            new InfoDialog().showInternetDialog(this, DialogEnum.DISMISS_DIALOG);
        }
    }

    /**
     * Runs only with a stored customer. When IsSuccess is true, the Data value is stored as a
     * string, which the booking gate parses back with Double.parseDouble; other responses leave
     * the stored value unchanged.
     */
    void getWalletAmountApi() {
        if (PrefsUtil.getCustomerObject(this) != null) {
            WalletManager.INSTANCE.getWalletAmount(this, PrefsUtil.getCustomerObject(this) == null ? 0 : PrefsUtil.getCustomerObject(this).getId(), new IRestResponse() {
                @Override
                public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String responseBody, @Nullable Throwable error) {
                    CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                }

                @Override
                public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String responseBody) {
                    CommonUtil.updateTokenFromHeader(HomeActivity.this, headers, statusCode);
                    if (responseBody != null && responseBody != "") {
                        try {
                            JSONObject jsonObj = new JSONObject(responseBody);
                            if (jsonObj.getBoolean("IsSuccess")) {
                                Double amount = jsonObj.getDouble("Data");
                                PrefsUtil.saveWalletValue(HomeActivity.this, amount == null ? String.valueOf(0) : String.valueOf(amount));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * The first non-null location is stored, its central resolved and the map and car markers
     * cleared. The pickup is moved unless the user has chosen an address, and then updates stop.
     * getCurrentLocation registers the listener again with each enabled provider it consults.
     */
    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {
                mLastLocation = location;
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                // The central is resolved from the location even when the pickup is not moved.
                central = CommonUtil.saveCentrals(HomeActivity.this, location);
                map.clear();
                CommonUtil.clearCarMarkers(HomeActivity.this);
                if (!isSelection) {
                    animateOnLocation(null, lat, lng, false);
                }
                // Removing updates here makes the listener act once per registration.
                locationManager.removeUpdates(mLocationListener);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Result of Stripe confirmation. Succeeded and RequiresCapture both confirm the order with the
     * server, whose callbacks hide the progress. RequiresPaymentMethod shows the last error's
     * message; any other status only hides the progress.
     */
    private final class PaymentResultCallback implements ApiResultCallback<PaymentIntentResult> {
        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {

            final PaymentIntent paymentIntent = result.getIntent();
            final StripeIntent.Status status = paymentIntent.getStatus();
            if (status == StripeIntent.Status.Succeeded) {
                // Payment completed successfully
                Log.e("onSuccess", "Payment intent status: " + status);
                confirmOrderApi(orderResponseModel.getOrderId());

            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                // Payment failed - allow retrying using a different payment method

                CommonUtil.showInfoDialog(HomeActivity.this, "Payment failed", Objects.requireNonNull(paymentIntent.getLastPaymentError()).getMessage());
                CommonUtil.hideProgress();

            } else {
                if (status == StripeIntent.Status.RequiresCapture) {

                    Log.e("onSuccess", "Payment intent status: " + status);
                    confirmOrderApi(orderResponseModel.getOrderId());

                } else
                    CommonUtil.hideProgress();
            }

        }

        @Override
        public void onError(@NonNull Exception e) {
            CommonUtil.showInfoDialog(HomeActivity.this, "Error", e.toString());
            CommonUtil.hideProgress();
        }
    }
}
