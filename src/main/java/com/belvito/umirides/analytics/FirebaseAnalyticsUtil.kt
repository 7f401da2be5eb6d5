/*
 * Sends app analytics events to the app's own server, plus one event to Firebase Analytics. The
 * other public log methods fill a key-value map and pass it to logEvent. logEvent adds the stored
 * customer's id and name, then hands the map to logOnServer. logOnServer turns the data into JSON
 * and posts it at once, or saves it in preferences when there is no network. Only logOutEvent goes
 * to Firebase Analytics instead of the server.
 */
package com.belvito.umirides.analytics

import android.content.Context
import android.os.Bundle

import com.belvito.umirides.TaxiApplication
import com.belvito.umirides.manager.BaseManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.PrefsUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import java.util.Date

import cz.msebera.android.httpclient.Header

object FirebaseAnalyticsUtil {

    private const val USER_ID = "USER_ID"
    private const val USER_NAME = "USER_NAME"
    private const val API_FAILURE_RESPONSE_URL = "API_FAILURE_RESPONSE_URL"
    private const val API_FAILURE_RESPONSES_BODY = "API_FAILURE_RESPONSES_BODY"
    private const val API_FAILURE_RESPONSES = "API_FAILURE_RESPONSES"
    private const val API_FAILURE_RESPONSES_CODE = "API_FAILURE_RESPONSES_CODE"
    private const val API_FAILURE_RESPONSES_HEADER = "API_FAILURE_RESPONSES_HEADER"
    private const val API_FAILURE_REQUEST_BODY = "API_FAILURE_REQUEST_BODY"
    private const val DIRECTIONS_API_KEY = "DIRECTIONS_API_KEY"
    private const val DIRECTIONS_API_CALL = "DIRECTIONS_API_CALL"
    private const val DIRECTIONS_API_TOUR_ID = "DIRECTIONS_API_TOUR_ID"
    private const val DIRECTIONS_API_RESPONSE_SUCCESS = "DIRECTIONS_API_RESPONSE"

    private const val IS_DURING_TOUR = "IS_DURING_TOUR"
    private const val TIME_DIFF_WITH_SERVER = "TIME_DIFF_WITH_SERVER"


    private const val GOOGLE_NAVIGATION_REDIRECTED = "GOOGLE_NAVIGATION_REDIRECTED"
    private const val SCREEN_REDIRECTION = "SCREEN_REDIRECTION"
    private const val FARE_CALCULATOR_LOCATION = "FARE CALCULATOR_LOCATION"

    private const val APP_STARTED = "APP_STARTED"
    const val GPS_CONNECTIVITY_CHANGED = "GPS_CONNECTIVITY_CHANGED"
    const val NETWORK_CONNECTIVITY_CHANGED = "NETWORK_CONNECTIVITY_CHANGED"
    private const val VEHICLE_ID_AS_USER_PROPERTY = "VEHICLE_ID_AS_PROPERTY"
    private const val LOYVEHAVER_NUMBER = "VEHICLE_ID"
    private const val USER_ID_AS_USER_PROPERTY = "USER_ID_AS_USER_PROPERTY"
    private const val DEVICE = "Android"
    private const val LOCATION_OBJECT = "LOCATION_OBJECT"


    //error logging
    const val SIGNAL_R_SLOW_CONNECTION = "SIGNAL_R_SLOW_CONNECTION"
    const val SIGNAL_R_CONNECTION_ERROR = "SIGNAL_R_CONNECTION_ERROR"
    const val SIGNAL_R_DATA_SEND_ERROR = "SIGNAL_R_DATA_SEND_ERROR"

    private const val LOGOUT_TIME = "Time"
    private const val LOGOUT_API = "API"
    private const val USER_LOGOUT = "USER_LOGOUT"

    const val TAP_STREAM_COUNT = 5
    private const val FIREBASE_DB_ANALYTICS_NODE = "FIREBASE_DB_ANALYTICS_NODE"


