/*
 * Holds one tap-stream record for Gson; @SerializedName maps capitalized JSON keys onto camelCase
 * properties, and every property is nullable with a null default, so absent keys stay null.
 */
package com.belvito.umirides.model

import com.google.gson.annotations.SerializedName

data class TapStreamModel(
    @SerializedName("StateVars")
    val stateVars: String? = null,
    @SerializedName("Screen")
    val screen: String? = null,
    @SerializedName("Event")
    val event: String? = null,
    @SerializedName("OrderID")
    val orderID: String? = null,
    @SerializedName("TimeStamp")
    val timeStamp: String? = null,
    @SerializedName("SessionId")
    val sessionId: Long? = null
)
