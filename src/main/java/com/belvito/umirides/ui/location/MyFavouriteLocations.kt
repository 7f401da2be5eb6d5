/*
 * Shows the stored customer's saved favourite locations and lets the user pick one as the ride's
 * start or remove a Home or Work entry. onCreate reads customerId, and every onResume calls
 * getFavoriteRecentLocations with it. A successful fetch fills two lists from the same JSON array:
 * a two-row Home/Work list in homeFav, where saved entries replace placeholders, and a lower list
 * of every other typed entry. Tapping a lower entry saves it as an AddressInfo and returns to
 * HomeActivity; the callback given to WorkAdapter calls removeFavorite, which fetches again after
 * a "true" reply.
 */
package com.belvito.umirides.ui.location

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.adapter.MyFavoriteLocationAdapter
import com.belvito.umirides.adapter.WorkAdapter
import com.belvito.umirides.base_class.BaseActivity
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.manager.BaseManager
import com.belvito.umirides.manager.CustomerManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.manager.LoginManager
import com.belvito.umirides.model.AddressInfo
import com.belvito.umirides.model.LocationAddress
import com.belvito.umirides.ui.home.HomeActivity
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.PrefsUtil
import com.google.gson.Gson
import com.google.gson.JsonElement
import cz.msebera.android.httpclient.Header
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_my_favourite_locations.*
import timber.log.Timber

class MyFavouriteLocations : BaseActivity() {
    /**
     * Two slots, index 0 for Home and index 1 for Work, rebuilt from scratch on each successful
     * fetch.
     */
    internal var homeFav: ArrayList<LocationAddress>? = null

    override fun getScreenName(): String {
        return TapStreamEnums.My_Fav_Locations::class.java.simpleName
    }

