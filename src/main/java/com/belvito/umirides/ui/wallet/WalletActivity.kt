/*
 * Shows the customer's wallet balance and wallet history on one screen. onCreate sets up the
 * toolbar and status bar and saves a default NotificationRedirection. It then starts two separate
 * WalletManager requests, one for the balance and one for the history. Each callback passes the
 * response headers and status to CommonUtil.updateTokenFromHeader. A successful balance response
 * is stored through PrefsUtil and shown with the currency prefix, and a successful history
 * response fills a RecyclerView or hides it. Both the toolbar Up button and the system back button
 * go through onBackPressed, which records an event, cancels this activity's requests and finishes.
 */
package com.belvito.umirides.ui.wallet

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.adapter.WalletHistoryAdapter
import com.belvito.umirides.base_class.BaseActivity
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.manager.BaseManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.manager.WalletManager
import com.belvito.umirides.model.CustomerWalletHistory
import com.belvito.umirides.model.NotificationRedirection
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.PrefsUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cz.msebera.android.httpclient.Header
import org.json.JSONObject

class WalletActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wallet_activity)
        setupToolbar()
        CommonUtil.setStatusBarColor(this)
        PrefsUtil.saveNotificationRedirection(this, NotificationRedirection())
        // The two requests are not chained, so their responses can arrive in either order. Only
        // the balance request shows and hides the progress overlay, so the overlay can close while
        // the history is still loading.
        getWalletAmountApi()
        getWalletHistoryApi()
        val walletHistoryLayout = findViewById<LinearLayout>(R.id.walletHistoryContainer)
        // Clicks on the history container are consumed without action
        walletHistoryLayout.setOnClickListener {
        }
    }

    private fun setupToolbar(){
        val supportActionBar: ActionBar? = supportActionBar
        // The activity theme must supply an action bar, because a null one throws a
        // NullPointerException at the !! operator.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.back_white)
        supportActionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.orange_color)))
        supportActionBar.title =
            Html.fromHtml("<font color='#ffffff'>" + getString(R.string.my_wallet) + " </font>")
        supportActionBar.setDisplayHomeAsUpEnabled(true)
    }

    override fun getScreenName(): String {
        // This is the simple name of the Wallet_Screen nested type, "Wallet_Screen", and
        // WalletHistory reports the same name.
        return TapStreamEnums.Wallet_Screen::class.java.simpleName
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> { // Respond to the action bar's Up/Home button

                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        ClickListener.recordEvent(
            "", screenName,
            TapStreamEnums.My_Fav_Locations.Back_Button_Tap.name
        )
        // Requests are cancelled before finish() so the ones started in onCreate do not stay tied
        // to a closing screen.
        BaseManager.cancelRequest(this)
        finish()
    }

    fun getWalletAmountApi(){
        CommonUtil.showHideProgressDialog(this, findViewById(R.id.progressContainer),
            findViewById(R.id.progressImage), true)
        // If no customer object is stored, or its id is null, the request is still sent with
        // customer id 0.
        WalletManager.getWalletAmount(this,PrefsUtil.getCustomerObject(this@WalletActivity)?.id?:0,object: IRestResponse(){
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?) {
                CommonUtil.showHideProgressDialog(this@WalletActivity, findViewById(R.id.progressContainer),
                    findViewById(R.id.progressImage), false)
                CommonUtil.updateTokenFromHeader(this@WalletActivity, headers, statusCode)
                // A null or empty body leaves the balance text unchanged, and the overlay has
                // already been hidden above.
                if(response != null && response != ""){
                    val obj = JSONObject(response)
                    if(obj.getBoolean("IsSuccess")){
                        // Data is read as a double, so a server value of 20 is stored as "20.0"
                        // and shown as the currency followed by " 20.0". A value of 12.5 gives
                        // "12.5".
                        val walletAmount = obj.getDouble("Data")
                        PrefsUtil.saveWalletValue(this@WalletActivity,walletAmount.toString())
                        val walletValue = findViewById<TextView>(R.id.walletAmount)
                        walletValue.setText(DeviceUtils.getCurrency(this@WalletActivity) + " " + "$walletAmount")
                    }
                }
            }
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                failure: String?,
                throwable: Throwable?,
            ) {
                // A failure closes the overlay but leaves the balance text and the stored value
                // untouched.
                CommonUtil.updateTokenFromHeader(this@WalletActivity, headers, statusCode)
                CommonUtil.showHideProgressDialog(this@WalletActivity, findViewById(R.id.progressContainer),
                    findViewById(R.id.progressImage), false)

            }
        })
    }


    /**
     * This screen has no empty-state view. An empty list, IsSuccess false or an empty body all
     * just hide the RecyclerView. Any exception thrown while parsing is caught and ignored, so the
     * views keep their previous state.
     */
    fun getWalletHistoryApi(){
        WalletManager.getWalletHistory(this,PrefsUtil.getCustomerObject(this@WalletActivity)?.id?:0,object: IRestResponse(){
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?) {
                CommonUtil.updateTokenFromHeader(this@WalletActivity, headers, statusCode)
                try {
                    if(response != null && response != ""){
                        val obj = JSONObject(response)
                        if(obj.getBoolean("IsSuccess")){
                            val json = obj.getJSONArray("Data").toString()
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // builds an ArrayList<CustomerWalletHistory>. A Data value of []
                            // yields an empty list and takes the else branch.
                            val walletHistoryList = Gson().fromJson<ArrayList<CustomerWalletHistory>>(json,object : TypeToken<ArrayList<CustomerWalletHistory>>() {}.type)
                            if(walletHistoryList != null && walletHistoryList.size >0){
                                val walletHistoryListView = findViewById<RecyclerView>(R.id.walletHistoryListView)
                                // The safe calls let this code run even when the layout has no
                                // walletHistoryListView.
                                walletHistoryListView?.visibility = View.VISIBLE
                                walletHistoryListView?.layoutManager = LinearLayoutManager(this@WalletActivity)
                                walletHistoryListView?.adapter = WalletHistoryAdapter(this@WalletActivity, walletHistoryList)

                            }else{
                                val walletHistoryListView = findViewById<RecyclerView>(R.id.walletHistoryListView)
                                walletHistoryListView?.visibility = View.GONE
                            }

                        }else{
                            val walletHistoryListView = findViewById<RecyclerView>(R.id.walletHistoryListView)
                            walletHistoryListView?.visibility = View.GONE
                        }
                    }else{
                        val walletHistoryListView = findViewById<RecyclerView>(R.id.walletHistoryListView)
                        walletHistoryListView?.visibility = View.GONE
                    }
                }catch (e:Exception){
                }
            }
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                failure: String?,
                throwable: Throwable?,
            ) {
                // A failure only updates the token, because this request never showed the progress
                // overlay.
                CommonUtil.updateTokenFromHeader(this@WalletActivity, headers, statusCode)
            }
        })
    }

    /**
     * Returning true without inflating anything adds no menu items from this activity.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }
}
