/*
 * Wraps one response: a nullable list of saved cards, an IsSuccess flag that is false unless set,
 * and an optional error model.
 */
package com.belvito.umirides.model.response_model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CardsResponseModel(
    @SerializedName("Data") val data: ArrayList<CustomerCardsModel>? = null,
    @SerializedName("IsSuccess") val isSuccess: Boolean = false,
    @SerializedName("Error") val error: ErrorModel? = null
)
