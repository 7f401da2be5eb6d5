/*
 * Collects app-wide device and configuration helpers in one stateless object: device identity and
 * country detection, locale switching with an app restart, and lookups that resolve currency,
 * privacy-policy URL and gender-verification rules. Those lookups read the saved central and the
 * cached config from PrefsUtil. A saved central always takes priority, then the configured country
 * matching the device ISO, then fixed fallbacks. The rest are small UI helpers for dialogs, the
 * shimmer placeholder, drawable tinting, the country-code picker and redirection to the wallet.
 */
package com.belvito.umirides.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.belvito.umirides.R
import com.belvito.umirides.TaxiApplication
import com.belvito.umirides.fragment.StripePrivacyPolicy
import com.belvito.umirides.model.Countries
import com.belvito.umirides.ui.user.SplashActivity
import com.belvito.umirides.ui.wallet.WalletActivity
import com.facebook.shimmer.ShimmerFrameLayout
import com.hbb20.CountryCodePicker

import java.lang.reflect.InvocationTargetException
import java.util.Locale

object DeviceUtils {
    /**
     * Reads ANDROID_ID through the application's content resolver, so no Activity is needed to
     * call it.
     */
    fun getDeviceUniqueId(): String? {
        return Settings.Secure.getString(
            TaxiApplication.application.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }



    fun restartApplication(activity: Activity?) {
        // The intent is built before finishing so the restart is still launched from this activity
        // after finishAffinity closes every activity in its task affinity.
        val i = Intent(activity, SplashActivity::class.java)
        activity?.finishAffinity()
        activity?.startActivity(i)
    }

     /**
      * Changes the activity's current Configuration in place and pushes it back through
      * updateConfiguration. Only this activity's resources change until the app restarts.
      */
     fun overrideLocalConfiguration(activity: Activity) {
        val configuration = activity.resources.configuration

        // language 1 is English, everything else falls back to Norwegian
        when (PrefsUtil.getLanguage(activity)) {
            1 -> {
                configuration.setLocale(Locale("en", "US"))
            }
            else -> {
                configuration.setLocale(Locale("no"))
            }
        }

        activity.resources.updateConfiguration(configuration, activity.resources.displayMetrics)
    }
     /**
      * Saves the language, applies the matching locale, marks the app active, then restarts. The
      * 250 ms post runs on the calling thread's Looper, because Handler() binds to it, so the
      * restart happens after the current work finishes.
      */
     fun performLanguageChange(activity: Activity, language: Int) {
        Log.e("","before language changed "+PrefsUtil.getLanguage(activity))
        PrefsUtil.saveLanguage(activity, language)
        Log.e("","after language changed "+PrefsUtil.getLanguage(activity))
        overrideLocalConfiguration(activity)
        PrefsUtil.isActive(activity, true)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                restartApplication(activity)
            }
        }, 250)
    }
    private fun getCountryIso(activity: Activity): String{
        return getDeviceCountryCode(activity)
    }

    /**
     * Tries sources in a fixed order and accepts only a two-letter value, lowercased: SIM country,
     * then the CDMA home operator or network country, then the first configured locale, then "us".
     * The length check also rejects empty strings.
     */
    private fun getDeviceCountryCode(context: Context): String {
        var countryCode: String?
        // try to get country code from TelephonyManager service
        val tm =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (tm != null) {
            // query first getSimCountryIso()
            countryCode = tm.simCountryIso
            if (countryCode != null && countryCode.length == 2) return countryCode.toLowerCase()
            countryCode = if (tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                // special case for CDMA Devices
                getCDMACountryIso()
            } else {
                // for 3G devices (with SIM) query getNetworkCountryIso()
                tm.networkCountryIso
            }
            if (countryCode != null && countryCode.length == 2) return countryCode.toLowerCase()
        }

        // if network country not available (tablets maybe), get country code from Locale class
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N and later expose a locale list. The first entry is the user's top
            // preference.
            countryCode = context.resources.configuration.locales[0].country
            if (countryCode != null && countryCode.length == 2) return countryCode.toLowerCase()
        } else {
            countryCode = context.resources.configuration.locale.country
            if (countryCode != null && countryCode.length == 2) return countryCode.toLowerCase()
        }

        // general fallback to "us"
        return "us"
    }
     @SuppressLint("PrivateApi")
    private fun getCDMACountryIso(): String? {
        return try {
            // try to get country code from SystemProperties private class
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod(
                "get",
                *arrayOf<Class<*>>(String::class.java)
            )
            // get homeOperator that contain MCC + MNC
            val homeOperator = get.invoke(
                systemProperties,
                "ro.cdma.home.operator.numeric"
            ) as String
            // first 3 chars (MCC) from homeOperator represents the country code; a shorter or
            // non-numeric value gives null
                when (homeOperator.take(3).toIntOrNull()) {
                    204 -> "NL"
                    232 -> "AT"
                    247 -> "LV"
                    255 -> "UA"
                    262 -> "DE"
                    283 -> "AM"
                    310 -> "US"
                    311 -> "US"
                    312 -> "US"
                    316 -> "US"
                    330 -> "PR"
                    414 -> "MM"
                    434 -> "UZ"
                    450 -> "KR"
                    455 -> "MO"
                    460 -> "CN"
                    619 -> "SL"
                    634 -> "SD"
                    else -> null
                }
        } catch (ignored: ClassNotFoundException) {
            null
        } catch (ignored: NoSuchMethodException) {
            null
        } catch (ignored: IllegalAccessException) {
            null
        } catch (ignored: InvocationTargetException) {
            null
        } catch (ignored: NullPointerException) {
            null
        }
    }
    /**
     * A saved central with a non-empty currency wins. Otherwise a "PK" ISO, matched
     * case-insensitively, gives "Pkr ", and everything else, including a null ISO, gives "Kr ".
     * The trailing space is part of the returned prefix.
     */
    fun getCurrency(activity: Activity): String?{

        var countryIso = getCountryIsoByCentral(activity)
        var central = PrefsUtil.getCentralObject(activity)

        when{
            central != null && central.currency?.isNotEmpty() == true -> return central.currency
            countryIso != null -> {
                when {
                    countryIso.equals("PK", true) -> return "Pkr "
                }
            }
        }
        return "Kr "
    }

