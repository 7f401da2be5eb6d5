/*
 * Shows only the customer's wallet history, as a full-screen list with an empty-state image.
 * onCreate sets up the toolbar and status bar and then calls getWalletHistoryApi. That method
 * turns on the shimmer and the progress overlay before the WalletManager request, and both
 * callbacks turn them off again. A non-empty parsed list goes into a RecyclerView through
 * WalletHistoryAdapter. Any other successful outcome shows the walletHistoryEmpty image and hides
 * the list.
 */
package com.belvito.umirides.ui.wallet

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.adapter.WalletHistoryAdapter
import com.belvito.umirides.base_class.BaseActivity
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.manager.WalletManager
import com.belvito.umirides.model.CustomerWalletHistory
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.PrefsUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cz.msebera.android.httpclient.Header
import org.json.JSONObject

class WalletHistory : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wallet_history)
        setupToolbar()
        CommonUtil.setStatusBarColor(this)
        // Unlike WalletActivity, this screen neither resets the notification redirection nor
        // requests the balance.
        getWalletHistoryApi()
    }

    private fun setupToolbar(){
        val supportActionBar: ActionBar? = supportActionBar
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.back_white)
        supportActionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.orange_color)))
        supportActionBar.title =
            Html.fromHtml("<font color='#ffffff'>" + getString(R.string.wallet_history) + " </font>")
        supportActionBar.setDisplayHomeAsUpEnabled(true)
    }

    override fun getScreenName(): String {
        // Sharing the Wallet_Screen name with WalletActivity means that events from both screens
        // are recorded under "Wallet_Screen".
        return TapStreamEnums.Wallet_Screen::class.java.simpleName
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> { // Respond to the action bar's Up/Home button

                // Up is routed to onBackPressed, which this class does not override.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    fun getWalletHistoryApi(){
        // The shimmer and the overlay are shown together here. onSuccess turns both off before
        // parsing, so they close even when parsing later throws.
        DeviceUtils.shimmerEffect(true,this)
        CommonUtil.showHideProgressDialog(this, findViewById(R.id.progressContainer),
            findViewById(R.id.progressImage), true)
        // As in WalletActivity, a missing customer or a null id falls back to customer id 0.
        WalletManager.getWalletHistory(this,PrefsUtil.getCustomerObject(this@WalletHistory)?.id?:0,object: IRestResponse(){
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?) {
                DeviceUtils.shimmerEffect(false,this@WalletHistory)
                CommonUtil.showHideProgressDialog(this@WalletHistory, findViewById(R.id.progressContainer),
                    findViewById(R.id.progressImage), false)
                CommonUtil.updateTokenFromHeader(this@WalletHistory, headers, statusCode)
                // Exceptions from parsing, such as a missing IsSuccess key or a Data value that is
                // not an array, are caught and ignored. In that case the list and the empty image
                // keep their layout visibility.
                try {
                    if(response != null && response != ""){
                        val obj = JSONObject(response)
                        if(obj.getBoolean("IsSuccess")){
                            val json = obj.getJSONArray("Data").toString()
                            val walletHistoryList = Gson().fromJson<ArrayList<CustomerWalletHistory>>(json,object : TypeToken<ArrayList<CustomerWalletHistory>>() {}.type)
                            // An empty list, for example from a Data value of [], gives the same
                            // result as IsSuccess false or an empty body. In all three cases the
                            // image is shown and the list is hidden.
                            if(walletHistoryList != null && walletHistoryList.size >0){
                                val emptyHistory = findViewById<ImageView>(R.id.walletHistoryEmpty)
                                emptyHistory.visibility = View.GONE
                                val walletHistoryListView = findViewById<RecyclerView>(R.id.walletHistoryListView)
                                walletHistoryListView.visibility = View.VISIBLE
                                // A new layout manager and a new adapter are attached on each
                                // successful non-empty load.
                                walletHistoryListView.layoutManager = LinearLayoutManager(this@WalletHistory)
                                walletHistoryListView.adapter = WalletHistoryAdapter(this@WalletHistory, walletHistoryList)
                            }else{
                                val emptyHistory = findViewById<ImageView>(R.id.walletHistoryEmpty)
                                emptyHistory.visibility = View.VISIBLE
                                val walletHistoryListView = findViewById<RecyclerView>(R.id.walletHistoryListView)
                                walletHistoryListView.visibility = View.GONE
                            }

                        }else{
                            val emptyHistory = findViewById<ImageView>(R.id.walletHistoryEmpty)
                            emptyHistory.visibility = View.VISIBLE
                            val walletHistoryListView = findViewById<RecyclerView>(R.id.walletHistoryListView)
                            walletHistoryListView.visibility = View.GONE
                        }
                    }else{
                        val emptyHistory = findViewById<ImageView>(R.id.walletHistoryEmpty)
                        emptyHistory.visibility = View.VISIBLE
                        val walletHistoryListView = findViewById<RecyclerView>(R.id.walletHistoryListView)
                        walletHistoryListView.visibility = View.GONE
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
                DeviceUtils.shimmerEffect(false,this@WalletHistory)
                CommonUtil.updateTokenFromHeader(this@WalletHistory, headers, statusCode)
                // The shimmer and the overlay close on failure, and the list and empty image keep
                // their current visibility.
                CommonUtil.showHideProgressDialog(this@WalletHistory, findViewById(R.id.progressContainer),
                    findViewById(R.id.progressImage), false)

            }
        })
    }

    /**
     * Returning true without inflating anything adds no menu items from this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }
}
