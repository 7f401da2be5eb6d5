package com.belvito.umirides.model.response_model

import androidx.annotation.Keep

/**
 * IsSuccess defaults to false, so a model built without it reads as a failure.
 */
@Keep
data class CardsResponseModel(
    val Data: ArrayList<CustomerCardsModel>? = null,
    val IsSuccess: Boolean = false,
    val Error: ErrorModel? = null
)
