/*
 * Shows the logged-in customer's profile, lets them edit name, email and, while it is still unset,
 * gender, and lets them upload a cropped avatar. Each time the screen resumes, initView reads the
 * cached customer from PrefsUtil, and getCustomerDetails fetches a fresh copy and passes it to
 * updateUi, which fills both the read-only and the edit views. The tv_edit label in the custom
 * action bar doubles as the mode flag: tapping Edit opens the edit layout and tapping Save runs
 * updateCustomerDetails, which validates, posts, and then reloads. The gender field is shared by
 * the radio buttons, updateUi and validation. The avatar path runs from a permission check to the
 * crop screen, then through onActivityResult to compression and a multipart upload.
 */
package com.belvito.umirides.ui.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belvito.umirides.R
import com.belvito.umirides.manager.BaseManager
import com.belvito.umirides.manager.CustomerManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.Customer
import com.belvito.umirides.util.BuildUtils
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.PrefsUtil
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import cz.msebera.android.httpclient.Header

import de.hdodenhof.circleimageview.CircleImageView

import id.zelory.compressor.Compressor

import info.androidhive.fontawesome.FontTextView

import java.io.File
import java.net.URI
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_profile.*

import org.json.JSONObject

import timber.log.Timber

/**
 * Screen to display and update, logged in customer details.
 */
class ProfileActivity : AppCompatActivity() {
    /**
     * Custom action bar view; the text of its tv_edit label decides whether the next tap enters
     * edit mode or saves.
     */
    var cView: View? = null
    /**
     * Null until initView reads it from preferences; later methods dereference it with !!, so they
     * rely on initView having run first.
     */
    private var customer: Customer? = null
    private val TAG = "ProfileActivity"
    /**
     * Passed to requestPermissionsCompat and matched again in onRequestPermissionsResult to resume
     * the crop flow.
     */
    private val CHOOSER_PERMISSIONS_REQUEST_CODE = 7459
    /**
     * Current gender choice, set by updateUi from the server value or by a radio tap; while it is
     * INVALID, saving is refused.
     */
    private var gender = Constant.gender.INVALID.value

    /**
     * Loads no data here; the load happens in onResume, so the profile is refetched every time the
     * screen comes back, for example after VoiceRecordingActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setToolBar()
        clickListeners()
    }

    private fun setToolBar() {
        CommonUtil.setStatusBarColor(this)
        val actionBar = supportActionBar
        actionBar?.setHomeAsUpIndicator(R.drawable.back_white)
        actionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.orange_color)))
        // Inflated with no parent because the action bar attaches it as its custom view a few
        // lines below.
        cView = layoutInflater.inflate(R.layout.actionbar_edit_save, null)
        cView?.apply {
            val title = findViewById<TextView>(R.id.tv_title)
            title?.text = getString(R.string.my_Profile)
        }
        actionBar?.setDisplayShowCustomEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)
        actionBar?.customView = cView
        actionBar?.setDisplayHomeAsUpEnabled(true)

        cView?.apply {
            val editButton = findViewById<TextView>(R.id.tv_edit)
            editButton?.setOnClickListener {
                // The label is read at click time, so the same listener acts as Edit or Save
                // depending on what updateUi or the edit branch last wrote.
                val actionText = cView?.findViewById<TextView>(R.id.tv_edit)?.text.toString()
                if (actionText == getString(R.string.edit)) {
                    val layout = this@ProfileActivity.findViewById<RelativeLayout>(R.id.editLayout)
                    layout.visibility = View.VISIBLE
                    // The image edit icon is shown only when a config is stored and its
                    // enableProfileImageUpload flag is true; with no config it stays hidden.
                    if (PrefsUtil.getConfig(this@ProfileActivity) != null) {
                        val config = PrefsUtil.getConfig(this@ProfileActivity)
                        if (config.enableProfileImageUpload) {
                            val editImage = this@ProfileActivity.findViewById<FontTextView>(R.id.editImage)
                            editImage.visibility = View.VISIBLE
                        } else {
                            val editImage = this@ProfileActivity.findViewById<FontTextView>(R.id.editImage)
                            editImage.visibility = View.GONE
                        }
                    } else {
                        val editImage = this@ProfileActivity.findViewById<FontTextView>(R.id.editImage)
                        editImage.visibility = View.GONE
                    }

                    // The gender choices appear only when the server has no gender for the
                    // customer, and updateCustomerDetails sends Gender only while this group is
                    // visible, so a stored gender cannot be changed here.
                    if(customer?.gender == null){
                        val genderLayout = this@ProfileActivity.findViewById<RadioGroup>(R.id.radioGroup)
                        genderLayout.visibility = View.VISIBLE
                    }else{
                        val genderLayout = this@ProfileActivity.findViewById<RadioGroup>(R.id.radioGroup)
                        genderLayout.visibility = View.GONE
                    }
                    val readOnlyLayout = this@ProfileActivity.findViewById<LinearLayout>(R.id.readOnlyLayout)
                    readOnlyLayout.visibility = View.GONE
                    cView?.apply {
                        val editText = findViewById<TextView>(R.id.tv_edit)
                        // Switching the label to Save routes the next tap to
                        // updateCustomerDetails; only updateUi sets it back to Edit.
                        editText?.text = getString(R.string.save_txt)
                    }
                } else if (actionText == getString(R.string.save_txt)) {
                    // The label stays Save until a reload succeeds, so a failed validation or
                    // request leaves the form open for another try.
                    updateCustomerDetails()
                }
            }
        }
    }

    /**
     * Without a cached customer the screen closes; otherwise the server copy is fetched and
     * replaces the cached one.
     */
    private fun initView() {
        customer = PrefsUtil.getCustomerObject(this)
        customer?.let {
            getCustomerDetails()
        } ?: kotlin.run { finish() }
    }

