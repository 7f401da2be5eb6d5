/*
 * Drives the live screen for the current booking: it reads the stored order from PrefsUtil, asks
 * the server for its status, and switches map markers and bottom panels as the order moves from
 * waiting to dispatched, arrived, picked up, rejected or completed. onStart sets the static
 * context and calls ServiceUtil.startSignalRService. onResume registers for EventBus and calls
 * initExtras, which starts the loops that feed getOrderStatus answers into adjustUI and vehicle
 * positions into onBookingVehicleDetailsResponse. Three static Handler and Runnable pairs carry
 * those loops, and stopOrderStatusUpdate ends them on onStop, onDestroy, cancellation, rejection
 * and completion. Cancelling goes through getCancellationChargesApi, cancelBookingDialog and then
 * cancelBooking.
 */
package com.belvito.umirides.ui.booking;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.DialogEnum;
import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.TaxiApplication;
import com.belvito.umirides.adapter.CancellationReasonsAdapter;
import com.belvito.umirides.adapter.ServicesAdapter;
import com.belvito.umirides.base_class.BaseActivity;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.manager.BookingManager;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.manager.WalletManager;
import com.belvito.umirides.model.BookingCancellationModel;
import com.belvito.umirides.model.BookingCancellationResponseModel;
import com.belvito.umirides.model.CancellationReasonsModel;
import com.belvito.umirides.model.Central;
import com.belvito.umirides.model.IsInternetAvailable;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.model.VehicleOrderDetail;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.rating.RatingActivity;
import com.belvito.umirides.util.BuildUtils;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.ConnectivityUtil;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.DateTimeUtil;
import com.belvito.umirides.util.DeviceUtils;
import com.belvito.umirides.util.PlacesUtil;
import com.belvito.umirides.util.PrefsUtil;
import com.belvito.umirides.util.ServiceUtil;
import com.belvito.umirides.widgets.InfoDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.plattysoft.leonids.ParticleSystem;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import info.androidhive.fontawesome.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Implements OnMapReadyCallback so initMap can pass the activity itself to getMapAsync. The map
 * field stays null until onMapReady runs, and adjustUI, searchCars and the ETA runnable all draw
 * on that field.
 */
