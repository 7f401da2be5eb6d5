/*
 * Runs a record-then-verify flow. Record starts a MediaRecorder once the microphone permission is
 * granted, and Stop or the time limit ends it. A non-empty sample is then uploaded to the voice
 * service. Only when that service accepts it does the flow call the customer endpoint, refetch and
 * store the customer, and leave through goOn. The recorder field is the shared state that start,
 * stop and onStop coordinate on, and the spinner shown in sendSample stays up across the chained
 * requests until a path that ends them hides it.
 */
package com.belvito.umirides.ui.user

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belvito.umirides.R
import com.belvito.umirides.manager.CustomerManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.Customer
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.PrefsUtil
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

import cz.msebera.android.httpclient.Header

import java.io.File

import org.json.JSONObject

/**
 * Records a short voice sample, has it checked by the voice service named in the settings, and
 * marks the customer as voice-verified through Customers/VerifyGender. The extra "navigateFrom"
 * = 1 (after registration) goes on to the home screen afterwards; any other caller is returned to.
 */
class VoiceRecordingActivity : AppCompatActivity() {

    private val TAG = "VoiceRecordingActivity"
    /**
     * Matched in onRequestPermissionsResult to tell this screen's microphone request from any
     * other result.
     */
    private val RECORD_PERMISSION_REQUEST_CODE = 7460
    /**
     * Ten seconds in milliseconds, the unit setMaxDuration expects.
     */
    private val MAX_SAMPLE_MS = 10 * 1000

    /**
     * Loaded once in onCreate; the screen finishes when it is null, and the later customer!! calls
     * depend on that.
     */
    private var customer: Customer? = null
    /**
     * Read from the intent extra with default 0; only the value 1 changes what goOn does.
     */
    private var navigateFrom = 0
    /**
     * Non-null only between a successful start() and the next stop, so it doubles as the
     * is-recording flag.
     */
    private var recorder: MediaRecorder? = null

    /**
     * The recorder writes the sample here; it is deleted before each new recording so an old
     * sample is never sent.
     */
    private val sampleFile: File by lazy { File(cacheDir, "voice_sample.m4a") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_recording)
        setToolBar()
        // Without a stored customer there is nothing to verify, so the screen closes before any
        // listener is attached.
        customer = PrefsUtil.getCustomerObject(this)
        if (customer == null) {
            finish()
            return
        }
        navigateFrom = intent.getIntExtra("navigateFrom", 0)