/**
 * Any exception while resolving the country or URL yields an empty string, not a thrown error.
 */
fun getPrivacyPolicyUrl(activity: Activity?): String? {

  return try {
        var countries = getCountryFromCountries(activity)
        getPolicyUrlFromCentrals(activity!!, countries)
    } catch (E: Exception) {
        ""
    }
    }

fun isGenderVerificationRequired(activity: Activity): Boolean {

        var countries: Countries? = getCountryFromCountries(activity)
       return isGenderVerificationRequired(activity, countries)
    }

/**
 * Returns the ISO of the first configured country whose centrals list holds the saved central's
 * id. If none matches, only the isCtTaxi build gets a fixed fallback: "no" for release builds and
 * "pk" otherwise. All other builds get null.
 */
fun getCountryIsoByCentral(activity: Activity): String?{
        val centralObject = PrefsUtil.getCentralObject(activity)
        val config = PrefsUtil.getConfig(activity)
        val countries = config?.countries?:ArrayList()

        for (country in countries) {
            if (country.centrals?.contains(centralObject?.id) == true) {
                return country.iso
            }
        }

        if (BuildUtils.isCtTaxi()) {
            return if (BuildUtils.isBuildRelease())"no"
            else "pk" // for devt build
        }
        return  null
}

/**
 * Matches the device ISO against configured countries case-insensitively. The first match that has
 * a non-null centrals list is returned, and a match with null centrals is skipped.
 */
private fun getCountryFromCountries(activity: Activity?): Countries? {

        val config = PrefsUtil.getConfig(activity)
        val countries = config?.countries?:ArrayList()
        val iso = getCountryIso(activity!!)
        for (country in countries) {
            if (iso?.equals(country?.iso, true) ?: throw NullPointerException()) {
                if(country?.centrals != null)
                return country
            }
        }
        return null
    }

private fun getCountryPrivacyPolicyUrl(activity: Activity, country: Countries): String {

        var url = ""
        val config = PrefsUtil.getConfig(activity)
        val centrals = config?.centrals
        for ((index, value) in centrals?.withIndex()!!) {
            if (country.centrals?.contains(value?.id) ?: throw NullPointerException()) {
                url = value!!.privacyPolicyUrl
                break
            }
        }
        return if(url == "") "http://taxi.example/pk/terms" else url
    }

/**
 * Resolution order: the saved central's URL, with null becoming "". Next comes the first
 * configured central whose id is in the country's centrals. Last comes the first configured
 * central's URL.
 */
private fun getPolicyUrlFromCentrals(activity: Activity, country: Countries?): String {
        val central = PrefsUtil.getCentralObject(activity)
        if(central != null){
            return central.privacyPolicyUrl ?: ""
        }
        var url = ""
        val config = PrefsUtil.getConfig(activity)
        val centrals = config?.centrals?: emptyArray()
        for (value in centrals) {
            if (country?.centrals?.contains(value?.id) == true) {
                url = value!!.privacyPolicyUrl ?: ""
                break
            }
        }
        // Reached when the country is null, no central matched, or the matched central had no URL.
        if(url == ""){
            val config = PrefsUtil.getConfig(activity)
            val centrals = config?.centrals
            val value = centrals?.get(0)
            url =  value?.privacyPolicyUrl ?: ""
        }
        return url
    }

private fun isGenderVerificationRequired(activity: Activity, country: Countries?): Boolean {
        val central = PrefsUtil.getCentralObject(activity)
        // A saved central decides on its own. Otherwise the answer is false as soon as any
        // matching central does not require verification, and true if all of them require it or
        // none match (also when no configured country matches the device ISO).
        if(central != null){
            return central.isGenderVerificationRequired
        }
        var isChecked = true
        val config = PrefsUtil.getConfig(activity)
        val centrals = config?.centrals
        for ((index, value) in centrals?.withIndex()!!) {
            if (country?.centrals?.contains(value!!.id) == true) {
                isChecked = if (!value!!.isGenderVerificationRequired) {
                    return false
                } else {
                    value!!.isGenderVerificationRequired
                }
            }
        }
        return isChecked

    }
