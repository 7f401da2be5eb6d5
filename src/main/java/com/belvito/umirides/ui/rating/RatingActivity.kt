/*
 * Runs the screen where a rider rates a finished ride and posts that rating for one order.
 * onCreate fetches the wallet balance, styles the toolbar, reads orderId from the launching
 * intent, loads the order to fill in the driver, vehicle, addresses and fare, and then wires the
 * listeners. Changing the stars rebuilds the attribute toggles from the bad list (three whole
 * stars or fewer) or from the good list (more than three). Checked toggles are kept as label text
 * in goodAttrArray or badAttrArray. Submitting posts the stars, comment, attributes, customer and
 * booking ids, then restarts HomeActivity in a cleared task.
 */
package com.belvito.umirides.ui.rating

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.manager.BookingManager
import com.belvito.umirides.manager.FeedbackManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.manager.WalletManager
import com.belvito.umirides.model.Customer
import com.belvito.umirides.model.OrderStatus
import com.belvito.umirides.ui.ParentActivity
import com.belvito.umirides.ui.home.HomeActivity
import com.belvito.umirides.util.BuildUtils
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.PrefsUtil
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.nex3z.togglebuttongroup.MultiSelectToggleGroup
import com.nex3z.togglebuttongroup.button.LabelToggle

import cz.msebera.android.httpclient.Header

import org.json.JSONException
import org.json.JSONObject

/**
 * Activity for the ride rating screen; the fields below are shared between initView, the listeners
 * set up in clickListeners and the submit handler.
 */
class RatingActivity : ParentActivity() {

    /**
     * Booking being rated. It stays 0 when the intent has no extras or no "orderId" key, because
     * getInt returns 0 for a missing key, and that 0 is still sent as BookingId.
     */
    internal var orderId:Int=0;
    /**
     * Customer read from preferences in initView; when it is null, the rating map is posted
     * without a CustomerId entry.
     */
    internal var customer: Customer? = null
    /**
     * Loaded in initView from the slide-in-from-bottom animation; the listeners use it to show and
     * hide the comment box and the attribute layout, so it must be loaded before any star or
     * toggle change.
     */
    var animateDown: Animation? = null
    var animateUp: Animation? = null
    /**
     * Label texts of the checked toggles while the good list is shown. The star listener clears it
     * each time the good list is rebuilt.
     */
    var goodAttrArray=ArrayList<String>()
    /**
     * Label texts of the checked toggles while the bad list is shown. On submit with three stars
     * or fewer, it must not be empty.
     */
    var badAttrArray=ArrayList<String>()
    var robotoRegular: Typeface? = null
    override fun providesActivityToolbar(): Boolean {
        return true
    }

    override fun getScreenName(): String {
        return TapStreamEnums.Rating_Screen::class.java.simpleName
    }

