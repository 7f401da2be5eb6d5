/*
 * Sends wallet and cancellation requests: GETs for a customer's wallet amount and history, a POST
 * for a booking's cancellation charges, and a POST that sets the default card. Ids are appended
 * directly to query-string paths. Every call goes through a new BaseManager with the caller's
 * IRestResponse.
 */
package com.belvito.umirides.manager

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
object WalletManager {


    private const val GET_WALLET_AMOUNT = "GetCustomerWalletAmount?customerId="
    private const val GET_WALLET_HISTORY = "CustomerWalletHistory?customerId="
    private const val DEFAULT_CARD = "Card/DefaultCard"
    private const val CANCELLATION_CHARGES = "CancellationCharges?bookingId="


    /**
     * get Wallet Amount
     */
    fun getWalletAmount(context: Context?, id: Int?, responseHandler: IRestResponse) {
        // A null id is rendered by the string template as "null", giving
        // "GetCustomerWalletAmount?customerId=null".
        BaseManager(context).get("$GET_WALLET_AMOUNT$id", null, responseHandler)
    }

    /**
     * get Wallet History
     */
    fun getWalletHistory(context: Context, id: Int?, responseHandler: IRestResponse) {
        BaseManager(context).get("$GET_WALLET_HISTORY$id", null, responseHandler)
    }

    fun getCancellationCharges(
        context: Context,
        bookingId: Int?,
        allParams: HashMap<String, Any>?,
        responseHandler: IRestResponse
    ) {
        // The booking id travels only in the query string, and the body argument is null.
        BaseManager(context).post(context, "$CANCELLATION_CHARGES$bookingId", null, responseHandler)
    }

    /**
     * Update Default Card
     */
    fun updateDefaultCard(
        context: Context,
        allParams: HashMap<String, Any>,
        responseHandler: IRestResponse
    ) {
        val param = Gson().toJson(allParams)
        Log.e("params", param)
        // Posts to the same "Card/DefaultCard" path that CardManager.updateDefaultCard builds.
        BaseManager(context).post(context, DEFAULT_CARD, param, responseHandler)
    }


}
