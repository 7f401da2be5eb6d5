/*
 * Runs a screen for booking a service. onCreate fills the spinner with service types filtered from
 * the stored Central object and preselects a type passed in as JSON. It fills the location from
 * the device position, turned into an address, and wires the date and time pickers. Submitting
 * checks four fields, then setOrderObject builds an OrderBooking from prefs and the form, and
 * bookService posts it through BookingManager. The response decides between a reject dialog and
 * the ServiceOrderConfirm dialog. The pickup address is shared through PrefsUtil, which onStart
 * reads back each time the screen starts.
 */
package com.belvito.umirides.ui.services

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.adapter.SelectServiceAdapter
import com.belvito.umirides.base_class.BaseActivity
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.fragment.dialog.ServiceOrderConfirm
import com.belvito.umirides.manager.BookingManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.AddressInfo
import com.belvito.umirides.model.CarType
import com.belvito.umirides.model.Central
import com.belvito.umirides.model.Customer
import com.belvito.umirides.model.OrderBooking
import com.belvito.umirides.model.response_model.OrderResponseModel
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.PlacesUtil
import com.belvito.umirides.util.PrefsUtil
import com.belvito.umirides.widgets.InfoDialog
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import cz.msebera.android.httpclient.Header

import kotlinx.android.synthetic.main.book_services_activity.*

import java.util.Calendar

class BookServiceActivity : BaseActivity() {
    /**
     * Rebuilt from scratch by setOrderObject before each submit; bookService reads it with !!, so
     * setOrderObject must run first.
     */
    var myBookingObject: OrderBooking? = null
    var adapter: SelectServiceAdapter? = null

    companion object {
        /**
         * Lives in the companion, so it is shared by all instances and kept across recreation;
         * onCreate resets it to false, and onStart clears it after using it.
         */
        var isLocationSelected = false

        val car_type_extra = "car_type_extra"

        /**
         * Serializes carType to JSON under car_type_extra and returns the same intent for
         * chaining; a null carType leaves the intent unchanged, so onCreate preselects nothing.
         */
        fun addServiceTypeInIntent(intent: Intent, carType: CarType?): Intent {
            if (carType != null) {
                val jsonType = Gson().toJson(carType)
                intent.putExtra(car_type_extra, jsonType)

            }
            return intent
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.book_services_activity)
        val extras = intent?.extras
        var selectedType: CarType? = null
        // A missing extra yields the "" default and missing extras yield null; either way the
        // isNotEmpty check below skips parsing.
        val jsonType = extras?.getString(car_type_extra, "")
        if (jsonType?.isNotEmpty() == true) {
            selectedType = Gson().fromJson<CarType>(
                jsonType,
                CarType::class.java
            )
        }


        CommonUtil.showProgress(this)

        CommonUtil.setStatusBarColor(this)
        BookServiceActivity.isLocationSelected = false

        val central: Central = PrefsUtil.getCentralObject(this@BookServiceActivity)
        // The !! throws if the filter returns null, so a stored Central is needed before this
        // screen opens.
        val types = CommonUtil.filterServicesArray(central.getCarTypes())!!
        adapter = SelectServiceAdapter(this@BookServiceActivity, types)
        servicesSpinner.adapter = adapter
        // Copied into a val so the delayed lambda captures a value that cannot change;
        // selectedType is a var.
        val typeSel = selectedType
        // Runs on the main thread one second later, after the synchronous setSelection(0, false)
        // below, so the passed-in type overrides the default first entry.
        Handler().postDelayed(
            object : Runnable {
                override fun run() {
                    typeSel?.let { servicesSpinner.setSelection(getServiceIndex(it, types)) }
                }
            }, 1000)


        // Get Current Position location
        val currentLocation = ServicesHomeActivity.getCurrentLocation(this@BookServiceActivity)
        // With no known position both coordinates fall back to 0.0, and that point is still passed
        // to the address lookup.
        val latitude: Double = if (currentLocation?.latitude != null) currentLocation.latitude else 0.0
        val longitude: Double = if (currentLocation?.longitude != null) currentLocation.longitude else 0.0
        val position = LatLng(latitude, longitude)
        val location: AddressInfo? =
            PlacesUtil.getAddressInfo(this@BookServiceActivity, position)

        // Only a non-null formatted address is shown and saved; the saved AddressInfo is what
        // setOrderObject later uses as pickup info.
        if (location?.formattedAddress != null) {

            serviceLocation.setText(location.formattedAddress)

            PrefsUtil.saveAddressInfo(this@BookServiceActivity, location)
        }


        servicesSpinner.isSelected = isLocationSelected
        servicesSpinner.setSelection(0, false)
        // Only records the tap for analytics; opening the drop-down is left to the spinner itself.
        servicesSpinnerLayout.setOnClickListener {
            ClickListener.recordEvent("", screenName, TapStreamEnums.Add_Service_Details_Screen.Service_Type_Drop_Down_Button_Tapped.name)
        }
        servicesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only records the selection; the chosen position is read later from
                // servicesSpinner.selectedItemPosition.
                ClickListener.recordEvent("", screenName, TapStreamEnums.Add_Service_Details_Screen.Service_Type_Selection_Ok_Button_Tapped.name)

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        dateLayout.setOnClickListener(object : ClickListener("", screenName, TapStreamEnums.Add_Service_Details_Screen.Select_Date_Button_Tapped.name) {
            override fun onClickCallback(v: View?) {
                // Get Current Date
                val now = Calendar.getInstance()
                // monthOfYear is zero-based, hence the +1, and parts are not zero-padded:
                // monthOfYear 2 and dayOfMonth 5 give "<year>-3-5".
                val datePickerDialog = DatePickerDialog.newInstance(
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        dateValue.setText(
                            "$year-" + (monthOfYear + 1) + "-" + dayOfMonth
                        )
                    },
                    now
                )
                // Set Min Date
                datePickerDialog!!.minDate = now
                datePickerDialog!!.accentColor = ContextCompat.getColor(this@BookServiceActivity, R.color.mdtp_accent_color)
                datePickerDialog.show(supportFragmentManager, null)
            }
        })
        timeLayout.setOnClickListener(object : ClickListener("", screenName, TapStreamEnums.Add_Service_Details_Screen.Select_Time_Button_Tapped.name) {
            override fun onClickCallback(v: View?) {
                // The false argument opens the picker in 12-hour mode, but the listener receives
                // hour 0 to 23, so hour 14 and minute 5 give "14:05" and hour 9 and minute 30 give
                // "09:30".
                val timePickerDialog = TimePickerDialog.newInstance(

                    TimePickerDialog.OnTimeSetListener { view, hour, minute, second ->
                        val min = if (minute < 10) {
                            "0$minute"
                        } else {
                            minute.toString()
                        }
                        val hr = if (hour < 10) {
                            "0$hour"
                        } else {
                            hour.toString()
                        }
                        // setOrderObject appends this to the date after a space, for example
                        // "<year>-3-5 09:30".
                        timeValue.setText(hr + ":" + min)
                    },
                    false
                )

                timePickerDialog!!.accentColor = ContextCompat.getColor(this@BookServiceActivity, R.color.mdtp_accent_color)
                timePickerDialog.show(supportFragmentManager, null)
            }
        })

