/*
 * Shows a single booking passed in through the intent and lets the rider cancel it or report a
 * problem. onCreate runs a fixed sequence: load fonts and request the map, read the booking and
 * fill the views, build the toolbar title, then attach the button listeners. The map arrives
 * through onMapReady, which calls drawMap to place pickup and destination markers from the same
 * bookingDetails that initExtras stored. Cancelling is two chained requests: first the order
 * status is read from the server, and only if it is still cancellable is the cancel request sent.
 */
package com.belvito.umirides.ui.booking

import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.adapter.PaymentDetailAdapter
import com.belvito.umirides.appdatabase.AppDataBase
import com.belvito.umirides.base_class.BaseActivity
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.fragment.BottomSheetFragment
import com.belvito.umirides.manager.BookingManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.BookingDetails
import com.belvito.umirides.model.OrderStatus
import com.belvito.umirides.model.PaymentDetail
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.DeviceUtils
import com.google.android.gms.maps.CameraUpdate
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

/**
 * Doubles as the map callback, so onMapReady on this activity receives the map requested in
 * initView.
 */
class MyBookingDetailsActivity : BaseActivity(), OnMapReadyCallback {
    /**
     * Filled once in initExtras from the "SingleBooking" extra; drawMap and setupToolbar read it
     * afterwards, so both depend on initExtras having run first.
     */
    internal var bookingDetails: BookingDetails? = null
    /**
     * Copied from bookingDetails.bookingId in initExtras; the cancel button sends this value to
     * both server calls.
     */
    var orderId: Int = 0
    var map: GoogleMap? = null
    /**
     * Created with the activity so initExtras can give it the order id before the report button
     * ever shows it.
     */
    val bottomSheetDialogFragment = BottomSheetFragment()
    /**
     * Returns the simple class name of Trip_Details_Screen, which the button listeners and the
     * back-press event receive as their screen name.
     */
    override fun getScreenName(): String {
        return TapStreamEnums.Trip_Details_Screen::class.java.simpleName
    }
    /**
     * Loaded from the app's assets in initView.
     */
    internal var robotoBold: Typeface?=null
    internal var robotoMedium:Typeface?=null
    internal var robotoRegular:Typeface?=null
    /**
     * The order of these calls matters: setupToolbar builds its title from bookingDetails, so it
     * must follow initExtras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_booking_details)

        initView()
        initExtras()
        setupToolbar()
        clickListener()
    }

    fun initView() {
        robotoBold = Typeface.createFromAsset(assets, "fonts/Roboto-Bold.ttf")
        robotoMedium = Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf")
        robotoRegular = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf")
        CommonUtil.setStatusBarColor(this)
        // The map is requested here, before initExtras; onMapReady later calls drawMap, which
        // reads bookingDetails.
        val mapFragment = fragmentManager.findFragmentById(R.id.mapFragment) as MapFragment
        mapFragment.getMapAsync(this)

    }

    private fun initExtras() {
        if (intent != null) {
            bookingDetails =
                intent?.getSerializableExtra("SingleBooking") as BookingDetails?
            Log.e("Order Detail", Gson().toJson(bookingDetails))
            var status:String?=null
            status = bookingDetails?.itfStatus
            orderId = bookingDetails?.bookingId!!
            bottomSheetDialogFragment.setOrderId(orderId)
            // An advance booking with a fixed price shows its quoted price, and every other
            // booking shows deliveryAmountInclVat. For example, advanceBooking true and
            // isFixedPrice true with price 500 gives 500; otherwise a null delivery amount gives
            // 0.
            var fare:Int=   if (bookingDetails?.advanceBooking == true && bookingDetails?.isFixedPrice ==true){
                bookingDetails?.price?.toInt()?:0
            }else{
                bookingDetails?.deliveryAmountInclVat?.toInt()?:0
            }
            // A fare of 0, whether real or from a missing value, is shown as "---" rather than
            // "0".
            findViewById<TextView>(R.id.fareValue)?.text = if (fare==0) "---" else fare.toString()
            // Falls back to "PKR" when DeviceUtils returns no currency.
            findViewById<TextView>(R.id.fareCurrency)?.text =DeviceUtils.getCurrency(this)?:"PKR"
            findViewById<TextView>(R.id.bookingIdValue)?.text = bookingDetails?.bookingId?.toString() ?:"----"
            // If outstanding amount is greater than zero then show outstanding amount on payment list
            val outstandingAmount = bookingDetails?.outStandingAmount?:0.0
            // The outstanding row is appended to the booking's own receiptDetails list before the
            // adapter is built, so it appears last. For example, 2 receipts and an outstanding
            // amount of 120.0 give 3 rows. If receiptDetails is null, nothing is added.
            if (outstandingAmount>0){
                var outstanding = PaymentDetail()
                outstanding.fareAmount = bookingDetails?.outStandingAmount
                outstanding.paymentTypeName = "Outstanding"
                bookingDetails?.receiptDetails?.add(outstanding)
            }
            val length = bookingDetails?.receiptDetails?.size?:0
            // With no receipt rows, the list is left without an adapter or layout manager.
            if (length > 0) {
                findViewById<RecyclerView>(R.id.paymentList)?.layoutManager = LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.paymentList)?.adapter = PaymentDetailAdapter(this, bookingDetails?.receiptDetails)

            }
            findViewById<TextView>(R.id.fromAddress)?.text = bookingDetails?.formattedAddress?:"----"
            // Shows the destination address only when it is non-null and non-empty; both null and
            // "" show "N/A".
            findViewById<TextView>(R.id.toAddress)?.text  =  if (bookingDetails?.destinationFormattedAddress!=null) if(bookingDetails?.destinationFormattedAddress!="") bookingDetails?.destinationFormattedAddress?:null else "N/A" else "N/A"
            findViewById<TextView>(R.id.driverName)?.text  = bookingDetails?.driverName?:"-----"
            findViewById<TextView>(R.id.vehReg)?.text = bookingDetails?.vehicleRegistrationNumber?:"####"
            findViewById<RatingBar>(R.id.driverRating)?.rating = bookingDetails?.driverRating?.toFloat()?:0.0f

            // Show cancel button only while itfStatus is Not Sent, Pending or Order Confirmed
            if(status == CommonUtil.Status.Not_Sent.toString() || status.equals(CommonUtil.Status.Pending.toString(),true) || status == CommonUtil.Status.Order_Confirmed.toString()){
                findViewById<TextView>(R.id.buttonCancelBooking)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.buttonReportProblem)?.visibility = View.GONE
                // For Order_Confirmed the driver block is hidden. For Not_Sent and Pending it
                // stays visible alongside the cancel button.
                if (status==CommonUtil.Status.Order_Confirmed.toString()){
                    findViewById<RelativeLayout>(R.id.layoutDriverInfo)?.visibility = View.GONE
                }else{
                    findViewById<RelativeLayout>(R.id.layoutDriverInfo)?.visibility = View.VISIBLE
                }
            }else{
                findViewById<TextView>(R.id.buttonCancelBooking)?.visibility = View.GONE
                findViewById<TextView>(R.id.buttonReportProblem)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layoutDriverInfo)?.visibility = View.VISIBLE
            }
        } else {
            finish()
        }

    }

    private fun clickListener() {
        findViewById<TextView>(R.id.buttonCancelBooking)!!.setOnClickListener(object: ClickListener("",screenName,
                TapStreamEnums.Trip_Details_Screen.Cancel_Booking_Button_Tapped.name){
            override fun onClickCallback(v: View?) {
                // Offline taps show an info dialog and send no request.
                if (CommonUtil.isNetworkAvailable(this@MyBookingDetailsActivity)) {
                    cancelBooking(orderId)
                } else {
                    CommonUtil.showInfoDialog(
                        this@MyBookingDetailsActivity,
                        getString(R.string.info_txt),
                        getString(R.string.internet_not_available)
                    )
                }
            }

        })
        findViewById<TextView>(R.id.buttonReportProblem)!!.setOnClickListener(object:ClickListener("",screenName,
                TapStreamEnums.Trip_Details_Screen.Report_Problem_Button_Tapped.name){
            override fun onClickCallback(v: View?) {
                // The sheet already holds orderId, set in initExtras.
                bottomSheetDialogFragment.show(
                    supportFragmentManager,
                    "Bottom Sheet Dialog Fragment"
                )
            }
        })
    }




    /**
     * Re-reads the status from the server instead of trusting itfStatus from the intent, since the
     * intent copy may be stale. No progress indicator is shown during this first call; it appears
     * only when the cancel request starts.
     */
    private fun cancelBooking(orderId: Int) {

        BookingManager.getOrderStatus(this@MyBookingDetailsActivity, "Orders", orderId,object:IRestResponse(){
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?) {
                // The token is refreshed from the headers in both the success and failure handlers
                // of each request.
                CommonUtil.updateTokenFromHeader(this@MyBookingDetailsActivity, headers, statusCode)
                try {
                    Log.e("response on resume", response ?: "")
                    val gson = Gson()
                    val jelement = gson.fromJson(response, JsonElement::class.java)
                    val orderStatus = CommonUtil.getObjectFromJson(
                            gson,
                            jelement.asJsonObject,
                            OrderStatus::class.java
                    )
                    var status =orderStatus.itfStatus
                    Log.e("Status",status)
                    // Cancel only while the order is not sent, only confirmed or still an order
                    if (status==CommonUtil.Status.Not_Sent.toString()||status==CommonUtil.Status.Order_Confirmed.toString()||status.equals("order",true)){

                        // An empty body map is sent; the order id alone identifies what to cancel.
                        BookingManager.cancelOrder(this@MyBookingDetailsActivity, "Orders", orderId, HashMap<String, Any>(), object : IRestResponse() {
                            override fun onStart() {
                                CommonUtil.showProgress(this@MyBookingDetailsActivity)
                            }

                            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                                CommonUtil.updateTokenFromHeader(this@MyBookingDetailsActivity, headers, statusCode)
                                CommonUtil.hideProgress()
                                CommonUtil.showCustomDialog(
                                    this@MyBookingDetailsActivity,
                                    "",
                                    getString(R.string.order_cancellation_accepted)
                                )

                                // After the server accepts, the order's row is removed from the
                                // local database by id, so the local order store no longer holds
                                // it.
                                val db: AppDataBase = AppDataBase.getAppDataBase(
                                    applicationContext
                                )
                                db.orderStatusDao().deleteOrderById(orderId)
                            }

                            override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {
                                CommonUtil.updateTokenFromHeader(this@MyBookingDetailsActivity, headers, statusCode)
                                // Only 409 gets a user-facing dialog; other failure codes are
                                // logged without telling the user. The progress spinner is hidden
                                // in both cases.
                                if (statusCode == 409) {
                                    CommonUtil.showInfoDialog(
                                        this@MyBookingDetailsActivity,
                                        getString(R.string.info_txt),
                                        getString(R.string.order_cancellation_rejected)
                                    )
                                }
                                CommonUtil.hideProgress()
                                if (throwable != null){
                                    CommonUtil.logError("Failure: MyBookingDetailActivity Line 312", "Status Code:" + statusCode + " Message:" + throwable!!.message)
                                }
                                else{

                                    CommonUtil.logError("Failure: MyBookingDetailActivity Line 314", "Status Code:" + statusCode + " Message:" + "CancelOrder Error" )
                                }
                            }
                        })

                    }
                } catch (e: Exception) {
                   CommonUtil.logError("Exception: HomeActivity Line 324", e.toString(),e)
                }
            }

            // A failed status lookup is only logged; the user gets no dialog and the cancel
            // request is never sent.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {
                CommonUtil.updateTokenFromHeader(this@MyBookingDetailsActivity, headers, statusCode)
                if (throwable != null){
                    CommonUtil.logError("Failure: MyBookingDetailActivity Line 327", "Status Code:" + statusCode + " Message:" + throwable!!.message)
                }
                else{

                    CommonUtil.logError("Failure: MyBookingDetailActivity Line 331", "Status Code:" + statusCode + " Message:" + "getOrderStatus Error" )
                }
            }

        })
    }


    /**
     * All gestures are disabled but zoom controls stay on, so the map is fixed in place and can
     * only be zoomed with the buttons.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        map =googleMap
        map?.mapType = GoogleMap.MAP_TYPE_NORMAL
        map?.isIndoorEnabled = true
        map?.uiSettings?.isMyLocationButtonEnabled =true
        map?.uiSettings?.isMapToolbarEnabled = false
        map?.uiSettings?.isZoomControlsEnabled =true
        map?.uiSettings?.setAllGesturesEnabled(false)
        drawMap()
    }

    /**
     * Each end of the trip gets a marker and joins the bounds only when both its latitude and
     * longitude are non-null. The zero fallbacks inside those blocks are never reached.
     */
    private fun drawMap() {
        val cu: CameraUpdate

        val builder = LatLngBounds.Builder()

        if (bookingDetails?.latitude!=null && bookingDetails?.longitude!=null){
            map?.addMarker(
                MarkerOptions().position(
                    LatLng(
                        bookingDetails?.latitude ?: 0.0,
                        bookingDetails?.longitude ?: 0.0
                    )
                ).icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address_route))
            )

            builder.include(
                LatLng(
                    bookingDetails?.latitude ?: 0.0,
                    bookingDetails?.longitude ?: 0.0
                )
            )
        }
        if (bookingDetails?.destinationLatitude!=null && bookingDetails?.destinationLongitude!=null) {
            map?.addMarker(
                MarkerOptions().position(
                    LatLng(
                        bookingDetails?.destinationLatitude ?: 0.0,
                        bookingDetails?.destinationLongitude ?: 0.0
                    )
                ).icon(BitmapDescriptorFactory.fromResource(R.drawable.to_address_route))
            )


            builder.include(
                LatLng(
                    bookingDetails?.destinationLatitude ?: 0.0,
                    bookingDetails?.destinationLongitude ?: 0.0
                )
            )        }
        // LatLngBounds.Builder.build() needs at least one included point and throws otherwise, so
        // a booking with neither coordinate pair leaves the camera where it is.
        if ((bookingDetails?.latitude == null || bookingDetails?.longitude == null) &&
            (bookingDetails?.destinationLatitude == null || bookingDetails?.destinationLongitude == null)) return
        val bounds = builder.build()

        // The 150-pixel padding keeps both markers away from the map's edges.
        cu = CameraUpdateFactory.newLatLngBounds(bounds, 150)

        // newLatLngBounds without explicit dimensions needs the map view to be laid out, so the
        // camera move is deferred until the map has loaded.
        map?.setOnMapLoadedCallback(object: GoogleMap.OnMapLoadedCallback{
            override fun onMapLoaded() {
                map?.moveCamera(cu)
            }

        })

    }

    private fun setupToolbar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_white)
        }
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        this,
                        R.color.orange_color
                    )
                )
            )
        }
        val layoutInflater = getLayoutInflater()
        val cv = layoutInflater.inflate(R.layout.actionbar_title, null)
        // The title uses the first non-null of dateTime, pickupTime and destinationScheduledTime.
        // If all three are null, it falls back to the generic booking-detail string.
        val dateTime:String = bookingDetails?.dateTime ?: bookingDetails?.pickupTime?: bookingDetails?.destinationScheduledTime ?: getString(R.string.my_booking_detail_txt)
        // A time value that happens to equal the fallback string takes this branch as well.
        if (dateTime == getString(R.string.my_booking_detail_txt)) {
            cv?.findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.my_booking_detail_txt)
        } else {
            try {
                // The input must match the pattern year-month-day, a literal T, then hours,
                // minutes and seconds. It is re-rendered as day.month.year hours:minutes with
                // seconds dropped. A parse failure falls back to the generic title.
                val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                val parsedDate = dateParser.parse(dateTime)
                val dateFormatter = SimpleDateFormat("dd.MM.yyyy HH:mm ")
                val formattedDate = dateFormatter.format(parsedDate)
                cv?.findViewById<TextView>(R.id.tv_title)?.text = formattedDate
            } catch (e: Exception) {
                cv?.findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.my_booking_detail_txt)
            }
        }
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true)
        }
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
        }
        if (actionBar != null) {
            // The inflated title view replaces the default title, which is turned off just above.
            actionBar.setCustomView(cv)
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating any items, so the bar shows only the custom title and the
        // up arrow.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow records the back-tap event before finishing. Other items go to the base
            // class.
            android.R.id.home -> {
                ClickListener.recordEvent("", screenName,
                    TapStreamEnums.Trip_Details_Screen.Back_Button_Tapped.name)

                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
