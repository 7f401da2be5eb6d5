/*
 * Shows the stored customer's bookings as a paged list with pull-to-refresh. onCreate loads page 0
 * through getBookingData, which replaces the list and adapter on success. Scrolling to the bottom
 * calls getNewDataOnScroll with the next page number, which appends to that same list. The page
 * and loading fields, shared by the scroll listener and both loaders, decide whether another page
 * may be requested. Swipe-to-refresh and OrderStatusUpdated events both go through refreshData,
 * which resets that paging state before reloading page 0.
 */
package com.belvito.umirides.ui.booking

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.adapter.MyBookingDetailsAdapter
import com.belvito.umirides.base_class.BaseActivity
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.manager.BaseManager
import com.belvito.umirides.manager.BookingManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.BookingDetails
import com.belvito.umirides.model.Customer
import com.belvito.umirides.model.eventbusmodels.OrderStatusUpdated
import com.belvito.umirides.ui.services.ServicesBookingDetailActivity
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.PrefsUtil
import com.google.gson.Gson
import com.google.gson.JsonElement
import cz.msebera.android.httpclient.Header
import info.androidhive.fontawesome.FontTextView
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyBookingsActivity : BaseActivity() {
    /**
     * Used as the log tag for the raw first-page response in getBookingData.
     */
    var TAG = "MyBookingsActivity"

    /**
     * List shared with the adapter: each successful first-page response replaces it with a new
     * list, getNewDataOnScroll appends to it and refreshData clears it; it stays null until the
     * first successful load.
     */
    var bookingDetails: ArrayList<BookingDetails>? = null
    /**
     * Rebuilt on every non-empty first-page response; after an append or a clear, only
     * notifyDataSetChanged is called on it.
     */
    var myBookingDetailsAdapter: MyBookingDetailsAdapter? = null
    /**
     * Created once in initView; the scroll listener reads its counts, so it must exist before any
     * scroll, and it is attached to the RecyclerView only when a first page has rows.
     */
    var layoutManager: LinearLayoutManager? = null

    private var robotoRegular: Typeface? = null


    /**
     * Read from preferences in onCreate; its id is sent as the customer for every bookings
     * request.
     */
    internal var customer: Customer? = null

    /**
     * Scratch values that the scroll listener refreshes on each downward scroll.
     */
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    var firstVisibleItem: Int = 0
    /**
     * Zero-based number of the last page requested; it is incremented before each scroll fetch and
     * reset to 0 by refreshData.
     */
    var page = 0
    /**
     * True while another page may be requested; a scroll fetch clears it as it starts, a page with
     * fewer than 15 rows clears it, and refreshData or a full 15-row scroll page sets it back.
     */
    var loading = true

    override
    fun getScreenName(): String {
        // Returns the simple name of the nested enum class, "My_Bookings_Screen", the same screen
        // label used with the tap event names recorded here.
        return TapStreamEnums.My_Bookings_Screen::class.java.simpleName;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bookings)
        setTitle(R.string.my_booking_txt)

        // Read before the first request so that the request can carry the customer id.
        customer = PrefsUtil.getCustomerObject(this@MyBookingsActivity)

        // initView must run before clickListeners, because the scroll listener set up there
        // dereferences layoutManager with !!.
        setupToolbar()
        initView()
        clickListeners()
        // page is still 0 here, so this loads the first page.
        getBookingData(page)
    }

    override fun onStart() {
        super.onStart()
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated onStart from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Status events posted while the screen is stopped are not delivered to this screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    // Called when an OrderStatusUpdated event is posted
    // Refresh Your Order Listing With Updated Status
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bookingStatusUpdated(statusUpdate: OrderStatusUpdated) {
        // ThreadMode.MAIN delivers this on the main thread, so refreshData can touch views
        // directly.
        refreshData()
    }

    private fun initView() {
        val swipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.swiperefresh)
        // Only the spinner colours are set here; the refresh listener is attached in
        // clickListeners.
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        layoutManager = LinearLayoutManager(this@MyBookingsActivity)
        robotoRegular = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf")
        CommonUtil.setStatusBarColor(this@MyBookingsActivity)
    }

    private fun clickListeners() {

        val buttonBookNow: Button = findViewById(R.id.buttonBookNow)
        // Book Now only finishes this screen, returning to whatever activity lies below it.
        buttonBookNow.setOnClickListener(object : ClickListener("", screenName,
                TapStreamEnums.My_Bookings_Screen.Book_Now_Button_Tap.name) {
            override fun onClickCallback(v: View?) {
                this@MyBookingsActivity.finish()
            }
        })

        val bookingRecyclerView: RecyclerView = findViewById(R.id.my_bookings)
        bookingRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Upward and purely horizontal scrolls skip the paging check.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager!!.childCount
                    totalItemCount = layoutManager!!.itemCount
                    firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()

                    if (loading) {
                        // Example: 5 rows visible from position 10 with 15 items loaded gives
                        // 5 + 10 >= 15, so the next page is fetched.
                        if (visibleItemCount + firstVisibleItem >= totalItemCount) {

                            // loading is cleared before the request so that further scroll
                            // callbacks during the fetch don't request the same page again; page
                            // goes up first, so after page 0 the request asks for page 1.
                            loading = false
                            page++
                            getNewDataOnScroll(page)
                        }
                    }
                }
            }
        })

        val swipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.swiperefresh)
        // A swipe reloads from page 0 instead of fetching the next page.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshData()
            }
        })


    }

    private fun refreshData() {
        // Before the first successful response there is no list to clear.
        if (bookingDetails != null) {
            // The old rows are dropped before the reload, and the adapter is told so; a successful
            // response then swaps in a fresh list and adapter.
            bookingDetails!!.clear()
            myBookingDetailsAdapter?.notifyDataSetChanged()
        }
        val swipeRefreshLayout: SwipeRefreshLayout? = findViewById(R.id.swiperefresh)
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true)
        }


        // Paging restarts from page 0, so the next bottom scroll asks for page 1 again.
        loading = true
        page = 0
        getBookingData(0)
    }


    /**
     * The page parameter shadows the page field; the shimmer started here is turned off in both
     * callbacks.
     */
    private fun getBookingData(page: Int) {

        DeviceUtils.shimmerEffect(true, this@MyBookingsActivity)

        // When offline, no request is made and only the info dialog below is shown.
        if (CommonUtil.isNetworkAvailable(this@MyBookingsActivity)) {

            // If no customer is stored, 0 is sent as the customer id for this first page.
            BookingManager.getAllBookings(this@MyBookingsActivity, "orders", page, customer?.id
                    ?: 0, object : IRestResponse() {

                override fun onStart() {
                    // The progress overlay shown here is hidden in onSuccess and onFailure only if
                    // it is still visible.
                    CommonUtil.showHideProgressDialog(this@MyBookingsActivity, findViewById(R.id.progressContainer), findViewById(R.id.progressImage), true)
                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {

                    DeviceUtils.shimmerEffect(false, this@MyBookingsActivity)

                    val swipeRefreshLayout: SwipeRefreshLayout? = findViewById(R.id.swiperefresh)
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false)
                    }

                    // The token is updated from the response headers before the body is parsed.
                    CommonUtil.updateTokenFromHeader(this@MyBookingsActivity, headers, statusCode)
                    val constraintLayout: ConstraintLayout = findViewById(R.id.progressContainer)
                    if (constraintLayout.visibility == View.VISIBLE) {
                        CommonUtil.showHideProgressDialog(this@MyBookingsActivity, findViewById(R.id.progressContainer), findViewById(R.id.progressImage), false)
                    }

                    try {
                        Log.e(TAG, "Response: $response")
                        // A body that is not a JSON array makes asJsonArray throw, and so does a
                        // null body, which Gson parses to null; the catch below then leaves the
                        // list and views as they were.
                        val jsonElement = Gson().fromJson(response, JsonElement::class.java)

                        val details = CommonUtil.getArrayFromJson(Gson(), jsonElement.asJsonArray, Array<BookingDetails>::class.java)

                        // 15 is treated as a full page: for example, 9 rows clears loading, so
                        // scrolling never asks for page 1, while 15 rows leaves loading at the
                        // true set by onCreate or refreshData.
                        if (details.size < 15) {
                            loading = false
                        }

                        // The list is replaced rather than appended to, so a reload shows only the
                        // new first page.
                        bookingDetails = details.toCollection(ArrayList<BookingDetails>())
                        if (bookingDetails != null && !bookingDetails!!.isEmpty()) {
                            val bookingRecyclerView: RecyclerView = findViewById(R.id.my_bookings)
                            bookingRecyclerView.visibility = View.VISIBLE
                            val emptyBooking: FontTextView = findViewById(R.id.emptyBooking)
                            emptyBooking.visibility = View.GONE
                            val buttonBookNow: Button = findViewById(R.id.buttonBookNow)
                            buttonBookNow.visibility = View.GONE
                            bookingRecyclerView.layoutManager = layoutManager
                            // Each new adapter is built on the new list, and row taps are routed
                            // to itemClicked.
                            myBookingDetailsAdapter = MyBookingDetailsAdapter(this@MyBookingsActivity, bookingDetails!!, { item: BookingDetails -> itemClicked(item) })
                            bookingRecyclerView.adapter = myBookingDetailsAdapter

                        } else {
                            // An empty first page hides the list and shows the empty message and
                            // the Book Now button.
                            val bookingRecyclerView: RecyclerView = findViewById(R.id.my_bookings)
                            bookingRecyclerView.visibility = View.GONE
                            val emptyBooking: FontTextView = findViewById(R.id.emptyBooking)
                            emptyBooking.visibility = View.VISIBLE
                            val buttonBookNow: Button = findViewById(R.id.buttonBookNow)
                            buttonBookNow.visibility = View.VISIBLE
                        }

                    } catch (e: Exception) {
                        Log.e(Constant.LOG_EXCEPTION_TAG, e.toString())
                        //Log the error 
                        CommonUtil.logError("Exception: MyBookingActivity Line 161", e.toString(), e)
                    }

                }

                // Any first-page failure shows the empty state; on a reload, refreshData has
                // already cleared the old rows.
                override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {
                    DeviceUtils.shimmerEffect(false, this@MyBookingsActivity)

                    val swipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.swiperefresh)
                    swipeRefreshLayout.setRefreshing(false)
                    CommonUtil.updateTokenFromHeader(this@MyBookingsActivity, headers, statusCode)
                    val bookingRecyclerView: RecyclerView = findViewById(R.id.my_bookings)
                    bookingRecyclerView.visibility = View.GONE
                    val constraintLayout: ConstraintLayout = findViewById(R.id.progressContainer)
                    if (constraintLayout.visibility == View.VISIBLE) {
                        CommonUtil.showHideProgressDialog(this@MyBookingsActivity, findViewById(R.id.progressContainer), findViewById(R.id.progressImage), false)
                    }

                    val emptyBooking: FontTextView = findViewById(R.id.emptyBooking)
                    emptyBooking.visibility = View.VISIBLE
                    val buttonBookNow: Button = findViewById(R.id.buttonBookNow)
                    buttonBookNow.visibility = View.VISIBLE
                    // The throwable's message is logged when there is one, and a fixed text
                    // otherwise.
                    if (throwable != null) {
                        CommonUtil.logError("Failure: MyBookingsActivity Line 170", "Status Code:" + statusCode + " Message:" + throwable.message)
                    } else {
                        CommonUtil.logError("Failure: MyBookingsActivity Line 172", "Status Code:" + statusCode + " Message:getAllBookings Error")
                    }
                }
            })
        } else {
            CommonUtil.showInfoDialog(this@MyBookingsActivity, getString(R.string.info_txt), getString(R.string.internet_not_available))
        }
    }

    private fun getNewDataOnScroll(page: Int) {
        if (CommonUtil.isNetworkAvailable(this@MyBookingsActivity)) {


            // Unlike the first page, there is no 0 fallback here, so customer must be non-null
            // when this runs.
            BookingManager.getAllBookings(this@MyBookingsActivity, "orders", page, customer!!.id, object : IRestResponse() {

                override fun onStart() {
                    // Later pages use the showProgress/hideProgress pair instead of the overlay
                    // used for the first page.
                    CommonUtil.showProgress(this@MyBookingsActivity)
                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                    CommonUtil.updateTokenFromHeader(this@MyBookingsActivity, headers, statusCode)
                    CommonUtil.hideProgress()

                    try {

                        val jsonElement = Gson().fromJson(response, JsonElement::class.java)

                        val pageBookings = CommonUtil.getArrayFromJson(Gson(), jsonElement.asJsonArray, Array<BookingDetails>::class.java)

                        // For example, 15 rows on page 2 keeps loading true, so the next bottom
                        // scroll asks for page 3, while 4 rows stops paging.
                        if (pageBookings.size >= 15) {
                            loading = true

                        } else {
                            loading = false
                        }

                        // bookingDetails is non-null here because scrolling needs rows, which
                        // exist only after a first page has set the list; the shared list grows
                        // and the adapter redraws everything.
                        bookingDetails!!.addAll(pageBookings)
                        myBookingDetailsAdapter?.notifyDataSetChanged()


                    } catch (e: Exception) {
                        CommonUtil.hideProgress()
                        Log.e(Constant.LOG_EXCEPTION_TAG, e.toString())
                        //Log the error 
                        CommonUtil.logError("Exception: MyBookingActivity Line 161", e.toString(), e)
                    }

                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {

                    CommonUtil.updateTokenFromHeader(this@MyBookingsActivity, headers, statusCode)
                    CommonUtil.hideProgress()
                    // A failed later page keeps the rows already shown; the empty state is only for
                    // a list with none.
                    if (bookingDetails.isNullOrEmpty()) {
                        val bookingRecyclerView: RecyclerView = findViewById(R.id.my_bookings)
                        bookingRecyclerView.visibility = View.GONE
                        val emptyBooking: FontTextView = findViewById(R.id.emptyBooking)
                        emptyBooking.visibility = View.VISIBLE
                        val buttonBookNow: Button = findViewById(R.id.buttonBookNow)
                        buttonBookNow.visibility = View.VISIBLE
                    }
                    if (throwable != null) {
                        CommonUtil.logError("Failure: MyBookingsActivity Line 170", "Status Code:" + statusCode + " Message:" + throwable.message)
                    } else {
                        CommonUtil.logError("Failure: MyBookingsActivity Line 172", "Status Code:" + statusCode + " Message:getAllBookings Error")
                    }
                }
            })

        } else {
            CommonUtil.showInfoDialog(this@MyBookingsActivity, getString(R.string.info_txt), getString(R.string.internet_not_available))
        }
    }

    /**
     * Records the tap, then opens MyBookingDetailsActivity for the passenger trip type; any other
     * trip type, null included, opens ServicesBookingDetailActivity.
     */
    fun itemClicked(item: BookingDetails) {
        ClickListener.recordEvent("", screenName, TapStreamEnums.My_Bookings_Screen.Booking_Item_Selected.name);
        val intent: Intent
        if (item.tripTypeId != null && item.tripTypeId == Constant.TripType.Passenger.value) {
            intent = Intent(applicationContext, MyBookingDetailsActivity::class.java)
        } else {
            intent = Intent(applicationContext, ServicesBookingDetailActivity::class.java)
        }
        // The whole booking travels under the "SingleBooking" key, so BookingDetails must be
        // Serializable or Parcelable for this putExtra to compile.
        intent.putExtra("SingleBooking", item)
        startActivity(intent)
    }

    /**
     * Requires an action bar, since the !! throws without one.
     */
    private fun setupToolbar() {
        //set toolbar
        val ab = supportActionBar
        ab!!.setHomeAsUpIndicator(R.drawable.back_white)
        ab.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@MyBookingsActivity, R.color.orange_color)))
        // This replaces the plain title set in onCreate with a white HTML-coloured version of the
        // same string.
        ab.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.my_booking_txt) + " </font>"))
        ab.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true without inflating anything shows an empty options menu.
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // The toolbar Up arrow goes through onBackPressed, so it records the same back event
            // and goes home.
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onBackPressed() {
        ClickListener.recordEvent("", screenName, TapStreamEnums.My_Bookings_Screen.Back_Button_Tapped.name);
        // Pending requests for this activity are cancelled before leaving; CLEAR_TOP with
        // SINGLE_TOP brings an existing home instance forward and removes the activities above it
        // instead of stacking a new copy.
        BaseManager.cancelRequest(this@MyBookingsActivity)
        val intent = CommonUtil.backToHome(this@MyBookingsActivity)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here too covers exits that bypass onBackPressed, such as the Book Now
        // button's finish().
        BaseManager.cancelRequest(this@MyBookingsActivity)
    }
}
