/*
 * Collects a name, email, referral code and gender, checks them, and posts them with the device's
 * current location to a customer-detail service. On success the returned Customer replaces the
 * stored one. When its referral code is marked correct, the account is flagged active and the user
 * moves on to voice recording, a language change or home. A separate path crops an oval profile
 * image, compresses it, uploads it as multipart and shows it in the avatar on a 200 status. Gender
 * starts invalid and is set only by the radio-button handler, so a choice must be made before
 * submission.
 */
package com.belvito.umirides.ui.user

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.base_class.BaseActivity
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.manager.CustomerManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.Customer
import com.belvito.umirides.util.BuildUtils
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.GPSTracker
import com.belvito.umirides.util.PrefsUtil
import com.androidquery.AQuery
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import cz.msebera.android.httpclient.Header
import id.zelory.compressor.Compressor
import kotlinx.android.synthetic.main.activity_sign_on_verification.*
import java.io.File
import java.net.URI
import org.json.JSONObject

class SignOnVerificationActivity : BaseActivity() {

    private var aQuery: AQuery? = null
    internal var customer: Customer? = null
    internal var dialog: ProgressDialog? = null
    var location: Location? = null
    private var timer: TextView? = null
    /**
     * Starts at INVALID so the confirm handler refuses to submit until onRadioButtonClicked
     * records a checked choice.
     */
    private var gender = Constant.gender.INVALID.value
    /**
     * onRequestPermissionsResult reacts only to this code, so the request and the result handler
     * must keep using the same value.
     */
    private val CHOOSER_PERMISSIONS_REQUEST_CODE = 7459
    /**
     * Built when the activity object is created, but its location is read only when the form is
     * submitted.
     */
    var gpsTracker: GPSTracker = GPSTracker(this)
    override fun getScreenName(): String {
        // The simple class name of Referral_Screen serves as the screen argument passed to the
        // confirm button's ClickListener.
        return TapStreamEnums.Referral_Screen::class.java.simpleName
    }

    private val TAG = "SignOnActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView adds content, so this order
        // is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_sign_on_verification)

