/*
 * Wraps a success flag, the cancellation details and an error model.
 */
package com.belvito.umirides.model

data class BookingCancellationResponseModel(
    var IsSuccess: Boolean? = null,
    var Data: BookingCancellationModel? = null,
    var Error: ErrorModel? = null
)