        back.setOnClickListener(object : ClickListener("", screenName, TapStreamEnums.Add_Service_Details_Screen.Back_Button_Tapped.name) {
            override fun onClickCallback(v: View?) {
                onBackPressed()
            }
        })

        serviceLocation.setOnClickListener(object : ClickListener("", screenName, TapStreamEnums.Add_Service_Details_Screen.Select_Location_Button_Tapped.name) {
            override fun onClickCallback(v: View?) {
                val intent = Intent(this@BookServiceActivity, PickAddressActivity::class.java)
                // An empty AddressInfo is passed under "fromAddress"; the chosen address comes
                // back through PrefsUtil, not through a result.
                intent.putExtra("fromAddress", AddressInfo())
                startActivity(intent)
            }
        })
        btnBookService.setOnClickListener(object : ClickListener("", screenName, TapStreamEnums.Add_Service_Details_Screen.Submit_Button_Tapped.name) {
            override fun onClickCallback(v: View?) {
                // Fields are checked in order and only the first empty one shows a toast; the
                // spinner selection is not checked here.
                if (TextUtils.isEmpty(dateValue?.text)) {
                    Toast.makeText(this@BookServiceActivity, "Enter Date Correctly", Toast.LENGTH_SHORT).show()

                } else if (TextUtils.isEmpty(timeValue?.text)) {
                    Toast.makeText(this@BookServiceActivity, "Enter Time Correctly", Toast.LENGTH_SHORT).show()
                } else if (TextUtils.isEmpty(serviceLocation?.text)) {
                    Toast.makeText(this@BookServiceActivity, "Enter Service Location Correctly", Toast.LENGTH_SHORT).show()
                } else if (TextUtils.isEmpty(serviceDetails?.text)) {
                    Toast.makeText(this@BookServiceActivity, "Enter Details of service Correctly", Toast.LENGTH_SHORT).show()
                } else {
                    bookService()
                }


            }
        })


