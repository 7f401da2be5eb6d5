/*
 * Lets the user pick male or female in a dialog and sends the choice to the server. Confirming
 * with neither radio button checked only shows a toast. Otherwise callApi shows progress, builds
 * an Id/Gender map from the customer saved in prefs and passes it to CustomerManager.updateGender.
 * Only a reply body of exactly "true" saves the new gender, calls CarsAdapter.showDialog and
 * closes the dialog. Failures are only logged, and progress is hidden in both callbacks.
 */
package com.belvito.umirides.ui.user

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.belvito.umirides.R
import com.belvito.umirides.adapter.CarsAdapter
import com.belvito.umirides.manager.CustomerManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.PrefsUtil

import cz.msebera.android.httpclient.Header

import java.util.HashMap

class GenderFragmentDialog: DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.gender_fragment_dialog, container, false)
        // If no dialog is attached, the null checks skip the background change.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.gender_back)

        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.dismissGender).setOnClickListener {
            dialog?.dismiss()
        }
        view.findViewById<TextView>(R.id.confirm_gender).setOnClickListener {
            // The request is sent only when one of the two radio buttons is checked.
            if(!view.findViewById<RadioButton>(R.id.gMale).isChecked
                    && !view.findViewById<RadioButton>(R.id.gFemale).isChecked){
                CommonUtil.showToast(activity, getString(R.string.choose_gender), false)
            } else {
                callApi()
            }
        }
    }
    fun callApi() {
        CommonUtil.showProgress(activity)
        val customer = PrefsUtil.getCustomerObject(activity)
        val customerDetailMap = HashMap<String, Any>()
        // Id is sent as a string, and the customer must already be saved in prefs or the !!
        // throws.
        customerDetailMap["Id"] = customer!!.id.toString()
        // Male if gMale is checked; otherwise female, since confirmation already ensured one
        // button is checked.
        customerDetailMap["Gender"] = if (view!!.findViewById<RadioButton>(R.id.gMale).isChecked) Constant.gender.MALE.value else Constant.gender.FEMALE.value

        CustomerManager.updateGender(activity, "Customers/UpdateGender", customerDetailMap,
                object : IRestResponse() {
                    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {
                        // The token update runs first in both callbacks, before the body is looked
                        // at.
                        CommonUtil.updateTokenFromHeader(activity,headers,statusCode)
                        try {
                            Log.e(Constant.LOG_RESPONSE_TAG, response ?: "")

                            // Any other body, including null, leaves the saved customer unchanged
                            // and the dialog open.
                            if (response == "true") {
                                val customerObject = PrefsUtil.getCustomerObject(activity)
                                // Gender is read again from the radio buttons rather than from the
                                // sent map.
                                customerObject!!.gender = if (view!!.findViewById<RadioButton>(R.id.gMale).isChecked) Constant.gender.MALE.value else Constant.gender.FEMALE.value
                                PrefsUtil.saveCustomerObject(activity, customerObject)
                                CarsAdapter.showDialog(activity, customerObject.gender == Constant.gender.MALE.value)
                                dialog?.dismiss()
                            }
                        } catch (e: Exception) {
                            Log.e(Constant.LOG_EXCEPTION_TAG, e.toString())
                            CommonUtil.logError("Exception: SignOnVerificationActivity Line 395", e .toString(), e)
                        }
                        // Placed after the try so progress is hidden even when the success
                        // handling throws.
                        CommonUtil.hideProgress()
                    }

                    override fun onFailure(statusCode: Int, headers: Array<Header>?, res: String?, t: Throwable?) {
                        CommonUtil.updateTokenFromHeader(activity,headers,statusCode)
                        if (t != null) {
                            CommonUtil.logError("Failure: SignOnVerificationActivity Line 111", "Status Code:" + statusCode + " Message:" + t.message)
                        } else {
                            CommonUtil.logError("Failure: SignOnVerificationActivity Line 113", "Status Code:" + statusCode + " Message:" + "addCustomerDetailService Error")
                        }
                        CommonUtil.hideProgress()
                    }
                })
    }

    companion object {
        /**
         * Takes no arguments; the dialog gets its data from prefs and its own views.
         */
        fun newInstance(): GenderFragmentDialog {
            return GenderFragmentDialog()
        }
    }
}
