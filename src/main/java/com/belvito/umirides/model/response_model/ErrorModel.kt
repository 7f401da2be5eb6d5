package com.belvito.umirides.model.response_model

import androidx.annotation.Keep

/**
 * Error details returned by the API when a request fails.
 */
@Keep
data class ErrorModel(
    val Code: String? = null,
    val Message: String? = null,
)