    /**
     * Stays 0 when no customer object is stored; the fetch also sends 0 if this is null.
     */
    private var customerId: Int? = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_favourite_locations)
        // Sets customerId here, which the fetch in onResume reads; onCreate always runs before the
        // first onResume.
        initView(this)
        setupToolbar()
        Timber.e("MyFavouriteLocations")
    }

    /**
     * Reads the stored customer's id and sets the status bar colour
     */
    fun initView(activity: Activity) {

        val customer = PrefsUtil.getCustomerObject(this)
        // A missing stored customer gives id 0 rather than null.
        customerId = if (customer != null) customer.id else 0

        CommonUtil.setStatusBarColor(this)
    }


    private fun setupToolbar() {
        // The !! throws if the activity's theme provides no action bar.
        val actionbar = supportActionBar!!
        actionbar.setHomeAsUpIndicator(R.drawable.back_white)
        actionbar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.orange_color)))
        // The title is wrapped in an HTML font tag so it renders white on the orange bar.
        actionbar.setTitle(
            Html.fromHtml(
                "<font color='#ffffff'>"
                        + getString(R.string.my_favorite_locations)
                        + " </font>"
            )
        )
        actionbar.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returns true without inflating anything, so no menu items appear; the up arrow is still
        // handled in onOptionsItemSelected.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow goes through onBackPressed, so it records the same tap event and
                // cancels pending requests.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shows the shimmer, then requests the customer's favourites. Both callbacks turn the shimmer
     * off, pass the headers to updateTokenFromHeader and hide the progress overlay if it is
     * visible.
     */
    private fun getFavoriteRecentLocations(customerId: Int?) {
        DeviceUtils.shimmerEffect(true, this)
        LoginManager.customerFavoriteService(
            this@MyFavouriteLocations,
            customerId ?: 0,
            object : IRestResponse() {
                override fun onStart() {
                    CommonUtil.showHideProgressDialog(
                        this@MyFavouriteLocations,
                        progressContainer,
                        progressImage,
                        true
                    )
                }

                override fun onSuccess(i: Int, headers: Array<Header>?, response: String?) {
                    DeviceUtils.shimmerEffect(false, this@MyFavouriteLocations)
                    // Home and Work placeholders, replaced below by the saved entries if present
                    homeFav = ArrayList()
                    homeFav?.add(LocationAddress("Home"))
                    homeFav?.add(LocationAddress("Work"))
                    CommonUtil.updateTokenFromHeader(this@MyFavouriteLocations, headers, i)
                    try {
                        if (progressContainer.visibility == View.VISIBLE) {
                            CommonUtil.showHideProgressDialog(
                                this@MyFavouriteLocations,
                                progressContainer,
                                progressImage,
                                false
                            )
                        }
                        val gson = Gson()
                        // The body must be a JSON array; otherwise asJsonArray throws. The catch
                        // below then logs it, and the adapters keep whatever they showed before.
                        val jsonElement = gson.fromJson<JsonElement>(response, JsonElement::class.java)
                        val jsonArray = jsonElement.asJsonArray
                        val myFavouriteLocationList = CommonUtil
                            .getArrayFromJson<LocationAddress>(gson, jsonArray, Array<LocationAddress>::class.java)
                        // Each Home match removes slot 0 and inserts at 0, so the list keeps size
                        // 2 and Work stays at index 1. With two Home entries, the later one in the
                        // array wins. Work entries do the same at index 1.
                        for (locationAddress in myFavouriteLocationList) {
                            if (locationAddress.addressType.equals("Home", ignoreCase = true)) {
                                if (homeFav != null) {
                                    homeFav!!.removeAt(0)
                                }
                                if (homeFav != null) {
                                    homeFav!!.add(0,locationAddress)
                                }
                            } else if (locationAddress.addressType.equals("Work", ignoreCase = true)) {
                                if (homeFav != null) {
                                    homeFav!!.removeAt(1)
                                }
                                if (homeFav != null) {
                                    homeFav!!.add(1,locationAddress)
                                }
                            }
                        }
                        // The layout manager and adapter are replaced on every fetch, including
                        // the refetch after a removal.
                        homeLayout.layoutManager = LinearLayoutManager(this@MyFavouriteLocations)
                        // The lambda receives an id from WorkAdapter and passes it to
                        // removeFavorite.
                        homeLayout.adapter = WorkAdapter(this@MyFavouriteLocations, homeFav,{ id->itemClickListener(id) })

                        // Receives only the entries that favouriteLocationsList keeps, so Home and
                        // Work rows never appear twice when typed exactly.
                        val favouriteLocationsAdapter = MyFavoriteLocationAdapter(
                            this@MyFavouriteLocations, this@MyFavouriteLocations,
                            R.layout.layout_item_recent_favorite, favouriteLocationsList(myFavouriteLocationList), customerId ?: 0
                        )
                        lv_recent_favorite.adapter = favouriteLocationsAdapter
                        // This listener runs later, on tap, outside the surrounding try, so
                        // exceptions thrown here are not caught by it.
                        lv_recent_favorite.setOnItemClickListener { parent, view, position, id ->
                            val anim = AlphaAnimation(0.3f, 1.0f)
                            anim.duration = 1000
                            view.startAnimation(anim)
                            val item = parent.getItemAtPosition(position)
                            val locationAddress = item as LocationAddress
                            val address = AddressInfo()
                            address.location = locationAddress.location
                            address.street = locationAddress.street
                            address.formattedAddress = locationAddress.formattedAddress
                            address.streetNo = locationAddress.streetNo
                            address.id = locationAddress.id
                            address.latitude = locationAddress.latitude.toDouble()
                            address.longitude = locationAddress.longitude.toDouble()
                            address.postalNo = locationAddress.postalNo
                            // Only entries with a specialLocationId are flagged as special; the
                            // others keep AddressInfo's defaults for both fields.
                            if (locationAddress.specialLocationId!=null){
                                address.specialLocationId = locationAddress.specialLocationId
                                address.isSpecialLocation = true
                            }
                            // The address is both stored in preferences and sent as the
                            // "fromAddress" extra.
                            PrefsUtil.saveAddressInfo(this@MyFavouriteLocations, address)
                            val intent = Intent(
                                this@MyFavouriteLocations,
                                HomeActivity::class.java
                            )
                            // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity in the task
                            // has the activities above it cleared and receives this intent through
                            // onNewIntent instead of a new instance being created.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtra("fromAddress", address as Serializable)
                            startActivity(intent)
                            // Closes this screen so Back from home does not return to the list.
                            finish()
                        }
                    } catch (ex: Exception) {
                        // Failures are only logged; no message is shown to the user.
                        Log.e(Constant.LOG_ERROR_TAG, ex.toString())
                        CommonUtil.logError("Exception: MyFavLocations Line 137", ex.toString(), ex)
                    }

                }

                // On failure both lists keep their previous contents, and no toast is shown.
                override fun onFailure(i: Int, headers: Array<Header>?, strMessage: String?, throwable: Throwable?) {
                    DeviceUtils.shimmerEffect(false, this@MyFavouriteLocations)
                    CommonUtil.updateTokenFromHeader(this@MyFavouriteLocations, headers, i)
                    if (progressContainer.visibility == View.VISIBLE) {
                        CommonUtil.showHideProgressDialog(
                            this@MyFavouriteLocations,
                            progressContainer,
                            progressImage,
                            false
                        )
                    }
                    if (throwable != null)
                        CommonUtil.logError("Failure: MyFavouriteLocations Line 143", "Status Code:$i Message:" + throwable.message)
                    else
                        CommonUtil.logError("Failure: MyFavouriteLocations Line 145", "Status Code:$i Message:customerFavouriteService Error")
                }
            })
    }

    /**
     * Asks the server to delete the favourite with this id. The shimmer and progress overlay are
     * shown at the start and hidden in both callbacks.
     */
    private fun removeFavorite(id: Int?) {
        DeviceUtils.shimmerEffect(true, this)
        CustomerManager.removeCustomerFavorite(this, id, object : IRestResponse() {
            override fun onStart() {
                super.onStart()
                CommonUtil.showHideProgressDialog(this@MyFavouriteLocations, progressContainer, progressImage, true)
            }

            override fun onSuccess(i: Int, headers: Array<Header>?, response: String?) {
                DeviceUtils.shimmerEffect(false, this@MyFavouriteLocations)
                if (progressContainer.visibility == View.VISIBLE) {
                    CommonUtil.showHideProgressDialog(this@MyFavouriteLocations, progressContainer, progressImage, false)
                }
                CommonUtil.updateTokenFromHeader(this@MyFavouriteLocations, headers, i)
                try {
                    // Only the literal body "true" counts as removed; any other body just hides
                    // the progress with no message and no refetch.
                    if (response == "true") {
                        CommonUtil.showToast(
                            this@MyFavouriteLocations,
                            getString(R.string.remove_favt_successfull),
                            true
                        )
                        // Refetches so both the Home/Work rows and the lower list drop the removed
                        // entry.
                        getFavoriteRecentLocations(customerId)
                    }

                } catch (ex: Exception) {
                    Log.e(Constant.LOG_EXCEPTION_TAG, ex.toString())
                    CommonUtil.logError("Exception: ConfirmBookingActivity Line 1139", ex.toString(), ex)
                }
            }

            override fun onFailure(i: Int, headers: Array<Header>?, strMessage: String?, throwable: Throwable?) {
                DeviceUtils.shimmerEffect(false, this@MyFavouriteLocations)
                CommonUtil.updateTokenFromHeader(this@MyFavouriteLocations, headers, i)
                // Every failure shows the no-internet message, whatever the status code.
                CommonUtil.showToast(this@MyFavouriteLocations, getString(R.string.internet_not_available), false)
                if (progressContainer.visibility == View.VISIBLE) {
                    CommonUtil.showHideProgressDialog(this@MyFavouriteLocations, progressContainer, progressImage, false)
                }
            }
        })
    }

    /**
     * Kept as a plain method so it can be passed as the lambda that WorkAdapter calls with an
     * entry's id.
     */
    fun itemClickListener(id: Int) {
        removeFavorite(id)
    }

    override fun onBackPressed() {
        ClickListener.recordEvent(
            "",
            screenName,
            TapStreamEnums.My_Fav_Locations.Back_Button_Tap.name
        )
        // Cancels requests registered for this activity, then finishes directly without calling
        // the superclass back handling.
        BaseManager.cancelRequest(this@MyFavouriteLocations)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Fetches on every resume, so the lists also refresh after returning from another screen.
        getFavoriteRecentLocations(customerId)
    }

    /**
     * Keeps entries whose addressType is non-null and not exactly "Work" or "Home"; for types
     * [Home, Gym, null, Work] it returns only the Gym entry. This comparison is case-sensitive,
     * unlike the Home/Work matching above.
     */
    fun favouriteLocationsList(favList: Array<LocationAddress>): ArrayList<LocationAddress> {
        val locationAddresses: ArrayList<LocationAddress> = ArrayList()
        for (locations in favList) {
            if (locations.addressType != null && locations.addressType != "Work" && locations.addressType != "Home") {
                locationAddresses.add(locations)
            }
        }
        return locationAddresses
    }

}
