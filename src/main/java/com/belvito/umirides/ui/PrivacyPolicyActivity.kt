/*
 * Shows a privacy policy page in a WebView and, when started with the "acceptEnable" extra set,
 * makes the user accept it before leaving. onCreate reads that extra before setupToolbar, which
 * uses it to choose between the Up button and the accept button. onBackPressed reads the same flag
 * to ignore Back. Accepting either applies the account language or returns to home.
 */
package com.belvito.umirides.ui

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import com.belvito.umirides.R
import com.belvito.umirides.model.Central
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.PrefsUtil
import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicyActivity : ParentActivity() {

    var acceptEnable = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        acceptEnable = intent.getBooleanExtra("acceptEnable", false)
        CommonUtil.setStatusBarColor(this)
        setupToolbar()
        val centralObject: Central? = PrefsUtil.getCentralObject(this)
        webViewPrivacy.settings.javaScriptEnabled = true

        // The URL falls back from the stored central object's privacyPolicyUrl, to DeviceUtils, to
        // an empty string when both are null.
        webViewPrivacy.loadUrl(
            centralObject?.privacyPolicyUrl ?: DeviceUtils.getPrivacyPolicyUrl(
                this
            ) ?: ""
        )
        btn_accept.setOnClickListener {

            val customerObject = PrefsUtil.getCustomerObject(this)
            // A null customer or null language both become 0, which skips the language check
            // below.
            val accountLanguage: Int = customerObject?.language ?: 0

            if (accountLanguage != 0) {
                //change device locale
                val currentLanguage = PrefsUtil.getLanguage(this)
                // On a mismatch the language change runs and this screen neither opens home nor
                // finishes itself; when the languages already match, the user goes straight home.
                if (currentLanguage != customerObject!!.language) {
                    DeviceUtils.performLanguageChange(this, customerObject.language!!)
                    return@setOnClickListener
                }
            }

            startActivity(CommonUtil.backToHome(this))
            finish()
        }
    }

    private fun setupToolbar() {
        val actionBar = supportActionBar!!

        // In accept mode the Up arrow is hidden, so the accept button is the only way out.
        if (acceptEnable) {
            actionBar.setDisplayHomeAsUpEnabled(false)
            btn_accept.visibility = View.VISIBLE
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true)
            btn_accept.visibility = View.GONE
        }

        actionBar.setHomeAsUpIndicator(R.drawable.back_white)
        actionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.orange_color)))
        actionBar.title =
            Html.fromHtml("<font color='#ffffff'>" + getString(R.string.privacy_policy) + " </font>")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    //disabling the back press while the policy must be accepted
    override fun onBackPressed() {

        // In accept mode Back does nothing.
        if (!acceptEnable) {
            finish()
        }
    }

    override fun getScreenName() = "Privacy_Policy_Screen"

    override fun getSelfNavDrawerItem() = R.id.book_taxi

    override fun providesActivityToolbar() = true
}
