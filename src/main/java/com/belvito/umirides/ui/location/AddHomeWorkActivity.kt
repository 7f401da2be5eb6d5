/*
 * Lets the user set a Home or Work favourite address, either by typing and picking a place
 * suggestion or by tapping a recent address. Typed text goes from the TextWatcher into a debounced
 * PublishSubject, and that stream drives the autocomplete adapter's filter. A picked suggestion is
 * resolved by place id, through Google or the backend proxy, into a LocationAddress. The user may
 * then be asked for a street number before setFavouriteLocation builds the favourite. A tapped
 * recent address goes through itemClickListener instead, and both paths end in
 * addFavoriteLocation, which posts to the server and closes the screen on success. The isHome flag
 * and addressModel, both set in initView, decide the saved type and id.
 */
package com.belvito.umirides.ui.location

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvito.umirides.R
import com.belvito.umirides.adapter.GooglePlacesAutocompleteAdapter
import com.belvito.umirides.adapter.RecentAdapter
import com.belvito.umirides.manager.CustomerManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.manager.LoginManager
import com.belvito.umirides.model.AddressWithPlaceId
import com.belvito.umirides.model.Customer
import com.belvito.umirides.model.LocationAddress
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.PlacesUtil
import com.belvito.umirides.util.PrefsUtil

import com.google.gson.Gson
import com.google.gson.JsonElement

import cz.msebera.android.httpclient.Header

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

/**
 * Screen state lives in the fields below and is filled in by initView and the network callbacks.
 */
class AddHomeWorkActivity : AppCompatActivity() {
    /**
     * Carries each typed query from showSuggestions into the debounced pipeline that clickListener
     * builds.
     */
    private val subject = PublishSubject.create<String>()
    /**
     * Autocomplete adapter behind the suggestion list; its Filter fetches the suggestions, and
     * hideSuggestions empties it with clearList.
     */
    private var fromAdapter: GooglePlacesAutocompleteAdapter? = null
    internal var recentAdapter: RecentAdapter? = null
    /**
     * Holds the recent addresses from the last fetch; it is reset to null before each parse, so a
     * failed parse leaves it null.
     */
    internal var recentAddresses: Array<LocationAddress>? = null
    /**
     * Chosen in initView from addressModel's addressType; any value other than "Home"
     * (case-insensitive), including none, counts as Work.
     */
    var isHome: Boolean = false
    /**
     * Address passed in the "addressItem" extra; when it has an id, that id replaces the id of
     * whatever address is saved, so the favourite being edited keeps its id.
     */
    var addressModel: LocationAddress? = null
    /**
     * Customer read from preferences; its id goes with both the recent-address fetch and the save,
     * and both dereference it with !!.
     */
    internal var customer: Customer? = null


