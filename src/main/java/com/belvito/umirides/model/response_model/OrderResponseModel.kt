/*
 * Carries an order result read from JSON, with every field null when its key is missing.
 */
package com.belvito.umirides.model.response_model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only orderId is renamed: the other properties match their JSON keys exactly.
 */
@Keep
data class OrderResponseModel(
    @SerializedName("OrderId") val orderId: Int? = null,
    val VippsToken: String? = null,
    val message: String? = null,
    val CsKey: String? = null,
)
