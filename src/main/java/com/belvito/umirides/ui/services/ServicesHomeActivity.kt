/*
 * Shows the service types offered in the region the device is in, as a three-column grid, and
 * sends the chosen one to the passenger home screen or to service booking. onCreate fetches the
 * wallet amount, loads the config and switches the shared layout to its services part. onResume
 * and onNewIntent each schedule initialize 500 ms later. initialize gets a fix through the
 * companion's getCurrentLocation and retries every second until one arrives, then resolves the
 * central and wires the grid and buttons. The location listener and manager live in the companion,
 * the last fix in HomeActivity.mLastLocation and the chosen service in
 * ServicesAdapter.selectedService, so all of them are shared beyond this instance.
 */
package com.belvito.umirides.ui.services

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.adapter.ServicesAdapter
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.manager.WalletManager
import com.belvito.umirides.model.CarType
import com.belvito.umirides.model.Central
import com.belvito.umirides.model.Config
import com.belvito.umirides.model.MyLatLong
import com.belvito.umirides.ui.ParentActivity
import com.belvito.umirides.ui.home.HomeActivity
import com.belvito.umirides.util.BuildUtils
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.LocationUtil
import com.belvito.umirides.util.PrefsUtil
import com.belvito.umirides.util.ServiceUtil
import com.belvito.umirides.widgets.GridSpacingItemDecoration
import com.belvito.umirides.widgets.InfoDialog

import cz.msebera.android.httpclient.Header

import info.androidhive.fontawesome.FontTextView

import org.json.JSONException
import org.json.JSONObject

class ServicesHomeActivity : ParentActivity() {

    /**
     * Rebuilt on every initialize run, and set to null by onNewIntent until the next run.
     */
    var adapter: ServicesAdapter? = null
    /**
     * Copy of the current central's car types; null when no central matches the location or it has
     * no car types.
     */
    var serviceTypes: ArrayList<CarType>? = null
    /**
     * Null after initialize means the location is outside every served region, which triggers the
     * toast at the end of initialize.
     */
    var central: Central? = null
    var config: Config? = null
    /**
     * Set when the polling spinner is first shown, so later one-second retries don't show it
     * again.
     */
    var showProgress: Boolean = false

    /**
     * Screen name used for tap tracking by every ClickListener created in initialize.
     */
    override fun getScreenName() = TapStreamEnums.Select_Services_Screen::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout holds both a home root and a services root; only rootS is made visible below.
        setContentView(R.layout.activity_home_with_drawer)

        DeviceUtils.adjustmentNotificationClick(this)

        // Runs asynchronously and only stores the wallet value in preferences; nothing on this
        // screen waits for it.
        getWalletAmountApi()

        config = PrefsUtil.getConfig(this)

