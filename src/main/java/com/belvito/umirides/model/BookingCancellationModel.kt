/*
 * Cancellation details: an id, the charge amount and the selectable cancellation reasons.
 */
package com.belvito.umirides.model

data class BookingCancellationModel(
    var CancellationId: Int? = null,
    var CancellationCharges: Double? = null,
    var Reasons: ArrayList<CancellationReasonsModel>? = null
)
