package com.belvito.umirides.model.response_model

import androidx.annotation.Keep

/**
 * IsSuccess defaults to false; Data and Error may both be null.
 */
@Keep
data class PermissionResponseModel(
    val Data: PermissionModel? = null,
    val IsSuccess: Boolean = false,
    val Error: ErrorModel? = null
)
