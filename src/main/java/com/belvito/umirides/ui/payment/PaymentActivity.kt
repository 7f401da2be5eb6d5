/*
 * Shows the rider's payment methods (cash, Vipps, stored cards and wallet balance) and lets them
 * choose one, add a card or remove a card. onCreate sets up the toolbar, customer and listeners,
 * and onResume runs initView so the visible sections and check marks are rebuilt each time the
 * screen returns. The card flows call CardManager and parse the JSON reply into
 * CardsResponseModel. Each successful reply saves the card list and rebuilds the CardsAdapter,
 * whose row taps go back into onCardClicked. The chosen method is stored through
 * savePaymentPreference and read back with getPaymentPreference, and leaving always goes through
 * onBackPressed to HomeActivity.
 */
package com.belvito.umirides.ui.payment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums.Payment_Methods_Screen
import com.belvito.umirides.TapStreamEnums.Payment_Methods_Screen.Add_Card_Button_Tap
import com.belvito.umirides.TapStreamEnums.Payment_Methods_Screen.Back_Button_Tap
import com.belvito.umirides.TapStreamEnums.Payment_Methods_Screen.Cash_Selected
import com.belvito.umirides.TapStreamEnums.Payment_Methods_Screen.Vipps_Selected
import com.belvito.umirides.adapter.CardsAdapter
import com.belvito.umirides.base_class.BaseActivity
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.manager.CardManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.Config
import com.belvito.umirides.model.CreateCardResponseModel
import com.belvito.umirides.model.Customer
import com.belvito.umirides.model.response_model.CardsResponseModel
import com.belvito.umirides.model.response_model.CustomerCardsModel
import com.belvito.umirides.ui.home.HomeActivity
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.getCentralObject
import com.belvito.umirides.util.getConfig
import com.belvito.umirides.util.getCustomerObject
import com.belvito.umirides.util.getPaymentPreference
import com.belvito.umirides.util.getWalletValue
import com.belvito.umirides.util.saveCardsList
import com.belvito.umirides.util.savePaymentPreference
import com.google.gson.Gson
import com.google.gson.JsonElement

import cz.msebera.android.httpclient.Header

import info.androidhive.fontawesome.FontTextView

/**
 * Activity for choosing and managing payment methods; see the file overview for how its network
 * callbacks and stored preference fit together.
 */
@Keep
class PaymentActivity : BaseActivity() {

    /**
     * Loaded once in onCreate; getCustomerCards and addCardApi dereference it with !!, while
     * getRequestParams falls back to id 0 when it is null.
     */
    private var customer: Customer? = null

    /**
     * Holds the latest card list returned by the default-card and delete requests;
     * getCustomerCards builds its adapter from a local list instead.
     */
    var customerCardsModel: ArrayList<CustomerCardsModel>? = null

    /**
     * Replaced by a fresh CardsAdapter after every successful card reply; the cash and Vipps
     * handlers call notifyDataSetChanged on it so the card rows redraw after the preference
     * changes.
     */
    var adapter: CardsAdapter? = null

    /**
     * Reports the screen as the simple class name of Payment_Methods_Screen.
     */
    override fun getScreenName(): String {
        return Payment_Methods_Screen::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        setupToolbar()
        // Every later request takes the customer id from here.
        customer = this.getCustomerObject()
        if (customer == null) {
            finish()
        }
        val config: Config? = this.getConfig()
        // A null config counts as not enabled, so the wallet section stays visible only when
        // useWalletFirst is exactly true.
        if (config?.useWalletFirst != true) {
            findViewById<ConstraintLayout>(R.id.useWallet)?.visibility = GONE
        }
        // Listeners are attached once here, while initView runs on every resume; this keeps
        // handlers from being stacked on the same views.
        clickListeners()

        DeviceUtils.showStripeConsentDialog(this)
    }