    /**
     * Maps the tapped radio button to a gender value; a tap that leaves the button unchecked does
     * not change the current value.
     */
    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            val checked = view.isChecked

            when (view.id) {
                R.id.btnMale -> if (checked) {
                    gender = Constant.gender.MALE.value
                }
                R.id.btnFemale -> if (checked) {
                   gender = Constant.gender.FEMALE.value
                }
                R.id.btnOther -> if (checked) {
                    gender = Constant.gender.OTHER.value
                }
            }
        }
    }

    /**
     * Handles onLclick event of UI elements
     */
    private fun clickListeners() {
        findViewById<FontTextView>(R.id.editImage).setOnClickListener {
            // Both permissions must already be granted to open the cropper directly; otherwise
            // they are requested and onRequestPermissionsResult starts the crop.
            val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (arePermissionsGranted(permissions)) {
                // 128:128 gives a square 1:1 crop inside an oval mask; the result comes back to
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setAspectRatio(128, 128)
                        .start(this)
            } else {
                requestPermissionsCompat(permissions, CHOOSER_PERMISSIONS_REQUEST_CODE)
            }
        }
        // This link is visible only for a female customer who is not voice verified, as decided in
        // updateUi.
        findViewById<TextView>(R.id.tvVerifyGender).setOnClickListener {
            val intent = Intent(this,VoiceRecordingActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Check for validation and edit the customer data
     */
    private fun updateCustomerDetails() {

        // Checks run in order and only the first failure is reported; with a blank name and a bad
        // email, the user sees only the name error.
        when {
            findViewById<EditText>(R.id.etuserName).text.trim().isEmpty() -> {
                CommonUtil.showToast(this, resources.getString(R.string.name_error), false)
            }
            findViewById<EditText>(R.id.etUserEmail).text.trim().isEmpty() -> {
                CommonUtil.showToast(this, resources.getString(R.string.enter_email), false)
            }
            !Patterns.EMAIL_ADDRESS.matcher(findViewById<EditText>(R.id.etUserEmail).text.trim()).matches() -> {
                CommonUtil.showToast(this, getString(R.string.invalid_email), false)
            }
            // updateUi copies the stored gender into the field, so this check only stops customers
            // with no gender who have not tapped a radio button.
            gender == Constant.gender.INVALID.value -> {
                CommonUtil.showToast(this, resources.getString(R.string.choose_gender), false)
            }
            else -> {
                val map = HashMap<String, Any>()
                // Name and email are sent as typed; the trimming above applies only to the checks.
                map.put(Constant.ID, customer!!.id.toString())
                map.put(Constant.CUSTOMER_NAME_PARAM, findViewById<EditText>(R.id.etuserName).text.toString())
                map.put(Constant.CUSTOMER_EMAIL_PARAM, findViewById<EditText>(R.id.etUserEmail).text.toString())
                // Gender is included only when the radio group is visible, that is, when the
                // customer had no gender before.
                if(findViewById<RadioGroup>(R.id.radioGroup).visibility == View.VISIBLE){
                    map.put("Gender", gender)
                }
                CustomerManager.updateCustomerDetailService(this, customer!!.id, map, object : IRestResponse() {

                    override fun onStart() {
                        CommonUtil.showHideProgressDialog(this@ProfileActivity, progressContainer, progressImage, true)
                    }

                    // A body of exactly "true" counts as success; any other body shows the
                    // order_rejected toast and keeps the form open.
                    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                        if (progressContainer.visibility == View.VISIBLE) {
                            CommonUtil.showHideProgressDialog(this@ProfileActivity, progressContainer, progressImage, false)
                        }
                        CommonUtil.updateTokenFromHeader(this@ProfileActivity, headers, statusCode)
                        try {
                            Log.e(Constant.LOG_RESPONSE_TAG, response ?: "")
                            if(response == "true"){
                                // A customer who just chose female and is not voice verified is
                                // sent to voice recording; the visibility check limits this to a
                                // gender set in this same request.
                                if(gender == Constant.gender.FEMALE.value && !customer!!.isVoiceVerified){
                                    if(findViewById<RadioGroup>(R.id.radioGroup).visibility == View.VISIBLE){
                                        val intent = Intent(this@ProfileActivity,
                                                VoiceRecordingActivity::class.java)
                                        startActivity(intent)
                                    }

                                }
                                // The reload brings back the server state and, through updateUi,
                                // returns the screen to read-only mode.
                                getCustomerDetails()
                            }else{
                                CommonUtil.showToast(this@ProfileActivity, getString(R.string.order_rejected),false)
                            }

                        } catch (e: Exception) {
                            Log.e(Constant.LOG_EXCEPTION_TAG, e.toString())
                            CommonUtil.logError("Exception: " +
                                    "SignOnVerificationActivity Line 395", "" + e.toString(), e)
                        }
                    }

                    // The progress view is hidden and the failure is logged, but no toast is
                    // shown, so the form stays in edit mode with the Save label.
                    override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                        CommonUtil.updateTokenFromHeader(this@ProfileActivity, headers, statusCode)
                        if (throwable != null) {
                            CommonUtil.logError("Failure: " +
                                    "SignOnVerificationActivity Line 111", "Status Code:" + statusCode + " Message:" + throwable.message)
                        } else {
                            CommonUtil.logError("Failure: " +
                                    "SignOnVerificationActivity Line 113", "Status Code:" + statusCode + " Message:" + "addCustomerDetailService Error")
                        }
                        if (progressContainer.visibility == View.VISIBLE) {
                            CommonUtil.showHideProgressDialog(this@ProfileActivity, progressContainer, progressImage, false)
                        }
                    }
                })
            }
        }
    }

    /**
     * Reload the customer details.
     */
    private fun getCustomerDetails() {
        // Requires a non-null customer for its id; it is called from initView and after a
        // successful update.
        CustomerManager.customerGetService(this, customer!!.id, object : IRestResponse() {
            override fun onStart() {
                super.onStart()
                CommonUtil.showHideProgressDialog(this@ProfileActivity, progressContainer, progressImage, true)
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                if (progressContainer.visibility == View.VISIBLE) {
                    CommonUtil.showHideProgressDialog(this@ProfileActivity, progressContainer, progressImage, false)
                }
                CommonUtil.updateTokenFromHeader(this@ProfileActivity, headers, statusCode)
                try {
                    Log.e(TAG, "Response: $response")
                    //JsonElement is a base class for three types of Json types, which are Json Object (see JsonObject), Json Array (see JsonArray), Json Primitive (see JsonPrimitive) and Json Null
                    val jsonElement = Gson().fromJson(response, JsonElement::class.java)

                    // The parsed customer replaces the field and the cache, so the next initView
                    // starts from this copy.
                    customer = CommonUtil.getObjectFromJson(Gson(), jsonElement.asJsonObject, Customer::class.java)
                    customer?.let { PrefsUtil.saveCustomerObject(this@ProfileActivity, customer) }
                    // Any parse or UI exception lands in the catch below and is only logged, so
                    // the screen keeps its previous contents.
                    updateUi(customer!!)
                } catch (e: Exception) {
                    Log.e(Constant.LOG_EXCEPTION_TAG, e.toString())
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                if (progressContainer.visibility == View.VISIBLE) {
                    CommonUtil.showHideProgressDialog(this@ProfileActivity, progressContainer, progressImage, false)
                }
                CommonUtil.updateTokenFromHeader(this@ProfileActivity, headers, statusCode)
                CommonUtil.showToast(this@ProfileActivity, throwable?.message, false)
            }
        })
    }

    /**
     * Load the UI with customer details
     */
    private fun updateUi(customer: Customer) {
        // Every refresh returns the screen to read-only mode: edit layout and image icon hidden,
        // label reset to Edit.
        val editLaout = findViewById<RelativeLayout>(R.id.editLayout)
        editLaout.visibility = View.GONE
        val editImage = findViewById<FontTextView>(R.id.editImage)
        editImage.visibility = View.GONE
        val layout = findViewById<LinearLayout>(R.id.readOnlyLayout)
        layout.visibility = View.VISIBLE
        cView?.apply {
            val editText = findViewById<TextView>(R.id.tv_edit)
            editText?.text = getString(R.string.edit)
        }
        findViewById<TextView>(R.id.tvUserName).text = customer.name ?: ""
        findViewById<EditText>(R.id.etuserName).setText(customer.name ?: "")
        // A leading "00" becomes "+", so "0044123" is shown as "+44123"; other numbers are shown
        // unchanged.
        var mNumber: String = customer.mobileNumber!!
        if (mNumber.startsWith("00", true)) {
            mNumber = "+" + mNumber.substring(2)
        }
        findViewById<TextView>(R.id.tvUserPhone)?.text = mNumber
        findViewById<TextView>(R.id.tvEmail)?.text = customer.emailAddress?:""
        findViewById<EditText>(R.id.etUserEmail)?.setText(customer.emailAddress?:"")

        // The radio check and the gender field track the stored value; an unknown or null value
        // shows "N/A" and resets gender to INVALID.
        when {
            customer.gender == Constant.gender.MALE.value -> {
                findViewById<TextView>(R.id.tvGender)?.text =
                        Constant.gender.MALE.toString()
                findViewById<RadioGroup>(R.id.radioGroup)?.check(R.id.btnMale)
                gender = Constant.gender.MALE.value
            }
            customer.gender == Constant.gender.FEMALE.value -> {
                findViewById<TextView>(R.id.tvGender)?.text =
                        Constant.gender.FEMALE.toString()
                findViewById<RadioGroup>(R.id.radioGroup)?.check(R.id.btnFemale)
                gender = Constant.gender.FEMALE.value
                // For an unverified female customer, the verify link is shown when no central
                // object is cached or when it requires gender verification; otherwise it is
                // hidden.
                if (customer.isVoiceVerified == false) {
                    val centralObject = PrefsUtil.getCentralObject(this)
                    if (centralObject != null) {
                        if (centralObject.isGenderVerificationRequired) {
                            findViewById<TextView>(R.id.tvVerifyGender).visibility =
                                    View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.tvVerifyGender).visibility =
                                    View.GONE
                        }
                    } else {
                        findViewById<TextView>(R.id.tvVerifyGender).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<TextView>(R.id.tvVerifyGender).visibility = View.GONE
                }
            }
            customer.gender == Constant.gender.OTHER.value -> {
                findViewById<TextView>(R.id.tvGender)?.text =
                        Constant.gender.OTHER.toString()
                findViewById<RadioGroup>(R.id.radioGroup)?.check(R.id.btnOther)
                gender = Constant.gender.OTHER.value
            }
            else -> {
                findViewById<TextView>(R.id.tvGender)?.text = "N/A"
                gender = Constant.gender.INVALID.value
            }
        }
        // The avatar URL is the base URL plus the stored relative path; when the path is null, the
        // current image is left as it is.
        if (customer.userImg != null) {
            Glide.with(this)
                    .load(BuildUtils.baseUrl + customer.userImg)
                    .placeholder(R.drawable.image_placeholder)
                    .into(findViewById<CircleImageView>(R.id.avatar))
        }
    }

    /*
        gets called when an options item is clicked
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Pending requests tied to this screen are cancelled before going back, so their callbacks
        // do not update a closed screen.
        return when (item.itemId) {
            android.R.id.home -> {
                //cancelling the previous request when back button is clicked.
                BaseManager.cancelRequest(this)
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /*** Permission related methods (handling runtime permissions)***/
    private fun arePermissionsGranted(permissions: Array<out String>): Boolean {
        // True only when every listed permission is granted; an empty array would also return
        // true.
        return permissions.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestPermissionsCompat(permissions: Array<out String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    /**
     * The crop starts when the first result, for CAMERA as ordered in clickListeners, was granted;
     * the request code must match the one used to ask.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CHOOSER_PERMISSIONS_REQUEST_CODE && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Start image cropping
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .start(this)
        }
    }

    /**
     * Only crop results are handled; on success the cropped file is uploaded, and other request
     * codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Cropped image callback
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val resultUri = result.uri
                        Log.d(TAG, "Uri: $resultUri")
                        // File(URI) accepts only file: URIs, so the cropper's result must point to
                        // a local file.
                        val mfile = File(URI(resultUri.toString()))
                        uploadImageOnServer(mfile)

                    }
                    CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                        val error = result.error
                    }
                }
            }
        }
    }

    /**
     * The shared progress dialog is shown here and hidden only at the end of the upload callback.
     * The compressed copy, not the crop output, is both uploaded and shown as the new avatar.
     */
    private fun uploadImageOnServer(mfile: File) {
        CommonUtil.showProgress(this)
        val compressedImageFile = Compressor(this).compressToFile(mfile)
        Ion.with(this)
                .load(BuildUtils.baseUrl + Constant.IMAGE_UPLOAD_URL)
                .uploadProgressHandler { uploaded, total -> Timber.e("Uploaded $uploaded , Total $total") }
                .setTimeout(300000) // 5min
                .setMultipartParameter("EntityId", customer?.id.toString())
                .setMultipartParameter("Source", "BookingAppAndroid")
                .setMultipartFile("image", "image/jpg", compressedImageFile)
                .asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        Log.d(TAG, "onSuccess: $e")
                        Log.d(TAG, "onSuccess: $result")
                        try {
                            if (result != null) {
                                val jsonObj = JSONObject(result)
                                // get returns Any, so the comparison matches only when the server
                                // sends StatusCode as a JSON number equal to 200; a string "200"
                                // would not match.
                                val statusCode = jsonObj["StatusCode"]
                                val message = jsonObj["Message"]
                                if (statusCode ==200) {
                                    Glide.with(this@ProfileActivity).load(compressedImageFile).into(
                                            findViewById<CircleImageView>(R.id.avatar))
                                }
                                // The server message is shown whether or not the status was 200;
                                // the avatar changes only on 200.
                                Toast.makeText(this@ProfileActivity, message.toString(), Toast.LENGTH_SHORT).show()
                            }else
                            {
                                // With no result, e holds the error, so its text becomes the
                                // toast.
                                Toast.makeText(this@ProfileActivity, e.toString(), Toast.LENGTH_SHORT).show()
                            }
                        }catch (e:Exception){
                            Toast.makeText(this@ProfileActivity, e.toString(), Toast.LENGTH_SHORT).show()
                        }

                        // Runs after every branch because exceptions are caught above, so the
                        // progress dialog is always dismissed.
                        CommonUtil.hideProgress()
                    }
                })
    }

    /**
     * Reloading on resume picks up a voice verification done in another screen.
     */
    override fun onResume() {
        super.onResume()
        initView()
    }

    /**
     * Returns true without adding items, so the menu has no entries and only the home button is
     * handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }
}
