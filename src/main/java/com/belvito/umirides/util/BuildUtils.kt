package com.belvito.umirides.util

import com.belvito.umirides.BuildConfig
import com.belvito.umirides.R
import com.belvito.umirides.TaxiApplication

/**
 * The build's settings in one place. Apart from the database name and the build type, they are
 * read from res/values/settings.xml through the application on every call.
 */
object BuildUtils {

    fun getDatabaseName(): String = "umirides_db"

    private fun setting(id: Int): String = TaxiApplication.application.getString(id)

    private fun flag(id: Int): Boolean = TaxiApplication.application.resources.getBoolean(id)

    fun getApiUrl(): String = setting(R.string.setting_api_url)

    fun getAnalyticsUrl(): String = setting(R.string.setting_analytics_url)

    fun getCarPricesApiUrl(): String = setting(R.string.setting_car_prices_api_url)

    /**
     * Root of the images and the upload. Kotlin reads it both as `baseUrl` and as `getBaseUrl()`,
     * Java as `getBaseUrl()`; the property's own JVM getter is renamed so the two don't clash.
     */
    val baseUrl: String
        @JvmName("baseUrl") get() = setting(R.string.setting_base_url)

    fun getBaseUrl(): String = baseUrl

    fun getSignalRUrl(): String = setting(R.string.setting_signalr_url)

    fun getPlacesUrl(): String = setting(R.string.setting_places_url)

    fun getPlacesApiKey(): String = setting(R.string.setting_places_api_key)

    fun getStripeKey(): String = setting(R.string.setting_stripe_key)

    fun getSharedPrefsName(): String = setting(R.string.setting_shared_prefs_name)

    fun getConnectivityHost(): String = setting(R.string.setting_connectivity_host)

    fun isBuildRelease(): Boolean = BuildConfig.BUILD_TYPE == "release"

    fun needTenantDialog(): Boolean = flag(R.bool.setting_need_tenant_dialog)

    /** Live tracking through the booking hub (true) or by polling the order status (false). */
    fun runSignalR(): Boolean = flag(R.bool.setting_run_signalr)

    fun isCtTaxi(): Boolean = flag(R.bool.setting_ct_taxi)

    fun isEasyAccess(): Boolean = flag(R.bool.setting_easy_access)
}