    /**
     * Shows only the payment sections the central settings allow, marks the saved preference and
     * fills in the wallet balance; it only ever sets sections to VISIBLE and never hides them
     * again.
     */
    private fun initView() {
        findViewById<RelativeLayout>(R.id.btnOk).visibility = VISIBLE
        // A null central object or null list skips the loop, so no payment section is made visible
        // by it.
        val allowedPaymentTypes: ArrayList<Int?>? = this.getCentralObject()?.allowedPaymentTypes
        allowedPaymentTypes?.forEach {
            when (it) {
                Constant.PaymentTypes.CASH.value -> {
                    findViewById<RelativeLayout>(R.id.cashLayout).visibility = VISIBLE
                }
                Constant.PaymentTypes.VIPPS.value -> {
                    findViewById<RelativeLayout>(R.id.vippsLayout).visibility = VISIBLE
                }
                // Each resume with card payments allowed issues a new card request, so the list is
                // refreshed whenever the screen comes back.
                Constant.PaymentTypes.CREDIT_CARD.value -> {
                    findViewById<RecyclerView>(R.id.cardsRecycler).visibility = VISIBLE
                    findViewById<TextView>(R.id.btnAddCard).visibility = VISIBLE
                    getCustomerCards()
                }
            }
        }

        val preference = this.getPaymentPreference()
        // Only cash and Vipps set check marks here; a stored credit card preference leaves both
        // marks as they are, and the selected card is drawn by the adapter.
        when (preference) {
            (Constant.PaymentTypes.CASH).value -> {
                findViewById<FontTextView>(R.id.checkCash).visibility = VISIBLE
                findViewById<FontTextView>(R.id.checkVipps).visibility = GONE
            }
            (Constant.PaymentTypes.VIPPS).value -> {
                findViewById<FontTextView>(R.id.checkVipps).visibility = VISIBLE
                findViewById<FontTextView>(R.id.checkCash).visibility = GONE
            }
        }

        val walletValue: String? = this.getWalletValue()
        // A null wallet value counts as 0.0; for example "12.5" shows the currency followed by "
        // 12.5", while "0" leaves the text empty.
        if ((walletValue?.toDouble() ?: (0.0)) > 0) {
            findViewById<TextView>(R.id.walletPrice).text =
                DeviceUtils.getCurrency(this) + " " + this.getWalletValue()
        } else findViewById<TextView>(R.id.walletPrice).text = ""
    }

