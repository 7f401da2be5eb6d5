/*
 * Wraps PermissionModel in a reply: Data holds the flags, IsSuccess the outcome, and Error the
 * failure details.
 */
package com.belvito.umirides.model.response_model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PermissionResponseModel(
    @SerializedName("Data") val data: PermissionModel? = null,
    @SerializedName("IsSuccess") val isSuccess: Boolean = false,
    val Error: ErrorModel? = null
)
