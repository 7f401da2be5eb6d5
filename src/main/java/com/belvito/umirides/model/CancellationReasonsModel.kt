/*
 * Reason entry whose JSON key "Name" maps to the lowercase name property.
 */
package com.belvito.umirides.model

import com.google.gson.annotations.SerializedName

data class CancellationReasonsModel(
    var Id: Int? = null,
    @SerializedName("Name") var name: String? = null
)
