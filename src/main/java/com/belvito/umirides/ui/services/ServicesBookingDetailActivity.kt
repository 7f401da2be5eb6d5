/*
 * Shows one service booking passed in the launching intent: a status label, cancel-button
 * visibility, address, price, service type and time, plus a static map with a pickup marker and an
 * optional destination marker. onCreate runs initView, initExtras, setupToolbar and clickListener
 * in order. initExtras fills bookingDetails and orderId, which the toolbar title, the map drawing
 * and the cancel flow read later. The map is set up asynchronously, with getMapAsync leading to
 * onMapReady and then drawMap. Cancelling first fetches the order's current status from the server
 * and sends the cancel request only if that status is still cancellable.
 */
package com.belvito.umirides.ui.services

import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.appdatabase.AppDataBase
import com.belvito.umirides.base_class.BaseActivity
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.manager.BookingManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.BookingDetails
import com.belvito.umirides.model.OrderStatus
import com.belvito.umirides.util.CommonUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.JsonElement
import cz.msebera.android.httpclient.Header
import java.text.SimpleDateFormat
import java.util.HashMap

class ServicesBookingDetailActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Booking read from the "SingleBooking" intent extra; null until initExtras runs, so every
     * reader uses safe calls.
     */
    internal var bookingDetails: BookingDetails? = null
    internal var robotoBold: Typeface? = null
    internal var robotoMedium: Typeface? = null
    internal var robotoRegular: Typeface? = null
    /**
     * Assigned in onMapReady, so it stays null until the map callback arrives.
     */
    var map: GoogleMap? = null
    /**
     * Copied from the booking in initExtras and read when the cancel button is tapped; 0 until
     * then.
     */
    var orderId: Int = 0

    /**
     * setupToolbar must follow initExtras because it builds the title from bookingDetails; called
     * earlier, it would always fall back to the default title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services_booking_details)
        initView()
        initExtras()
        setupToolbar()
        clickListener()
    }

    fun initView() {
        robotoBold = Typeface.createFromAsset(assets, "fonts/Roboto-Bold.ttf")
        robotoMedium = Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf")
        robotoRegular = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf")
        // The map callback is asynchronous, and drawMap reads bookingDetails, which initExtras
        // assigns after this method returns.
        CommonUtil.setStatusBarColor(this)
        (fragmentManager.findFragmentById(R.id.mapFragment) as MapFragment).getMapAsync(this)
    }

    private fun initExtras() {
        if (intent != null) {


            // A missing extra yields null here, because the cast is to a nullable type.
            bookingDetails = intent.getSerializableExtra("SingleBooking") as BookingDetails?
            Log.e("Order Detail", Gson().toJson(bookingDetails))
            CommonUtil.getBookingStatus(this@ServicesBookingDetailActivity, bookingDetails?.getITFStatus())
            val itfStatus = bookingDetails?.getITFStatus()
            // The non-null assertion means this screen expects the extra to carry a booking with
            // an id.
            orderId = bookingDetails?.getBookingId()!!


            val statusTv = findViewById<TextView>(R.id.stausValue1)
            statusTv.visibility = TextView.VISIBLE

            val descTv = findViewById<TextView>(R.id.descValue)
            descTv.text = bookingDetails?.getComments() ?: "----"

            // Statuses are compared ignoring case. Cancelled and rejected orders share one label,
            // and completed orders get their own; these three hide the cancel button. Confirmed
            // and pending orders show it. A null or unlisted status matches no branch, which
            // leaves the label text and button visibility as the layout defines them.
            if (itfStatus.equals(CommonUtil.Status.Order_Cancellation_Accepted.toString(), ignoreCase = true) || itfStatus.equals(CommonUtil.Status.Order_Reject.toString(), ignoreCase = true)) {
                findViewById<TextView>(R.id.stausValue1).setTextColor(ContextCompat.getColor(this@ServicesBookingDetailActivity, R.color.status_cancelled))
                findViewById<TextView>(R.id.stausValue1).text = getString(R.string.order_cancelled_txt)
                val btnCancel = findViewById<Button>(R.id.buttonCancelBooking)
                btnCancel.visibility = Button.GONE
            } else if (itfStatus.equals(CommonUtil.Status.Order_Completed.toString(), ignoreCase = true)) {
                findViewById<TextView>(R.id.stausValue1).setTextColor(ContextCompat.getColor(this@ServicesBookingDetailActivity, R.color.status_complete))
                findViewById<TextView>(R.id.stausValue1).text = getString(R.string.order_completed_txt)
                val btnCancel = findViewById<Button>(R.id.buttonCancelBooking)
                btnCancel.visibility = Button.GONE
            } else if (itfStatus.equals(CommonUtil.Status.Order_Confirmed.toString(), ignoreCase = true)) {
                findViewById<TextView>(R.id.stausValue1).setTextColor(ContextCompat.getColor(this@ServicesBookingDetailActivity, R.color.status_confirmed))
                findViewById<TextView>(R.id.stausValue1).text = getString(R.string.text_confirm)
                val btnCancel = findViewById<Button>(R.id.buttonCancelBooking)
                btnCancel.visibility = Button.VISIBLE
            } else if (itfStatus.equals(CommonUtil.Status.Pending.toString(), ignoreCase = true)) {
                findViewById<TextView>(R.id.stausValue1).setTextColor(ContextCompat.getColor(this@ServicesBookingDetailActivity, R.color.status_pending))
                findViewById<TextView>(R.id.stausValue1).text = getString(R.string.pending)
                val btnCancel = findViewById<Button>(R.id.buttonCancelBooking)
                btnCancel.visibility = Button.VISIBLE
            }
            val mAddressTv = findViewById<TextView>(R.id.fromAddress)
            mAddressTv.text = bookingDetails?.getFormattedAddress() ?: "----"

            val txtPrice = findViewById<TextView>(R.id.priceValue)
            // The price is converted to Int before display; a missing price shows "----".
            txtPrice.text = bookingDetails?.getFixedPrice()?.toInt()?.toString()
                    ?: "----"

            val txtServiceType = findViewById<TextView>(R.id.serviceTypeValue)
            txtServiceType.text = bookingDetails?.getServiceName()
                    ?: "----"

            val txtTime = findViewById<TextView>(R.id.timeValue)
            // "----" is shown whenever parseDateTime returns null, including for a booking without
            // a date.
            txtTime.text = CommonUtil.parseDateTime(bookingDetails?.getDateTime() ?: null)
                    ?: "----"

            val pmethodvalue = findViewById<TextView>(R.id.pMethodValue)
            // The payment method row and its label are always hidden on this screen.
            pmethodvalue.visibility = TextView.GONE
            val pmethodtxt = findViewById<TextView>(R.id.pMethodText)
            pmethodtxt.visibility = TextView.GONE

        } else {
            finish()
        }
    }

    private fun clickListener() {
        findViewById<Button>(R.id.buttonCancelBooking).setOnClickListener(object : ClickListener("", getScreenName(), TapStreamEnums.Trip_Details_Screen.Cancel_Booking_Button_Tapped.name) {
            override fun onClickCallback(v: View?) {
                // With no network, only an info dialog is shown and no request is made.
                if (CommonUtil.isNetworkAvailable(this@ServicesBookingDetailActivity))
                    cancelBooking(orderId)
                else CommonUtil.showInfoDialog(this@ServicesBookingDetailActivity, getString(R.string.info_txt), getString(R.string.internet_not_available))
            }
        })
    }

    /**
     * Cancellation runs in two steps: getOrderStatus fetches the current server-side status, and
     * cancelOrder is sent only from inside its success callback.
     */
    private fun cancelBooking(bookingId: Int) {
        BookingManager.getOrderStatus(this@ServicesBookingDetailActivity, "Orders", bookingId, object : IRestResponse() {

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                // The token is refreshed from the response headers on every callback, on success
                // and on failure alike.
                CommonUtil.updateTokenFromHeader(this@ServicesBookingDetailActivity, headers, statusCode)
                try {
                    Log.e("response on resume", response ?: "")
                    val gson = Gson()
                    // A null, malformed or non-object response throws here, and the catch below
                    // only logs it, so the user sees no message.
                    val element = gson.fromJson(response, JsonElement::class.java)
                    val jsonObject = element.asJsonObject
                    val orderStatus = CommonUtil.getObjectFromJson(gson, jsonObject, OrderStatus::class.java)
                    val status = orderStatus.itfStatus
                    Log.e("Status", status)

                    // Enum names are matched exactly, but "order" is matched ignoring case. Any
                    // other status, such as a completed order, skips the cancel request and shows
                    // the user nothing.
                    if (status == CommonUtil.Status.Not_Sent.toString() || status == CommonUtil.Status.Order_Confirmed.toString() || status == CommonUtil.Status.Pending.toString() || status.equals("order", ignoreCase = true)) {
                        // The cancel request is sent with an empty body map.
                        BookingManager.cancelOrder(this@ServicesBookingDetailActivity, "Orders", bookingId, HashMap<String, Any>(), object : IRestResponse() {
                            override fun onStart() {
                                // A progress indicator appears only for the cancel request, not
                                // for the preceding status fetch.
                                CommonUtil.showProgress(this@ServicesBookingDetailActivity)
                            }

                            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                                CommonUtil.updateTokenFromHeader(this@ServicesBookingDetailActivity, headers, statusCode)
                                // Only a 409 reply produces a dialog, telling the user the
                                // cancellation was rejected. Other failures are just logged. The
                                // progress indicator is hidden in every failure case.
                                if (statusCode == 409)
                                    CommonUtil.showInfoDialog(this@ServicesBookingDetailActivity, getString(R.string.info_txt), getString(R.string.order_cancellation_rejected))

                                CommonUtil.hideProgress()
                                if (throwable != null)
                                    CommonUtil.logError("Failure: MyBookingDetailActivity Line 312", "Status Code:$statusCode Message:" + throwable.message)
                                else
                                    CommonUtil.logError("Failure: MyBookingDetailActivity Line 314", "Status Code:$statusCode Message:CancelOrder Error")

                            }

                            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?) {
                                CommonUtil.updateTokenFromHeader(this@ServicesBookingDetailActivity, headers, statusCode)
                                CommonUtil.hideProgress()
                                CommonUtil.showCustomDialog(this@ServicesBookingDetailActivity, "", getString(R.string.order_cancellation_accepted))
                                // On success the order's row is deleted from the local database.
                                // The status label and cancel button on this screen are left as
                                // they were.
                                AppDataBase.getAppDataBase(applicationContext).orderStatusDao().deleteOrderById(bookingId)
                            }
                        })
                    }
                } catch (e: Exception) {
                    CommonUtil.logError("Exception: HomeActivity Line 324", e.toString(), e)

                }

            }

            // A failed status fetch is only logged, with no progress indicator to hide and no
            // dialog for the user.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                CommonUtil.updateTokenFromHeader(this@ServicesBookingDetailActivity, headers, statusCode)
                if (throwable != null)
                    CommonUtil.logError("Failure: MyBookingDetailActivity Line 327", "Status Code:$statusCode Message:" + throwable.message)
                else
                    CommonUtil.logError("Failure: MyBookingDetailActivity Line 331", "Status Code:$statusCode Message:getOrderStatus Error")

            }
        })
    }

    fun showHideFareViews(hideIt: Boolean) {

    }

    /**
     * All gestures and on-map controls are turned off, so the map works as a fixed preview of the
     * route.
     */
    override fun onMapReady(googleMap: GoogleMap?) {

        map = googleMap
        map?.mapType = GoogleMap.MAP_TYPE_NORMAL
        map?.setIndoorEnabled(true)
        map?.uiSettings?.isMyLocationButtonEnabled = false
        map?.uiSettings?.isMapToolbarEnabled = false
        map?.uiSettings?.isZoomControlsEnabled = false
        map?.uiSettings?.setAllGesturesEnabled(false)

        drawMap()
    }

    private fun drawMap() {
        // The pickup marker falls back to latitude and longitude 0.0 when the booking or its
        // coordinates are missing.
        if (map != null) {
            map!!.addMarker(MarkerOptions().position(LatLng(bookingDetails?.getLatitude()
                    ?: 0.0, bookingDetails?.getLongitude()
                    ?: 0.0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address_route)))
        }

        // A destination marker is drawn only when both destination coordinates are non-null.
        if (bookingDetails?.getDestinationLatitude() != null && bookingDetails?.getDestinationLongitude() != null) {
            if (map != null) {
                map!!.addMarker(MarkerOptions().position(LatLng(bookingDetails?.getDestinationLatitude()
                        ?: 0.0, bookingDetails?.getDestinationLongitude()
                        ?: 0.0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.to_address_route)))
            }
        }

        // The bounds always hold the pickup point and add the destination under the same condition
        // as its marker, so the camera frames whatever was drawn.
        val builder = LatLngBounds.Builder()
        builder.include(LatLng(bookingDetails?.getLatitude() ?: 0.0, bookingDetails?.getLongitude() ?: 0.0))
        if (bookingDetails?.getDestinationLatitude() != null && bookingDetails?.getDestinationLongitude() != null) {
            builder.include(LatLng(bookingDetails?.getDestinationLatitude()
                    ?: 0.0, bookingDetails?.getDestinationLongitude() ?: 0.0))
        }
        // The second argument, 150, is the padding in pixels kept between the bounds and the map
        // edges.
        val cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 150)

        // The move waits for the map-loaded callback, because a bounds-based camera update needs
        // the map view to have been laid out first.
        map?.setOnMapLoadedCallback {
            map?.moveCamera(cu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow records a back-tap event and closes the screen; other items go to the
        // default handling.
        if (id == android.R.id.home) {
            ClickListener.recordEvent("", getScreenName(), TapStreamEnums.Trip_Details_Screen.Back_Button_Tapped.name)
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true without inflating anything gives the action bar an empty menu.
        return true
    }

    private fun setupToolbar() {
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.back_white)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.orange_color)))
        val customNav = layoutInflater.inflate(R.layout.actionbar_title, null)
        // The title source is chosen in this order: the booking date-time, then the pickup time,
        // then the destination scheduled time, then the default "booking detail" string.
        val started = bookingDetails?.getDateTime() ?: bookingDetails?.getPickupTime()
        val title = started
                ?: bookingDetails?.getDestinationScheduledTime() ?: getString(R.string.my_booking_detail_txt)
        // Only a real timestamp is parsed. Text matching the pattern yyyy-MM-dd'T'HH:mm:ss is
        // shown as dd.MM.yyyy HH:mm, and a parse failure falls back to the default title.
        if (title != getString(R.string.my_booking_detail_txt)) {

            try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                val date = inputFormat.parse(title)
                val outputFormat = SimpleDateFormat("dd.MM.yyyy HH:mm ")
                customNav.findViewById<TextView>(R.id.tv_title).text = outputFormat.format(date)
            } catch (ex: Exception) {
                customNav.findViewById<TextView>(R.id.tv_title).text = getString(R.string.my_booking_detail_txt)
            }

        } else {
            customNav.findViewById<TextView>(R.id.tv_title).text = getString(R.string.my_booking_detail_txt)
        }

        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.customView = customNav!!
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Returns the simple name of the nested Trip_Details_Screen class, which is also the screen
     * name attached to the tap events recorded in this activity.
     */
    override fun getScreenName(): String {
        return TapStreamEnums.Trip_Details_Screen::class.java.simpleName
    }
}
