/*
 * Gson fills this country record; any JSON key that is missing leaves its field null.
 */
package com.belvito.umirides.model

import com.google.gson.annotations.SerializedName

data class Countries(val Id: Int? = null, @SerializedName("Iso") val iso: String? =null, val Iso3: String? = null, val Name: String? = null, val PhoneCode: Int?=null, @SerializedName("Centrals") val centrals : ArrayList<Int>? =null)