    /**
     * Wires every tap on the screen; cash and Vipps taps save their preference at once, and the
     * add-card tap starts the card creation request.
     */
    private fun clickListeners() {
        // Both this click handler and the checked-change handler below force the switch back to
        // checked, so the wallet switch cannot be turned off.
        findViewById<Switch>(R.id.btnUseWallet)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                findViewById<Switch>(R.id.btnUseWallet)?.isChecked = true
            }
        })
        findViewById<Switch>(R.id.btnUseWallet)?.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                findViewById<Switch>(R.id.btnUseWallet)?.isChecked = true
            }
        })
        // Half opacity makes the locked switch look inactive.
        findViewById<Switch>(R.id.btnUseWallet)?.alpha = 0.5f

        // The OK button leaves the same way as the back key, through onBackPressed.
        findViewById<RelativeLayout>(R.id.btnOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        // The ClickListener base gets the screen name and an event name; onClickCallback holds the
        // actual action.
        findViewById<TextView>(R.id.btnAddCard).setOnClickListener(
            object : ClickListener(
                "",
                screenName,
                Add_Card_Button_Tap.name
            ) {
                override fun onClickCallback(v: View?) {
                    addCardApi()
                }
            })

        findViewById<RelativeLayout>(R.id.cashLayout).setOnClickListener(object :
            ClickListener(
                "",
                screenName,
                Cash_Selected.name
            ) {
            // Saves cash as the preference, redraws the card rows and moves the check mark from
            // Vipps to cash.
            override fun onClickCallback(v: View?) {
                this@PaymentActivity.savePaymentPreference(Constant.PaymentTypes.CASH.value)
                adapter?.notifyDataSetChanged()
                findViewById<FontTextView>(R.id.checkCash).visibility = VISIBLE
                findViewById<FontTextView>(R.id.checkVipps).visibility = GONE
            }
        })
        findViewById<RelativeLayout>(R.id.vippsLayout).setOnClickListener(object :
            ClickListener(
                "",
                screenName,
                Vipps_Selected.name
            ) {
            // Mirror of the cash handler: saves Vipps, redraws the card rows and shows only the
            // Vipps check mark.
            override fun onClickCallback(v: View?) {
                this@PaymentActivity.savePaymentPreference(Constant.PaymentTypes.VIPPS.value)
                adapter?.notifyDataSetChanged()
                findViewById<FontTextView>(R.id.checkVipps).visibility = VISIBLE
                findViewById<FontTextView>(R.id.checkCash).visibility = GONE
            }
        })
    }

    /**
     * Fetches the customer's cards and, when the reply has at least one card, shows them in the
     * recycler with row taps bound to onCardClicked.
     */
    private fun getCustomerCards() {
        CardManager.getAllCards(
            this,
            customer!!.id,
            object : IRestResponse() {
                // The progress indicator appears when the request starts and is hidden in both
                // onSuccess and onFailure.
                override fun onStart() {
                    super.onStart()
                    CommonUtil.showProgress(this@PaymentActivity)
                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                    CommonUtil.hideProgress()
                    // The headers may carry a refreshed token, so this runs before the body is
                    // parsed.
                    CommonUtil.updateTokenFromHeader(this@PaymentActivity, headers, statusCode)
                    try {
                        CommonUtil.hideProgress()
                        val gson = Gson()
                        // The body is read as a generic JsonElement first; a non-object reply
                        // makes asJsonObject throw, which the catch below logs.
                        val el = gson.fromJson(response, JsonElement::class.java)
                        val respModel: CardsResponseModel =
                            CommonUtil.getObjectFromJson(
                                gson,
                                el.asJsonObject,
                                CardsResponseModel::class.java
                            )

                        if (respModel.isSuccess) {
                            // The returned list is stored even when it is empty, so the saved copy
                            // matches the server.
                            this@PaymentActivity.saveCardsList(respModel)
                            if (respModel.data != null) {
                                val cards = respModel.data
                                // With an empty list no adapter is built, and the recycler keeps
                                // whatever visibility initView gave it.
                                if (cards!!.size > 0) {
                                    findViewById<RecyclerView>(R.id.cardsRecycler).visibility =
                                        VISIBLE
                                    adapter = CardsAdapter(
                                        this@PaymentActivity,
                                        cards,
                                        { card: CustomerCardsModel ->
                                            this@PaymentActivity.onCardClicked(card)
                                        })
                                    findViewById<RecyclerView>(R.id.cardsRecycler).layoutManager =
                                        LinearLayoutManager(this@PaymentActivity)
                                    findViewById<RecyclerView>(R.id.cardsRecycler).adapter = adapter
                                }
                            }
                        } else {
                            // A reply marked unsuccessful shows the server's error message as a
                            // toast.
                            CommonUtil.showToast(
                                this@PaymentActivity,
                                respModel.error?.message,
                                false
                            )
                        }
                    } catch (e: Exception) {
                        CommonUtil.logError(
                            "Exception: ConfirmBookingActivity Line 513",
                            e.toString(),
                            e
                        )
                        Log.e("Exception", e.toString(), e)
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    failure: String?,
                    throwable: Throwable?
                ) {
                    CommonUtil.hideProgress()
                    // Network failures show the throwable's message, which may be null.
                    CommonUtil.showToast(this@PaymentActivity, throwable?.message, false)
                    Log.e(
                        "Failure",
                        "code:" + statusCode.toString() + "Message:" + throwable?.message
                    )
                }
            })
    }


    /**
     * Makes the tapped card the customer's default; on success it switches the stored preference
     * to credit card, clears the cash and Vipps marks and rebuilds the list from the server's
     * reply.
     */
    fun onCardClicked(card: CustomerCardsModel) {
        val requestParams = getRequestParams(card)

        CardManager.updateDefaultCard(
            this,
            requestParams,
            object : IRestResponse() {
                override fun onStart() {
                    super.onStart()
                    CommonUtil.showProgress(this@PaymentActivity)
                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                    CommonUtil.hideProgress()
                    CommonUtil.updateTokenFromHeader(this@PaymentActivity, headers, statusCode)
                    try {
                        CommonUtil.hideProgress()
                        val gson = Gson()
                        val el = gson.fromJson(response, JsonElement::class.java)
                        val respModel =
                            CommonUtil.getObjectFromJson(
                                gson,
                                el.asJsonObject,
                                CardsResponseModel::class.java
                            )

                        // Only a successful reply changes the preference, so a failed request
                        // leaves cash or Vipps selected.
                        if (respModel.isSuccess) {

                            saveCardsList(respModel)
                            customerCardsModel = respModel.data
                            // If the server returns no cards, neither the preference nor the list
                            // on screen changes.
                            if (customerCardsModel != null && customerCardsModel!!.size > 0) {
                                findViewById<RecyclerView>(R.id.cardsRecycler).visibility = VISIBLE
                                // The preference changes to credit card only after the server
                                // confirms the new default.
                                this@PaymentActivity.savePaymentPreference(Constant.PaymentTypes.CREDIT_CARD.value)

                                findViewById<FontTextView>(R.id.checkCash).visibility = GONE
                                findViewById<FontTextView>(R.id.checkVipps).visibility = GONE

                                adapter = CardsAdapter(
                                    this@PaymentActivity,
                                    customerCardsModel,
                                    { card: CustomerCardsModel ->
                                        this@PaymentActivity.onCardClicked(card)
                                    })

                                findViewById<RecyclerView>(R.id.cardsRecycler).layoutManager =
                                    LinearLayoutManager(this@PaymentActivity)
                                findViewById<RecyclerView>(R.id.cardsRecycler).adapter = adapter
                            }
                        } else {
                            CommonUtil.showToast(
                                this@PaymentActivity,
                                respModel.error?.message,
                                false
                            )
                        }
                    } catch (e: Exception) {
                        CommonUtil.logError(
                            "Exception: ConfirmBookingActivity Line 513",
                            e.toString(),
                            e
                        )
                        Log.e("Exception", e.toString(), e)
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    failure: String?,
                    throwable: Throwable?
                ) {
                    CommonUtil.hideProgress()
                    CommonUtil.showToast(this@PaymentActivity, throwable?.message, false)

                }
            })
    }


    /**
     * Shows the remove-card confirmation for the given card.
     */
    fun longClickListener(card: CustomerCardsModel) {
        showDeleteDialog(card)
    }

    /**
     * Deletes a card, then keeps a valid selection: another card becomes default, or cash or Vipps
     * is picked when no cards remain.
     */
    private fun removeCard(card: CustomerCardsModel) {
        val requestParams = getRequestParams(card)
        CardManager.deleteCard(
            this,
            requestParams,
            object : IRestResponse() {
                override fun onStart() {
                    super.onStart()
                    CommonUtil.showProgress(this@PaymentActivity)
                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                    CommonUtil.hideProgress()
                    CommonUtil.updateTokenFromHeader(this@PaymentActivity, headers, statusCode)
                    try {
                        CommonUtil.hideProgress()
                        val gson = Gson()
                        val el = gson.fromJson(response, JsonElement::class.java)
                        val respModel =
                            CommonUtil.getObjectFromJson(
                                gson,
                                el.asJsonObject,
                                CardsResponseModel::class.java
                            )

                        if (respModel.isSuccess) {
                            saveCardsList(respModel)
                            customerCardsModel = respModel.data
                            if (customerCardsModel != null && customerCardsModel!!.size > 0) {
                                // When the removed card was the default, the first remaining card
                                // is made default through onCardClicked, which sends a second
                                // request and rebuilds the list itself.
                                if (card.isDefaultCard) {
                                    this@PaymentActivity.onCardClicked(customerCardsModel!!.get(0))
                                } else {
                                    findViewById<RecyclerView>(R.id.cardsRecycler).visibility =
                                        VISIBLE
                                    adapter = CardsAdapter(
                                        this@PaymentActivity,
                                        customerCardsModel,
                                        { card: CustomerCardsModel ->
                                            this@PaymentActivity.onCardClicked(card)
                                        })

                                    findViewById<RecyclerView>(R.id.cardsRecycler).layoutManager =
                                        LinearLayoutManager(this@PaymentActivity)
                                    findViewById<RecyclerView>(R.id.cardsRecycler).adapter = adapter

                                }
                            } else {
                                // With no cards left, the list is hidden and emptied, and a
                                // payment method is picked in place of the card.
                                findViewById<RecyclerView>(R.id.cardsRecycler)?.visibility = GONE
                                this@PaymentActivity.adapter?.clearList()
                                // performClick runs the visible layout's click listener, so the
                                // same save and check-mark code as a real tap is used; cash wins
                                // when both are shown, and if neither is visible no preference is
                                // set.
                                if (findViewById<RelativeLayout>(R.id.cashLayout).visibility == VISIBLE) {
                                    findViewById<RelativeLayout>(R.id.cashLayout).performClick()
                                } else if (findViewById<RelativeLayout>(R.id.vippsLayout).visibility == VISIBLE) {
                                    findViewById<RelativeLayout>(R.id.vippsLayout).performClick()
                                }
                            }
                        } else {
                            CommonUtil.showToast(
                                this@PaymentActivity,
                                respModel.error?.message,
                                false
                            )
                        }

                    } catch (e: Exception) {
                        CommonUtil.logError(
                            "Exception: ConfirmBookingActivity Line 513",
                            e.toString(),
                            e
                        )
                        Log.e("Exception", e.toString(), e)
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    failure: String?,
                    throwable: Throwable?
                ) {
                    CommonUtil.hideProgress()
                    CommonUtil.showToast(this@PaymentActivity, throwable?.message, false)
                }
            })

    }

    /**
     * Asks for confirmation before removing a card; Yes calls removeCard, No only dismisses the
     * dialog.
     */
    private fun showDeleteDialog(card: CustomerCardsModel) {
        // lateinit lets the listener refer to the dialog before it is built; it is assigned below
        // before the dialog is shown, so no button press can reach it unset.
        lateinit var dialog: AlertDialog
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.remove_card))
        builder.setMessage(getString(R.string.remove_card_confirmation))

        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> removeCard(card)
                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                }
            }
        }
        builder.setPositiveButton(getString(R.string.yes), listener)
        builder.setNegativeButton(getString(R.string.no), listener)

        // Create and show the alert dialog
        dialog = builder.create()
        dialog.show()
    }

    /**
     * Builds the request body shared by the default-card and delete calls; a null customer sends
     * CustomerId 0 and a null card id sends an empty CardId string.
     */
    private fun getRequestParams(card: CustomerCardsModel) =
        HashMap<String, Any>().apply {
            put("CustomerId", customer?.id ?: 0)
            put("CardId", card.id?.toString() ?: "")
        }


    /**
     * Styles the action bar with the orange background, a white back arrow and a white title;
     * supportActionBar!! needs the activity's theme to provide an action bar.
     */
    private fun setupToolbar() {
        CommonUtil.setStatusBarColor(this)
        val toolbar = supportActionBar!!
        toolbar.setHomeAsUpIndicator(R.drawable.back_white)
        toolbar.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    this,
                    R.color.orange_color
                )
            )
        )
        // The title text is wrapped in a font tag and parsed as HTML so it is drawn in white.
        toolbar.title = Html.fromHtml(
            "<font color='#ffffff'>"
                    + getString(R.string.payment_methods) + " </font>"
        )
        toolbar.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * initView runs here instead of in onCreate, so allowed methods, check marks, wallet balance
     * and cards are refreshed each time the screen becomes visible again.
     */
    override fun onResume() {
        super.onResume()
        initView()
    }

    /**
     * Returns true without inflating a menu, so the options menu has no items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow takes the same exit path as the back key.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Records the back tap, then returns to HomeActivity; CLEAR_TOP with SINGLE_TOP reuses a
     * running HomeActivity and removes the activities above it, and finish closes this screen.
     */
    override fun onBackPressed() {
        ClickListener.recordEvent(
            "", screenName, Back_Button_Tap.name
        )
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Asks the server to start adding a card and, if the reply has data, opens AddStripeCard with
     * that data under the extra key "intent".
     */
    fun addCardApi() {
        // The progress indicator is shown right away, since this callback has no onStart override;
        // it is hidden after parsing or on failure.
        CommonUtil.showProgress(this)

        val requestParams = HashMap<String, Any>()
        // Only the customer id is sent; the card details are entered on the next screen.
        requestParams["CustomerId"] = customer!!.id

        CardManager.createCard(
            this,
            requestParams,
            object : IRestResponse() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                    CommonUtil.updateTokenFromHeader(this@PaymentActivity, headers, statusCode)
                    try {
                        val gson = Gson()
                        val el = gson.fromJson(response, JsonElement::class.java)
                        var model: CreateCardResponseModel =
                            CommonUtil.getObjectFromJson(
                                gson,
                                el.asJsonObject,
                                CreateCardResponseModel::class.java
                            )

                        // isSuccess is compared to true, so a null flag counts as failure, and the
                        // screen stays open with no message.
                        if (model.isSuccess == true && model.data != null) {
                            val intent = Intent(this@PaymentActivity, AddStripeCard::class.java)
                            intent.putExtra("intent", model.data)
                            // This screen is finished before AddStripeCard starts, so the card
                            // screen does not stay in the back stack behind it.
                            finish()
                            startActivity(intent)

                        }
                    } catch (e: Exception) {
                    }
                    // Runs after the try block, so the indicator is hidden whether parsing
                    // succeeded or threw.
                    CommonUtil.hideProgress()
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    failure: String?,
                    throwable: Throwable?
                ) {
                    CommonUtil.hideProgress()
                    // A network failure shows the throwable's message as a toast and logs the
                    // status code.
                    CommonUtil.showToast(this@PaymentActivity, throwable?.message, false)
                    Log.e(
                        "Failure",
                        "code:" + statusCode.toString() + "Message:" + throwable?.message
                    )
                }
            })
    }
}
