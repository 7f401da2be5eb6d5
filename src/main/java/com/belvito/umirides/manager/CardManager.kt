/*
 * Sends card-related requests to the server under the "Card/" path. Each POST method turns the
 * caller's map into a JSON string with Gson and logs it under the tag "params". It then hands that
 * string to a newly created BaseManager together with the caller's IRestResponse, which receives
 * the outcome. getAllCards instead issues a GET with the customer id in the query string. No state
 * is kept between calls.
 */
package com.belvito.umirides.manager

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
object CardManager
{

    // Prefix joined to each endpoint key below, so "Card/" plus "AddCard" gives "Card/AddCard".
    private const val CARD_API_KEY = "Card/"
    private const val ADD_CARD_KEY = "AddCard"
    private const val DEFAULT_CARD_KEY = "DefaultCard"
    private const val CREATE_CARD_KEY = "CreateCard"
    private const val ATTACH_PAYMENT_METHOD_KEY = "AttachPaymentMethod"
    private const val GET_ALL_CARDS = "GetAllCards"
    private const val DELETE_CARD_KEY = "DeleteCard"


    /**
     * add card
     */
    fun addCard(context: Context, allParams: HashMap<String, Any>, responseHandler: IRestResponse)
    {
        // Gson renders the map as a JSON object, so a map holding CardId=5 becomes {"CardId":5},
        // with key order following the HashMap's iteration.
        val param = Gson().toJson(allParams)
        Log.e("params", param)
        BaseManager(context).post(context, "$CARD_API_KEY" + ADD_CARD_KEY, param, responseHandler)
    }

    /**
     * create card
     */
    fun createCard(context: Context, allParams: HashMap<String, Any>, responseHandler: IRestResponse)
    {
        val param = Gson().toJson(allParams)
        Log.e("params", param)
        BaseManager(context).post(context, "$CARD_API_KEY" + CREATE_CARD_KEY, param, responseHandler)
    }

    /**
     * Attach Payment Method in payment
     */
    fun attachPaymentMethod(context: Context, allParams: HashMap<String, Any>, responseHandler: IRestResponse)
    {
        val param = Gson().toJson(allParams)
        Log.e("params", param)
        BaseManager(context).post(context, "$CARD_API_KEY" + ATTACH_PAYMENT_METHOD_KEY, param, responseHandler)
    }

    fun getAllCards(context: Context, id: Int, responseHandler: IRestResponse)
    {
        // With id 42 the path is "Card/GetAllCards?CustomerId=42", and the id is the only caller
        // input sent.
        BaseManager(context).get("$CARD_API_KEY$GET_ALL_CARDS?CustomerId=$id", null, responseHandler)
    }

    /**
     * Update Default Card
     */
    fun updateDefaultCard(context: Context, allParams: HashMap<String, Any>, responseHandler: IRestResponse)
    {
        val param = Gson().toJson(allParams)
        Log.e("params", param)
        BaseManager(context).post(context, "$CARD_API_KEY" + DEFAULT_CARD_KEY, param, responseHandler)
    }

    /**
     * Delete Card
     */
    fun deleteCard(context: Context, allParams: HashMap<String, Any>, responseHandler: IRestResponse)
    {
        val param = Gson().toJson(allParams)
        Log.e("params", param)
        BaseManager(context).post(context, "$CARD_API_KEY" + DELETE_CARD_KEY, param, responseHandler)
    }
}