    /**
     * The wallet request starts before the layout views are styled; its callback only writes a
     * preference, so this order does not affect the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating_new)
        getWalletAmountApi()
        CommonUtil.setStatusBarColor(this)
        setupToolbar()
        initView()
        clickListeners()
    }

    private fun initView() {
        customer = PrefsUtil.getCustomerObject(this)
        // Drops the stored "AnimationId" preference each time this screen is created.
        PrefsUtil.clearPreferences(this, "AnimationId")
        val extra=intent.extras
        if(extra!=null){
            orderId=extra.getInt("orderId")
        }
        animateDown = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom)
        animateUp = AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_bottom)
        robotoRegular = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf")
        findViewById<TextView>(R.id.fromAddress).typeface = robotoRegular
        findViewById<TextView>(R.id.toAddress).typeface = robotoRegular
        findViewById<TextView>(R.id.driverName).typeface = robotoRegular
        val fareView = findViewById<TextView>(R.id.fareAmount)
        // The fare view is made visible before the order request returns, so it shows its layout
        // text until onSuccess replaces it.
        fareView?.visibility = View.VISIBLE
        getOrderDetail()
    }

    /**
     * Loads the order and fills the summary views, or shows an info dialog if there is no network.
     * Nothing is retried, and a failure is only logged.
     */
    private fun getOrderDetail() {
        if (CommonUtil.isNetworkAvailable(this)) {

            BookingManager.getOrderStatus(this, "Orders", orderId, object : IRestResponse() {

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                    // Every callback here and below passes the response headers and status to
                    // updateTokenFromHeader before doing anything else.
                    CommonUtil.updateTokenFromHeader(this@RatingActivity, headers, statusCode)
                    try {

                        Log.e(Constant.LOG_RESPONSE_TAG, response ?: "")
                        val gson = Gson()
                        // Parsing or mapping errors are caught below and only printed, so the
                        // summary views keep whatever text they had.
                        val jsonObject = gson.fromJson(response, JsonElement::class.java).asJsonObject
                        val orderStatus = CommonUtil.getObjectFromJson(gson, jsonObject, OrderStatus::class.java)
                        findViewById<TextView>(R.id.driverName)?.text = orderStatus.driverName ?: ""
                        findViewById<TextView>(R.id.vehReg)?.text = orderStatus.itfVehicleId ?: ""

                        findViewById<TextView>(R.id.fromAddress)?.text = orderStatus.formattedAddress ?: ""
                        // A null or empty destination shows "N/A", while the other fields fall
                        // back to an empty string.
                        findViewById<TextView>(R.id.toAddress)?.text = if (orderStatus.destinationFormatedAddress!=null && orderStatus.destinationFormatedAddress!="") orderStatus.destinationFormatedAddress else "N/A"
                        findViewById<TextView>(R.id.fareAmount)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.fareAmount)?.text = orderStatus.deliveryAmountInclVat


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {
                    CommonUtil.updateTokenFromHeader(this@RatingActivity, headers, statusCode)
                    if (throwable != null) {
                        CommonUtil.logError("Failure: RatingActivity Line 237", "Status Code:" + statusCode + " Message:" + throwable.message)
                    } else {
                        CommonUtil.logError("Failure: RatingActivity Line 239", "Status Code:" + statusCode + " Message:getOrderStatus Error")
                    }
                }
            })

        }
        else {
            CommonUtil.showInfoDialog(this, getString(R.string.info_txt), getString(R.string.internet_not_available))
        }
    }

