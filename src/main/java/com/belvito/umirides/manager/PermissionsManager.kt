/*
 * Reads and writes a customer's notification preferences. Reads use a GET with the customer id in
 * the query string, and writes use a POST whose body is the Gson-serialized parameter map, each
 * through a new BaseManager.
 */
package com.belvito.umirides.manager

import android.content.Context
import android.util.Log
import com.google.gson.Gson

object PermissionsManager
{
    const val ADD_PREF = "Customers/AddNotificationPreference"
    const val GET_PREF = "Customers/GetNotificationPreferences?customerId="

    fun getNotificationPreferences(context: Context, customerId : String , responseHandler: IRestResponse)
    {
        // customerId is appended as given, so "17" yields
        // "Customers/GetNotificationPreferences?customerId=17".
        val url = "$GET_PREF$customerId"
        BaseManager(context).get(url, null, responseHandler)
    }
    fun addNotificationPreferences(context: Context, allParams: HashMap<String, Any> , responseHandler: IRestResponse)
    {
        val param = Gson().toJson(allParams)
        Log.e("params", param)
        BaseManager(context).post(context, ADD_PREF, param, responseHandler)
    }
}
