/*
 * Fetches the app configuration with a GET to "AppConfig", passing the result to the caller's
 * IRestResponse through a new BaseManager.
 */
package com.belvito.umirides.manager

import android.app.Activity

object ConfigManager
{
    const val Config = "AppConfig"
    const val ADD_PREF = "Customers/AddNotificationPreference"
    const val GET_PREF = "Customers/GetNotificationPreferences?customerId="


    fun getConfigFile(activity: Activity, responseHandler: IRestResponse)
    {
        BaseManager(activity).get(Config, null, responseHandler)
    }

}