    /**
     * The order matters: initView loads customer and the adapter before the listeners are
     * attached, and before getFavoriteRecentLocations reads customer's id; the empty string
     * excludes no location.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_home_work)
        initView()
        clickListener()
        getFavoriteRecentLocations("")
        Timber.e("MyFavouriteLocations")

    }

    private fun initView() {
        customer = PrefsUtil.getCustomerObject(this@AddHomeWorkActivity)
        fromAdapter = GooglePlacesAutocompleteAdapter(this, 1, android.R.layout.simple_list_item_1)
        val extras = intent?.extras
        // A missing extra casts to null, so the screen starts with an empty field and is set up
        // for Work.
        addressModel = extras?.get("addressItem") as LocationAddress?
        findViewById<EditText>(R.id.current_location).setText(addressModel?.formattedAddress ?: "")

        // The clear button shows only when a prefilled address put text in the field.
        if (findViewById<EditText>(R.id.current_location)?.text?.length == 0) {
            findViewById<Button>(R.id.clear_txt_pick).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.clear_txt_pick).visibility = View.VISIBLE
        }
        // Home gets the home icon and hint; every other case, including a null model or type, gets
        // the work icon and hint.
        if (addressModel?.addressType != null && addressModel!!.addressType!!.equals("Home", ignoreCase = true)) {
            isHome = true
            findViewById<ImageView>(R.id.from_icon)
                .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_outline_home))

            findViewById<EditText>(R.id.current_location).hint =
                getString(R.string.hint_home_address)

        } else {
            isHome = false
            findViewById<ImageView>(R.id.from_icon)
                .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_outline_work_outline))
            findViewById<EditText>(R.id.current_location).hint =
                getString(R.string.hint_work_address)
        }


        // The ListView shows whatever the autocomplete adapter's filter produces.
        this.findViewById<ListView>(R.id.suggestion_listview).adapter = fromAdapter
        this.findViewById<ListView>(R.id.suggestion_listview).isTextFilterEnabled = true
    }

    /**
     * The Disposable returned by subscribe is not kept, so the lint check on unused results is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    private fun clickListener() {
        findViewById<Button>(R.id.clear_txt_pick).setOnClickListener {
            findViewById<EditText>(R.id.current_location).setText("")
        }

        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            onBackPressed()
        }

        // Non-empty text shows the list and queues a query; emptying the field hides the list and
        // the clear button and asks for the soft keyboard to stay up.
        findViewById<EditText>(R.id.current_location).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (charSequence.isNotEmpty()) {
                    showSuggestions(charSequence.toString())
                    findViewById<Button>(R.id.clear_txt_pick).visibility = View.VISIBLE
                } else {
                    // hideSuggestions also brings back the recent and favourite container.
                    hideSuggestions()
                    findViewById<Button>(R.id.clear_txt_pick).visibility = View.GONE
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!.showSoftInput(
                        findViewById<EditText>(R.id.current_location),
                        InputMethodManager.SHOW_IMPLICIT
                    )
                }
            }
        })



        // Typing is debounced by 300 ms, empty strings are dropped and repeats of the last query
        // are skipped while its suggestions are still listed, so the places filter runs once per
        // pause in typing. Results are observed on the main thread because the filter updates the
        // list adapter.
        subject.debounce(300, TimeUnit.MILLISECONDS)
            .filter { text -> !text.isEmpty() }
            .distinctUntilChanged { previous, current -> previous == current && (fromAdapter?.count ?: 0) > 0 }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { s ->
                if (fromAdapter != null) {
                    // The adapter's Filter runs the lookup and refreshes the list with its
                    // results.
                    fromAdapter!!.filter?.filter(s)
                }
            }

        // Each row is cast to AddressWithPlaceId, so the adapter must hold that type; the list is
        // hidden after the place lookup starts.
        this.findViewById<ListView>(R.id.suggestion_listview).onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, position, l ->
                val address = adapterView.getItemAtPosition(position) as AddressWithPlaceId
                clickedSuggestionListView(address)
                hideSuggestions()
            }
    }

    private fun clickedSuggestionListView(address: AddressWithPlaceId) {
        val central = PrefsUtil.getCentralObject(this)
        val googleApisEnabled = central?.googleLocationApiEnabled == true
        // A central setting decides whether the place id is resolved through Google or the backend
        // proxy (the proxy when no central is stored). Both paths end in the same save or
        // street-number flow.
        if (googleApisEnabled) {
            googleLocationWithPlaceId(address)
        } else {
            getLocationWithPlaceIdProxy(address)
        }
    }

    /**
     * Reads a Google place-details response: result.address_components for the postal code,
     * geometry.location for coordinates and formatted_address for the text. Street-number handling
     * and saving follow as in the proxy path.
     */
    fun googleLocationWithPlaceId(place: AddressWithPlaceId) {
        PlacesUtil.getLocationFromPlaceId(place.placeId, object : IRestResponse() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?) {
                try {
                    val result: JSONObject =
                        JSONObject(response).getJSONObject("result")
                    val resultArray: JSONArray =
                        result.getJSONArray("address_components")
                    val locationAddress = LocationAddress()
                    // Scans every component's types for "postal_code"; if several match, the last
                    // one wins, and if none match, postalNo stays unset.
                    for (i in 0 until resultArray.length()) {
                        val objects: JSONObject = resultArray.getJSONObject(i)
                        val addArray: JSONArray = objects.getJSONArray("types")
                        for (j in 0 until addArray.length()) {
                            if (addArray[j].toString() == "postal_code") {
                                locationAddress.postalNo = objects.getString("long_name")
                            }
                        }
                    }
                    // String concatenation turns the Double into its decimal text, e.g. 59.91
                    // becomes "59.91".
                    locationAddress.latitude = "" + result.getJSONObject("geometry")
                        .getJSONObject("location").getDouble("lat")
                    locationAddress.longitude = "" + result.getJSONObject("geometry")
                        .getJSONObject("location").getDouble("lng")
                    locationAddress.displayAddress = place.address
                    // Removes ", Norway" wherever it appears, e.g. "Abc, Def, Norway" becomes
                    // "Abc, Def".
                    val formattedAddress =
                        result.getString("formatted_address").replace(", Norway", "")


                    locationAddress.formattedAddress = formattedAddress

                    // Setting the text fires the TextWatcher, which shows the list again and
                    // queues a query for this text; the dialog's OK button or setFavouriteLocation
                    // runs next.
                    findViewById<EditText>(R.id.current_location).setText(
                        locationAddress.formattedAddress
                    )

                    val centralModel = PrefsUtil.getCentralObject(this@AddHomeWorkActivity)
                    // With no stored central, or no street number required, the address is saved
                    // at once.
                    if (centralModel != null && centralModel.isStreetNumberRequired) {
                        showStreetNumberDialog(locationAddress)
                    } else {
                        setFavouriteLocation(locationAddress)
                    }

                } catch (ex: Exception) {
                    // Any missing key or malformed JSON lands here; it is only logged, and nothing
                    // is saved.
                    CommonUtil.logError("Exception: PickDropAddressActivity Line 395", ex.toString(), ex)
                }
            }

            // Failures are only logged; the user gets no message.
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, failure: String?, throwable: Throwable?) {
                if (throwable != null) {
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 392", ("Status Code:" + statusCode + " Message:" + throwable.message))
                } else {
                    CommonUtil.logError(
                        "Failure: pickDropAddressActivity Line 394",
                        ("Status Code:" + statusCode + " Message:getLocationFromPlaceId Error")
                    )
                }
            }
        })
    }

    /**
     * Resolves the place id through the backend, which answers with an envelope holding IsSuccess
     * and Data (PostalNo, Latitude, Longitude, FormattedAddress).
     */
    fun getLocationWithPlaceIdProxy(place: AddressWithPlaceId?) {

        LoginManager.getLocationWithPlaceId(this, place?.placeId, object : IRestResponse() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?) {
                try {
                    val json = JSONObject(response)
                    val isSuccess = json.getBoolean("IsSuccess")
                    // A false IsSuccess shows a server error toast and stops before anything is
                    // parsed or saved.
                    if (!isSuccess) {
                        CommonUtil.showToast(this@AddHomeWorkActivity, getString(R.string.server_error), false)
                        return
                    }

                    val result = json.getJSONObject("Data")
                    val locationAddress = LocationAddress()

                    locationAddress.postalNo = result.getString("PostalNo")
                    // Both ways of converting give the same decimal text as the Google path.
                    locationAddress.latitude = "" + result.getDouble("Latitude").toString()
                    locationAddress.longitude = "" + result.getDouble("Longitude").toString()
                    locationAddress.displayAddress = place?.address
                    val formattedAddress =
                        result.getString("FormattedAddress").replace(", Norway", "")


                    locationAddress.formattedAddress = formattedAddress
                    findViewById<EditText>(R.id.current_location).setText(locationAddress.formattedAddress)
                    val centralSetting = PrefsUtil.getCentralObject(this@AddHomeWorkActivity)
                    if (centralSetting != null && centralSetting.isStreetNumberRequired) {
                        showStreetNumberDialog(locationAddress)
                    } else {
                        setFavouriteLocation(locationAddress)
                    }
                } catch (ex: Exception) {
                    CommonUtil.logError("Exception: PickDropAddressActivity Line 395", ex.toString(), ex)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, failure: String?, throwable: Throwable?) {
                if (throwable != null) {
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 392", ("Status Code:" + statusCode + " Message:" + throwable.message))
                } else {
                    CommonUtil.logError(
                        "Failure: pickDropAddressActivity Line 394",
                        ("Status Code:" + statusCode + " Message:getLocationFromPlaceId Error")
                    )
                }
            }
        })
    }

    /**
     * Asks for a street number before saving; the dialog cannot be dismissed by back or outside
     * touches, so only OK closes it.
     */
    fun showStreetNumberDialog(locationAddress: LocationAddress?) {
        val view = LayoutInflater.from(this@AddHomeWorkActivity).inflate(R.layout.street_dialog, null)
        val dialogBuilder = AlertDialog.Builder(this@AddHomeWorkActivity)
        dialogBuilder.setView(view)
        val streetNo = view.findViewById<EditText>(R.id.street_no_et)
        dialogBuilder
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok)) { dialogInterface, i ->
                hideSuggestions()
                // Reads the field rather than locationAddress, so it uses the text the caller just
                // put there.
                var formattedAddress = findViewById<EditText>(R.id.current_location).text.toString()
                // If the field is left empty, OK closes the dialog and nothing is saved.
                if (streetNo.text.length > 0) {
                    // Insert the street number before the first comma, or append it
                    val commaIndex = formattedAddress.indexOf(",")
                    // Example: "Abc, Def" with street number 12 becomes "Abc 12, Def"; "Abc" with
                    // no comma becomes "Abc 12".
                    if (commaIndex == -1) {
                        formattedAddress = "$formattedAddress ${streetNo.text}"
                    } else {
                        val beforeComma = formattedAddress.substring(0, commaIndex)
                        val fromComma = formattedAddress.substring(commaIndex, formattedAddress.length)
                        formattedAddress = "$beforeComma ${streetNo.text}$fromComma"
                    }
                    locationAddress?.formattedAddress = formattedAddress
                    setFavouriteLocation(locationAddress)
                }

            }
        val dialog = dialogBuilder.create()
        // Applies the slide animation style to the dialog's window; window is non-null once create
        // has run.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Passes the resolved address through PlacesUtil.getAddressInfo, copies its fields into a
     * fresh LocationAddress, sets the id and the Home or Work type, and hands it to
     * addFavoriteLocation.
     */
    fun setFavouriteLocation(locationAddress: LocationAddress?){
        findViewById<EditText>(R.id.current_location).setText(locationAddress?.formattedAddress)
        val address = PlacesUtil.getAddressInfo(this@AddHomeWorkActivity,locationAddress)
        val addressInfo = LocationAddress()
        addressInfo.location = address.location
        if (address.id == null) { // Set 0 if it is equal to null
            addressInfo.id = 0
        } else {
            addressInfo.id = address.id
        }

        // Editing an existing favourite keeps its id in place of the parsed one.
        if (addressModel?.id != null){
            addressInfo.id = addressModel?.id ?: null

        }

        addressInfo.street = address.street
        addressInfo.formattedAddress = address.formattedAddress
        addressInfo.streetNo = address.streetNo
        addressInfo.latitude = address.latitude.toString()
        addressInfo.longitude = address.longitude.toString()
        addressInfo.specialLocationId = address.specialLocationId
        addressInfo.postalNo = address.postalNo

        // The saved type comes only from isHome, never from the picked address.
        if (isHome){
            addressInfo.addressType = "Home"
        }else{
            addressInfo.addressType = "Work"
        }

        addFavoriteLocation(addressInfo)
    }



    /**
     * Fetches the customer's recent addresses, excluding exludedLocation, and binds them to the
     * recent list. Tapping one saves it through itemClickListener.
     */
    private fun getFavoriteRecentLocations(exludedLocation: String) {

        LoginManager.customerFavoriteRecentGetService(
            this,
            customer!!.id,
            exludedLocation,
            object : IRestResponse() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?) {
                    // The token from the response headers is refreshed before the body is parsed,
                    // on success and on failure alike.
                    CommonUtil.updateTokenFromHeader(this@AddHomeWorkActivity, headers, statusCode)
                    CommonUtil.hideProgress()
                    try {


                        val gson = Gson()
                        // A body that is not a JSON object throws here and is caught below,
                        // leaving the list unbound.
                        val jsonObject = gson.fromJson<JsonElement>(responseString, JsonElement::class.java).asJsonObject

                        this@AddHomeWorkActivity.recentAddresses = null
                        findViewById<RecyclerView>(R.id.recentList).layoutManager = LinearLayoutManager(this@AddHomeWorkActivity)
                        // Only the "Recent" array is read; a missing key makes getAsJsonArray
                        // return null for CommonUtil.getArrayFromJson.
                        this@AddHomeWorkActivity.recentAddresses = CommonUtil.getArrayFromJson(
                            gson,
                            jsonObject.getAsJsonArray("Recent"),
                            Array<LocationAddress>::class.java
                        ) as Array<LocationAddress>
                        // Rows call itemClickListener, which saves at once with no place lookup or
                        // street-number prompt.
                        recentAdapter = RecentAdapter(this@AddHomeWorkActivity, recentAddresses, { recentAddress ->
                            itemClickListener(
                                recentAddress
                            )
                        })
                        findViewById<RecyclerView>(R.id.recentList).adapter = recentAdapter


                    } catch (ex: Exception) {
                        Log.e(Constant.LOG_ERROR_TAG, ex.toString())
                        CommonUtil.logError("Exception: PickDropAddressActivity Line 230", ex.toString(), ex)
                    }
                }

                override fun onFailure(
                    statusCode: Int, headers: Array<out Header>?, failure: String?,
                    throwable: Throwable?
                ) {
                    // Failures are only logged; the recent list stays empty.
                    CommonUtil.hideProgress()
                    CommonUtil.updateTokenFromHeader(this@AddHomeWorkActivity, headers, statusCode)
                    if (throwable != null) {
                        CommonUtil.logError(
                            "Failure: pickDropAddressActivity Line 236",
                            "Status Code:" + statusCode + " Message:" + throwable.message
                        )
                    } else {
                        CommonUtil.logError(
                            "Failure: pickDropAddressActivity Line 238",
                            "Status Code:" + statusCode + " Message:customerFavoriteRecentGetService Error"
                        )
                    }
                }
            })
    }

    /**
     * Posts the favourite's map for the customer; progress shows from onStart until any outcome
     * hides it.
     */
    private fun addFavoriteLocation(
        info: LocationAddress
    ) {
        CustomerManager.addCustomerfavorite(
            this@AddHomeWorkActivity,
            info.map,
            customer!!.id,
            object : IRestResponse() {
                override fun onStart() {
                    super.onStart()
                    CommonUtil.showProgress(this@AddHomeWorkActivity)
                }

                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?) {
                    CommonUtil.hideProgress()
                    CommonUtil.updateTokenFromHeader(this@AddHomeWorkActivity, headers, statusCode)
                    try {
                        // The body must be an integer; -1 shows the "already favourite" toast and
                        // keeps the screen open, and any other number shows success and finishes.
                        if (responseString!!.toInt() == -1) {
                            CommonUtil.showToast(this@AddHomeWorkActivity, getString(R.string.already_fav), false)
                        } else {
                            CommonUtil.showToast(this@AddHomeWorkActivity, getString(R.string.added_favt_successfull), true)
                            finish()
                        }
                    } catch (ex: Exception) {
                        // A non-numeric or null body throws, and the throw lands here: the error
                        // is logged and the screen stays open.
                        CommonUtil.hideProgress()
                        Log.e("Favourite Exp", ex.toString())
                        CommonUtil.logError("Exception: ConfirmBookingActivity Line 1097", ex.toString(), ex)
                    }
                }

                // Every failure, whatever its status, is shown as no internet.
                override fun onFailure(
                    statusCode: Int, headers: Array<out Header>?, failure: String?,
                    throwable: Throwable?
                ) {
                    CommonUtil.updateTokenFromHeader(this@AddHomeWorkActivity, headers, statusCode)
                    CommonUtil.showToast(this@AddHomeWorkActivity, getString(R.string.internet_not_available), false)
                    CommonUtil.hideProgress()
                }
            })
    }


    /**
     * Builds the favourite from a recent address, like setFavouriteLocation does, but copies the
     * fields straight across, keeping latitude and longitude as the strings already stored.
     */
    fun itemClickListener(locAddress: LocationAddress) {
        val addressInfo = LocationAddress()
        addressInfo.location = locAddress.location
        if (locAddress.id == null) { // Set 0 if it is equal to null
            addressInfo.id = 0
        } else {
            addressInfo.id = locAddress.id
        }

        // As in setFavouriteLocation, the edited favourite's id wins.
        if (addressModel?.id != null){
            addressInfo.id = addressModel?.id ?: null

        }

        addressInfo.street = locAddress.street
        addressInfo.formattedAddress = locAddress.formattedAddress
        addressInfo.streetNo = locAddress.streetNo
        addressInfo.latitude = locAddress.latitude
        addressInfo.longitude = locAddress.longitude
        addressInfo.specialLocationId = locAddress.specialLocationId
        addressInfo.postalNo = locAddress.postalNo


        if (isHome){
            addressInfo.addressType = "Home"
        }else{
            addressInfo.addressType = "Work"
        }

        addFavoriteLocation(addressInfo)

    }

    /**
     * Hides the recent container only when the list is already showing results from an earlier
     * query. It then makes the list visible and queues the text for the debounced filter.
     */
    fun showSuggestions(searchText: String) {
        if (findViewById<ListView>(R.id.suggestion_listview).visibility == View.VISIBLE && fromAdapter!!.count > 0) {
            findViewById<RelativeLayout>(R.id.recentFavouriteContainer).visibility = View.GONE
        }
        this.findViewById<ListView>(R.id.suggestion_listview).visibility = View.VISIBLE
        subject.onNext(searchText)
    }

    /**
     * Hides the list, empties the adapter and shows the recent container again.
     */
    fun hideSuggestions() {
        this.findViewById<ListView>(R.id.suggestion_listview).visibility = View.GONE
        if (fromAdapter != null) {
            fromAdapter!!.clearList()
        }
        // The list was set GONE just above, so this test passes and the container is shown on
        // every call.
        if ((this.findViewById<ListView>(R.id.suggestion_listview)
                .visibility == View.GONE || fromAdapter!!.count < 1)
        ) {
            findViewById<RelativeLayout>(R.id.recentFavouriteContainer).visibility = View.VISIBLE
        }
    }

}
