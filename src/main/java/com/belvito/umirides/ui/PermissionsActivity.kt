/*
 * Shows a preferences screen where the user picks the app language and toggles email, SMS and push
 * notification consent, with each change sent to the server. onCreate builds the header text from
 * the stored privacy policy URL, fills the language spinner with the current language first, wires
 * the three switches and then loads the saved preferences. Every request shows the shared progress
 * overlay first, and each callback hides it again. Both preference callbacks pass response headers
 * and status to CommonUtil.updateTokenFromHeader on success and on failure. A successful language
 * change stores the new id, overrides the locale configuration and restarts the application.
 */
package com.belvito.umirides.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import androidx.core.text.HtmlCompat

import com.belvito.umirides.R
import com.belvito.umirides.adapter.LanguageAdapter
import com.belvito.umirides.manager.BaseManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.manager.LoginManager
import com.belvito.umirides.manager.PermissionsManager
import com.belvito.umirides.model.Country
import com.belvito.umirides.model.response_model.PermissionResponseModel
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.PrefsUtil
import com.google.gson.Gson
import com.google.gson.JsonElement

import cz.msebera.android.httpclient.Header

import kotlinx.android.synthetic.main.activity_permission.*

class PermissionsActivity : ParentActivity() {
    // Decides two things: whether setupToolbar shows the up arrow and whether back closes the
    // screen. With the default false, both the arrow and back finish the activity.
    var acceptEnable = false
    // Set to this activity in onCreate. changeLanguageApi later casts it back to
    // PermissionsActivity, so it must keep pointing at this instance.
    var context: Context? = null
    var languageAdapter: LanguageAdapter? = null
    // Backs the language spinner. Each entry's id is the language id sent to the server and stored
    // in prefs, with 1 for English and 2 for Norwegian.
    var countryList = ArrayList<Country>()

    override fun getScreenName(): String
        = "Permission_Activity"

    override fun providesActivityToolbar(): Boolean {
        return true
    }

    // Order matters: the layout must be set before the synthetic view properties are used, and the
    // switch listeners are attached before getPrefsApi fills in the switch states.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        context = this@PermissionsActivity
        CommonUtil.setStatusBarColor(this)

        setupToolbar()
        // The URL is shown as coloured text in the sentence, not as a link.
        val privacyPolicyMask = "<font color='#2665d5'>" + PrefsUtil.getCentralObject(this)?.privacyPolicyUrl + "</font>"
        val message = getString(R.string.permission_message) + " "
        top_message.text = HtmlCompat.fromHtml("$message at $privacyPolicyMask",
                HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Clearing first keeps entries from doubling if onCreate runs again on the same instance.
        countryList.clear()
        // The entry for the UI's current language goes first, so position 0 is the active
        // language. For example, with English active the list is [1 England, 2 Norway].
        if (getString(R.string.current_language) == "English") {
            countryList.add(Country(1, R.drawable.england, getString(R.string.spinner_en)))
            countryList.add(Country(2, R.drawable.norway, getString(R.string.spinner_no)))
        } else {
            countryList.add(Country(2, R.drawable.norway, getString(R.string.spinner_no)))
            countryList.add(Country(1, R.drawable.england, getString(R.string.spinner_en)))
        }

        languageAdapter = LanguageAdapter(this, countryList)
        select_language.adapter = languageAdapter
        select_language.isSelected = false
        // Passing false selects position 0 without animation before the listener is attached.
        select_language.setSelection(0, false)
        select_language.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                val storedLanguage = PrefsUtil.getLanguage(context)
                val language_id = countryList[position].id
                // Choosing the language already stored makes no request. For example, picking id 2
                // while prefs hold 2 returns here, so only a real change reaches
                // changeLanguageApi.
                if (storedLanguage != null && storedLanguage == language_id) {
                    return
                }
                changeLanguageApi(countryList[position].id)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }

        // A click listener is used rather than a checked-change listener, so setting isChecked
        // from code in getPrefsApi or in the revert path does not send another request. isChecked
        // already holds the new state when the click arrives.
        email_switch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                addPrefsApi(Constant.Permissions.EMAIL.value, email_switch.isChecked)
            }
        })

        sms_switch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                addPrefsApi(Constant.Permissions.SMS.value, sms_switch.isChecked)

            }
        })

        notification_switch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                addPrefsApi(Constant.Permissions.PUSH.value, notification_switch.isChecked)
            }
        })

        // Loads the server values last, overwriting the switches' layout defaults.
        getPrefsApi()
    }

    // Reads acceptEnable at setup time, so changing the field afterwards does not update the
    // toolbar.
    private fun setupToolbar() {
        val actionBar = supportActionBar
        if (acceptEnable) {
            actionBar?.setDisplayHomeAsUpEnabled(false)
        } else {
            actionBar?.setDisplayHomeAsUpEnabled(true)
        }
        actionBar?.setHomeAsUpIndicator(R.drawable.back_white)
        actionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.orange_color)))
        actionBar?.title = Html.fromHtml("<font color='#ffffff'>${getString(R.string.preferences)} </font>")
    }

    // The home item is the up arrow that setupToolbar enables while acceptEnable is false, and it
    // closes the screen.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Pending requests for this activity are cancelled through BaseManager first. super is never
    // called, so with acceptEnable true the back press does nothing more.
    override fun onBackPressed() {
        BaseManager.cancelRequest(this@PermissionsActivity)
        if (!acceptEnable)
            finish()
    }

    // Fetches the stored preferences for the customer id held in prefs and copies them onto the
    // three switches.
    fun getPrefsApi() {
        CommonUtil.showHideProgressDialog(this, findViewById(R.id.progressContainer),
                findViewById(R.id.progressImage), true)
        PermissionsManager.getNotificationPreferences(this, PrefsUtil.getCustomerObject(this).id.toString(),
                object : IRestResponse() {
                    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                        CommonUtil.updateTokenFromHeader(this@PermissionsActivity, headers, statusCode)
                        try {
                            Log.e(Constant.LOG_RESPONSE_TAG, response ?: "")
                            val gson = Gson()
                            // A non-object or empty body throws here and lands in the catch, which
                            // leaves the switches in their layout state.
                            val jsonObject = gson.fromJson(response, JsonElement::class.java)
                            val responseModel = CommonUtil.getObjectFromJson(gson, jsonObject.asJsonObject, PermissionResponseModel::class.java)
                            if (responseModel.isSuccess) {
                                // A missing data block or field counts as enabled. For example,
                                // data with isSMS null leaves sms_switch checked.
                                email_switch.isChecked = responseModel.data?.isEmail ?: true
                                sms_switch.isChecked = responseModel.data?.isSMS ?: true
                                notification_switch.isChecked = responseModel.data?.isPushNotify ?: true
                            }
                        } catch (e: Exception) {
                            Log.e(Constant.LOG_EXCEPTION_TAG, e.toString())
                            CommonUtil.logError("Exception: SignOnVerificationActivity Line 395", e.toString(), e)
                        }
                        // The overlay is hidden only if it is still visible, so a later callback
                        // does not toggle it a second time.
                        if (progressContainer.visibility == View.VISIBLE) {
                            CommonUtil.showHideProgressDialog(this@PermissionsActivity, findViewById(R.id.progressContainer),
                                    findViewById(R.id.progressImage), false)
                        }
                    }

                    // A failure only logs and hides the overlay; the switches keep whatever state
                    // they already showed.
                    override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {
                        CommonUtil.updateTokenFromHeader(this@PermissionsActivity, headers, statusCode)
                        if (throwable != null) {
                            CommonUtil.logError("Failure: PermissionsActivity Line 111", "Status Code:$statusCode Message:${throwable.message}")
                        } else {
                            CommonUtil.logError("Failure: PermissionsActivity Line 113", "Status Code:$statusCode Message:addCustomerDetailService Error")
                        }
                        if (progressContainer.visibility == View.VISIBLE) {
                            CommonUtil.showHideProgressDialog(this@PermissionsActivity, findViewById(R.id.progressContainer),
                                    findViewById(R.id.progressImage), false)
                        }
                    }
                })
    }

    // Sends one preference change. type is a Constant.Permissions value and status is the switch
    // state after the user's click.
    fun addPrefsApi(type: Int, status: Boolean) {
        CommonUtil.showHideProgressDialog(this, findViewById(R.id.progressContainer),
                findViewById(R.id.progressImage), true)
        // The map keys Id, NotificationType and Status form the request body passed to
        // PermissionsManager.
        val jsonObject = HashMap<String, Any>()
        jsonObject.put("Id", PrefsUtil.getCustomerObject(this)!!.id)
        jsonObject.put("NotificationType", type)
        jsonObject.put("Status", status)
        PermissionsManager.addNotificationPreferences(this, jsonObject, object : IRestResponse() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                CommonUtil.updateTokenFromHeader(this@PermissionsActivity, headers, statusCode)
                try {
                    Log.e(Constant.LOG_RESPONSE_TAG, response ?: "")
                    // Only the exact body "true" counts as accepted. Anything else, such as
                    // "false" or "True", takes the revert branch.
                    if (response == "true") {
                        CommonUtil.showToast(this@PermissionsActivity, this@PermissionsActivity.getString(R.string.pref_updated), true)
                    } else {
                        // The change was not accepted, so flip the switch back
                        if (type == Constant.Permissions.EMAIL.value) {
                            // The switch already shows the user's new choice, so inverting it
                            // restores the earlier value. For example, email turned on and
                            // rejected goes back to off.
                            email_switch.isChecked = !(email_switch.isChecked)
                        } else if (type == Constant.Permissions.SMS.value) {
                            sms_switch.isChecked = !(sms_switch.isChecked)
                        } else if (type == Constant.Permissions.PUSH.value) {
                            notification_switch.isChecked = !(notification_switch.isChecked)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(Constant.LOG_EXCEPTION_TAG, e.toString())
                    CommonUtil.logError("Exception: SignOnVerificationActivity Line 395", e.toString(), e)
                }
                if (progressContainer.visibility == View.VISIBLE) {
                    CommonUtil.showHideProgressDialog(this@PermissionsActivity, findViewById(R.id.progressContainer),
                            findViewById(R.id.progressImage), false)
                }
            }

            // The failure path mirrors getPrefsApi's and does not revert the switch.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {
                CommonUtil.updateTokenFromHeader(this@PermissionsActivity, headers, statusCode)
                if (throwable != null) {
                    CommonUtil.logError("Failure: PermissionsActivity Line 111", "Status Code:$statusCode Message:${throwable.message}")
                } else {
                    CommonUtil.logError("Failure: PermissionsActivity Line 113", "Status Code:$statusCode Message:addCustomerDetailService Error")
                }
                if (progressContainer.visibility == View.VISIBLE) {
                    CommonUtil.showHideProgressDialog(this@PermissionsActivity, findViewById(R.id.progressContainer),
                            findViewById(R.id.progressImage), false)
                }
            }
        })
    }

    // Asks the server to store the chosen language id for the customer. Only a "true" reply makes
    // the change local.
    fun changeLanguageApi(language: Int) {
        CommonUtil.showHideProgressDialog(this, findViewById(R.id.progressContainer),
                findViewById(R.id.progressImage), true)
        val customerInfo = PrefsUtil.getCustomerObject(this)
        // The server receives both values as strings, for example Id "42" and Language "2".
        val data = HashMap<String, String>()
        data.put("Id", customerInfo.id.toString())
        data.put("Language", language.toString())
        LoginManager.changeLanguage(this, "Customers/ChangeLanguage", data, object : IRestResponse() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                // A null body returns here, hiding the progress before the check below would.
                if (response == null) {
                    CommonUtil.showHideProgressDialog(this@PermissionsActivity, findViewById(R.id.progressContainer),
                            findViewById(R.id.progressImage), false)
                    return
                }
                // A non-null body other than "true" changes nothing locally and only falls through
                // to hide the overlay.
                if (response == "true") {
                    CommonUtil.showToast(context, this@PermissionsActivity.getString(R.string.language_updated), true)
                    Log.e("", "before language changed ${PrefsUtil.getLanguage(context)}")
                    // The id is saved before the locale override, so the configuration and the
                    // restarted app read the new language.
                    PrefsUtil.saveLanguage(context, language)
                    Log.e("", "after language changed ${PrefsUtil.getLanguage(context)}")
                    // This cast relies on context having been set to this activity in onCreate.
                    DeviceUtils.overrideLocalConfiguration(context as PermissionsActivity)
                    // Handler() posts to the current thread's looper. The restart runs 250 ms
                    // later, after this callback has returned and the overlay check below has run.
                    Handler().postDelayed({ DeviceUtils.restartApplication(this@PermissionsActivity) }, 250)
                }
                if (progressContainer.visibility == View.VISIBLE) {
                    CommonUtil.showHideProgressDialog(this@PermissionsActivity, findViewById(R.id.progressContainer),
                            findViewById(R.id.progressImage), false)
                }
            }

            // Unlike the preference callbacks, this path does not pass headers to
            // updateTokenFromHeader. The spinner keeps showing the newly picked language while
            // prefs keep the old one.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {
                if (throwable != null) {
                    CommonUtil.logError("Failure: SignOnActivity Line 233", "Status Code:$statusCode Message:${throwable.message}")
                } else {
                    CommonUtil.logError("Failure: SignOnActivity Line 235", "Status Code:$statusCode Message:resendVerificationCode Error")
                }
                if (progressContainer.visibility == View.VISIBLE) {
                    CommonUtil.showHideProgressDialog(this@PermissionsActivity, findViewById(R.id.progressContainer),
                            findViewById(R.id.progressImage), false)
                }
            }
        })
    }

}