        findViewById<Button>(R.id.btnRecord).setOnClickListener {
            val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
            // With the permission already granted, recording starts at once; otherwise
            // onRequestPermissionsResult starts it after the user allows it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startRecording()
            } else {
                ActivityCompat.requestPermissions(this, permissions, RECORD_PERMISSION_REQUEST_CODE)
            }
        }
        findViewById<Button>(R.id.btnStop).setOnClickListener {
            stopRecording()
        }
        // Initial state: Record enabled, Stop disabled.
        showState(getString(R.string.voice_status_ready), false)
    }

    private fun setToolBar() {
        CommonUtil.setStatusBarColor(this)
        val actionBar = supportActionBar
        actionBar?.setHomeAsUpIndicator(R.drawable.back_white)
        actionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.orange_color)))
        actionBar?.title = getString(R.string.voice_verification_title)
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Shows the status text and enables Record or Stop, whichever applies.
     */
    private fun showState(status: String, recording: Boolean) {
        findViewById<TextView>(R.id.tvVoiceStatus).text = status
        findViewById<Button>(R.id.btnRecord).isEnabled = !recording
        findViewById<Button>(R.id.btnStop).isEnabled = recording
    }

    private fun startRecording() {
        sampleFile.delete()
        val mediaRecorder = MediaRecorder()
        try {
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare(); a call out of order throws into the catch below.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(sampleFile.absolutePath)
            // A short sample is enough; recording stops by itself after MAX_SAMPLE_MS.
            mediaRecorder.setMaxDuration(MAX_SAMPLE_MS)
            // Fires on the recorder's own schedule; the field is already set by then, so
            // stopRecording finds it.
            mediaRecorder.setOnInfoListener { _, what, _ ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording()
                }
            }
            mediaRecorder.prepare()
            mediaRecorder.start()
            // Assigned only after start() succeeded, so stopRecording never tries to stop a
            // recorder that never started.
            recorder = mediaRecorder
            showState(getString(R.string.voice_status_recording), true)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            // The failed recorder is released here because it was never stored in the field, and
            // nothing else would free it.
            mediaRecorder.release()
            showState(getString(R.string.voice_status_empty), false)
        }
    }

    private fun stopRecording() {
        val mediaRecorder = recorder ?: return
        // Cleared before stopping, so a second call (Stop tapped just as the time limit fires)
        // returns at the line above instead of reusing a released recorder.
        recorder = null
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
            // stop() throws when nothing usable was recorded, e.g. when stopped at once.
            Log.e(TAG, e.toString())
            sampleFile.delete()
        }
        // Released whether or not stop() threw; the recorder cannot be reused either way.
        mediaRecorder.release()

        // Covers both a stop() that threw (its file was deleted above) and a recording that
        // produced zero bytes.
        if (!sampleFile.exists() || sampleFile.length() == 0L) {
            showState(getString(R.string.voice_status_empty), false)
        } else {
            sendSample()
        }
    }

    /**
     * Posts the sample to "<voice service>verifyvoice". The answer {"IsSuccess":true,"Data":true}
     * means the voice is accepted; otherwise Error.Message is shown when present.
     */
    private fun sendSample() {
        showState(getString(R.string.voice_status_checking), false)
        // showState(…, false) re-enables Record, so it is switched off again here; with Stop also
        // off, no new recording can start during the upload.
        findViewById<Button>(R.id.btnRecord).isEnabled = false
        CommonUtil.showProgress(this)
        Ion.with(this)
                .load(getString(R.string.setting_ai_api_url) + "verifyvoice")
                .setTimeout(60 * 1000)
                .setMultipartParameter("EntityId", customer?.id.toString())
                .setMultipartParameter("Source", "BookingAppAndroid")
                .setMultipartFile("voice", "audio/mp4", sampleFile)
                .asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        Log.d(TAG, "verifyvoice: " + (result ?: e.toString()))
                        // No answer at all (e set) reads as the server error.
                        var message = getString(if (result == null) R.string.server_error else R.string.voice_status_not_verified)
                        try {
                            if (result != null) {
                                val json = JSONObject(result)
                                // Both flags must be true: {"IsSuccess":true,"Data":false} falls
                                // through as a refusal. On acceptance the spinner stays up and
                                // verifyGender's callbacks hide it.
                                if (json.optBoolean("IsSuccess", false) && json.optBoolean("Data", false)) {
                                    verifyGender()
                                    return
                                }
                                val error = json.optJSONObject("Error")?.optString("Message")
                                if (!error.isNullOrEmpty()) message = error
                            }
                        } catch (ex: Exception) {
                            Log.e(Constant.LOG_EXCEPTION_TAG, ex.toString())
                        }
                        CommonUtil.hideProgress()
                        // Every non-accepted outcome ends here with Record enabled again for
                        // another try.
                        showState(message, false)
                    }
                })
    }

    /**
     * Marks the customer as voice-verified on the server; a body of exactly "true" means done.
     */
    private fun verifyGender() {
        CustomerManager.verifyGender(this, customer!!.id, object : IRestResponse() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?) {
                // Tokens in the headers are kept whatever the status, as in every callback of this
                // screen.
                CommonUtil.updateTokenFromHeader(this@VoiceRecordingActivity, headers, statusCode)
                // The body must equal exactly "true"; for example "True" or "\"true\"" counts as
                // not verified.
                if (response == "true") {
                    showState(getString(R.string.voice_status_verified), false)
                    // The spinner is left showing; refreshCustomer hides it on both its outcomes.
                    refreshCustomer()
                } else {
                    CommonUtil.hideProgress()
                    showState(getString(R.string.voice_status_not_verified), false)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, failure: String?, throwable: Throwable?) {
                CommonUtil.updateTokenFromHeader(this@VoiceRecordingActivity, headers, statusCode)
                CommonUtil.hideProgress()
                CommonUtil.logError("Failure: VoiceRecordingActivity", "Status Code:" + statusCode + " Message:" + throwable?.message)
                showState(getString(R.string.server_error), false)
            }
        })
    }

    /**
     * Stores the customer as the server now has it (voice-verified), as ProfileActivity does, and
     * goes on. A failed refetch still goes on; the next profile visit refetches anyway.
     */
    private fun refreshCustomer() {
        CustomerManager.customerGetService(this, customer!!.id, object : IRestResponse() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?) {
                CommonUtil.updateTokenFromHeader(this@VoiceRecordingActivity, headers, statusCode)
                try {
                    // A non-object body or a parse error skips the save but still reaches goOn
                    // below, so the user is never stuck on this screen.
                    val jsonElement = Gson().fromJson(response, JsonElement::class.java)
                    val fresh = CommonUtil.getObjectFromJson(Gson(), jsonElement.asJsonObject, Customer::class.java)
                    // A null result leaves the previously stored customer in place.
                    fresh?.let { PrefsUtil.saveCustomerObject(this@VoiceRecordingActivity, it) }
                } catch (e: Exception) {
                    Log.e(Constant.LOG_EXCEPTION_TAG, e.toString())
                }
                CommonUtil.hideProgress()
                // The success toast is shown only when the refetch succeeded; the failure path
                // below moves on silently.
                CommonUtil.showToast(this@VoiceRecordingActivity, getString(R.string.voice_status_verified), true)
                goOn()
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, failure: String?, throwable: Throwable?) {
                CommonUtil.updateTokenFromHeader(this@VoiceRecordingActivity, headers, statusCode)
                CommonUtil.hideProgress()
                goOn()
            }
        })
    }

    /**
     * After registration (navigateFrom 1) this routes as SignOnVerificationActivity does for a
     * customer who needs no voice check; any other caller is simply returned to.
     */
    private fun goOn() {
        if (navigateFrom == 1) {
            val customer = PrefsUtil.getCustomerObject(this)
            // Reads the just-saved customer. A non-zero language that differs from the app's, e.g.
            // customer 2 while the app is on 1, triggers performLanguageChange(2) instead of going
            // home; this branch does not finish the screen itself.
            if ((customer?.language ?: 0) != 0 && PrefsUtil.getLanguage(this) != customer?.language) {
                DeviceUtils.performLanguageChange(this, customer?.language!!)
            } else {
                // backToHome picks taxi home or the services home from the stored config and any
                // open order.
                val intent = CommonUtil.backToHome(this)
                startActivity(intent)
                finish()
                // The transition is set after finish() so the slide applies to leaving this
                // screen.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }
        } else {
            // Any other caller simply gets its screen back.
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RECORD_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as a refusal.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording()
            } else {
                showState(getString(R.string.voice_permission_needed), false)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen while recording drops the sample.
        recorder?.let {
            recorder = null
            try {
                // A failing stop() is ignored because the sample is discarded anyway.
                it.stop()
            } catch (e: RuntimeException) {
            }
            it.release()
            sampleFile.delete()
            // Resets the buttons so that coming back to the screen shows Record enabled and Stop
            // disabled.
            showState(getString(R.string.voice_status_ready), false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating anything, so the bar shows only the up arrow.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow takes the same path as the back key, so both go through goOn.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Leaving without verifying goes on as after a check: home after registration (the she-cab
     * gate asks again later), otherwise back to the caller.
     */
    override fun onBackPressed() {
        // super.onBackPressed() is not called; goOn alone decides whether the screen finishes or
        // routes home.
        goOn()
    }
}