public class TaxiStatusActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Dial and message buttons. Both prefer the anonymous number from the stored Central over the
     * driver's number when anonymous calls are enabled.
     */
    FontTextView btnCall, btnSms;
    /**
     * Static, and shared with the static runnables below. initview creates new handlers on every
     * onCreate, and stopOrderStatusUpdate removes pending posts from whichever handlers are
     * current at the time.
     */
    public static Handler orderStatusHandler, directionApiHandler, vehicleDetailHandler;
    /**
     * The configured interval times 1000 gives the postDelayed delay in milliseconds, so an
     * interval of 5 spaces vehicle-detail requests 5000 ms apart. The value is read once, when the
     * activity object is built, so a later config change has no effect on a running screen.
     */
    public Integer VEHICLE_DETAIL_DELAY = (PrefsUtil.getConfig(TaxiApplication.application).getSignalRMethodCallInterval() * 1000);
    GoogleMap map;
    TextView taxiReached;
    /**
     * The current body of each loop. A null orderStatusRunnable is what lets initExtras start a
     * new status loop. The response callbacks compare their own runnable with these fields before
     * reposting.
     */
    public static Runnable orderStatusRunnable, directionApiRunnable, vehicleDetailRunnable;

    Button cancelBtn;
    CircleImageView driverImage;
    TextView carId, driverName, driverVehReg, driverRating, driverVehId, driverVehName, btnSearch;
    Button btnCarId, btnCarId2;

    private LinearLayout btnTrackDispatch, cancelBookingLayout, btnTrackPickup;
    /**
     * Two share-tracker layouts. trackDispatchLayout is used while the cancel option is shown, and
     * trackDispatchLayouWC is used when it is hidden. hideCancelButton and showTaxiDispatched keep
     * at most one of them visible for a given status.
     */
    ConstraintLayout trackDispatchLayout;
    private LinearLayout trackDispatchLayouWC;
    /**
     * Taken from the stored order in initExtras. It keeps its last value, or 0 on a fresh
     * instance, when no order is stored.
     */
    int orderId;
    /**
     * The car marker that animateOnLocation returns. moveCarAndAnimate moves it as new positions
     * arrive.
     */
    public Marker car;
    /**
     * Makes the waiting-state drawing in adjustUI (map clear, pickup marker, search rings) run
     * once. Every other status resets it to false, so a return to a waiting status draws them
     * again.
     */
    private boolean isMarkerShowing = false;
    String rejectMessage = "";
    /**
     * Set once the car marker exists after a dispatch or arrival answer, so later polls move the
     * car instead of clearing and rebuilding the map. Nothing in this class sets it back to false.
     */
    public boolean taxiDispatch = false;
    /**
     * Set in onStart and nulled in onStop and onDestroy. The vehicle-detail runnable reads the
     * stored order through it, so that loop depends on the activity being between onStart and
     * onStop.
     */
    public static TaxiStatusActivity context;
    /**
     * The pickup marker. The ETA text and the "Driver Reached" info windows are attached to it.
     */
    public Marker fromMarker = null;
    private LinearLayout layoutConfirm, layoutDispatch, noInfoLayout, layoutConfirmPickup;
    public static List<LatLng> polyLineList;
    /**
     * Milliseconds between one status answer and the next status request.
     */
    public static int orderStatusDelay = 3000;


    ValueAnimator vAnimator;
    /**
     * The four search rings. searchCars draws a new set only while groundOverlay, groundOverlay1
     * and groundOverlay2 are all null. animateOverlay stops a ring's animator once its overlay no
     * longer matches any of these fields.
     */
    GroundOverlay groundOverlay, groundOverlay1, groundOverlay2, groundOverlay3;


    /**
     * Returns the simple class name of TapStreamEnums.Tour_Screen. The share, call and SMS click
     * listeners pass this as their screen name.
     */
    @NotNull
    @Override
    public String getScreenName() {
        return TapStreamEnums.Tour_Screen.class.getSimpleName();
    }


    /**
     * Opens the screen full screen with no title bar and clears the service selection held in the
     * ServicesAdapter companion. Polling does not start here: it starts from onResume, so the
     * handlers created by initview already exist when initExtras posts to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_taxi_status);
        ServicesAdapter.Companion.setSelectedService(null);

        initview();
    }


    /**
     * Binds the views, creates fresh handlers and the polyline list, asks for the map
     * asynchronously, schedules any particle animation, and attaches the click listeners.
     */
    void initview() {
        taxiReached = findViewById(R.id.taxi_reached);
        cancelBtn = findViewById(R.id.btn_cancel);
        btnCall = findViewById(R.id.btnCall);
        btnSms = findViewById(R.id.btnSms);
        layoutConfirm = findViewById(R.id.layout_confirm);
        layoutDispatch = findViewById(R.id.layout_dispatch);
        noInfoLayout = findViewById(R.id.lv_no_detail);
        layoutConfirmPickup = findViewById(R.id.layout_confirm_pickup);
        btnCarId2 = findViewById(R.id.btn_carid2);
        btnSearch = findViewById(R.id.btn_search);
        btnTrackDispatch = findViewById(R.id.btn_track_dispatch);
        trackDispatchLayout = findViewById(R.id.track_dispatch_layout);
        trackDispatchLayouWC = findViewById(R.id.trackDispatchWC);
        btnTrackPickup = findViewById(R.id.btn_track_pickup);
        driverImage = findViewById(R.id.driver_pic);
        driverName = findViewById(R.id.driver_name);
        driverRating = findViewById(R.id.driver_rating);
        driverVehId = findViewById(R.id.driver_lhv);
        driverVehName = findViewById(R.id.driver_veh_name);
        driverVehReg = findViewById(R.id.driver_reg_no);
        carId = findViewById(R.id.car_id);
        cancelBookingLayout = findViewById(R.id.cancel_booking);

        // New handlers are created on each onCreate. Because the fields are static, a new instance
        // replaces the handlers of an earlier one.
        orderStatusHandler = new Handler();
        directionApiHandler = new Handler();
        vehicleDetailHandler = new Handler();
        polyLineList = new ArrayList<>();
        rejectMessage = getString(R.string.reject_before_dispatch);
        initMap();
        checkAnimation();
        clickListeners(this);
    }

    /**
     * For the two special animation types, waits 3000 ms and then emits particle images from the
     * emitter views. Any other type shows no particles. In each Leonids ParticleSystem the
     * arguments are the activity, the particle cap, the image and a 30000 ms lifetime. emit(view,
     * 1) releases one particle per second. At one per second with a 30 s lifetime, about 30
     * particles of an image are on screen at once, so the 10000 cap is never reached, while the
     * cap of 2 keeps that image to two at a time.
     */
    void checkAnimation() {
        final int selectedAnimation = PrefsUtil.getAnimationTypeId(this);
        if (selectedAnimation == Constant.ANIMATION.ELECTRIC_CAR.getCode()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An angle range of 180 to 180 sends the particles left from the top-right
                    // emitter at up to 0.1 speed. The acceleration at 90 degrees pulls them slowly
                    // down.
                    new ParticleSystem(TaxiStatusActivity.this, 10000, R.drawable.leaf_1, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 180, 180)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_right), 1);
                    new ParticleSystem(TaxiStatusActivity.this, 2, R.drawable.leaf_6, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 180, 180)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_right), 1);
                    new ParticleSystem(TaxiStatusActivity.this, 10000, R.drawable.leaf_2, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 180, 180)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_right), 1);
                    new ParticleSystem(TaxiStatusActivity.this, 10000, R.drawable.leaf_7, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 180, 180)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_right), 1);

                }
            }, 3000);

        } else if (selectedAnimation == Constant.ANIMATION.SHE_CAB.getCode()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    new ParticleSystem(TaxiStatusActivity.this, 10000, R.drawable.s_6, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 180, 180)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_right), 1);
                    new ParticleSystem(TaxiStatusActivity.this, 2, R.drawable.s_2, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 180, 180)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_right), 1);
                    new ParticleSystem(TaxiStatusActivity.this, 10000, R.drawable.s_7, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 180, 180)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_right), 1);
                    new ParticleSystem(TaxiStatusActivity.this, 10000, R.drawable.s_4, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 180, 180)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_right), 1);
                    new ParticleSystem(TaxiStatusActivity.this, 10000, R.drawable.s_10, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 180, 180)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_right), 1);
                    // Angle 0 sends these particles right from the top-left emitter, so the two
                    // corners drift toward each other.
                    new ParticleSystem(TaxiStatusActivity.this, 10000, R.drawable.s_10, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 0, 0)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_left), 1);
                    new ParticleSystem(TaxiStatusActivity.this, 10000, R.drawable.s_1, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 0, 0)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_left), 1);
                    new ParticleSystem(TaxiStatusActivity.this, 10000, R.drawable.s_9, 30000)
                            .setSpeedModuleAndAngleRange(0, 0.1f, 0, 0)
                            .setRotationSpeed(144)
                            .setAcceleration(0.000017f, 90).emit(findViewById(R.id.emiter_top_left), 1);

                }
            }, 3000);

        }
    }

    /**
     * Runs on every resume. In builds without SignalR it starts the status and ETA loops only when
     * an order is stored and no status loop is live. With no stored order it stops all loops and
     * leaves, to the rating screen if a rating id is pending, or else to home. In SignalR builds
     * it makes one status request and starts the ETA and vehicle-detail loops.
     */
    void initExtras() {
        OrderStatus order = PrefsUtil.getOrderObject(this);
        if (order != null) {
            orderId = order.getOrderId();
        }
        if (!BuildUtils.INSTANCE.runSignalR()) {
            if (order != null) {
                // A non-null runnable means a loop from an earlier resume is still live. onStop
                // nulls it, so a resume after a stop starts one new loop and does not stack a
                // second one.
                if (orderStatusRunnable == null) {
                    orderStatusRunnable = new Runnable() {
                        @Override
                        public void run() {
                            getOrderStatus(orderId);
                        }
                    };
                    // The first poll runs at once. Each later poll is posted by the callbacks in
                    // getOrderStatus, 3000 ms after the previous answer.
                    orderStatusHandler.post(orderStatusRunnable);
                    startETAHandler();

                }
            } else {
                stopOrderStatusUpdate();
                // adjustUI saves a rating id when it sees a completed order. When one is stored,
                // the rating screen opens for it instead of home.
                if (PrefsUtil.getRatingId(this) != 0) {
                    PrefsUtil.clearPreferences(this, "AnimationId");
                    Intent rating = new Intent(this, RatingActivity.class);
                    rating.putExtra("orderId", PrefsUtil.getRatingId(this));
                    startActivity(rating);
                    finish();
                } else {
                    Intent intent = CommonUtil.backToHome(this);
                    // REORDER_TO_FRONT brings an existing instance of the target activity to the
                    // front of the task instead of starting another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }

            }
        } else {
            // No status loop is created here. This single request draws the current state, and the
            // vehicle-detail loop keeps the car position fresh.
            getOrderStatus(orderId);
            startETAHandler();
            callVehicleDetailApi();
        }

    }

    /**
     * Builds and posts an ETA runnable that runs once per post. It repeats only because
     * onBookingVehicleDetailsResponse reposts it 20000 ms after each vehicle-detail answer, so
     * without that loop it runs a single time. It reads the vehicle position from the stored
     * order, which onBookingVehicleDetailsResponse updates on each answer.
     */
    void startETAHandler() {
        directionApiRunnable = new Runnable() {
            @Override
            public void run() {
                OrderStatus order = PrefsUtil.getOrderObject(TaxiStatusActivity.this);
                // Skipped once the order reaches Pickup_Confirmation, when the ETA to the pickup
                // point no longer applies; adjustUI also clears timeInM at that status. Only the
                // two latitudes are null-checked here.
                if (order != null && (order.getLatitude() != null) && order.getItfVehicleLocationLatitude() != null && !order.getItfStatus().equals(CommonUtil.Status.Pickup_Confirmation.toString())) {
                    try {
                        // The vehicle position is passed first and the pickup point second. A
                        // coordinate string that does not parse lands in the catch, and this run
                        // makes no ETA update.
                        PlacesUtil.updateEtaForDispatching(TaxiStatusActivity.this, null, map, null, fromMarker, new LatLng(Double.parseDouble(order.getItfVehicleLocationLatitude()),
                                Double.parseDouble(order.getItfVehicleLocationLongitude())), new LatLng(Double.parseDouble(order.getLatitude())
                                , Double.parseDouble(order.getLongitude())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        directionApiHandler.post(directionApiRunnable);
    }

    /**
     * Vehicle-detail loop. The next run is posted only from the response callbacks, and only while
     * the runnable that asked is still the current one, so a loop replaced by a later call ends at
     * its answer. With no network, no stored order, or while the order is Order_Confirmed, no
     * request is sent and the loop ends until this method is called again.
     */
    public void callVehicleDetailApi() {
        vehicleDetailRunnable = new Runnable() {
            @Override
            public void run() {
                final Runnable loop = this;
                if (ConnectivityUtil.INSTANCE.isNetworkAvailable()) {
                    OrderStatus order = PrefsUtil.getOrderObject(context);
                    // While the order is Order_Confirmed, no request is sent, and so nothing posts
                    // the next run.
                    if (order != null && !order.getItfStatus().equals(CommonUtil.Status.Order_Confirmed.toString())) {
                        // The order id is appended to this path. Each callback reposts only while
                        // this run's runnable is still the current one.
                        BookingManager.getVehicleOrderDetail(TaxiStatusActivity.this, "Orders/BookingVehicleDetails?id=", orderId, new IRestResponse() {
                            @Override
                            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                                Timber.e("Vehicle Detail: On Failure");
                                if (loop == vehicleDetailRunnable) vehicleDetailHandler.postDelayed(vehicleDetailRunnable, VEHICLE_DETAIL_DELAY);
                                // Every response, success or failure, passes its headers to
                                // CommonUtil.updateTokenFromHeader, as all the other requests on
                                // this screen do.
                                CommonUtil.updateTokenFromHeader(TaxiStatusActivity.this, headers, statusCode);
                            }

                            @Override
                            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                                Timber.e("Vehicle Detail: On Failure");
                                CommonUtil.updateTokenFromHeader(TaxiStatusActivity.this, headers, statusCode);
                                try {
                                    if (response != null) {
                                        Gson gson = new Gson();
                                        // Gson parses the body into a JsonElement and
                                        // getObjectFromJson maps it to VehicleOrderDetail. A body
                                        // that is not a JSON object makes getAsJsonObject throw,
                                        // and the catch below still reposts.
                                        VehicleOrderDetail result = CommonUtil.getObjectFromJson(gson, gson.fromJson(response, JsonElement.class).getAsJsonObject(), VehicleOrderDetail.class);
                                        // Besides drawing the car, this schedules one more ETA run
                                        // 20000 ms later.
                                        onBookingVehicleDetailsResponse(result);
                                    }
                                    if (loop == vehicleDetailRunnable) vehicleDetailHandler.postDelayed(vehicleDetailRunnable, VEHICLE_DETAIL_DELAY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (loop == vehicleDetailRunnable) vehicleDetailHandler.postDelayed(vehicleDetailRunnable, VEHICLE_DETAIL_DELAY);
                                }
                            }
                        });

                    }
                }
            }
        };
        vehicleDetailHandler.post(vehicleDetailRunnable);

    }

    /**
     * Each ClickListener is built with an empty first argument, a screen name and an event name
     * from TapStreamEnums, and it runs onClickCallback on tap.
     */
    void clickListeners(final TaxiStatusActivity context) {
        cancelBtn.setOnClickListener(new ClickListener("", TapStreamEnums.Booking_Animation_Screen.class.getSimpleName(), TapStreamEnums.Booking_Animation_Screen.Cancel_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                // Cancels right away with no model and reason 0, so the request goes out with an
                // empty parameter map.
                cancelBooking(orderId, null, 0);
            }
        });

        cancelBookingLayout.setOnClickListener(new ClickListener("", TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Cancel_Booking.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                // Goes through the charges request first. The bottom sheet that follows calls
                // cancelBooking with the charges model and the chosen reason.
                getCancellationChargesApi();
            }
        });


        // All three tracker buttons share the same URL. Which one the user can see depends on the
        // status and on whether cancelling is allowed.
        btnTrackPickup.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Tour_Screen.Share_Tracker_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                sendTrackUrl();
            }
        });
        btnTrackDispatch.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Tour_Screen.Share_Tracker_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                sendTrackUrl();
            }
        });
        trackDispatchLayouWC.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Tour_Screen.Share_Tracker_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                sendTrackUrl();
            }
        });

        btnCall.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Tour_Screen.Call_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                OrderStatus order = PrefsUtil.getOrderObject(TaxiStatusActivity.this);
                String number = "";
                if (order != null && order.getDriverContactNumber() != null) {
                    number = order.getDriverContactNumber();
                }

                Central central = PrefsUtil.getCentralObject(TaxiStatusActivity.this);

                // When anonymous calls are enabled, the central number replaces the driver's
                // number even if the order has one.
                if (central.isAnonymousCallsEnabled() == true) {
                    number = central.getAnonymousCallsNumber();
                }

                // An empty number opens nothing. ACTION_DIAL only fills in the dialer and needs no
                // call permission. resolveActivity guards against ActivityNotFoundException when
                // no dialer app is installed.
                if (!number.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + number));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });

        btnSms.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Tour_Screen.Sms_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                String number = null;
                OrderStatus order = PrefsUtil.getOrderObject(TaxiStatusActivity.this);
                Central central = PrefsUtil.getCentralObject(TaxiStatusActivity.this);

                // Same order of preference as the call button. Here a missing Central is checked
                // and falls through to the driver's number.
                if (central != null && central.isAnonymousCallsEnabled() == true) {
                    number = central.getAnonymousCallsNumber();
                } else if (order != null && order.getDriverContactNumber() != null) {
                    number = order.getDriverContactNumber();
                }
                // Trimming makes a number made only of spaces count as no number, so nothing
                // opens.
                if (number != null && !number.trim().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("vnd.android-dir/mms-sms");
                    intent.setData(Uri.parse("smsto:" + number));
                    intent.putExtra("sms_body", "");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        // no SMS app: copy the number instead
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", number);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(TaxiStatusActivity.this, getString(R.string.phone_copied), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shares the stored order's tracking URL through the system chooser. With no stored order, or
     * a null or empty URL, nothing happens. The app name is passed as the format argument to
     * track_text joined with the URL.
     */
    void sendTrackUrl() {
        OrderStatus order = PrefsUtil.getOrderObject(this);
        if (order != null) {
            String trackText = order.getTrackUrl();
            if (trackText != null && !trackText.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.track_title));
                intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.track_text) + trackText
                        , getString(R.string.app_name)));
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
            }

        }
    }

    /**
     * Only requests permission, with request code 1. requestPermissions is asynchronous, so the
     * check in onMapReady right after this still sees the state from before the dialog.
     */
    void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.e("testing", "Permission is granted");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                Log.e("testing", "Permission is revoked");
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.e("testing", "Permission is already granted");
        }
    }

    /**
     * Called once the map from initMap is ready. Padding of 425 pixels at the bottom moves the
     * map's controls and its camera center up by that amount.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setIndoorEnabled(true);
        map.setPadding(0, 0, 0, 425);
        checkLocationPermission();
        try {
            {
                // Without location permission this returns before my location is shown and the map
                // toolbar is turned off.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
            }
        } catch (Exception e) {
            CommonUtil.logError("Exception: TaxiStatusActivity Line 186", e.toString(), e);
        }
    }
    /**
     * getMapAsync calls onMapReady on the main thread once the framework MapFragment's map is
     * ready.
     */
    void initMap() {
        MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
    }


    /**
     * With a model, the request carries the cancellation id, the charges and the reason id.
     * Without one, the map is empty. The progress dialog opens in onStart and closes on both
     * outcomes. On success it stops all loops, clears the wasted flag, the stored order, the
     * dispatched time and both addresses, and then returns home and finishes.
     */
    public void cancelBooking(int orderId, BookingCancellationModel model, int reasonId) {

        HashMap<String, Object> params = new HashMap<>();

        if (model != null) {
            params.put("CancellationId", model.getCancellationId());
            params.put("CancellationCharges", model.getCancellationCharges());
            params.put("CancellationReasonId", reasonId);
        }

        BookingManager.cancelOrder(this, "Orders", orderId, params,new IRestResponse() {

            @Override
            public void onStart() {
                super.onStart();
                CommonUtil.showProgress(TaxiStatusActivity.this);
            }

            public void onSuccess(int statusCode, Header[] headers, String response) {
                stopOrderStatusUpdate();
                CommonUtil.updateTokenFromHeader(TaxiStatusActivity.this, headers, statusCode);
                CommonUtil.hideProgress();
                CommonUtil.showToast(TaxiStatusActivity.this, getString(R.string.cancelled_info_dialog), true);
                PrefsUtil.setWasted(TaxiStatusActivity.this, false);
                PrefsUtil.clearPreferences(TaxiStatusActivity.this, "order");
                PrefsUtil.clearPreferences(TaxiStatusActivity.this, "DISPATCHED_TIME");
                Intent intent = CommonUtil.backToHome(TaxiStatusActivity.this);
                PrefsUtil.saveOrder(TaxiStatusActivity.this, null);
                PrefsUtil.saveAddressInfo(TaxiStatusActivity.this, null);
                PrefsUtil.saveToAddressInfo(TaxiStatusActivity.this, null);
                startActivity(intent);
                finish();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                CommonUtil.updateTokenFromHeader(TaxiStatusActivity.this, headers, statusCode);
                // HTTP 409 Conflict shows the order_cancellation_rejected message. Every failure
                // is logged, with the error message when a Throwable is present and a fixed text
                // when none is.
                if (statusCode == 409)
                    CommonUtil.showInfoDialog(TaxiStatusActivity.this, getString(R.string.info_txt), getString(R.string.order_cancellation_rejected));
                if (error != null) {
                    CommonUtil.logError("Failure: TaxiStatusActivity Line 220", "Status Code:" + statusCode + " Message:" + error.getMessage());
                } else {
                    CommonUtil.logError("Failure: TaxiStatusActivity Line 222", "Status Code:" + statusCode + " Message:cancelOrder Error");
                }

                CommonUtil.hideProgress();
            }
        });
    }

    public void getOrderStatus(final int orderId) {
        // The answer schedules the next poll only while the loop that asked is the current one; a
        // loop replaced after a stop and resume ends here instead of running beside the new one.
        final Runnable poll = orderStatusRunnable;
        BookingManager.getOrderStatus(this, "Orders", orderId, new IRestResponse() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                CommonUtil.updateTokenFromHeader(TaxiStatusActivity.this, headers, statusCode);
                try {

                    Log.e("Order Status Response", response);
                    Gson gson = new Gson();
                    // An exception from parsing or from adjustUI lands in the catch, which still
                    // reposts, so one bad answer does not stop polling.
                    OrderStatus result = CommonUtil.getObjectFromJson(gson, gson.fromJson(response, JsonElement.class).getAsJsonObject(), OrderStatus.class);
                    adjustUI(result);
                    if (poll == orderStatusRunnable) orderStatusHandler.postDelayed(orderStatusRunnable, orderStatusDelay);

                } catch (Exception e) {
                    Log.e("Order Status Exception", e.toString());
                    CommonUtil.logError("Exception: TaxiStatusActivity OrderStatus", e.toString(), e);
                    if (poll == orderStatusRunnable) orderStatusHandler.postDelayed(orderStatusRunnable, orderStatusDelay);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                CommonUtil.updateTokenFromHeader(TaxiStatusActivity.this, headers, statusCode);
                if (poll == orderStatusRunnable) orderStatusHandler.postDelayed(orderStatusRunnable, orderStatusDelay);
            }
        });
    }

    /**
     * Removes every ring and drops the references, which ends their animations, so searchCars can
     * draw them again.
     */
    public void removeGroundOverlays() {
        if (groundOverlay1 != null) {
            groundOverlay1.remove();
        }
        if (groundOverlay2 != null) {
            groundOverlay2.remove();
        }
        if (groundOverlay3 != null) {
            groundOverlay3.remove();
        }

        if (groundOverlay != null) {
            groundOverlay.remove();
        }
        groundOverlay = null;
        groundOverlay1 = null;
        groundOverlay2 = null;
        groundOverlay3 = null;
    }

    /**
     * Starts a 30 s timer that, on finishing, replaces the search text with delay_text, on every
     * call. It then adds four 2000 m rings at the pickup point, posted 0, 500, 1000 and 2000 ms
     * later. With a 2 s expansion cycle, at t = 2.5 s the rings measure about 500, 0, 1500 and 500
     * m, so three phases pulse outward and the last ring moves in step with the first.
     */
    public void searchCars(final GoogleMap myGoogleMap, final LatLng currentLatlong) {

        CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
            // 1000 means, onTick function will be called at every 1000 milliseconds
            @Override
            public void onTick(long leftTimeInMilliseconds) {
            }

            @Override
            public void onFinish() {
                btnSearch.setText(R.string.delay_text);
            }
        }.start();

        if (groundOverlay == null && groundOverlay1 == null && groundOverlay2 == null) {

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            // Transparency 0.8 draws the ring 80% see-through. animateOverlay then
                            // drives its width from 0 up to 2000 m.
                            groundOverlay = myGoogleMap.addGroundOverlay(new GroundOverlayOptions()
                                    .position(currentLatlong, 2000f)
                                    .transparency(.8f)
                                    .image(BitmapDescriptorFactory.fromResource(R.drawable.krug)));

                            animateOverlay(groundOverlay);
                        }
                    }, 0);

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            groundOverlay3 = myGoogleMap.addGroundOverlay(new GroundOverlayOptions()
                                    .position(currentLatlong, 2000f)
                                    .transparency(.8f)
                                    .image(BitmapDescriptorFactory.fromResource(R.drawable.krug)));

                            animateOverlay(groundOverlay3);

                        }
                    }, 500);

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            groundOverlay1 = myGoogleMap.addGroundOverlay(new GroundOverlayOptions()
                                    .position(currentLatlong, 2000f)
                                    .transparency(.8f)
                                    .image(BitmapDescriptorFactory.fromResource(R.drawable.krug)));

                            animateOverlay(groundOverlay1);

                        }
                    }, 1000);

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            groundOverlay2 = myGoogleMap.addGroundOverlay(new GroundOverlayOptions()
                                    .position(currentLatlong, 2000f)
                                    .transparency(.8f)
                                    .image(BitmapDescriptorFactory.fromResource(R.drawable.krug)));

                            animateOverlay(groundOverlay2);

                        }
                    }, 2000);
        }


    }

    public void animateOverlay(GroundOverlay overLay) {

        // The ring width animates from 0 to 2000 meters every 2 s, linearly, so about 1 meter per
        // millisecond. 99999 repeats × 2 s is about 200,000 s, roughly 55 hours, but each animator
        // ends at its first update after removeGroundOverlays drops its ring. vAnimator keeps only
        // the most recent animator.
        vAnimator = ValueAnimator.ofInt(0, 2000);
        vAnimator.setRepeatCount(99999);
        vAnimator.setDuration(2000);
        vAnimator.setEvaluator(new IntEvaluator());
        vAnimator.setInterpolator(new LinearInterpolator());
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (overLay != groundOverlay && overLay != groundOverlay1 && overLay != groundOverlay2 && overLay != groundOverlay3) {
                    valueAnimator.cancel();
                    return;
                }
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                // setDimensions with only a width keeps the image's aspect ratio, so the ring
                // grows evenly in both directions.
                overLay.setDimensions(value);
            }
        });
        vAnimator.start();
    }


    /**
     * The waiting panel with the cancel button visible. It hides the tracker layout that does not
     * match cancellability but makes neither one visible.
     */
    void showOrderConfirmed() {
        cancelBtn.setVisibility(View.VISIBLE);
        layoutConfirm.setVisibility(View.VISIBLE);
        layoutConfirmPickup.setVisibility(View.GONE);
        layoutDispatch.setVisibility(View.GONE);
        noInfoLayout.setVisibility(View.GONE);
        if (isBookingCancellable()) {
            trackDispatchLayout.setVisibility(View.GONE);
        } else {
            trackDispatchLayouWC.setVisibility(View.GONE);
        }
    }

    /**
     * Used for the dispatched, arrived and picked-up statuses. hideBtn is evaluated by the caller
     * before this runs, and hideCancelButton may already have swapped the tracker layouts. The
     * layout chosen here is shown only when the order has a non-empty tracking URL. The cancel
     * button is hidden in every case. Builds where isCtTaxi is true show the no-information layout
     * instead of driver details.
     */
    void showTaxiDispatched(OrderStatus order, boolean hideBtn) {
        removeGroundOverlays();
        if (isBookingCancellable() && !hideBtn) {
            if (order.getTrackUrl() != null && !order.getTrackUrl().equals("")) {
                trackDispatchLayout.setVisibility(View.VISIBLE);
            } else {
                trackDispatchLayout.setVisibility(View.GONE);
            }
        } else {
            if (order.getTrackUrl() != null && !order.getTrackUrl().equals("")) {
                trackDispatchLayouWC.setVisibility(View.VISIBLE);
            } else {
                trackDispatchLayouWC.setVisibility(View.GONE);
            }
        }
        btnTrackPickup.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        layoutConfirm.setVisibility(View.GONE);
        if (!BuildUtils.INSTANCE.isCtTaxi()) {
            layoutDispatch.setVisibility(View.VISIBLE);
        } else {
            noInfoLayout.setVisibility(View.VISIBLE);
        }
        layoutConfirmPickup.setVisibility(View.GONE);
        //bind driver details
        if (order.getDriverName().equalsIgnoreCase("null")) {
            driverName.setText("- - -");
        } else {
            driverName.setText(order.getDriverName());
        }
        // The profile path is appended to the base URL. The avatar placeholder shows while the
        // image loads or if it fails to load.
        Glide.with(this).load(BuildUtils.INSTANCE.getBaseUrl() + order.getDriverProfileImage()).
                placeholder(R.drawable.avatar_man).into(driverImage);
        if (order.getVehicleRegistrationNumber().equalsIgnoreCase("null")) {
            driverVehReg.setText("- - -");
            carId.setText("- - -");
        } else {
            driverVehReg.setText(order.getVehicleRegistrationNumber());
            carId.setText(order.getVehicleRegistrationNumber());
        }

        if (order.getItfVehicleId().equalsIgnoreCase("null")) {
            driverVehId.setText("- - -");
        } else {
            driverVehId.setText(order.getItfVehicleId());
        }

        // When the registration equals the vehicle id, the same text would appear twice, so the
        // registration view is hidden. Nothing in this class makes it visible again.
        if (order.getVehicleRegistrationNumber().equalsIgnoreCase(order.getItfVehicleId())) {
            driverVehReg.setVisibility(View.GONE);
        }

        if (order.getDriverRating().equalsIgnoreCase("null") || order.getDriverRating().isEmpty()) {
            driverRating.setText("- -");
        } else {
            driverRating.setText(order.getDriverRating());
        }

        // For example, make Toyota, model Prius and color White give "Toyota Prius, White".
        driverVehName.setText(order.getVehicleMake() + " " + order.getVehicleModel() + ", " + order.getVehicleColor());

    }

    void showConfirmPickup(OrderStatus order) {

        if (order.getTrackUrl() != null) {
            btnTrackPickup.setVisibility(View.VISIBLE);
        } else {
            btnTrackPickup.setVisibility(View.GONE);
        }
        trackDispatchLayout.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        layoutConfirm.setVisibility(View.GONE);
        layoutDispatch.setVisibility(View.GONE);
        noInfoLayout.setVisibility(View.GONE);
        layoutConfirmPickup.setVisibility(View.VISIBLE);
        btnCarId2.setText(order.getItfVehicleId() + "");
    }

    /**
     * Reads the order before its key is cleared, so the order id for the rating screen is still
     * available. It then clears the order, animation id and dispatched time, and hands over to the
     * rating screen.
     */
    void showCompletedOrder() {
        stopOrderStatusUpdate();
        OrderStatus completedOrder = PrefsUtil.getOrderObject(TaxiStatusActivity.this);
        PrefsUtil.clearPreferences(this, "order");
        PrefsUtil.clearPreferences(TaxiStatusActivity.this, "AnimationId");
        PrefsUtil.clearPreferences(TaxiStatusActivity.this, "DISPATCHED_TIME");
        Intent rating = new Intent(this, RatingActivity.class);
        rating.putExtra("orderId", completedOrder.getOrderId());
        startActivity(rating);
        finish();
    }

    /**
     * Picks the car icon by animation type. If the marker could not be added, it returns null
     * without moving the camera. The second animateCamera call interrupts the first, so the camera
     * ends on the car at zoom 14.
     */
    public static Marker animateOnLocation(Activity context, GoogleMap map, double lat, double lng) {
        Marker car = null;
        int selectedAnimation = PrefsUtil.getAnimationTypeId(context);
        if (selectedAnimation == Constant.ANIMATION.ELECTRIC_CAR.getCode()) {
            car = PlacesUtil.addMarker(map, lat, lng, R.drawable.driver_car_el);
        } else if (selectedAnimation == Constant.ANIMATION.SHE_CAB.getCode()) {
            car = PlacesUtil.addMarker(map, lat, lng, R.drawable.driver_car_shecab);
        } else {
            car = PlacesUtil.addMarker(map, lat, lng, R.drawable.driver_car_black);
        }

        if (car == null) {
            return null;
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 11));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(14).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        return car;
    }

    /**
     * Prefers the position in the vehicle-detail answer and falls back to the position stored in
     * the order. Dispatched and arrived orders get an info window, and the car moves only when
     * calculateDistance to the pickup is 20 or more; at 15 it stays put. A picked-up order redraws
     * the map with the car and the destination. The position is then written back to the stored
     * order, where the ETA runnable and the next fallback read it.
     */
    public void onBookingVehicleDetailsResponse(final VehicleOrderDetail vehicleDetails) {
        directionApiHandler.postDelayed(directionApiRunnable, 20000);
        OrderStatus order = PrefsUtil.getOrderObject(this);
        double lat;
        double lng;
        if (vehicleDetails.getVehicleLocationLatitude() != null && vehicleDetails.getVehicleLocationLongitude() != null) {
            lat = Double.parseDouble(vehicleDetails.getVehicleLocationLatitude());
            lng = Double.parseDouble(vehicleDetails.getVehicleLocationLongitude());
        } else {

            lat = Double.parseDouble(order.getItfVehicleLocationLatitude());
            lng = Double.parseDouble(order.getItfVehicleLocationLongitude());
        }

        if (order.getItfStatus().equals(CommonUtil.Status.Dispatch_Confirmation.toString())) {
            isMarkerShowing = false;
            if (PlacesUtil.timeInM != null && !PlacesUtil.timeInM.equals("")) {
                PlacesUtil.InfoWindowCustom(this, fromMarker, PlacesUtil.timeInM);
            }
            if (CommonUtil.calculateDistance(new LatLng(lat, lng), new LatLng(Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude()))) >= 20) {
                PlacesUtil.moveCarAndAnimate(this, map, car, new LatLng(lat, lng));
            }
        } else if (order.getItfStatus().equals(CommonUtil.Status.Taxi_Reached.toString())) {
            isMarkerShowing = false;
            PlacesUtil.infoWindowWithMsg(this, fromMarker, "Driver Reached");
            if (CommonUtil.calculateDistance(new LatLng(lat, lng), new LatLng(Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude()))) >= 20) {
                PlacesUtil.moveCarAndAnimate(this, map, car, new LatLng(lat, lng));
            }

        } else if (order.getItfStatus().equals(CommonUtil.Status.Pickup_Confirmation.toString())) {
            isMarkerShowing = false;
            PlacesUtil.timeInM = "";
            map.clear();
            PlacesUtil.addMarker(map, lat, lng, R.drawable.driver_car_black);
            if (order.getDestinationLatitude() != null && order.getDestinationLongitude() != null) {
                HomeActivity.drop = PlacesUtil.addMarker(map, Double.parseDouble(order.getDestinationLatitude()), Double.parseDouble(order.getDestinationLongitude()), R.drawable.to_address_route);
            }
            PlacesUtil.animateOnPathLocation(map, lat, lng);
        }

        order.setItfVehicleLocationLatitude(String.valueOf(lat));
        order.setItfVehicleLocationLongitude(String.valueOf(lng));
        PrefsUtil.saveOrder(this, order);
    }

    /**
     * Each answer runs exactly one of the status blocks below. They are separate ifs, but the
     * exact status comparisons cannot match more than one group. Only Pending is matched ignoring
     * case. Every block except rejection saves the order, so other methods that read it from
     * PrefsUtil see the latest state. isMarkerShowing and taxiDispatch limit the map rebuilds to
     * the first answer of each stage.
     */
    public void adjustUI(OrderStatus order) {

        String status = order.getItfStatus();

        //Order Confirmed
        if (status.equals(CommonUtil.Status.Not_Sent.toString()) ||
                status.equalsIgnoreCase(CommonUtil.Status.Pending.toString()) ||
                status.equals(CommonUtil.Status.Order_Confirmed.toString())) {
            //saving order info.
            PrefsUtil.saveOrder(TaxiStatusActivity.this, order);
            if (!isMarkerShowing) {
                map.clear();
                PlacesUtil.animateOnLocation(this, map, Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude()), null);
                searchCars(map, new LatLng(Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude())));
                isMarkerShowing = true;
            }
            showOrderConfirmed();
        }

        //Dispatching
        if (status.equals(CommonUtil.Status.Dispatch_Confirmation.toString()) || status.equals(CommonUtil.Status.Request_For_Location.toString()) || status.equals(CommonUtil.Status.Requested_Location.toString())) {
            isMarkerShowing = false;
            //saving order info.
            PrefsUtil.saveOrder(TaxiStatusActivity.this, order);
            // The dispatch time is recorded once, when it is missing or "0". hideCancelButton
            // measures the cancellation window from this time.
            if (PrefsUtil.getDispatchedTime(this) == null || PrefsUtil.getDispatchedTime(this).equals("0")) {
                PrefsUtil.saveDispatchedTime(this, String.valueOf(System.currentTimeMillis()));
            }
            showTaxiDispatched(order, hideCancelButton(status));
            double lat = Double.parseDouble(order.getItfVehicleLocationLatitude());
            double lng = Double.parseDouble(order.getItfVehicleLocationLongitude());

            if (!taxiDispatch) {
                map.clear();

                car = animateOnLocation(this, map, lat, lng);

                fromMarker = PlacesUtil.addMarker(map, Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude()), R.drawable.from_address_route);
                PlacesUtil.withoutAnimateAndAdjustMap(map, new LatLng(lat, lng), new LatLng(Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude())), this);
                if (car != null) {
                    taxiDispatch = true;
                    PlacesUtil.moveCarAndAnimate(this, map, car, new LatLng(lat, lng));
                }
            }
            if (PlacesUtil.timeInM != null && !PlacesUtil.timeInM.equals("")) {
                PlacesUtil.InfoWindowCustom(this, fromMarker, PlacesUtil.timeInM);
            }

            // Runs on every dispatching answer, so the car follows each new vehicle position once
            // it is 20 or more from the pickup.
            if (CommonUtil.calculateDistance(new LatLng(lat, lng), new LatLng(Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude()))) >= 20) {
                PlacesUtil.moveCarAndAnimate(this, map, car, new LatLng(lat, lng));
            }
        }

        //Arrived
        if (status.equals(CommonUtil.Status.Taxi_Reached.toString())) {
            isMarkerShowing = false;
            //saving order info.
            PrefsUtil.saveOrder(TaxiStatusActivity.this, order);
            showTaxiDispatched(order, hideCancelButton(status));
            taxiReached.setText(getString(R.string.car_reached));
            double lat = Double.parseDouble(order.getItfVehicleLocationLatitude());
            double lng = Double.parseDouble(order.getItfVehicleLocationLongitude());

            if (!taxiDispatch) {
                map.clear();

                car = animateOnLocation(this, map, lat, lng);
                fromMarker = PlacesUtil.addMarker(map, lat, lng, R.drawable.from_address_route);
                PlacesUtil.withoutAnimateAndAdjustMap(map, new LatLng(lat, lng), new LatLng(Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude())), this);
                if (car != null) {
                    taxiDispatch = true;
                    PlacesUtil.moveCarAndAnimate(this, map, car, new LatLng(lat, lng));
                }
            }
            PlacesUtil.infoWindowWithMsg(this, fromMarker, "Driver Reached");
            if (CommonUtil.calculateDistance(new LatLng(lat, lng), new LatLng(Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude()))) >= 20) {
                PlacesUtil.moveCarAndAnimate(this, map, car, new LatLng(lat, lng));
            }
        }

        //Pick
        if (status.equals(CommonUtil.Status.Pickup_Confirmation.toString())) {
            PlacesUtil.timeInM = "";
            isMarkerShowing = false;
            //saving order info.
            PrefsUtil.saveOrder(TaxiStatusActivity.this, order);
            showTaxiDispatched(order, hideCancelButton(status));
            map.clear();
            PlacesUtil.addMarker(map, Double.parseDouble(order.getItfVehicleLocationLatitude()), Double.parseDouble(order.getItfVehicleLocationLongitude()), R.drawable.driver_car_black);
            if (order.getDestinationLatitude() != null && order.getDestinationLongitude() != null) {
                HomeActivity.drop = PlacesUtil.addMarker(map, Double.parseDouble(order.getDestinationLatitude()), Double.parseDouble(order.getDestinationLongitude()), R.drawable.to_address_route);
            }
            PlacesUtil.animateOnPathLocation(map, Double.parseDouble(order.getItfVehicleLocationLatitude()), Double.parseDouble(order.getItfVehicleLocationLongitude()));
        }

        //Rejected
        if (status.equals(CommonUtil.Status.Order_Reject.toString())) {
            // Stops polling, clears the order and sets the wasted flag with a message. The message
            // is the after-dispatch text when a wasted-trip reason id is present, or the
            // before-dispatch text otherwise. Payment method "2" adds one more string to either
            // text. After that it returns home.
            stopOrderStatusUpdate();

            PrefsUtil.clearPreferences(this, "order");
            PrefsUtil.setWasted(this, true);

            if (order.getWastedTripReasonId() != null) {
                if (order.getPaymentMethod() != null && order.getPaymentMethod().equalsIgnoreCase("2")) {
                    PrefsUtil.setWastedString(this, getString(R.string.reject_after_dispatch) + getString(R.string.vipps_returned));
                } else {
                    PrefsUtil.setWastedString(this, getString(R.string.reject_after_dispatch));
                }
            } else {
                if (order.getPaymentMethod() != null && order.getPaymentMethod().equalsIgnoreCase("2")) {
                    PrefsUtil.setWastedString(this, getString(R.string.reject_before_dispatch) + getString(R.string.vipps_returned));
                } else {
                    PrefsUtil.setWastedString(this, getString(R.string.reject_before_dispatch));
                }

            }
            Intent intent = CommonUtil.backToHome(this);

            PrefsUtil.saveOrder(this, null);
            PrefsUtil.saveAddressInfo(this, null);
            PrefsUtil.saveToAddressInfo(this, null);

            startActivity(intent);
            finish();

        }

        //Completed
        if (status.equals(CommonUtil.Status.Delivery_Note.toString()) || status.equals(CommonUtil.Status.Order_Completed.toString())) {
            //saving order info.
            PrefsUtil.saveOrder(TaxiStatusActivity.this, order);
            // The rating id saved here is what initExtras later uses to reopen the rating screen
            // if the activity returns with no stored order.
            removeGroundOverlays();
            PrefsUtil.saveRatingId(TaxiStatusActivity.this, order.getOrderId());
            showCompletedOrder();
        }

    }

    /**
     * Removes the pending posts of all three loops and nulls their runnables. A request already in
     * flight can still answer after this, but its answer no longer schedules a run. Nulling the
     * status runnable lets initExtras start a fresh loop on the next resume.
     */
    private void stopOrderStatusUpdate() {
        if (orderStatusHandler != null && orderStatusRunnable != null) {
            orderStatusHandler.removeCallbacks(orderStatusRunnable);
            orderStatusRunnable = null;
        }

        if (directionApiHandler != null && directionApiRunnable != null) {
            directionApiHandler.removeCallbacks(directionApiRunnable);
            directionApiRunnable = null;
        }

        if (vehicleDetailHandler != null && vehicleDetailRunnable != null) {
            vehicleDetailHandler.removeCallbacks(vehicleDetailRunnable);
            vehicleDetailRunnable = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check avoids registering twice, because EventBus throws when the same subscriber
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rejectMessage = getString(R.string.reject_before_dispatch);
        initExtras();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears the static context and stops all loops. The next onStart sets the context again, and
     * onResume starts fresh loops through initExtras.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        context = null;
        stopOrderStatusUpdate();
    }

    /**
     * Also removes the search rings, which makes their animators cancel at their next update.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        stopOrderStatusUpdate();
        removeGroundOverlays();
    }

    /**
     * True when the stored order allows cancelling and the central option is anything other than
     * DontShow. Both the stored order and the stored Central are dereferenced directly.
     */
    private boolean isBookingCancellable() {
        Central central = PrefsUtil.getCentralObject(this);
        OrderStatus order = PrefsUtil.getOrderObject(this);
        return order.isTripCancellable() && central.getBookingCancellationOption() != Constant.BookingCancellation.DontShow.getValue();
    }

    // Hide or Show Order Cancel Btn
    private boolean hideCancelButton(String status) {
        Central central = PrefsUtil.getCentralObject(TaxiStatusActivity.this);
        OrderStatus order = PrefsUtil.getOrderObject(TaxiStatusActivity.this);
        long time = 0;
        long centralTime = 0;
        if (PrefsUtil.getDispatchedTime(TaxiStatusActivity.this) != null) {
            // Both times are turned into seconds and the absolute difference is taken, so a
            // dispatch stored 90000 ms ago gives 90.
            time = Math.abs(DateTimeUtil.INSTANCE.convertMilliToSeconds(Long.parseLong(PrefsUtil.getDispatchedTime(TaxiStatusActivity.this))) - DateTimeUtil.INSTANCE.convertMilliToSeconds(System.currentTimeMillis()));
            centralTime = central.getBookingCancellationTime();
        }

        boolean hideBtn = true;
        if (isBookingCancellable()) {
            if (!(central.getBookingCancellationOption() == Constant.BookingCancellation.BeforeReach.getValue()
                    && (status.equals(CommonUtil.Status.Taxi_Reached.toString()) || status.equals(CommonUtil.Status.Pickup_Confirmation.toString())))) {

                if (!(central.getBookingCancellationOption() == Constant.BookingCancellation.BeforePick.getValue() && status.equals(CommonUtil.Status.Pickup_Confirmation.toString()))) {
                    if (!(central.getBookingCancellationOption() == Constant.BookingCancellation.ShowForSpecifiedTime.getValue() && PrefsUtil.getDispatchedTime(TaxiStatusActivity.this) != null && time >= centralTime)) {
                        if (!status.equals(CommonUtil.Status.Pickup_Confirmation.toString())) {
                            hideBtn = false;
                        }
                    }

                }

            }
        }

        // Swaps the tracker layouts only when the current visibility disagrees with the result,
        // before showTaxiDispatched sets the final state.
        if (hideBtn) {
            if (trackDispatchLayout.getVisibility() == View.VISIBLE) {
                trackDispatchLayout.setVisibility(View.GONE);
                trackDispatchLayouWC.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackDispatchLayout.getVisibility() == View.GONE) {
                trackDispatchLayout.setVisibility(View.VISIBLE);
                trackDispatchLayouWC.setVisibility(View.GONE);
            }
        }

        return hideBtn;
    }


    /**
     * The sheet ignores back presses and outside taps, so only the close icon, the confirm button
     * or the timer dismiss it. A positive charge is shown after the currency, truncated to whole
     * units, so 49.9 shows as 49. With no charge, the sheet clears the selection and closes itself
     * after 15000 ms.
     */
    void cancelBookingDialog(BookingCancellationModel cancellationData) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.cancel_booking_dialog);
        dialog.setCancelable(false);
        TextView cancellationChargeTitle, cancellationChargeValue;
        cancellationChargeTitle = dialog.findViewById(R.id.cancellationChargeTitle);
        cancellationChargeValue = dialog.findViewById(R.id.cancellationChargeValue);
        ImageView dissmissBtn = dialog.findViewById(R.id.dismissDialog);
        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        RecyclerView cancellationReasonList = dialog.findViewById(R.id.cancellationReasonsList);
        final CancellationReasonsAdapter adapter = new CancellationReasonsAdapter(this, cancellationData.getReasons());
        if (cancellationData.getCancellationCharges() > 0.0) {
            cancellationChargeTitle.setVisibility(View.VISIBLE);
            cancellationChargeValue.setVisibility(View.VISIBLE);
            cancellationChargeValue.setText(" " + DeviceUtils.INSTANCE.getCurrency(this) + " " + cancellationData.getCancellationCharges().longValue());
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.clearSelection();
                    dialog.dismiss();
                }
            }, 15000);
        }

        cancellationReasonList.setLayoutManager(new LinearLayoutManager(this));
        cancellationReasonList.setAdapter(adapter);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CancellationReasonsModel selectedItem = adapter.getSelectReason();
                dialog.dismiss();
                // A missing selection or an id of 0 or less sends reason 0. The order id is read
                // again from the stored order.
                cancelBooking(PrefsUtil.getOrderObject(TaxiStatusActivity.this).getOrderId(), cancellationData, selectedItem != null && selectedItem.getId() > 0 ? selectedItem.getId() : 0);

            }

        });

        dissmissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.clearSelection();
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Shows progress, then asks for the charges of the stored order. Only a parsed answer with
     * IsSuccess opens the sheet. Any other answer, a parse error or a failure just closes the
     * progress dialog.
     */
    void getCancellationChargesApi() {
        CommonUtil.showProgress(TaxiStatusActivity.this);

        WalletManager.INSTANCE.getCancellationCharges(TaxiStatusActivity.this, PrefsUtil.getOrderObject(TaxiStatusActivity.this).getOrderId(), null, new IRestResponse() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                CommonUtil.hideProgress();
                CommonUtil.updateTokenFromHeader(TaxiStatusActivity.this, headers, statusCode);
                try {
                    Gson gson = new Gson();
                    BookingCancellationResponseModel result = CommonUtil.getObjectFromJson(gson, gson.fromJson(response, JsonElement.class).getAsJsonObject(), BookingCancellationResponseModel.class);
                    if (result.getIsSuccess()) {
                        cancelBookingDialog(result.getData());
                    }
                } catch (Exception e) {
                    Log.e("Booking Cancellation", e.toString());
                    CommonUtil.logError("Exception: TaxiStatusActivity Booking Cancellation", e.toString(), e);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                CommonUtil.updateTokenFromHeader(TaxiStatusActivity.this, headers, statusCode);
                CommonUtil.hideProgress();
            }
        });
    }

    /**
     * Delivered on the main thread between onResume and onStop, while the activity is registered.
     * An offline event shows the internet dialog, and any other event, including null, dismisses
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void internetAvailability(IsInternetAvailable isInternetAvailable) {

        Timber.e("MainActivity: internet availabity changed: ${isInternetAvailable?.isInternetAvailable}");
        if (isInternetAvailable != null && !isInternetAvailable.isInternetAvailable()) {
            new InfoDialog().showInternetDialog(TaxiStatusActivity.this, DialogEnum.SHOW_DIALOG);
        } else {

            new InfoDialog().showInternetDialog(TaxiStatusActivity.this, DialogEnum.DISMISS_DIALOG);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The static context must be set before onResume, because the vehicle-detail runnable
        // reads the stored order through it.
        this.context = this;
        ServiceUtil.INSTANCE.startSignalRService(this);

    }

    /**
     * Left empty, so the back button does nothing here. The screen closes only through
     * cancellation, rejection, completion or a missing order.
     */
    @Override
    public void onBackPressed() {

    }

    public void pathUpdateTask(Context activity, GoogleMap myGoogleMap, Marker fromMarker, Marker toMarker, LatLng taxiPos, LatLng fromPos) {
    }

}