        CommonUtil.hideProgress()
    }

    /**
     * Scans the whole list so a later match overwrites an earlier one: ids [4, 7, 4] with carType
     * id 4 return 2.
     */
    fun getServiceIndex(carType: CarType, list: java.util.ArrayList<CarType>): Int {
        var i = 0
        var index = 0

        // Position of the last entry with the same id, 0 if none matches
        list.forEach {
            if (it.id == carType.id) i = index
            index++
        }
        return i
    }


    override fun getScreenName(): String {
        // Uses the simple name of the nested screen enum class as the analytics screen name passed
        // to each ClickListener.
        return TapStreamEnums.Add_Service_Details_Screen::class.java!!.getSimpleName()
    }

    /**
     * Runs after onCreate and again each time the screen returns to the foreground.
     */
    override fun onStart() {
        super.onStart()
        // Consumes the flag so this branch runs once per selection.
        if (isLocationSelected) {
            val addressInfo = PrefsUtil.getAddressInfo(this@BookServiceActivity)
            serviceLocation!!.text = addressInfo?.formattedAddress
            isLocationSelected = false
        }

        // Runs regardless of the flag, so the field always mirrors the stored address and is
        // cleared when none is stored.
        if (PrefsUtil.getAddressInfo(this@BookServiceActivity) != null) {

            serviceLocation.setText(PrefsUtil.getAddressInfo(this@BookServiceActivity)?.formattedAddress ?: null)


        } else {
            serviceLocation.setText("")

        }
    }


    /**
     * Fills a new OrderBooking from prefs and the form; bookService then turns it into the request
     * map.
     */
    fun setOrderObject() {
        val customer: Customer? = PrefsUtil.getCustomerObject(this@BookServiceActivity)
        myBookingObject = OrderBooking()
        val objCentral: Central? = PrefsUtil.getCentralObject(this@BookServiceActivity)
        // Falls back to central id 1 when no Central is stored.
        if (objCentral != null) {
            myBookingObject!!.setCentralId(objCentral.getId())
        } else {
            myBookingObject!!.setCentralId(1)
        }
        // Pickup comes from the stored address, not from the text in serviceLocation.
        myBookingObject!!.setPickupInfo(PrefsUtil.getAddressInfo(this@BookServiceActivity))
        // Takes the id of the adapter item at the spinner position, or 0 when the item or its id
        // is missing.
        myBookingObject!!.setCarTypeId(adapter?.getItem(servicesSpinner.selectedItemPosition)?.id?.toLong() ?: 0)
        myBookingObject!!.setTripTypeId(Constant.TripType.Services.getValue())
        if (myBookingObject != null)
            myBookingObject!!.setScheduledTime(dateValue.text.toString() + " " + timeValue.text.toString())
        // customer!! throws if no customer is stored.
        myBookingObject!!.setCustomerId(customer!!.id)
        if (myBookingObject != null)
            myBookingObject!!.setComments(serviceDetails?.text?.toString())

    }

    /**
     * Sends the order built by setOrderObject and turns the reply into either a reject dialog or
     * the confirmation dialog.
     */
    private fun bookService() {
        // BookApi
        setOrderObject()

        // Posts the service map of the order to the "Orders" endpoint; the callbacks below run in
        // the order onStart, then onSuccess or onFailure.
        BookingManager.addBookingPostService(
            this@BookServiceActivity,
            "Orders",
            myBookingObject!!.getServiceMap(this@BookServiceActivity),
            object : IRestResponse() {
                override fun onStart() {
                    CommonUtil.showProgress(this@BookServiceActivity)

                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                    // The token from the headers is stored before the body is parsed, so a parse
                    // failure does not lose it.
                    CommonUtil.updateTokenFromHeader(this@BookServiceActivity, headers, statusCode)

                    try {
                        // Hidden first inside the try, so the spinner goes away even when parsing
                        // throws below.
                        CommonUtil.hideProgress()
                        val gson = Gson()
                        val responseObj = gson.fromJson(response, JsonElement::class.java)
                        val orderResp = CommonUtil.getObjectFromJson(
                            gson, responseObj.asJsonObject,
                            OrderResponseModel::class.java
                        )
                        // A null model counts as no acknowledgement; an orderId of exactly 0
                        // counts as a rejection; anything else, including a null orderId, counts
                        // as success.
                        if (orderResp == null) {
                            // No ACK
                            InfoDialog.showRejectDialog(this@BookServiceActivity, getString(R.string.order_rejected))
                        } else if (orderResp.orderId != null && orderResp.orderId == 0) {
                            // Falls back to the generic rejected text when the server gives no
                            // message.
                            if (orderResp.message == null || orderResp.message!!.isEmpty()) {
                                InfoDialog.showRejectDialog(this@BookServiceActivity, getString(R.string.order_rejected))
                            } else {
                                InfoDialog.showRejectDialog(this@BookServiceActivity, orderResp.message)
                            }
                            // No orderId
                        } else {
                            // Succeeded
                            performActionOnAddBooking(orderResp)
                        }
                    } catch (e: Exception) {
                        // Parse errors are only logged; the user sees no dialog in this case.
                        CommonUtil.logError("Exception: ConfirmBookingActivity Line 513", e.toString(), e)
                        Log.e("Exception", e.toString(), e)
                    }
                }

                // Any transport or HTTP failure hides progress and shows the generic server error,
                // whatever the status code.
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    failure: String?,
                    throwable: Throwable?
                ) {
                    CommonUtil.hideProgress()
                    InfoDialog.showRejectDialog(this@BookServiceActivity, getString(R.string.server_error))
                }
            })

    }

    /**
     * Shows ServiceOrderConfirm using the activity's fragment manager; the response model is not
     * read here.
     */
    fun performActionOnAddBooking(orderResponseModel: OrderResponseModel) {

        val orderConfirmDialog = ServiceOrderConfirm.getInstance()

        orderConfirmDialog.show(supportFragmentManager, null)

    }
}
