package com.belvito.umirides.model.response_model

import androidx.annotation.Keep

/**
 * Channel flags default to true, not null, when no value is given.
 */
@Keep
data class PermissionModel(
    val Id: Int? = null,
    val IsPushNotify: Boolean? = true,
    val IsSMS: Boolean? = true,
    val IsEmail: Boolean? = true
)