        findViewById<ConstraintLayout>(R.id.rootH).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.rootS).visibility = View.VISIBLE

        // Clears the static selection so a choice made on an earlier visit doesn't carry over to
        // the Next button.
        ServicesAdapter.selectedService = null

        CommonUtil.setStatusBarColor(this)
    }

    override fun onResume() {
        super.onResume()

        // A pending rejection message kept in preferences is shown once here, then its flag is
        // cleared so it doesn't appear again.
        if (PrefsUtil.getWasted(this)) {
            InfoDialog.showRejectDialog(this@ServicesHomeActivity, PrefsUtil.getWastedString(this))
            PrefsUtil.setWasted(this, false)
        }

        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LocationUtil.checkLocationPermission(this)// Check for location permission
        }

        // Counts the configured centrals, giving 0 when config or its centrals list is null; for
        // example, three centrals give 3.
        val noOfTenants = if (config == null || config!!.centrals == null) 0
        else config!!.centrals!!.size
        // The config is stored again with the true flag only when this build needs the tenant
        // dialog and more than one central exists.
        if (config != null && BuildUtils.needTenantDialog()) {
            if (noOfTenants > 1) {
                CommonUtil.storeConfigToPreferences(this@ServicesHomeActivity, config, true)
            }
        }
        // Each resume schedules its own run, so initialize can run several times; it rebuilds the
        // grid each time.
        Handler().postDelayed({
            initialize()
        }, 500)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new one.
        setIntent(intent)
        getWalletAmountApi()
        if (PrefsUtil.getWasted(this@ServicesHomeActivity)) {
            InfoDialog.showRejectDialog(this@ServicesHomeActivity, PrefsUtil.getWastedString(this))
            PrefsUtil.setWasted(this, false)
        }
        // Drops the old adapter and selection; the delayed initialize builds fresh ones.
        adapter = null
        ServicesAdapter.selectedService = null
        Handler().postDelayed({
            initialize()
        }, 500)
    }

    private fun initialize() {
        // Guards delayed callbacks that fire after the activity is gone.
        if (isDestroyed) return
        // getCurrentLocation dereferences locationListener with !!, so it must be assigned before
        // that call. The listener of an earlier run stops its updates first.
        locationListener?.let { locationManager?.removeUpdates(it) }
        locationListener = MyLocationListener()
        val mLastLocation = getCurrentLocation(this@ServicesHomeActivity)
        // With no fix yet, this polls every 1000 ms until one arrives. If GPS is off or location
        // permission is missing it stops silently and relies on the enable-GPS dialog or the
        // permission request raised inside getCurrentLocation; onResume runs it again once the
        // permission dialog closes.
        if (mLastLocation == null) {
            // Without GPS or fine-location permission no fix can arrive, so polling stops instead
            // of looping.
            if (CommonUtil.isGPSEnabled(this@ServicesHomeActivity).not()
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return
            if (!showProgress)
                CommonUtil.showProgress(this)
            showProgress = true
            Handler().postDelayed({
                initialize()
            }, 1000)
            return
        }
        // Called whether or not the spinner was shown.
        CommonUtil.hideProgress()
        // Picks the central matching the fix; the result drives both the grid contents and the
        // not-served toast.
        central = CommonUtil.saveCentrals(this@ServicesHomeActivity, mLastLocation)
        PrefsUtil.saveCurrentLatLng(this, MyLatLong(mLastLocation.latitude, mLastLocation.longitude))
        serviceTypes = central?.carTypes?.toCollection(ArrayList())
        findViewById<RecyclerView>(R.id.listView).layoutManager = GridLayoutManager(this@ServicesHomeActivity, 3)
        // initialize runs repeatedly, so the spacing decoration is added only once; otherwise the
        // spacing would stack up with each run.
        if (findViewById<RecyclerView>(R.id.listView).itemDecorationCount < 1)
            findViewById<RecyclerView>(R.id.listView).addItemDecoration(GridSpacingItemDecoration(3, 25, true))

        // A null serviceTypes is passed through as is when no central matched.
        adapter = ServicesAdapter(this@ServicesHomeActivity, serviceTypes)
        findViewById<RecyclerView>(R.id.listView).adapter = adapter

        findViewById<Button>(R.id.btnNext).setOnClickListener(object : ClickListener("", getScreenName(), TapStreamEnums.Select_Services_Screen.Choose_Button_Tapped.name) {
            override fun onClickCallback(view: View?) {
                // Only Passenger and Services trip types lead anywhere; a selected service of any
                // other type makes the tap do nothing.
                if (ServicesAdapter.selectedService != null) {
                    when {
                        ServicesAdapter.selectedService?.tripTypeId == Constant.TripType.Passenger.value -> {
                            val intent = Intent(this@ServicesHomeActivity, HomeActivity::class.java)
                            // Clears any saved address before opening the passenger flow.
                            PrefsUtil.saveAddressInfo(this@ServicesHomeActivity, null)
                            startActivity(intent)
                        }
                        ServicesAdapter.selectedService?.tripTypeId == Constant.TripType.Services.value -> {
                            val intent = Intent(this@ServicesHomeActivity, BookServiceActivity::class.java)
                            // The selected service travels to BookServiceActivity inside the
                            // intent.
                            startActivity(BookServiceActivity.addServiceTypeInIntent(intent, ServicesAdapter.selectedService))
                        }
                    }
                } else {
                    CommonUtil.showToast(this@ServicesHomeActivity, getString(R.string.select_service), false)
                }
            }
        })

        findViewById<FontTextView>(R.id.drawerIcon).setOnClickListener(object : ClickListener("", getScreenName(), TapStreamEnums.Select_Services_Screen.Side_Menu_Button_Tap.name) {
            override fun onClickCallback(view: View?) {
                // Toggles the drawer from the start edge.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) closeDrawer()
                else openDrawer()
            }
        })

        // The grid is still set up with an empty or null list; only this toast tells the user.
        if (central == null) {
            Toast.makeText(this@ServicesHomeActivity, getString(R.string.sorry_we_don_t_operate_here), Toast.LENGTH_LONG).show()
        }

        // Reads the config from preferences again 1000 ms later rather than using the field, then
        // checks for a forced update.
        Handler().postDelayed({
            val config = PrefsUtil.getConfig(this@ServicesHomeActivity)
            if (config != null) {
                CommonUtil.forceUpdate(this@ServicesHomeActivity, config.forceUpdates)
            }
        }, 1000)
    }

    /**
     * One-shot listener: the first fix refreshes central and then stops its updates.
     */
    inner class MyLocationListener : LocationListener {
        /**
         * Updates only the central field; the grid keeps its old service list until initialize
         * runs again.
         */
        override fun onLocationChanged(location: Location) {
            central = CommonUtil.saveCentrals(this@ServicesHomeActivity, location)

            if (locationManager != null)
                // Unregisters itself after the first fix, making the listener one-shot.
                locationManager!!.removeUpdates(this)
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    // MARK: Override Methods
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled; any other result code is ignored.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Request code 1 schedules initialize after 500 ms; any other code with RESULT_OK
            // shows the permission dialog instead.
            if (requestCode == 1) {
                Handler().postDelayed({
                    initialize()
                }, 500)
            } else {
                InfoDialog().showDialog(this, "Please grant location permission")
            }
        }
    }

    override fun onBackPressed() {
        // Back exits the app through DeviceUtils instead of returning to a previous screen.
        DeviceUtils.ExitApp(this)
    }

    // MARK: Companions
    companion object {

        /**
         * Static, so they outlive any one activity instance; initialize replaces the listener on
         * each run.
         */
        var locationListener: LocationListener? = null
        var locationManager: LocationManager? = null

        /**
         * Returns the last known fix from GPS, or from the network when GPS gives none, and stores
         * it in HomeActivity.mLastLocation. Each provider it queries also gets 5000 ms / 10 m
         * updates through locationListener, so the listener must already be set. With neither
         * provider enabled it shows the enable-GPS dialog and stores null.
         */
        fun getCurrentLocation(context: Activity): Location? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (locationManager == null){
                        CommonUtil.showDialogToEnableGps(context, context.getString(R.string.enable_gps_message))
                        return null
                    }
                    val isGPSEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    val isNetworkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

                    var location: Location? = null
                    if (isGPSEnabled || isNetworkEnabled) {
                        // GPS is tried first; the network provider is queried only when GPS has no
                        // cached fix. For example, if GPS is enabled with no cached fix and the
                        // network provider is enabled, both providers get update requests and the
                        // network's cached fix is returned.
                        if (isGPSEnabled) {
                            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, (5 * 1000).toLong(), 10f, locationListener!!)
                            location = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                        }
                        if (isNetworkEnabled && location == null) {
                            locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (5 * 1000).toLong(), 10f, locationListener!!)
                            location = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        }
                    } else {
                        CommonUtil.showDialogToEnableGps(context, context.getString(R.string.enable_gps_message))
                    }
                    // Overwrites any earlier shared fix, including with null.
                    HomeActivity.mLastLocation = location

                } else {
                    // After the request, this returns whatever HomeActivity.mLastLocation already
                    // holds. A re-read runs 3000 ms later if permission has been granted by then.
                    ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
                    // Re-reads the fix 3000 ms later if permission has been granted by then.
                    Handler().postDelayed({
                        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            HomeActivity.mLastLocation = getCurrentLocation(context)
                    }, 3000)
                }
            } else {
                // Below API 23 permission is granted at install, so the same lookup runs without a
                // runtime check.
                locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (locationManager == null){
                    CommonUtil.showDialogToEnableGps(context, context.getString(R.string.enable_gps_message))
                    return null
                }
                val isGPSEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                val isNetworkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

                var location: Location? = null
                if (isGPSEnabled || isNetworkEnabled) {
                    if (isGPSEnabled) {
                        locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, (5 * 1000).toLong(), 10f, locationListener!!)
                        location = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    }
                    if (isNetworkEnabled && location == null) {
                        locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (5 * 1000).toLong(), 10f, locationListener!!)
                        location = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    }
                } else {
                    CommonUtil.showDialogToEnableGps(context, context.getString(R.string.enable_gps_message))
                }
                HomeActivity.mLastLocation = location
            }

            // On the permission-request path this returns whatever fix was stored before.
            return HomeActivity.mLastLocation
        }
    }

    fun getWalletAmountApi() {
        // Runs only when a customer is stored, so the 0 fallback id below never applies.
        if (PrefsUtil.getCustomerObject(this) != null) {
            WalletManager.getWalletAmount(this@ServicesHomeActivity, if (PrefsUtil.getCustomerObject(this@ServicesHomeActivity) == null)
                0 else PrefsUtil.getCustomerObject(this@ServicesHomeActivity).id,
                    object : IRestResponse() {
                        override fun onSuccess(statusCode: Int, header: Array<Header?>?, response: String?) {
                            // Tokens are refreshed from the response headers on both success and
                            // failure.
                            CommonUtil.updateTokenFromHeader(this@ServicesHomeActivity, header, statusCode)
                            if (response != null && response != "") {
                                try {
                                    val json = JSONObject(response)
                                    // Expects IsSuccess as a boolean and Data as a number; a
                                    // missing or mistyped key throws JSONException, which is
                                    // printed and leaves the stored wallet value unchanged.
                                    val success = json.getBoolean("IsSuccess")
                                    if (success) {
                                        val data = json.getDouble("Data")
                                        // The amount is stored as text, so a Data value of 12.5 is
                                        // saved as "12.5".
                                        PrefsUtil.saveWalletValue(this@ServicesHomeActivity, data.toString() ?: "0")
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        override fun onFailure(statusCode: Int, headers: Array<Header?>?, response: String?, e: Throwable?) {
                            CommonUtil.updateTokenFromHeader(this@ServicesHomeActivity, headers, statusCode)
                        }
                    })
        }
    }
    /**
     * This screen supplies no toolbar from the parent activity.
     */
    override fun providesActivityToolbar() = false

    override fun onStart() {
        super.onStart()
        // Starts the SignalR service each time the activity becomes visible.
        ServiceUtil.startSignalRService(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops location updates for the shared listener when this activity is destroyed.
        locationListener?.let { locationManager?.removeUpdates(it) }
    }

}
