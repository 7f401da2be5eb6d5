/*
 * Response shape holding a success flag plus an optional list of card models.
 */
package com.belvito.umirides.model

import com.belvito.umirides.model.response_model.CardsResponseModel

data class AttachPaymentMethodModel(
    var IsSuccess: Boolean? = null,
    var Data: ArrayList<CardsResponseModel>? = null
)
