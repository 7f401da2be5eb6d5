package com.belvito.umirides.model.response_model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Error details returned by the API when a request fails.
 */
@Keep
data class ErrorModel(
    val Code: String? = null,
    @SerializedName("Message") val message: String? = null,
)
