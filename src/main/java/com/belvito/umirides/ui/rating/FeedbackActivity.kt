/*
 * Collects a free-text comment and a four-level mood rating from the signed-in customer and posts
 * them to the backend, with optional shortcuts to email or call support. onCreate inflates the
 * layout, styles the toolbar, runs initView to load the stored central and customer data and
 * prepare a grayscale filter, then wires the listeners. changeAnimation and the send handler share
 * the rating field: the first sets it as faces are tapped, the second reads it when building the
 * request. The customer id is read once in initView and reused for every send.
 */
package com.belvito.umirides.ui.rating

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.base_class.BaseActivity
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.manager.FeedbackManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.Central
import com.belvito.umirides.model.request_model.FeedbackRequest
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.MyBounceInterpolator
import com.belvito.umirides.util.PrefsUtil

import cz.msebera.android.httpclient.Header

import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {

    companion object {
        var instance: FeedbackActivity? = null
            internal set
    }

    // Filled once in initView from the stored customer object and sent with each feedback request.
    internal var customerId: Int = 0
    var central: Central? = null
    // Given zero saturation in initView, so the filter cf built from it renders a face in
    // grayscale.
    val matrix = ColorMatrix()
    var bounce: Animation? = null
    // Defaults to Love to match the initial screen, where only imgLove is left in full color.
    var rating = Constant.Rating.Love.value
    var cf: ColorMatrixColorFilter? = null

    override fun getScreenName(): String
        = TapStreamEnums.Feedback_Screen::class.java.simpleName

    // The layout must be inflated before initView and clickListeners, since the synthetic view
    // references resolve against it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Intializing view and binding

        setContentView(R.layout.activity_feedback)
        setupToolbar()
        initView()

        clickListeners()
    }

    private fun initView() {
        central = PrefsUtil.getCentralObject(this)
        bounce = AnimationUtils.loadAnimation(this, R.anim.bounce)
        // A null color filter shows a face in its own colors, and cf grays it out; exactly one
        // face stays in color to mark the current rating.
        matrix.setSaturation(0f)
        cf = ColorMatrixColorFilter(matrix)
        val interpolator = MyBounceInterpolator(0.2, 20.0)
        // The bounce interpolator is only attached if the animation resource loaded.
        if (bounce != null) {
            bounce!!.interpolator = interpolator
        }
        imgLove.colorFilter = null
        imgAngry.colorFilter = cf
        imgNeutral.colorFilter = cf
        imgHappy.colorFilter = cf

        // Read before any send, so the value reflects the customer stored when the screen opened.
        customerId = PrefsUtil.getCustomerObject(this).id

        var tfMediam: Typeface? = null
        var tfRegular: Typeface? = null
        tfMediam = Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf")
        tfRegular = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf")
        buttonFeedback.typeface = tfRegular
        feedbackEditText.typeface = tfMediam

        CommonUtil.setStatusBarColor(this)

        // With no central both contact buttons are hidden. Otherwise email is hidden only for a
        // null contactEmail (an empty one still shows), and call is hidden for a null or empty
        // support number.
        if (central != null) {
            btnEmail.visibility = View.VISIBLE
            btnCall.visibility = View.VISIBLE
            if (central?.contactEmail == null) btnEmail.visibility = View.GONE
            if (central?.supportPhoneNumber == null || central?.supportPhoneNumber!!.isEmpty()) btnCall.visibility = View.GONE
        } else {
            btnEmail.visibility = View.GONE
            btnCall.visibility = View.GONE
        }
    }

    // Given one of the four face views, it bounces that view, shows it in color, grays the other
    // three and stores the matching rating. For an id that matches no face nothing changes,
    // including rating.
    fun changeAnimation(view: View) {

        when (view.id) {
            R.id.imgLove -> {
                view.startAnimation(bounce)
                imgLove.colorFilter = null
                imgAngry.colorFilter = cf
                imgNeutral.colorFilter = cf
                imgHappy.colorFilter = cf
                rating = Constant.Rating.Love.value
            }
            R.id.imgHappy -> {
                view.startAnimation(bounce)
                imgHappy.colorFilter = null
                imgAngry.colorFilter = cf
                imgNeutral.colorFilter = cf
                imgLove.colorFilter = cf
                rating = Constant.Rating.Happy.value
            }
            R.id.imgNeutral -> {
                view.startAnimation(bounce)
                imgNeutral.colorFilter = null
                imgAngry.colorFilter = cf
                imgHappy.colorFilter = cf
                imgLove.colorFilter = cf
                rating = Constant.Rating.Neutral.value
            }
            R.id.imgAngry -> {
                view.startAnimation(bounce)
                imgAngry.colorFilter = null
                imgHappy.colorFilter = cf
                imgNeutral.colorFilter = cf
                imgLove.colorFilter = cf
                rating = Constant.Rating.Angry.value
            }
        }
    }

    private fun clickListeners() {
        btnEmail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The mailto address comes from contactEmail, which initView requires to be
                // non-null before showing this button; the chooser lets the user pick a mail app.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + central?.contactEmail))
                intent.putExtra(Intent.EXTRA_SUBJECT, "")
                intent.putExtra(Intent.EXTRA_TEXT, "")
                startActivity(Intent.createChooser(intent, "Choose App"))
            }
        })

        btnCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:" + central?.supportPhoneNumber)
                // Starts the dialer only if some app can handle ACTION_DIAL, so devices without
                // one simply ignore the tap.
                if (callIntent.resolveActivity(packageManager) != null) {
                    startActivity(callIntent)
                }
            }
        })

        buttonFeedback.setOnClickListener(object : ClickListener("", screenName, TapStreamEnums.Feedback_Screen.Send_Button_Tap.name) {
            override fun onClickCallback(v: View?) {
                // Trims every character at or below a space, so input like "  \n" becomes empty,
                // matches the empty regex, and shows the prompt dialog instead of sending.
                val feedback = feedbackEditText.text.toString().trim { it <= ' ' }
                if (feedback.matches("".toRegex())) {
                    CommonUtil.showInfoDialog(this@FeedbackActivity, "", getString(R.string.enter_some_txt))
                } else {
                    // When offline, no request is built and an info dialog is shown instead.
                    if (CommonUtil.isNetworkAvailable(this@FeedbackActivity)) {
                        try {
                            val feedbackRequest = FeedbackRequest()
                            feedbackRequest.feedback = feedback
                            feedbackRequest.customerId = customerId
                            feedbackRequest.rating = rating
                            feedbackRequest.source = "Android"
                            // Progress is shown when the request starts and hidden on both success
                            // and failure, and both paths first pass the response headers to
                            // updateTokenFromHeader.
                            FeedbackManager.postFeedback(this@FeedbackActivity, "CustomerFeedbacks", feedbackRequest,
                                    object : IRestResponse() {
                                        override fun onStart() {
                                            CommonUtil.showProgress(this@FeedbackActivity)
                                        }

                                        override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?) {
                                            CommonUtil.updateTokenFromHeader(this@FeedbackActivity, headers, statusCode)
                                            // Clearing the text after success means tapping send
                                            // again hits the empty-input prompt rather than
                                            // resending.
                                            feedbackEditText.setText("")
                                            CommonUtil.hideProgress()
                                            CommonUtil.showInfoDialog(this@FeedbackActivity, "", getString(R.string.feedback_thanks))
                                        }

                                        // Failures are only logged with the status code and error
                                        // message; no dialog is shown, and the typed text is kept
                                        // for another try.
                                        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, error: Throwable?) {
                                            CommonUtil.updateTokenFromHeader(this@FeedbackActivity, headers, statusCode)
                                            if (error != null) {
                                                CommonUtil.logError("Failure: FeedBackActivity Line 98", "Status Code:" + statusCode + " Message:" + error.message)
                                            } else {
                                                CommonUtil.logError("Failure: FeedbackActivity Line 100", "Status Code:" + statusCode + " Message:" + "PostFeedback Error")
                                            }
                                            CommonUtil.hideProgress()
                                        }
                                    })
                        } catch (e: Exception) {
                            e.printStackTrace()
                            CommonUtil.logError("Exception: FeedbackActivity Line 1097", e.toString(), e)
                        }

                    } else
                        CommonUtil.showInfoDialog(this@FeedbackActivity, getString(R.string.info_txt), getString(R.string.internet_not_available))
                }
            }
        })
        feedbackEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's Done action reuses the send button through performClick, so
                // validation and network checks are identical; other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buttonFeedback.performClick()
                    return true
                }
                return false
            }

        })
    }

    private fun setupToolbar() {
        // Assumes the activity theme supplies an action bar, since the non-null assertion throws
        // otherwise.
        supportActionBar!!.run {
            setHomeAsUpIndicator(R.drawable.back_white)
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@FeedbackActivity, R.color.orange_color)))
            // The HTML font tag colors the title white over the orange bar.
            title = Html.fromHtml("<font color='#ffffff'>" + getString(R.string.feedback) + " </font>")
            setDisplayHomeAsUpEnabled(true)
        }
    }

    // Returns true without inflating any items, so the bar shows only the up arrow.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation goes through onBackPressed so both exits record the same back event.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    // Records the back tap, then finishes directly instead of calling super.
    override fun onBackPressed() {
        ClickListener.recordEvent("", screenName, TapStreamEnums.Feedback_Screen.Back_Button_Tap.name)
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the shared current-activity reference points here again after
        // returning from the mail or dialer app.
        Constant.myCurrentActivity = this
    }

}
