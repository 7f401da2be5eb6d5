/*
 * Holds an id and three notification flags read from capitalised JSON keys.
 */
package com.belvito.umirides.model.response_model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The true defaults apply when built in Kotlin, but Gson may leave missing flags null.
 */
@Keep
data class PermissionModel(
    val Id: Int? = null,
    @SerializedName("IsPushNotify") val isPushNotify: Boolean? = true,
    @SerializedName("IsSMS") val isSMS: Boolean? = true,
    @SerializedName("IsEmail") val isEmail: Boolean? = true
)