    private fun clickListeners() {

        // Keeps the attribute lists in step with the toggles. Each toggle's id is set to its index
        // when the group is built, so getChildAt(checkedId) finds the toggle that just changed.
        findViewById<MultiSelectToggleGroup>(R.id.group_attr).setOnCheckedChangeListener(object : MultiSelectToggleGroup.OnCheckedStateChangeListener{
            override fun onCheckedStateChanged(group: MultiSelectToggleGroup?, checkedId: Int, isChecked: Boolean) {
                // Uses the same whole-star threshold as the star listener, so a toggle is stored
                // in the list that matches the labels on screen. For example, 4.5 stars gives 4,
                // which selects goodAttrArray.
                if(findViewById<RatingBar>(R.id.ratingBar).rating.toInt()>3){

                    ClickListener.recordEvent("", screenName, TapStreamEnums.Rating_Screen.Good_Attribute_Selected.name)

                    if(isChecked){
                        // Checking the "others" label slides the comment box in, focuses it and
                        // scrolls to the bottom so the box is visible.
                        if((group?.getChildAt(checkedId) as LabelToggle).text.toString()==getString(R.string.others_text)){
                            findViewById<EditText>(R.id.otherComments).startAnimation(animateUp)
                            findViewById<EditText>(R.id.otherComments).visibility=View.VISIBLE
                            findViewById<EditText>(R.id.otherComments).requestFocus()
                            findViewById<ScrollView>(R.id.sview).scrollTo(0,(findViewById<ScrollView>(R.id.sview)).getBottom())
                        }
                        // A label is added once each time it is checked. An unchecked label is
                        // removed only if it is present, so each label appears at most once.
                        goodAttrArray.add((group?.getChildAt(checkedId) as LabelToggle).text.toString())
                    }
                    else{
                        // Unchecking "others" hides the comment box. Any text already typed stays
                        // in it and is still sent as RatingDescription.
                        if((group?.getChildAt(checkedId) as LabelToggle).text.toString()==getString(R.string.others_text)) {
                            findViewById<EditText>(R.id.otherComments).startAnimation(animateDown)
                            findViewById<EditText>(R.id.otherComments).visibility = View.GONE
                        }
                        if(goodAttrArray.contains((group?.getChildAt(checkedId) as LabelToggle).text.toString())){
                            goodAttrArray.remove((group?.getChildAt(checkedId) as LabelToggle).text.toString())
                        }
                    }
                }
                else{

                    ClickListener.recordEvent("", screenName, TapStreamEnums.Rating_Screen.Bad_Attribute_Selected.name)

                    if(isChecked){
                        if((group?.getChildAt(checkedId) as LabelToggle).text.toString()==getString(R.string.others_text)){
                            findViewById<EditText>(R.id.otherComments).startAnimation(animateUp)
                            findViewById<EditText>(R.id.otherComments).visibility=View.VISIBLE
                            findViewById<EditText>(R.id.otherComments).requestFocus()
                            findViewById<ScrollView>(R.id.sview).scrollTo(0,(findViewById<ScrollView>(R.id.sview)).getBottom())
                        }
                        badAttrArray.add((group?.getChildAt(checkedId) as LabelToggle).text.toString())
                    }
                    else{
                        if((group?.getChildAt(checkedId) as LabelToggle).text.toString()==getString(R.string.others_text)) {
                            findViewById<EditText>(R.id.otherComments).startAnimation(animateDown)
                            findViewById<EditText>(R.id.otherComments).visibility = View.GONE
                        }
                        if(badAttrArray.contains((group?.getChildAt(checkedId) as LabelToggle).text.toString())){
                            badAttrArray.remove((group?.getChildAt(checkedId) as LabelToggle).text.toString())
                        }
                    }
                }
            }
        })

        // Runs on every star change, whether made by the user or in code. It shows the attribute
        // layout when the rating is above 0 and then replaces all toggles.
        findViewById<RatingBar>(R.id.ratingBar).setOnRatingBarChangeListener { ratingBar: RatingBar?, rating: Float, fromUser: Boolean ->

            ClickListener.recordEvent("Rating Value: " + rating, screenName, TapStreamEnums.Rating_Screen.Stars_Value_Changed.name)

            if(rating>0){
                findViewById<RelativeLayout>(R.id.attr_layout).startAnimation(animateDown)
                findViewById<RelativeLayout>(R.id.attr_layout).visibility=View.VISIBLE
            }
            else{
                findViewById<RelativeLayout>(R.id.attr_layout).startAnimation(animateUp)
                findViewById<RelativeLayout>(R.id.attr_layout).visibility=View.GONE
            }
            val badItems = resources.getStringArray(R.array.bad_attr)
            val goodItems=resources.getStringArray(R.array.good_attr)
            val drawable = GradientDrawable()
            drawable.setColor(ContextCompat.getColor(this@RatingActivity, R.color.orange_color))
            // Corner radius in pixels. For example, 4dp on a display with density 2.0 gives 8px.
            drawable.cornerRadius = dpToPx(4f)
            val drawableNormal = GradientDrawable()
            drawableNormal.setColor(ContextCompat.getColor(this@RatingActivity, R.color.attr_bg))
            drawableNormal.cornerRadius = dpToPx(4f)

            // Three stars or fewer lists the bad attributes. Anything higher lists the good ones. The
            // whole stars count, as in the toggle listener and on submit.
            if (rating.toInt() <= 3) {
                // Only the list for the newly shown labels is cleared. The other list may keep
                // stale entries, but submit reads only the list that matches the final rating.
                badAttrArray.clear()
                findViewById<TextView>(R.id.rating_title).text = getString(R.string.bad_rating_title)
                findViewById<EditText>(R.id.otherComments).visibility = View.GONE
                findViewById<MultiSelectToggleGroup>(R.id.group_attr).removeAllViews()
                // All old toggles are removed before the new ones are added, so toggle ids always
                // match child indexes starting at 0.
                findViewById<MultiSelectToggleGroup>(R.id.group_attr).removeAllViewsInLayout()
                for ((i, item) in badItems.withIndex()){
                    val labelToggle = LabelToggle(this@RatingActivity)
                    labelToggle.text = item
                    labelToggle.id = i
                    labelToggle.setCheckedImageDrawable(drawable)
                    labelToggle.setMarkerColor(ContextCompat.getColor(this@RatingActivity, R.color.orange_color))
                    findViewById<MultiSelectToggleGroup>(R.id.group_attr).addView(labelToggle)
                }
                // After the toggles are rebuilt, the view scrolls so they come into sight.
                focusOnView()
            } else {
                goodAttrArray.clear()
                findViewById<TextView>(R.id.rating_title).text = getString(R.string.good_rating_title)
                findViewById<EditText>(R.id.otherComments).visibility = View.GONE
                findViewById<MultiSelectToggleGroup>(R.id.group_attr).removeAllViews()
                findViewById<MultiSelectToggleGroup>(R.id.group_attr).removeAllViewsInLayout()
                for ((i, item) in goodItems.withIndex()){
                    val labelToggle = LabelToggle(this@RatingActivity)
                    labelToggle.text = item
                    labelToggle.id = i
                    labelToggle.setCheckedImageDrawable(drawable)
                    labelToggle.setMarkerColor(ContextCompat.getColor(this@RatingActivity, R.color.orange_color))
                    findViewById<MultiSelectToggleGroup>(R.id.group_attr).addView(labelToggle)
                }
                focusOnView()
            }
        }

        // Checks the input, builds the request map and posts the rating. A validation failure
        // shows a toast and returns without any request.
        findViewById<Button>(R.id.buttonFeedback).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                ClickListener.recordEvent("", screenName, TapStreamEnums.Rating_Screen.Post_Feedback_Button_Tap.name)

                if (CommonUtil.isNetworkAvailable(this@RatingActivity)) {

                    // Whole stars only. For example, 3.5 stars is sent as 3 and handled as a bad
                    // rating.
                    val rating = findViewById<RatingBar>(R.id.ratingBar).rating.toInt()

                    if (rating <= 0) {
                        CommonUtil.showToast(this@RatingActivity, getString(R.string.please_select_option), true)
                        return
                    }

                    try {
                        val map = HashMap<String, Any>()
                        map["RatingValue"] = rating
                        map["RatingDescription"] = findViewById<EditText>(R.id.otherComments).text.toString()
                        // With more than three stars, only the "others with no comment" case is
                        // rejected. Sending no attributes at all is allowed.
                        if(rating>3){
                            if(goodAttrArray.contains(getString(R.string.others_text)) && findViewById<EditText>(R.id.otherComments).text.toString().isEmpty()){
                                CommonUtil.showToast(this@RatingActivity, getString(R.string.please_enter_desc), false)
                                return
                            }
                            // joinToString uses its default ", " separator. For example, two
                            // checked labels are sent as "A, B", and none gives an empty string.
                            map["RatingBadAttributes"] = goodAttrArray.joinToString()
                        }else{
                            if(badAttrArray.contains(getString(R.string.others_text)) && findViewById<EditText>(R.id.otherComments).text.toString().isEmpty()){
                                CommonUtil.showToast(this@RatingActivity, getString(R.string.please_enter_desc), false)
                                return
                            }
                            // With three stars or fewer, at least one bad attribute must be
                            // checked.
                            if(badAttrArray.isNullOrEmpty()){
                                CommonUtil.showToast(this@RatingActivity, getString(R.string.select_attr_bad), false)
                                return
                            }
                            map["RatingBadAttributes"] = badAttrArray.joinToString()
                        }
                        if(customer!=null){
                            map["CustomerId"] = customer!!.id
                        }
                        map["BookingId"] = orderId

                        var ratingURL:String = "orders/SaveRating"
                        // Only when BuildUtils.isCtTaxi() is true and the order id is positive is
                        // the id added to the query. For example, order 42 gives
                        // "orders/SaveRating?id=42".
                        if (BuildUtils.isCtTaxi()) {
                            if(orderId>0) {
                                ratingURL = ratingURL + "?id" + "=" + orderId
                            }
                        }
                        FeedbackManager.postRating(this@RatingActivity, ratingURL, map, object : IRestResponse() {
                            // The progress dialog shown here is hidden in both onSuccess and
                            // onFailure.
                            override fun onStart() {
                                CommonUtil.showProgress(this@RatingActivity)
                            }

                            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                                CommonUtil.updateTokenFromHeader(this@RatingActivity, headers, statusCode)
                                findViewById<EditText>(R.id.otherComments).setText("")
                                CommonUtil.hideProgress()
                                // Resets the stored rating id to 0 and clears both saved addresses
                                // before returning home.
                                PrefsUtil.saveRatingId(this@RatingActivity, 0)
                                CommonUtil.showToast(this@RatingActivity, getString(R.string.feedback_thanks), true)

                                val intent = Intent(this@RatingActivity, HomeActivity::class.java)
                                PrefsUtil.saveAddressInfo(this@RatingActivity, null)
                                PrefsUtil.saveToAddressInfo(this@RatingActivity, null)
                                // NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task, so
                                // this screen cannot be reached again with back.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                if (rating >= 4) {
                                    var ratingCount = PrefsUtil.getRatingCount(this@RatingActivity)
                                    // The prefix increment saves the new count. For example, a
                                    // stored 2 becomes 3, and home receives fromRating=true only
                                    // for 4 or 5 stars.
                                    PrefsUtil.saveRatingCount(this@RatingActivity, ++ratingCount)
                                    intent.putExtra("fromRating", true)
                                }
                                startActivity(intent)
                                finish()
                            }

                            // On failure the user stays on this screen with the input kept, so
                            // they can submit again.
                            override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {
                                CommonUtil.updateTokenFromHeader(this@RatingActivity, headers, statusCode)
                                if (throwable != null) {
                                    CommonUtil.logError("Failure: RatingActivity Line 315", "Status Code:" + statusCode + " Message:" + throwable.message)
                                } else {
                                    CommonUtil.logError("Failure: RatingActivity Line 317", "Status Code:" + statusCode + " Message:postRating Error")
                                }
                                CommonUtil.hideProgress()
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CommonUtil.logError("Exception: RatingActivity Line 395", e.toString(), e)
                    }
                } else {
                    CommonUtil.showInfoDialog(this@RatingActivity, getString(R.string.info_txt), getString(R.string.internet_not_available))
                }
            }
        })
    }

    /**
     * Replaces the default action bar title with an inflated custom view on an orange background,
     * and hides the up arrow.
     */
    private fun setupToolbar() {

        val actionbar = supportActionBar
        if (actionbar != null)
            actionbar.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.orange_color)))
        val header = layoutInflater.inflate(R.layout.actionbar_title, null)
        val tvTitle=header.findViewById<TextView>(R.id.tv_title)
        tvTitle.text=getString(R.string.rate_your_ride_text)
        actionbar?.customView = header
        actionbar?.setDisplayShowCustomEnabled(true)
        actionbar?.setDisplayShowTitleEnabled(false)
        actionbar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * post puts the scroll in the view's message queue, so it runs after the current listener
     * returns and after the rebuilt toggles are laid out. The target is a fixed 800px from the
     * top.
     */
    private fun focusOnView(){
        findViewById<ScrollView>(R.id.sview).post(object:Runnable{
            override fun run(){
                findViewById<ScrollView>(R.id.sview).smoothScrollTo(0,800)
            }
        });
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home item opens the navigation drawer rather than going up.
            android.R.id.home -> {
                openDrawer()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Marks the book_taxi item as the current entry in the navigation drawer.
     */
    override fun getSelfNavDrawerItem(): Int {
        return R.id.book_taxi
    }

    /**
     * Converts density-independent pixels to raw pixels using the current display metrics.
     */
    protected fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

    /**
     * Stores the customer's wallet balance in preferences. It only sends the request when a
     * customer is stored.
     */
    fun getWalletAmountApi() {
        if (PrefsUtil.getCustomerObject(this@RatingActivity) != null) {
            WalletManager.getWalletAmount(this@RatingActivity, if (PrefsUtil.getCustomerObject(this@RatingActivity) == null) 0 else PrefsUtil.getCustomerObject(this@RatingActivity).id, object : IRestResponse() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                    CommonUtil.updateTokenFromHeader(this@RatingActivity, headers, statusCode)

                    if (response != null && response != "") {
                        try {
                            val jsonObj = JSONObject(response)
                            // getBoolean and getDouble throw JSONException if the key is missing
                            // or has the wrong type. That exception is printed, and the stored
                            // wallet value is left unchanged.
                            val status = jsonObj.getBoolean("IsSuccess")
                            if (status) {
                                val walletAmount = jsonObj.getDouble("Data")
                                // The amount is cut to a whole number before it is saved as text.
                                // For example, 125.75 is saved as "125".
                                PrefsUtil.saveWalletValue(this@RatingActivity, java.lang.Long.valueOf(walletAmount.toLong()).toString())
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                // A failed wallet request only updates the token and leaves the stored wallet
                // value as it was.
                override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {
                    CommonUtil.updateTokenFromHeader(this@RatingActivity, headers, statusCode)
                }

            })
        }
    }

}
