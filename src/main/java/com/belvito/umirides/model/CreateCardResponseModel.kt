/*
 * Gson maps the IsSuccess and Data keys here, and either stays null when absent.
 */
package com.belvito.umirides.model

import com.google.gson.annotations.SerializedName

data class CreateCardResponseModel(@SerializedName("IsSuccess") var isSuccess: Boolean? = null, @SerializedName("Data") var data: String? = null)
