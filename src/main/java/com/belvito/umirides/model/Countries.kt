package com.belvito.umirides.model

/**
 * Every field defaults to null, so callers must null-check each one, including Centrals.
 */
data class Countries(val Id: Int? = null, val Iso: String? =null, val Iso3: String? = null, val Name: String? = null, val PhoneCode: Int?=null, val Centrals : ArrayList<Int>? =null)
