/*
 * Consent payload carrying a customer id, a policy type and an approval flag.
 */
package com.belvito.umirides.model

import com.belvito.umirides.util.Constant
import com.google.gson.annotations.SerializedName

/**
 * Gson maps the enum by constant name unless its constants declare SerializedName values.
 */
public data class PrivacyPolicyConsentModel(@SerializedName("CustomerId") var customerId:Int? = null, @SerializedName("ExternalPolicyType") var externalPolicyType: Constant.ExternalPolicyType?=null, @SerializedName("IsApproved") var isApproved: Boolean? = null)
