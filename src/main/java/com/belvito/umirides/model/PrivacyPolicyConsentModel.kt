package com.belvito.umirides.model

import com.belvito.umirides.util.Constant

/**
 * IsApproved null means no answer was given, which is distinct from false.
 */
public data class PrivacyPolicyConsentModel(var CustomerId:Int? = null, var ExternalPolicyType: Constant.ExternalPolicyType?=null, var IsApproved: Boolean? = null)
