/*
 * Full-screen map screen where the user picks a pickup or drop-off point by panning the map under
 * a fixed marker image. The intent extra "fromAddress" or "toAddress" decides which marker shows,
 * and whether the camera starts at the passed address or at the device location. Each time the
 * camera comes to rest, the point under the marker is handed to PlacesUtil with the pick label and
 * the isFrom flag, and the saved central is refreshed. Device location comes from LocationManager
 * through a listener that unregisters itself after its first fix. Done routes on to
 * BookServiceActivity or HomeActivity using the addresses held in PrefsUtil, and back clears the
 * stored address for the current mode.
 */
package com.belvito.umirides.ui.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.adapter.ServicesAdapter;
import com.belvito.umirides.base_class.BaseActivity;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.model.Central;
import com.belvito.umirides.model.MyLatLong;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.services.BookServiceActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.PlacesUtil;
import com.belvito.umirides.util.PrefsUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import info.androidhive.fontawesome.FontTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SetAddressFromMapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Both limits go to every requestLocationUpdates call in getCurrentLocation: an update at most
     * every 5000 ms and every 10 metres, though the listener removes itself after its first fix.
     */
    public static final int LOCATION_UPDATE_MIN_DISTANCE = 10;

    public static final int LOCATION_UPDATE_MIN_TIME = 5000; //in milis

    private static final int UI_ANIMATION_DELAY = 300;
    private final Handler mHideHandler = new Handler();
    GoogleMap map;
    LocationListener mLocationListener;
    /**
     * Last known fix, shared by getCurrentLocation, MyLocationListner and setCurrentLocation;
     * stays null until a provider yields one.
     */
    Location mLastLocation;
    LinearLayout locationLayout;
    ImageView fromLocationMarker;
    FontTextView currentLocation;
    ImageView backArrow;
    Button btnDone;
    /**
     * True only when the intent carried "fromAddress"; it decides which prefs entry back clears,
     * how done routes, and is passed on with every picked point.
     */
    boolean isFrom;
    AddressInfo fromAddressInfo;
    AddressInfo toAddressInfo;
    ImageView dropLocationMarker;
    private View mContentView;
    private LocationManager locationManager;
    /**
     * isSelection is set when the intent brought a usable starting address; the camera then starts
     * there, and device fixes no longer move it. While isSpecialLocation is false, every camera
     * idle refreshes the central.
     */
    boolean isSelection = false, isSpecialLocation = false, isTo = false;
    /**
     * Built in configureCameraIdle during initView, but attached to the map only in onMapReady
     * after the permission check passes.
     */
    private GoogleMap.OnCameraIdleListener onCameraIdleListener;
    FrameLayout frameLayout;
    /**
     * Latest value returned by CommonUtil.saveCentrals, from a device fix or from the camera
     * target.
     */
    private Central central;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_set_address_from_map);
        // The listener has to exist before any getCurrentLocation call, which can run from
        // onMapReady or the current-location button.
        mLocationListener = new MyLocationListner();
        initView(this);
        addClicks(this);
        CommonUtil.setStatusBarTransparent(this, true);
    }

    @NotNull
    @Override
    public String getScreenName() {
        return TapStreamEnums.Select_Location_From_Map.class.getSimpleName();
    }

    void initView(SetAddressFromMapActivity activity) {
        btnDone = findViewById(R.id.btn_done);
        backArrow = findViewById(R.id.backButton);
        currentLocation = findViewById(R.id.currentLocation);
        fromLocationMarker = findViewById(R.id.fromLocationMarker);
        dropLocationMarker = findViewById(R.id.dropLocationMarker);
        frameLayout = findViewById(R.id.currentLocationLayout);
        // If both extras are present, "fromAddress" wins. A pickup address counts as a selection
        // only with a non-empty formatted address, a drop address whenever it is non-null.
        if (getIntent().hasExtra("fromAddress")) {
            fromLocationMarker.setVisibility(View.VISIBLE);
            fromAddressInfo = (AddressInfo) getIntent().getExtras().get("fromAddress");
            isFrom = true;
            if (fromAddressInfo != null && fromAddressInfo.getFormattedAddress() != null && !fromAddressInfo.getFormattedAddress().equals("")) {
                isSelection = true;
            }
        } else if (getIntent().hasExtra("toAddress")) {
            dropLocationMarker.setVisibility(View.VISIBLE);
            toAddressInfo = (AddressInfo) getIntent().getExtras().get("toAddress");
            isTo = true;
            if (toAddressInfo != null) {
                isSelection = true;
            }
        }
        // getMapAsync returns at once; onMapReady later attaches the idle listener that
        // configureCameraIdle builds just after.
        initMap();
        configureCameraIdle(activity);

    }

    void addClicks(SetAddressFromMapActivity activity) {
        // The listener is built with the screen name and the Done tap name; onBackPressed records
        // the Back tap with the matching arguments.
        btnDone.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Select_Location_From_Map.Done_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                checkStatusAndFinsh(activity);
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCurrentLocation returns null without permission or when both providers are
                // off; the tap then leaves the camera where it is.
                Location mLocation = getCurrentLocation();
                if (mLocation != null) {
                    animateOnLocation(null, null, mLocation.getLatitude(), mLocation.getLongitude());
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setIndoorEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // Bottom padding of 60 dp; Google Maps centres the camera target inside the padded area,
        // so the target sits 30 dp above the view's centre.
        map.setPadding(0, 0, 0, (int) CommonUtil.convertDpToPixel(60, SetAddressFromMapActivity.this));
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(SetAddressFromMapActivity.this, R.raw.style_json));
            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
            CommonUtil.logError("Exception: SetAddressFromMapActivity Line 372", e.toString(), e);
        }

        // May open the permission dialog; a grant comes back through onRequestPermissionsResult,
        // which runs this whole set-up again.
        checkLocationPermission();

        try {
            // requestPermissions only shows a dialog and returns at once. On a first run this
            // check fails and the camera idle listener is not attached until
            // onRequestPermissionsResult runs this set-up again with the permission granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            // The built-in location layer stays off; the fixed marker image is what the user aims
            // with.
            map.setMyLocationEnabled(false);
            // animateOnLocation prefers fromAddressInfo, then toAddressInfo. isSelection is only
            // set when the address of the active mode is non-null, so the zero coordinates are
            // never used in that branch.
            if (!isSelection) {
                setCurrentLocation();
            } else {
                animateOnLocation(fromAddressInfo, toAddressInfo, 0, 0);
            }
            map.getUiSettings().setMapToolbarEnabled(false);
            // Attached last, so camera idle events are only handled once permission is in place.
            map.setOnCameraIdleListener(onCameraIdleListener);
        } catch (Exception e) {
            // Any exception, including a SecurityException from the map calls, is logged and the
            // rest of the set-up is skipped.
            CommonUtil.logError("Exception: SetAddressFromMapActivity Line 385", e.toString(), e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; both requests in this class ask for one permission with
        // code 1, so grantResults[0] is that permission. map must already be set, because
        // onMapReady dereferences it.
        if (map != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(map);
        }
    }

    /**
     * The map is a framework MapFragment found through getFragmentManager; onMapReady is the
     * callback for getMapAsync.
     */
    void initMap() {
        ((MapFragment) getFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);
    }

    void checkLocationPermission() {
        // Below API 23 permissions are granted at install time, so nothing is requested there.
        if (Build.VERSION.SDK_INT >= 23) {

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("testing", "Permission is granted");

            } else {

                ActivityCompat.requestPermissions(SetAddressFromMapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                Log.e("testing", "Permission is revoked");
            }
        } else {
            Log.e("testing", "Permission is already granted");
        }
    }


    /**
     * The cached fix is reused if present. When no location is found, nothing is saved and the
     * camera stays put until MyLocationListner delivers a fix.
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
     * Skipped when a starting address was given, so the device position never overrides it;
     * map.clear removes anything drawn on the map first.
     */
    public void setLocationOnMap(Location mLocation) {
        if (mLocation != null && map != null && !isSelection) {
            map.clear();

            animateOnLocation(null, null, mLocation.getLatitude(), mLocation.getLongitude());
        }
    }

    /**
     * Target order is from, then to, then the raw coordinates. For example, with from null and to
     * at (10.5, 20.5), the given lati and longi are ignored. The camera ends centred on the target
     * at zoom 17.
     */
    public void animateOnLocation(AddressInfo from, AddressInfo to, double lati, double longi) {
        double targetLatitude, targetLongitude;
        if(from != null) {
            targetLatitude = from.getLatitude();
            targetLongitude = from.getLongitude();
        } else if(to != null){
            targetLatitude = to.getLatitude();
            targetLongitude = to.getLongitude();
        } else {
            targetLatitude = lati;
            targetLongitude = longi;
        }

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(targetLatitude, targetLongitude), 11));
        CameraPosition camPos = new CameraPosition.Builder()
                .target(new LatLng(targetLatitude, targetLongitude))   //Centre of the Map
                .zoom(17)                        //Zoom Level
                .build();                           //Get back the mutable CameraPosition
        map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
    }

    /**
     * Builds a Location from the camera target, with an empty provider name, for
     * CommonUtil.saveCentrals.
     */
    public void updateCentral() {
        Location mLocation = new Location("");
        mLocation.setLongitude(map.getCameraPosition().target.longitude);
        mLocation.setLatitude(map.getCameraPosition().target.latitude);
        // The previous central is read from prefs before saving, so the name comparison is against
        // the value from before this call.
        Central previousCentral = PrefsUtil.getCentralObject(this);
        central = CommonUtil.saveCentrals(this, mLocation);
        // When the saved central's name changed, saveCentrals runs a second time with the same
        // location.
        if (central != null && previousCentral != null && !central.getName().equals(previousCentral.getName())) {
            central = CommonUtil.saveCentrals(this, mLocation);
        }
    }

    /**
     * One-shot listener: the first non-null fix updates mLastLocation and central, and moves the
     * camera only when no starting address was given.
     */
    public class MyLocationListner implements LocationListener {
        @Override
        public void onLocationChanged(Location mLocation) {
            if (mLocation != null) {
                mLastLocation = mLocation;
                double latitude = mLocation.getLatitude();
                double longitude = mLocation.getLongitude();
                central = CommonUtil.saveCentrals(SetAddressFromMapActivity.this, mLocation);
                // map.clear runs even when isSelection is true; only the camera move is skipped.
                map.clear();
                if (!isSelection) {
                    animateOnLocation(null, null, latitude, longitude);
                }
                // locationManager was set by getCurrentLocation before it registered this
                // listener, and removeUpdates drops both its GPS and network registrations.
                locationManager.removeUpdates(mLocationListener);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }


    /**
     * The listener reads map, the marker views and frameLayout when it fires, so it must only be
     * attached after onCreate has found those views.
     */
    private void configureCameraIdle(SetAddressFromMapActivity activity) {
        onCameraIdleListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                LatLng latLng = null;
                VisibleRegion region = map.getProjection().getVisibleRegion();
                Point farRightPoint = map.getProjection().toScreenLocation(region.farRight);
                Point nearLeftPoint = map.getProjection().toScreenLocation(region.nearLeft);
                // Screen point in pixels: x is half the far-right corner's x, y is half the
                // near-left corner's y plus the visible marker's height plus 10. For example,
                // corners (1080, 0) and (0, 1920) with a 100 px marker give (540, 1070). If the
                // pickup marker is hidden, the drop marker's height is used.
                Point mapCenterPoint = new Point(farRightPoint.x / 2, (nearLeftPoint.y / 2) + (fromLocationMarker.getVisibility() == View.VISIBLE ? (fromLocationMarker.getHeight() + 10) : (dropLocationMarker.getHeight() + 10)));
                latLng = map.getProjection().fromScreenLocation(mapCenterPoint);
                frameLayout.setVisibility(View.VISIBLE);
                // The chosen coordinates go to PlacesUtil together with the tv_pick view inside
                // the frame and the isFrom flag.
                PlacesUtil.setAddressFromCurrentLatlong(latLng.latitude, latLng.longitude, frameLayout.findViewById(R.id.tv_pick), isFrom, SetAddressFromMapActivity.this);
                if (!isSpecialLocation) {
                    updateCentral();
                }
            }
        };
    }

    /**
     * GPS is tried first: updates are registered and its last known fix read. Network is used only
     * when GPS is off or had no cached fix. For example, GPS on with no cached fix and network on
     * registers both and returns network's last fix.
     */
    private Location getCurrentLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Location location = null;
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    // A missing LocationManager returns null right away, leaving mLastLocation
                    // untouched.
                    CommonUtil.showDialogToEnableGps(SetAddressFromMapActivity.this, getString(R.string.enable_gps_message));
                    return null;
                }

                boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isGpsEnabled == false && !isNetworkEnabled) {
                    // With both providers off, only the dialog is shown; location stays null and
                    // mLastLocation is overwritten with null.
                    CommonUtil.showDialogToEnableGps(SetAddressFromMapActivity.this, getString(R.string.enable_gps_message));
                } else {
                    if (isGpsEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (isNetworkEnabled && location == null) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                // Overwrites any earlier fix, even with null when neither provider has a cached
                // fix.
                mLastLocation = location;
            } else {
                // Without permission this call returns the previous mLastLocation, possibly null.
                // The retry after 3000 ms only stores the location and does not move the camera;
                // it runs only if the permission was granted meanwhile and the screen is still
                // open, so it neither asks again nor schedules another retry.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retry once the permission dialog had time to be answered
                        if (!isFinishing() && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            mLastLocation = getCurrentLocation();
                        }
                    }
                }, 3000);
            }
        } else {
                // Pre-API-23 path: the same provider logic without a runtime check, since
                // permissions were granted at install.
                Location location = null;
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    CommonUtil.showDialogToEnableGps(SetAddressFromMapActivity.this, getString(R.string.enable_gps_message));
                    return null;
                }
                boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isGpsEnabled == false && !isNetworkEnabled) {
                    CommonUtil.showDialogToEnableGps(SetAddressFromMapActivity.this, getString(R.string.enable_gps_message));
                } else {
                    if (isGpsEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (isNetworkEnabled && location == null) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                mLastLocation = location;

        }
        return mLastLocation;
    }

    @Override
    public void onBackPressed() {
        // Records the Back tap, then clears the stored address of the current mode. Without a
        // "fromAddress" extra, the drop address is the one cleared.
        ClickListener.Companion.recordEvent("",
                getScreenName(), TapStreamEnums.Select_Location_From_Map.Back_Button_Tap.name());
        if (isFrom) {
            PrefsUtil.saveAddressInfo(this, null);
        } else {
            PrefsUtil.saveToAddressInfo(this, null);
        }
        super.onBackPressed();
    }

    /**
     * Routes by mode. When the selected service's trip type is Services, it needs a stored pickup
     * address; without one the tap does nothing.
     */
    public void checkStatusAndFinsh(Activity activity) {
        if (ServicesAdapter.Companion.getSelectedService() != null && ServicesAdapter.Companion.getSelectedService().getTripTypeId().intValue() == Constant.TripType.Services.getValue()) {
            if (PrefsUtil.getAddressInfo(activity) != null) {
                BookServiceActivity.Companion.setLocationSelected(true);
                Intent intent = new Intent(activity, BookServiceActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing instance forward and clears what
                // sits above it, instead of creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                startActivity(intent);
            }
        } else if (isFrom) {
            // In pickup mode, HomeActivity opens only when a drop address is already stored;
            // otherwise the screen just closes back to the previous one.
            if (PrefsUtil.getToAddressInfo(activity) != null) {
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("isSetLocation", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("fromAddress", PrefsUtil.getAddressInfo(activity));
                intent.putExtra("toAddress", PrefsUtil.getToAddressInfo(activity));
                finish();
                startActivity(intent);
            } else {
                finish();
            }
        } else {
            // In drop mode, a stored pickup address is required; the toAddress extra is read from
            // prefs and may be null.
            if (PrefsUtil.getAddressInfo(activity) != null) {
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("isSetLocation", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("fromAddress", PrefsUtil.getAddressInfo(activity));
                intent.putExtra("toAddress", PrefsUtil.getToAddressInfo(activity));
                finish();
                startActivity(intent);
            } else {
                finish();
            }
        }
    }
}