    /**
     * Adds the current customer to the event data and logs it on the server.
     */
    private fun logEvent(event: String, map: HashMap<String, Any?>) {

        // With no stored customer the event is still sent, only without USER_ID and USER_NAME; the
        // id goes through a string template, so a null id would become the text "null".
        val customerObject = PrefsUtil.getCustomerObject(TaxiApplication.application)
        if (customerObject != null) {
            map[USER_ID] = "${customerObject.id}"
            map[USER_NAME] = customerObject.name?.trim()
        }

        try {
            logOnServer(event, map)


        } catch (e: Exception) {
            e.printStackTrace()
            // The exception is reported as its own event named "logEvent Exception", with the
            // exception object serialized as the payload.
            logOnServer("logEvent Exception", e)

        }

    }

    /**
     * For example, logScreenRedirection("Home") with a stored customer of id 42 sends event
     * SCREEN_REDIRECTION with SCREEN_REDIRECTION = "Home", USER_ID = "42" and USER_NAME set to the
     * trimmed name.
     */
    fun logScreenRedirection(screenSimpleName: String) {

        val map = HashMap<String, Any?>()
        map[SCREEN_REDIRECTION] = screenSimpleName

        logEvent(SCREEN_REDIRECTION, map)

    }

    fun logOutEvent(activity: Context, api: String) {
        val logBundle = Bundle()
        logBundle.putString(LOGOUT_API, api)
        // DEVICE is both the key and the value, so the bundle holds Android = "Android".
        logBundle.putString(DEVICE, DEVICE)
        // Uses the device clock as Date.toString text, not the server-corrected time.
        logBundle.putString(LOGOUT_TIME, Date().toString())

        val analytics = FirebaseAnalytics.getInstance(activity)

        analytics.logEvent(USER_LOGOUT, logBundle)

    }

    fun logNetworkConnectivityChanged(screenSimpleName: String) {

        val map = HashMap<String, Any?>()
        // The screen name uses the same SCREEN_REDIRECTION key as screen redirections; only the
        // event name tells the two apart.
        map[SCREEN_REDIRECTION] = screenSimpleName

        logEvent(NETWORK_CONNECTIVITY_CHANGED, map)

    }


    fun logAppStartedEvents() {

        // The map starts empty, so the payload carries only the customer fields, or is {} when no
        // customer is stored.
        val map = HashMap<String, Any?>()

        logEvent(APP_STARTED, map)

    }

    fun logApiFailureResponses(requestBody: String, responseBody: String, code: Int, headers: String, url: String) {

        val map = HashMap<String, Any?>()
        map[API_FAILURE_RESPONSE_URL] = url
        map[API_FAILURE_RESPONSES_BODY] = responseBody
        // Stored as an Int, so it stays a JSON number, e.g. 500 rather than "500".
        map[API_FAILURE_RESPONSES_CODE] = code
        map[API_FAILURE_RESPONSES_HEADER] = headers
        map[API_FAILURE_REQUEST_BODY] = requestBody

        logEvent(API_FAILURE_RESPONSES, map)

    }

    fun logMockLocationUsage() {


        val map = HashMap<String, Any?>()
        map["MOCK_LOCATION_USED"] = "TRUE"

        logEvent("MOCK_LOCATION_USED_EVENT", map)

    }


    fun logOnServer(eventName: String, json: Any?) {
        // The no-op callback means the post result is ignored by callers of this overload.
        logOnServer(eventName, json, object : IRestResponse() {
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {

            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseObject: String?) {
            }
        })
    }

    fun logOnServer(eventName: String, json: Any?, callback: IRestResponse) {

        // Logging is turned off only when a config is stored and its enableRawRequest is false;
        // then the event is dropped, not queued offline. With no stored config, events are still
        // sent.
        if (PrefsUtil.getConfig(TaxiApplication.application) != null) {
            val config = PrefsUtil.getConfig(TaxiApplication.application)
            if (!config.enableRawRequest) {
                return
            }
        }

        try {

            val url = "RawRequest/Log?eventName=$eventName"
            // A String payload is sent unchanged; anything else goes through Gson, so a map with
            // USER_ID = "42" becomes {"USER_ID":"42"}.
            val params = if (json is String) json else Gson().toJson(json) ?: ""
            if (CommonUtil.isNetworkAvailable(TaxiApplication.application)) {
                BaseManager(TaxiApplication.application).post(TaxiApplication.application, url, params, callback)
            } else {
                // Stored offline to be sent later
                PrefsUtil.saveRawRequest(TaxiApplication.application, eventName, params)
            }
        } catch (e: Exception) {
            // Failures are only printed; the callback is not called in this case.
            e.printStackTrace()
        }
    }


}