/**
 * Returns the height in pixels reported by the window's default display.
 */
fun getDeviceHeight(context: Activity): Int {
        val metrics = DisplayMetrics()
        val windowManager = context.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    fun getStripeKey(): String{
         return BuildUtils.getStripeKey()
    }

    /**
     * Asks for confirmation before finishing every activity in the task affinity. Choosing "no"
     * only closes the dialog.
     */
    fun ExitApp(context: Activity){
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.app_name))
            .setMessage(context.getString(R.string.exit_msg))
            .setIcon(R.drawable.home_top)
            .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    context.finishAffinity()
                }
            })
            .setNegativeButton(R.string.no, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {}
            })
            .show()
    }

    /**
     * Looks up the view with id shimmerLayout in the given activity. A null activity or a layout
     * without that view makes this a no-op.
     */
    fun shimmerEffect(start: Boolean, context: Activity?){
        if(start){
            context?.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)?.visibility = View.VISIBLE
            context?.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)?.startShimmer()
        }else{
            context?.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)?.visibility = View.GONE
            context?.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)?.stopShimmer()
        }
    }
    /**
     * The color argument is a color resource id, resolved against the view's context. SRC_IN
     * repaints the opaque pixels of each present compound drawable, and empty slots are skipped.
     */
    fun setTextViewDrawableColor(textView: TextView, color: Int) {
        for (drawable in textView.compoundDrawables) {
            if (drawable != null) {
                drawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(textView.context, color),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }


    /**
     * Splits minutes into days, hours and minutes, and leaves out any zero part. For example, 1500
     * gives 1 day with remainder 60, then 1 hour and 0 minutes, so "1 days: 1 hours: ". Zero gives
     * an empty string, and null throws.
     */
    fun getFutureBookingMessage(differenceInMinute: Long?):String?{
        if (differenceInMinute == null) {
            throw NullPointerException()
        }
        val diffDay: Long
        val diffHours: Long
        val diffMinutes: Long
        var message = ""

        diffDay = differenceInMinute / (24 * 60).toLong()
        diffHours = differenceInMinute % (24 * 60) / 60
        diffMinutes = differenceInMinute % (24 * 60) % 60

        if(diffDay >= 1){
            message = "$diffDay days: "
        }
        if(diffHours >=1){
            message += "$diffHours hours: "
        }
        if(diffMinutes >= 1){
            message += "$diffMinutes min"
        }

        return  message

    }
    /**
     * Shows the configured countries first, or "NO,PK,GB" when none are configured. It preselects
     * the device's country and binds the phone field so the picker formats and validates the
     * number.
     */
    fun initializeCountryPicker(context: Activity?, cpp: CountryCodePicker?, etPhoneNumber: EditText?): CountryCodePicker? {
        val code = getCountryIso(context!!)
        cpp?.registerCarrierNumberEditText(etPhoneNumber)
        cpp?.setCountryPreference(getCountryCodes(context) ?: "NO,PK,GB")
        cpp?.setCountryForNameCode(code)
        cpp?.showNameCode(false)
        cpp?.setShowPhoneCode(true)
        cpp?.showFlag(true)
        cpp?.showFullName(false)
        cpp?.setNumberAutoFormattingEnabled(true)
        return cpp
    }

    /**
     * Joins the configured country ISOs with commas and no trailing comma. For example, "no" and
     * "pk" give "no,pk". An empty list gives null, so callers can use their own default.
     */
    fun getCountryCodes(context: Activity?): String? {
        val config = PrefsUtil.getConfig(context)
        val countries = config?.countries?:ArrayList()
        var code = ""
        countries?.forEachIndexed { index, element ->
            code = "$code${element?.iso}${if(countries?.lastIndex != index) "," else ""}"
        }
        return if(code != "")  code else null
    }

    /**
     * Opens the wallet only when the adjustment notification flag is explicitly false. Null data
     * or a null flag does nothing. CLEAR_TOP with SINGLE_TOP reuses a wallet activity already in
     * the stack.
     */
    fun adjustmentNotificationClick(context: Activity){
        val data = PrefsUtil.getNotificationRedirection(context)
        if(data?.adjustmentNotification?.isRedirected == false){
            val intent = Intent(context, WalletActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

/**
 * Returns true when the consent dialog is shown. It is shown when the customer has no policy
 * agreements, or when the first agreement is not approved. Only the first agreement is checked.
 */
fun showStripeConsentDialog(activity: AppCompatActivity): Boolean {
    val customerObject = PrefsUtil.getCustomerObject(activity)
    if (customerObject?.policyAgreements?.size ?: 0 == 0) {
        StripePrivacyPolicy().show(activity.supportFragmentManager, null)
        return true
    } else if (customerObject?.policyAgreements?.size ?: 0 > 0) {
        if (customerObject?.policyAgreements?.get(0)?.isApproved == true) {
            return false
        } else {
            StripePrivacyPolicy().show(activity.supportFragmentManager, null)
        }
        return true
    } else {
        return false
    }

}
}
