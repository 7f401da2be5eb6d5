/*
 * Shows a bottom sheet, closable only by its own buttons, with the Stripe privacy policy and
 * records the user's agreement. onCreateView blocks back-press and outside-tap dismissal.
 * onViewCreated renders the HTML policy and wires the close icon, Decline and Agree; only Agree
 * contacts the server. callPrivacyPolicyConsentApi posts the body from getMap through
 * CustomerManager. When the reply reports both IsSuccess and Data as true, it stores a Stripe
 * consent in the saved customer; otherwise it shows the server's message. Every outcome hides the
 * progress indicator and dismisses the sheet.
 */
package com.belvito.umirides.fragment

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belvito.umirides.R
import com.belvito.umirides.manager.CustomerManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.PrivacyPolicyConsentModel
import com.belvito.umirides.util.CommonUtil.hideProgress
import com.belvito.umirides.util.CommonUtil.showLongToast
import com.belvito.umirides.util.CommonUtil.showProgress
import com.belvito.umirides.util.CommonUtil.updateTokenFromHeader
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.PrefsUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.msebera.android.httpclient.Header
import org.json.JSONObject

class StripePrivacyPolicy : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.stripe_policy_dialog, container, false)

        // Both the fragment flag and the existing dialog are made non-cancelable, so only the
        // sheet's own buttons close it.
        isCancelable = false
        dialog?.setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The two-argument fromHtml with a mode flag exists from API 24; older versions fall back
        // to the one-argument form.
        val policyText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                getString(R.string.stripe_privacy_policy), // Get text from strings.xml
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml(getString(R.string.stripe_privacy_policy))
        }
        // The ?. calls skip a view the layout lacks instead of throwing.
        view.findViewById<TextView>(R.id.policyDetail)?.text = policyText
        // Closing and declining dismiss without any request, so no consent is stored.
        view.findViewById<ImageView>(R.id.cancelDialog)?.setOnClickListener {
            dialog?.dismiss()
        }

        view.findViewById<Button>(R.id.btnAgree)?.setOnClickListener {
            callPrivacyPolicyConsentApi()
        }

        view.findViewById<Button>(R.id.btnDecline)?.setOnClickListener {
            dialog?.dismiss()
        }
    }

    /**
     * Builds the request body; with no stored customer, CustomerId becomes 0, and IsApproved is
     * always true because only Agree calls this.
     */
    fun getMap(): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()

        val customer = PrefsUtil.getCustomerObject(requireContext())

        map["CustomerId"] = customer?.id ?: 0
        map["ExternalPolicyType"] = Constant.ExternalPolicyType.Stripe.value
        map["IsApproved"] = true

        return map
    }

    fun callPrivacyPolicyConsentApi() {
        // Progress is shown before the call and hidden on every path below.
        showProgress(requireActivity())
        CustomerManager.addPrivacyPolicyConsent(
            requireContext(),
            getMap(),
            object : IRestResponse() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    response: String?
                ) {
                    updateTokenFromHeader(requireActivity(), headers, statusCode)
                    if (response != null && response != "") {
                        try {
                            val jsonObj = JSONObject(response)
                            // Consent counts only when both flags are true; a missing key defaults
                            // to false, so {"IsSuccess":true} alone takes the message branch.
                            if (!jsonObj.optBoolean(
                                    "IsSuccess",
                                    false
                                ) || !jsonObj.optBoolean("Data", false)
                            ) {
                                // If the reply has no Error object, getJSONObject throws and the
                                // catch below closes the sheet without a toast.
                                showLongToast(
                                    requireActivity(),
                                    jsonObj.getJSONObject("Error").optString("Message")
                                        ?: "Please accept the permission to use this feature",
                                    false
                                )
                            } else {
                                // The customer is re-read from preferences, and its agreement list
                                // is replaced by a single Stripe entry before saving.
                                val customer = PrefsUtil.getCustomerObject(requireContext())
                                val consent = PrivacyPolicyConsentModel()
                                consent.customerId = customer?.id ?: 0
                                consent.isApproved = true
                                consent.externalPolicyType = Constant.ExternalPolicyType.Stripe
                                customer?.policyAgreements = arrayListOf(consent)
                                PrefsUtil.saveCustomerObject(requireContext(), customer)
                            }

                            hideProgress()
                            dialog?.dismiss()
                        } catch (e: Exception) {
                            hideProgress()
                            dialog?.dismiss()
                        }
                    } else {
                        // An empty answer grants nothing, and closes the sheet as a refusal does.
                        hideProgress()
                        dialog?.dismiss()
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    failure: String?,
                    throwable: Throwable?
                ) {
                    // Any request failure shows a generic server-error toast and closes the sheet,
                    // leaving the stored customer unchanged.
                    hideProgress()
                    updateTokenFromHeader(requireActivity(), headers, statusCode)
                    showLongToast(requireActivity(), getString(R.string.server_error), false)
                    dialog?.dismiss()
                }

            })
    }


}