        initView(this@SignOnVerificationActivity)
    }

    fun initView(activity: SignOnVerificationActivity) {
        // The submit handler dereferences this customer with !! to read its id, so a customer must
        // already be stored in prefs.
        customer = PrefsUtil.getCustomerObject(activity)
        aQuery = AQuery(this)
        initTheme(activity)
    }

    private fun initTheme(activity: SignOnVerificationActivity) {
        val config = PrefsUtil.getConfig(activity)
        if (config != null) {
            // The referral row is hidden only when a config exists and disables referrals; with no
            // config it stays visible.
            if (!config.isReferalEnabled)
                hideReferral()
        }
        clickListeners(activity)
    }

    private fun hideReferral() {
        lvVerificationCode.visibility = View.GONE
        lineView3.visibility = View.GONE
    }

    private fun clickListeners(activity: SignOnVerificationActivity) {
        confirm_btn?.setOnClickListener(object : ClickListener("", screenName, TapStreamEnums.Referral_Screen.Done_Button_Tap.name) {
            override fun onClickCallback(v: View?) {
                // Checks run in order and stop at the first failure, so only one toast shows. For
                // example, a name of three spaces trims to empty and gives name_error even if the
                // email is also blank.
                if (etuserName.text.trim().isEmpty())
                    CommonUtil.showToast(activity, resources.getString(R.string.name_error), false)
                else if (etUserEmail.text.trim().isEmpty())
                    CommonUtil.showToast(activity, resources.getString(R.string.enter_email), false)
                else if (!Patterns.EMAIL_ADDRESS.matcher(etUserEmail.text.trim()).matches())
                    CommonUtil.showToast(activity,
                            getString(R.string.invalid_email), false)
                else if (gender == Constant.gender.INVALID.value) {

                    CommonUtil.showToast(activity, resources.getString(R.string.choose_gender), false)
                } else {

                    val param = HashMap<String, Any>()

                    param[Constant.ID] = customer!!.id.toString()
                    // Trimming is used only for validation; the raw text, including any
                    // surrounding spaces, is what gets sent.
                    param[Constant.CUSTOMER_NAME_PARAM] = etuserName.text.toString()
                    param[Constant.CUSTOMER_EMAIL_PARAM] = etUserEmail.text.toString()
                    // Sent even when the referral row is hidden, in which case it carries whatever
                    // the field holds.
                    param[Constant.CUSTOMER_REFERAL_CODE] = etReferral!!.text.toString()
                    param["Gender"] = gender
                    // Location is read at submit time; a null location skips saveCentrals, but the
                    // request is still sent.
                    location = gpsTracker.getLocation()
                    if (location != null)
                        CommonUtil.saveCentrals(this@SignOnVerificationActivity, location)
                    Log.e("GPSLocation", "Location is " + location?.latitude + ", " + location?.longitude)


                    // onStart shows the progress dialog and both the success and failure callbacks
                    // hide it.
                    CustomerManager.addCustomerDetailService(activity, "AddCustomerDetail", param, object : IRestResponse() {
                        override fun onStart() {
                            CommonUtil.showProgress(activity)

                        }
                    override fun onSuccess(statusCode : Int, headers: Array<Header>?,response: String?) {
                            // The token is refreshed from the response headers before the body is
                            // parsed, on both success and failure.
                            CommonUtil.updateTokenFromHeader(activity, headers,statusCode)

                            try {

                                // Hiding progress before parsing means a parse exception below
                                // cannot leave the dialog on screen.
                                CommonUtil.hideProgress()
                                Log.e(TAG, "Response: $response")
                                // The body is parsed into a generic JsonElement and then mapped to
                                // Customer; any exception lands in the catch, which only logs it.
                                val jObj = Gson().fromJson(response, JsonElement::class.java)!!
                                customer = CommonUtil.getObjectFromJson(Gson(), jObj.asJsonObject, Customer::class.java)
                                if (customer != null) {
                                    PrefsUtil.saveCustomerObject(this@SignOnVerificationActivity, customer)
                                }
                                // The customer is already saved above, so it is stored whether or
                                // not the referral check passes; a false value keeps the user here
                                // with referral_error.
                                if (customer!!.correctReferralCode!!) {
                                    PrefsUtil.isActive(this@SignOnVerificationActivity, true)
                                    // Only a female customer on a device that needs gender
                                    // verification goes to voice recording, with navigateFrom set
                                    // to 1.
                                    if (customer?.gender == Constant.gender.FEMALE.value && DeviceUtils.isGenderVerificationRequired(this@SignOnVerificationActivity)) {
                                        val intent = Intent(this@SignOnVerificationActivity, VoiceRecordingActivity::class.java)
                                        intent.putExtra("navigateFrom", 1)

                                        this@SignOnVerificationActivity.finish()
                                        this@SignOnVerificationActivity.startActivity(intent)
                                    } else {
                                        PrefsUtil.getIntro(activity)
                                        // A language of 0 counts as unset. For example, a customer
                                        // language of 2 with 1 stored triggers
                                        // performLanguageChange and this branch does not finish
                                        // the screen; 0, or a match, goes home.
                                        if ((customer?.language ?: 0) != 0 && PrefsUtil.getLanguage(this@SignOnVerificationActivity) != customer?.language){
                                            DeviceUtils.performLanguageChange(this@SignOnVerificationActivity, customer?.language!!)
                                        }else {
                                            val intent = CommonUtil.backToHome(this@SignOnVerificationActivity)
                                            startActivity(intent)
                                            finish()
                                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                                        }
                                    }
                                } else {
                                    CommonUtil.showToast(activity, resources.getString(R.string.referral_error), false)
                                }
                            } catch (ex: Exception) {
                                Log.e(Constant.LOG_EXCEPTION_TAG, ex.toString())
                                CommonUtil.logError("Exception: SignOnVerificationActivity Line 395", ex.toString(), ex)


                            }

                        }

                        // Failure only logs and hides progress; the user sees no message and stays
                        // on the form.
                        override fun onFailure(statusCode: Int,headers: Array<Header>?,failure: String?,  throwable: Throwable?) {
                            CommonUtil.updateTokenFromHeader(activity, headers,statusCode)
                            if (throwable != null)

                                CommonUtil.logError("Failure: SignOnVerificationActivity Line 111", "Status Code:" + statusCode + " Message:" + throwable.message)
                            else
                                CommonUtil.logError("Failure: SignOnVerificationActivity Line 113", "Status Code:" + statusCode + " Message:" + "addCustomerDetailService Error")
                            CommonUtil.hideProgress()
                        }
                    })
                }
            }
        })

        // The add-image button shows only when a config exists and enables profile image upload;
        // otherwise it is hidden.
        if (PrefsUtil.getConfig(activity) != null) {
            if (PrefsUtil.getConfig(activity).enableProfileImageUpload) {
                addImage.visibility = View.VISIBLE
            } else {
                addImage.visibility = View.GONE
            }
        } else {
            addImage.visibility = View.GONE
        }
        addImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Both permissions must already be granted to open the cropper directly; if either
                // is missing, both are requested together.
                val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (arePermissionsGranted(permissions)) {
                    CropImage.activity()
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setCropShape(CropImageView.CropShape.OVAL)
                            .start(this@SignOnVerificationActivity)
                } else {
                    requestPermissionsCompat(permissions, CHOOSER_PERMISSIONS_REQUEST_CODE)

                }
            }
        })

    }


    /**
     * Only a view that is a RadioButton, is checked and has one of the three gender ids changes
     * gender; anything else leaves it as it was.
     */
    fun onRadioButtonClicked(view: View) {
        // Is the button now checked?
        if (view is RadioButton) {
            val checked = view.isChecked

            when (view.getId()) {
                R.id.btnMale ->
                    if (checked) {
                        gender = Constant.gender.MALE.value
                    }
                R.id.btnFemale ->
                    if (checked) {
                        gender = Constant.gender.FEMALE.value
                    }
                R.id.btnOther ->
                    if (checked) {
                        gender = Constant.gender.OTHER.value
                    }
            }
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private fun arePermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requestPermissionsCompat(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which is CAMERA in the array built by the add-image
        // listener, so the cropper opens even if storage was denied.
        if (requestCode == CHOOSER_PERMISSIONS_REQUEST_CODE && grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Here we know permission was granted so show the chooser
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .start(this@SignOnVerificationActivity)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // CropImage.getActivityResult reads the crop outcome from the returned intent. Only
        // RESULT_OK leads to an upload; the error branch reads the error and does nothing more.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                Log.d(TAG, "Uri: $resultUri")

                // java.io.File(URI) accepts only a file-scheme URI, so the crop result must point
                // at a local file.
                val mfile = File(URI(resultUri.toString()))
                uploadImageOnServer(mfile)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
            }
        }
    }

    /**
     * The dialog is shown before compression, and the compressed copy is both uploaded and later
     * loaded into the avatar.
     */
    private fun uploadImageOnServer(mfile: File) {
        CommonUtil.showProgress(this)
        val context = this
        val file = Compressor(context)
                .compressToFile(mfile)

        Ion.with(context)
                .load(BuildUtils.baseUrl + Constant.IMAGE_UPLOAD_URL)
                .setTimeout(5 * 60 * 1000)
                .setMultipartParameter("EntityId", customer?.id.toString())
                .setMultipartParameter("Source", "BookingAppAndroid")
                .setMultipartFile("image", "image/jpg", file)
                .asString()
                .setCallback(object : FutureCallback<String> {
                    // Progress is hidden first. A null result toasts the exception text, and a
                    // missing StatusCode or Message key throws into the catch, which toasts that
                    // exception.
                    override fun onCompleted(e: Exception?, result: String?) {
                        CommonUtil.hideProgress()
                        Log.d(TAG, "onSuccess: " + e)
                        Log.d(TAG, "onSuccess: " + result)
                        try {
                            if (result != null) {
                                val json = JSONObject(result)
                                val status = json["StatusCode"]
                                val message = json["Message"]
                                // The avatar updates only when StatusCode is the number 200; any
                                // other status toasts the server's Message.
                                if (status == 200) {
                                    Glide.with(this@SignOnVerificationActivity).load(file).into(avatar)
                                } else {
                                    Toast.makeText(this@SignOnVerificationActivity, message.toString(), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(this@SignOnVerificationActivity, e.toString(), Toast.LENGTH_SHORT).show()
                            }
                        } catch (ex: Exception) {
                            Toast.makeText(this@SignOnVerificationActivity, ex.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    /**
     * Leaving out the super call means the back press is ignored and the user cannot leave this
     * screen with back.
     */
    override fun onBackPressed() {
        // Don't call super method to disable back in this page
    }
}
